package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's form view: the model, the show parameter, the page cache and the
 * controls of one page, and the things asked of the page (kd.bos.mvc.form.FormView holds and
 * records them).
 */
public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void invokeOperation(String operationKey);

    void invokeOperation(String operationKey, OperateOption option);

    void sendFormAction(IFormView view);

    void close();
}
