package kd.hr.hbp.business.init.model.transfer;

import java.util.List;

/** Stand-in for one transferred data row: its fields. */
public class RowDataBean {
    private final List<FieldBean> fieldBeanList;

    public RowDataBean(List<FieldBean> fieldBeanList) {
        this.fieldBeanList = fieldBeanList;
    }

    public List<FieldBean> getFieldBeanList() {
        return fieldBeanList;
    }
}
