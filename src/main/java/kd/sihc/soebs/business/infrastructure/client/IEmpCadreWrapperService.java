package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpCadreWrapperServiceImpl;

/**
 * description: 人员领导干部信息wrapper接口类
 */
public interface IEmpCadreWrapperService extends IBaseWrapperService {
    /**
     * The cadre implementation comes only from this interface's getInstance.
     * IBaseWrapperService.getInstance is a separate static method and returns the base
     * implementation, which lacks the cadre methods below.
     */
    static IEmpCadreWrapperService getInstance() {
        // Built through InstanceGenUtil.getSingletonInstance from EmpCadreWrapperServiceImpl. The
        // cast relies on that class implementing this interface and throws ClassCastException if
        // it does not.
        return (IEmpCadreWrapperService) InstanceGenUtil.getSingletonInstance(EmpCadreWrapperServiceImpl.class);
    }

    /**
     * description: 根据条件查询新的领导干部信息
     * @param filter 条件
     * @param selectFields 查询字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryNewlyEmpCadreByCon(QFilter filter, String selectFields);

    /**
     * description: 根据人员ID批量查询有效的领导干部信息
     * 有效的领导干部信息指，没有结束日期或者结束日期大于任职开始日期
     * @param employeeIds 人员ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] batchQueryValidCadreInfoByEmpIds(List<Long> employeeIds);

    /**
     * description: 根据全局人员ID批量查询领导干部信息
     * @param globalPersonIds 全局人员ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpCadreByGlobalPersonId(List<Long> globalPersonIds);

    /**
     * description: 根据人员ID查询领导干部信息
     * @param employeeIds 人员ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds);

    /**
     * description: 领导干部结束日期为免职日期
     *
     * @param cadreEndDateMap 领导干部ID与结束日期
     * @return void
     */
    void disableEmpCadre(Map<Long, Date> cadreEndDateMap);

    /**
     * 添加新的领导干部数据
     *
     * @param empCadre 领导干部实体
     * @return 操作结果
     */
    OperationResult insertNewRowCadre(DynamicObject empCadre);

    /**
     * 根据结束日期来禁用某个领导干部
     *
     * @param cadre 领导干部实体
     */
    void disableCadre(DynamicObject cadre);

    /**
     * 免职时更新原本的领导干部实体的结束日期
     *
     * @param appRemRelId 任免关系ID
     * @param endDate     结束日期
     */
    void remUpdateCadre(long appRemRelId, Date endDate);

    /**
     * description: 获取人当前的领导干部等级最高的领导干部信息
     *
     * @param personId 人员ID
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject getHighestCadreWithPersonId(Long personId);

    /**
     * description : 查询库中所有领导干部任职ID
     *
     * @return java.util.List<java.lang.Long>
     */
    List<Long> getAllCadreEmployeeIds();

    /**
     * 获取当前有效的所有干部任职人员ID
     *
     * @return java.util.List<java.lang.Long>
     */
    List<Long> getEfficAllCadreEmployeeIds();

    /**
     * 判断当前人员ID是否是领导干部
     *
     * @param employeeId
     * @return boolean
     */
    boolean isCadre(Long employeeId);

    /**
     * description: 批量根据personId获取人当前的领导干部等级最高的领导干部信息
     *
     * @param personIds 人员ID
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    @SuppressWarnings("AlibabaMethodTooLong")
    Map<Long, DynamicObject> batchQueryHighestCadreWithPersonId(List<Long> personIds);

    /**
     * description : 通过人员ID和查询该人员下的所有相关的领导干部任职信息
     *
     * @param selFields    查询字段
     * @param employeeIds  任职IDs
     * @param orderBy      排序字段asc desc
     * @return kd.bos.algo.DataSet
     */
    DataSet getEmpCadreDataSetByEmployeeId(String selFields, List<Long> employeeIds, String orderBy);

    /**
     * description: 根据任免关系id，查询一条未禁用的领导干部任职经历
     *
     * @param appRemRelId 任免关系id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject getCurCadreByAppRemRelId(long appRemRelId);

    /**
     * description: 批量根据人员id查询领导干部信息（当前有效）
     *
     * @param employeeIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] batchQueryValidEmpCadreByEmpIds(List<Long> employeeIds);
}
