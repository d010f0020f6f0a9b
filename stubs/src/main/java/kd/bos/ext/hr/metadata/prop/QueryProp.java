package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.BasedataProp;

/** Stand-in for the HR query property: a reference whose choices come from a bill form. */
public class QueryProp extends BasedataProp {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
