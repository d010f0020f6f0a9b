package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** Stand-in for the platform's operation on a form: the operation key and the option it runs with. */
public abstract class AbstractOperate {
    private final String operateKey;
    private final OperateOption option = OperateOption.create();

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
