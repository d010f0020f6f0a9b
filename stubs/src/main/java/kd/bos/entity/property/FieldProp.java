package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the platform's field property: a named property that may be required and has a display name. */
public class FieldProp extends DynamicProperty {
    private boolean mustInput;
    private LocaleString displayName;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
