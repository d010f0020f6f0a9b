/*
 * Loads, creates and saves single cadre CV records (soebs_cadrecv) by passing each call to one
 * shared helper.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;

/**
 * description:干部履历表领域服务实现
 */
public class CadreCVDomainServiceImpl implements CadreCVDomainService {

    /**
     * The single helper for every operation in this class.
     */
    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public DynamicObject getCadreCVById(Long cadreCVId) {
        // Loads by primary key with an equality filter.
        return CADRE_CV_HELPER.loadDynamicObject(new QFilter("id", "=", cadreCVId));
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return CADRE_CV_HELPER.generateEmptyDynamicObject();
    }

    @Override
    public void saveOne(DynamicObject cadreCV) {
        CADRE_CV_HELPER.saveOne(cadreCV);
    }
}
