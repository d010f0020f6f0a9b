package kd.bos.form.field;

import kd.bos.form.control.Control;

/** Stand-in for the platform's field control: a control bound to the field of its key. */
public class FieldEdit extends Control {
    public FieldEdit(String key) {
        super(key);
    }
}
