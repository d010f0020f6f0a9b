/*
 * Reads the autocreatetodo switch from the soebs_cadreinfoparam configuration entity through a
 * shared static helper.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息参数配置服务
 */
public class CadreInfoParamConfigService {

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("soebs_cadreinfoparam");

    /**
     * 是否自动生成干部档案待办
     *
     * @return 参数配置中的开关；未配置时为 false
     */
    public boolean getConfig() {
        // No filter is applied, so the switch comes from whichever single record queryOne returns,
        // and a missing record gives false.
        DynamicObject config = CONFIG_HELPER.queryOne("autocreatetodo", new QFilter[0]);
        return config != null && config.getBoolean("autocreatetodo");
    }
}
