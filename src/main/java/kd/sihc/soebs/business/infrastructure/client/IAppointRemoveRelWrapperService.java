package kd.sihc.soebs.business.infrastructure.client;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.AppointRemoveRelWrapperServiceImpl;

/**
 * description: 任免关系wrapper类接口
 */
public interface IAppointRemoveRelWrapperService extends IBaseWrapperService {
    /**
     * Callers must reach the appoint/remove implementation through this method. Static methods of
     * IBaseWrapperService are not inherited here, so the base getInstance gives the base
     * implementation instead.
     */
    static IAppointRemoveRelWrapperService getInstance() {
        // The cast depends on AppointRemoveRelWrapperServiceImpl implementing this interface. If
        // that link is dropped, the failure shows up at runtime as ClassCastException, not at
        // compile time.
        return (IAppointRemoveRelWrapperService) InstanceGenUtil.getSingletonInstance(AppointRemoveRelWrapperServiceImpl.class);
    }

    /**
     * description: 根据onBrdBill和appointBill带入字段特征创建AppointRemoveRel,并暂存到数据库
     *
     * @param onBrdBill
     * @param appointBill
     * @return void
     */
    void createAppointRemoveRelWithOnBrd(DynamicObject onBrdBill, DynamicObject appointBill);

    /**
     * description: 新增引入人事业务字段
     *
     * @param hrBill, appointRemoveRel
     * @return void
     */
    void updateAppointRemoveRelWithHrBill(DynamicObject hrBill, DynamicObject appointRemoveRel);

    /**
     * description: 根据appRemBill带入字段特征创建AppointRemoveRel,并暂存到数据库
     *
     * @param appRemBill      任免通知单
     * @param employeeId      任职人员id
     * @param isCreatePostype 创建任免关系是需要带出的对象
     * @param isCreateDimIsSetPostOrg 是否需要创建岗位
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject createAppointRemoveRelWithOnAppRem(DynamicObject appRemBill, Long employeeId, boolean isCreatePostype, boolean isCreateDimIsSetPostOrg);

    /**
     * description: 更新任免关系
     *
     * @param appRemBill, appointRemoveRel，isUpdatePostype,  isUpdateDimIsSetPostOrg
     * @return void
     */
    void updateAppointRemoveRelWithOnAppRem(DynamicObject appRemBill, DynamicObject appointRemoveRel, boolean isUpdatePostype, boolean isUpdateDimIsSetPostOrg);

    /**
     * description: 禁用根据任免通知单创建的任免关系
     *
     * @param appointRemoveRels, isDisabledEmpPosOrgRel
     * @return void
     */
    void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, boolean isDisabledEmpPosOrgRel);

    /**
     * Adds an isDisabled flag to the two-argument form above and has no javadoc of its own.
     * Callers may use either overload, so a change to the shared parameters has to be made in both
     * signatures.
     */
    void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, boolean isDisabledEmpPosOrgRel, boolean isDisabled);

    /**
     * description: 回写根据任免通知单创建的任免关系,通过任免通知界面实际任免日期和实际免职类型
     *
     * @param appointRemoveRels, appRemBill
     * @return void
     */
    void ableAppointRemoveRel(DynamicObject[] appointRemoveRels, DynamicObject appRemBill);

    /**
     * description: 根据人员从而查询出任免关系
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getAppointRemoveRelByEmployeeId(Collection<Long> employeeIds);

    /**
     * description: 根据上一版本ID从而查询出任免关系
     * @param pIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getAppointRemoveRelByPId(Collection<Long> pIds);

    /**
     * description: 根据empposorgrelIds查询任免关系
     *
     * @param empposOrgRelIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryByEmpposOrgRelIds(List<Long> empposOrgRelIds);

    /**
     * description: 根据empposorgrelId查询禁用的任免关系
     *
     * @param empposOrgRelIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryDisabledByEmpposOrgRelIds(List<Long> empposOrgRelIds);

    /**
     *  根据人员主键查询该人员最早的一条关联了第一或主任职的任免关系
     *
     * @param employeeId    人员主键
     * @return AppointRemoveRelEmp实体
     */
    DynamicObject[] getAppointRemoveRelByemployeeId(Long employeeId);

    /**
     *  根据人员主键查询该人员最早的一条关联了任命免的任免关系
     *
     * @param employeeId    人员主键
     * @return AppointRemoveRelEmp实体
     */
    DynamicObject[] getAppointByemployeeId(Long employeeId);

    /**
     *  根据员工ID列表查询关联了第一或主任职的任免关系
     *
     * @param employeeIds   员工ID列表
     * @return DynamicObject[]
     */
    DynamicObject[] getAppointRemoveRelByAppointId( List<Long> employeeIds);

    /**
     * 获取带有任职类型的员工信息
     * @param employeeIds
     * @return
     */
    DynamicObject[] getAppointRemoveRelHasPostypeByemployeeId(List<Long> employeeIds);

    /**
     *  根据员工任职经历主键查询该任职经历最早的一条关联了第一或主任职的任免关系
     *
     * @param empposOrgRelId    员工任职经历主键
     * @param selectFields      查询字段
     * @return AppointRemoveRelEmp实体
     */
    DynamicObject getAppointRemoveRelEmpposorgrelId(Long empposOrgRelId, String selectFields);

    /**
     * 根据上一版本pid查询所有有效的需要回写的任免关系
     * @param pid       上一版本id（原本的id）
     * @param selectStr 查询的字段
     * @return          DynamicObject[] 符合上一版本id的任免关系集合
     */
    DynamicObject[] getAllAppointRemoveRelByPId(Long pid, String selectStr);

    /**
     *  获取该人员在当前登陆用户上级管理范围及权限下的任免关系
     *
     * @param employeeIdList    人员主键集合
     * @param selectFields      查询字段
     * @return DynamicObject[]  可查到的任免关系数据
     */
    DynamicObject[] getValidatorAppointByEmployeeId(List<Long> employeeIdList, String selectFields);
}
