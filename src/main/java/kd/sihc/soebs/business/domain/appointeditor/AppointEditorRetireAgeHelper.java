/*
 * Computes the year-month at which a person reaches the age limit for an appointment approval
 * form, together with an age description. The limit in years comes from the limit-type enum. Types
 * whose name starts with BEFORE_REFORM are pushed back by the gradual delay rule; others keep the
 * plain birth-plus-limit month. Birthdays that cannot be parsed, and types with no limit, leave
 * the default empty values.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>任免审批表到龄年月计算</p>
 * 到龄年月 = 出生年月 + 任职年龄界限。“改革前任职年龄界限”类型按渐进式延迟办法顺延：
 * 原到龄年月不早于 2025年1月的，自 2025年1月起每 4 个月延迟 1 个月，最多延迟 36 个月；
 * “任职年龄界限”类型不顺延；“已到龄人员”及未选类型不计算到龄年月。
 **/
public class AppointEditorRetireAgeHelper {

    // 渐进式延迟起始年月
    private static final YearMonth REFORM_START = YearMonth.of(2025, 1);

    // 每多少个月延迟 1 个月
    private static final int MONTHS_PER_DELAY = 4;

    // 最多延迟月数
    private static final int MAX_DELAY_MONTHS = 36;

    /**
     * Used both to read the first six birthday characters and to format the output.
     */
    private static final DateTimeFormatter YEAR_MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    private AppointEditorRetireAgeHelper() {
    }

    /**
     * 根据出生年月与任职年龄界限类型计算到龄年月及年龄描述
     *
     * @param birthday     出生年月（yyyyMM 或 yyyyMMdd）
     * @param ageLimitType 任职年龄界限类型
     * @return agetime：到龄年月（yyyyMM，无法计算时为空串）；agetimedesc：到龄时年龄描述
     */
    public static Map<String, String> getRetireAge(String birthday, AgeTimeLimitTypeConstants ageLimitType) {
        Map<String, String> retireAge = new HashMap<>(2);
        retireAge.put("agetime", "");
        // Defaults returned unchanged when nothing can be computed.
        retireAge.put("agetimedesc", ResManager.loadKDString("（ 岁 个月）", "AppointEditorRetireAgeHelper_0", "sihc-soebs-business"));
        YearMonth birth = parseBirthday(birthday);
        int limitAge = getLimitAge(ageLimitType);
        // Either a missing or unparseable birthday or a type that maps to 0 years stops here.
        if (birth == null || limitAge == 0) {
            return retireAge;
        }
        YearMonth ageTime = birth.plusYears(limitAge);
        // Delay is chosen by enum-name prefix, so LIMIT_63 and LIMIT_65 are never delayed; a new
        // BEFORE_REFORM constant is delayed as soon as getLimitAge gives it a nonzero age.
        if (ageLimitType.name().startsWith("BEFORE_REFORM") && !ageTime.isBefore(REFORM_START)) {
            long months = ChronoUnit.MONTHS.between(REFORM_START, ageTime);
            // Born 196505 with limit 60 gives 202505; 4 months after the start gives 4 / 4 + 1 =
            // 2, so 202507. A month of 202412 is before the start and gets no delay. From 140
            // months on, the delay is capped at 36.
            ageTime = ageTime.plusMonths(Math.min(MAX_DELAY_MONTHS, months / MONTHS_PER_DELAY + 1));
        }
        String ageTimeStr = ageTime.format(YEAR_MONTH);
        retireAge.put("agetime", ageTimeStr);
        // DateUtils.calculate receives the birth and limit months, both as yyyyMM.
        retireAge.put("agetimedesc", DateUtils.calculate(birth.format(YEAR_MONTH), ageTimeStr));
        return retireAge;
    }

    /**
     * 取出生年月，前六位不是 yyyyMM 时返回 null
     */
    private static YearMonth parseBirthday(String birthday) {
        // Input is trimmed first, so leading or trailing spaces do not affect the length check or
        // the parsed digits.
        if (HRStringUtils.isEmpty(birthday) || birthday.trim().length() < 6) {
            return null;
        }
        try {
            // Only the first six characters are parsed, so yyyyMMdd also works, while a value such
            // as month 13 throws and gives null.
            return YearMonth.parse(birthday.trim().substring(0, 6), YEAR_MONTH);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * 任职年龄界限（岁），已到龄人员或未选类型返回 0
     */
    private static int getLimitAge(AgeTimeLimitTypeConstants ageLimitType) {
        // A null type returns 0 before the switch, which would otherwise throw on null.
        if (ageLimitType == null) {
            return 0;
        }
        switch (ageLimitType) {
            case BEFORE_REFORM_60:
                return 60;
            case BEFORE_REFORM_61:
                return 61;
            case BEFORE_REFORM_63:
            case LIMIT_63:
                return 63;
            case BEFORE_REFORM_64:
                return 64;
            case BEFORE_REFORM_65:
            case LIMIT_65:
                return 65;
            case BEFORE_REFORM_66:
                return 66;
            case BEFORE_REFORM_55:
                return 55;
            // Every other enum constant has no limit, and 0 makes the caller skip the computation.
            default:
                return 0;
        }
    }
}
