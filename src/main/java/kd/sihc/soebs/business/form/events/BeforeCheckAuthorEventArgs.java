/*
 * Carries the request for a background permission check: the entity, operation key and row ids to
 * check, the option taken from the current operation, and flags a listener can set to cancel the
 * check or to hold back the all-failed prompt. Each field is written and read through its own
 * accessor, and nothing here validates or combines them.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.AbstractOperate;

/**
 * 权限校验前事件参数：指定需在后台执行校验的实体、操作与数据
 */
public class BeforeCheckAuthorEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * 后台执行操作的参数
     */
    private OperateOption operateOption;

    /**
     * 后台执行操作的实体标识
     */
    private String entityNumber;

    /**
     * 后台执行的操作标识
     */
    private String operationKey;

    /**
     * 后台执行操作的数据主键
     */
    private Object[] ids;

    /**
     * 是否取消执行
     */
    private boolean cancel;

    /**
     * 全部失败时是否不直接提示，暂存结果
     */
    private boolean cancelShowAllFail;

    public BeforeCheckAuthorEventArgs(Object source) {
        super(source);
    }

    /**
     * 取当前操作的操作参数
     *
     * @param operate 当前操作
     */
    public void setOption(AbstractOperate operate) {
        // Captures whatever option the operation holds at the moment of the call, and a later call
        // overwrites it. A null operation throws NullPointerException.
        this.operateOption = operate.getOption();
    }

    public OperateOption getOperateOption() {
        return operateOption;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public Object[] getIds() {
        return ids;
    }

    /**
     * Keeps the caller's array itself, so changes made to it afterwards show through getIds.
     */
    public void setIds(Object[] ids) {
        this.ids = ids;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancelShowAllFail() {
        return cancelShowAllFail;
    }

    public void setCancelShowAllFail(boolean cancelShowAllFail) {
        this.cancelShowAllFail = cancelShowAllFail;
    }
}
