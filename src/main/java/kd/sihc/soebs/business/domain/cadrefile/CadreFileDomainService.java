package kd.sihc.soebs.business.domain.cadrefile;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileConstants;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * Inherits the constants of CadreFileConstants, so implementations and callers can use them
 * without qualification.
 */
public interface CadreFileDomainService extends CadreFileConstants {

    /**
     * 业务状态、数据状态有效且为当前版本的过滤条件
     *
     * @return 过滤条件列表
     */
    static List<QFilter> getDataFilter() {
        // All three conditions must hold together, so callers should pass the whole list as one
        // filter array. Each call builds a new mutable list.
        QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter curVerFilter = new QFilter("iscurrentversion", "=", "1");
        return Lists.newArrayList(businessFilter, dataStatusFilter, curVerFilter);
    }


    /**
     * 创建干部档案
     *
     * @param cadreFileDataList
     * @return
     */
    List<DynamicObject> createCadreFile(List<Map<String, Object>> cadreFileDataList);

    /**
     * 修改干部档案
     *
     * @param cadreFileDataList
     */
    void modifyCadreFile(List<Map<String, Object>> cadreFileDataList);

    /**
     * 重新入职
     *
     * @param cadreFileDataList
     */
    void modifyCadreFileReEmployment(List<Map<String, Object>> cadreFileDataList);

    /**
     * 干部定岗/异动
     *
     * @param cadreFileList
     * @param empPoseorgIdMap <人员异动ID,入职关系Id>
     */
    void transmitCadreFile(DynamicObject[] cadreFileList, Map<Long, Long> empPoseorgIdMap);

    /**
     * 更新
     *
     * @param cadreFileList
     */
    void update(DynamicObject[] cadreFileList);

    /**
     * 更新干部排序字段
     *
     * @param userSortNumMap
     */
    void updateUserSortNum(Map<Long, Integer> userSortNumMap);

    /**
     * 获取所有干部配置的管理组织
     *
     * @return
     */
    List<Long> getUsedManageOrgIdList();

    /**
     * 干部离职
     *
     * @param updateItems
     */
    void doQuitCadreFile(DynamicObject[] updateItems);

    /**
     * Takes and returns lists of cadre file objects.
     */
    List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFileList);

    /**
     * 移除干部档案历史数据（分录）无变化的数据
     *
     * @param cadreFileList
     * @return
     */
    List<DynamicObject> removeNoChangeData(List<DynamicObject> cadreFileList);

    /**
     * 调用干部服务
     *
     * @param method        服务方法
     * @param isSyncRequest 是否同步请求
     * @param parameters    请求参数
     * @return
     */
    CadreMsgRes cadmAppRemCadreConsumerApi(String method, boolean isSyncRequest, Map<String, Long> parameters);

    /**
     * 更新干部档案新老数据
     *
     * @param newHisCadreDataIdList
     */
    void updateCadreAloneField(List<Long> newHisCadreDataIdList);

    /**
     * 根据人员员工bo-id批量查询干部数据，其中filed包含了拼音和学历学位
     *
     * @param empids
     * @return
     */
    DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> empids);

    /**
     * 根据人员员工id查询干部授权状态
     *
     * @param empids
     * @return
     */
    List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> empids);

    /**
     * 根据主键查询干部档案
     *
     * @param cadreFileIds
     * @return
     */
    DynamicObject[] queryByPk(List<Long> cadreFileIds);

    /**
     * Returns one Boolean per requested cadre id, keyed by that id.
     */
    Map<Long, Boolean> isValidCadre(List<Long> cadreIds);

    /**
     * 查询当前数据，或者生效日期小于{@param date}且失效日期大于等于{@param date}
     *
     * @param empId 人员bo-id
     * @param date  截止日期
     * @return
     */
    boolean isValidCadreForSnap(Long empId, Date date);

}
