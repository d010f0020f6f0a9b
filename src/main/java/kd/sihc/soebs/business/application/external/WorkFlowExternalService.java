/*
 * Static wrappers over the hrcs activity workflow services. They query flow nodes, turn a node
 * into a paintable string, read the running activity node of a bill and fetch an activity scheme,
 * each returning the remote result cast to the expected type.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class WorkFlowExternalService {

  public static List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> list) {
    return (List<WFFlowNode>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
        "IHRCSActivityWfQueryService", "queryWFFlowNodes",
        new Object[]{list});
  }

  /**
   * Accepts a WFFlowNode, such as those returned by queryWFFlowNodes, and returns the remote
   * service's string form of it.
   */
  public static String turnToPaintableData(WFFlowNode wfFlowNode) {
    return (String) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
        "IHRCSActivityWfQueryService", "turnToPaintableData",
        new Object[]{wfFlowNode});
  }

  public static Map<String, Object> queryRuntimeActivityNode(DynamicObject bill) {
    return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
        "hrcs", "IHRCSActivityWfQueryService",
        "queryRuntimeActivityNode", new Object[]{bill});
  }

  public static Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill,
      final String properties) {
    // Unlike the other three methods, this call goes through HRMServiceHelper and passes
    // properties along with the bill.
    return (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
        "getActivitySchemeFromWorkflow",
        new Object[]{bill, properties});
  }
}
