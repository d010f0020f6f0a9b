package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's image control design. */
public class ImageAp extends ControlAp<Object> {
}
