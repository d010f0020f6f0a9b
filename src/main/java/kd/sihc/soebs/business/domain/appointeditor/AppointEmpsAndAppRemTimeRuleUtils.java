/*
 * Adjusts the month strings shown for appointment and position experience rows in an
 * appointment/removal table. setAppointRemOrgRelSeq copies orgRelSeq onto rows of data type "1"
 * from matching position rows. empPosAndAppRemTimeRule groups rows by that orgRelSeq and runs a
 * per-group rule chosen by a value read from CadreInfoConfQueryService. It then copies the
 * resulting start and end strings back to the row first seen with each appEmpMap id. The rule
 * moves a primary 1010 row's start back or its end forward by one month, written as yyyy.MM, when
 * the date sits on a month boundary next to another row.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;
import kd.sihc.soebs.business.queryservice.CadreInfoConfQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

public class AppointEmpsAndAppRemTimeRuleUtils {
    private static final Log LOG =LogFactory.getLog(AppointEmpsAndAppRemTimeRuleUtils.class);
    /**
     * 任免表时间规则约束
     */
    public static List<Experience> empPosAndAppRemTimeRule(List<Experience> experienceList){
        // 1. 按orgRelSeq分组放到map中
        Map<String, List<Experience>> expMap = experienceList.stream()
                .filter(Objects::nonNull)
                .filter(exp -> StringUtils.isNotBlank(exp.getOrgRelSeq()))
                .collect(Collectors.groupingBy(Experience::getOrgRelSeq));

        // Only rows with a non-blank orgRelSeq are grouped, and groupingBy keeps the same
        // Experience objects. The rule therefore changes rows of experienceList in place, and rows
        // without orgRelSeq are left untouched.
        expMap.forEach((posSeq,expList) -> {
            // 2. 分别执行规则
            List<Experience> expOneSeqList = expMap.get(posSeq);
            if (expOneSeqList!=null && !expOneSeqList.isEmpty()) {
                // Each sequence is evaluated on its own, so boundary comparisons never look at
                // rows from another orgRelSeq.
                empPosAndAppRemTimeRuleOneSeq(expOneSeqList);
            }
        });

        // 3. 合并后的数据重新匹配回原表
        // 3.1 构建一个map，key=appEmpMap中的id
        Map<String, Experience> experienceMap = experienceList.stream()
                .filter(Objects::nonNull)
                .filter(exp -> exp.getAppEmpMap() != null && StringUtils.isNotBlank(exp.getAppEmpMap().get("id")))
                .collect(Collectors.toMap(
                        exp -> exp.getAppEmpMap().get("id"),  // key 是 id
                        exp -> exp,                           // value 是 Experience 对象本身
                        (existing, replacement) -> existing   // 如果重复key，保留第一个
                ));

        // 3.2 重新给到app_rem数据
        expMap.values().stream()
                .flatMap(Collection::stream)            // 拼平所有的list<Experience>
                .filter(exp -> exp.getAppEmpMap() != null && StringUtils.isNotBlank(exp.getAppEmpMap().get("id")))
                .forEach(exp -> {
                    // Adjusted strings go to the first row in experienceList carrying the same
                    // appEmpMap id, because toMap keeps the first on duplicate keys. If several
                    // grouped rows share an id, whichever is visited last in this pass sets the
                    // values.
                    String expId = exp.getAppEmpMap().get("id");
                    Experience targetExp = experienceMap.get(expId);
                    if (targetExp != null) {
                        targetExp.setStartDateTime(exp.getStartDateTime());
                        targetExp.setEndDateTime(exp.getEndDateTime());
                    }
                });
        // The same list instance is returned, already modified.
        return experienceList;
    }

    /**
     * Processes one group in list order. Each row's flags are computed from the list's current
     * strings, so adjustments already written to earlier rows are seen by later rows' comparisons.
     */
    public static List<Experience> empPosAndAppRemTimeRuleOneSeq(List<Experience> expOneSeqList) {
        // 1. 任命表时间规则获取 0：则起始时间往前多约束一个月；1：则结束时间往后多约束一个月
        String timeRuleStr = empPosppRemTimeRuleStr();

        // 2. 规则 setStartDateTime和setEndDateTime
        for (int index = 0; index < expOneSeqList.size(); index++) {
            Experience exp = expOneSeqList.get(index);
            boolean isExpType1010 = isExpType1010(exp);
            boolean isPrimappoint = isPrimaryAppointment(exp);
            // Compares startDateTime text against other rows' endDateTime text, while
            // isStartEqualEndAddOneDay below compares Date values.
            boolean isStartEqualEnd = isStartEqualEnd(exp, expOneSeqList);
            boolean isEndEqualStart = isEndEqualStart(exp, expOneSeqList);
            boolean isStartEqualEndAddOneDay = isStartEqualEndAddOneDay(exp, expOneSeqList);

            //  日期类型
            boolean isFirstDayOfMonth = isFirstDayOfMonth(exp);
            boolean isLastDayOfMonth = isLastDayOfMonth(exp);
            if (exp != null && exp.getStartDate() != null) {
                LOG.info("empPosAndAppRemTimeRule getStartDate is :{},isStartEqualEnd is:{},isEndEqualStart is:{},isFirstDayOfMonth is :{},isLastDayOfMonth is:{},isStartEqualEndAddOneDay is:{}",getFormatTimeByDate(exp.getStartDate(),"yyyy-MM-dd"),isStartEqualEnd,isEndEqualStart,isFirstDayOfMonth,isLastDayOfMonth,isStartEqualEndAddOneDay);
            }

            // "0" can only move a start back and "1" can only move an end forward. Any other
            // configured value leaves the group unchanged, and equals is called on the rule
            // string, so it must not be null.
            if (timeRuleStr.equals("0")) {
                // 【1010-正职】主任免且非首行，开始日期为月初，且等于同序列某行【结束日期】加一天，
                // 同时开始时间不等于其他主任免正职行的结束时间，则开始时间取前一天所在月份
                if (index != 0 && isExpType1010 && isPrimappoint && !isStartEqualEnd && isStartEqualEndAddOneDay && isFirstDayOfMonth) {
                    // Example: a start on the 1st of March steps back one day to the last day of
                    // February, so startDateTime becomes February in yyyy.MM form.
                    Date startDate = exp.getStartDate();
                    Date startRuleDate = addDay(startDate, -1);
                    String startRuleStr = getFormatTimeByDate(startRuleDate, "yyyy.MM");
                    LOG.info("empPosAndAppRemTimeRuleOneSeq getStartDate is :{},startRuleDate is:{},startRuleStr is:{}", getFormatTimeByDate(startDate,"yyyy-MM-dd"),getFormatTimeByDate(startRuleDate,"yyyy-MM-dd"),startRuleStr);
                    exp.setStartDateTime(startRuleStr);
                }
            }else if (timeRuleStr.equals("1")){
                // 【1010-正职】主任免且非末行，结束日期不是最大日期且为月末，
                // 同时结束时间不等于其他主任免正职行的开始时间，则结束时间取后一天所在月份
                if (index != expOneSeqList.size() - 1
                        && (exp==null ||exp.getEndDate()==null || !HRDateTimeUtils.dayEquals(exp.getEndDate(), TimelineEndDateTool.getMaxDate())) //不在期初
                        && isExpType1010 && isPrimappoint && !isEndEqualStart && isLastDayOfMonth) {
                    // Reached only for a non-last primary 1010 row whose end is a month's last day
                    // and is not the timeline maximum date. Its endDateTime text must also match
                    // no other primary 1010 row's startDateTime. Example: an end on 31 January
                    // plus one day is 1 February, so endDateTime becomes February in yyyy.MM form.
                    Date endDate = exp.getEndDate();
                    Date endRuleDate = addDay(endDate, 1);
                    String endRuleStr = getFormatTimeByDate(endRuleDate, "yyyy.MM");
                    exp.setEndDateTime(endRuleStr);
                }
            }
        }
        return expOneSeqList;
    }

    /**
     * 日期加减指定天数
     */
    public static Date addDay(Date date, int day) {
        // Calendar uses the default time zone, adding days rolls across month and year ends, and a
        // negative count moves backwards. A null date throws NullPointerException in setTime.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, day);
        date = cal.getTime();
        return date;
    }


    /**
     * 任命表时间规则获取 0：则起始时间往前多约束一个月
     */
    private static String empPosppRemTimeRuleStr() {
        String timeRuleStr = "";
        // The value is fetched once per group call and drives the branch in
        // empPosAndAppRemTimeRuleOneSeq: "0" adjusts starts, "1" adjusts ends.
        timeRuleStr = ServiceFactory.getService(CadreInfoConfQueryService.class).getPrimayPostApprovalTimeRule();
        return timeRuleStr;
    }


    /**
     * 任免行的应免职务行=1010
     */
    private static boolean isExpType1010(Experience exp) {
        // Type is compared as text, so a missing value counts as false.
        return exp != null && exp.getExpType() != null && exp.getExpType().equals("1010");
    }

    /**
     * 任免行的主任免=true
     */
    private static boolean isPrimaryAppointment(Experience exp) {
        // Only the exact text "true" counts; other spellings or null give false.
        return exp != null && exp.getIsprimappoint() != null && exp.getIsprimappoint().equals("true");
    }

    /**
     * 本行【开始日期】＝同序列其他主任免正职行的【结束日期】
     */
    private static boolean isStartEqualEnd(Experience exp, List<Experience> experienceList) {
        if (exp == null || experienceList == null) {
            return false;
        }
        String start = exp.getStartDateTime();
        // Despite its name, isSameDate compares appEmpMap ids, so this skips the row itself. When
        // either id is missing nothing is skipped, and the row can match its own endDateTime.
        for (Experience experience : experienceList) {
            boolean isExpType1010 = isExpType1010(exp);
            boolean isPrimappoint = isPrimaryAppointment(exp);
            boolean isSameDate = isSameDate(exp, experience);
            if (isExpType1010 && isPrimappoint && !isSameDate) {
                boolean isExpFromListType1010 = isExpType1010(experience);
                boolean isFromListPrimappoint = isPrimaryAppointment(experience);
                if (isExpFromListType1010 && isFromListPrimappoint && !isSameDate) {
                    String end = experience.getEndDateTime();
                    if (start != null && end != null && start.equals(end)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 本行【开始日期】＝同序列某行的【结束日期】加一天
     */
    private static boolean isStartEqualEndAddOneDay(Experience exp, List<Experience> experienceList) {
        if (exp == null || experienceList == null) {
            return false;
        }
        Date start = exp.getStartDate();
        // Unlike isStartEqualEnd, any row of the group is accepted here, whatever its type, flag
        // or id, including the row itself. Date.equals needs identical milliseconds, so a start
        // matches only when its time of day equals that of the end it is compared with.
        for (Experience experience : experienceList) {
            boolean isExpType1010 = isExpType1010(exp);
            boolean isPrimappoint = isPrimaryAppointment(exp);
            if (isExpType1010 && isPrimappoint) {
                Date end = experience.getEndDate();
                if (start != null && end != null ) {
                    Date endAddOneDay = addDay(end, 1);
                    if(start.equals(endAddOneDay)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 本行【结束日期】＝同序列其他主任免正职行的【开始日期】
     */
    private static boolean isEndEqualStart(Experience exp, List<Experience> experienceList) {
        if (exp == null || experienceList == null) {
            return false;
        }
        String end = exp.getEndDateTime();
        // Mirrors isStartEqualEnd: rows sharing exp's appEmpMap id are skipped, and only primary
        // 1010 rows whose startDateTime text equals this row's endDateTime count.
        for (Experience experience : experienceList) {
            boolean isExpType1010 = isExpType1010(exp);
            boolean isPrimappoint = isPrimaryAppointment(exp);
            boolean isSameDate = isSameDate(exp, experience);
            if (isExpType1010 && isPrimappoint && !isSameDate) {
                boolean isExpFromListType1010 = isExpType1010(experience);
                boolean isFromListPrimappoint = isPrimaryAppointment(experience);
                if (isExpFromListType1010 && isFromListPrimappoint && !isSameDate) {
                    String start = experience.getStartDateTime();
                    if (end != null && start != null && end.equals(start)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 从经历数据中提取去重后的orgRelSeq列表
     */
    public static List<String> extractUniquePosSeq(List<Experience> experienceList) {
        // Null or empty input gives an empty list.
        if (HRObjectUtils.isEmpty(experienceList)) {
            return Collections.emptyList();
        }

        // List.contains drops duplicates while keeping first-seen order, at linear cost per row.
        List<String> posSeqList = new ArrayList<>(experienceList.size());
        for (Experience experience : experienceList) {
            if (experience == null) {
                continue;
            }
            String empPosSeq = experience.getOrgRelSeq();
            if (HRStringUtils.isNotEmpty(empPosSeq) && !posSeqList.contains(empPosSeq)) {
                posSeqList.add(empPosSeq);
            }
        }

        return posSeqList;
    }

    /**
     * 按指定格式格式化日期，失败时返回空串
     */
    private static String getFormatTimeByDate(Date date, String curPattern) {
        // Returns an empty string when the date fails the blank check or formatting throws. The
        // error is logged, not rethrown, so callers see only the empty string.
        if (StringUtils.isBlank(date)) {
            return "";
        }

        String format;
        try {
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            LOG.error("getFormatTimeByDate error:", ex);
        }
        return format;
    }

    /**
     * 判断两条经历的appEmpMap中的id是否相同
     */
    private static boolean isSameDate(Experience exp, Experience experience) {
        // Compares only appEmpMap ids, not dates. Any missing map or id gives false, so two rows
        // lacking ids never count as the same row.
        if (exp == null || experience == null) {
            return false;
        }
        if (experience.getAppEmpMap() == null || exp.getAppEmpMap() == null) {
            return false;
        }
        if (exp.getAppEmpMap().get("id") == null || experience.getAppEmpMap().get("id") == null) {
            return false;
        }
        if (exp.getAppEmpMap().get("id").equals(experience.getAppEmpMap().get("id"))) {
            return true;
        }
        return false;
    }

    /**
     * 按指定格式将字符串解析为日期，失败时返回null
     */
    public static Date getFormatDate(String timeStr, String originPattern) {
        // Blank input and parse failures both return null; only the failure is logged.
        if (StringUtils.isBlank(timeStr)) {
            return null;
        }
        Date date = null;
        try {
            date = HRDateTimeUtils.parseDate(timeStr, originPattern);
        } catch (Exception ex) {
            LOG.error("getFormatDate error:", ex);
        }
        return date;
    }

    /**
     * 开始日期是月的第一天
     */
    private static boolean isFirstDayOfMonth(Experience exp) {
        if (exp == null) {
            return false;
        }
        Date startDate = exp.getStartDate();
        if (startDate != null) {
            // checkSpecialDay returns 1 for a month's first day.
            Integer startDay = checkSpecialDay(startDate);
            return startDay == 1;
        }
        return false;
    }

    /**
     * 结束日期是月的最后一天
     */
    private static boolean isLastDayOfMonth(Experience exp) {
        if (exp == null) {
            return false;
        }
        Date endDate = exp.getEndDate();
        if (endDate != null) {
            // 2 means the month's last day, including 28 or 29 February.
            Integer endDay = checkSpecialDay(endDate);
            return endDay == 2;
        }
        return false;
    }

    /**
     * 0是非月的第一天或最后一天，1是月的第一天，2是月的最后一天
     */
    public static Integer checkSpecialDay(Date date) {
        if (date == null) {
            return 0;
        }
        // The Date is converted in the system default zone, so the same instant can fall on a
        // different day under another zone.
        LocalDate localDate = date.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        // 当前日期在月中的第几天
        int dayOfMonth = localDate.getDayOfMonth();
        // The first day is tested before month length, so day 1 always yields 1.
        if (dayOfMonth == 1) {// 月的第一天
            return 1;
        }
        // 当前月份的天数
        int lastDayOfMonth = localDate.lengthOfMonth();
        if (dayOfMonth == lastDayOfMonth) {// 月的最后一天
            return 2;
        }
        return 0;
    }

    /**
     * 按任职对照主键（empposrel_id）为任免表数据设置对应任职经历的orgRelSeq
     */
    public static List<Experience> setAppointRemOrgRelSeq(List<Experience> expMergeList, List<Experience> empPosOrgList) {
        // 构建任职缓存Map
        Map<String, Experience> empPosMap = createEmpPosMap(empPosOrgList);

        // 遍历expMergeList更新orgRelSeq
        for (Experience exp : expMergeList) {
            // Only rows with data type "1" are updated, and others keep their orgRelSeq. Supplying
            // orgRelSeq here is what lets these rows be grouped by empPosAndAppRemTimeRule.
            if (isAppointRem(exp)) {
                assignOrgRelSeq(exp, empPosMap);
            }
        }
        return expMergeList;
    }

    /**
     * 将empPosOrgList构建为Map,key为AppEmpMap中的id
     */
    private static Map<String, Experience> createEmpPosMap(List<Experience> empPosOrgList) {
        // Later entries with the same id overwrite earlier ones, the reverse of the keep-first
        // merge in empPosAndAppRemTimeRule.
        Map<String, Experience> map = new HashMap<>();
        if (empPosOrgList != null) {
            for (Experience empPos : empPosOrgList) {
                String id = getEmpPosId(empPos);
                if (id != null) {
                    map.put(id, empPos);
                }
            }
        }
        return map;
    }

    /**
     * 判断当前经历exp是否为任免表数据
     */
    private static boolean isAppointRem(Experience exp) {
        // Putting the literal first means a null data type gives false instead of throwing.
        return exp != null && "1".equals(exp.getDataType());
    }

    /**
     * 获取empPos的AppEmpMap中的id
     */
    private static String getEmpPosId(Experience empPos) {
        if (empPos == null) return null;
        Map<String, String> appEmpMap = empPos.getAppEmpMap();
        return appEmpMap != null ? appEmpMap.get("id") : null;
    }

    /**
     * 获取exp中AppEmpMap的empposrel_id
     */
    private static String getEmpposrelId(Experience exp) {
        if (exp == null) return null;
        Map<String, String> appEmpMap = exp.getAppEmpMap();
        // An appointment row links to a position row through its empposrel_id, which is looked up
        // against the position rows' id keys.
        return appEmpMap != null ? appEmpMap.get("empposrel_id") : null;
    }

    /**
     * 根据empposrelId从缓存中查找并更新orgRelSeq
     */
    private static void assignOrgRelSeq(Experience exp, Map<String, Experience> empPosMap) {
        String empposrelId = getEmpposrelId(exp);
        // A missing or empty link, no matching position row, or a null orgRelSeq on the match each
        // leave exp unchanged.
        if (empposrelId == null || empposrelId.isEmpty()) {
            return;
        }
        Experience matched = empPosMap.get(empposrelId);
        if (matched == null) return;
        String targetSeq = matched.getOrgRelSeq();
        if (targetSeq != null) {
            exp.setOrgRelSeq(targetSeq);
        }
    }
}
