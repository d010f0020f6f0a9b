package kd.bos.entity.property;

/** Stand-in for the platform's picture property: a field holding pictures, with the most it may hold. */
public class PictureProp extends FieldProp {
    private int maxImgSize;

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }
}
