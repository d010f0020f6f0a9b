package kd.sihc.soebs.business.infrastructure.client;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.BaseWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;

/**
 * description: 基础WrapperService接口类,特征：
 * 1、提供baseDataService或entityMetadataCache,提供最基本的查询等操作
 * 2、无业务逻辑相关方法,纯粹方法(如果有业务逻辑,缺陷,需要尽快移植)
 * 3、无业务逻辑,尽量单一性原则,只有写业务逻辑才会有后面相关wrapper服务的集合
 */
public interface IBaseWrapperService {
    /**
     * Returns the base implementation. Sub-interfaces declare their own getInstance, because
     * static interface methods are not inherited, so this one never yields a sub-interface
     * implementation.
     */
    static IBaseWrapperService getInstance() {
        return (IBaseWrapperService) InstanceGenUtil.getSingletonInstance(BaseWrapperServiceImpl.class);
    }

    /**
     * description: 根据实体编码和ID获取实体对象,所有字段
     *
     * @param id 数据主键ID
     * @param entityNumber 实体编码
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject queryById(String entityNumber, long id);

    /**
     * description: 根据实体编码和IDs批量查询
     *
     * @param ids 数据主键IDs
     * @param selectFields 查询字段
     * @param entityNumber 实体编码
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryByIds(String entityNumber, String selectFields, List<Long> ids);

    /**
     * description: 通过实体表单编码生成dynamicObject
     *
     * @param entityNumber 表单实体编号
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    DynamicObject generateDynamicObject(String entityNumber);

    /**
     * description: 获取历史数据查询的通用过滤条件
     *
     * @return kd.bos.orm.query.QFilter
     */
    QFilter getCommonHistoryFilter();

    /**
     * description: 根据实体编码和QueryParam封装的参数查询
     *
     * @param entityNumber 实体编码
     * @param queryParam 查询参数,字段和排序等
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] query(String entityNumber, QueryParam queryParam);

    /**
     * description: 加载实体集合
     *
     * @param entityFullName 实体全名称
     * @param ids 数据ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] loadDynamicObjectArray(String entityFullName, Object[] ids);

    /**
     * description: 根据实体名称和id获取单个动态实体, selectColumns可以为空或者不传
     *
     * @param entityName 实体编码
     * @param id 数据主键id
     * @param selectColumns 查询的字段xxx,xxx,...
     * @return kd.bos.dataentity.entity.DynamicObject
    */
    DynamicObject queryDynamicObjectById(String entityName, Long id, String selectColumns);

    /**
     * description: 根据实体名与过滤条件服务检索实体数据
     *
     * @param entityFullName 实体全名称
     * @param filters 过滤条件
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    default DynamicObject[] load(String entityFullName, QFilter[] filters) {
        // A new helper bound to entityFullName is built on every call, and nothing is cached
        // between calls. The filters array is passed through unchanged.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityFullName);
        return helper.loadDynamicObjectArray(filters);
    }

    /**
     * description: 通过实体标识和主健查询获得单据详情数据
     *
     * @param entityFullName 实体标识
     * @param pkId 主健
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    default DynamicObject loadSingle(String entityFullName, long pkId) {
        // pkId is a primitive long, so a null Long from the caller is auto-unboxed and throws
        // NullPointerException before the helper is reached.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityFullName);
        return helper.loadSingle(pkId);
    }

    /**
     * description: 根据实体名与过滤条件服务检索实体数据，并返回单个结果
     *
     * @param entityFullName 实体标识
     * @param filters        过滤条件
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    default DynamicObject loadOne(String entityFullName, QFilter[] filters) {
        // Same pattern as load, but returns the helper's single result for the filters instead of
        // an array.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityFullName);
        return helper.loadOne(filters);
    }

    /**
     * description: 获得时点型的过滤
     * @return kd.bos.orm.query.QFilter
     */
    static QFilter getTimelineValidFilter() {
        // The result is static, so implementations cannot override it.
        Date now = HRDateTimeUtils.getNowDate();
        // Formatting to yyyy-MM-dd and parsing back drops the time of day. For example, 14:30 on
        // any day becomes 00:00 of that same day.
        String dataStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
        try {
            // After truncation, the filter enddate >= today 00:00 still treats a record whose
            // enddate falls earlier on the current day as valid.
            now = HRDateTimeUtils.parseDate(dataStr);
        } catch (ParseException exception) {
            LogFactory.getLog(IBaseWrapperService.class).error(exception);
            // The checked ParseException is logged and then rethrown unchecked, so callers need no
            // throws clause and the query fails instead of running without the date filter.
            throw new RuntimeException(exception);
        }
        // Filters only on the field named enddate. The target entity must have that field, and no
        // start-date bound is applied.
        return new QFilter("enddate", ">=", now);
    }
}
