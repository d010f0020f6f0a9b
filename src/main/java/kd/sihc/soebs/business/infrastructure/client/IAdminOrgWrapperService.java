package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.AdminOrgWrapperServiceImpl;

/**
 * description: 行政组织wrapper服务类
 */
public interface IAdminOrgWrapperService extends IBaseWrapperService {
    /**
     * Static interface methods are not inherited, so this getInstance belongs to this interface
     * alone. IBaseWrapperService.getInstance returns the base implementation, not the admin-org
     * one.
     */
    static IAdminOrgWrapperService getInstance() {
        // The cast holds only while AdminOrgWrapperServiceImpl implements this interface.
        // Otherwise the first call fails with ClassCastException.
        return (IAdminOrgWrapperService) InstanceGenUtil.getSingletonInstance(AdminOrgWrapperServiceImpl.class);
    }

    /**
     * description: 批量实时查询行政组织的详细信息
     *
     * @param orgList 行政组织ID列表
     * @param date    查询日期
     * @return java.util.Map<java.lang.String, java.util.Map<java.lang.String, java.lang.Object>>
     */
    Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> orgList, Date date);

    /**
     * description : 查询架构下的所有行政组织
     *
     * @param adminOrgStruct 架构ID
     * @return java.util.Map<java.lang.String, java.util.Map<java.lang.String, java.lang.Object>>
     */
    Map<String, Map<String, Object>> queryAllOrgsByStructId(Long adminOrgStruct);

    /**
     * description: 批量查询下级行政组织
     *
     * @param adminOrgs   上级行政组织ID
     * @param fields      返回字段列表
     * @param level       查询层级
     * @param queryDate   查询日期
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    List<Map<String, Object>> batchQuerySubOrg(List<Long> adminOrgs, List<String> fields, Integer level, Date queryDate);

    /**
     * 查询详情实体数据
     *
     * @param entityId      表单ID
     * @param qFilters      过滤条件
     * @param selectColumns 必填字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryOrgDetailDys(String entityId, QFilter qFilters, String selectColumns);

    /**
     * 查询详情实体数据
     *
     * @param qFilters 过滤条件
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryOrgDetailDys(QFilter qFilters);

    /**
     * description: 根据历史库中的boids批量查询历史库中的对象
     *
     * @param boids 历史库对象ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryAdminOrgHisByBoids(List<Long> boids);
}
