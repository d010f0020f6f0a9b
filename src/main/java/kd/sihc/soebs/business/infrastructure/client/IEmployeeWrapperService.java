package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;

/**
 * description: 人员信息wrapper接口类
 */
public interface IEmployeeWrapperService extends IBaseWrapperService {
    /**
     * The employee implementation is obtained only through this method. Static interface methods
     * are not inherited, so IBaseWrapperService.getInstance returns BaseWrapperServiceImpl, which
     * does not implement the employee queries declared below. The default load, loadSingle and
     * loadOne helpers are still available on the returned instance through inheritance.
     */
    static IEmployeeWrapperService getInstance() {
        // The instance comes from InstanceGenUtil.getSingletonInstance, built from
        // EmployeeWrapperServiceImpl. The cast holds only while that class implements this
        // interface. If the implementation class stops implementing it, the code still compiles,
        // and the failure appears as ClassCastException on the first call.
        return (IEmployeeWrapperService) InstanceGenUtil.getSingletonInstance(EmployeeWrapperServiceImpl.class);
    }

    /**
     * description: 根据人员ID查询人员基本信息,所有字段
     *
     * @param employeeId 人员内码
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryEmployeeById(long employeeId);

    /**
     * 批量查询人员信息，当前是否存在, 若存在返回编号
     * @param employeeInfos 入参
     * @return 返回人员信息，
     */
    List<Map<String, Object>> isEmployeeExist(List<Map<String, Object>> employeeInfos);

    /**
     * 根据人员ID查询人员基本信息
     * @param employeeId 人员ID
     * @param selectFields 查询字段
     * @return 人员信息
     */
    DynamicObject queryEmployeeById(long employeeId, String selectFields);

    /**
     * description: 根据人员ID查询行政信息实体,自定义字段
     *
     * @param employeeId 人员内码
     * @param selectFields 查询字段
     * @param qFilter 过滤条件
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeeAttachInfo(Long employeeId, String selectFields, QFilter qFilter);

    /**
     * 根据人员ID列表查询所有人员集合
     *
     * @param employeeIds    人员ID列表
     * @param selectFields   查询字段
     * @param qFilter        过滤条件
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeeAttachInfo(List<Long> employeeIds, String selectFields, QFilter qFilter);

    /**
     * description: 根据QueryParam对象封装的字段和过滤条件查询
     *
     * @param queryParam 查询参数
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployee(QueryParam queryParam);

    /**
     * 提供接口，入参为一个QFilter，返回人员对象数组
     *
     * @param selectStr 所需要查询的字段
     * @param qFilter 查询条件
     */
    DynamicObject[] queryEmployeeEduExp(String selectStr, QFilter qFilter);

    /**
     * 根据人员主键集合和人员查询参数获取数据
     *
     * @param employeeIds 人员主键集合
     * @param queryParam  人员查询参数
     * @return Map<Long, DynamicObject> key为人员主键，value待加载的人员实体对象
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, DynamicObject> queryEmployeeByIds(List<Long> employeeIds, QueryParam queryParam);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds  人员主键列表
     * @param param        查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeeEduExp(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeeContact(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeeTrainfile(List<Long> employeeIds, QueryParam param);


    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeePreworkexp(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeePreworkexpByEmployeeId(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeeAddress(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeeRegion(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeePercre(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployePerrprecord(List<Long> employeeIds, QueryParam param);

    /**
     * 根据人员主键列表获取并查询父实体数据
     *
     * @param employeeIds 人员主键列表
     * @param param       查询对象
     * @return Map<Long, List < DynamicObject>> key为人员主键，value为父实体子表下的一个或多个数据项
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeFamilymemb(List<Long> employeeIds, QueryParam param);

    /**
     * description: 根据人员用户ID查询人员信息
     *
     * @param userId 用户Id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryEmployeeByUser(Long userId);

    /**
     * description: 批量根据人员ID查询人员和用户关系
     *
     * @param employeeIds 人员ID列表
     * @return java.util.Map<java.lang.Long, java.lang.Long>
     */
    Map<Long, Long> queryEmployeeUserRelByEmployeeIds(Set<Long> employeeIds);

    /**
     * description: 批量根据人员用户ID查询人员信息
     *
     * @param userIds 用户列表
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    Map<Long, DynamicObject> queryEmployeeByUsers(List<Long> userIds);

    /**
     * description: 根据人员工号和入离转信息首次参加工作日期查询人员信息
     *
     * @param employeeNumber 人员工号
     * @param workStartDate  入离转信息首次参加工作日期
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryEmployeeByNumAndWorkStartDate(String employeeNumber, Date workStartDate);

    /**
     * description: 根据人员工号列表批量查询人员信息
     *
     * @param employeeNumbers 人员工号列表
     * @return 人员信息列表
     */
    List<DynamicObject> queryEmployeeByNums(List<String> employeeNumbers);

    /**
     * description: 根据员工编号查询员工，构造Map<员工编号，DynamicObject>
     *
     * @param employeeNumbers 人员工号列表
     * @return Map<String, DynamicObject>
     */
    Map<String, DynamicObject> queryEmployeeByNums4Map(List<String> employeeNumbers);

    /**
     * description: 根据员工id判断当前员工是否在职
     *
     * @param employeeId 人员id
     * @return boolean 该员工是否在职
     */
    boolean isOnJobByEmployeeId(Long employeeId);

    /**
     * 根据员工id判断当前员工是否在职
     *
     * @param employeeId
     * @return boolean 实习、管理顾问、内部发包不是在职，其他是在职
     */
    boolean isOnJobByEmployeeIdWithoutLaborrelType(Long employeeId);

    /**
     * description: 根据员工id列表判断员工是否在职
     *
     * @param employeeIdList
     * @return java.util.List<java.lang.Long>
     */
    List<Long> isOnJobByEmployeeIds(List<Long> employeeIdList);

    /**
     * description: 根据adminOrgList查询出对应组织范围下有关联员工在职主任职的人员
     *
     * @param adminOrgs    行政组织列表
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeeWithOnJobPriEmpRelByAdminOrgIds(List<Long> adminOrgs, String selectFields);

    /**
     * description: 根据adminOrgList和employeeIdList查询出对应组织下有关联员工在职主任职的人员(双重过滤)
     *
     * @param adminOrgs
     * @param employeeIds
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeeWithOnJobPriEmpRelByAdminOrgAndEmployeeIds(List<Long> adminOrgs,
                                                                            List<Long> employeeIds,
                                                                            String selectFields);


    /**
     * 根据主键集合和人员查询参数获取数据
     *
     * @param perCreIds  人员主键集合
     * @param queryParam  人员查询参数
     * @return Map<Long, List < DynamicObject>> key为人员主键，value待加载的人员实体对象
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, List<DynamicObject>> queryEmployeePerCreById(List<Long> perCreIds, QueryParam queryParam);

    /**
     * description: 根据员工ID查询人员地区信息
     * @param employeeIds
     * @param queryParam
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    Map<Long, DynamicObject> queryEmployeePerRegionById(List<Long> employeeIds, QueryParam queryParam);

    /**
     * description: 查询人员任职经历
     * @param employeeId
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryEmpentrelByEmployeeId(Long employeeId, String selectFields);

    /**
     * description: 查询人员任职经历
     * @param employeeId
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpentrelsByEmployeeIds(List<Long> employeeId, String selectFields);

    /**
     * description: 查询员工列表
     * @param employeeIds
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeesByIds(List<Long> employeeIds, String selectFields);
    /**
     * description: 根据主键集合查询人员联系方式
     * @param perContactIds
     * @param queryParam
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    Map<Long, DynamicObject> queryEmployeePerContactById(List<Long> perContactIds, QueryParam queryParam);

    /**
     * description: 根据主键集合查询人员职称信息
     * @param perProtitleIds
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmployeeperProtitleById(List<Long> perProtitleIds, String selectFields);

    /**
     * description: 根据过滤条件查询主任职人员
     * @param filter
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryPrimaryEmployeeByQFilter(QFilter filter);

    /**
     * description: 查询人员主任职的参加工作时间
     * @param employeeId
     * @return java.util.Date
     */
    Date queryPrimaryEmployeeJoinWorkTime(Long employeeId);

    /**
     * description: 根据人员工号和结束日期批量查询人员任职经历
     * @param employeeNumbers
     * @param math
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] batchQueryEmpEntRelByNumAndEndDate(List<String> employeeNumbers, String math);

    /**
     * 根据手机号判断人员是否存在
     * @param phone
     * @return
     */
    Boolean existEmployeeByPhone(String phone);

    /**
     * description: 根据过滤条件查询当前版本人员
     * @param filter
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryCurrentEmployeeByQFilter(QFilter filter);

    /**
     * description: 根据员工id列表批量判断当前员工是否在职
     *
     * @param employeeIds 人员id列表
     * @return List<Long> 在职员工id列表
     */
    List<Long> getOnJobByEmployeeIds(List<Long> employeeIds);

    /**
     * description: 根据员工工号批量查询人员信息
     *
     * @param employeeNumbers 人员工号列表
     * @param selectFields    查询字段
     * @return 人员信息列表
     */
    DynamicObject[] getValidEmployeeByNumber(List<String> employeeNumbers, String selectFields);
}
