/*
 * Builds a cadre CV record, the DynamicObject held by CadreCVDataContext, from the source maps in
 * the context's data source. It formats person records into text fields and keeps the work,
 * education and other-family-member entry collections in step with the source lists. Subclasses
 * implement fieldJoinHandle and call commonFieldHandle, which runs three CadreFieldService
 * setters, then the single-field handlers, then the work, education and family entry handlers, in
 * that order. Before a field or entry is rewritten, the shared CadreCVDataChangeService is asked
 * whether the change may be made, and most handlers also store the source rows they used in the
 * data source under the field's key. Blank results fall back to the localized placeholder written
 * by setNonHandle, and the three entry handlers do nothing unless the context reports a new CV.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.constants.resume.CadreFieldFamMember;
import kd.sihc.soebs.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class ICadreFieldJoinService {

    /**
     * One logger shared by the base class and every subclass; entries logged from here carry this
     * class's name.
     */
    protected static final Log log = LogFactory.getLog(ICadreFieldJoinService.class);

    /**
     * A single static comparison service shared by all instances. Its compareSingle2SingleFields,
     * compareMulit2SingleFields, compareEntries and comapreEntryFields results decide whether each
     * field or entry is written.
     */
    protected static final CadreCVDataChangeService service = new CadreCVDataChangeService();
    
    /**
	 * @description: 字段拼接
	 * @param cadreCVDataContext 上下文数据
	 */
    public abstract void fieldJoinHandle(CadreCVDataContext cadreCVDataContext);
    
    /**
     * The shared pipeline for subclasses. The three CadreFieldService setters run before the local
     * handlers, so any values they place on the record are already there when baseInfoHandle and
     * the entry handlers run their comparisons. Each handler reads the same data source map and
     * writes the same CV DynamicObject.
     */
    protected void commonFieldHandle(CadreCVDataContext cadreCVDataContext) {

        // 设置人员信息反应到游离字段上
        CadreFieldService.setPersonInfoHandle(cadreCVDataContext);

        // 设置人员地域信息反应到游离字段上
        CadreFieldService.setPersonRegionHandle(cadreCVDataContext);

        // 设置人员任职信息反应到游离字段上
        CadreFieldService.setEmpPosOrgRelInfoHandle(cadreCVDataContext);

        // 基础信息集合单体字段处理
        baseInfoHandle(cadreCVDataContext);

        // 工作经历
        workExpListHandle(cadreCVDataContext);

        // 学习经历
        eduEntryHandle(cadreCVDataContext);

        // 家庭成员
        famMainMbrHandle(cadreCVDataContext);

    }

    /**
     * Runs the single-value field handlers one after another. Unlike the entry handlers, none of
     * them checks isNewCadreCV, so they run for every CV. Each one decides independently whether
     * to return early, so a skip in one does not stop the others.
     */
    private void baseInfoHandle(CadreCVDataContext cadreCVDataContext) {
        // 基本信息
        personInfoHandle(cadreCVDataContext);
        // 党员信息
        partyMemberHandle(cadreCVDataContext);
        // 职称信息
        perOcpQualHandle(cadreCVDataContext);
        // 宗教信息
        perRegionHandle(cadreCVDataContext);

        // 语言能力
        langsHandle(cadreCVDataContext);

        // 奖励信息
        rewardRecordHandle(cadreCVDataContext);

        // 处分信息
        punishmentRecordHandle(cadreCVDataContext);
    }

    /**
     * @desc 配偶取姓名、出生日期、政治面貌、工作单位及职务；其余关系放到其他家庭成员中
     */
    private void famMainMbrHandle(CadreCVDataContext cadreCVDataContext) {
        // isNewCadreCV 为 false 时不处理
        if (!cadreCVDataContext.isNewCadreCV()) {
            // Returning here leaves the spouse fields and the othmementry entries exactly as they
            // are on the record.
            return;
        }

        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        // Parsed family members from CadreFieldService. The raw rows under "hrpi_familymemb" on
        // the next line are the same data as plain maps; they are what the comparison service
        // checks against and what infoMap stores.
        List<CadreFieldFamMember> familyMemberList = CadreFieldService.getFamilyMember(infoMap);
        List<Map<String, Object>> familyMemberMapList =
            (List<Map<String, Object>>)infoMap.get("hrpi_familymemb");
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        // 配偶 姓名、出生日期、政治面貌、工作单位及职务 从家庭成员关系为配偶/妻子/丈夫的数据获取
        String spouse = ResManager.loadKDString("配偶", "CadreCVDataHelperService_0", "sihc-soebs-business");
        String wife = ResManager.loadKDString("妻子", "CadreCVDataHelperService_1", "sihc-soebs-business");
        String husband = ResManager.loadKDString("丈夫", "CadreCVDataHelperService_2", "sihc-soebs-business");

        // All spouse-like members are collected, but only the first one in source order is used
        // below. Any further matches are neither written to the spouse fields nor added as other
        // members.
        List<CadreFieldFamMember> mateFamMbrList = familyMemberList.stream()
            .filter(famMbr -> spouse.equals(famMbr.getFamilyMemShip()) || wife.equals(famMbr.getFamilyMemShip())
                || husband.equals(famMbr.getFamilyMemShip()))
            .collect(Collectors.toList());

        // The raw map is chosen separately, using the same three labels on the "familymembship"
        // key, and falls back to an empty map when no raw row matches. The parsed member and the
        // raw map are each the first match in their own list.
        if (CollectionUtils.isNotEmpty(mateFamMbrList)) {
            // 取第一个数据赋值
            CadreFieldFamMember mate = mateFamMbrList.get(0);

            // 原始数据
            Map<String, Object> mateFamMbrMap =
                familyMemberMapList.stream()
                    .filter(
                        familyMemberMap -> spouse.equals(familyMemberMap.get("familymembship"))
                            || wife.equals(familyMemberMap.get("familymembship"))
                            || husband.equals(familyMemberMap.get("familymembship")))
                    .findFirst().orElseGet(HashMap::new);

            // Each of the four spouse fields is gated on its own, so one field can be updated
            // while another is kept. When the gate passes, the value comes from the parsed member
            // and the raw spouse map is stored in infoMap under that field's key.
            if (service.compareSingle2SingleFields(cadreCVDyn, "sfullname", mateFamMbrMap)) {
                cadreCVDyn.set("sfullname", new LocaleString(mate.getName()));
                infoMap.put("sfullname", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "sbirthday", mateFamMbrMap)) {
                cadreCVDyn.set("sbirthday", mate.getBirthday());
                infoMap.put("sbirthday", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "politicalstatus", mateFamMbrMap)) {
                cadreCVDyn.set("politicalstatus", mate.getPoliticalStatus());
                infoMap.put("politicalstatus", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "sworkunitposition", mateFamMbrMap)) {
                // StringUtils.left cuts the work unit and position text to 255 characters. For
                // example, a 300-character value keeps its first 255 characters, and a null value
                // stays null.
                cadreCVDyn.set("sworkunitposition", new LocaleString(StringUtils.left(mate.getWorkJob(),
                    CadreCVConstants.INT_255.intValue())));
                infoMap.put("sworkunitposition", mateFamMbrMap);
            }

        } else {
            // 接口配偶数据为空，处理目标cadreCVDyn
            Map<String, Object> mateFamMbrMap = Maps.newHashMapWithExpectedSize(16);
            // With no spouse in the source, the same gates are run against an empty map, so a
            // field is cleared to null only when the service allows it. The empty map is then
            // recorded in infoMap for each field that was cleared.
            if (service.compareSingle2SingleFields(cadreCVDyn, "sfullname", mateFamMbrMap)) {
                cadreCVDyn.set("sfullname", null);
                infoMap.put("sfullname", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "sbirthday", mateFamMbrMap)) {
                cadreCVDyn.set("sbirthday", null);
                infoMap.put("sbirthday", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "politicalstatus", mateFamMbrMap)) {
                cadreCVDyn.set("politicalstatus", null);
                infoMap.put("politicalstatus", mateFamMbrMap);
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "sworkunitposition", mateFamMbrMap)) {
                cadreCVDyn.set("sworkunitposition", null);
                infoMap.put("sworkunitposition", mateFamMbrMap);
            }
        }

        // The complement of the spouse filter. Every parsed member not labelled as a spouse
        // becomes a candidate other-family-member entry.
        List<CadreFieldFamMember> otherFamMbrList =
            familyMemberList.stream()
                .filter(
                    famMbr -> !spouse.equals(famMbr.getFamilyMemShip()) && !wife.equals(famMbr.getFamilyMemShip())
                        && !husband.equals(famMbr.getFamilyMemShip()))
                .collect(Collectors.toList());

        // 当前数据库对应的其他家庭成员数据
        DynamicObjectCollection otherFamMbrEntryList = cadreCVDyn.getDynamicObjectCollection("othmementry");

        // 比较一下增删改
        List<Long> boIdList = service.compareEntries(cadreCVDataContext,"othmementry", familyMemberMapList);
        // compareEntries receives the full raw list, spouse rows included. Every boid in the
        // returned list is skipped in step 2 below, so those members are neither added nor
        // updated.
        log.info("ICadreFieldJoinService.famMainMbrHandle.boIdList is -> {}", boIdList);
        // 1、删除接口数据中已不存在的分录
        if (CollectionUtils.isNotEmpty(otherFamMbrEntryList)) {
            // Entry boids are longs and member ids are strings, so the check below turns each boid
            // into a String first. For example, boid 57 is kept only if "57" is among these ids.
            List<String> existIds =
                otherFamMbrList.stream().map(CadreFieldFamMember::getId).collect(Collectors.toList());
            // An entry whose boid is 0 is never deleted, whatever the source holds. Entries whose
            // boid matches a spouse's id are deleted, because spouse ids are left out of existIds.
            Long zero = 0L;// boid 为 0 的分录不删除
            List<DynamicObject> delColl = otherFamMbrEntryList.stream()
                .filter(entry -> !zero.equals(entry.getLong("othmementryboid"))
                    && !existIds.contains(String.valueOf(entry.getLong("othmementryboid"))))
                .collect(Collectors.toList());

            // The deletion runs only when the collection already has entries. Removal happens
            // before the add and update step, so a newly added entry can never be deleted in the
            // same pass.
            otherFamMbrEntryList.removeAll(delColl);
        }

        // 2、比较数据
        // 2.1 以接口数据为主
        if (CollectionUtils.isNotEmpty(otherFamMbrList)) {
            // Ids are parsed with Long.parseLong, so an id that is not numeric throws
            // NumberFormatException. Sorting compares the ids as strings, so "10" comes before
            // "9"; this sets the order in which new entries are appended.
            otherFamMbrList.stream().filter(famMbr -> !boIdList.contains(Long.parseLong(famMbr.getId())))
                .sorted(Comparator.comparing(CadreFieldFamMember::getId)).forEach(famMbr -> {

                    // An existing entry is matched when its othmementryboid equals the member's id
                    // as a long.
                    DynamicObject sameFamMbr = (DynamicObject)otherFamMbrEntryList.stream()
                        .filter(otherFamMbr -> otherFamMbr.getLong("othmementryboid") == Long.parseLong(famMbr.getId()))
                        .findFirst().orElse(null);

                    // 2.2 接口新增
                    if (Objects.isNull(sameFamMbr)) {
                        log.info("ICadreFieldJoinService.famMainMbrHandle add new");
                        // A new entry is filled from the parsed member and keeps the member id as
                        // its boid. That boid is what matches it again on later runs.
                        DynamicObject otherFamMbr =
                            new DynamicObject(otherFamMbrEntryList.getDynamicObjectType());
                        otherFamMbr.set("omrelationship", new LocaleString(famMbr.getFamilyMemShip()));
                        otherFamMbr.set("omfullname", new LocaleString(famMbr.getName()));
                        otherFamMbr.set("ombirthday", famMbr.getBirthday());
                        otherFamMbr.set("ompoliticalstatus", famMbr.getPoliticalStatus());
                        otherFamMbr.set("omworkunitposition", new LocaleString(
                            StringUtils.left(famMbr.getWorkJob(), CadreCVConstants.INT_255.intValue())));
                        otherFamMbr.set("othmementryboid", Long.parseLong(famMbr.getId()));
                        // The sequence is one past the current size at the time of adding. For
                        // example, with three entries present, the new one gets seq 4 and the
                        // collection then holds four entries.
                        otherFamMbr.set("seq", otherFamMbrEntryList.size() + 1);
                        otherFamMbrEntryList.add(otherFamMbr);
                    } else {
                        // 2.3 接口修改
                        // 原始数据
                        Map<String, Object> sameFamMbrMap =
                            familyMemberMapList.stream()
                                .filter(map -> Long.parseLong(CadreFieldService.getValue(map, "boid")) == sameFamMbr
                                    .getLong("othmementryboid"))
                                .findFirst().orElseGet(HashMap::new);

                        // The raw row for an existing entry is found by parsing the map's "boid"
                        // value and comparing it with the entry's boid. If none matches, an empty
                        // map is used. Each of the five entry fields is then gated separately
                        // before it is overwritten.
                        if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omrelationship", sameFamMbrMap)) {
                            sameFamMbr.set("omrelationship", new LocaleString(famMbr.getFamilyMemShip()));
                        }
                        if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omfullname", sameFamMbrMap)) {
                            sameFamMbr.set("omfullname", new LocaleString(famMbr.getName()));
                        }
                        if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "ombirthday", sameFamMbrMap)) {
                            sameFamMbr.set("ombirthday", famMbr.getBirthday());
                        }
                        if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "ompoliticalstatus", sameFamMbrMap)) {
                            sameFamMbr.set("ompoliticalstatus", famMbr.getPoliticalStatus());
                        }
                        if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omworkunitposition", sameFamMbrMap)) {
                            sameFamMbr.set("omworkunitposition",
                                new LocaleString(StringUtils.left(famMbr.getWorkJob(), CadreCVConstants.INT_255.intValue())));
                        }
                    }
                });
        }
    }

    /**
     * Syncs the eduexpentry collection with the parsed education list: it deletes entries missing
     * from the source, adds new ones, updates matched ones through per-field gates, and then
     * re-sorts and renumbers all entries.
     */
    private void eduEntryHandle(CadreCVDataContext cadreCVDataContext) {
        // isNewCadreCV 为 false 时不处理
        if (!cadreCVDataContext.isNewCadreCV()) {
            return;
        }

        // From here on, cadreCVDyn is the record the education entries are written back to.
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        // 当前数据库的学习经历
        DynamicObjectCollection eduExpEntryList = cadreCVDyn.getDynamicObjectCollection("eduexpentry");
        // 接口传过来的学习经历数据
        List<Experience> eduExpList = CadreFieldService.getEduExp(cadreCVDataContext.getDataSource());
        // The raw rows come from "hrpi_pereduexp". Below they are matched on their "id" key,
        // whereas the family handler matches on "boid".
        List<Map<String, Object>> eduInfoList =
            (List<Map<String, Object>>)cadreCVDataContext.getDataSource().get("hrpi_pereduexp");

        // 1、比较单条数据
        List<Long> boIdList = service.compareEntries(cadreCVDataContext,"eduexpentry", eduInfoList);
        // 1.1 删除接口不存在的
        List<String> existIds = eduExpList.stream().map(Experience::getId).collect(Collectors.toList());
        // As with family members, an entry whose boid is 0 is always kept.
        Long zero = 0L;// boid 为 0 的分录不删除
        // Unlike the family handler, this deletion runs without first checking whether the
        // collection is empty. An empty collection simply produces an empty delete list.
        List<DynamicObject> delColl = eduExpEntryList.stream()
            .filter(entry -> !zero.equals(entry.getLong("eduexpentryboid"))
                && !existIds.contains(String.valueOf(entry.getLong("eduexpentryboid"))))
            .collect(Collectors.toList());

        eduExpEntryList.removeAll(delColl);

        // Ids found in boIdList are skipped. The rest are handled in source order, because the
        // final sort sets the order of the entries anyway.
        eduExpList.stream().filter(eduExp -> !boIdList.contains(Long.parseLong(eduExp.getId())))
            .forEach(eduExp -> {
                // 接口数据和干部履历相同的数据
                DynamicObject sameEdu = (DynamicObject)eduExpEntryList.stream()
                    .filter(eduExpEntry -> eduExpEntry.getLong("eduexpentryboid") == Long.parseLong(eduExp.getId()))
                    .findFirst().orElse(null);
                // 1.1.1 接口新增
                if (Objects.isNull(sameEdu)) {
                    log.info("ICadreFieldJoinService.eduEntryHandle add new");
                    // Although the variable is named workExpEntry, it is a new row of the
                    // education entry type.
                    DynamicObject workExpEntry =
                        new DynamicObject(eduExpEntryList.getDynamicObjectType());
                    // Dates are parsed with the "yyyy.MM" pattern, so a value such as "2010.09"
                    // becomes a September 2010 date.
                    workExpEntry.set("admissiondate", DateUtils.parseDate(eduExp.getStartDateTime(), "yyyy.MM"));
                    // An end value of exactly seven spaces means the education is still ongoing.
                    // It gives a null graduation date here and sets ehitherto to true two lines
                    // below.
                    workExpEntry.set("gradutiondate",
                        "       ".equals(eduExp.getEndDateTime()) ? null
                            : DateUtils.parseDate(eduExp.getEndDateTime(), "yyyy.MM"));
                    workExpEntry.set("collegedeptmajor", new LocaleString(
                        StringUtils.left(eduExp.getSinExperience(), CadreCVConstants.INT_255.intValue())));
                    workExpEntry.set("ehitherto", "       ".equals(eduExp.getEndDateTime()));// 至今标识
                    workExpEntry.set("eduexpentryboid", Long.parseLong(eduExp.getId()));
                    // No seq is set when adding, because every entry is renumbered after the sort
                    // at the end.
                    eduExpEntryList.add(workExpEntry);
                } else {
                    // 1.1.2 接口修改
                    // 原始数据
                    Map<String, Object> sameEduMap =
                        eduInfoList.stream()
                            .filter(map -> Long.parseLong(CadreFieldService.getValue(map, "id")) == sameEdu
                                .getLong("eduexpentryboid"))
                            .findFirst().orElseGet(HashMap::new);

                    // Logs the matched raw row, which is an empty map when no row's "id" equals
                    // the entry's boid.
                    log.info("ICadreFieldJoinService.eduEntryHandle sameEduMap -> {}", sameEduMap);

                    // Each of the five fields is overwritten only when the service reports a
                    // difference for that field against the raw row.
                    if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "admissiondate", sameEduMap)) {
                        sameEdu.set("admissiondate", DateUtils.parseDate(eduExp.getStartDateTime(), "yyyy.MM"));
                    }
                    if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "gradutiondate", sameEduMap)) {
                        sameEdu.set("gradutiondate",
                            "       ".equals(eduExp.getEndDateTime()) ? null
                                : DateUtils.parseDate(eduExp.getEndDateTime(), "yyyy.MM"));
                    }
                    if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "collegedeptmajor", sameEduMap)) {
                        sameEdu.set("collegedeptmajor",
                            new LocaleString(
                                StringUtils.left(eduExp.getSinExperience(), CadreCVConstants.INT_255.intValue())));
                    }
                    if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "ehitherto", sameEduMap)) {
                        sameEdu.set("ehitherto", "       ".equals(eduExp.getEndDateTime()));
                    }
                    // The entry was matched on this boid, so writing it again stores the same
                    // value when the gate passes.
                    if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "eduexpentryboid", sameEduMap)) {
                        sameEdu.set("eduexpentryboid", Long.parseLong(eduExp.getId()));
                    }
                }
            });

        // 重新设置序号并且排序
        AtomicInteger count = new AtomicInteger();
        // Sorts by admission date, then by graduation date, with nulls last in both keys. For
        // ties, the stream sort keeps the existing order.
        List<DynamicObject> sortedEduExpList =
            eduExpEntryList.stream()
                .sorted(Comparator
                    .comparing((DynamicObject eduExp) -> eduExp.getDate("admissiondate"),
                        Comparator.nullsLast(Date::compareTo))
                    .thenComparing(eduExp -> eduExp.getDate("gradutiondate"),
                        Comparator.nullsLast(Date::compareTo)))
                .map(eduExp -> {
                    // Sequence numbers start at 0. For example, three sorted entries get seq 0, 1
                    // and 2.
                    eduExp.set("seq", count.getAndIncrement());
                    return eduExp;
                }).collect(Collectors.toList());

        // The sorted list is collected first and then written back, because the collection's own
        // order is what gets saved.
        eduExpEntryList.clear();
        eduExpEntryList.addAll(sortedEduExpList);
    }

    /**
     * Builds the multi-line punishment text from rows in "hrpi_perrprecord" whose flag is the
     * string "0". The rows are sorted by rewarddate with nulls last, then by boid, which is cast
     * to Long.
     */
    private void punishmentRecordHandle(CadreCVDataContext cadreCVDataContext) {
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        List<Map<String, Object>> perRpRecordMapList =
            (List<Map<String, Object>>)infoMap.get("hrpi_perrprecord");
        log.info("CadreResumeHelper perRpRecordMapList:{}", perRpRecordMapList);
        List<Map<String, Object>> punishmentList = perRpRecordMapList.stream()
            .filter(perRpRecordMap -> "0".equals(perRpRecordMap.get("flag")))
            .sorted(Comparator
                .comparing((Map<String, Object> perRpRecordMap) -> (Date)perRpRecordMap.get("rewarddate"),
                    Comparator.nullsLast(Date::compareTo))
                .thenComparing(perRpRecordMap -> (Long)perRpRecordMap.get("boid")))
            .collect(Collectors.toList());

        // 比较数据
        if (!service.compareMulit2SingleFields(cadreCVDyn, "punishment", punishmentList)) {
            // The gate compares the whole filtered list against the single text field. When it
            // returns false, both the field and infoMap are left unchanged.
            return;
        }
        // The filtered and sorted list, not the raw list, is stored under the field key.
        infoMap.put("punishment", punishmentList);

        if (CollectionUtils.isEmpty(punishmentList)) {
            setNonHandle(cadreCVDyn, "punishment");
        } else { // 取日期、处分内容、处分单位拼接，按日期升序排
            // Each row becomes one line: date, then unit clause, then a fixed verb, then the
            // content, then a fixed noun. A missing date, unit or content adds an empty string to
            // its slot.
            String punishmentStr = punishmentList.stream().map(punishmentMap -> {
                Date rewardDate = (Date)punishmentMap.get("rewarddate");
                String content = (String)punishmentMap.get("content");
                String unit = (String)punishmentMap.get("unit");

                // A row with no date, no content and no unit maps to null, and the isNotEmpty
                // filter below drops it.
                if (Objects.isNull(rewardDate) && StringUtils.isBlank(content) && StringUtils.isBlank(unit)) {
                    return null;
                }

                // 日期
                String dateStr = "";
                if (Objects.nonNull(rewardDate)) {
                    // For example, a date in March 2019 is formatted as the year, then 3 with no
                    // leading zero, then the month marker.
                    dateStr = HRDateTimeUtils.format(rewardDate, "yyyy年M月");// yyyy年M月
                }

                // 单位
                String unitStr = "";
                if (StringUtils.isNotBlank(unit)) {
                    // The unit name is put into a localized template through the %s placeholder.
                    unitStr = ResManager.loadKDString("在%s", "CadreResumeHelper_12", "sihc-soebs-business",
                        unit);
                }

                String getStr = ResManager.loadKDString("受到", "CadreResumeHelper_15", "sihc-soebs-business");
                String reStr = ResManager.loadKDString("处分", "CadreResumeHelper_16", "sihc-soebs-business");
                return dateStr + unitStr + getStr + (StringUtils.isBlank(content) ? "" : content)
                    + reStr;
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));

            // If every row was dropped, the joined text is blank, so the placeholder is written
            // instead of an empty string.
            if (StringUtils.isBlank(punishmentStr)) {
                setNonHandle(cadreCVDyn, "punishment");
            } else {
                // Lines are joined with CRLF, and the whole text is cut to 500 characters, which
                // may end it in the middle of a line.
                cadreCVDyn.set("punishment", StringUtils.left(punishmentStr, CadreCVConstants.INT_500));
            }
        }
    }

    /**
     * Same steps as the punishment handler, but it keeps rows whose flag is "1", uses the reward
     * resource keys for the verb and noun, and writes the reward field.
     */
    private void rewardRecordHandle(CadreCVDataContext cadreCVDataContext) {
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        List<Map<String, Object>> perRpRecordMapList =
            (List<Map<String, Object>>)infoMap.get("hrpi_perrprecord");
        log.info("CadreResumeHelper perRpRecordMapList:{}", perRpRecordMapList);
        List<Map<String, Object>> rewardList = perRpRecordMapList.stream()
            .filter(perRpRecordMap -> "1".equals(perRpRecordMap.get("flag")))
            .sorted(Comparator
                .comparing((Map<String, Object> perRpRecordMap) -> (Date)perRpRecordMap.get("rewarddate"),
                    Comparator.nullsLast(Date::compareTo))
                .thenComparing(perRpRecordMap -> (Long)perRpRecordMap.get("boid")))
            .collect(Collectors.toList());

        // 比较数据
        if (!service.compareMulit2SingleFields(cadreCVDyn, "reward", rewardList)) {
            // A false result from the gate leaves both the reward field and infoMap untouched.
            return;
        }
        infoMap.put("reward", rewardList);

        if (CollectionUtils.isEmpty(rewardList)) {
            setNonHandle(cadreCVDyn, "reward");
        } else { // 取日期、奖励内容、奖励单位拼接，按日期升序排
            // A row with no date, no content and no unit becomes null and is left out of the
            // joined text.
            String rewardStr = rewardList.stream().map(rewardMap -> {
                Date rewardDate = (Date)rewardMap.get("rewarddate");
                String content = (String)rewardMap.get("content");
                String unit = (String)rewardMap.get("unit");

                if (Objects.isNull(rewardDate) && StringUtils.isBlank(content) && StringUtils.isBlank(unit)) {
                    return null;
                }

                // 日期
                String dateStr = "";
                if (Objects.nonNull(rewardDate)) {
                    dateStr = HRDateTimeUtils.format(rewardDate, "yyyy年M月");// yyyy年M月
                }

                // 单位
                String unitStr = "";
                if (StringUtils.isNotBlank(unit)) {
                    unitStr = ResManager.loadKDString("在%s", "CadreResumeHelper_12", "sihc-soebs-business",
                        unit);
                }

                String getStr = ResManager.loadKDString("获得", "CadreResumeHelper_13", "sihc-soebs-business");
                String reStr = ResManager.loadKDString("奖励", "CadreResumeHelper_14", "sihc-soebs-business");
                return dateStr + unitStr + getStr + (StringUtils.isBlank(content) ? "" : content)
                    + reStr;
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));

            // The placeholder is written when no row produced any text.
            if (StringUtils.isBlank(rewardStr)) {
                setNonHandle(cadreCVDyn, "reward");
            } else {
                cadreCVDyn.set("reward", StringUtils.left(rewardStr, CadreCVConstants.INT_500));
            }
        }
    }

    /**
     * Builds the language skill text from "hrpi_languageskills". The whole unfiltered list is
     * gated and stored, and the text lines are ordered by each row's "id", which is cast to Long.
     */
    private void langsHandle(CadreCVDataContext cadreCVDataContext) {
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        List<Map<String, Object>> perLangsMapList =
            (List<Map<String, Object>>)infoMap.get("hrpi_languageskills");
        log.info("CadreResumeHelper perLangsMapList:{}", perLangsMapList);

        // 比较数据
        if (!service.compareMulit2SingleFields(cadreCVDyn, "langskill", perLangsMapList)) {
            // Returning here keeps the current langskill value and skips the infoMap update.
            return;
        }
        infoMap.put("langskill", perLangsMapList);

        if (CollectionUtils.isEmpty(perLangsMapList)) {
            setNonHandle(cadreCVDyn, "langskill");
        } else {// 按id正序排
            // Sorting happens inside this stream only, so the order of the list stored in infoMap
            // stays the same.
            String langsStr = perLangsMapList.stream().sorted(Comparator.comparing(langMap -> (Long)langMap.get("id")))
                .map(perLangs -> {
                    String language = (String)perLangs.get("language");

                    // A row with a blank language adds no line, and if every row is blank, the
                    // placeholder is written.
                    if (StringUtils.isBlank(language)) {
                        return null;
                    }

                    return ResManager.loadKDString("掌握%s", "CadreResumeHelper_11", "sihc-soebs-business",
                        language);
                }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));

            if (StringUtils.isBlank(langsStr)) {
                setNonHandle(cadreCVDyn, "langskill");
            } else {
                cadreCVDyn.set("langskill", StringUtils.left(langsStr, CadreCVConstants.INT_500));
            }
        }
    }

    /**
     * Writes the religion field from the "hrpi_perregion" map. Unlike most handlers here, it does
     * not record the map in infoMap.
     */
    private void perRegionHandle(CadreCVDataContext cadreCVDataContext) {
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        Map<String, Object> perRegionMap = (Map<String, Object>)infoMap.get("hrpi_perregion");

        // A null or empty map is still passed to the gate. If the gate returns true, the empty-map
        // branch below writes the placeholder.
        if (!service.compareSingle2SingleFields(cadreCVDyn, "religion", perRegionMap)) {
            return;
        }

        if (MapUtils.isEmpty(perRegionMap)) {
            setNonHandle(cadreCVDyn, "religion");
        } else { // 宗教信仰
            // Only the "religion" value is read from the map, and it is cut to 255 characters
            // before being written.
            String religion = (String)perRegionMap.get("religion");// 宗教信仰

            if (StringUtils.isBlank(religion)) {
                setNonHandle(cadreCVDyn, "religion");
            } else {
                cadreCVDyn.set("religion", StringUtils.left(religion, CadreCVConstants.INT_255));
            }
        }
    }

    /**
     * Prepares the major occupational qualification rows, but the duty title itself is copied from
     * the "soebs_appediform" map.
     */
    private void perOcpQualHandle(CadreCVDataContext cadreCVDataContext) {
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        List<Map<String, Object>> perOcpQualMapList =
            (List<Map<String, Object>>)infoMap.get("hrpi_perocpqual");
        log.info("CadreResumeHelper perOcpQualMapList:{}", perOcpQualMapList);

        // The gate below and the written value both come from this form map, while infoMap records
        // the sorted qualification list.
        Map<String, Object> appEdiFormMap = (Map<String, Object>)infoMap.get("soebs_appediform");

        // 过滤条件：根据[是否主要任职资格]=true
        // 排序规则：根据[评定时间]、boid 升序排
        List<Map<String, Object>> sortedPerOcpQualMapList = perOcpQualMapList.stream()
            .filter(perOcpQualMap -> (Boolean)perOcpQualMap.get("ismajor"))
            .sorted(Comparator
                .comparing((Map<String, Object> perOcpQualMap) -> (Date)perOcpQualMap.get("gettime"),
                    Comparator.nullsLast(Date::compareTo))
                .thenComparing(perOcpQualMap -> (Long)perOcpQualMap.get("boid")))
            .collect(Collectors.toList());

        // 比较数据
        if (!service.compareSingle2SingleFields(cadreCVDyn, "dutytitle", appEdiFormMap)) {
            // Returning here also skips the infoMap update for "dutytitle".
            return;
        }
        // The stored rows are the qualifications whose "ismajor" flag is true, sorted by gettime
        // with nulls last, then by boid.
        infoMap.put("dutytitle", sortedPerOcpQualMapList);

        // A null form map or an empty dutytitle value leads to the placeholder. Otherwise the
        // value's toString is cut to 500 characters.
        if (!(appEdiFormMap == null || HRObjectUtils.isEmpty(appEdiFormMap.get("dutytitle")))) {
            cadreCVDyn.set("dutytitle",
                StringUtils.left(appEdiFormMap.get("dutytitle").toString(), CadreCVConstants.INT_500));
        } else {
            setNonHandle(cadreCVDyn, "dutytitle");
        }
    }

    /**
     * Fills two fields from the single "hrpi_partymember" map: cpcinfo from the party dates and
     * recommender, and yclinfo from the league date. Each field has its own gate.
     */
    private void partyMemberHandle(CadreCVDataContext cadreCVDataContext) {
        final Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        // Both fields below read from this one map.
        Map<String, Object> partyMemberMap = (Map<String, Object>)infoMap.get("hrpi_partymember");

        // Because the cpcinfo gate comes first, a false result skips yclinfo as well.
        if (!service.compareSingle2SingleFields(cadreCVDyn, "cpcinfo", partyMemberMap)) {
            return;
        }

        infoMap.put("cpcinfo", partyMemberMap);

        // With no party data, both fields get the placeholder, and the method returns before the
        // yclinfo gate is consulted.
        if (MapUtils.isEmpty(partyMemberMap)) {
            setNonHandle(cadreCVDyn, "cpcinfo");
            setNonHandle(cadreCVDyn, "yclinfo");
            return;
        }

        // cpcinfo
        final Date joinPartyTime = (Date)partyMemberMap.get("joinpartytime");// 加入共产党时间
        final String recommender = (String)partyMemberMap.get("recommender");// 介绍人
        final Date regularTime = (Date)partyMemberMap.get("regulartime");// 转正时间
        Date joinLeagueTime = (Date)partyMemberMap.get("joinleaguetime");// 加入共产主义青年团时间

        // The placeholder is used only when all three parts are missing. The league date plays no
        // part in cpcinfo.
        if (Objects.isNull(joinPartyTime) && StringUtils.isBlank(recommender) && Objects.isNull(regularTime)) {
            setNonHandle(cadreCVDyn, "cpcinfo");
        } else {
            // {joinPartyTime}由{recommender}介绍加入中国共产党，{regularTime}转正
            String joinPartyTimeStr = "";
            // The text joins four parts: the join date, the recommender clause, a fixed phrase,
            // and the regularization clause. For example, with no recommender, the recommender
            // part adds nothing and the other three parts are still joined.
            if (Objects.nonNull(joinPartyTime)) {
                joinPartyTimeStr = HRDateTimeUtils.format(joinPartyTime, "yyyy年M月");
            }

            String recommenderStr = "";
            if (StringUtils.isNotBlank(recommender)) {
                recommenderStr = ResManager.loadKDString("由%s", "CadreResumeHelper_3",
                    "sihc-soebs-business", recommender);
            }

            String joinCPCStr = ResManager.loadKDString("介绍加入中国共产党", "CadreResumeHelper_4",
                "sihc-soebs-business");

            String regularTimeStr = "";
            if (Objects.nonNull(regularTime)) {
                regularTimeStr = ResManager.loadKDString("，%s转正", "CadreResumeHelper_5",
                    "sihc-soebs-business", HRDateTimeUtils.format(regularTime, "yyyy年M月"));
            }

            // The joined cpcinfo text is cut to 255 characters.
            cadreCVDyn.set("cpcinfo", StringUtils.left(
                joinPartyTimeStr + recommenderStr + joinCPCStr + regularTimeStr, CadreCVConstants.INT_255));
        }

        // Reached only after the cpcinfo step, so yclinfo is evaluated only when party data exists
        // and the cpcinfo gate passed.
        if (!service.compareSingle2SingleFields(cadreCVDyn, "yclinfo", partyMemberMap)) {
            return;
        }
        infoMap.put("yclinfo", partyMemberMap);

        // A missing league date gives the placeholder. Otherwise the formatted date is placed into
        // the localized template.
        if (Objects.isNull(joinLeagueTime)) {
            setNonHandle(cadreCVDyn, "yclinfo");
        } else {
            // {joinLeagueTime}加入中国共产主义青年团
            String joinLeagueTimeStr = ResManager.loadKDString("%s加入中国共产主义青年团", "CadreResumeHelper_6",
                "sihc-soebs-business", HRDateTimeUtils.format(joinLeagueTime, "yyyy年M月"));
            // The league text has a 100-character limit, which is tighter than cpcinfo's 255.
            cadreCVDyn.set("yclinfo", StringUtils.left(joinLeagueTimeStr, CadreCVConstants.INT_100));
        }
    }

    /**
     * The "hrpi_person" map is used only as the gate input. No value from it is written by this
     * method.
     */
    private void personInfoHandle(CadreCVDataContext cadreCVDataContext) {
        final Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        Map<String, Object> personInfoMap = (Map<String, Object>)infoMap.get("hrpi_person");
        // 比较一下字段
        if (!service.compareSingle2SingleFields(cadreCVDyn, "firstworktimeunit", personInfoMap)) {
            // When the gate fails, the five text fields below keep whatever they hold.
            return;
        }

        // 设置非单体字段的值
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("democraticparty").getLocaleValue())) {
            // Each of the five fields receives the placeholder only when its current localized
            // value is blank, so existing text is never overwritten here.
            setNonHandle(cadreCVDyn, "democraticparty");
        }

        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("militaryrank").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "militaryrank");
        }

        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("patent").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "patent");
        }

        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("abroad").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "abroad");
        }

        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("reactionary").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "reactionary");
        }
    }

    /**
     * 以前工作经历与现任工作经历写入工作经历分录
     * 
     * @param cadreCVDataContext
     */
    private void workExpListHandle(CadreCVDataContext cadreCVDataContext) {
        // isNewCadreCV 为 false 时不处理
        if (!cadreCVDataContext.isNewCadreCV()) {
            return;
        }

        // Syncs workexpentry from two lists. Previous work rows are matched by their own boid,
        // while current work rows all share the boid CadreCVConstants.LONG_ONE and are matched by
        // their start and end months instead.
        Map<String, Object> infoMap = cadreCVDataContext.getDataSource();
        DynamicObject cadreCVDyn = cadreCVDataContext.getCadreCVDyn();

        // Previous work experiences, matched by id in step 1.
        final List<Experience> preWorkExpList = CadreFieldService.getPreWorkExp(infoMap);

        // Current work experiences, matched by date in steps 2 and 3.
        final List<Experience> workExpList = CadreFieldService.getWorkExp(infoMap);

        DynamicObjectCollection workExpEntryList = cadreCVDyn.getDynamicObjectCollection("workexpentry");

        // 1、序列上不存在则新增,存在则修改
        preWorkExpList.forEach(preWorkExp -> {
            // An entry matches when its workexpentryboid equals the previous-work id parsed as a
            // long.
            DynamicObject samePreWorkExp = (DynamicObject)workExpEntryList.stream()
                .filter(workExpEntry -> Long.parseLong(preWorkExp.getId()) == workExpEntry.getLong("workexpentryboid"))
                .findFirst().orElse(null);
            DynamicObject workExpEntry;
            // 1.1 不匹配、新增
            if (Objects.isNull(samePreWorkExp)) {
                // The new row is added before its fields are filled, so the same field-setting
                // code below serves both new and matched rows.
                workExpEntry =
                    new DynamicObject(workExpEntryList.getDynamicObjectType());
                workExpEntryList.add(workExpEntry);
            } else {
                // 1.2 匹配、替换
                workExpEntry = samePreWorkExp;
            }
            // Unlike the education and family entries, these fields are overwritten without any
            // comparison gate.
            workExpEntry.set("startdate", DateUtils.parseDate(preWorkExp.getStartDateTime(), "yyyy.MM"));
            workExpEntry.set("enddate",
                "       ".equals(preWorkExp.getEndDateTime()) ? null
                    : DateUtils.parseDate(preWorkExp.getEndDateTime(), "yyyy.MM"));
            workExpEntry.set("wworkunitposition",
                new LocaleString(StringUtils.left(preWorkExp.getSinExperience(), CadreCVConstants.INT_500.intValue())));
            workExpEntry.set("whitherto", "       ".equals(preWorkExp.getEndDateTime()));
            // A parse failure is logged with the raw id and rethrown as a RuntimeException, which
            // ends the whole handler.
            long id = 0l;
            try {
                id = Long.parseLong(preWorkExp.getId());
            } catch (Exception ex) {
                log.error("workExpEntry id parse exception preWorkExp id:{}", preWorkExp.getId());
                throw new RuntimeException(ex);
            }
            workExpEntry.set("workexpentryboid", id);

            // The certifier is filled only when the entry has none, so a value already on the
            // entry is kept.
            if (StringUtils.isBlank(workExpEntry.getString("wcertifier"))) {
                workExpEntry.set("wcertifier", new LocaleString(preWorkExp.getCertifier()));
            }
        });
        // 2、若本地存有开始结束时间，接口无，则删除
        // boid 为 1 且开始结束时间不存在于工作经历列表中的数据
        workExpEntryList.removeIf(workExpEntry -> {
            // Only current-work rows, whose boid is LONG_ONE, can be removed here. Previous-work
            // rows are never deleted by this method.
            if (CadreCVConstants.LONG_ONE != workExpEntry.getLong("workexpentryboid")) {
                return false;
            }
            // An empty current-work list removes every LONG_ONE row.
            if (CollectionUtils.isEmpty(workExpList)) {
                return true;
            }
            // A row is kept when at least one current-work item has the same start month and end
            // state.
            return workExpList.stream().noneMatch(workExp -> isSameWorkExp(workExpEntry, workExp));
        });
        // 3、开始与结束时间与接口一致，则更新工作单位与职位
        workExpList.forEach(workExp -> {
            // Finds a current-work row with matching dates. When it is missing, a new row is
            // created with boid LONG_ONE, so the next run can find it the same way.
            DynamicObject sameWorkExpEntry = (DynamicObject)workExpEntryList
                .stream().filter(workExpEntry -> CadreCVConstants.LONG_ONE == workExpEntry.getLong("workexpentryboid"))
                .filter(workExpEntry -> isSameWorkExp(workExpEntry, workExp)).findFirst().orElse(null);
            // On a match, only the work unit and position text is updated, cut to 500 characters.
            // The dates already match, so they are not written again.
            if (Objects.isNull(sameWorkExpEntry)) {
                // 不存在则新增
                DynamicObject workExpEntry =
                    new DynamicObject(workExpEntryList.getDynamicObjectType());
                workExpEntry.set("startdate", DateUtils.parseDate(workExp.getStartDateTime(), "yyyy.MM"));
                workExpEntry.set("enddate",
                    "       ".equals(workExp.getEndDateTime()) ? null
                        : DateUtils.parseDate(workExp.getEndDateTime(), "yyyy.MM"));
                workExpEntry.set("wworkunitposition", new LocaleString(
                    StringUtils.left(workExp.getSinExperience(), CadreCVConstants.INT_500.intValue())));
                workExpEntry.set("whitherto", "       ".equals(workExp.getEndDateTime()));
                workExpEntry.set("workexpentryboid", CadreCVConstants.LONG_ONE);
                workExpEntryList.add(workExpEntry);
            } else {
                // 更新
                sameWorkExpEntry.set("wworkunitposition",
                    StringUtils.left(workExp.getSinExperience(), CadreCVConstants.INT_500));
            }
        });
        // 重新排序 1.按开始时间和结束时间正序排；2.重新设置序号
        AtomicInteger count = new AtomicInteger();
        // Sorts by start date, then by end date, with nulls last, so an entry still in progress
        // comes after a finished one that has the same start.
        List<DynamicObject> sortedWorkExpList =
            workExpEntryList.stream()
                .sorted(Comparator
                    .comparing((DynamicObject workExp) -> workExp.getDate("startdate"), Comparator.nullsLast(Date::compareTo))
                    .thenComparing(workExp -> workExp.getDate("enddate"), Comparator.nullsLast(Date::compareTo)))
                .map(eduExp -> {
                    // Sequence numbers start at 0, as in the education entries.
                    eduExp.set("seq", count.getAndIncrement());
                    return eduExp;
                }).collect(Collectors.toList());
        // The collection is cleared and refilled in sorted order, so the saved order follows the
        // dates.
        workExpEntryList.clear();
        workExpEntryList.addAll(sortedWorkExpList);
    }

    /**
     * Compares a stored entry with a source experience at month precision. The start dates must
     * match, and the end state must match too: both open-ended, or both closed with the same
     * month.
     */
    private boolean isSameWorkExp(DynamicObject workExpEntry, Experience workExp) {
        // For example, an entry running from 2018-03-05 with a null end matches "2018.03" with a
        // seven-space end. An entry ending in 2020-06 does not match an end of "2020.07". An entry
        // with a null start never matches.
        return Objects.nonNull(workExpEntry.getDate("startdate"))
            && HRDateTimeUtils.format(workExpEntry.getDate("startdate"), "yyyy.MM").equals(workExp.getStartDateTime())
            && ((Objects.isNull(workExpEntry.getDate("enddate"))
                && "       ".equals(workExp.getEndDateTime()))
                || (Objects.nonNull(workExpEntry.getDate("enddate"))
                    && !"       ".equals(workExp.getEndDateTime()) && HRDateTimeUtils
                        .format(workExpEntry.getDate("enddate"), "yyyy.MM").equals(workExp.getEndDateTime())));
    }

    /**
     * @desc 字段设置为默认值“无”
     * @param cadreCVDyn
     * @param keyName
     */
    protected void setNonHandle(DynamicObject cadreCVDyn, String keyName) {
        // Writes the localized placeholder text into the named field. Handlers use it whenever a
        // source value is missing or blank, and subclasses can call it because it is protected.
        cadreCVDyn.set(keyName, ResManager.loadKDString("无", "CadreResumeHelper_1", "sihc-soebs-business"));
    }
}
