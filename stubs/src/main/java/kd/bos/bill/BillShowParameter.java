package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's parameter of a bill form to open: also holds the bill's primary key and the right flag. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private boolean hasRight;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
