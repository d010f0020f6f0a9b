/*
 * Turns employment and education records into a résumé-style timeline, and looks up historical
 * organization, position, job and standard-position names by date. generateHandleList cuts the
 * timeline at the boundary months of type 1010 records. It fills each segment with the 1010
 * records covering it and the 1020 and education records starting in it, then removes the consumed
 * records from the caller's lists, so toRepeat can pick out education left outside every segment.
 * generateHandleStr, generateHandlePreView and generateHandleExpList render those segments as a
 * string, a one-entry map or a new Experience, and every month comparison goes through compareTime
 * on "yyyy.MM" strings. Each of the four lookup methods calls one remote service through
 * InvokeHandler with a one-element id list and a "yyyy-MM-dd" date.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.appointeditor.InvokeHandler;
import kd.sihc.soebs.common.constants.appointeditor.InvokeParam;

/**
 * <p>任职经历处理/岗位查询/日期处理工具类</p>
 **/
public class AppointUtils {

    private static final Log LOG = LogFactory.getLog(AppointUtils.class);

    // 获取历史行政组织信息服务
    private static final InvokeParam INVOKE_PARAM_ADMIN_ORG = new InvokeParam(
            "hrmp", "haos", "IHAOSBatchAdminOrgInfoQueryService",
            "adminOrgInfoQuery");

    // 获取历史岗位信息服务
    private static final InvokeParam INVOKE_PARAM_POSITION = new InvokeParam(
            "hrmp", "hbpm", "IPositionService",
            "queryPositionHis");

    // 获取历史职位信息服务
    private static final InvokeParam INVOKE_PARAM_JOB = new InvokeParam(
            "hrmp", "hbjm", "IHBJMHisVerService",
            "selectJobHisinfo");

    // 获取标准岗位信息服务
    private static final InvokeParam INVOKE_PARAM_STAND_POSITION = new InvokeParam(
            "hrmp", "hbpm", "IStandardPositionQueryService",
            "queryStandardPosition");

    /**
     * Both input lists are modified: every 1020 and education record placed into a segment is
     * removed from them, so afterwards they hold only leftovers. Neighbouring segments share their
     * boundary month, e.g. [2010.01, 2012.03] then [2012.03, 2015.06].
     */
    public static List<Experience> generateHandleList(List<Experience> empList, List<Experience> eduList) {

        // 组装关键时间线集合
        List<String> timeList = new ArrayList<>(empList.size());
        // Only 1010 records define cut points; 1020 and education records are attached to the
        // segments those cut points produce.
        for (Experience emp : empList) {
            if (emp.getExpType() != null && emp.getExpType().equals("1010")) {
                String startTime = emp.getStartDateTime(), endTime = emp.getEndDateTime();
                // Each month is stored once, so two records sharing a boundary produce one cut
                // point rather than an empty duplicate segment.
                if (!timeList.contains(startTime))
                    timeList.add(startTime);
                if (!timeList.contains(endTime))
                    timeList.add(endTime);
                // A record starting and ending in the same month would give only one point and no
                // segment of its own. A second copy yields the zero-length segment [t, t] after
                // sorting, and the frequency check caps the copies at two even when several such
                // records share that month.
                if (startTime.equals(endTime) && Collections.frequency(timeList, endTime) < 2) {
                    timeList.add(endTime);
                }
            }
        }

        // 关键时间线排序
        timeList = timeList.stream().sorted().collect(Collectors.toList());

        // 组装连续经历对象
        List<Experience> handleList = new ArrayList<>(timeList.size());
        // The list is sorted as strings, which matches month order for zero-padded yyyy.MM values.
        // Each adjacent pair of points forms one segment, so the last point only closes the
        // previous one and never starts a segment.
        for (int index = 0; index < timeList.size(); index++) {
            if (index < timeList.size() - 1) {
                Experience experience = new Experience();

                String start = timeList.get(index), end = timeList.get(index + 1);

                // 获取时间段中的兼任/连任情况
                for (Experience emp : empList) {

                    // Re-read on every record because the map may have been created by an earlier
                    // record in this same loop.
                    Map<String, Map<String, String>> appoint = experience.getAppointExp();

                    // A 1010 record joins the segment only if it spans it fully. Example: A
                    // 2010.01–2015.06 and B 2012.03–2015.06 give points 2010.01, 2012.03, 2015.06;
                    // the first segment gets only A, the second gets A and B. A gap between
                    // non-overlapping records leaves the segment without dates, and it is dropped
                    // below.
                    if ("1010".equals(emp.getExpType()) && compareTime(emp.getStartDateTime(), start, "noafter") && compareTime(emp.getEndDateTime(), end, "nobefore")) {
                        experience.setStartDateTime(start);
                        experience.setEndDateTime(end);

                        if (appoint != null) {
                            // The map is keyed company → department → positions, so records at the
                            // same company and department merge into one entry.
                            Map<String, String> subAppoint = appoint.get(emp.getCompany());

                            if (subAppoint != null) {
                                String position = subAppoint.get(emp.getDepartment());
                                if (position != null) {
                                    // Positions held together in one department are joined with
                                    // '、', e.g. "P1" then "P1、P2".
                                    position = position + '、' + emp.getSinExperience();
                                } else {
                                    position = emp.getSinExperience();
                                }

                                subAppoint.put(emp.getDepartment(), position);

                            } else {
                                // The new inner map is attached to the company by the put that
                                // follows this branch.
                                subAppoint = new HashMap<>(1);
                                subAppoint.put(emp.getDepartment(), emp.getSinExperience());
                            }

                            appoint.put(emp.getCompany(), subAppoint);
                        } else {
                            appoint = new HashMap<>(1);
                            Map<String, String> subMap = new HashMap<>(1);
                            subMap.put(emp.getDepartment(), emp.getSinExperience());
                            appoint.put(emp.getCompany(), subMap);
                        }

                        // Written back every time, because appoint may be a map that was just
                        // created here.
                        experience.setAppointExp(appoint);
                    }
                }

                // 只有时间段内存在1010类型任职经历时才继续处理
                if (!HRStringUtils.isEmpty(experience.getStartDateTime())) {

                    // Collects the 1020 records consumed by this segment so they can be removed
                    // once all loops over empList have finished.
                    List<Experience> recordEmp = new ArrayList<>(empList.size());

                    // 1020类型任职经历处理
                    for (Experience emp : empList) {
                        Map<String, Map<String, String>> appoint = experience.getAppointExp();

                        // A 1020 record belongs to the segment in which its start month falls,
                        // with both ends inclusive. Because neighbours share a boundary, a record
                        // starting on that boundary matches two segments, and the earlier one
                        // claims it first.
                        if ("1020".equals(emp.getExpType()) && compareTime(emp.getStartDateTime(), start, "nobefore") && compareTime(emp.getStartDateTime(), end, "noafter")) {

                            // 与下一时间段完全重合且已存在于任职经历中时，留给下一时间段处理
                            if (index + 2 < timeList.size()) {
                                String nextStart = timeList.get(index + 1), nextEnd = timeList.get(index + 2);
                                if (compareTime(emp.getStartDateTime(), nextStart, "equals") && compareTime(emp.getEndDateTime(), nextEnd, "equals") && appoint != null) {
                                    Map<String, String> subAppoint = appoint.get(emp.getCompany());

                                    if (subAppoint != null) {
                                        String position = subAppoint.get(emp.getDepartment());
                                        if (position != null) {

                                            // The record is not added to recordEmp, so it stays in
                                            // empList and is picked up while the next segment is
                                            // processed.
                                            continue;
                                        }
                                    }
                                }
                            }

                            // 与当前时间段完全重合时作为兼职拼接
                            if (compareTime(emp.getStartDateTime(), start, "equals")&& compareTime(emp.getEndDateTime(), end, "equals") && appoint != null) {
                                // The "（兼）" suffix is appended only when the record spans exactly
                                // this segment and its company and department already hold a 1010
                                // position here. Every other in-range 1020 record falls through to
                                // the "其间" part below.
                                Map<String, String> subAppoint = appoint.get(emp.getCompany());

                                if (subAppoint != null) {
                                    String position = subAppoint.get(emp.getDepartment());
                                    if (position != null) {

                                        String positionStr = ResManager.loadKDString("（兼）", "AppointUtils_0", "sihc-soebs-business");

                                        position = position + '、' + emp.getSinExperience() + positionStr;
                                        subAppoint.put(emp.getDepartment(), position);

                                        appoint.put(emp.getCompany(), subAppoint);
                                        experience.setAppointExp(appoint);

                                        // Every consumed 1020 record gets conType "2" before it is
                                        // queued for removal, on both this path and the "其间" path.
                                        emp.setConType("2");
                                        recordEmp.add(emp);
                                        continue;
                                    }
                                }
                            }

                            // 期间部分
                            LinkedHashMap<String, Map<String, String>> partExp = experience.getPartAppointExp();
                            // The part map is keyed first by the record's own "start--end" text,
                            // then by company and department concatenated, and positions sharing
                            // both keys are joined with '、'.
                            String part = emp.getSinExperience();

                            // 终止时间是最大值时转为空
                            String endTime = emp.getEndDateTime();
                            // An end equal to the system maximum date, formatted as yyyy.MM,
                            // becomes seven spaces, so an open-ended record reads as "2013.05--
                            // ".
                            if (HRStringUtils.equals(endTime, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                                endTime = "       ";
                            }

                            String partTime = emp.getStartDateTime() + "--" + endTime;
                            String partComDep = emp.getCompany() + emp.getDepartment();

                            // A LinkedHashMap keeps the time ranges in the order records appear in
                            // empList, and the renderers below print them in that order.
                            if (partExp != null) {
                                Map<String, String> subPartExp = partExp.get(partTime);

                                if (subPartExp != null) {
                                    String position = subPartExp.get(partComDep);
                                    if (position != null) {
                                        position = position + '、' + part;
                                    } else {
                                        position = part;
                                    }

                                    subPartExp.put(partComDep, position);
                                } else {
                                    subPartExp = new HashMap<>(1);
                                    subPartExp.put(partComDep, part);
                                }
                                partExp.put(partTime, subPartExp);
                            } else {
                                partExp = new LinkedHashMap<>(1);
                                Map<String, String> subPartMap = new HashMap<>(1);
                                subPartMap.put(partComDep, part);
                                partExp.put(partTime, subPartMap);
                            }

                            // 向experience中传入期间任职经历
                            experience.setPartAppointExp(partExp);

                            emp.setConType("2");
                            recordEmp.add(emp);
                        }
                    }

                    // 教育经历
                    List<Experience> recordEdu = new ArrayList<>(eduList.size());

                    for (Experience edu : eduList) {
                        // Education uses the same inclusive start-month test as 1020 records, so
                        // an entry starting on a shared boundary goes to the earlier segment.
                        if (compareTime(edu.getStartDateTime(), start, "nobefore") && compareTime(edu.getStartDateTime(), end, "noafter")) {
                            List<String> eduExp = experience.getEduExp();
                            String exp = edu.getSinExperience();

                            // 截取“+”之前的部分
                            int ind = exp.indexOf('+');
                            if (ind >= 0) {
                                exp = exp.substring(0, ind);
                            }

                            if (eduExp == null) {
                                eduExp = new ArrayList<>(1);
                            }
                            eduExp.add(exp);

                            experience.setEduExp(eduExp);

                            recordEdu.add(edu);
                        }
                    }

                    // 处理过的任职经历移除
                    empList.removeAll(recordEmp);
                    // 处理过教育经历移除
                    eduList.removeAll(recordEdu);
                    // The removals above run after the inner loops over empList and eduList have
                    // finished, so neither list changes while being iterated. Later segments never
                    // see records claimed here.
                    handleList.add(experience);
                }
            }
        }
        return handleList;
    }

    /**
     * <p>筛选出开始时间不落在任何经历时间段内的教育经历</p>
     * @param eduList edu
     * @param handleList handle
     * @return List 未与经历时间段重复的教育经历
     */
    public static List<Experience> toRepeat(List<Experience> eduList, List<Experience> handleList) {
        // An education record is "repeated" when its start month falls inclusively inside any
        // segment; the inner loop stops at the first match.
        List<Experience> repeatList = new ArrayList<>(eduList.size());

        for (Experience edu : eduList) {
            for (Experience handle : handleList) {
                String start = handle.getStartDateTime(), end = handle.getEndDateTime();

                if (compareTime(edu.getStartDateTime(), start, "nobefore") && compareTime(edu.getStartDateTime(), end, "noafter")) {
                    repeatList.add(edu);
                    break;
                }
            }
        }

        // Returns a new list of the records that matched no segment, in their original order;
        // eduList itself is left unchanged.
        return eduList.stream().filter(edu -> !repeatList.contains(edu)).collect(Collectors.toList());
    }

    /**
     * Renders each segment as one line, e.g. "2012.03--2015.06  CDP1、P2（其间：2013.05--2014.01
     * 兼任CD2P3，E1）", where C is the company, D the department and P the positions. The body text is
     * built the same way in generateHandlePreView and generateHandleExpList.
     */
    public static List<String> generateHandleStr(List<Experience> handleList) {
        List<String> handleStr = new ArrayList<>(handleList.size());
        for (Experience experience : handleList) {
            // Segments without a start month carry no appointment map, so they are logged and left
            // out of the output.
            if (HRStringUtils.isEmpty(experience.getStartDateTime())) {
                LOG.error("AppointUtils.generateHandleStr experience error :{}", experience.getAppointExp());
                continue;
            }
            StringBuilder resumeStr = new StringBuilder(experience.getStartDateTime());
            resumeStr.append("--");

            // 如果结束日期是系统最大日期，转为空
            if (HRStringUtils.equals(experience.getEndDateTime(), SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                // An open end becomes nine spaces. It occupies the same place as the
                // seven-character month plus the two-space separator of a closed end.
                resumeStr.append("         ");
            } else {
                resumeStr.append(experience.getEndDateTime());
                resumeStr.append("  ");
            }

            // Segments produced by generateHandleList always have this map, because dates and
            // appointments are set together there.
            for (Map.Entry<String, Map<String, String>> entry : experience.getAppointExp().entrySet()) {
                resumeStr.append(entry.getKey());
                for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                    resumeStr.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                // Replaces the trailing '、' after the last department with '，' before the next
                // company; the final '，' is trimmed after the loop.
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1)).append('，');
            }

            // 去掉末尾的逗号
            resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));

            // These flags track whether the "（其间：" bracket was opened, so it is opened once and
            // closed once.
            boolean partFlag = false, eduFlag = false;

            // 期间经历处理
            if (experience.getPartAppointExp() != null) {
                partFlag = true;
                resumeStr.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                for (Map.Entry<String, Map<String, String>> partEntry : experience.getPartAppointExp().entrySet()) {
                    for (Map.Entry<String, String> subPartEntry : partEntry.getValue().entrySet()) {
                        // The time range is repeated before each company and department, so two
                        // departments in one range print as two separate "兼任" items.
                        resumeStr.append(partEntry.getKey());
                        resumeStr.append("  ");
                        resumeStr.append(ResManager.loadKDString("兼任", "AppointUtils_1", "sihc-soebs-business"));
                        resumeStr.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }

            // 教育经历处理
            if (experience.getEduExp() != null) {
                eduFlag = true;
                // Education opens the bracket only if no part entry has already opened it.
                if (!partFlag) {
                    resumeStr.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                }
                for (String edu : experience.getEduExp()) {
                    resumeStr.append(edu).append('，');
                }
            }

            // Drops the trailing '，' left by the last item and closes the bracket; a segment with
            // neither part nor education has no bracket.
            if (partFlag || eduFlag) {
                // 去掉末尾的逗号
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
                resumeStr.append('）');
            }

            handleStr.add(resumeStr.toString());
        }
        return handleStr;
    }

    /**
     * Produces the same text as generateHandleStr but split into the date range as the key and the
     * rest as the value, one single-entry map per segment in segment order.
     */
    public static List<Map<String, String>> generateHandlePreView(List<Experience> handleList) {
        List<Map<String, String>> handleView = new ArrayList<>(handleList.size());
        for (Experience experience : handleList) {
            if (HRStringUtils.isEmpty(experience.getStartDateTime())) {
                // Skipped segments are logged under the generateHandleStr tag, so log searches for
                // either method land here.
                LOG.error("AppointUtils.generateHandleStr experience error :{}", experience.getAppointExp());
                continue;
            }
            Map<String, String> resumeMap = new HashMap<>(1);
            StringBuilder resumeStrKey = new StringBuilder(experience.getStartDateTime());
            resumeStrKey.append("--");

            // 如果结束日期是系统最大日期，转为空
            if (HRStringUtils.equals(experience.getEndDateTime(), SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                resumeStrKey.append("         ");
            } else {
                resumeStrKey.append(experience.getEndDateTime());
                resumeStrKey.append("  ");
            }

            StringBuilder resumeStrVal = new StringBuilder();
            for (Map.Entry<String, Map<String, String>> entry : experience.getAppointExp().entrySet()) {
                resumeStrVal.append(entry.getKey());
                for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                    resumeStrVal.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1)).append('，');
            }

            // 去掉末尾的逗号
            resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));

            boolean partFlag = false, eduFlag = false;

            // 期间经历处理
            if (experience.getPartAppointExp() != null) {
                partFlag = true;
                resumeStrVal.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                for (Map.Entry<String, Map<String, String>> partEntry : experience.getPartAppointExp().entrySet()) {
                    for (Map.Entry<String, String> subPartEntry : partEntry.getValue().entrySet()) {
                        resumeStrVal.append(partEntry.getKey());
                        resumeStrVal.append("  ");
                        resumeStrVal.append(ResManager.loadKDString("兼任", "AppointUtils_1", "sihc-soebs-business"));
                        resumeStrVal.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }

            // 教育经历处理
            if (experience.getEduExp() != null) {
                eduFlag = true;
                if (!partFlag) {
                    resumeStrVal.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                }
                for (String edu : experience.getEduExp()) {
                    resumeStrVal.append(edu).append('，');
                }
            }

            if (partFlag || eduFlag) {
                // 去掉末尾的逗号
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));
                resumeStrVal.append('）');
            }

            resumeMap.put(resumeStrKey.toString(), resumeStrVal.toString());
            handleView.add(resumeMap);
        }
        return handleView;
    }

    /**
     * 将所有的经历转换为归属于不同公司的部门的任职经历
     *
     * @param experienceList experienceList
     * @return list
     */
    public static List<Experience> HandleExperienceList(List<Experience> experienceList) {
        // Any existing appointment map is replaced with one company → department → sinExperience
        // entry; the list is changed in place and the same instance is returned.
        for (Experience emp : experienceList) {
            Map<String, Map<String, String>> appoint = new HashMap<>(1);
            Map<String, String> subMap = new HashMap<>(1);
            subMap.put(emp.getDepartment(), emp.getSinExperience());
            appoint.put(emp.getCompany(), subMap);
            emp.setAppointExp(appoint);
        }
        return experienceList;
    }

    /**
     * Wraps each rendered segment in a new Experience: dates are copied, the body text becomes
     * sinExperience, and conType is "2".
     */
    public static List<Experience> generateHandleExpList(List<Experience> handleList) {
        List<Experience> handleExpList = new ArrayList<>(handleList.size());
        for (Experience experience : handleList) {
            if (HRStringUtils.isEmpty(experience.getStartDateTime())) {
                LOG.error("AppointUtils.generateHandleExpList experience error :{}", experience.getAppointExp());
                continue;
            }

            Experience handleExp = new Experience();

            handleExp.setStartDateTime(experience.getStartDateTime());

            // 如果结束日期是系统最大日期，转为空
            if (HRStringUtils.equals(experience.getEndDateTime(), SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                // An open end becomes nine spaces here as well, matching the string and preview
                // renderers.
                handleExp.setEndDateTime("         ");
            } else {
                handleExp.setEndDateTime(experience.getEndDateTime());
            }

            StringBuilder resumeStrVal = new StringBuilder();
            for (Map.Entry<String, Map<String, String>> entry : experience.getAppointExp().entrySet()) {
                resumeStrVal.append(entry.getKey());
                for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                    resumeStrVal.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1)).append('，');
            }

            // 去掉末尾的逗号
            resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));

            boolean partFlag = false, eduFlag = false;

            // 期间经历处理
            if (experience.getPartAppointExp() != null) {
                partFlag = true;
                resumeStrVal.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                for (Map.Entry<String, Map<String, String>> partEntry : experience.getPartAppointExp().entrySet()) {
                    for (Map.Entry<String, String> subPartEntry : partEntry.getValue().entrySet()) {
                        resumeStrVal.append(partEntry.getKey());
                        resumeStrVal.append("  ");
                        resumeStrVal.append(ResManager.loadKDString("兼任", "AppointUtils_1", "sihc-soebs-business"));
                        resumeStrVal.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }

            // 教育经历处理
            if (experience.getEduExp() != null) {
                eduFlag = true;
                if (!partFlag) {
                    resumeStrVal.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                }
                for (String edu : experience.getEduExp()) {
                    resumeStrVal.append(edu).append('，');
                }
            }

            if (partFlag || eduFlag) {
                // 去掉末尾的逗号
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));
                resumeStrVal.append('）');
            }

            // The text carries no date prefix, because the dates travel in their own fields.
            handleExp.setSinExperience(resumeStrVal.toString());

            handleExp.setConType("2");

            handleExpList.add(handleExp);
        }
        return handleExpList;
    }

    /**
     * 日期比较
     *
     * @param startTime start
     * @param endTime   end
     * @param type      strategy
     * @return boolean
     */
    public static boolean compareTime(String startTime, String endTime, String type) {
        // A blank operand makes every comparison false, so records without dates never match a
        // segment.
        if (StringUtils.isBlank(startTime) || StringUtils.isBlank(endTime)) {
            return false;
        }

        // SimpleDateFormat holds mutable parse state, so a fresh instance per call keeps
        // concurrent callers from sharing one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM");

        try {
            Date startDate = simpleDateFormat.parse(startTime);
            Date endDate = simpleDateFormat.parse(endTime);
            if (startDate == null || endDate == null) {
                return false;
            }
            boolean result;
            // The first argument is compared against the second: "nobefore" means first ≥ second
            // and "noafter" means first ≤ second. Example: compareTime("2012.03", "2010.01",
            // "nobefore") is true, and an unknown type returns false.
            switch (type) {
                case "before":
                    return startDate.before(endDate);
                case "after":
                    return startDate.after(endDate);
                case "equals":
                    return startDate.equals(endDate);
                case "nobefore":
                    return !startDate.before(endDate);
                case "noafter":
                    result = !startDate.after(endDate);
                    break;
                default:
                    return false;
            }
            return result;
        } catch (ParseException ex) {
            LOG.error("AppointUtils.compareTime", ex);
        }

        return false;
    }

    /**
     * 按日期查询历史岗位信息
     * @param boidStr boid
     * @param startTime startTime
     * @return String 历史岗位名称
     */
    public static String getPositionHis(String boidStr, String startTime) {
        // Returns an empty string for blank input, for an empty service result, or when no history
        // row is found.
        String positionHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return positionHis;
        }
        // These lookups expect day-precision "yyyy-MM-dd" dates, unlike the month strings used by
        // compareTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            // A NumberFormatException from a non-numeric id is not caught here, so it reaches the
            // caller.
            Long boid = Long.parseLong(boidStr);
            // The result is read as a map whose "data" entry holds a "hisdata" list of rows.
            Map<String, Object> map = (Map<String, Object>) InvokeHandler.getInstance().invokeService(INVOKE_PARAM_POSITION, new Object[]{Collections.singletonList(boid), startDate});
            if (!CollectionUtils.isEmpty(map)) {
                Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) map.get("data");
                if (null == data) {
                    LOG.warn("UpdateHistoryVidService.position data is null");
                } else {
                    List<Map<String, Object>> hisData = data.get("hisdata");
                    if (null == hisData || hisData.size() == 0) {
                        LOG.warn("UpdateHistoryVidService.position hisdata is null");
                    } else {
                        // Only the first history row's "name" is used.
                        positionHis = (String) hisData.get(0).get("name");
                    }
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getPositionHis", ex);
        }

        return positionHis;
    }

    /**
     * 按日期查询历史行政组织信息
     * @param boidStr boid
     * @param startTime startTime
     * @return String 历史行政组织名称
     */
    public static String getAdminHis(String boidStr, String startTime) {
        // Returns an empty string for blank input, a parse failure or a missing entry.
        String AdminHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return AdminHis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            Long boid = Long.parseLong(boidStr);
            // The admin-org result is a map keyed by the id as a string, and each value holds the
            // organization's fields.
            Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) InvokeHandler.getInstance().invokeService(INVOKE_PARAM_ADMIN_ORG, new Object[]{Collections.singletonList(boid), startDate});
            if (!CollectionUtils.isEmpty(map)) {
                Map<String, Object> dataObj = map.get(boidStr);
                if (!Objects.isNull(dataObj)) {
                    AdminHis = (String) dataObj.get("name");
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getAdminHis", ex);
        }

        return AdminHis;
    }

    /**
     * 按日期查询历史职位信息
     * @param boidStr boid
     * @param startTime time
     * @return String jobhis
     */
    public static String getJobHis(String boidStr, String startTime) {
        // Returns an empty string for blank input, a parse failure or an empty data list.
        String JobHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return JobHis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            Long boid = Long.parseLong(boidStr);
            // Here "data" is a list of rows rather than a nested map, and only the first row's
            // "name" is used.
            Map<String, Object> map = (Map<String, Object>) InvokeHandler.getInstance().invokeService(INVOKE_PARAM_JOB, new Object[]{Collections.singletonList(boid), startDate});

            if (!CollectionUtils.isEmpty(map)) {
                Object dataObj = map.get("data");
                if (!Objects.isNull(dataObj) && !((List<?>) dataObj).isEmpty()) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) dataObj;
                    JobHis = (String) data.get(0).get("name");
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getJobHis", ex);
        }
        return JobHis;
    }

    /**
     * 按日期查询标准岗位信息
     * @param boidStr boid
     * @param startTime startTime
     * @return String stposition
     */
    public static String getStPositionHis(String boidStr, String startTime) {
        // Follows the same steps as getJobHis against the standard-position service, logging each
        // intermediate value at info level.
        String stPositionHis = "";
        LOG.info("AppointUtils getStPositionHis boidStr:{}", boidStr);
        LOG.info("AppointUtils getStPositionHis startTime:{}", startTime);
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return stPositionHis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            Long boid = Long.parseLong(boidStr);
            // The standard-position result has the same shape as the job result: a "data" list
            // whose first row supplies "name".
            Map<String, Object> map = (Map<String, Object>) InvokeHandler.getInstance().invokeService(INVOKE_PARAM_STAND_POSITION, new Object[]{Collections.singletonList(boid), startDate});
            LOG.info("AppointUtils getStPositionHis map:{}", map);
            if (!CollectionUtils.isEmpty(map)) {
                Object dataObj = map.get("data");
                LOG.info("AppointUtils getStPositionHis dataObj:{}", dataObj);
                if (!Objects.isNull(dataObj) && !((List<?>) dataObj).isEmpty()) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) dataObj;
                    LOG.info("AppointUtils getStPositionHis data:{}", data);
                    stPositionHis = (String) data.get(0).get("name");
                    LOG.info("AppointUtils getStPositionHis stPositionHis:{}", stPositionHis);
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getStPositionHis", ex);
        }
        return stPositionHis;
    }
}
