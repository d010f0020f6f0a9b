package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.AssignmentWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;

/**
 * description: 任职信息wrapper接口类
 */
public interface IAssignmentWrapperService extends IBaseWrapperService {
    /**
     * The assignment implementation is only reachable through this interface's own getInstance.
     * The static getInstance on IBaseWrapperService is not inherited and returns
     * BaseWrapperServiceImpl.
     */
    static IAssignmentWrapperService getInstance() {
        // The instance comes from InstanceGenUtil.getSingletonInstance, built from the
        // implementation class. The cast holds only while AssignmentWrapperServiceImpl implements
        // this interface; otherwise ClassCastException.
        return (IAssignmentWrapperService) InstanceGenUtil.getSingletonInstance(AssignmentWrapperServiceImpl.class);
    }

    /**
     * description: 根据传入的任职经历ID批量加载字段对应的任职经历对象
     *
     * @param assignmentIds 任职经历ID
     * @param queryParam  需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAssignmentByIds(List<Long> assignmentIds, QueryParam queryParam);

    /**
     * description: 根据传入的任职经历ID加载字段对应的任职经历对象
     *
     * @param assignmentId 任职经历ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryAssignmentById(Long assignmentId, String selectFields);

    /**
     * description: 根据传入的任职经历ID批量加载字段对应的任职经历对象
     *
     * @param assignmentIds 任职经历ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAssignmentsByIds(List<Long> assignmentIds, String selectFields);

    /**
     * description: 根据人员ID查询对应的主任职记录
     *
     * @param employeeId   人员ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryPrimaryAssignmentByEmployeeId(Long employeeId, String selectFields);

    /**
     * 查询某个人主任职记录
     * 某些情况下业务不管业务状态、数据状态、是否当前版本
     */
    DynamicObject queryPrimaryAssignmentByEmployeeIdWithoutStatus(Long employeeId, String selectFields);

    /**
     * description: 根据人员IDs查询对应的主任职记录
     *
     * @param employeeIds   人员ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryPrimaryAssignmentsByEmployeeIds(List<Long> employeeIds, String selectFields);

    /**
     * description: 根据传入的任职经历ID查询对应的任职记录信息
     *
     * @param assignmentId 任职经历ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryPerserlenByAssignmentId(Long assignmentId, String selectFields);

    /**
     * description: 根据传入的任职经历IDs查询对应的任职记录信息
     *
     * @param assignmentIds 任职经历IDs
     * @param selectFields  需要查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryPerserlensByAssignmentIds(List<Long> assignmentIds, String selectFields);

    /**
     * description: 根据传入的人员IDs查询对应的所有任职经历信息
     *
     * @param employeeIds 人员IDs
     * @param selectFields 需要查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAssignmentMagsByEmployeeIds(List<Long> employeeIds, String selectFields);
}
