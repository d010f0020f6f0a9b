package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** Stand-in for the platform's image list design: with the most pictures it may hold. */
public class ImageListAp extends ControlAp<Object> {
    private int maxImgSize;

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }
}
