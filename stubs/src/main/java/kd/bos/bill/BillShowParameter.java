package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's parameter of a bill form to open: also holds the bill's primary key; the right flag is not kept (nothing reads it). */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setHasRight(boolean hasRight) {
    }
}
