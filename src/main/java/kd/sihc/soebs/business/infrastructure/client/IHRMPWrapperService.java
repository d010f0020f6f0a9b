package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.HRMPWrapperServiceImpl;

/**
 * description: HRMP相关wrapper服务类
 */
public interface IHRMPWrapperService extends IBaseWrapperService {
    /**
     * Unlike most wrappers here, this uses InstanceGenUtil.getInstance rather than
     * getSingletonInstance, while still extending IBaseWrapperService.
     */
    static IHRMPWrapperService getInstance() {
        // The cast relies on HRMPWrapperServiceImpl implementing this interface; otherwise
        // ClassCastException at runtime.
        return (IHRMPWrapperService) InstanceGenUtil.getInstance(HRMPWrapperServiceImpl.class);
    }

    /**
     * description: 根据业务类型以及业务单位，返回与之对应的hr业务单位，只返回和业务单位关联的hr业务单位
     *
     * @param bizTypeOrgIds
     * @param bizType
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Long>>
     */
    List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> bizTypeOrgIds, Long bizType);

    /**
     * description : 调用bos中的工作流运行时接口，查询所有的单据的审核信息
     *
     * @param bills
     * @return java.util.List<kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode>
     */
    List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> bills);

    /**
     * description: 审批流转换为ui可以描绘的形式
     *
     * @param wfFlowNodes
     * @return java.lang.String
     */
    String turnToPaintableData(WFFlowNode wfFlowNodes);

    /**
     * description: 追溯节点
     *
     * @param flowDy
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    Map<String, Object> queryRuntimeActivityNode(DynamicObject flowDy);


}
