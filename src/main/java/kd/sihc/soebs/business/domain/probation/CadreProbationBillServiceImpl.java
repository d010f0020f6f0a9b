/*
 * Loads, saves and creates cadre probation bills in the soebs_cadreprobation entity.
 * createCadreProbation turns a parameter map into a new draft bill. It copies header values,
 * derives the latest effective date and the longest probation month count from the officeInfos
 * list, and sets the expected end date from those two. It then adds one officeentry row per office
 * map and saves the bill, reporting the outcome in a map instead of throwing. The two static
 * helpers scan officeInfos for those values, and setValue copies a key into a field only when the
 * map holds a non-null value for it.
 */
package kd.sihc.soebs.business.domain.probation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class CadreProbationBillServiceImpl implements ICadreProbationBillService {

    private static final Log log = LogFactory.getLog(CadreProbationBillServiceImpl.class);

    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_SERVICE = new HRBaseServiceHelper("soebs_cadreprobation");


    @Override
    public DynamicObject[] queryByCondition(List<Object> pkIds) {
        // The "id != null" condition matches every bill, so a null pkIds loads all bills with the
        // listed fields. A non-null list narrows the load to those ids.
        QFilter idFilter = new QFilter("id", "!=", null);
        if (Objects.nonNull(pkIds)) {
            QFilter idsFilter = new QFilter("id", "in", pkIds);
            idFilter.and(idsFilter);
        }
        return SOEBS_CADREPROBATION_SERVICE.load(
                "id,bussinessstatus,regluarresult,empperson.name,empperson.number,officeentry,officeentry.company,officeentry.department,officeentry.postpattern,officeentry.position,officeentry.stposition,officeentry.job,officeentry.cadrecategory",
                idFilter.toArray());
    }

    @Override
    public Object[] save(DynamicObject[] dys) {
        return SOEBS_CADREPROBATION_SERVICE.save(dys);
    }


    /**
     * 生成干部考察任务批单据
     * @param cadreProbationParam 考察任务单参数
     */
    @Override
    public Map<String, Object> createCadreProbation(Map<String, Object> cadreProbationParam) {
        log.info("CadreProbationBillServiceImpl createCadreProbation cadreProbationParam is {}: ", cadreProbationParam);
        // The result holds "success" and "message": the saved bill on success, the caught
        // exception on failure. Any exception inside the try, such as one from a null officeInfos
        // list, ends as success false rather than being thrown.
        Map<String, Object> result = new HashMap<>(1);
        try {
            DynamicObject cadreProbationDO = SOEBS_CADREPROBATION_SERVICE.generateEmptyDynamicObject();
            // billno is set even when the key is missing, unlike the fields copied through
            // setValue.
            cadreProbationDO.set("billno", cadreProbationParam.get("billNo"));
            // 草稿
            cadreProbationDO.set("billstatus", "A");
            cadreProbationDO.set("creator", RequestContext.get().getCurrUserId());
            // 进行中
            cadreProbationDO.set("bussinessstatus", "A");
            setValue(cadreProbationDO, "dispbillno", cadreProbationParam);
            setValue(cadreProbationDO, "org", cadreProbationParam);
            setValue(cadreProbationDO, "empperson", cadreProbationParam);
            // Each entry is a map keyed by the same names as the officeentry fields, so setValue
            // can copy them by name.
            List<Map<String, Object>> officeInfos = (List<Map<String, Object>>)cadreProbationParam.get("officeInfos");
            // 最晚生效日期先初始化为第一次任职信息的生效日期
            Date lastTrueStartDate = getLastTrueStartDate(officeInfos);
            if (lastTrueStartDate != null) {
                cadreProbationDO.set("lasttruestartdate", lastTrueStartDate);
            }
            // The period is the largest probationmonth among the entries: entries with 3, 6 and
            // none give 6, and no values at all give 0.
            int maxProbationperiod= getMaxProbationperiod(officeInfos);
            cadreProbationDO.set("probationperiod", maxProbationperiod);
            // 预计考察结束日期
            cadreProbationDO.set("preprobation", HRDateTimeUtils.addMonth(lastTrueStartDate, maxProbationperiod));

            DynamicObjectCollection officeentryDC = cadreProbationDO.getDynamicObjectCollection("officeentry");
            for (Map<String, Object> officeInfo : officeInfos) {
                DynamicObject objInfoDO = officeentryDC.addNew();
                setValue(objInfoDO, "company", officeInfo);
                setValue(objInfoDO, "department", officeInfo);
                setValue(objInfoDO, "postpattern", officeInfo);
                setValue(objInfoDO, "position", officeInfo);
                setValue(objInfoDO, "job", officeInfo);
                setValue(objInfoDO, "cadrecategory", officeInfo);
                setValue(objInfoDO, "postype", officeInfo);
                setValue(objInfoDO, "ismainpost", officeInfo);
                setValue(objInfoDO, "effectivedate", officeInfo);
                setValue(objInfoDO, "probationmonth", officeInfo);
            }
            SOEBS_CADREPROBATION_SERVICE.saveOne(cadreProbationDO);
            result.put("success", true);
            result.put("message", cadreProbationDO);
        } catch (Exception exception) {
            result.put("success", false);
            result.put("message", exception);
            log.error("CadreProbationBillServiceImpl createCadreProbation error: ", exception);
        }
        return result;
    }

    /**
     * 根据人事异动单的单号和考察人员信息查询考察任务单
     * @param dipBillNo 人事异动单单号
     * @param emppersonId 考察人员信息
     * @return 考察任务单
     */
    public DynamicObject[] queryCadreProbationByDispbillnoAndEmpperson(String dipBillNo, Long emppersonId) {
        // Callers must check for null, since a blank bill number or missing person id returns null
        // rather than an empty array.
        if (HRStringUtils.isEmpty(dipBillNo) || emppersonId == null) {
            return null;
        }
        QFilter[] filters = new QFilter[] {new QFilter("dispbillno", "=", dipBillNo),
                new QFilter("empperson", "=", emppersonId)};
        return SOEBS_CADREPROBATION_SERVICE.load(filters);
    }

    /**
     * 获得考察月数
     * @param officeInfos 任职信息表单
     * @return 考察月数
     */
    private static int getMaxProbationperiod(List<Map<String, Object>> officeInfos) {
        int probationperiod = 0;
        for (Map<String, Object> officeInfo : officeInfos) {
            if (officeInfo.containsKey("probationmonth")
                    && !Objects.isNull(officeInfo.get("probationmonth"))) {
                // The value is read through toString, so numbers and numeric strings both work. A
                // non-integer value throws NumberFormatException, which createCadreProbation
                // catches and reports as a failure.
                int probationmonth = Integer.parseInt(officeInfo.get("probationmonth").toString());
                if (probationmonth > probationperiod) {
                    probationperiod = probationmonth;
                }
            }
        }
        return probationperiod;
    }

    /**
     * 获取最晚生效日期
     * @param officeInfos 任职信息表单信息
     * @return 创建考察任务单中最晚生效日期
     */
    private static Date getLastTrueStartDate(List<Map<String, Object>> officeInfos) {
        try {
            // 设置日期格式
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The start value is the current time, replaced by the first entry's date when it has
            // one. So if the first entry lacks a date and every other date is earlier, the current
            // time is returned.
            Date lastTrueStartDat = new Date();
            if (officeInfos.get(0).containsKey("effectivedate")
                    && !Objects.isNull(officeInfos.get(0).get("effectivedate"))) {
                lastTrueStartDat = format.parse(officeInfos.get(0).get("effectivedate").toString());
            }
            for (Map<String, Object> officeInfo : officeInfos) {
                if (officeInfo.containsKey("effectivedate")
                        && !Objects.isNull(officeInfo.get("effectivedate"))) {
                    // Values must print as yyyy-MM-dd; entries dated day 5 and day 20 of one month
                    // end with day 20. Any value that fails to parse makes the whole method log
                    // and return null, and so does an empty list through get(0).
                    Date effectivedate = format.parse(officeInfo.get("effectivedate").toString());
                    if (HRDateTimeUtils.dayBefore(lastTrueStartDat, effectivedate)) {
                        lastTrueStartDat = effectivedate;
                    }
                }
            }
            return lastTrueStartDat;
        } catch (Exception exception) {
            log.error("CadreProbationBillServiceImpl getLastTrueStartDate error: ", exception);
            return null;
        }
    }

    private void setValue(DynamicObject objInfoDO, String name, Map<String, Object> map) {
        // Missing keys and null values are skipped, so the target field keeps its default.
        if (map.get(name) != null && map.containsKey(name) && !Objects.isNull(map.get(name))) {
            objInfoDO.set(name, map.get(name));
        }
    }

}
