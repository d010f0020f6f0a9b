package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.EvalWrapperServiceImpl;

/**
 * @Description 考评平台服务接口
 */
public interface IEvalWrapperService {
    /**
     * @Description 初始化实名投票类型任务接口
     * @Param taskInfo 任务信息(任务名称、上级测评关系、同级测评关系、下级测评关系、个人数据)
     * @Return 任务信息 (任务id)
     */
    Map<String, Object> initRealEvalTask(Map<String, Object> taskInfo);

    /**
     * This interface does not extend IBaseWrapperService, so the returned object has none of the
     * base query or load methods. Unlike most wrappers here, it is obtained through
     * InstanceGenUtil.getInstance rather than getSingletonInstance.
     */
    static IEvalWrapperService getInstance() {
        // The cast holds only while EvalWrapperServiceImpl implements this interface; otherwise
        // ClassCastException.
        return (IEvalWrapperService) InstanceGenUtil.getInstance(EvalWrapperServiceImpl.class);
    }

    /**
     * @Description 初始化匿名投票类型任务接口
     * @Param taskInfo 任务信息(任务名称、上级测评关系、同级测评关系、下级测评关系、个人数据、匿名配置、免登陆账号)
     * @Return 任务信息 (任务id)
     */
    Map<String, Object> initAnonEvalTask(Map<String, Object> taskInfo);

    /**
     * @Description 启动任务接口
     * @Param employeeIds 人员id
     * @Return 操作结果
     */
    Map<String, Object> startEvalTask(List<Long> employeeIds);

    /**
     * @Description 完成任务接口
     * @Param employeeIds 人员id
     * @Return 操作结果
     */
    Map<String, Object> complEvalTask(List<Long> employeeIds);

    /**
     * @Description 终止任务接口
     * @Param terminateInfos 终止信息
     * @Return 操作结果
     */
    Map<String, Object> terminateEvalTask(Map<Long, Object> terminateInfos);

    /**
     * @Description 删除任务接口
     * @Param employeeIds 人员id
     * @Return 操作结果
     */
    Map<String, Object> delEvalTask(List<Long> employeeIds);

    /**
     * @Description 调整任务结束日期接口
     * @Param taskEndDates 任务id、结束日期
     * @Return 操作结果
     */
    Map<String, Object> adjTaskEndDate(Map<Long, Date> taskEndDates);

    /**
     * @Description 维护测评关系接口
     * @Param taskEvalRelations 任务id，上级测评关系、同级测评关系、下级测评关系
     * @Return 操作结果
     */
    Map<Long, Map<String, Object>> adjEvalRelation(List<Map<String, Object>> taskEvalRelations);

    /**
     * @Description 删除测评关系验证接口
     * @Param accounts 待验证的测评关系
     * @Return 操作结果
     */
    List<Map<String, Object>> delEvalRelVerify(List<Map<String, Object>> accounts);

    /**
     * @Description 获取匿名配置接口
     * @Return 匿名配置
     */
    Map<String, Object> getAnonConfig();

    /**
     * @Description 生成免登录账号接口
     * @Param anonAccountInfo 任务id、被测评对象、测评者
     * @Return 免登录账号
     */
    Map<String, Object> generateAnonAccount(Map<String, Object> anonAccountInfo);

    /**
     * @Description 未完成的测评者接口
     * @Param taskIds 任务id
     * @Return 未完成的测评者
     */
    Map<Long, Object> getIncompleteEvaluator(List<Long> taskIds);

    /**
     * @Description 获取测评任务结果接口
     * @Param taskId 任务id
     * @Return 测评任务结果
     */
    Map<String, Object> getEvalTaskResult(Long taskId);

    /**
     * @Description 发送消息接口
     * @Param taskIds 任务id
     * @Param msgTemplateId 消息模板id
     * @Return 发送结果
     */
    Map<String, Object> sendMsg(List<Long> taskIds, Long msgTemplateId);
}
