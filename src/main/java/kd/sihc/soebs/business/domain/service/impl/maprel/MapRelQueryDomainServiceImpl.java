/*
 * Supplies blank target-form objects to the mapping strategies, which call this once for each
 * target document they must create.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;

/**
 * 映射关系查询领域实现类
 */
public class MapRelQueryDomainServiceImpl implements IMapRelQueryDomainService {

    /**
     * <p>
     * 描述：生成目标单空对象<br>
     * </p>
     */
    @Override
    public DynamicObject generateTgtFormDynamicObject(String tgtForm) {
        // Each call builds a new helper for the given form key and returns an unsaved, empty
        // object for that form.
        return new HRBaseServiceHelper(tgtForm).generateEmptyDynamicObject();
    }
}
