/*
 * Fills a cadre CV object from the shared data source held in the given context. fieldJoinHandle
 * first runs the base class's common field handling, then the education step. The education step
 * scans the hrpi_pereduexp records that are flagged as the cadre's highest degree. It writes
 * education, degree and a joined major text into one of two field groups: ft* for edunature id
 * 1010 and oj* for 1020. It also stores the source record under the same key in the data source.
 * Afterwards, any group that no record filled is cleared, and because the data source map is
 * changed in place, later readers see these extra keys.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.ICadreFieldJoinService;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CadreFieldJoin15Service extends ICadreFieldJoinService {

    @Override
    public void fieldJoinHandle(CadreCVDataContext context) {
        //处理公共字段
        commonFieldHandle(context);
        //处理教育经历
        setEduInfoHandle(context);
    }
    /**
     * @Description 获取教育经历信息，并且填充进去
     * @param context cadreCVDataContext
     */
    private void setEduInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // The unchecked cast expects a list of maps. An empty or missing list returns at once, so
        // neither clearing step runs and the earlier CV values stay as they are.
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) infoMap.get("hrpi_pereduexp");
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return;
        }
        log.info("CadreResumeHelper getEduInfo size:{}", eduInfoList.size());
        // Each flag is set once a highest-degree record of that nature is found; after the loop
        // they decide which field group gets cleared.
        boolean isFullHighest = false;
        boolean isNotFullHighest = false;
        for(Map<String, Object> resultMap : eduInfoList){
            String graduateSchool = CadreFieldService.getValue(resultMap, "graduateschool");//毕业学校
            String schoolRecord = CadreFieldService.getValue(resultMap, "schoolrecord");//学校名称
            String collegeDepartment = CadreFieldService.getValue(resultMap, "collegedepartment");//院系
            String major = CadreFieldService.getValue(resultMap, "major");//专业
            String secondMajor = CadreFieldService.getValue(resultMap, "secondmajor");//第二专业
            String educationId = CadreFieldService.getValue(resultMap, "education_id");
            String degreeId = CadreFieldService.getValue(resultMap, "degree_id");
            // edunature_id must be a Long when present, since it is cast. graduateschool_id is
            // parsed from its string form, so any numeric type or numeric string works. A missing
            // edunature_id becomes 0 and matches neither branch.
            long eduNatureId = resultMap.get("edunature_id") == null ? 0L: (Long) resultMap.get("edunature_id");
            long graduateSchoolId = resultMap.get("graduateschool_id") == null  ? 0L: Long.parseLong(resultMap.get("graduateschool_id").toString());
            String isHighestDegree = CadreFieldService.getValue(resultMap, "iscadrehighestdegree");//是否干部最高学历
            // Only records whose iscadrehighestdegree is the text true are used. When several
            // match the same nature, each one overwrites the fields, so the last one in list order
            // wins.
            if (eduNatureId == 1010 && "true".equals(isHighestDegree)) {
                // 全日制
                isFullHighest = true;
                infoMap.put("fteducation", resultMap);//教育id
                cadreCVDyn.set("fteducation",
                    StringUtils.isBlank(educationId) ? null : educationId);
                infoMap.put("ftdegree", resultMap);//学位id
                cadreCVDyn.set("ftdegree",
                    StringUtils.isBlank(degreeId) ? null : degreeId);
                // Normally the major text starts with the graduateschool value; for the one fixed
                // graduate school id, the schoolrecord text is used instead. For example, school
                // A, department B, major C and second major D give ABC、D, and a blank second major
                // gives ABC. The result is cut to CadreCVConstants.INT_255 characters.
                if (graduateSchoolId != 1386848073895945216L) {
                    infoMap.put("ftmajor", resultMap);
                    cadreCVDyn.set("ftmajor",
                        StringUtils.left(
                            graduateSchool + collegeDepartment + major
                                + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor),
                            CadreCVConstants.INT_255));
                } else {
                    // 处理学校:当选择学校不存在选择简单文本“不存在”
                    infoMap.put("ftmajor", resultMap);
                    cadreCVDyn.set("ftmajor",
                        StringUtils.left(
                            schoolRecord + collegeDepartment + major
                                + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor),
                            CadreCVConstants.INT_255));
                }
            }
            // Works like the 1010 branch but writes the oj* fields. A record cannot enter both
            // branches, since its edunature id has only one value.
            if (eduNatureId == 1020 && "true".equals(isHighestDegree)) {
                // 非全日制
                isNotFullHighest = true;
                infoMap.put("ojeducation", resultMap);
                cadreCVDyn.set("ojeducation",
                    StringUtils.isBlank(educationId) ? null : educationId);
                infoMap.put("ojdegree", resultMap);
                cadreCVDyn.set("ojdegree",
                    StringUtils.isBlank(degreeId) ? null : degreeId);
                if (graduateSchoolId != 1386848073895945216L) {
                    infoMap.put("ojmajor", resultMap);
                    cadreCVDyn.set("ojmajor",
                        StringUtils.left(
                            graduateSchool + collegeDepartment + major
                                + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor),
                            CadreCVConstants.INT_255));
                } else {
                    // 处理学校:当选择学校不存在选择简单文本“不存在”
                    infoMap.put("ojmajor", resultMap);
                    cadreCVDyn.set("ojmajor",
                        StringUtils.left(
                            schoolRecord + collegeDepartment + major
                                + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor),
                            CadreCVConstants.INT_255));
                }
            }
        }
        // Reached only after a non-empty list. With no 1010 match, notFullHighestHandle clears the
        // ft* fields; with no 1020 match, fullHighestHandle clears the oj* fields.
        if (!isFullHighest) {
            // 没有全日制最高学历，清空全日制字段
            notFullHighestHandle(infoMap, cadreCVDyn);
        }
        if (!isNotFullHighest) {
            // 没有非全日制最高学历，清空非全日制字段
            fullHighestHandle(infoMap, cadreCVDyn);
        }
    }
    /** 非全日制最高学历置空处理
     * @param infoMap
     * @param cadreCVDyn
     */
    public void fullHighestHandle(Map<String, Object> infoMap, DynamicObject cadreCVDyn) {
        // Clears the oj* fields. One empty map instance is shared: it is passed to each comparison
        // and stored under every key that gets cleared. A field is cleared only when the base
        // service's compareSingle2SingleFields returns true for it; otherwise the field and its
        // data source entry stay unchanged.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(0);
        if (service.compareSingle2SingleFields(cadreCVDyn, "ojeducation", resultMap)) {
            infoMap.put("ojeducation", resultMap);
            cadreCVDyn.set("ojeducation", null);
        }
        if (service.compareSingle2SingleFields(cadreCVDyn, "ojdegree", resultMap)) {
            infoMap.put("ojdegree", resultMap);
            cadreCVDyn.set("ojdegree", null);
        }
        if (service.compareSingle2SingleFields(cadreCVDyn, "ojmajor", resultMap)) {
            infoMap.put("ojmajor", resultMap);
            cadreCVDyn.set("ojmajor", null);
        }
    }
    /**
     * 全日制最高学历置空处理
     *
     * @param infoMap
     * @param cadreCVDyn
     */
    public void notFullHighestHandle(Map<String, Object> infoMap, DynamicObject cadreCVDyn) {
        // Works like fullHighestHandle but for the ft* fields, using the same shared empty map and
        // the same comparison gate.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(0);
        if (service.compareSingle2SingleFields(cadreCVDyn, "fteducation", resultMap)) {
            infoMap.put("fteducation", resultMap);
            cadreCVDyn.set("fteducation", null);
        }
        if (service.compareSingle2SingleFields(cadreCVDyn, "ftdegree", resultMap)) {
            infoMap.put("ftdegree", resultMap);
            cadreCVDyn.set("ftdegree", null);
        }
        if (service.compareSingle2SingleFields(cadreCVDyn, "ftmajor", resultMap)) {
            infoMap.put("ftmajor", resultMap);
            cadreCVDyn.set("ftmajor", null);
        }
    }
}
