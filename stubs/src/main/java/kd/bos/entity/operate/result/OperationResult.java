package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

/** Stand-in for the platform's result of an operation: success, message, the ids it succeeded on, errors and validation results. */
public class OperationResult {
    private boolean success;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private List<IOperateInfo> allErrorInfo = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setAllErrorInfo(List<IOperateInfo> allErrorInfo) {
        this.allErrorInfo = new ArrayList<>(allErrorInfo);
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    /** The errors followed by the validation results. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> out = new ArrayList<>(allErrorInfo);
        out.addAll(validateResult);
        return out;
    }
}
