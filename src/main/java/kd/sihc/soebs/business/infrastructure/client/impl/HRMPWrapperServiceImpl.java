/*
 * Bridges HR calls to services in the hrcs app. One call looks up HR business units by
 * organisation and business type through HRMServiceHelper.invokeHRMPService. Three workflow
 * queries go through DispatchServiceHelper.invokeBizService against IHRCSActivityWfQueryService in
 * the hrmp cloud. No state is held, and each method forwards its arguments in a single call.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IHRMPWrapperService;

public class HRMPWrapperServiceImpl extends BaseWrapperServiceImpl implements IHRMPWrapperService {

    @Override
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType,
                                                         Long businessObjectId) {
        // invokeHRMPService is generic, so its reply is typed to the declared List without the
        // explicit cast the dispatch calls below need.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType, businessObjectId});
    }

    @Override
    public List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> dynamicObjects) {
        return (List<WFFlowNode>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityWfQueryService",
                "queryWFFlowNodes", new Object[]{dynamicObjects});
    }

    @Override
    public String turnToPaintableData(WFFlowNode wfFlowNode) {
        // Turns one flow node, such as an element returned by queryWFFlowNodes, into a string
        // produced by the remote service.
        return (String) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityWfQueryService",
                "turnToPaintableData", new Object[]{wfFlowNode});
    }

    @Override
    public Map<String, Object> queryRuntimeActivityNode(DynamicObject bill) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityWfQueryService",
                "queryRuntimeActivityNode", new Object[]{bill});
    }
}
