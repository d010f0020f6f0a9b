/*
 * Decides, for each sub-entry of a cadre résumé, whether it should be refreshed from other
 * sources. Education is compared against the employee's external education records; work history,
 * family and social relations are compared against one approval-form record found by cadre file
 * id. getCadreCVCompareResult runs the three comparisons in turn, and each writes its own keys
 * into one shared map. A key is true when the source holds a row, or an attribute, that the résumé
 * does not match. Rows are reduced to text keys (relation plus name, or start and end months as
 * yyyy.MM) and checked by list membership. Other helpers build sorted education Experience lists,
 * from résumé rows or merged with external records.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 干部简历与干部任免审批表子表数据对比
 */
public class CadreCVDataUpdateService {

    /**
     * Bound to the soebs_appediform entity. Both form queries below reuse it with the same four
     * filters on cadrefileid, datavertype, resource and datastatus, so they read the same form
     * record.
     */
    private static HRBaseServiceHelper APPEDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");
    private static final Log LOGGER = LogFactory.getLog(CadreCVDataUpdateService.class);

    /**
     * The map can hold eduexpentry, workexpentry, familyentry and socialrelentry. A null entity
     * yields an empty map. Each compare step writes only its own keys, so the order of the three
     * calls does not change the result.
     */
    public static Map<String, Boolean> getCadreCVCompareResult(DynamicObject entity) {
        Map<String, Boolean> result = new HashMap<>(16);
        if (entity == null) {
            return result;
        }
        // 2、学历经历
        compareEducationResult(entity, result);

        // 3、工作经历
        compareWorkExpResult(entity, result);

        // 4、家庭关系和社会关系
        compareFamilyAndSocialRelationResult(entity, result);
        return result;
    }

    /**
     * Family and social relations are judged separately. A form key missing from the résumé makes
     * an entry true, and so does a differing political status or unit/position for a member whose
     * name matches. Extra résumé rows alone never make an entry true.
     */
    private static void compareFamilyAndSocialRelationResult(DynamicObject entity, Map<String, Boolean> result) {
        long cadreFileId = entity.getLong("cadrefileid");
        Map<String, Object> familyAndSocialResult = getFamilyAndSocialRelationByAppEdiForm(cadreFileId);
        // 未检查到干部任免审批表，或者干部任免审批表中无家庭关系和社会关系数据
        if (familyAndSocialResult.size() == 0) {
            result.put("familyentry", Boolean.FALSE);
            result.put("socialrelentry", Boolean.FALSE);
            return;
        }
        // When the map is not empty, it always holds a list under this key, though the list may be
        // empty.
        List<DynamicObject> familyResult = (List<DynamicObject>) familyAndSocialResult.get("familyentry");
        String sFullName = entity.getString("sfullname");
        DynamicObjectCollection otherMemEntry = entity.getDynamicObjectCollection("othmementry");

        // 判断家庭成员是否需要更新
        // 配偶姓名为空说明干部简历中没有配偶数据
        if (familyResult.size() == 0) {
            result.put("familyentry", Boolean.FALSE);
        } else if (!HRStringUtils.isEmpty(sFullName) || (otherMemEntry != null && otherMemEntry.size() != 0)) {
            // 干部任免审批表中的数据
            List<String> familyWordList = getFamilyOrSocialRelationWordList(familyResult);
            // 干部简历中的数据
            List<String> cadreCVWordList = new ArrayList<>(10);
            if (HRStringUtils.isNotEmpty(sFullName)) {
                // The résumé spouse gets one key for each of the three spouse labels. If the
                // spouse name is X, the list gains 配偶X, 妻子X and 丈夫X, so a form row labelled 妻子
                // with name X yields 妻子X and matches whichever label the form uses.
                cadreCVWordList.add(ResManager.loadKDString("配偶", "CadreCVDataUpdateService_0", "sihc-soebs-business"
                    , new Object[0]) + sFullName);
                cadreCVWordList.add(ResManager.loadKDString("妻子", "CadreCVDataUpdateService_1", "sihc-soebs-business"
                    , new Object[0]) + sFullName);
                cadreCVWordList.add(ResManager.loadKDString("丈夫", "CadreCVDataUpdateService_2", "sihc-soebs-business"
                    , new Object[0]) + sFullName);
            }
            if (otherMemEntry != null && otherMemEntry.size() > 0) {
                cadreCVWordList.addAll(getFamilyWordByCadreCV(otherMemEntry));
            }
            // 存在差异则更新，不存在差异则不更新
            for (String relationWord : familyWordList) {
                if (!cadreCVWordList.contains(relationWord)) {
                    result.put("familyentry", Boolean.TRUE);
                    break;
                }
            }

            // Runs even when the key check has already set true, so it can only add a change. It
            // compares attributes of members matched by name.
            Boolean checkFamilyInfoRes = checkFamilyInfoIsChange(entity, otherMemEntry, familyResult, "1");
            if (checkFamilyInfoRes) {
                result.put("familyentry", Boolean.TRUE);
            }
            // Writes false only when neither check above wrote true, so the key is always present
            // after this branch.
            if (!result.containsKey("familyentry")) {
                result.put("familyentry", Boolean.FALSE);
            }
        } else {
            // The form has family rows, but the résumé has neither a spouse name nor other
            // members, so everything on the form counts as new.
            result.put("familyentry", Boolean.TRUE);
        }

        // 判断社会关系是否需要更新
        List<DynamicObject> socialRelationResult = (List<DynamicObject>) familyAndSocialResult.get("socialrelentry");
        DynamicObjectCollection socialRelationEntry = entity.getDynamicObjectCollection("socialrelentry");
        // An empty social list on the form means there is nothing to bring in, whatever the résumé
        // holds.
        if (socialRelationResult.size() == 0) {
            result.put("socialrelentry", Boolean.FALSE);
        } else if (socialRelationEntry == null || socialRelationEntry.size() == 0) {
            result.put("socialrelentry", Boolean.TRUE);
        } else {
            List<String> socialRelationWordList = getSocialRelationWordList(socialRelationEntry);
            List<String> socialWordSource = getFamilyOrSocialRelationWordList(socialRelationResult);
            // 存在差异则更新，不存在差异则不更新
            for (String word : socialWordSource) {
                if (!socialRelationWordList.contains(word)) {
                    result.put("socialrelentry", Boolean.TRUE);
                    // Returning at once is enough, because the family key was already written
                    // above and no other work follows the social branch.
                    return;
                }
            }
            // Reached only when every form social key is present in the résumé. Name-matched
            // members are then compared on political status and unit/position.
            Boolean checkRessocialRelations = checkFamilyInfoIsChange(entity, socialRelationEntry, socialRelationResult, "2");
            if (checkRessocialRelations) {
                result.put("socialrelentry", Boolean.TRUE);
            }
            if (!result.containsKey("socialrelentry")) {
                result.put("socialrelentry", Boolean.FALSE);
            }
        }
    }

    /**
     * 判断家庭信息是否一致
     *
     * @param cadreCVEntity         简历信息
     * @param cadreCVFamiluInfos    简历子表信息
     * @param cadreSPBFamilyInfos   审批表子表信息
     * @param checkType             比较身份：1，家庭关系；2，社会关系
     * @return Boolean true,信息有差异   ，false，信息无差异
     */
    private static Boolean checkFamilyInfoIsChange(DynamicObject cadreCVEntity, DynamicObjectCollection cadreCVFamiluInfos, List<DynamicObject> cadreSPBFamilyInfos, String checkType) {
        // For each form row: with type 1, a spouse-labelled row whose name equals the résumé
        // spouse name is compared with the résumé header fields, and any other row is matched by
        // name against othmementry rows. With type 2, rows are matched by name against
        // socialrelentry rows. Rows with no name match add nothing. The loop never stops early;
        // any differing matched pair makes the result true.
        Boolean isChangeRes = false;
        //与关系对比（配偶）
        String sFullName = cadreCVEntity.getString("sfullname");
        //简历政治面貌
        String politicalstatus = cadreCVEntity.getString("politicalstatus.name");
        //简历工作单位及职务
        String workUnitPosition = cadreCVEntity.getString("sworkunitposition");

        // Uses the same resource keys as the spouse keys built in
        // compareFamilyAndSocialRelationResult, so the label texts agree in both places.
        List<String> spouseStrs = new ArrayList<>(3);
        spouseStrs.add(ResManager.loadKDString("配偶", "CadreCVDataUpdateService_0", "sihc-soebs-business", new Object[0]));
        spouseStrs.add(ResManager.loadKDString("妻子", "CadreCVDataUpdateService_1", "sihc-soebs-business", new Object[0]));
        spouseStrs.add(ResManager.loadKDString("丈夫", "CadreCVDataUpdateService_2", "sihc-soebs-business", new Object[0]));
        //审批表
        for (DynamicObject spbFamilyInfo : cadreSPBFamilyInfos) {
            //与关系
            String memberrelNameSPB = spbFamilyInfo.getString("memberrel.name");
            //与姓名
            String mennameSPB = spbFamilyInfo.getString("menname");
            //与政治面貌
            String mempolstatusSPB = spbFamilyInfo.getString("mempolstatus.name");
            //与单位及职务
            String memunitSPB = spbFamilyInfo.getString("memunit");
            if (checkType.equals("1")) {
                //判断是否配偶，是配偶从简历那边查询配偶信息
                if (spouseStrs.contains(memberrelNameSPB) && sFullName.equals(mennameSPB)) {
                    // A change is either the political status or the combined unit and position
                    // text differing. Null and empty text count as equal here.
                    if (!compairStrAandB(politicalstatus, mempolstatusSPB) || !compairStrAandB(workUnitPosition, memunitSPB)) {
                        isChangeRes = true;
                    }
                } else {
                    //简历中的父母兄弟姐妹信息
                    for (DynamicObject cvdFamilyInfo : cadreCVFamiluInfos) {
                        String omfullnameCV = cvdFamilyInfo.getString("omfullname");
                        String ompoliticalstatusCV = cvdFamilyInfo.getString("ompoliticalstatus.name");
                        String omworkunitpositionCV = cvdFamilyInfo.getString("omworkunitposition");

                        // Names must match exactly and case-sensitively. If several résumé rows
                        // share the name, each one is compared.
                        if (omfullnameCV.equals(mennameSPB)) {
                            if (!compairStrAandB(ompoliticalstatusCV, mempolstatusSPB) || !compairStrAandB(omworkunitpositionCV, memunitSPB)) {
                                isChangeRes = true;
                            }
                        }
                    }
                }
            } else if (checkType.equals("2")) {
                //简历中社会关系信息
                for (DynamicObject cvdFamilyInfo : cadreCVFamiluInfos) {
                    String srfullnameCV = cvdFamilyInfo.getString("srfullname");
                    String srpoliticalstatusCV = cvdFamilyInfo.getString("srpoliticalstatus.name");
                    String srworkunitpositionCV = cvdFamilyInfo.getString("srworkunitposition");
                    if (srfullnameCV.equals(mennameSPB)) {
                        if (!compairStrAandB(srpoliticalstatusCV, mempolstatusSPB) || !compairStrAandB(srworkunitpositionCV, memunitSPB)) {
                            isChangeRes = true;
                        }
                    }
                }
            }
        }
        return isChangeRes;
    }

    /**
     * 检查字符串是否一致
     *
     * @param strA,strB 待对比字符串
     * @return Boolean true,信息相同 ；false 信息不相同
     */
    private static Boolean compairStrAandB(String strA, String strB) {
        // Null on either side becomes an empty string before equals. For example, null against ""
        // returns true, and "A" against "a" returns false.
        Boolean res = false;
        if (strA == null) {
            strA = "";
        }
        if (strB == null) {
            strB = "";
        }
        if (strA.equals(strB)) {
            res = true;
        }
        return res;
    }


    /**
     * 从干部简历中获取社会关系信息
     */

    private static List<String> getSocialRelationWordList(DynamicObjectCollection socialRelationEntry) {
        // Builds one key per résumé social row: relation plus name when both are present, either
        // one alone when the other is empty, and nothing when both are empty. For example,
        // relation 父亲 with name X gives 父亲X. The relation here is free text, so a key matches a
        // form key only if the text equals the form's relation name.
        List<String> wordList = new ArrayList<>(10);
        socialRelationEntry.forEach(family -> {
            String relation = family.getString("srrelationship");
            String memName = family.getString("srfullname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 从干部简历中获取家庭关系信息
     */
    private static List<String> getFamilyWordByCadreCV(DynamicObjectCollection otherMemEntry) {
        // Uses the same key rule as the social version, but reads the omrelationship and
        // omfullname fields of the other-member rows.
        List<String> wordList = new ArrayList<>(10);
        otherMemEntry.forEach(family -> {
            String relation = family.getString("omrelationship");
            String memName = family.getString("omfullname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 家庭关系和社会关系数据关键字
     */
    private static List<String> getFamilyOrSocialRelationWordList(List<DynamicObject> result) {
        // Applies the same key rule to form rows, using memberrel.name and menname. This is why
        // form rows and résumé rows can be compared as plain strings.
        List<String> wordList = new ArrayList<>(10);
        result.forEach(family -> {
            String relation = family.getString("memberrel.name");
            String memName = family.getString("menname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 获取最新且生效的干部任免审批表家庭关系和社会关系数据
     */

    public static Map<String, Object> getFamilyAndSocialRelationByAppEdiForm(long cadreFileId) {
        // A zero file id returns an empty map without querying. When the form has entry rows, the
        // map gets a family list, a social list (either may be empty) and a modifytime string.
        Map<String, Object> familyAndSocialRelationMap = new HashMap<>(16);
        if (cadreFileId == 0) {
            return familyAndSocialRelationMap;
        }
        QFilter cadreFileFilter = new QFilter("cadrefileid", "=", cadreFileId);
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "0");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        // queryOne returns a single record. Only entry fields needed for keys and attribute checks
        // are selected.
        DynamicObject appEdiFormDy = APPEDI_FORM_HELPER.queryOne(new StringBuilder().append("id,modifytime,entryentity")
                .append(",entryentity.memtype,entryentity.memberrel,entryentity.menname,entryentity.membirth")
                .append(",entryentity.mempolstatus,entryentity.memunit").toString(),
            new QFilter[]{cadreFileFilter, dataVerTypeFilter, resourceFilter, dataStatusFilter});
        if (appEdiFormDy == null) {
            return familyAndSocialRelationMap;
        }
        DynamicObjectCollection entryEntity = appEdiFormDy.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.size() == 0) {
            return familyAndSocialRelationMap;
        } else {
            List<DynamicObject> familyList = new ArrayList<>(10);
            List<DynamicObject> socialRelationList = new ArrayList<>(10);
            for (DynamicObject entry : entryEntity) {
                // memtype： 1,家庭关系；2,社会关系
                String memType = entry.getString("memtype");
                // 有效性检查，memberrel与menname不能同时为空
                if (HRObjectUtils.isEmpty(entry.get("memberrel")) && HRObjectUtils.isEmpty(entry.get("menname"))) {
                    continue;
                }
                // memtype values other than 1 and 2 are placed in neither list.
                if (HRStringUtils.equals("1", memType)) {
                    familyList.add(entry);
                } else if (HRStringUtils.equals("2", memType)) {
                    socialRelationList.add(entry);
                }
            }
            familyAndSocialRelationMap.put("familyentry", familyList);
            familyAndSocialRelationMap.put("socialrelentry", socialRelationList);
            Date date = appEdiFormDy.getDate("modifytime");
            // Falls back to the current time when modifytime is null, so the key always holds a
            // formatted string.
            String modifytime = HRDateTimeUtils.format((date != null ? date : new Date()), "yyyy-MM-dd HH:mm:ss");
            familyAndSocialRelationMap.put("modifytime", modifytime);
            return familyAndSocialRelationMap;
        }
    }


    /**
     * Compares only start months. A form row starting on 2015-03-10 becomes 2015.03, and if no
     * résumé row starts in 2015.03 the entry is true. End dates and content are not compared.
     */
    private static void compareWorkExpResult(DynamicObject entity, Map<String, Boolean> result) {
        long cadreFileId = entity.getLong("cadrefileid");
        List<DynamicObject> workExpList = getWorkExpByAppEdiForm(cadreFileId);
        DynamicObjectCollection workExpEntry = entity.getDynamicObjectCollection("workexpentry");
        // 未检查到干部任免审批表，或者干部任免审批表中无工作经历数据
        if (workExpList.size() == 0) {
            result.put("workexpentry", Boolean.FALSE);
        } else if (workExpEntry == null || workExpEntry.size() == 0) {
            result.put("workexpentry", Boolean.TRUE);
        } else {
            List<String> workExpWorkList = getWorkExpWordList(workExpEntry);
            for (DynamicObject workDy : workExpList) {
                Date startDate = workDy.getDate("constartdate");
                // Rows without a start date produce no key and are skipped rather than counted as
                // missing.
                if (startDate == null) {
                    continue;
                }
                String startDateStr = HRDateTimeUtils.format(startDate, "yyyy.MM");
                if (!workExpWorkList.contains(startDateStr)) {
                    result.put("workexpentry", Boolean.TRUE);
                    return;
                }
            }
            result.put("workexpentry", Boolean.FALSE);
        }
    }

    /**
     * Résumé rows without a startdate add no key, so they can never satisfy a form row.
     */
    private static List<String> getWorkExpWordList(DynamicObjectCollection workExpEntry) {
        List<String> workExpWordList = new ArrayList<>(10);
        workExpEntry.forEach(workExpDy -> {
            Date startDate = workExpDy.getDate("startdate");
            if (startDate != null) {
                String startDateStr = HRDateTimeUtils.format(startDate, "yyyy.MM");
                workExpWordList.add(startDateStr);
            }
        });
        return workExpWordList;
    }

    /**
     * 根据干部档案id查询对应的干部任免审批表工作经历数据
     *
     * @param cadreFileId 干部档案id
     * @return 类型为1、2且开始时间不为空的经历子表信息
     */
    public static List<DynamicObject> getWorkExpByAppEdiForm(long cadreFileId) {
        // The result holds content rows whose contype is 1 or 2 and whose constartdate is set. A
        // zero id returns an empty list without querying.
        List<DynamicObject> workExpList = new ArrayList<>(10);
        LOGGER.info("CadreCVDataUpdateService.cadreFileId : {}", cadreFileId);
        if (cadreFileId == 0) {
            LOGGER.info("CadreCVDataUpdateService.cadreFileId = 0");
            return workExpList;
        }
        QFilter cadreFileFilter = new QFilter("cadrefileid", "=", cadreFileId);
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "0");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        DynamicObject appEdiFormDy = APPEDI_FORM_HELPER.queryOne("id,conentryentity,"
                + "conentryentity.contype,conentryentity.constartdate,conentryentity.conenddate,"
                + "conentryentity.concontent,"
            , new QFilter[]{cadreFileFilter, dataVerTypeFilter, resourceFilter, dataStatusFilter});
        if (appEdiFormDy == null) {
            return workExpList;
        }
        // Logs the id of the matched form so a comparison can be traced to the record it used.
        LOGGER.info("CadreCVDataUpdateService.appEdiFormDy.fid : {} ", appEdiFormDy.getLong("id"));
        DynamicObjectCollection contentEntry = appEdiFormDy.getDynamicObjectCollection("conentryentity");
        if (contentEntry == null || contentEntry.size() == 0) {
            return workExpList;
        } else {
            for (DynamicObject content : contentEntry) {
                String conType = content.getString("contype");
                // conType是1,2两个类型，是工作经历
                if (!HRStringUtils.equals("1", conType) && !HRStringUtils.equals("2", conType)) {
                    continue;
                }
                if (content.getDate("constartdate") == null) {
                    continue;
                }
                workExpList.add(content);
            }
            return workExpList;
        }
    }

    /**
     * The source is the external education records for the résumé's employee id. Each record's key
     * is its admission month, plus its graduation month when present. Admission 2010-09 with
     * graduation 2014-07 gives 2010.092014.07, and admission alone gives 2010.09. This must match
     * the format of getEducationWordList.
     */
    private static void compareEducationResult(DynamicObject entity, Map<String, Boolean> result) {
        Long employeeId = entity.getLong("employee.id");
        List<Map<String, Object>> educationalInfo = CadreFieldExternalService.getEducationalInfo(employeeId);
        DynamicObjectCollection eduEntry = entity.getDynamicObjectCollection("eduexpentry");
        // With no external records there is nothing to bring in, so the entry is false.
        if (educationalInfo == null || educationalInfo.size() == 0) {
            result.put("eduexpentry", Boolean.FALSE);
            return;
        }
        if (eduEntry == null || eduEntry.size() == 0) {
            // An empty résumé is marked true only if some external record has an admission date.
            // If none does, control falls through: the key list is empty, every record is skipped,
            // and the result is false.
            boolean isAllNull = true;
            for (Map<String, Object> education : educationalInfo) {
                Date admissionDate = (Date) education.get("admissiondate");
                if (admissionDate != null) {
                    isAllNull = false;
                    break;
                }
            }
            if (!isAllNull) {
                result.put("eduexpentry", Boolean.TRUE);
                return;
            }
        }
        List<String> eduEntryKeyList = getEducationWordList(eduEntry);
        for (Map<String, Object> education : educationalInfo) {
            Date admissionDate = (Date) education.get("admissiondate");
            if (admissionDate == null) {
                continue;
            }
            String educationWord = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
            Date graduationDate = (Date) education.get("gradutiondate");
            if (graduationDate != null) {
                educationWord = educationWord + HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            }
            // The first external key missing from the résumé decides true. Keys the résumé has but
            // the external records lack are ignored.
            if (!eduEntryKeyList.contains(educationWord)) {
                result.put("eduexpentry", Boolean.TRUE);
                return;
            }
        }
        result.put("eduexpentry", Boolean.FALSE);
    }

    /**
     * 获取简历学历经历的关键字
     *
     * @param eduEntry 学历经历信息
     * @return 入学时间与毕业时间拼接的关键字列表
     */

    public static List<String> getEducationWordList(DynamicObjectCollection eduEntry) {
        // Uses the same key format as compareEducationResult. A null or empty collection gives an
        // empty list. Rows without an admission date give no key.
        List<String> educationWordList = new ArrayList<>(10);
        if (eduEntry == null || eduEntry.size() == 0) {
            return educationWordList;
        }
        eduEntry.forEach(educationDy -> {
            Date startDate = educationDy.getDate("admissiondate");
            if (startDate != null) {
                String startDateStr = HRDateTimeUtils.format(startDate, "yyyy.MM");
                Date endDate = educationDy.getDate("gradutiondate");
                if (endDate == null) {
                    educationWordList.add(startDateStr);
                } else {
                    educationWordList.add(startDateStr + HRDateTimeUtils.format(endDate, "yyyy.MM"));
                }
            }
        });
        return educationWordList;
    }

    /**
     * 获取学历经历
     *
     * @param educationEntry 经历
     * @param employeeId     人员id
     * @return 处理后的学历经历
     */
    public static List<Experience> getEducationInfo(List<Experience> educationEntry, Long employeeId,
                                                    List<String> educationWordList) {
        // When educationEntry has items, only external records whose key is missing from
        // educationWordList are converted and appended, and the list is re-sorted. The caller must
        // build that word list with the same key format, for example with getEducationWordList.
        // With no entry items, all external records are converted.
        List<Map<String, Object>> educationalInfo = CadreFieldExternalService.getEducationalInfo(employeeId);
        List<Experience> educationResult;
        if (educationEntry != null && educationEntry.size() != 0) {
            List<Map<String, Object>> addEducationalInfo = new ArrayList<>(10);
            for (Map<String, Object> education : educationalInfo) {
                Date admissionDate = (Date) education.get("admissiondate");
                if (admissionDate == null) {
                    continue;
                }
                String educationWord = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                Date graduationDate = (Date) education.get("gradutiondate");
                if (graduationDate != null) {
                    educationWord = educationWord + HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                }
                if (!educationWordList.contains(educationWord)) {
                    addEducationalInfo.add(education);
                }
            }
            // educationResult refers to the list passed in, so addAll appends the new items to the
            // caller's list before the sorted copy is made.
            educationResult = educationEntry;
            if (addEducationalInfo.size() > 0) {
                educationResult.addAll(getEducationList(addEducationalInfo));
                // Sorting happens only when something was added. Otherwise the caller's order is
                // kept.
                educationResult = educationResult.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
            }
        } else {
            educationResult = getEducationList(educationalInfo);
        }
        return educationResult;
    }

    /**
     * 获取学历经历
     *
     * @param educationEntry 学历信息
     * @return 学历经历
     */
    public static List<Experience> getEducationEntryExperience(DynamicObjectCollection educationEntry) {
        // Builds one Experience per résumé education row that has an admission date. Rows without
        // one are skipped.
        List<Experience> eduExpList = new ArrayList<>(10);
        if (educationEntry == null || educationEntry.size() == 0) {
            return eduExpList;
        } else {
            for (DynamicObject entry : educationEntry) {
                Date admissionDate = entry.getDate("admissiondate");
                if (admissionDate == null) {
                    continue;
                }
                String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                Date graduationDate = entry.getDate("gradutiondate");
                // Seven spaces match the width of yyyy.MM and stand for a missing end month.
                String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                // A graduation month equal to the system maximum date's month is treated as
                // open-ended and blanked as well.
                if (HRStringUtils.equals(endDate, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                    endDate = "       ";
                }
                String resumeVal = entry.getString("collegedeptmajor");
                Experience experience = new Experience(startDate, endDate, resumeVal, "1030");
                experience.setGraduation(entry.getString("gradution"));
                experience.setCertifier(entry.getString("ecertifier"));
                experience.setDataSource(entry.getString("edudatasource"));
                // Every item gets the fixed id 1. The up-to-now flag is taken directly from
                // ehitherto, not from the end date.
                experience.setId("1");
                experience.setUpToNow(entry.getBoolean("ehitherto") ? "1" : "0");
                eduExpList.add(experience);
            }
            return eduExpList;
        }
    }

    /**
     * Converts external education maps to Experience items. Records without an admission date are
     * dropped, and the result is sorted ascending by start time. A null or empty input gives an
     * empty list.
     */
    private static List<Experience> getEducationList(List<Map<String, Object>> eduInfos) {
        List<Experience> eduExpList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(eduInfos)) {
            return eduExpList;
        }
        for (Map<String, Object> eduInfo : eduInfos) {
            String graduateSchool = CadreFieldService.getValue(eduInfo, "graduateschool");
            String schoolRecord = CadreFieldService.getValue(eduInfo, "schoolrecord");
            String collegeDepartment = CadreFieldService.getValue(eduInfo, "collegedepartment");
            String major = CadreFieldService.getValue(eduInfo, "major");
            String secondMajor = CadreFieldService.getValue(eduInfo, "secondmajor");

            // 非全日制教育
            long graduateSchoolId = eduInfo.get("graduateschool_id") == null ? 0L : Long.parseLong(eduInfo.get("graduateschool_id").toString());
            String resumeSchool = graduateSchool;
            // 非日制1386848073895945216
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }
            Date admissionDate = (Date) eduInfo.get("admissiondate");
            if (admissionDate == null) {
                continue;
            }
            String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
            Date graduationDate = (Date) eduInfo.get("gradutiondate");
            // 学历经历中的结束时间，如果为系统最大日期，转为空
            String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            if (HRStringUtils.equals(endDate, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                endDate = "       ";
            }
            // 将学历中的主修专业和辅修专业拼接在一起，用间隔符分割
            if (!HRStringUtils.isBlank(secondMajor)) {
                // With major A and second major B, the text ends in A、B. A blank second major is
                // appended unchanged.
                secondMajor = "、" + secondMajor;
            }
            // The school (or school record), department, major and second major are joined with no
            // separator between the first three.
            String resumeVal = resumeSchool + collegeDepartment + major + secondMajor;
            Experience experience = new Experience(startDate, endDate, resumeVal, "1030");
            // Every converted item is marked with data source 1, unlike résumé rows, which keep
            // their own edudatasource.
            experience.setDataSource("1");
            // The up-to-now flag is derived from whether endDate is blank.
            experience.setUpToNow(!HRStringUtils.isBlank(endDate) ? "0" : "1");
            eduExpList.add(experience);
        }
        // The sort is ascending by getStartDateTime, so merged and freshly converted lists come
        // out in chronological order of admission.
        eduExpList = eduExpList.stream().sorted(Comparator.comparing(Experience::getStartDateTime))
            .collect(Collectors.toList());
        return eduExpList;
    }
}
