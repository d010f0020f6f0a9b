package kd.hr.hbp.business.init.model.transfer;

/** Stand-in for a field error prompt of the data-transfer service: the field in error and the message. */
public class TransferFieldErrPromptBo {
    private final String fieldName;
    private final String errorMsg;

    public TransferFieldErrPromptBo(String fieldName, String errorMsg) {
        this.fieldName = fieldName;
        this.errorMsg = errorMsg;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
