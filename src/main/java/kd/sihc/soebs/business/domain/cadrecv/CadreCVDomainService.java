package kd.sihc.soebs.business.domain.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description:干部履历表领域服务（soebs_cadrecv）
 */
public interface CadreCVDomainService {

    /**
     * 根据id查询干部履历
     *
     * @param cadreCVId 干部履历id
     * @return 干部履历，不存在时为 null
     */
    DynamicObject getCadreCVById(Long cadreCVId);

    /**
     * 生成空的干部履历
     *
     * @return 干部履历
     */
    DynamicObject generateEmptyDynamicObject();

    /**
     * 保存干部履历
     *
     * @param cadreCV 干部履历
     */
    void saveOne(DynamicObject cadreCV);
}
