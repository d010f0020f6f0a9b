package kd.bos.mvc.form;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's form view: one page with its show parameter, a model over one data
 * entity, a page cache and the controls added to it. Views are found by page id (parent view,
 * getViewNoPlugin). What the page is asked to show or do is recorded in lists a test can read.
 */
public class FormView implements IFormView {
    private static final Map<String, IFormView> PAGES = new ConcurrentHashMap<>();

    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, Object>>> clientActions = new ArrayList<>();
    private boolean closed;

    public FormView(FormShowParameter showParameter, DynamicObject dataEntity) {
        this.showParameter = showParameter;
        this.model = new FormDataModel(dataEntity);
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        PAGES.put(showParameter.getPageId(), this);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    /** The form's entity number: the form id. */
    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public IFormView getParentView() {
        String parentPageId = showParameter.getParentPageId();
        return parentPageId == null ? null : PAGES.get(parentPageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    /**
     * Finds only controls passed to addControl and gives null for any other key, where the
     * platform builds a control for any key of the form's layout.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /** The client proxy records its actions; no other service is offered. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            IClientViewProxy proxy = (name, params) -> clientActions.add(new AbstractMap.SimpleEntry<>(name, params));
            return (T) proxy;
        }
        return null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
    }

    /** The stand-in has no client to refresh. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /** Records the form; the shown form's parent is this page and its root is this page's root. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        parameter.setRootPageId(showParameter.getRootPageId() == null ? getPageId() : showParameter.getRootPageId());
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    /**
     * The listener is never called, so no answer ever comes back, where the platform calls it once
     * the user answers the box.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
    }

    /**
     * The option is dropped and, as in the overload above, the operation is only recorded and
     * never run, where the platform carries it out.
     */
    @Override
    public void invokeOperation(String operationKey, OperateOption option) {
        invokedOperations.add(operationKey);
    }

    /** The stand-in has no client to send the view's changes to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void close() {
        closed = true;
        PAGES.remove(getPageId());
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnable() {
        return enable;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<Map.Entry<String, Map<String, Object>>> getClientActions() {
        return clientActions;
    }

    public boolean isClosed() {
        return closed;
    }
}
