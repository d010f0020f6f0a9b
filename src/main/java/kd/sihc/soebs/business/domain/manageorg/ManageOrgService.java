package kd.sihc.soebs.business.domain.manageorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部管理范围服务：按干部管理范围配置匹配干部管理权组织
 */
public class ManageOrgService {

    private static final HRBaseServiceHelper MANAGE_SCOPE_HELPER = new HRBaseServiceHelper("soebs_cadremanagescope");

    /**
     * 匹配干部管理权组织。范围行按行政组织匹配；干部管理类别、职级、职等未配置（为空）时匹配任意值。
     *
     * @param adminOrgId      行政组织ID
     * @param cadreCategoryId 干部管理类别ID
     * @param jobLevelId      职级ID（无则为 0）
     * @param jobGradeId      职等ID（无则为 0）
     * @return 第一条匹配的范围行的管理权组织ID；没有匹配时为 null
     */
    public Long matchManageOrg(Long adminOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        QFilter orgFilter = new QFilter("adminorg.id", "=", adminOrgId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] scopes = MANAGE_SCOPE_HELPER.query("manageorg,cadrecategory,joblevel,jobgrade",
                new QFilter[]{orgFilter, enableFilter}, "id");
        for (DynamicObject scope : scopes) {
            if (isMatch(scope.getLong("cadrecategory.id"), cadreCategoryId)
                    && isMatch(scope.getLong("joblevel.id"), jobLevelId)
                    && isMatch(scope.getLong("jobgrade.id"), jobGradeId)) {
                return scope.getLong("manageorg.id");
            }
        }
        return null;
    }

    private boolean isMatch(long scopeValue, Long value) {
        return scopeValue == 0L || (value != null && scopeValue == value);
    }
}
