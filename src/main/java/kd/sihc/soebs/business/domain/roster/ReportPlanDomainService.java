/*
 * Queries and deletes soebs_reportplan records for the current user's report plans. A plan is
 * visible when it is system preset or owned by the current user, except for the rapid-access
 * report type, where the two-argument filter matches by type and optional subtype alone. The same
 * visibility rule drives the name-uniqueness check, the user plan list and the default-plan
 * lookup. Each helper call takes the user id from RequestContext.
 */
package kd.sihc.soebs.business.domain.roster;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ReportTypeEnum;

public class ReportPlanDomainService {
    private static final String SELECT_FIELD = "id,name,issyspreset";
    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    /**
     * Reports whether a plan of this type, and of this subtype when it is not null, already uses
     * the name. For types other than rapid access, the nesting reads as name matches and either
     * (the current user owns it and its id differs) or it is preset. So renaming an own plan to a
     * preset plan's name returns TRUE. For rapid access, any other plan with the same type and
     * name counts, whoever owns it.
     */
    public static Boolean isExist(String type, String name, Long id, Long subType) {
        Boolean isExist = Boolean.FALSE;
        QFilter typeFilter = new QFilter("type", "=", type);
        if (Objects.nonNull(subType)){
            typeFilter.and(new QFilter("subtype", "=", subType));
        }
        QFilter filter;
        if (!HRStringUtils.equals(type, ReportTypeEnum.REPORTRAPIDACCESS.getType())) {
            filter = typeFilter.and(new QFilter("name", "=", name).and(new QFilter("person", "=", RequestContext.get().getCurrUserId()).and(new QFilter("id", "!=", id))
                    .or(new QFilter("issyspreset", "=", true))));
        } else {
            filter = typeFilter.and(new QFilter("name", "=", name)).and(new QFilter("id", "!=", id));
        }
        DynamicObject[] objs = REPORT_PLAN_HELPER.query(new QFilter[]{filter});
        // Any matching row, even one, makes the result TRUE.
        if (objs != null && objs.length > 0) {
            isExist = Boolean.TRUE;
        }
        return isExist;
    }

    /**
     * This variant applies the preset-or-own rule to every type, including rapid access, and
     * ignores subtype.
     */
    public static QFilter getPlanFilter(String type) {
        QFilter typeFilter = new QFilter("type", "=", type);
        QFilter systemFilter = new QFilter("issyspreset", "=", true);
        QFilter userFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());

        return typeFilter.and(systemFilter.or(userFilter));
    }

    public static QFilter getPlanFilter(String type,Long subType) {
        QFilter typeFilter = new QFilter("type", "=", type);
        if (Objects.nonNull(subType)){
            typeFilter.and(new QFilter("subtype", "=", subType));
        }
        QFilter systemFilter = new QFilter("issyspreset", "=", true);
        QFilter userFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());

        if (HRStringUtils.equals(type, ReportTypeEnum.REPORTRAPIDACCESS.getType())) {
            return typeFilter;
        }

        return typeFilter.and(systemFilter.or(userFilter));
    }

    /**
     * 获取用户对应的报表方案
     */
    public static DynamicObject[] getUserPlan(String type,Long subType) {
        // Preset plans come first, then user plans from oldest to newest creation time.
        return REPORT_PLAN_HELPER.queryOriginalArray(SELECT_FIELD, new QFilter[]{getPlanFilter(type,subType)}, "issyspreset desc,createtime asc");
    }

    /**
     * 获取默认的报表方案
     */
    public static DynamicObject getDefaultPlan(String type) {
        QFilter typeFilter = new QFilter("type", "=", type);
        QFilter systemFilter = new QFilter("issyspreset", "=", true);

        // No order is passed, so when several preset plans share the type, the first element
        // returned by the helper is the one used.
        DynamicObject[] obj = REPORT_PLAN_HELPER.load(SELECT_FIELD, new QFilter[]{typeFilter, systemFilter});

        if (obj != null && obj.length > 0) {
            return obj[0];
        }
        return null;
    }

    /**
     * 获取默认的报表方案
     */
    public static DynamicObject getDefaultPlan(String type,Long subType) {
        QFilter typeFilter = new QFilter("type", "=", type);
        if (Objects.nonNull(subType)){
            typeFilter.and(new QFilter("subtype", "=", subType));
        }
        QFilter systemFilter = new QFilter("issyspreset", "=", true);

        DynamicObject[] obj = REPORT_PLAN_HELPER.query(SELECT_FIELD, new QFilter[]{typeFilter, systemFilter});

        if (obj != null && obj.length > 0) {
            return obj[0];
        }
        return null;
    }

    public static void delete(Long id) {
        // A null id is ignored instead of being passed to deleteOne.
        if (id != null) {
            REPORT_PLAN_HELPER.deleteOne(id);
        }
    }
}
