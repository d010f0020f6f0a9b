/*
 * Lets a listener adjust how an operation's outcome is handled after it runs. It wraps the
 * platform's after-operation arguments and adds the operation key to continue with once checks
 * pass. Three switches control tips on partial success, treating total failure as success, and
 * showing partial failure reasons to the parent page. All state is plain fields read and written
 * through accessors.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 操作执行后预处理事件参数
 */
public class PreAfterDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * 操作执行后事件参数
     */
    private AfterDoOperationEventArgs afterDoOperationEventArgs;

    /**
     * 校验通过后继续执行的业务操作标识
     */
    private String operationKey;

    /**
     * 部分成功时是否不提示失败信息
     */
    private boolean cancelShowTip;

    /**
     * 全部失败时是否按成功处理
     */
    private boolean execAllFail;

    /**
     * 是否向父页面显示部分失败原因
     */
    private boolean showPartFailReason;

    /**
     * All three switches start false, so unless a listener changes them, failure tips are shown,
     * total failure is not treated as success, and partial failure reasons are not passed to the
     * parent page.
     */
    public PreAfterDoOperationEventArgs(Object source) {
        super(source);
    }

    public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
        return afterDoOperationEventArgs;
    }

    public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        this.afterDoOperationEventArgs = afterDoOperationEventArgs;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public boolean isCancelShowTip() {
        return cancelShowTip;
    }

    public void setCancelShowTip(boolean cancelShowTip) {
        this.cancelShowTip = cancelShowTip;
    }

    public boolean isExecAllFail() {
        return execAllFail;
    }

    public void setExecAllFail(boolean execAllFail) {
        this.execAllFail = execAllFail;
    }

    public boolean isShowPartFailReason() {
        return showPartFailReason;
    }

    public void setShowPartFailReason(boolean showPartFailReason) {
        this.showPartFailReason = showPartFailReason;
    }
}
