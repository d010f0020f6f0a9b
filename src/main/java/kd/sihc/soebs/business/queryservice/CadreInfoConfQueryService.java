/*
 * Reads the single-row cadre information configuration and returns its appointment time rule, with
 * an empty string standing for both a missing row and an empty field.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息配置 db
 */
public class CadreInfoConfQueryService {

    // 干部信息配置（单行配置）
    private static final HRBaseServiceHelper CADRE_INFO_CONF =
            new HRBaseServiceHelper("soebs_cadreinfoconf");

    /**
     * 任免表主任免正职时间规则：0 起始时间往前多约束一个月；1 结束时间往后多约束一个月
     *
     * @return 规则值，未配置时返回空串
     */
    public String getPrimayPostApprovalTimeRule() {
        // No filter is passed because the configuration is read as one row, and only the rule
        // field is selected.
        DynamicObject conf = CADRE_INFO_CONF.queryOne("primaypostapprovaltimerule", new QFilter[0]);
        if (conf == null || conf.getString("primaypostapprovaltimerule") == null) {
            return "";
        }
        return conf.getString("primaypostapprovaltimerule");
    }
}
