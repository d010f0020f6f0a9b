package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's flex panel design: a control that holds child controls. */
public class FlexPanelAp extends ControlAp<Object> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
