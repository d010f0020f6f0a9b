package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's event before a picker opens: the picker's show parameter, how it was opened, and whether it was cancelled. */
public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;
    private final String sourceMethod;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter, String sourceMethod) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.sourceMethod = sourceMethod;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
