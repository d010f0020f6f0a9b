package kd.bos.entity.property;

/** Stand-in for the platform's attachment property: a field holding attachments, with the most it may hold. */
public class AttachmentProp extends FieldProp {
    private int maxAtmCount;

    public int getMaxAtmCount() {
        return maxAtmCount;
    }

    public void setMaxAtmCount(int maxAtmCount) {
        this.maxAtmCount = maxAtmCount;
    }
}
