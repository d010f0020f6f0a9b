package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/** Stand-in for the platform's list view: a form view with the bill form of its show parameter and the selected rows. */
public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(FormShowParameter showParameter, DynamicObject dataEntity) {
        super(showParameter, dataEntity);
    }

    public String getBillFormId() {
        FormShowParameter parameter = getFormShowParameter();
        return parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
    }

    /**
     * Filled only by callers here; the platform fills it with rows picked in the list.
     */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
