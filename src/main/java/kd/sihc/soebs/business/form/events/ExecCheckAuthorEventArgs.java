/*
 * Wraps the before-check arguments so the execute step receives the same entity, operation, ids
 * and flags that listeners set before the check; its only state is that one reference, which is
 * null until set.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

/**
 * 执行权限校验事件参数
 */
public class ExecCheckAuthorEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * 权限校验前事件参数
     */
    private BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs;

    public ExecCheckAuthorEventArgs(Object source) {
        super(source);
    }

    public BeforeCheckAuthorEventArgs getBeforeCheckAuthorEventArgs() {
        return beforeCheckAuthorEventArgs;
    }

    public void setBeforeCheckAuthorEventArgs(BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs) {
        this.beforeCheckAuthorEventArgs = beforeCheckAuthorEventArgs;
    }
}
