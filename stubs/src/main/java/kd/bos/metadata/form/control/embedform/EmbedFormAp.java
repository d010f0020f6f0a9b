package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's embedded-form control design: it shows another form, as its show parameter says. */
public class EmbedFormAp extends ControlAp<Object> {
    private final EmbedFormShowParam showParam = new EmbedFormShowParam();

    public EmbedFormShowParam getShowParam() {
        return showParam;
    }
}
