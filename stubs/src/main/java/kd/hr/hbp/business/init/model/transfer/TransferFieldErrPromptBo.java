package kd.hr.hbp.business.init.model.transfer;

/** Stand-in for a field error prompt of the data-transfer service; callers only collect it. */
public class TransferFieldErrPromptBo {
}
