package kd.bos.ext.hr.metadata.field;

import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.metadata.entity.EntityItem;

/** Stand-in for the HR multi-select query field design: the bill form its choices come from. */
public class MulQueryField extends EntityItem<MulQueryProp> {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
