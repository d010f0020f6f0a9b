/*
 * Forwards every evaluation-task operation to a remote business service through
 * DispatchServiceHelper.invokeBizService and casts the untyped reply to the type the interface
 * declares. Task lifecycle calls go to IEvalTaskService in the hrmp cloud's bes app: creating
 * real-name or anonymous tasks, starting, completing, terminating, deleting, adjusting end dates
 * and listing incomplete evaluators. Relation adjustment, anonymous configuration and task results
 * go to sibling services in the same app. Message sending goes to the sihc cloud's soeem app
 * instead. The class holds no state beyond one shared instance.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEvalWrapperService;

/**
 * 考核模型的跨产品调用实现 <p>
 */
public class EvalWrapperServiceImpl implements IEvalWrapperService {

    /**
     * Built once when the class loads; the private constructor below leaves getInstance as the
     * only way to obtain it, so all callers share this stateless object.
     */
    private static final EvalWrapperServiceImpl SERVICE = new EvalWrapperServiceImpl();

    private EvalWrapperServiceImpl() {}

    public static EvalWrapperServiceImpl getInstance() {
        return SERVICE;
    }

    @Override
    public Map<String, Object> initRealEvalTask(Map<String, Object> paramMap) {
        // paramMap is wrapped as the single element of the argument array, so the remote method
        // receives the whole map as one parameter; a non-Map reply throws ClassCastException here,
        // while key and value types go unchecked.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "createEvalTaskPerRealName", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> initAnonEvalTask(Map<String, Object> paramMap) {
        // Same request shape as the real-name variant; only the remote method name differs.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "createEvalTaskPerAnonymous", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> startEvalTask(List<Long> evalTaskIdList) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "startUpEvalTask", new Object[]{evalTaskIdList});
    }

    @Override
    public Map<String, Object> complEvalTask(List<Long> evalTaskIdList) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "completeEvalTask", new Object[]{evalTaskIdList});
    }

    @Override
    public Map<String, Object> terminateEvalTask(Map<Long, Object> paramMap) {
        // The Long-keyed map is sent as one argument with its Object values passed through
        // untouched.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "terminateEvalTask", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> delEvalTask(List<Long> evalTaskIdList) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "deleteEvalTask", new Object[]{evalTaskIdList});
    }

    @Override
    public Map<String, Object> adjTaskEndDate(Map<Long, Date> paramMap) {
        // Each Long key is paired with a Date, and the whole map goes over as a single argument.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "adjustTaskEndDate", new Object[]{paramMap});
    }

    @Override
    public Map<Long, Map<String, Object>> adjEvalRelation(List<Map<String, Object>> paramMapList) {
        // Routed to AdjustEvalRelationMService rather than IEvalTaskService; the reply is cast to
        // a map keyed by Long.
        return (Map<Long, Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "AdjustEvalRelationMService",
                "adjustEvalRelation", new Object[]{paramMapList});
    }

    @Override
    public List<Map<String, Object>> delEvalRelVerify(List<Map<String, Object>> paramMapList) {
        return (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "AdjustEvalRelationMService",
                "deleteEvalRelaVerify", new Object[]{paramMapList});
    }

    @Override
    public Map<String, Object> getAnonConfig() {
        // An empty argument array is passed, so the remote getAnonConfig is called with no
        // parameters.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskAnonService",
                "getAnonConfig", new Object[0]);
    }

    @Override
    public Map<String, Object> generateAnonAccount(Map<String, Object> paramMap) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskAnonService",
                "generateAnonAccount", new Object[]{paramMap});
    }

    @Override
    public Map<Long, Object> getIncompleteEvaluator(List<Long> evalTaskIdList) {
        return (Map<Long, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskService",
                "getIncompleteEvaluator", new Object[]{evalTaskIdList});
    }

    @Override
    public Map<String, Object> getEvalTaskResult(Long taskId) {
        // taskId is boxed into a one-element array, so a null id is forwarded as a null argument
        // rather than rejected here.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes", "IEvalTaskResultService",
                "getEvalTaskResult", new Object[]{taskId});
    }

    @Override
    public Map<String, Object> sendMsg(List<Long> taskIdList, Long useSceneId) {
        // Unlike the other calls, this targets the sihc cloud's soeem app and appends the fixed
        // string "soecadm" as a third argument after the task ids and scene id.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("sihc", "soeem", "IEvalMsgSendService",
                "send", new Object[]{taskIdList, useSceneId, "soecadm"});
    }

}
