package kd.hr.hbp.business.init;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/** Stand-in for the platform's data-transfer service that the transfer helpers are given. */
public interface ITransferConfPostMicroService {
    /** The unique-key field list of each entity, by entity number. */
    Map<String, String> queryEntityKeyFields(Set<String> entityNumbers);

    HRMServiceResult buildReturnData(List<RowDataBean> rowDataBeanList, Map<Object, List<TransferFieldErrPromptBo>> errorMsg);
}
