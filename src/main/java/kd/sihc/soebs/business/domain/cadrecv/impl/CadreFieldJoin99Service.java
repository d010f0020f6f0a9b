/*
 * Fills a cadre CV object from the shared data source in four steps, run in order by
 * fieldJoinHandle. They are the base class's common fields, a single education and degree pair, a
 * joined training history text, and a fallback for two free-text fields left blank. Each step
 * reads lists from the context's data source map, writes CV fields, and puts the source record or
 * list back into that map under the field's key. The training step writes only when the base
 * service's comparison allows it.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.ICadreFieldJoinService;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CadreFieldJoin99Service extends ICadreFieldJoinService {

    @Override
    public void fieldJoinHandle(CadreCVDataContext context) {
        //处理公共字段
        commonFieldHandle(context);
        //处理教育经历
        setEduInfoHandle(context);
        //处理培训经历
        trainingInfoHandle(context);
        //处理不需要同步
        setNotJoinFieldHandle(context);
    }

    /**
     * Each of the two localized fields is passed to setNonHandle only when its current locale
     * value is blank; filled values are left alone.
     */
    private void setNotJoinFieldHandle(CadreCVDataContext context) {
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("socialorgposition").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "socialorgposition");
        }
        //文革中受到造反派批斗情况
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("culrevmistake").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "culrevmistake");
        }
    }

    /**
     * @Description 获取教育经历信息，并且填充进去
     * @param context cadreCVDataContext
     */
    private void setEduInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) infoMap.get("hrpi_pereduexp");
        // An empty or missing list returns early, so education and degree keep their earlier
        // values instead of being emptied.
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return;
        }
        log.info("CadreResumeHelper getEduInfo size:{}", eduInfoList.size());
        // These record whether education and degree were set from a record; whichever stays unset
        // is emptied after the loop.
        boolean educationVal = false;
        boolean degreeVal = false;
        for(Map<String, Object> resultMap : eduInfoList){
            String education = CadreFieldService.getValue(resultMap, "education");//教育文本
            String degreeId = CadreFieldService.getValue(resultMap, "degree_id");
            long eduNatureId = resultMap.get("edunature_id") == null ? 0L: (Long) resultMap.get("edunature_id");
            String isHighestDegree = CadreFieldService.getValue(resultMap, "iscadrehighestdegree");//是否干部最高学历
            // Only records flagged iscadrehighestdegree as the text true and with edunature id
            // 1010 are used. A later matching record overwrites an earlier one.
            if ("true".equals(isHighestDegree)) {
                if (eduNatureId == 1010) {
                    // 全日制
                    infoMap.put("education", resultMap);//教育文本
                    // The localized text loaded under CadreResumeHelper_0, with default text 毕业,
                    // is appended to the education text.
                    cadreCVDyn.set("education", education + ResManager.loadKDString("毕业", "CadreResumeHelper_0", "sihc-soebs-business"));
                    educationVal = true;
                }
                if (eduNatureId == 1010) {
                    infoMap.put("degree", resultMap);//学位
                    cadreCVDyn.set("degree",
                        StringUtils.isBlank(degreeId) ? null : degreeId);
                    degreeVal = true;
                }
            }
        }
        // One map is shared for both emptied fields and is still empty when stored; the expected
        // size of 16 only sizes it.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        //数据集无数据，置为空
        if (!educationVal) {
            infoMap.put("education", resultMap);
            cadreCVDyn.set("education", null);
        }
        if (!degreeVal) {
            infoMap.put("degree", resultMap);
            cadreCVDyn.set("degree", null);
        }
    }

    /**
     * @Description 培训经历处理
     * @param context cadreCVDataContext
     * @return void
     */
    private void trainingInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // The list is sorted without a null check, so the data source must hold a list under
        // hrpi_emptrainfile, even if that list is empty.
        List<Map<String, Object>> trainMapList = (List<Map<String, Object>>) infoMap.get("hrpi_emptrainfile");
        log.info("CadreResumeHelper trainMapList:{}", trainMapList);
        // Sorts by startdate and then by enddate, both ascending, with null dates last. A course
        // starting 2019-03 comes before one starting 2020-01, and an undated course goes to the
        // end.
        List<Map<String, Object>> sortedTrainMapList = trainMapList.stream()
            .sorted(Comparator.comparing((Map<String, Object> trainMap) -> {
                return (Date) trainMap.get("startdate");
            }, Comparator.nullsLast(Date::compareTo)).thenComparing(trainMap -> {
                return (Date) trainMap.get("enddate");
            }, Comparator.nullsLast(Date::compareTo))).collect(Collectors.toList());

        // If the base service's compareMulit2SingleFields returns false, both the CV field and the
        // data source stay untouched.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "traininginfo", sortedTrainMapList)) {
            return;
        }
        infoMap.put("traininginfo", sortedTrainMapList);//传进去的还是“hrpi_emptrainfile”原dys
        List<String> trainStrList = sortedTrainMapList.stream().map(trainMap -> {
            Date startDate = (Date) trainMap.get("startdate");
            Date endDate = (Date) trainMap.get("enddate");
            String trainName = trainMap.get("name") == null ? "" : (String) trainMap.get("name");
            String organizer = trainMap.get("organizer") == null ? "" : (String) trainMap.get("organizer");
            // A record with no dates, no name and no organizer becomes null and is removed by the
            // filter below.
            if (Objects.isNull(startDate) && Objects.isNull(endDate) && StringUtils.isBlank(trainName) && StringUtils.isBlank(organizer)) {
                return null;
            }
            String dateStr;
            // With both dates present, the text reads like 2020年3月至2020年5月 using the default
            // texts. With only one date, that date appears alone with no separator; with no dates,
            // the date part is empty.
            if (Objects.nonNull(startDate) && Objects.nonNull(endDate)) {
                dateStr = HRDateTimeUtils.format(startDate, "yyyy年M月") + ResManager.loadKDString("至", "CadreResumeHelper_8", "sihc-soebs-business") + HRDateTimeUtils.format(endDate, "yyyy年M月");
            } else {
                dateStr = (Objects.isNull(startDate) ? "" : HRDateTimeUtils.format(startDate, "yyyy年M月")) + (Objects.isNull(endDate) ? "" : HRDateTimeUtils.format(endDate, "yyyy年M月"));
            }
            String joinStr = ResManager.loadKDString("参加", "CadreResumeHelper_9", "sihc-soebs-business");
            String organizerStr = "";
            if(StringUtils.isNotBlank(organizer)){
                organizerStr = ResManager.loadKDString("%s举办的", "CadreResumeHelper_10", "sihc-soebs-business", organizer);
            }
            // For both dates, organizer X and name Y, the result is 2020年3月至2020年5月参加X举办的Y, using
            // the default texts with the organizer passed for the %s placeholder. Without an
            // organizer, the 举办的 part is left out.
            return dateStr + joinStr + organizerStr + trainName;
        }).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        // If every record was dropped, the field goes to setNonHandle. Otherwise the lines are
        // joined with CRLF and cut to CadreCVConstants.INT_500 characters.
        if (CollectionUtils.isEmpty(trainStrList)) {
            setNonHandle(cadreCVDyn, "traininginfo");
        } else {
            cadreCVDyn.set("traininginfo", StringUtils.left(Joiner.on("\r\n").join(trainStrList), CadreCVConstants.INT_500));//拼接之后添加
        }
    }
}
