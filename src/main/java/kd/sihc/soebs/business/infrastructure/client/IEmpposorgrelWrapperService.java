package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpposorgrelWrapperServiceImpl;

/**
 * description: 任职信息人事业务关系wrapper接口类
 */
public interface IEmpposorgrelWrapperService extends IBaseWrapperService {
    /**
     * Callers must use this interface's own getInstance to get the empposorgrel implementation.
     * The static getInstance on IBaseWrapperService is not inherited, and it returns the base
     * implementation, which does not provide the queries below. Default methods from
     * IBaseWrapperService, such as load and loadOne, remain callable on the returned object.
     */
    static IEmpposorgrelWrapperService getInstance() {
        // Obtained through InstanceGenUtil.getSingletonInstance from
        // EmpposorgrelWrapperServiceImpl. The cast compiles whatever that class implements, so
        // dropping this interface from the class surfaces only at runtime as ClassCastException.
        return (IEmpposorgrelWrapperService) InstanceGenUtil.getSingletonInstance(EmpposorgrelWrapperServiceImpl.class);
    }

    /**
     * description: 根据人员ID查询在岗主任职的任职记录,如果信息不唯一,返回null
     *
     * @param employeeId   人员ID
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(long employeeId, String selectFields);

    /**
     * description: 根据人员IDs查询在岗主任职的任职记录
     *
     * @param employeeIds 人员IDs
     * @param selectFields 需要查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String selectFields);

    /**
     * description: 根据行政组织ID查询在岗的主任职的任职记录
     *
     * @param adminOrgs    行政组织ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryPrimaryEmpPosOrgRelByAdminOrgId(List<Long> adminOrgs, String selectFields);

    /**
     * description: 根据人员ID和行政组织ID查询在岗的主任职的任职记录
     *
     * @param adminOrgs    行政组织ID
     * @param employeeIds  人员ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryPrimaryEmpPosOrgRelByAdminOrgAndEmployeeId(List<Long> adminOrgs, List<Long> employeeIds,
                                                                    String selectFields);

    /**
     * description: 批量根据人员ID查询有分配或兼职信息或有效的任免信息的主任职信息
     *
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] batchQueryPrimaryAllocAppointCurrentByEmpIds(List<Long> employeeIds);

    /**
     * description: 批量根据人员ID查询人员下所有的主任职记录的任职信息关系信息
     *
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] batchQueryAllPrimaryAssignmentEmpPosOrgRelByEmpIds(List<Long> employeeIds);

    /**
     * description: 根据条件查询新的主任职任职信息关系
     * @param filter 条件
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryNewlyPrimaryEmpPosOrgRelByCon(QFilter filter, String selectFields);

    /**
     * description: 根据人员id查询主任职记录的人员任职信息数据
     *
     * @param primaryEmpRelIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
     DynamicObject[] queryPrimaryEmpPosOrgRelByPrimaryEmpIds(List<Long> primaryEmpRelIds);

    /**
     * description: 根据员工id批量查询普通任职信息人事业务关系数据
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpPosOrgRelByEmployeeId(List<Long> employeeIds);

    /**
     * description: 根据员工id批量查询已禁用(未禁用)普通任职信息人事业务关系数据
     * @param employeeIds 
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryDisabledEmpPosOrgRelByEmployeeId(List<Long> employeeIds);

    /**
     * description: 根据员工id批量查询已禁用且有任职方式但不含全职的的普通任职信息人事业务关系数据
     * @param employeeIds 员工ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryDisabdHasPostypeAllEmpPosOrgRelByEmployeeId(List<Long> employeeIds);

    /**
     * description: 根据员工id批量查询含全职有任职方式的任职信息人事业务关系信息
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpPosOrgRelHasPostypeAllByEmployeeId(List<Long> employeeIds);

    /**
     * description: 根据员工id批量查询不含全职但含任职方式的任职信息人事业务关系信息
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpPosOrgRelHasPostypeByEmployeeId(List<Long> employeeIds);

    /**
     * description: 根据员工id批量查询不含全职但含任职方式的任职信息人事业务关系信息和模板id
     * @param employeeIds
     * @param templateId
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpPosOrgRelByPostypeAndEmployeeId(List<Long> employeeIds,Long templateId);

    /**
     * description: 根据员工id查询非全职任职方式的员工任职经历
     * @param employeeId
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryEmpById(Long employeeId);

    /**
     * description: 根据员工id查询非全职任职方式的员工任职经历
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpById(List<Long> employeeIds);
    
    /**
     * description: 根据人员ID查询主任职记录，返回字段标识与值的映射
     *
     * @param employeeId   人员ID
     * @return Map<String, Object>
     */
    Map<String, Object> queryPrimaryEmpposorgrel(Long employeeId);

    /**
     * description: 根据人员ID获取人的主任职经历
     * @param employeeId
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryMainAssignmentEmpp(Long employeeId);

    /**
     * description: 根据人与任职调入调出关联，获取人的所有任职经历
     * @param employeeId
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    List<Map<String,Object>> queryAllEmpposorgrel(Long employeeId);

    /**
     * description: 根据全局人员id查询任职信息关系信息
     *
     * @param globalPersonId
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAllEmpposorgrelByGlobalPersonId(Long globalPersonId, String selectFields);

    /**
     * 根据主键集合查询任职信息人员数据
     * @param pkIds 任职信息关系表主键集合
     * @param selectFields 查询字段
     * @return 任职信息人员数据
     */
    DynamicObject[] batchQueryEmpPosOrgRelByPkId(List<Long> pkIds, String selectFields);

    /**
     * 根据人员id集合查询任职信息人员数据
     * @param employeeIds 人员id集合
     * @param selectFields 查询字段
     * @return 任职信息人员数据
     */
    DynamicObject[] batchQueryEmpPosOrgRelByEmployeeId(List<Long> employeeIds, String selectFields);

    /**
     * description: 根据分配信息查询关联的主任职信息
     *
     * @param assignmentIds 任职经历ID
     * @return 任职信息人员
     */
    DynamicObject[] queryPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds);

    /**
     * description: 查询关联的所有的主任职信息（未禁用的数据）
     *
     * @param primaryEmpIds 主任职信息ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAllPrimaryEmpPosOrgRelByPrimaryEmpIds(List<Long> primaryEmpIds);

    /**
     * description: 根据分配信息查询关联的在职的主任职信息
     *
     * @param assignmentIds 任职经历ID
     * @return 任职信息人员
     */
    DynamicObject[] queryOnJobPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds);

    /**
     * description: 根据人与任职调入调出关联，获取人的所有全职任职经历
     * @param employeeId
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    List<Map<String,Object>> queryAllFullPosEmpposorgrel(Long employeeId);
}
