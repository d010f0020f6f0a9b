package kd.bos.bill;

import kd.bos.form.IFormView;

/** Stand-in for the platform's view of a bill form: a form view (see kd.bos.mvc.bill.BillView). */
public interface IBillView extends IFormView {
}
