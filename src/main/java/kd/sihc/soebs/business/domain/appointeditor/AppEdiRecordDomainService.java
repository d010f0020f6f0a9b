/*
 * Maps Person request objects, with their family members and, on one path, their resume lines,
 * onto records of the soebs_appediform entity, and maps stored records back into Person objects.
 * All three save paths use setAppEdiRecordObj for the person fields and family entries, and
 * setSysFields for records they create. One path is a plain batch insert. The others are upserts
 * that find the working record by billid with datavertype "0" and create a new record only when
 * none exists. New records take a code-rule number from soebs_appedirecord, which is stored as
 * both number and version. getPersonFormAppEdiRecord reverses the mapping, and two further methods
 * pass ID lookups on to a soecadm external service.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description 任免谈话登记表记录
 */
public class AppEdiRecordDomainService {

    /**
     * Shared helper bound to the soebs_appediform entity; every load, save, empty-object and
     * entry-collection call in this class goes through it.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");

    private static final Log LOG = LogFactory.getLog(AppEdiRecordDomainService.class);

    /**
     * 保存请求的任免谈话表记录
     * @param personList Person请求对象列表
     */
    public void doSaveAppEdiRecordList(List<Person> personList) {
        // Sized to the input because each Person yields one new record in the same order, and the
        // numbering loop below pairs numbers with records by that index.
        List<DynamicObject> saveObjs = Lists.newArrayListWithCapacity(personList.size());
        // Read once before the loop so every record in the batch gets the same creator.
        long currUserId = RequestContext.get().getCurrUserId();
        for (Person person : personList) {
            // This path never looks up existing records, so calling it twice for the same bill
            // creates two records rather than updating one.
            DynamicObject appEdiRecordObj = HELPER.generateEmptyDynamicObject();
            setSysFields(currUserId, appEdiRecordObj);
            setAppEdiRecordObj(person, appEdiRecordObj);
            saveObjs.add(appEdiRecordObj);
        }

        // Numbers are requested for the whole batch in one call after all fields are set; the
        // returned list is matched to saveObjs by position, so number i belongs to record i.
        List<String> numbers = CodeRuleServiceHelper.getNumbers("soebs_appedirecord", saveObjs);
        for (int i = 0; i < numbers.size(); i++) {
            saveObjs.get(i).set("number", numbers.get(i));
            // The code-rule number is also stored as version, so a new record's version equals its
            // number.
            saveObjs.get(i).set("version", numbers.get(i));
        }

        HELPER.save(saveObjs.toArray(new DynamicObject[0]));
    }

    /**
     * 保存或者更新任免谈话表记录
     * @param person Person请求对象
     */
    public void doSaveOrUpdateAppEdiRecord(Person person) {
        long currUserId = RequestContext.get().getCurrUserId();
        Long billId = person.getBillId();
        QFilter billIdFilter = new QFilter("billid", "=", billId);

        // Only a record with datavertype "0" counts as the one to update; records of other data
        // version types for the same bill are ignored, so a bill that has only such records gets a
        // new record.
        DynamicObject appEdiRecordObj = HELPER.loadDynamicObject(new QFilter[]{billIdFilter, new QFilter("datavertype", "=", "0")});
        if (HRObjectUtils.isEmpty(appEdiRecordObj)) {
            // Only a new record gets system fields and a number; an existing record keeps its
            // creator, create time, number and version, and only its person fields, billid and
            // datavertype are rewritten.
            appEdiRecordObj = HELPER.generateEmptyDynamicObject();
            setSysFields(currUserId, appEdiRecordObj);
            String number = CodeRuleServiceHelper.getNumber("soebs_appedirecord", appEdiRecordObj, null);
            appEdiRecordObj.set("number", number);
            appEdiRecordObj.set("version", number);
        }
        setAppEdiRecordObj(person, appEdiRecordObj);
        // billid and datavertype are set on both branches, so a newly created record is found by
        // the same filter on the next call and updated instead of duplicated.
        appEdiRecordObj.set("billid", billId);
        appEdiRecordObj.set("datavertype", "0");
        // 保存
        HELPER.saveOne(appEdiRecordObj);
    }

    /**
     * Batch form of the upsert above: one query covers all bills instead of one query per person,
     * then the same create-or-reuse choice is made for each Person.
     */
    public void doSaveOrUpdateAppEdiRecord(List<Person> personList) {
        long currUserId = RequestContext.get().getCurrUserId();

        // 组织请求中的BillId列表
        List<Long> billIds = personList.stream().map(Person::getBillId).collect(Collectors.toList());
        // 根据BillId调阅数据库中的数据
        QFilter billIdFilter = new QFilter("billid", "in", billIds);
        // 只查询数据版本类型为0的记录
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "0");
        // One query loads the working records for every bill in the request; the map built from it
        // decides per Person whether to update or create.
        DynamicObject[] appEdiRecordObjs = HELPER.loadDynamicObjectArray(new QFilter[]{billIdFilter, dataVerTypeFilter});
        // 转成MAP，便于进行选择新增、更新策略
        Map<Long, DynamicObject> existMap = Arrays.stream(appEdiRecordObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("billid"), obj -> obj, (key1, key2) -> key2));
        // 16 is only the initial capacity; the list grows for larger batches.
        List<DynamicObject> appEdRecords = Lists.newArrayListWithCapacity(16);
        for (Person person : personList) {
            Long billId = person.getBillId();
            DynamicObject appEdiRecordObj;
            // Example: a request for bills 10 and 20 where only 10 has a datavertype "0" record
            // updates 10 in place and creates a new record for 20, with system fields and its own
            // number. If the database holds two working records for one bill, the map kept the
            // later one, so only that one is updated.
            if (existMap.containsKey(billId)) {
                appEdiRecordObj = existMap.get(billId);
            } else {
                appEdiRecordObj = HELPER.generateEmptyDynamicObject();
                setSysFields(currUserId, appEdiRecordObj);
                // Unlike the plain batch insert, numbers here are fetched with one call per new
                // record.
                String number = CodeRuleServiceHelper.getNumber("soebs_appedirecord", appEdiRecordObj, null);
                appEdiRecordObj.set("number", number);
                appEdiRecordObj.set("version", number);
            }
            setAppEdiRecordObj(person, appEdiRecordObj);
            appEdiRecordObj.set("billid", billId);
            appEdiRecordObj.set("datavertype", "0");
            appEdRecords.add(appEdiRecordObj);
        }
        // New and updated records are written in a single save call.
        HELPER.save(appEdRecords.toArray(new DynamicObject[0]));
    }

    /**
     * 合作后批量保存或更新任免谈话表记录，并写入履历信息
     * @param personList Person请求对象列表
     */
    public void doSaveOrUpdateAppEdiRecordAfterCooperate(List<Person> personList) {
        long currUserId = RequestContext.get().getCurrUserId();

        // 组织请求中的BillId列表
        List<Long> billIds = personList.stream().map(Person::getBillId).collect(Collectors.toList());
        // 根据BillId调阅数据库中的数据
        QFilter billIdFilter = new QFilter("billid", "in", billIds);
        // 只查询数据版本类型为0的记录
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "0");


        DynamicObject[] appEdiRecordObjs = HELPER.loadDynamicObjectArray(new QFilter[]{billIdFilter, dataVerTypeFilter});


        // 转成MAP，便于进行选择新增、更新策略
        Map<Long, DynamicObject> existMap = Arrays.stream(appEdiRecordObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("billid"), obj -> obj, (key1, key2) -> key2));
        List<DynamicObject> appEdRecords = Lists.newArrayListWithCapacity(16);
        for (Person person : personList) {
            Long billId = person.getBillId();
            DynamicObject appEdiRecordObj;
            if (existMap.containsKey(billId)) {
                appEdiRecordObj = existMap.get(billId);
            } else {
                appEdiRecordObj = HELPER.generateEmptyDynamicObject();
                setSysFields(currUserId, appEdiRecordObj);
                String number = CodeRuleServiceHelper.getNumber("soebs_appedirecord", appEdiRecordObj, null);
                appEdiRecordObj.set("number", number);
                appEdiRecordObj.set("version", number);
            }
            setAppEdiRecordObj(person, appEdiRecordObj);
            // Runs after setAppEdiRecordObj, which has already stored the raw resume text in
            // notes_tag; this adds the parsed per-line entries in conentryentity. An exception
            // while parsing any line propagates out of the loop before the save below, so no
            // record in the batch is saved.
            setExperienceInfo(person, appEdiRecordObj);
            appEdiRecordObj.set("billid", billId);
            appEdiRecordObj.set("datavertype", "0");
            appEdRecords.add(appEdiRecordObj);
            // Logs the org field of each queued record; org is not set anywhere in this class, so
            // the value is whatever the loaded or generated record already holds.
            LOG.info("doSaveOrUpdateAppEdiRecordAfterCooperate appEdRecords org is: {}", appEdiRecordObj.getString("org"));
        }
        HELPER.save(appEdRecords.toArray(new DynamicObject[0]));
    }

    /**
     * 设置经验信息：按行解析简历，前16位为起止年月，第18位起为内容
     * @param person            人员信息
     * @param appEdiRecordObj   任免登记表DynamicObject
     */
    private void setExperienceInfo(Person person, DynamicObject appEdiRecordObj) {
        // A null or empty resume leaves conentryentity untouched, so an existing record keeps its
        // earlier experience entries.
        String resume = person.getJianLi();
        if(HRStringUtils.isNotEmpty(resume)) {
            // Removing carriage returns first makes "\r\n" and "\n" line endings split the same
            // way.
            String resumeRep = resume.replace("\r", "");
            // String.split drops trailing empty strings, so blank lines at the end produce no
            // entries, while blank lines in the middle still take an entry slot.
            String[] resumeInfo = resumeRep.split("\\n");
            if (HRArrayUtils.isNotEmpty(resumeInfo)) {
                // One entry per line is allocated up front and filled by line index, and the whole
                // collection is set on the record at the end, replacing any earlier experience
                // entries.
                DynamicObjectCollection entryEntity = HELPER.genEmptyEntryCollWithSize(appEdiRecordObj, "conentryentity", resumeInfo.length);
                for (int index = 0; index < resumeInfo.length; index++) {
                    DynamicObject entry = entryEntity.get(index);
                    String res = resumeInfo[index];
                    try {
                        // Blank or whitespace-only lines are skipped, but their entry stays in the
                        // collection with no content or dates.
                        if (!StringUtils.isEmpty(res) && res.trim().length() != 0) {
                            String conStr = null;
                            if(HRStringUtils.isNotEmpty(res) && res.length() >= 18) {
                                // A line shorter than 18 characters has no content and leaves
                                // conStr null. Characters 16 and 17 are skipped as the gap between
                                // the date range and the content.
                                conStr = res.substring(18);
                                // Content is capped at 2000 characters; for example, a
                                // 2030-character line leaves 2012 characters after the first 18
                                // are dropped, which are cut to 2000.
                                if (conStr.length() > 2000) {
                                    conStr = conStr.substring(0, 2000);
                                }
                            }
                            entry.set("concontent", conStr);
                            // The date range is the first 16 characters of the line, for example
                            // "2010.09--2014.07" (7 + 2 + 7). A line shorter than 16 characters
                            // gives an empty date range, and no date is set.
                            String dateStr = res.length() >= 16 ? res.substring(0, 16) : "";
                            // Example: "2010.09--2014.07" splits into "2010.09" and "2014.07".
                            // "2010.09--" followed by seven spaces splits into "2010.09" and seven
                            // spaces, which sets the start date and a null end date. A range
                            // without "--" yields one part and sets neither date.
                            String[] split = dateStr.split("--");
                            if (split.length == 2) {
                                // Both halves are parsed with the pattern yyyy.MM; the start half
                                // is passed as cut, without trimming.
                                entry.set("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"));
                                if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
                                    entry.set("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"));
                                } else {
                                    entry.set("conenddate", null);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // A failure on any line, including a date parse failure, is logged and
                        // rethrown as a RuntimeException, which aborts the whole resume and the
                        // caller's save.
                        LOG.error("setExperienceInfo error: ", exception);
                        throw new RuntimeException(exception);
                    }
                }
                appEdiRecordObj.set("conentryentity", entryEntity);
            }
        }
    }

    /**
     * 根据过滤条件获取人员信息
     * @param qFilter 过滤条件
     * @return List<Person>             组装出来的人员信息，无数据时返回null
     */
    public List<Person> getPersonFormAppEdiRecord(QFilter qFilter) {
        // Loads every record matching the caller's filter, with no datavertype condition added, so
        // records of all data version types are returned.
        DynamicObject[] appEdiRecordObjs = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        if (appEdiRecordObjs.length == 0) {
            return null;
        }
        List<Person> personList = Lists.newArrayListWithExpectedSize(appEdiRecordObjs.length);
        for (DynamicObject appEdiRecordObj : appEdiRecordObjs) {
            // The fields are read as strings, mirroring setAppEdiRecordObj field by field, so the
            // names written there are the names read here.
            Person person = new Person();
            person.setXingMing(appEdiRecordObj.getString("username"));
            person.setXingBie(appEdiRecordObj.getString("gender"));
            person.setChuShengNianYue(appEdiRecordObj.getString("birthdate"));
            person.setMinZu(appEdiRecordObj.getString("nation"));
            person.setJiGuan(appEdiRecordObj.getString("nativeplace"));
            person.setChuShengDi(appEdiRecordObj.getString("birthplace"));
            person.setRuDangShiJian(appEdiRecordObj.getString("joinpartydate"));
            person.setCanJiaGongZuoShiJian(appEdiRecordObj.getString("workdate"));
            person.setJianKangZhuangKuang(appEdiRecordObj.getString("heacondition"));
            person.setZhuanYeJiShuZhiWu(appEdiRecordObj.getString("proprofession"));
            person.setShuXiZhuanYeYouHeZhuanChang(appEdiRecordObj.getString("specialty"));
            person.setQuanRiZhiJiaoYu_XueLi(appEdiRecordObj.getString("fulltimedu"));
            person.setQuanRiZhiJiaoYu_XueWei(appEdiRecordObj.getString("fulltimedegr"));
            person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiRecordObj.getString("fullschooledu"));
            person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiRecordObj.getString("fullschooldegr"));
            person.setZaiZhiJiaoYu_XueLi(appEdiRecordObj.getString("inserviceedu"));
            person.setZaiZhiJiaoYu_XueWei(appEdiRecordObj.getString("inserviceedr"));
            person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiRecordObj.getString("inschooledu"));
            person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiRecordObj.getString("inschooledr"));
            person.setXianRenZhiWu(appEdiRecordObj.getString("curposition"));
            person.setNiRenZhiWu(appEdiRecordObj.getString("proposition"));
            person.setNiMianZhiWu(appEdiRecordObj.getString("proremposition"));
            // The resume comes back from notes_tag as raw text; the parsed conentryentity entries
            // are not read into the Person.
            person.setJianLi(appEdiRecordObj.getString("notes_tag"));
            person.setJiangChengQingKuang(appEdiRecordObj.getString("rewandpun"));
            person.setNianDuKaoHeJieGuo(appEdiRecordObj.getString("assreasons"));
            person.setRenMianLiYou(appEdiRecordObj.getString("appremreasons"));
            person.setChengBaoDanWei(appEdiRecordObj.getString("repunit"));
            person.setJiSuanNianLingShiJian(appEdiRecordObj.getString("calagetime"));
            person.setTianBiaoShiJian(appEdiRecordObj.getString("writedate"));
            person.setTianBiaoRen(appEdiRecordObj.getString("writtenby"));
            person.setShenFenZheng(appEdiRecordObj.getString("idcard"));
            person.setGongHao(appEdiRecordObj.getString("personnum"));
            person.setResource(appEdiRecordObj.getString("resource"));
            // The global person ID is read through the record's employee reference, which no
            // method in this class sets.
            person.setGlobalPersonId(appEdiRecordObj.getLong("employee.globalperson.id"));
            // billid is copied back so that each Person can be paired with its bill, for example
            // when the list is passed into one of the upserts.
            person.setBillId(appEdiRecordObj.getLong("billid"));

            // 家庭成员
            DynamicObjectCollection entryColl = appEdiRecordObj.getDynamicObjectCollection("entryentity");
            // Family members are read from entryentity in stored order, one FamilyMember per
            // entry, giving an empty list when there are none.
            List<FamilyMember> familyMembers = Lists.newArrayListWithCapacity(entryColl.size());
            for (DynamicObject entry : entryColl) {
                FamilyMember familyMember = new FamilyMember();
                familyMember.setChengWei(entry.getString("memtitle"));
                familyMember.setXingMing(entry.getString("menname"));
                familyMember.setChuShengRiQi(entry.getString("membirth"));
                familyMember.setZhengZhiMianMao(entry.getString("mempolitlook"));
                familyMember.setGongZuoDanWeiJiZhiWu(entry.getString("memunit"));
                familyMembers.add(familyMember);
            }
            person.setJiaTingChengYuan(familyMembers);
            personList.add(person);
        }
        return personList;
    }

    /**
     * 写入人员信息（包括家庭成员）到任免登记表DynamicObject
     * @param person            人员信息
     * @param appEdiRecordObj   DynamicObject
     */
    private void setAppEdiRecordObj(Person person, DynamicObject appEdiRecordObj) {
        // Every person field is written unconditionally, so on an update a null value in the
        // Person overwrites the stored value.
        appEdiRecordObj.set("username", person.getXingMing());
        appEdiRecordObj.set("gender", person.getXingBie());
        appEdiRecordObj.set("birthdate", person.getChuShengNianYue());
        appEdiRecordObj.set("nation", person.getMinZu());
        appEdiRecordObj.set("nativeplace", person.getJiGuan());
        appEdiRecordObj.set("birthplace", person.getChuShengDi());
        appEdiRecordObj.set("joinpartydate", person.getRuDangShiJian());
        appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());
        appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());
        appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());
        appEdiRecordObj.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        appEdiRecordObj.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        appEdiRecordObj.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        appEdiRecordObj.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("curposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("proposition", person.getNiRenZhiWu());
        appEdiRecordObj.set("proremposition", person.getNiMianZhiWu());
        appEdiRecordObj.set("notes_tag", person.getJianLi());
        appEdiRecordObj.set("rewandpun", person.getJiangChengQingKuang());
        appEdiRecordObj.set("assreasons", person.getNianDuKaoHeJieGuo());
        appEdiRecordObj.set("appremreasons", person.getRenMianLiYou());
        appEdiRecordObj.set("repunit", person.getChengBaoDanWei());
        appEdiRecordObj.set("calagetime", person.getJiSuanNianLingShiJian());
        appEdiRecordObj.set("writedate", person.getTianBiaoShiJian());
        appEdiRecordObj.set("writtenby", person.getTianBiaoRen());
        appEdiRecordObj.set("idcard", person.getShenFenZheng());
        appEdiRecordObj.set("personnum", person.getGongHao());
        appEdiRecordObj.set("resource", person.getResource());

        // 家庭成员
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        // Family entries are replaced only when the Person has at least one member; a null or
        // empty list leaves an existing record's family entries as they were.
        if (CollectionUtils.isNotEmpty(jiaTingChengYuan)) {
            // Entries are filled by index in list order, so entry i holds member i, and the new
            // collection replaces any earlier family entries.
            DynamicObjectCollection entities = HELPER.genEmptyEntryCollWithSize(appEdiRecordObj, "entryentity", jiaTingChengYuan.size());
            for (int i = 0; i < jiaTingChengYuan.size(); i++) {
                FamilyMember familyMember = jiaTingChengYuan.get(i);
                DynamicObject entry = entities.get(i);
                entry.set("memtitle", familyMember.getChengWei());
                entry.set("menname", familyMember.getXingMing());
                entry.set("membirth", familyMember.getChuShengRiQi());
                entry.set("mempolitlook", familyMember.getZhengZhiMianMao());
                entry.set("memunit", familyMember.getGongZuoDanWeiJiZhiWu());
            }
            appEdiRecordObj.set("entryentity", entities);
        }
    }

    /**
     * 设置新建数据的系统字段
     * @param currUserId        当前登陆用户ID
     * @param appEdiRecordObj   要保存的DYNAMICOBJECT
     */
    private void setSysFields(long currUserId, DynamicObject appEdiRecordObj) {
        // Called only for newly generated records, so an update never resets the version status,
        // status, enable flag, create time or creator written here.
        appEdiRecordObj.set("verstatus", "1");
        appEdiRecordObj.set("createtime", new Date());
        appEdiRecordObj.set("creator", currUserId);
        appEdiRecordObj.set("status", "C");
        appEdiRecordObj.set("enable", "1");
    }

    /**
     * 查询生效的任免信息列表
     *
     * @param idList ID列表
     * @return 任免信息
     */
    public DynamicObject[] getAppRemEffective(List<Long> idList) {
        // 调用soecadm的外部服务
        return (DynamicObject[]) HRMServiceHelper.invokeBizService(
                "sihc",
                "soecadm",
                "IAppremRegExternalService",
                "getAppRemEffective",
                new Object[]{ idList });
    }

    /**
     * 获取人员任免登记的信息
     * @param billId 任免登记的ID
     * @return 任免登记信息
     */
    public DynamicObject getAppRemInfo(long billId) {
        // 调用soecadm的外部服务
        return (DynamicObject) HRMServiceHelper.invokeBizService(
                "sihc",
                "soecadm",
                "IAppremRegExternalService",
                "getAppRemInfo",
                new Object[]{ billId });
    }
}
