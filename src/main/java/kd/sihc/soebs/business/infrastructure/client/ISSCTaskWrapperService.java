/*
 * Declares task operations tied to bills: creating tasks for bills of an entity, querying task
 * status, and completing, terminating and deleting approval work. It also maps bill ids to task
 * ids and statuses. getInstance resolves SSCTaskWrapperServiceImpl through
 * InstanceGenUtil.getInstance. Apart from task creation and getTasksByBillId, the operations
 * exchange loosely typed parameter maps.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;

import kd.bos.util.Pair;
import kd.hr.hbp.common.util.InstanceGenUtil;

public interface ISSCTaskWrapperService {

	public static ISSCTaskWrapperService getInstance() {
		return InstanceGenUtil.getInstance(kd.sihc.soebs.business.infrastructure.client.impl.SSCTaskWrapperServiceImpl.class);
	}

	/**
	 * 根据单据创建人力单据无活动的任务
	 */
	public void createTask4HRNotActivity(String entityNumber, List<Long> billIds);

	/**
	 * 根据单据ID查询对应的任务状态
	 */
	Map<String, Object> taskQueryByBillId(Map<String, Object> paramMaps);

	/**
	 * 根据单号bizKey审批工作流
	 */
	Map<String, Object> taskApproveByComplete(Map<String, Object> paramMaps);

	/**
	 * 根据工作流任务终止审批流程
	 */
	Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMaps);

	/**
	 * 删除工作流
	 * 
	 * @param map
	 * @return
	 */
	Map<String, Object> taskDeleteByTaskId(Map<String, Object> map);

	/**
	 * 根据单ID 获取工作流信息
	 * @return  Pair<Map<billId, taskId>, Map<billId, status>>>
	 */
	Pair<Map<Long, Long>, Map<Long, Long>> getTasksByBillId(List<Long> billIds, String entityNumber);

}
