package kd.sihc.soebs.business.domain.service.maprel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 映射关系查询领域服务
 */
public interface IMapRelQueryDomainService {

    /**
     * <p>
     * 描述：生成目标单空对象<br>
     * </p>
     *
     * @param tgtForm 目标表单标识
     * @return 目标单（未保存，无数据）
     */
    DynamicObject generateTgtFormDynamicObject(String tgtForm);
}
