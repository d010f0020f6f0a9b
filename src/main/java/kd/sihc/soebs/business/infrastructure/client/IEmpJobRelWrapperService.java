package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpJobRelWrapperServiceImpl;

/**
 * description: 任职信息人事业务关系wrapper接口类
 */
public interface IEmpJobRelWrapperService extends IBaseWrapperService {
    /**
     * Use this method, not the inherited-looking IBaseWrapperService.getInstance. Static interface
     * methods are not inherited, and the base one returns the base implementation.
     */
    static IEmpJobRelWrapperService getInstance() {
        // The cast holds only while EmpJobRelWrapperServiceImpl implements this interface;
        // otherwise it fails with ClassCastException.
        return (IEmpJobRelWrapperService) InstanceGenUtil.getSingletonInstance(EmpJobRelWrapperServiceImpl.class);
    }

    /**
     * description: 根据人员ID批量查询人员下的非禁用的任职信息人事业务关系
     * @param employeeIds 人员ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getEmpJobRelByEmployeeIds(List<Long> employeeIds, String selectFields);

    /**
     * description: 根据任职经历id批量查询任职信息人事业务关系
     * @param assignmentIds 任职经历ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getEmpJobRelByAssignmentIds(List<Long> assignmentIds, String selectFields);

    /**
     * description: 根据条件查询新的任职信息人事业务关系
     * @param filter 条件
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryNewlyEmpJobRelByCon(QFilter filter, String selectFields);

    /**
     * description: 批量查询人员下的非禁用的任职信息关系
     * @param employeeIds 人员ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getEmpJobRelByEmployeeId(List<Long> employeeIds, String selectFields);

    /**
     * description: 查询任职生效数据中的任职信息（人事业务关系生效数据前缀 jobEntryEffect_）
     * @param employeeIds 人员ID
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getEmpJobffectByEmployeeId(List<Long> employeeIds, String selectFields);
}
