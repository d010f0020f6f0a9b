/*
 * Static date helpers: parsing and formatting with a pattern, an age text between two yyyyMM
 * values, time zone lookup and conversion, and a day-level comparison. calculate builds on
 * parseDate, and all day and month math uses the JVM default zone, so results depend on it.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final Log LOG = LogFactory.getLog(DateUtils.class);

    private DateUtils() {
    }

    /**
     * 按格式解析日期
     *
     * @param dateStr 日期字符串
     * @param pattern 格式，如 yyyy.MM
     * @return 日期，为空或无法解析时返回 null
     */
    public static Date parseDate(String dateStr, String pattern) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call keeps calls independent, since that class is not
            // thread-safe; it is lenient and parses a leading match, so "2020.13" with yyyy.MM
            // rolls into January 2021 instead of failing.
            return new SimpleDateFormat(pattern).parse(dateStr.trim());
        } catch (ParseException ex) {
            LOG.error("DateUtils.parseDate error, dateStr:{}, pattern:{}", dateStr, pattern);
            return null;
        }
    }

    /**
     * 按格式将日期转为本地时间字符串
     *
     * @param date    日期
     * @param pattern 格式
     * @return 日期字符串，日期为空时返回 null
     */
    public static String getLocalDateStr(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // Formats in the JVM default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 计算年龄描述，如 出生 196005、截止 202008 -> （60岁3个月）
     *
     * @param birthday 出生年月（yyyyMM）
     * @param endDate  截止年月（yyyyMM）
     * @return 年龄描述，年月无法解析或截止早于出生时返回空描述
     */
    public static String calculate(String birthday, String endDate) {
        String emptyDesc = ResManager.loadKDString("（ 岁 个月）", "DateUtils_0", "sihc-soebs-common");
        Date birthDate = parseDate(birthday, "yyyyMM");
        Date end = parseDate(endDate, "yyyyMM");
        if (birthDate == null || end == null) {
            return emptyDesc;
        }
        LocalDate birthLocal = birthDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate endLocal = end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Counts whole calendar months and ignores days: birthday 196005 and end 202008 give
        // (2020-1960)*12+8-5 = 723 months, shown as 723/12 = 60 years and 723%12 = 3 months; end
        // 202004 gives 719, i.e. 59 years 11 months.
        int months = (endLocal.getYear() - birthLocal.getYear()) * 12 + endLocal.getMonthValue() - birthLocal.getMonthValue();
        // An end month before the birth month yields a negative count, which returns the empty
        // text instead of a negative age.
        if (months < 0) {
            return emptyDesc;
        }
        return "（" + months / 12 + ResManager.loadKDString("岁", "DateUtils_1", "sihc-soebs-common")
                + months % 12 + ResManager.loadKDString("个月）", "DateUtils_2", "sihc-soebs-common");
    }

    /**
     * 取用户时区。平台未给用户单独设置时区时，用户时区即系统时区
     *
     * @param userId 用户id
     * @return 时区id
     */
    public static String getUserTimeZone(long userId) {
        return KDDateUtils.getSysTimeZone().getID();
    }

    /**
     * 取系统时区
     *
     * @return 时区id
     */
    public static String getSystemZone() {
        return KDDateUtils.getSysTimeZone().getID();
    }

    /**
     * 将某时区下的日期时间转为另一时区下的日期时间
     *
     * @param date     日期（按 fromZone 理解的时间）
     * @param fromZone 原时区id
     * @param toZone   目标时区id
     * @return 目标时区下的日期，日期为空时返回 null
     */
    public static Date convertDateTimeZone(Date date, String fromZone, String toZone) {
        if (date == null) {
            return null;
        }
        // Reads the Date as wall-clock time in the JVM default zone, treats that wall time as
        // fromZone, shifts it to toZone, then stores the new wall time back in the default zone;
        // e.g. 10:00 with fromZone UTC and toZone Asia/Shanghai becomes 18:00. ZoneId.of throws
        // for an unknown zone id.
        LocalDateTime wallTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        LocalDateTime converted = wallTime.atZone(ZoneId.of(fromZone))
                .withZoneSameInstant(ZoneId.of(toZone)).toLocalDateTime();
        return Date.from(converted.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 按天比较日期：前一日期是否早于后一日期
     *
     * @param date        日期
     * @param compareDate 比较日期
     * @return date 所在日早于 compareDate 所在日时返回 true
     */
    public static boolean comepareDayDate(Date date, Date compareDate) {
        // Both dates are cut to calendar days in the default zone, so two times on the same day
        // return false, and a null argument throws a NullPointerException.
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate compareDay = compareDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return day.isBefore(compareDay);
    }
}
