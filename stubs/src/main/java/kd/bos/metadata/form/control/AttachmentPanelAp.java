package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's attachment panel design: with the most attachments it may hold. */
public class AttachmentPanelAp extends ControlAp<Object> {
    private int maxAtmCount;

    public int getMaxAtmCount() {
        return maxAtmCount;
    }

    public void setMaxAtmCount(int maxAtmCount) {
        this.maxAtmCount = maxAtmCount;
    }
}
