package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's label control design: a key and the text it shows (its name). */
public class LabelAp extends ControlAp<Object> {
}
