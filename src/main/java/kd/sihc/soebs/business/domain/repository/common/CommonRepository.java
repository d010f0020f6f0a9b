/*
 * Loads one record of any entity by its primary key.
 */
package kd.sihc.soebs.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用数据仓库
 */
public class CommonRepository {

    /**
     * <p>
     * 描述：按主键查询实体数据<br>
     * </p>
     *
     * @param id         主键
     * @param entityName 实体标识
     * @return 实体数据，不存在时为null
     */
    public static DynamicObject selectById(Object id, String entityName) {
        // A new helper is created on every call because the entity name varies, and no helper is
        // cached.
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }
}
