package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/** Stand-in for the platform's bill view: a form view of a bill form. */
public class BillView extends FormView implements IBillView {
    public BillView(FormShowParameter showParameter, DynamicObject dataEntity) {
        super(showParameter, dataEntity);
    }
}
