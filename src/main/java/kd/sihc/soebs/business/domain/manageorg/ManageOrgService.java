/*
 * Resolves the management organisation for a cadre. It scans the enabled soebs_cadremanagescope
 * rows of one administrative organisation and picks the most specific row whose category, job
 * level and job grade conditions all hold.
 */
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
     * 匹配干部管理权组织。范围行按行政组织匹配；干部管理类别、职级、职等未配置（为空）时匹配任意值，
     * 多行匹配时取配置条件最多的一行（条件数相同取先配置的）。
     *
     * @param adminOrgId      行政组织ID
     * @param cadreCategoryId 干部管理类别ID
     * @param jobLevelId      职级ID（无则为 0）
     * @param jobGradeId      职等ID（无则为 0）
     * @return 匹配的管理权组织ID；没有匹配时为 null
     */
    public Long matchManageOrg(Long adminOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        QFilter orgFilter = new QFilter("adminorg.id", "=", adminOrgId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Rows come back ordered by id, so the rule that the first row wins a tie follows id
        // order.
        DynamicObject[] scopes = MANAGE_SCOPE_HELPER.query("manageorg,cadrecategory,joblevel,jobgrade",
                new QFilter[]{orgFilter, enableFilter}, "id");
        Long manageOrgId = null;
        // Starting at -1 lets a row with no configured conditions win when nothing more specific
        // matches, because it then acts as the organisation-wide default.
        int maxConditions = -1;
        for (DynamicObject scope : scopes) {
            // A value of 0 counts as not configured. For example, a scope of (category 5, level 0,
            // grade 0) checked against an input of (5, 7, 9) counts 1 condition and matches.
            long[] scopeValues = {scope.getLong("cadrecategory.id"), scope.getLong("joblevel.id"), scope.getLong("jobgrade.id")};
            Long[] values = {cadreCategoryId, jobLevelId, jobGradeId};
            int conditions = 0;
            boolean isMatch = true;
            for (int i = 0; i < scopeValues.length; i++) {
                // 未配置的条件匹配任意值
                if (scopeValues[i] != 0L) {
                    conditions++;
                    // The == comparison unboxes the Long, so a null input is rejected first, and a
                    // configured condition never matches a missing input value.
                    isMatch = isMatch && values[i] != null && scopeValues[i] == values[i];
                }
            }
            // The strict greater-than keeps the earlier row when two rows have the same number of
            // conditions.
            if (isMatch && conditions > maxConditions) {
                maxConditions = conditions;
                manageOrgId = scope.getLong("manageorg.id");
            }
        }
        return manageOrgId;
    }
}
