/*
 * Reads and writes reserve-cadre training periods in the "soecs_bakcadreperiod" entity through
 * static methods, most of which share one helper. A period counts as open while its "ideenddate"
 * is null; closing, deleting, target lookup and the file-based lookups all select rows with that
 * filter, by "employee.globalperson" or by "bakcadre". Form data reaches a period through the two
 * transfromDfModel2Model methods, and copyPeroid turns a stored period back into an
 * "soebs_addbakcadreperiod" object. The attachment methods first find the open period of a cadre
 * file, then sync that period's attachments with the list supplied by the caller.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.util.DateUtils;

/**
 *
 * @description 后备干部培养期Service
 */
public class BakCadrePeroidService {

    private static Log LOG = LogFactory.getLog(BakCadrePeroidService.class);

    /**
     * Shared by most methods here; getHelper and transfromDfModel2Model instead build new helpers
     * for the same entity.
     */
    private static HRBaseServiceHelper BAKCADREPEROID_HELPER=new HRBaseServiceHelper("soecs_bakcadreperiod");

    /**
     *
     * @description 批量创建后备干部培养期
     * @param bakcadrePeroids
     */
    public static void batchCreateBakCadrePeroid(List<DynamicObject> bakcadrePeroids) {
        BAKCADREPEROID_HELPER.save(bakcadrePeroids.toArray(new DynamicObject[0]));
    }

    /**
     *
     * @description 创建后备干部培养期
     * @param bakcadrePeroid
     * @return 培养期id
     */
    public static Long createBakCadrePeroid(DynamicObject bakcadrePeroid) {
        // The id is read from the object that saveOne returns, not from the argument, so callers
        // get the stored id.
        return ((DynamicObject)BAKCADREPEROID_HELPER.saveOne(bakcadrePeroid)).getLong("id");
    }

    /**
     *
     * @description 更新后备干部培养期
     * @param bakcadrePeroid
     */
    public static void updateBakCadrePeroid(DynamicObject bakcadrePeroid) {
        BAKCADREPEROID_HELPER.updateOne(bakcadrePeroid);
    }

    /**
     *
     * @description 关闭后备干部培养期
     * @param globalPersonIds
     * @param appSituation
     */
    public static void closeBakCadrePeroid(List<Long> globalPersonIds, String appSituation) {
        QFilter bakcadreId = new QFilter("employee.globalperson","in", globalPersonIds);
        QFilter endDateNull = new QFilter("ideenddate","is null", null);
        // Full objects are loaded rather than a field query, because traininfo entries are changed
        // below and whole periods are written back.
        DynamicObject[] peroids = BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[] {bakcadreId,endDateNull});
        LOG.info("closeBakCadrePeroid personids {} relation peroids size {}", globalPersonIds.toArray(), peroids.length);
        Arrays.asList(peroids).forEach(peroid->{
            // The end date is the current moment, time of day included, unlike the start dates
            // below, which are cut back to midnight.
            peroid.set("ideenddate", new Date());
            // A null or empty appSituation leaves training results untouched; otherwise every
            // traininfo row of every period being closed gets the same result.
            if (HRStringUtils.isNotEmpty(appSituation)) {
                peroid.getDynamicObjectCollection("traininfo").forEach(train->{
                    train.set("trainresult", appSituation);
                });
            }
        });
        // The update call is skipped when no open period matched.
        if(peroids.length>0) {
            BAKCADREPEROID_HELPER.update(peroids);
        }
        LOG.info("closeBakCadrePeroid finished size {}", peroids.length);
    }
    /**
     * Builds one list of employee numbers from three text fields of data and loads the matching
     * employees. The reviewer and leader values are added as they are, and the member text is
     * split on the full-width semicolon "；". Duplicates are then dropped, keeping first-seen
     * order: reviewer "A1", leader "A2" and members "A2；A3" give [A1, A2, A3]. groupmembertext
     * must be non-null, because split is called on it directly.
     */
    public static List<DynamicObject> getEmpInfoByNumber(DynamicObject data){
        List<String> empNumberList = new ArrayList<>(0);
        String reViwerText = data.getString("reviwertext");
        String groupLeaderText = data.getString("groupleadertext");
        String groupMemberText = data.getString("groupmembertext");
        //顾问
        empNumberList.add(reViwerText);
        //组长
        empNumberList.add(groupLeaderText);
        //组员
        String[] numberAndStartDate = groupMemberText.split("；");
        //集合转换
        empNumberList.addAll(Arrays.asList(numberAndStartDate));
        //编号去重
        empNumberList = empNumberList.stream().distinct().collect(Collectors.toList());

        return IEmployeeWrapperService.getInstance().queryEmployeeByNums(empNumberList);
    }

    /**
     *
     * @description 查询未结束的后备培养期中的培养目标id
     * @param globalPersonId
     * @return 培养目标id
     */
    public static List<Long> queryBakCadreTrainTargetIds(Long globalPersonId) {
        // Collects the training-target ids of every training row in every open period of one
        // person.
        List<Long> traintargetIds = new ArrayList<>(1);
        QFilter personFilter = new QFilter("employee.globalperson.id", "=",
            globalPersonId);
        QFilter ideenddateFilter = new QFilter("ideenddate", "is null",
            null);
        // Only "traininfo.traintarget" is queried, which is enough to walk the entries below.
        DynamicObject[] bakcadreperiodDOs = BAKCADREPEROID_HELPER.query("traininfo.traintarget",
            new QFilter[] {personFilter,ideenddateFilter});
        if (bakcadreperiodDOs!=null && bakcadreperiodDOs.length>0) {
            for (DynamicObject bakcadreperiodDO : bakcadreperiodDOs) {
                DynamicObjectCollection traininfos = bakcadreperiodDO.getDynamicObjectCollection("traininfo");
                for (DynamicObject traininfo : traininfos) {
                    // Each training row must have a target, since getDynamicObject on it is
                    // dereferenced directly. Ids are not de-duplicated, so a target that appears
                    // in two rows is returned twice.
                    Long traintarget = traininfo.getDynamicObject("traintarget").getLong("id");
                    traintargetIds.add(traintarget);
                }
            }
        }
        return traintargetIds;
    }

    /**
     *
     * @description 复制培养期实体及表单数据
     * @param peroid
     * @return 新的培养期表单数据
     */
    public static DynamicObject copyPeroid(DynamicObject peroid) {
        // Builds the form object from a stored period. The target entity differs from the source
        // entity, and recominfo is excluded from the generic copy because its rows are rebuilt by
        // hand below.
        DynamicObject newPeroid = BusinessDataServiceHelper.newDynamicObject("soebs_addbakcadreperiod");
        //复制除推荐信息外的数据
        HRDynamicObjectUtils.copy(peroid, newPeroid,
            Collections.singleton("recominfo"));
        //tab页"后备干部认定信息":取培养期认定信息的第一行
        DynamicObjectCollection reportColl = peroid.getDynamicObjectCollection("reportinfo");
        // Only the first report row is used, and it is flattened onto header fields of the form
        // object; with no report rows, those fields are left unset.
        if (reportColl.size() > 0) {
            newPeroid.set("idensubject",  reportColl.get(0).getString("idensubject"));
            newPeroid.set("reporttype", reportColl.get(0).getString("reporttype"));
            newPeroid.set("reportorg", reportColl.get(0).get("reportorg"));
            newPeroid.set("repdate", reportColl.get(0).getDate("repdate"));
            newPeroid.set("reportdesc", reportColl.get(0).getString("reportdesc"));
            newPeroid.set("baksurvey", reportColl.get(0).getString("baksurvey"));
            newPeroid.set("bakapply", reportColl.get(0).getString("bakapply"));
            newPeroid.set("baktraininfo", reportColl.get(0).getString("baktraininfo"));
            newPeroid.set("bakrecominfo",reportColl.get(0).getString("bakrecominfo"));
            newPeroid.set("bakexamine", reportColl.get(0).getString("bakexamine"));
        }
        //推荐信息
        DynamicObjectCollection recomColl = peroid.getDynamicObjectCollection("recominfo");
        if (!recomColl.isEmpty()) {
            DynamicObjectCollection newRecomColl = newPeroid.getDynamicObjectCollection("recominfo");
            recomColl.forEach(dy->{
                DynamicObject obj = newRecomColl.addNew();
                obj.set("recomdate", dy.get("recomdate"));
                obj.set("recomorgtype", dy.get("recomorgtype"));
                // When recomorgtype is "1", the free-text recommender and organisation are copied
                // unchanged. In any other case, the referenced recommender and organisation are
                // copied and their names are written into the text fields, so recomerout holds a
                // display name in both branches.
                if ("1".equals(dy.get("recomorgtype"))) {
                    obj.set("recomerout", dy.get("recomerout"));
                    //推荐组织
                    obj.set("recomorgtext", dy.get("recomorgtext"));
                }
                else {
                    // Each reference is checked separately, so a row that has only a recommender
                    // or only an organisation still copies correctly.
                    if (null!=dy.get("recomer")) {
                        obj.set("recomer", dy.get("recomer"));
                        //推荐人
                        obj.set("recomerout", dy.getDynamicObject("recomer").getString("name"));
                    }
                    if (null!=dy.get("recomorg")) {
                        obj.set("recomorg", dy.get("recomorg"));
                        //推荐组织
                        obj.set("recomorgtext", dy.getDynamicObject("recomorg").getString("name"));
                    }

                }
                obj.set("recomeva", dy.get("recomeva"));
            });
        }
        return newPeroid;
    }

    /**
     * 
     * @description 批量删除未关闭的培养期，每人只删除查到的第一条，并返回其创建时间
     * @param: [globalPersonIds]
     * @return java.util.Map<java.lang.Long,java.util.Date>  key:人员globalperson id, value:被删除培养期的创建时间
     */
    public static Map<Long, Date> deleteNoClosedPeroid(List<Long> globalPersonIds) {
        // Sized to the number of persons; each person maps to at most one entry.
        Map<Long,Date> result = new HashMap<>(globalPersonIds.size());
        QFilter personFilter = new QFilter("employee.globalperson","in", globalPersonIds);
        QFilter endDateNullFilter = new QFilter("ideenddate","is null", null);
        // Only id, person and create time are queried; the rows found here decide which ids are
        // deleted.
        DynamicObject[] dynamicObjects = BAKCADREPEROID_HELPER.query("id,employee.globalperson,createtime", new QFilter[] {personFilter,endDateNullFilter});
        List<Long> ids = new ArrayList<>(globalPersonIds.size());
        List<Long> haveAddedList = new ArrayList<>(globalPersonIds.size());
        // The first row returned for each person wins, and later rows for the same person are
        // skipped. Example: if person 7 has open periods 11 and 12, returned in that order, only
        // 11 is deleted, and the result maps 7 to the create time of 11.
        Arrays.asList(dynamicObjects).forEach(dynamicObject->{
            if (!haveAddedList.contains(dynamicObject.getLong("employee.globalperson.id"))){
                ids.add(dynamicObject.getLong("id"));
                haveAddedList.add(dynamicObject.getLong("employee.globalperson.id"));
                result.put(dynamicObject.getLong("employee.globalperson.id"), dynamicObject.getDate("createtime"));
            }
        });
        // Only the collected ids are deleted, so extra open periods of the same person remain.
        int delCount = BAKCADREPEROID_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "in", ids)});
        // Logs the number of persons requested next to the count reported by the delete, and the
        // two can differ.
        LOG.info("deleteBakCadrePeroid need delete {} ,deleted boversion and dataversion {}", globalPersonIds.size(), delCount);
        return result;
    }

    /**
     * 表单模型到实体的转换
     * @param backFileDyn
     * @param dynamicFromData
     * @return
     */
    public static DynamicObject transfromDfModel2Model(DynamicObject backFileDyn, DynamicObject dynamicFromData) {
        // Builds a new, unsaved period from a cadre file and its form data; the caller is expected
        // to save it.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecs_bakcadreperiod");
        DynamicObject newPeroid = serviceHelper.generateEmptyDynamicObject();

        // The generic copy fills every matching property first; the header fields below then
        // overwrite anything the copy set.
        HRDynamicObjectUtils.copy(dynamicFromData, newPeroid);
        //设置开始日期
        Date startDate = new Date();
        //产品规则。对于某一天只要日期相同，则应该认为是同一天。 起始日期为 yyyy-MM-dd 00:00:00 00:00:00
        String localDateStr = DateUtils.getLocalDateStr(startDate, "yyyy-MM-dd");
        startDate = DateUtils.parseDate(localDateStr, "yyyy-MM-dd");
        // The file's validdate takes precedence, and today at midnight is used only when it is
        // null.
        newPeroid.set("idestartdate", backFileDyn.getDate("validdate")!=null?backFileDyn.getDate("validdate"):startDate);
        newPeroid.set("bakcadre", backFileDyn.getLong("id"));
        // The file's employee, org and manageorg must all be set, because their ids are read
        // without null checks.
        newPeroid.set("employee", backFileDyn.getDynamicObject("employee").getLong("id"));
        newPeroid.set("org", backFileDyn.getDynamicObject("org").getLong("id"));
        newPeroid.set("manageorg", backFileDyn.getDynamicObject("manageorg").getLong("id"));

        DynamicObjectCollection reportColl = newPeroid.getDynamicObjectCollection("reportinfo");
        // The entry is created from the collection's own row type, then appended, so the new
        // period gains one report row built from the form's header fields.
        DynamicObject reportEntry = new DynamicObject(reportColl.getDynamicObjectType());
        reportEntry.set("idensubject", dynamicFromData.get("idensubject"));
        reportEntry.set("reporttype", dynamicFromData.get("reporttype"));
        reportEntry.set("reportorg", dynamicFromData.get("reportorg"));
        //日期理论上可以为空。不然会报错
        reportEntry.set("repdate", dynamicFromData.get("repdate"));
        reportEntry.set("reportdesc", dynamicFromData.get("reportdesc"));
        reportEntry.set("baksurvey", dynamicFromData.get("baksurvey"));
        reportEntry.set("bakapply", dynamicFromData.get("bakapply"));
        reportEntry.set("baktraininfo", dynamicFromData.get("baktraininfo"));
        reportEntry.set("bakrecominfo",dynamicFromData.get("bakrecominfo"));
        reportEntry.set("bakexamine", dynamicFromData.get("bakexamine"));
        reportColl.add(reportEntry);
        // The training rows are replaced only when the form carries traininfo; clear discards
        // whatever the generic copy put there, and the rows are rebuilt field by field.
        if (dynamicFromData.get("traininfo")!=null) {
            DynamicObjectCollection newTrainColl = newPeroid.getDynamicObjectCollection("traininfo");
            newTrainColl.clear();
            DynamicObjectCollection trainColl = dynamicFromData.getDynamicObjectCollection("traininfo");
            trainColl.forEach(dy->{
                DynamicObject obj = newTrainColl.addNew();
                //培养措施
                obj.set("trainmeasure",dy.get("trainmeasure"));
                //培养结果
                obj.set("trainresult",dy.get("trainresult"));
                //培养目标
                obj.set("traintarget",dy.get("traintarget"));
                obj.set("traindesc",dy.get("traindesc"));
            });
        }

        // The recommendation rows are rebuilt the same way. Unlike copyPeroid, the non-"1" branch
        // stores both references and does not derive recomerout or recomorgtext from names.
        if (dynamicFromData.get("recominfo")!=null) {
            DynamicObjectCollection newRecomColl = newPeroid.getDynamicObjectCollection("recominfo");
            newRecomColl.clear();
            DynamicObjectCollection recomColl = dynamicFromData.getDynamicObjectCollection("recominfo");
            recomColl.forEach(dy->{
                DynamicObject obj = newRecomColl.addNew();
                obj.set("recomdate", dy.get("recomdate"));
                obj.set("recomorgtype", dy.get("recomorgtype"));
                if ("1".equals(dy.get("recomorgtype"))) {
                    obj.set("recomerout", dy.get("recomerout"));
                    //推荐组织
                    obj.set("recomorgtext", dy.get("recomorgtext"));
                } else {
                    //推荐来源为个人或组织 任选其一
                    obj.set("recomer", dy.get("recomer"));
                    obj.set("recomorg", dy.get("recomorg"));
                }
                obj.set("recomeva", dy.get("recomeva"));
            });
        }
        return newPeroid;
    }

    /**
     * Applies the same form-to-model mapping as transfromDfModel2Model, but to an existing period,
     * changed in place and returned. The only difference is the report row: the first existing row
     * is overwritten, and none is added when the period has no report rows.
     */
    public static DynamicObject transfromDfModel2ModelWithCurrentPeroid(DynamicObject backFileDyn, DynamicObject dynamicFromData, DynamicObject dynamicPeroid) {

        HRDynamicObjectUtils.copy(dynamicFromData, dynamicPeroid);
        //设置开始日期
        Date startDate = new Date();
        //产品规则。对于某一天只要日期相同，则应该认为是同一天。 起始日期为 yyyy-MM-dd 00:00:00 00:00:00
        String localDateStr = DateUtils.getLocalDateStr(startDate, "yyyy-MM-dd");
        startDate = DateUtils.parseDate(localDateStr, "yyyy-MM-dd");
        dynamicPeroid.set("idestartdate", backFileDyn.getDate("validdate")!=null?backFileDyn.getDate("validdate"):startDate);
        dynamicPeroid.set("bakcadre", backFileDyn.getLong("id"));
        dynamicPeroid.set("employee", backFileDyn.getDynamicObject("employee").getLong("id"));
        dynamicPeroid.set("org", backFileDyn.getDynamicObject("org").getLong("id"));
        dynamicPeroid.set("manageorg", backFileDyn.getDynamicObject("manageorg").getLong("id"));

        DynamicObjectCollection reportColl = dynamicPeroid.getDynamicObjectCollection("reportinfo");
        if (reportColl.size()>0) {
            DynamicObject reportEntry = reportColl.get(0);
            reportEntry.set("idensubject", dynamicFromData.get("idensubject"));
            reportEntry.set("reporttype", dynamicFromData.get("reporttype"));
            reportEntry.set("reportorg", dynamicFromData.get("reportorg"));
            //日期理论上可以为空。不然会报错
            reportEntry.set("repdate", dynamicFromData.get("repdate"));
            reportEntry.set("reportdesc", dynamicFromData.get("reportdesc"));
            reportEntry.set("baksurvey", dynamicFromData.get("baksurvey"));
            reportEntry.set("bakapply", dynamicFromData.get("bakapply"));
            reportEntry.set("baktraininfo", dynamicFromData.get("baktraininfo"));
            reportEntry.set("bakrecominfo",dynamicFromData.get("bakrecominfo"));
            reportEntry.set("bakexamine", dynamicFromData.get("bakexamine"));
        }
        if (dynamicFromData.get("traininfo")!=null) {
            DynamicObjectCollection newTrainColl = dynamicPeroid.getDynamicObjectCollection("traininfo");
            newTrainColl.clear();
            DynamicObjectCollection trainColl = dynamicFromData.getDynamicObjectCollection("traininfo");
            trainColl.forEach(dy->{
                DynamicObject obj = newTrainColl.addNew();
                //培养措施
                obj.set("trainmeasure",dy.get("trainmeasure"));
                //培养结果
                obj.set("trainresult",dy.get("trainresult"));
                //培养目标
                obj.set("traintarget",dy.get("traintarget"));
                obj.set("traindesc",dy.get("traindesc"));
            });
        }

        if (dynamicFromData.get("recominfo")!=null) {
            DynamicObjectCollection newRecomColl = dynamicPeroid.getDynamicObjectCollection("recominfo");
            newRecomColl.clear();
            DynamicObjectCollection recomColl = dynamicFromData.getDynamicObjectCollection("recominfo");
            recomColl.forEach(dy->{
                DynamicObject obj = newRecomColl.addNew();
                obj.set("recomdate", dy.get("recomdate"));
                obj.set("recomorgtype", dy.get("recomorgtype"));
                if ("1".equals(dy.get("recomorgtype"))) {
                    obj.set("recomerout", dy.get("recomerout"));
                    //推荐组织
                    obj.set("recomorgtext", dy.get("recomorgtext"));
                } else {
                    //推荐来源为个人或组织 任选其一
                    obj.set("recomer", dy.get("recomer"));
                    obj.set("recomorg", dy.get("recomorg"));
                }
                obj.set("recomeva", dy.get("recomeva"));
            });
        }
        return dynamicPeroid;
    }

    /**
     * 保存附件
     * @param bacFileId 后备干部档案id
     * @param attachmentData 新的附件信息
     */
    public static void saveAttachment(Long bacFileId, List<Map<String,Object>> attachmentData){
        // Only the file's open period is used, and the method returns with an error log when there
        // is none.
        DynamicObject bakCadreDyn =  getBakCadrePeroidFromFile(bacFileId);
        if(HRObjectUtils.isEmpty(bakCadreDyn)){
            //当前无正在培养的人员
            LOG.error("saveAttachment bakCadreDyn is null, bacFileId:{}", bacFileId);
            return;
        }
        // The form id is the entity name of the queried period, and it is used both to match
        // stored attachments and to look up the app id.
        String formId = bakCadreDyn.getDataEntityType().getName();
        String appId = EntityMetadataCache.getDataEntityType(formId).getAppId();
        Object pkValue = bakCadreDyn.getPkValue();
        // A null list removes every attachment of the period in one call, whereas an empty list
        // removes each stored attachment one at a time through the loop and saves nothing new.
        if(attachmentData != null){
            HRBaseServiceHelper attachmentServiceHelper = new HRBaseServiceHelper("bos_attachment");
            QFilter qFilter = new QFilter("fbilltype","=",formId);
            // The period's primary key is matched as a string, because finterid is compared as
            // text here.
            qFilter.and(new QFilter("finterid", "=", String.valueOf(pkValue)));
            DynamicObject[] historyAttachs = attachmentServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            List<DynamicObject> updateAttachs = new ArrayList<>();
            for (DynamicObject hisAttach:historyAttachs){
                boolean isDelete = true;
                for(Map<String,Object> attach:attachmentData){
                    // A stored attachment is kept when its fnumber equals some entry's uid; it
                    // then takes that entry's description and name. If several entries share the
                    // uid, it is queued for update once per match.
                    if(hisAttach.getString("fnumber").equals(attach.get("uid"))){
                        //重复则不删除附件
                        isDelete = false;
                        hisAttach.set("fdescription",attach.get("description"));
                        hisAttach.set("fattachmentname",attach.get("name"));
                        hisAttach.set("faliasfilename",attach.get("name"));
                        updateAttachs.add(hisAttach);
                    }
                }
                // Any stored attachment that matches no uid in the incoming list is removed.
                if(isDelete){
                    AttachmentServiceHelper.remove(formId, pkValue, hisAttach.getString("fnumber"));
                }
            }
            if(updateAttachs.size() > 0){
                attachmentServiceHelper.update(updateAttachs.toArray(new DynamicObject[0]));
            }
            //已存在的附件处理完成后,将新增附件加入到数据库中。
            Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(1);
            // The whole incoming list, matched entries included, is passed under the fixed panel
            // key "attachmentpanelap".
            attachmentMap.put("attachmentpanelap", attachmentData);
            AttachmentServiceHelper.saveTempAttachments(formId, pkValue, appId, attachmentMap);
        }else {
            //无附件数据,删除原来的附件
            AttachmentServiceHelper.remove(formId, pkValue);
        }
    }

    /**
     * 进行附件处理
     * @param achmentpanelName 附件面板标识
     * @param bacFileId
     * @param attachmentData
     */
    public static void saveAttachmentByType(String achmentpanelName, Long bacFileId, List<Map<String,Object>> attachmentData){

        // Works like saveAttachment, but limited to one attachment panel, whose name is also the
        // key under which new attachments are saved.
        DynamicObject bakCadrePeroidDyn =  getBakCadrePeroidFromFile(bacFileId);
        if(HRObjectUtils.isEmpty(bakCadrePeroidDyn)){
            //当前无正在培养的人员
            LOG.error("saveAttachmentByType bakCadrePeroidDyn is null, bacFileId:{}", bacFileId);
            return;
        }
        String formId = bakCadrePeroidDyn.getDataEntityType().getName();
        String appId = EntityMetadataCache.getDataEntityType(formId).getAppId();
        Object pkValue = bakCadrePeroidDyn.getPkValue();
        HRBaseServiceHelper attachmentServiceHelper = new HRBaseServiceHelper("bos_attachment");
        QFilter qFilter = new QFilter("fbilltype","=",formId);
        qFilter.and(new QFilter("finterid", "=", String.valueOf(pkValue)));
        qFilter.and(new QFilter("fattachmentpanel", "=", achmentpanelName));
        // The stored attachments are loaded before the null check, because both branches need
        // them.
        DynamicObject[] historyAttachs = attachmentServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        // A null list removes only this panel's attachments, one at a time, and leaves other
        // panels of the period alone.
        if(attachmentData != null){
            List<DynamicObject> updateAttachs = new ArrayList<>();
            for (DynamicObject hisAttach:historyAttachs){
                boolean isDelete = true;
                for(Map<String,Object> attach:attachmentData){
                    //逐个比对,根据uid判断添加是否是新增的
                    if(hisAttach.getString("fnumber").equals(attach.get("uid"))){
                        isDelete = false;
                        hisAttach.set("fdescription",attach.get("description"));
                        hisAttach.set("fattachmentname",attach.get("name"));
                        hisAttach.set("faliasfilename",attach.get("name"));
                        updateAttachs.add(hisAttach);//修改
                    }
                }
                if(isDelete){
                    AttachmentServiceHelper.remove(formId, pkValue, hisAttach.getString("fnumber"));
                }
            }
            if(updateAttachs.size() > 0){
                attachmentServiceHelper.update(updateAttachs.toArray(new DynamicObject[0]));
            }
            //已存在的附件处理完成后,将新增附件加入到数据库中。
            Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(1);
            attachmentMap.put(achmentpanelName, attachmentData);
            AttachmentServiceHelper.saveTempAttachments(formId, pkValue, appId, attachmentMap);
        }else {
            //无附件数据,删除该面板原有附件
            for (DynamicObject attach: historyAttachs) {
                AttachmentServiceHelper.remove(formId, pkValue, attach.getString("fnumber"));
            }
        }
    }

    /**
     * Returns only the id of the file's open period, or the helper's empty result when there is
     * none; both attachment methods rely on this lookup.
     */
    private static DynamicObject getBakCadrePeroidFromFile(Long bakFileId){
        QFilter qFilter = new QFilter("bakcadre","=",bakFileId).and("ideenddate","is null",null);//ideenddate:后备培养期结束日期
        return BAKCADREPEROID_HELPER.queryOne("id",qFilter.toArray());
    }

    /**
     * Loads full objects for the open periods of several cadre files at once; the ids are passed
     * unchanged into the in filter.
     */
    public static DynamicObject[] getBakCadrePeroidsFromFiles(List<Object> bakFileId){
        QFilter qFilter = new QFilter("bakcadre","in",bakFileId).and("ideenddate","is null",null);//ideenddate:后备培养期结束日期
        return BAKCADREPEROID_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Looks a period up by primary key through the shared helper.
     */
    public static DynamicObject getBakCadrePeriod(Long periodId){
        return BAKCADREPEROID_HELPER.queryOne(periodId);
    }


    /**
     *
     * @description 获取培养期实体的服务Helper
     */
    public static HRBaseServiceHelper getHelper(){
        // Each call builds a new helper for the period entity rather than handing out the shared
        // one.
        return new HRBaseServiceHelper("soecs_bakcadreperiod");
    }


}
