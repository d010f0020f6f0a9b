/*
 * Collects the disciplinary records of cadre employees from the soecs_orgprocessing and
 * soecs_reminqadm entities. It keeps only the records whose effect period covers the current
 * moment and turns them into per-employee lists of maps that include a readable summary.
 * getCadreFileProcessInfo queries both entities, getProcessDtoByDynamicObject filters the rows
 * through inProcessingPeriod and converts them to DTOs, and getReturnDataByProcessDto builds the
 * output with the private getProcessingInfo. The end of a period is always the processing date
 * plus impactperiod months, computed with Calendar.add in three places.
 * getCadreFileProcessFlagConfig separately reads a display switch that defaults to true.
 */
package kd.sihc.soebs.business.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

/**
 * 干部档案处分信息工具类
 */
public class CadreFileProcessUtil {

    private static final Log LOG = LogFactory.getLog(CadreFileProcessUtil.class);

    /**
     * The static helpers are shared by all calls and are bound to the two source entities that
     * getCadreFileProcessInfo queries.
     */
    private static final HRBaseServiceHelper ORG_PROCESS_HELPER = new HRBaseServiceHelper("soecs_orgprocessing");

    private static final HRBaseServiceHelper REMIND_HELPER = new HRBaseServiceHelper("soecs_reminqadm");

    /**
     * 判断当前时间是否在处分时间内
     */
    public static boolean inProcessingPeriod(DynamicObject dy) {
        if (dy == null) {
            return false;
        }
        Date processingDate = dy.getDate("processingdate");
        if (HRDateTimeUtils.isAfterNow(processingDate)) { // 处分时间为将来时间
            return false;
        }
        // impactperiod counts months. A record is current when processingdate <= now <
        // processingdate + period. With a period of 0 the end equals the start, so such a record
        // is never current. Calendar.add clamps the day, so the 31st plus one month lands on the
        // last day of a shorter month.
        int period = dy.getInt("impactperiod");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(processingDate);
        calendar.add(Calendar.MONTH, period);
        Date endProcessingDate = calendar.getTime();
        if (HRDateTimeUtils.isBeforeOrEqualNow(endProcessingDate)) { // 处分期限过期
            return false;
        }
        return true;
    }

    /**
     * 获取处分信息提示字符
     */
    public static List<String> getProcessingInfo(List<CadreFileProcessDto> dtoList) {
        // Null or empty input returns null rather than an empty list.
        if (HRCollUtil.isEmpty(dtoList)) {
            return null;
        }
        List<String> processInfoList = new ArrayList<>(dtoList.size());
        // Newest processing date comes first, and equal dates put the longer impact period first.
        // The returned strings follow this order.
        List<CadreFileProcessDto> dtoCollect = dtoList.stream().sorted(
                Comparator.comparing(CadreFileProcessDto::getProcessingDate, Comparator.reverseOrder())
                        .thenComparing(CadreFileProcessDto::getImpactPeriod, Comparator.reverseOrder())
        ).collect(Collectors.toList());
        for (CadreFileProcessDto dto : dtoCollect) {
            processInfoList.add(getProcessingInfo(dto));
        }
        return processInfoList;
    }

    /**
     * Builds "<date>，给予“type”处分，result，opinion，影响期N个月，解除日期为<end>。" and leaves out the type, result
     * and opinion parts when they are empty. The date pattern comes from ResManager, so a
     * localized resource can change the format. SimpleDateFormat is not thread-safe, which is why
     * a new one is created on each call.
     */
    private static String getProcessingInfo(CadreFileProcessDto dto) {
        if (dto == null) {
            return null;
        }
        String dateFormat = ResManager.loadKDString("yyyy年MM月dd日", "CadreFileProcessUtil_0", "sihc-soebs-business");
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        StringBuilder buffer = new StringBuilder();
        Date processingDate = dto.getProcessingDate();
        buffer.append(format.format(processingDate));
        buffer.append("，");
        String processingType = dto.getProcessingType();
        if (HRStringUtils.isNotEmpty(processingType)) {
            String typeInfo = String.format(ResManager.loadKDString("给予“%s”处分，", "CadreFileProcessUtil_1", "sihc-soebs-business"), processingType);
            buffer.append(typeInfo);
        }
        String processingResult = dto.getProcessingResult();
        if (HRStringUtils.isNotEmpty(processingResult)) {
            buffer.append(processingResult);
            buffer.append("，");
        }
        String handleOpi = dto.getHandleOpi();
        if (HRStringUtils.isNotEmpty(handleOpi)) {
            buffer.append(handleOpi);
            buffer.append("，");
        }
        int impactPeriod = dto.getImpactPeriod();
        // For example, impactPeriod 6 adds "影响期6个月，", and the release date is processingDate moved
        // forward 6 months.
        String periodInfo = String.format(ResManager.loadKDString("影响期%s个月，", "CadreFileProcessUtil_2", "sihc-soebs-business"), impactPeriod);
        buffer.append(periodInfo);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(processingDate);
        calendar.add(Calendar.MONTH, impactPeriod);
        Date endProcessingDate = calendar.getTime();
        buffer.append(ResManager.loadKDString("解除日期为", "CadreFileProcessUtil_3", "sihc-soebs-business"));
        buffer.append(format.format(endProcessingDate));
        buffer.append("。");
        return buffer.toString();
    }

    /**
     * 根据处分单据数据获取处分信息Dto
     */
    public static List<CadreFileProcessDto> getProcessDtoByDynamicObject(List<DynamicObject> query, boolean includeResult) {

        // Rows outside their effect period are dropped, so the result can be empty.
        // processingresult.name is read only when includeResult is true, because the reminder
        // query does not select processingresult. The returned ArrayList is mutable, and the
        // caller appends to it.
        List<CadreFileProcessDto> processDtoList = new ArrayList<>(10);
        for (DynamicObject process : query) {
            // 根据处分日期和影响期判断是否过期
            if (CadreFileProcessUtil.inProcessingPeriod(process)) {
                CadreFileProcessDto dto = new CadreFileProcessDto();
                dto.setProcessingDate(process.getDate("processingdate"));
                dto.setProcessingType(process.getString("processingtype.name"));
                if (includeResult) {
                    dto.setProcessingResult(process.getString("processingresult.name"));
                }
                dto.setHandleOpi(process.getString("handleopi"));
                dto.setImpactPeriod(process.getInt("impactperiod"));
                processDtoList.add(dto);
            }
        }
        return processDtoList;
    }

    /**
     * 获取干部员工的处分信息
     */
    public static Map<Long, List<Map<String, Object>>> getCadreFileProcessInfo(List<Long> employeeList) {
        LOG.info("getCadreFileProcessInfo begin");
        // Returns null only for empty input. When nothing is found, or when an exception occurs,
        // the result is an empty HashMap.
        if (HRCollUtil.isEmpty(employeeList)) {
            return null;
        }
        Map<Long, List<Map<String, Object>>> returnData = new HashMap<>(employeeList.size());
        try {
            Map<Long, List<CadreFileProcessDto>> dtoMap = new HashMap<>(employeeList.size());

            // 处分日期不为空，影响期不为0
            QFilter dateFilter = new QFilter("processingdate", "is not null", "0");
            QFilter periodFilter = new QFilter("impactperiod", "!=", 0);
            QFilter employeeFilter = new QFilter("employee", "in", employeeList);

            // 查询组织处理信息
            DynamicObject[] orgProcessQuery = ORG_PROCESS_HELPER.query("employee,processingdate,processingtype,processingresult,handleopi,impactperiod",
                    new QFilter[]{employeeFilter, dateFilter, periodFilter});

            if (orgProcessQuery != null && orgProcessQuery.length > 0) {
                // Rows are grouped by employee.id, so only employees with at least one returned
                // row get an entry.
                Map<Long, List<DynamicObject>> orgCollect = Arrays.stream(orgProcessQuery).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
                for (Map.Entry<Long, List<DynamicObject>> entry : orgCollect.entrySet()) {
                    List<CadreFileProcessDto> orgDto = CadreFileProcessUtil.getProcessDtoByDynamicObject(entry.getValue(), true);
                    if (HRCollUtil.isNotEmpty(orgDto)) {
                        dtoMap.put(entry.getKey(), orgDto);
                    }
                }
            }

            // 查询提醒谈话函询信息
            DynamicObject[] remindQuery = REMIND_HELPER.query("employee,processingdate,processingtype,handleopi,impactperiod",
                    new QFilter[]{employeeFilter, dateFilter, periodFilter});

            if (remindQuery != null && remindQuery.length > 0) {
                Map<Long, List<DynamicObject>> remindCollect = Arrays.stream(remindQuery).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
                for (Map.Entry<Long, List<DynamicObject>> entry : remindCollect.entrySet()) {
                    // Reminder DTOs are built without a result and appended after the
                    // organization-processing DTOs of the same employee, which is why each
                    // employee's list holds those records first and the reminders after them.
                    List<CadreFileProcessDto> remindDto = CadreFileProcessUtil.getProcessDtoByDynamicObject(entry.getValue(), false);
                    if (HRCollUtil.isNotEmpty(remindDto)) {
                        if (dtoMap.containsKey(entry.getKey())) {
                            dtoMap.get(entry.getKey()).addAll(remindDto);
                        } else {
                            dtoMap.put(entry.getKey(), remindDto);
                        }
                    }
                }
            }

            // returnData is replaced only here. An exception thrown earlier therefore leaves the
            // empty map, and no partial data is returned.
            if (dtoMap.size() > 0) {
                returnData = getReturnDataByProcessDto(dtoMap);
                LOG.info("getCadreFileProcessInfo end");
            }

        } catch (Exception exception) {
            // Every exception is logged and swallowed, so callers never see a failure, only an
            // empty map.
            LOG.error("getCadreFileProcessInfo error: ", exception);
        }
        return returnData;
    }

    /**
     * 获取返回的数据（组织处理和提醒函询信息）
     */
    private static Map<Long, List<Map<String, Object>>> getReturnDataByProcessDto(Map<Long, List<CadreFileProcessDto>> dtoMap) {
        // Each map carries processingdate, processingtype, processingresult (null for reminder
        // records), handleopi, impactperiod, the summary text and enddate. Entries keep the merged
        // order and are not re-sorted as in the public getProcessingInfo.
        Map<Long, List<Map<String, Object>>> returnData = new HashMap<>(dtoMap.size());
        for (Map.Entry<Long, List<CadreFileProcessDto>> entry : dtoMap.entrySet()) {
            List<CadreFileProcessDto> dtoList = entry.getValue();
            List<Map<String, Object>> processList = new ArrayList<>(dtoList.size());
            for (CadreFileProcessDto dto : dtoList) {
                Map<String, Object> map = new HashMap<>();
                map.put("processingdate", dto.getProcessingDate());
                map.put("processingtype", dto.getProcessingType());
                map.put("processingresult", dto.getProcessingResult());
                map.put("handleopi", dto.getHandleOpi());
                map.put("impactperiod", dto.getImpactPeriod());
                map.put("processingdetail", getProcessingInfo(dto));
                // 处分截止日期
                Calendar calendar = Calendar.getInstance();
                // This uses the same month arithmetic as inProcessingPeriod, so enddate is the
                // first moment at which the record is no longer current.
                calendar.setTime(dto.getProcessingDate());
                calendar.add(Calendar.MONTH, dto.getImpactPeriod());
                Date endProcessingDate = calendar.getTime();
                map.put("enddate", endProcessingDate);
                processList.add(map);
            }
            returnData.put(entry.getKey(), processList);
        }
        return returnData;
    }

    /**
     * 获取配置项（“历史工作经历”字段处分信息显示标识）
     */
    public static boolean getCadreFileProcessFlagConfig() {
        try {
            // Reads the flag from the config row numbered "1010". A missing row or a failed query
            // both fall back to true.
            HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_resumeversionconfig");
            QFilter filter = new QFilter("number", "=", "1010");
            DynamicObject configInfo = configHelper.queryOne("cadrefileprocessflag", new QFilter[]{filter});
            if (configInfo == null) {
                return true;
            } else {
                return configInfo.getBoolean("cadrefileprocessflag");
            }
        } catch (Exception exception) {
            LOG.error("getCadreFileProcessFlagConfig error: ", exception);
        }
        return true;
    }

}
