/*
 * Creates, fills, updates and queries researcher records of the "soebs_researchernew" entity, all
 * through one shared HRBaseServiceHelper. New records are built from an employee's main position,
 * service length, labor relation and employee data, and can then take a list of JSON items that
 * fill training rows, recommendation rows and survey and report fields, with the first non-empty
 * value winning. Bulk methods stamp report-approval ids, bill numbers and status pairs, and they
 * answer which employees are still in progress, meaning survey status A, B, D or E.
 * saveResearchResult applies a research-result document to a task's researchers: it creates newly
 * added ones, marks the ones not researched, and deletes removed additions. Form helpers filter
 * the employee F7 list, fill a form's defaults, cancel operations when the parent approval view
 * has changed, and write an edited record back into the parent's "rserentity" row.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.common.enums.bakcadre.ProcessResult;
import kd.sihc.soebs.common.enums.bakcadre.RecommendOrgType;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ResearcherDomainService {
    /**
     * Static helper bound to entity "soebs_researchernew". Every load, query, save, update and
     * delete in this class goes through it, so it is shared by all instances.
     */
    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");
    /**
     * Fetched from ServiceFactory when an instance is created. Only saveResearchResult uses it, to
     * load the research plan whose four bak* flags are copied onto newly added researchers.
     */
    private final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    private static final Log LOG = LogFactory.getLog(ResearcherDomainService.class);


    /**
     * Returns an empty object of the researcher entity that has not been saved. Callers fill its
     * fields and persist it themselves.
     */
    public DynamicObject generateResearcher(){
        return RESEARCHER.generateEmptyDynamicObject();
    }

    /**
     * Builds and saves one researcher for the employee and returns the saveOne result, or null
     * when the employee has no main position. The record's org comes from the given form object,
     * and jsonObjectList feeds the entries and survey fields through initOtherInfo.
     */
    public Object createResearcherByEmployeeId(Long employeeId, List<JSONObject> jsonObjectList, DynamicObject formObject){
        DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
        if(!ArrayUtils.isEmpty(queryMainPosByEmployees)){
            // When several main positions come back, only the first one is used.
            DynamicObject mainPos = queryMainPosByEmployees[0];

                DynamicObject researcher = generateResearcher();
                DynamicObject employeeById = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId, "gender");
                researcher.set("gender", employeeById.get("gender.id"));
                // worklocation is filled only when the main position has a workplace property and
                // that value is not empty; otherwise the field stays empty.
                if(mainPos.containsProperty("workplace") && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))){
                    researcher.set("worklocation", mainPos.getDynamicObject("workplace").getString("name"));
                }

                // Seniority is the assignment's comserviceyear truncated toward zero to one
                // decimal and stored as text, so 7.86 becomes "7.8" and 3 becomes "3.0".
                DynamicObject comserviceyearDyn = IAssignmentWrapperService.getInstance().queryPerserlenByAssignmentId(mainPos.getLong("assignment.id"), "comserviceyear");
                if (!HRObjectUtils.isEmpty(comserviceyearDyn)) {
                    BigDecimal decimal = comserviceyearDyn.getBigDecimal("comserviceyear");
                    researcher.set("seniority", decimal.setScale(1, BigDecimal.ROUND_DOWN).toString());
                }
                // Both labor-relation fields stay unset when the employee has no labor-relation
                // record.
                DynamicObject laborrelstatusDyn = IEmployeeWrapperService.getInstance().queryEmpentrelByEmployeeId(employeeId, "laborreltype,laborrelstatus");
                if (!HRObjectUtils.isEmpty(laborrelstatusDyn)) {
                    researcher.set("empstatus", laborrelstatusDyn.getDynamicObject("laborreltype"));
                    researcher.set("laborrelstatus", laborrelstatusDyn.getDynamicObject("laborrelstatus"));
                }
                researcher.set("fullname", mainPos.getString("employee.name"));
                researcher.set("fullnumber", mainPos.getString("employee.empnumber"));
                researcher.set("company", mainPos.get("company"));
                researcher.set("employee", mainPos.get("employee"));
                researcher.set("empposorgrel", mainPos);
                // Unlike createResearcherObjectByEmployeeId, the org is taken from the caller's
                // form object and not from the assignment.
                researcher.set("org", formObject.get("org.id"));
                researcher.set("adminorg", mainPos.get("adminorg"));
                researcher.set("position", mainPos.get("position"));
                researcher.set("job", mainPos.get("job"));
                researcher.set("name", mainPos.getString("employee.name"));
                // The code-rule service gets the record with the fields above already set. Its
                // number is stored before the status fields are filled.
                researcher.set("number", CodeRuleServiceHelper.getNumber("soebs_researchernew", researcher, null));
                // Survey status "B" is used here, while the batch builder uses "A". Both count as
                // in progress in validateInWay, validateEmployeesInWay and getAllInWayEmployees.
                researcher.set("surverystatus", "B");
                researcher.set("status", "A");
                researcher.set("creator", 0L);
                researcher.set("modifier", 0L);
                Date date = new Date();
                researcher.set("createtime", date);
                researcher.set("modifytime", date);
                // researchresult "3" keeps a new record out of queryHasResultResOfTaskId, which
                // only returns results "0" and "1".
                researcher.set("researchresult", "3");
                researcher.set("enable", "1");
                // baksurvey is set before the JSON items are applied. initBakSurvey only ever sets
                // it to "1", so it stays "1" for every record built here.
                researcher.set("baksurvey", "1");
                // The entries and survey fields must be filled before saveOne, so they are saved
                // together with the main record.
                this.initOtherInfo(researcher,jsonObjectList);
                return RESEARCHER.saveOne(researcher);
        }
        return null;
    }

    /**
     * Applies the items in list order to one record. Training and recommendation rows are added
     * for each item that is not a duplicate, while scalar fields keep the first non-empty value
     * found. With an empty list, bakapply becomes "0" and neither baktraininfo nor bakrecominfo is
     * touched.
     */
    private void initOtherInfo(DynamicObject researcher, List<JSONObject> jsonObjectList) {
        DynamicObjectCollection trainInfoCollection = researcher.getDynamicObjectCollection("traininfo");
        //"recominfo"
        DynamicObjectCollection recommendInfoEntity = researcher.getDynamicObjectCollection("recominfo");
        //appdate
        researcher.set("bakapply","0");
        for (int index = 0; index < jsonObjectList.size(); index++){
            //traintarget
            initTrainEntityInfo(jsonObjectList, index, trainInfoCollection,researcher);
            //recomorgtype
            initRecommendEntityInfo(jsonObjectList, index, recommendInfoEntity,researcher);
            // The first non-null appdate wins. With items whose appdate is null, D2 and D3,
            // appdate becomes D2 and bakapply "1"; D3 is ignored because the field is already set.
            Date appDate = jsonObjectList.get(index).getDate("appdate");
            if(appDate != null){
                if(researcher.getDate("appdate") == null){
                    researcher.set("appdate",appDate);
                    researcher.set("bakapply","1");
                }
            }
            // Both helpers run for every item, but each field they fill is written only while it
            // is still empty, so later items cannot overwrite earlier ones.
            this.initBakSurvey(jsonObjectList,index,researcher);
            this.initBakReport(jsonObjectList,index,researcher);
        }
    }

    /**
     * Copies the group leader, group members, research conclusion, group opinion and report
     * description from one item into the record. Each is written only if the record's field is
     * still empty or zero, so the earliest item that has a value wins.
     */
    private void initBakReport(List<JSONObject> jsonObjectList, int index, DynamicObject researcher) {
        //是否研判小组  取一次
        JSONObject groupleader = jsonObjectList.get(index).getJSONObject("groupleader");
        // The JSON object must carry an "id" key. A leader already set to a non-zero id is kept.
        if(groupleader != null && groupleader.containsKey("id")){
            if(researcher.getLong("groupleader") == 0){
                researcher.set("groupleader",groupleader.getLong("id"));
            }
        }
        JSONArray groupmember = jsonObjectList.get(index).getJSONArray("groupmember");
        // Members are taken from the first item whose array is non-empty, and only while the
        // record has no member rows yet.
        if(groupmember != null && groupmember.size() > 0){
            if(researcher.getDynamicObjectCollection("groupmember").isEmpty()){
                DynamicObjectCollection groupMemberCollection = researcher.getDynamicObjectCollection("groupmember");
                for (Object groupObj : groupmember) {
                    // Each array element is read as a JSON object. Members whose id is missing or
                    // 0 are skipped, so an array holding only such ids leaves the collection
                    // empty, and a later item can still fill it.
                    Long aLong = ((JSONObject) groupObj).getLong("id");
                    if(aLong != null && !aLong.equals(0L)){
                        DynamicObject groupItem = groupMemberCollection.addNew();
                        groupItem.set("fbasedataid",aLong);
                    }
                }
                // The same collection instance is set back on the record after the rows are added
                // to it.
                researcher.set("groupmember",groupMemberCollection);
            }
        }
        String researchresult = jsonObjectList.get(index).getString("researchresult");
        if(StringUtils.isNotEmpty(researchresult)){
            if(StringUtils.isEmpty(researcher.getString("researchconclusion"))){
                // The item's value is a key that is looked up through ProcessResult, and the
                // enum's code is what gets stored, not the raw text.
                researcher.set("researchconclusion", ProcessResult.getEnum(researchresult).code);
            }
        }
        String groupopinion = jsonObjectList.get(index).getString("groupopinion");
        if(StringUtils.isNotEmpty(groupopinion)){
            if(StringUtils.isEmpty(researcher.getString("groupopinion"))){
                researcher.set("groupopinion", groupopinion);
            }
        }
        String rereportdesc = jsonObjectList.get(index).getString("rereportdesc");
        if(StringUtils.isNotEmpty(rereportdesc)){
            if(StringUtils.isEmpty(researcher.getString("rereportdesc"))){
                researcher.set("rereportdesc", rereportdesc);
            }
        }
    }

    /**
     * Fills three groups of survey fields from one item: the meeting (remeet*), the talk, and the
     * personnel-file review. A field is written only when it is still empty on the record, and
     * each group flag is raised only when this call actually wrote one of its fields.
     */
    private void initBakSurvey(List<JSONObject> jsonObjectList, int index,DynamicObject researcher) {
        // These flags are local to one item. A later item whose values land on fields that are
        // already filled raises none of them, but flags set by an earlier item stay "1" because
        // nothing resets them.
        boolean hasData = false;
        boolean hasresearchmeet = false;
        boolean hasResearchtalk = false;
        boolean hasPersonfilereview = false;
        //访谈、复核、座谈会 访谈情况取一次即可
        String remeetSubjcet = jsonObjectList.get(index).getString("remeetsubjcet");
        if(StringUtils.isNotEmpty(remeetSubjcet)){
            if(StringUtils.isEmpty(researcher.getString("remeetsubjcet"))){
                researcher.set("remeetsubjcet", remeetSubjcet);
                hasData = true;
                hasresearchmeet = true;
            }
        }
        Date remeetTime = jsonObjectList.get(index).getDate("remeettime");
        if(remeetTime != null){
            if(researcher.getDate("remeettime") == null){
                researcher.set("remeettime", remeetTime);
                hasData = true;
                hasresearchmeet = true;
            }
        }
        String remeetLocation = jsonObjectList.get(index).getString("remeetlocation");
        if(StringUtils.isNotEmpty(remeetLocation)){
            if(StringUtils.isEmpty(researcher.getString("remeetlocation"))){
                researcher.set("remeetlocation", remeetLocation);
                hasData = true;
                hasresearchmeet = true;
            }
        }
        String remeetConclusion = jsonObjectList.get(index).getString("remeetconclusion");
        if(StringUtils.isNotEmpty(remeetConclusion)){
            if(StringUtils.isEmpty(researcher.getString("remeetconclusion"))){
                // The conclusion is stored as the ProcessResult code for the item's key.
                // talkopinion and reviewopinion below are handled the same way.
                researcher.set("remeetconclusion", ProcessResult.getEnum(remeetConclusion).code);
                hasData = true;
                hasresearchmeet = true;
            }
        }
        String remeetilluStrate = jsonObjectList.get(index).getString("remeetillustrate");
        if(StringUtils.isNotEmpty(remeetilluStrate)){
            if(StringUtils.isEmpty(researcher.getString("remeetillustrate"))){
                researcher.set("remeetillustrate", remeetilluStrate);
                hasData = true;
                hasresearchmeet = true;
            }
        }
        // If item 0 has a talkdate, it sets talkdate and researchtalk "1". If item 1 carries
        // another talkdate, it is ignored and raises no flag.
        Date talkdate = jsonObjectList.get(index).getDate("talkdate");
        if(talkdate != null){
            if(researcher.getDate("talkdate") == null){
                researcher.set("talkdate", talkdate);
                hasData = true;
                hasResearchtalk = true;
            }
        }
        String talkLocation = jsonObjectList.get(index).getString("talklocation");
        if(StringUtils.isNotEmpty(talkLocation)){
            if(StringUtils.isEmpty(researcher.getString("talklocation"))){
                researcher.set("talklocation", talkLocation);
                hasData = true;
                hasResearchtalk = true;
            }
        }
        String talkopinion = jsonObjectList.get(index).getString("talkopinion");
        if(StringUtils.isNotEmpty(talkopinion)){
            if(StringUtils.isEmpty(researcher.getString("talkopinion"))){
                researcher.set("talkopinion", ProcessResult.getEnum(talkopinion).code);
                hasData = true;
                hasResearchtalk = true;
            }
        }
        String talkillustrate = jsonObjectList.get(index).getString("talkillustrate");
        if(StringUtils.isNotEmpty(talkillustrate)){
            if(StringUtils.isEmpty(researcher.getString("talkillustrate"))){
                researcher.set("talkillustrate", talkillustrate);
                hasData = true;
                hasResearchtalk = true;
            }
        }
        Date reviewdate = jsonObjectList.get(index).getDate("reviewdate");
        if(reviewdate != null){
            if(researcher.getDate("reviewdate") == null){
                researcher.set("reviewdate", reviewdate);
                hasData = true;
                hasPersonfilereview = true;
            }
        }
        // The JSON key and the record field are both spelled "reviwer". The item's object must
        // contain an "id" key, and an existing non-zero reviewer is kept.
        JSONObject reviwer = jsonObjectList.get(index).getJSONObject("reviwer");
        if(reviwer != null && reviwer.containsKey("id")){
            if(researcher.getLong("reviwer") == 0){
                researcher.set("reviwer", reviwer.getLong("id"));
                hasData = true;
                hasPersonfilereview = true;
            }
        }
        String reviewopinion = jsonObjectList.get(index).getString("reviewopinion");
        if(StringUtils.isNotEmpty(reviewopinion)){
            if(StringUtils.isEmpty(researcher.getString("reviewopinion"))){
                researcher.set("reviewopinion", ProcessResult.getEnum(reviewopinion).code);
                hasData = true;
                hasPersonfilereview = true;
            }
        }
        String reviewillustrate = jsonObjectList.get(index).getString("reviewillustrate");
        if(StringUtils.isNotEmpty(reviewillustrate)){
            if(StringUtils.isEmpty(researcher.getString("reviewillustrate"))){
                researcher.set("reviewillustrate", reviewillustrate);
                hasData = true;
                hasPersonfilereview = true;
            }
        }
        //只要任务里面有一项数据，任务里面都应该有数据(多个)
        if(hasData){
            // baksurvey is only ever raised to "1" here and is never cleared.
            researcher.set("baksurvey", "1");
        }
        if(hasresearchmeet){
            researcher.set("researchmeet", "1");
        }
        if(hasResearchtalk){
            researcher.set("researchtalk", "1");
        }
        if(hasPersonfilereview){
            researcher.set("personfilereview", "1");
        }
    }

    /**
     * Builds one candidate recommendation row from the item and adds it unless an identical row
     * already exists. A duplicate returns early and leaves "bakrecominfo" unchanged.
     */
    private void initRecommendEntityInfo(List<JSONObject> jsonObjectList, int index, DynamicObjectCollection recommendInfoEntity,DynamicObject researcher) {
        boolean hasData = false;
        // A missing type becomes an empty string. That empty string is what the lookup on
        // RecommendOrgType receives in both the duplicate check and the new row.
        String recommendOrgType = Optional.ofNullable(jsonObjectList.get(index).getString("recomorgtype")).orElse("");
        if(StringUtils.isNotEmpty(recommendOrgType)){
            hasData = true;
        }
        JSONObject recommendOrgJson = jsonObjectList.get(index).getJSONObject("recomorg");
        long recommendOrgId = 0L;
        String recommendOrgName = StringUtils.EMPTY;
        // When the organization object carries an id, its id and name are used and the free-text
        // recomorgtext is ignored. Otherwise the id stays 0 and the text field supplies the name.
        if(recommendOrgJson != null && recommendOrgJson.containsKey("id")){
            recommendOrgId = recommendOrgJson.getLong("id");
            recommendOrgName = recommendOrgJson.getString("name");
            hasData = true;
        } else {
            recommendOrgName = Optional.ofNullable(jsonObjectList.get(index).getString("recomorgtext")).orElse("");
            if(StringUtils.isNotEmpty(recommendOrgName)){
                hasData = true;
            }
        }


        //recomer
        JSONObject recommends = jsonObjectList.get(index).getJSONObject("recomer");
        long recommendId = 0L;
        String recommendName = StringUtils.EMPTY;
        // The recommender is handled the same way: an object with an id wins, and otherwise
        // recomerout is used as text with an id of 0.
        if(recommends != null && recommends.containsKey("id")){
            recommendId = recommends.getLong("id");
            recommendName = recommends.getString("name");
            hasData = true;
        } else {
            recommendName = Optional.ofNullable(jsonObjectList.get(index).getString("recomerout")).orElse("");
            if(StringUtils.isNotEmpty(recommendName)){
                hasData = true;
            }
        }
        //recomeva
        String recommendReason = Optional.ofNullable(jsonObjectList.get(index).getString("recomeva")).orElse("");
        if(StringUtils.isNotEmpty(recommendReason)){
            hasData = true;
        }
        //recomdate
        Date recommendDate = jsonObjectList.get(index).getDate("recomdate");
        if(recommendDate != null){
            hasData = true;
        }
        // These are effectively final copies so the stream lambdas below can capture the values.
        long finalRecommendOrgId = recommendOrgId;
        long finalRecommendId = recommendId;
        String finalRecommendOrgName = recommendOrgName;
        String finalRecommendName = recommendName;
        // A row matches only if all seven columns agree. The type is compared by enum code, the
        // ids with ==, the three texts after trimming (with blank treated as absent), and the date
        // with equals. So " ACME" and "ACME" count as the same row.
        Optional<DynamicObject> matchData = recommendInfoEntity.stream()
                .filter(dy -> Objects.equals(dy.getString("recomorgtype"), RecommendOrgType.getEnum(recommendOrgType).code))
                .filter(dy -> dy.getLong("recomorg") == finalRecommendOrgId)
                .filter(dy -> this.mulStrEqual(dy.getString("recomorgtext"), finalRecommendOrgName))
                .filter(dy -> dy.getLong("recomer") == finalRecommendId)
                .filter(dy -> this.mulStrEqual(dy.getString("recomerout"), finalRecommendName))
                .filter(dy -> this.mulStrEqual(dy.getString("recomeva"), recommendReason))
                .filter(dy -> Objects.equals(dy.getDate("recomdate"), recommendDate))
                .findFirst();
        if(matchData.isPresent()){
            return;
        }
        // Every non-duplicate item rewrites "bakrecominfo"; an item without data gives "0" only
        // while no recommendation row exists.
        if(hasData){
            // The stored text for the organization and the recommender is the name from the JSON
            // object when an id was given. A later item with the same id and name therefore
            // matches this row.
            DynamicObject recommendObj = recommendInfoEntity.addNew();
            recommendObj.set("recomorgtype", RecommendOrgType.getEnum(recommendOrgType).code);
            recommendObj.set("recomorg", recommendOrgId);
            recommendObj.set("recomorgtext", recommendOrgName);
            recommendObj.set("recomer", recommendId);
            recommendObj.set("recomerout", recommendName);
            recommendObj.set("recomeva", recommendReason);
            recommendObj.set("recomdate", recommendDate);
            researcher.set("bakrecominfo","1");
        }else {
            researcher.set("bakrecominfo", recommendInfoEntity.isEmpty() ? "0" : "1");
        }
    }

    /**
     * Adds one training row from item index unless a row with the same target id, measure id and
     * trimmed description already exists. "baktraininfo" is set the same way as the
     * recommendation flag.
     */
    private void initTrainEntityInfo(List<JSONObject> jsonObjectList, int index, DynamicObjectCollection trainInfoCollection,DynamicObject researcher) {
        JSONObject trainTargets = jsonObjectList.get(index).getJSONObject("traintarget");
        boolean hasData = false;
        long trainTarget = 0L;
        // The object must contain an "id" key. Without it the target stays 0, which is also how
        // the duplicate check reads a row with no target.
        if(trainTargets != null && trainTargets.containsKey("id")){
            trainTarget = trainTargets.getLong("id");
            hasData = true;
        }
        //trainmeasure
        JSONObject trainMeasures = jsonObjectList.get(index).getJSONObject("trainmeasure");
        long trainMeasure = 0L;
        if(trainMeasures != null && trainMeasures.containsKey("id")){
            trainMeasure = trainMeasures.getLong("id");
            hasData = true;
        }
        //traindesc
        String trainDesc = Optional.ofNullable(jsonObjectList.get(index).getString("traindesc")).orElse("");
        if(StringUtils.isNotEmpty(trainDesc)){
            hasData = true;
        }
        //调整以上数据在当前单据是都存在，如：存在则跳过，否则新增一行
        long finalTrainMeasure = trainMeasure;
        long finalTrainTarget = trainTarget;
        // If a row holds target 5, measure 0 and description "a", an item with target 5, no
        // measure and description " a " matches it after trimming, so no row is added.
        Optional<DynamicObject> matchData = trainInfoCollection.stream()
                .filter(dy -> dy.getLong("traintarget") == finalTrainTarget)
                .filter(dy -> dy.getLong("trainmeasure") == finalTrainMeasure)
                .filter(dy -> this.mulStrEqual(dy.getString("traindesc"), trainDesc))
                .findFirst();
        if(matchData.isPresent()){
            return;
        }
        if(hasData){
            DynamicObject trainInfo = trainInfoCollection.addNew();
            trainInfo.set("traintarget", trainTarget);
            trainInfo.set("trainmeasure", trainMeasure);
            trainInfo.set("traindesc", trainDesc);
            researcher.set("baktraininfo","1");
        }else {
            // For an item with no training data, the flag only reports whether rows exist. An
            // empty collection gives "0", and any existing row gives "1".
            researcher.set("baktraininfo", trainInfoCollection.isEmpty() ? "0" : "1");
        }
    }

    /**
     * Returns true when both strings are equal after trimming, treating null, "" and
     * whitespace-only text as the same absent value. For example, " x" equals "x ", and "  "
     * equals null.
     */
    private boolean mulStrEqual(String sour,String target){
        sour = this.processString(sour);
        target = this.processString(target);
        return Objects.equals(sour,target);
    }

    /**
     * Returns the trimmed text, or null when the input is null, empty, or becomes empty after
     * trimming.
     */
    private String processString(String str){
        if(StringUtils.isEmpty(str)){
            return null;
        }
        str = str.trim();
        return StringUtils.isEmpty(str) ? null : str;
    }

    /**
     * Batch form of createResearcherByEmployeeId. Every lookup is passed in instead of queried,
     * and the record is returned without being saved. It returns null when mainPos is empty. Each
     * of the other inputs may be empty, and then its fields stay unset.
     */
    public DynamicObject createResearcherObjectByEmployeeId(DynamicObject mainPos,DynamicObject serviceLength,DynamicObject empentrelDyn,
                                                            DynamicObject employeeDyn, DynamicObject assignmentDyn){
        if(!HRObjectUtils.isEmpty(mainPos)){
                DynamicObject researcher = generateResearcher();
                if(!HRObjectUtils.isEmpty(employeeDyn)){
                    researcher.set("gender", employeeDyn.get("gender.id"));
                }
                if(mainPos.containsProperty("workplace") && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))){
                    researcher.set("worklocation", mainPos.getDynamicObject("workplace").getString("name"));
                }

                if (!HRObjectUtils.isEmpty(serviceLength)) {
                    BigDecimal decimal = serviceLength.getBigDecimal("comserviceyear");
                    researcher.set("seniority", decimal.setScale(1, BigDecimal.ROUND_DOWN).toString());
                }

                if (!HRObjectUtils.isEmpty(empentrelDyn)) {
                    researcher.set("empstatus", empentrelDyn.getDynamicObject("laborreltype"));
                    researcher.set("laborrelstatus", empentrelDyn.getDynamicObject("laborrelstatus"));
                }

                researcher.set("fullname", mainPos.getString("employee.name"));
                researcher.set("fullnumber", mainPos.getString("employee.empnumber"));
                researcher.set("company", mainPos.get("company"));
                researcher.set("employee", mainPos.getDynamicObject("employee"));
                researcher.set("empposorgrel", mainPos);
                if(!HRObjectUtils.isEmpty(assignmentDyn)){
                    // The org comes from the assignment's org id. With no assignment object, org
                    // stays unset.
                    researcher.set("org", assignmentDyn.getLong("org.id"));
                }

                researcher.set("adminorg", mainPos.get("adminorg"));
                researcher.set("position", mainPos.get("position"));
                researcher.set("job", mainPos.get("job"));
                researcher.set("name", mainPos.getString("employee.name"));
                researcher.set("number", CodeRuleServiceHelper.getNumber("soebs_researchernew", researcher, null));
                // Survey status "A" is used here, unlike the "B" used by
                // createResearcherByEmployeeId. No JSON items are applied and baksurvey is not
                // set; saveResearchResult sets the bak* flags afterwards.
                researcher.set("surverystatus", "A");
                researcher.set("status", "A");
                researcher.set("creator", 0L);
                researcher.set("modifier", 0L);
                Date date = new Date();
                researcher.set("createtime", date);
                researcher.set("modifytime", date);
                researcher.set("enable", "1");
                researcher.set("researchresult", "3");
                return researcher;
        }
        return null;
    }

    /**
     * @param reportApprBillno 报审单编号
     * @return void
     * @Description 报审单提交后填充报审单信息
     */
    @Deprecated
    public void updateResearcherByReportApprBillno(String reportApprBillno,Long reportApprId) {
        // Matches records by bill number, then writes the given report-approval id onto every
        // match. If nothing matches, no update runs.
        DynamicObject[] query = RESEARCHER.query("id,reportapprid,reportapprbillno", new QFilter("reportapprbillno", QCP.equals, reportApprBillno).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject object : query){
                object.set("reportapprid",reportApprId);
            }
            RESEARCHER.update(query);
        }
    }

    /**
     * @param reportApprBillno 报审单编号
     * @return void
     * @Description 报审单提交后填充报审单信息
     */
    public void updateResearcherByRserentityResearcherId(DynamicObject[] researcherDyn, String reportApprBillno, Long reportApprId) {
        if(!ArrayUtils.isEmpty(researcherDyn)){
            for (DynamicObject object : researcherDyn){
                object.set("reportapprbillno", reportApprBillno);
                object.set("reportapprid",reportApprId);
            }
            RESEARCHER.update(researcherDyn);
        }
    }

    /**
     * @param researchers 任务挂载人员列表
     * @return void
     * @Description 报审单启用结束填充报审单人员信息
     */
    public void updateResearchers(List<DynamicObject> researchers) {
        // The list must not be null. An empty list skips the update call.
        if(researchers.isEmpty()){
            return;
        }
        RESEARCHER.update(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * @param researcherIds researcher list
     * @return 被调研人员，id集合为空时返回null
     * @description 查询被调研人员
     */
    public DynamicObject[] queryResearchers(List<Long> researcherIds) {
        if(researcherIds.isEmpty()){
            return null;
        }
        // Loads the full objects by primary key, including their entry collections.
        return RESEARCHER.loadDynamicObjectArray(researcherIds.toArray());
    }

    /**
     * Loads one full record by primary key.
     */
    public DynamicObject queryResearcher(Long researcherId) {
        return RESEARCHER.loadSingle(researcherId);
    }

    /**
     * Returns only surverystatus and approvestatus for one id. A List argument binds to the List
     * overload, and any other argument, including a Long, binds here.
     */
    public DynamicObject queryResearchers(Object researcherId) {
        return RESEARCHER.queryOne("surverystatus,approvestatus",researcherId);
    }

    /**
     * Returns the employee ids of records not attached to any report approval (reportapprid 0)
     * that have survey status "A". An employee with several such records appears once per record.
     */
    public List<Long> getExistingEmployee(){
        DynamicObject[] query = RESEARCHER.query("employee.id",new QFilter("reportapprid", QCP.equals, 0L)
                .and("surverystatus", QCP.equals, "A")
                .toArray());
        return Arrays.stream(query).map(q -> q.getLong("employee.id")).collect(Collectors.toList());
    }


    /**
     * @param researcherIds,reportApprId,reportApprBillno res初始化上报单信息
     * @return void
     * @description res提交报审单初始化报审单信息
     */
    public void updateReportapprWhenSubmit(List<Long> researcherIds, Long reportapprid,String reportApprBillno) {
        // Attaches the listed researchers to a report approval by id and bill number. Ids that
        // match no record are ignored.
        DynamicObject[] query = RESEARCHER.query("id,reportapprid,reportapprbillno",new QFilter("id",QCP.in,researcherIds).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject newObj : query){
                newObj.set("reportapprid",reportapprid);
                newObj.set("reportapprbillno",reportApprBillno);
            }
            RESEARCHER.update(query);
        }
    }



    /**
     * @param researcherIds 调研人员id集合
     * @param statusEnum 报审单状态
     * @return void
     * @description 通过报审单修改调研人员调研状态
     */
    public void updateSurveryAndApproveStatusByReportappr(List<Long> researcherIds,ReportAppr2ResearcherStatusEnum statusEnum) {
        // Both status fields take the pair that the enum value supplies. Ids with no record are
        // skipped, and no update runs when nothing matches.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",new QFilter("id",QCP.in,researcherIds).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject newObj : query){
                newObj.set("surverystatus",statusEnum.getSurveryStatus());
                newObj.set("approvestatus",statusEnum.getApproveStatus());
            }
            RESEARCHER.update(query);
        }
    }

    public void updateSurveryAndApproveStatusByReportapprId(Long reportapprId,ReportAppr2ResearcherStatusEnum statusEnum) {

        // Same status change as the id-list version, but it selects every record attached to one
        // report approval.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",new QFilter("reportapprid",QCP.equals,reportapprId).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject newObj : query){
                newObj.set("surverystatus",statusEnum.getSurveryStatus());
                newObj.set("approvestatus",statusEnum.getApproveStatus());
            }
            RESEARCHER.update(query);
        }
    }

    public void updateSurveryAndApproveStatusByReportapprIds(List<Long> reportapprIds,ReportAppr2ResearcherStatusEnum statusEnum) {
        // Selects the records attached to any of the given report approvals.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",new QFilter("reportapprid",QCP.in,reportapprIds).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject newObj : query){
                newObj.set("surverystatus",statusEnum.getSurveryStatus());
                newObj.set("approvestatus",statusEnum.getApproveStatus());
            }
            RESEARCHER.update(query);
        }
    }

    public void discardSurveryAndApproveStatusByReportapprIds(List<Long> reportapprIds,ReportAppr2ResearcherStatusEnum statusEnum) {
        // Besides setting the status pair, this detaches each record by clearing reportapprid to 0
        // and the bill number to "". The record then counts as unattached in getExistingEmployee's
        // reportapprid filter.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus,reportapprid,reportapprbillno",new QFilter("reportapprid",QCP.in,reportapprIds).toArray());
        if(!ArrayUtils.isEmpty(query)){
            for (DynamicObject newObj : query){
                newObj.set("surverystatus",statusEnum.getSurveryStatus());
                newObj.set("approvestatus",statusEnum.getApproveStatus());
                newObj.set("reportapprid",0L);
                newObj.set("reportapprbillno","");
            }
            RESEARCHER.update(query);
        }
    }

    public Boolean validateInWay(Long employeeId){
        // Only the newest record of the employee is checked, ordered by createtime descending. If
        // an older record is "A" and the newest is "C", the result is false. No record also gives
        // false.
        DynamicObject one = RESEARCHER.queryOne("id,approvestatus,surverystatus",new QFilter("employee",QCP.equals,employeeId).toArray(),"createtime desc");
        if(!Objects.isNull(one) && one.containsProperty("surverystatus")) {
            String surveryStatus = one.getString("surverystatus");
            return "A".equals(surveryStatus) || "B".equals(surveryStatus) || "E".equals(surveryStatus) || "D".equals(surveryStatus);
        }
        return Boolean.FALSE;
    }
    /**
     * @param employeeIds 人员id集合
     * @return 调研中的被调研人
     * @description 获取调研中的人员集合
     */
    public DynamicObject[] validateEmployeesInWay(List<Long> employeeIds){
        // The four status checks are joined with or into one filter, which is then anded with the
        // employee condition as a single group.
        QFilter qFilter=new QFilter("surverystatus",QCP.equals, "A");
        qFilter=qFilter.or("surverystatus",QCP.equals, "B");
        qFilter=qFilter.or("surverystatus",QCP.equals,"E");
        qFilter=qFilter.or("surverystatus",QCP.equals,"D");
        DynamicObject[] query = RESEARCHER.query("id,fullname,approvestatus,surverystatus,employee", new QFilter("employee",QCP.in,employeeIds).and(qFilter).toArray(),"createtime desc");
        return query;
    }

    /**
     * Maps employee id to name for in-progress records (A, B, E or D) that are attached to a
     * different report approval. Records with reportapprid 0 or equal to currentReportId are left
     * out.
     */
    public Map<Long,String> batchValidateInWayByResearchers(List<Long> employeeIds,Long currentReportId){
        Map<Long,String> employeeInWays = Maps.newHashMapWithExpectedSize(16);
        // For employee 10 with records r1 (reportapprid equal to currentReportId), r2
        // (reportapprid 0) and r3 (reportapprid 77, status B), only r3 passes, giving {10: name}.
        QFilter status = new QFilter("reportapprid",QCP.not_equals,currentReportId);
        QFilter finalStatus = status.and("reportapprid",QCP.not_equals,0);
        DynamicObject[] objects = RESEARCHER.query("id,employee,approvestatus,surverystatus", new QFilter("employee.id",QCP.in,employeeIds).and(finalStatus).toArray());
        for(DynamicObject one: objects) {
            if(!Objects.isNull(one) && one.containsProperty("surverystatus")) {
                String surveryStatus = one.getString("surverystatus");
                if("A".equals(surveryStatus) || "B".equals(surveryStatus) || "E".equals(surveryStatus) || "D".equals(surveryStatus)){
                    // Several matching records of one employee write the same key, so the map
                    // holds one entry per employee.
                    employeeInWays.put(one.getDynamicObject("employee").getLong("id"),one.getDynamicObject("employee").getString("name"));
                }
            }
        }
        return employeeInWays;
    }

    /**
     * Scans the whole entity, not just a set of employees, for records whose survey status is A,
     * B, E or D, and returns their distinct employee ids.
     */
    public Set<Long> getAllInWayEmployees(){
        QFilter qFilter=new QFilter("surverystatus",QCP.equals, "A");
        qFilter=qFilter.or("surverystatus",QCP.equals, "B");
        qFilter=qFilter.or("surverystatus",QCP.equals,"E");
        qFilter=qFilter.or("surverystatus",QCP.equals,"D");
        DynamicObject[] query = RESEARCHER.query("id,employee,approvestatus,surverystatus", qFilter.toArray());
        Set<Long> collect = Sets.newHashSetWithExpectedSize(10);
        List<Long> rEmployees = Arrays.stream(query).filter(dynamicObject -> {
            // Records with an empty employee reference are dropped before the id is read.
            if(HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("employee"))){
                return false;
            }
            return true;
        }).map(q -> q.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        if(!rEmployees.isEmpty()){
            collect.addAll(rEmployees);
        }
        return collect;
    }

    /**
     * @param researchers 调研id集合
     * @return void
     * @description 删除临时人员调研信息
     */
    public void deleteTempResearchers(List<Long> researchers) {
        // Deletes by primary key. An empty list returns without calling delete, and the list must
        // not be null.
        if(researchers.isEmpty()){
            return;
        }
        RESEARCHER.delete(researchers.toArray());
    }

    @Deprecated
    public List<Long> validateInWayByAppFormId(Long reportApprId){
        // Returns the employees of records under the given report approval whose approvestatus is
        // "D", or an empty list when there are none.
        DynamicObject[] employeeIds = RESEARCHER.query("id,employee,surverystatus", new QFilter("reportapprid", QCP.equals,reportApprId).and("approvestatus", QCP.equals,"D").toArray());
        if(!ArrayUtils.isEmpty(employeeIds)){
            return Arrays.stream(employeeIds).map(employee -> employee.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        }
        return Lists.newArrayListWithCapacity(0);
    }

    @Deprecated
    public List<Long> validateInWayByOrgId(Long orgId){
        // Same lookup as the report-approval version, keyed by org id instead.
        DynamicObject[] employeeIds = RESEARCHER.query("id,employee,surverystatus", new QFilter("org.id", QCP.equals,orgId).and("approvestatus", QCP.equals,"D").toArray());
        if(!ArrayUtils.isEmpty(employeeIds)){
            return Arrays.stream(employeeIds).map(employee -> employee.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        }
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * @param billNo 报审单编号
     * @return
     * @description 查询当前报审单已经挂载的人员
     */
    public List<Long> queryAlreadyExistInEntryEmployees(String billNo){
        // A null or empty bill number returns an empty list without querying.
        if(StringUtils.isEmpty(billNo)){
            return Lists.newArrayListWithCapacity(0);
        }
        DynamicObject[] query = RESEARCHER.query("id,employee", new QFilter("reportapprbillno", QCP.equals,billNo).toArray());
        return Arrays.stream(query).map(employee -> employee.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
    }

    @Deprecated
    public List<Long> batchValidateInWay(List<Long> employeeIds){
        List<Long> employeeInWays = Lists.newArrayListWithCapacity(10);
        DynamicObject[] objects = RESEARCHER.query("id,employee,approvestatus,surverystatus", new QFilter("employee",QCP.in,employeeIds).toArray());
        List<Long> collect = Arrays.stream(objects).map(one1 -> one1.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        // The pool-file query receives the employee ids of every record found, whatever their
        // status.
        DynamicObject[] toBeInPoolObjs=ServiceFactory.getService(TobeIntoPoolFileQueryService.class).queryFileStatusByEmployeeIds(collect);
        for(DynamicObject one: objects) {
            if(!Objects.isNull(one) && one.containsProperty("approvestatus")) {
                String approveStatus = one.getString("approvestatus");
                if("D".equals(approveStatus)) {
                    employeeInWays.add(one.getDynamicObject("employee").getLong("id"));
                }
                for (DynamicObject toBeInPoolObj : toBeInPoolObjs) {
                    if(!Objects.isNull(toBeInPoolObj) && toBeInPoolObj.containsProperty("employee")){
                        String fileStatus = toBeInPoolObj.getString("filestatus");
                        if("C".equals(approveStatus) && "0".equals(fileStatus)){
                            employeeInWays.add(toBeInPoolObj.getDynamicObject("employee").getLong("id"));
                        }
                    }
                }
            }
        }
        return employeeInWays;
    }

    /**
     * Applies a research-result document to its task. It creates records for newly added
     * employees, copies the result onto those and onto the researchers being researched, marks the
     * not-researched ones, and deletes previously added researchers that the document no longer
     * lists. All writes happen at the end: save new records, update existing ones, then delete.
     */
    public void saveResearchResult(DynamicObject researchResultInfo){
        DynamicObject researchtaskInfo = researchResultInfo.getDynamicObject("researchtask");
        //查询研究任务对应的研究计划
        DynamicObject planInfo = researchPlanDomainService.queryResearchPlan(researchtaskInfo.getLong("researchplan_id"));
        // These are the task's existing researchers that were added during research (personsource
        // "1") and are still in status "A". Any of them missing from the add-person rows is
        // deleted at the end.
        DynamicObject[] allAddPerson = RESEARCHER.loadDynamicObjectArray(new QFilter("researchtask", QCP.equals, researchtaskInfo.getLong("id")).and("personsource",QCP.equals,"1").and("surverystatus",QCP.equals,"A").toArray());
        //要删除的新增调研人影子id
        List<Long> deletedPerson = new ArrayList<>(2);
        //处理后需要修改结果的人
        List<DynamicObject> updatePersonList = new ArrayList<>(2);
        DynamicObjectCollection inPlanEntity = researchResultInfo.getDynamicObjectCollection("inplanentity");
        DynamicObjectCollection addPersonEntity = researchResultInfo.getDynamicObjectCollection("addpersonentity");
        // Groups in-plan researcher ids by their research choice. Rows (r1,"1"), (r2,"0") and
        // (r3,"1") give {"1": [r1, r3], "0": [r2]}.
        Map<String, List<Long>> inPlanPersonMap = inPlanEntity.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject
                .getString("inplanifresearch"),Collectors
                .mapping(dynamicObject -> dynamicObject
                .getLong("inplanresearcher_id"),Collectors.toList())));
        // Researchers to receive the report content are the add-person rows that already point at
        // a record, plus the in-plan rows marked "1".
        List<Long> addResearcher = addPersonEntity.stream()
                .filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.get("addresearcher_id")))
                .map(obj -> obj.getLong("addresearcher_id"))
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(0)));
        if(!HRObjectUtils.isEmpty(inPlanPersonMap.get("1"))){
            addResearcher.addAll(inPlanPersonMap.get("1"));
        }
        // Add-person rows with a researcher id of 0 have no record yet, and a new one is built for
        // each.
        List<DynamicObject> needAddPerson = addPersonEntity.stream().filter(dynamicObject -> 0 == dynamicObject
                .getLong("addresearcher_id")).collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(0)));
        DynamicObject[] researchers = RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, addResearcher).toArray());
        List<DynamicObject> researcherList = Arrays.asList(researchers);
        List<DynamicObject> needAddPersonList = new ArrayList<>(2);
        List<Long> needAddPersonEmpIds = needAddPerson.stream().map(dynamicObject -> dynamicObject.getLong("addemployee_id")).collect(Collectors.toList());
        DynamicObject[] needAddPersonMainPos = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(needAddPersonEmpIds));
        // Each lookup is keyed for the loop below: main positions and labor relations by employee,
        // service lengths by assignment, employees and assignments by id. On a duplicate key the
        // first entry is kept.
        Map<Long, DynamicObject> needAddEmpPosMap = Arrays.stream(needAddPersonMainPos).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee_id"), dynamicObject -> dynamicObject,(k1,k2)-> k1));
        List<Long> needAddPersonIds = Arrays.stream(needAddPersonMainPos).map(dynamicObject -> dynamicObject.getLong("employee_id")).collect(Collectors.toList());
        List<Long> assignmentIds = Arrays.stream(needAddPersonMainPos).map(dynamicObject -> dynamicObject.getLong("assignment_id")).collect(Collectors.toList());
        DynamicObject[] employeesDyns = IEmployeeWrapperService.getInstance().queryEmployeesByIds(needAddPersonIds, "gender");
        DynamicObject[] assignmentsDyns = IAssignmentWrapperService.getInstance().queryAssignmentsByIds(assignmentIds,"org");
        DynamicObject[] perserlensDyns = IAssignmentWrapperService.getInstance().queryPerserlensByAssignmentIds(assignmentIds,"assignment,comserviceyear");
        DynamicObject[] empentrelDyns = IEmployeeWrapperService.getInstance().queryEmpentrelsByEmployeeIds(needAddPersonIds,"employee,laborreltype,laborrelstatus");
        Map<Long, DynamicObject> employeesMap = Arrays.stream(employeesDyns).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject,(k1, k2)-> k1));
        Map<Long, DynamicObject> assignmentsMap = Arrays.stream(assignmentsDyns).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject,(k1, k2)-> k1));
        Map<Long, DynamicObject> perserlensMap = Arrays.stream(perserlensDyns).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("assignment_id"), dynamicObject -> dynamicObject,(k1, k2)-> k1));
        Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelDyns).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee_id"), dynamicObject -> dynamicObject,(k1, k2)-> k1));
        //创建新增调研人的总表记录，待法层同意修改后保存
        for (DynamicObject person : needAddPerson) {
            //主任职信息、任职时间信息、人员信息、员工信息、合同信息、任职组织信息
            DynamicObject mainPos = needAddEmpPosMap.get(person.getLong("addemployee_id"));
            // The service-length and assignment maps are keyed by assignment id, and the
            // labor-relation and employee maps by employee id, all read from the main position.
            DynamicObject serviceLength = perserlensMap.get(mainPos.getLong("assignment.id"));
            DynamicObject empentrelDyn = empentrelMap.get(mainPos.getLong("employee.id"));
            DynamicObject employeeDyn = employeesMap.get(mainPos.getLong("employee.id"));
            DynamicObject assignmentDyn = assignmentsMap.get(mainPos.getLong("assignment.id"));
            //生成新调研人台账
            DynamicObject addPerson = this.createResearcherObjectByEmployeeId(mainPos,serviceLength,empentrelDyn,employeeDyn,assignmentDyn);
            //生成，研究计划，研究任务，单据id
            addPerson.set("researchplan", researchtaskInfo.getLong("researchplan_id"));
            addPerson.set("researchtask", researchtaskInfo.getLong("id"));
            // An explicit id is generated so the new record has its key before it is saved.
            addPerson.set("id", ID.genLongId());
            //是否需要调研，默认需要
            addPerson.set("ifresearch", "1");
            //人员来源，研究过程新增人
            addPerson.set("personsource", "1");
            //近期任职意向，直接生成，同步为研究计划上的值
            addPerson.set("baktraininfo", planInfo.getString("baktraininfo"));
            //报告单位意见
            addPerson.set("bakrecominfo", planInfo.getString("bakrecominfo"));
            //后备人才申请+干部选任申请表
            addPerson.set("bakapply", planInfo.getString("bakapply"));
            //干部考察6+1项内容
            addPerson.set("baksurvey", planInfo.getString("baksurvey"));
            // createtime is replaced by the add-person row's creation time, overriding the
            // builder's current time.
            addPerson.set("createtime", person.getDate("addcreatetime"));
            needAddPersonList.add(addPerson);
        }
        //将调研报告的相关内容遍历填充到新增调研人员中去
        this.assignResearchInfo(needAddPersonList,researchResultInfo);
        this.assignResearchInfo(researcherList,researchResultInfo);
        //不调研人员处理
        List<Long> noResearchPersonIds = HRObjectUtils.isEmpty(inPlanPersonMap.get("0")) ? new ArrayList<>(0) : inPlanPersonMap.get("0");
        DynamicObject[] noResearchPerson = RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, noResearchPersonIds).toArray());
        List<DynamicObject> noResearchPersonList = Arrays.asList(noResearchPerson);
        for (DynamicObject person : noResearchPersonList) {
            for (DynamicObject inplan : inPlanEntity) {
                // Both ids are primitive longs, so == compares values. Each matching row
                // overwrites the fields, and the last one wins.
                if(person.getLong("id") == inplan.getLong("inplanresearcher_id")){
                    //inplanifresearch
                    person.set("ifresearch", inplan.getString("inplanifresearch"));
                    //inplanreasontype
                    person.set("reasontype", inplan.getDynamicObject("inplanreasontype"));
                    //inplandesc
                    person.set("researcherdesc", inplan.get("inplandesc"));
                    person.set("researchresult", "2");
                }
            }
        }
        // If the task's added researchers are {101, 102} and the document's add-person rows
        // reference only 101, then 102 goes to the delete list.
        List<Long> allAddPersonIds = Arrays.stream(allAddPerson).map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        List<Long> addEntityResearcherIds = addPersonEntity.stream().filter
                (dynamicObject -> 0 != dynamicObject.getLong("addresearcher_id"))
                .map(dynamicObject -> dynamicObject.getLong("addresearcher_id"))
                .collect(Collectors.toList());
        //处理删除的影子人员数据部分
        for (Long allAddPersonId : allAddPersonIds) {
            if(!addEntityResearcherIds.contains(allAddPersonId)){
                deletedPerson.add(allAddPersonId);
            }
        }
        //处理完成之后入库
        //新增数据入库
        RESEARCHER.save(needAddPersonList.toArray(new DynamicObject[0]));
        updatePersonList.addAll(noResearchPersonList);
        updatePersonList.addAll(researcherList);
        RESEARCHER.update(updatePersonList.toArray(new DynamicObject[0]));
        //删除的影子人如果在，直接进行删除即可
        RESEARCHER.deleteByFilter(new QFilter("id",QCP.in,deletedPerson).toArray());
    }

    /**
     * Copies the research-result document onto each researcher, except identity, position, status
     * and flag fields. It then resets the research choice, replaces the group members, and applies
     * that researcher's row from the report entries.
     */
    private void assignResearchInfo(List<DynamicObject> researchers, DynamicObject researchInfo){
        DynamicObjectCollection reportEntity = researchInfo.getDynamicObjectCollection("reportentity");
        for (DynamicObject researcher : researchers) {
            //报告单中存在的值
            Set<String> ignoreFields = new HashSet<>(Arrays.asList("gender","worklocation","seniority","empstatus","empstatus_id","laborrelstatus",
                    "laborrelstatus_id","fullname","fullnumber","company","employee","employee_id","company_id","position_id","job_id",
                    "empposorgrel","empposorgrel_id","org","adminorg","adminorg_id","position","job","stposition","name","number",
                    "surverystatus","status","creator","modifier","createtime","modifytime","enable","researchresult","researchplan",
                    "researchplan_id","researchtask","id","ifresearch","personsource","baktraininfo","bakrecominfo","bakapply","baksurvey",
                    "createtime","org_id","gender_id"));
            // The document is the source and the researcher the target. Fields named in the set
            // are passed so they are skipped.
            HRDynamicObjectUtils.copy(researchInfo,researcher,ignoreFields);
            // After copying, every researcher handled here is marked as researched and has its
            // no-research reason cleared.
            researcher.set("ifresearch", "1");
            researcher.set("reasontype", null);
            //group member的内容需要进行重新取
            DynamicObjectCollection groupmember = researcher.getDynamicObjectCollection("groupmember");
            DynamicObjectCollection groupmemberInfo = researchInfo.getDynamicObjectCollection("groupmember");
            // An empty member list on the document sets the researcher's members to null.
            // Otherwise existing rows are cleared and rebuilt from the document's fbasedataid_id
            // values.
            if(!groupmemberInfo.isEmpty()) {
                if (!groupmember.isEmpty()) {
                    groupmember.clear();
                }
                groupmemberInfo.forEach(obj -> {
                    DynamicObject dynamicObject = groupmember.addNew();
                    dynamicObject.set("fbasedataid", obj.getLong("fbasedataid_id"));
                });
            } else {
                researcher.set("groupmember",null);
            }

            for (DynamicObject person : reportEntity) {
                // The report row is matched by employee id. A researcher with no matching row
                // keeps its previous researchresult and survey status, because both are in the
                // skip set.
                if(researcher.getLong("employee_id") == person.getLong("reemployee_id")){
                    //remeetconclusion
                    researcher.set("remeetconclusion", person.get("reremeetconclusion"));
                    //talkopinion
                    researcher.set("talkopinion", person.get("retalkopinion"));
                    //reviewopinion
                    researcher.set("reviewopinion", person.get("rereviewopinion"));
                    //研究结论改为引用单据上的reresearchresult
                    researcher.set("researchconclusion", person.get("reresearchresult"));
                    researcher.set("rereportdesc", person.get("redesc"));
                    researcher.set("surverystatus", "A");
                    // reresearchresult "1" maps to researchresult "0", and any other value,
                    // including empty, maps to "1". For example, a row with "1" makes the
                    // researcher returned by getTaskResearcher4Appr.
                    if("1".equals(person.getString("reresearchresult"))){
                        //看启没启用报告单的reresearchresult字段
                        researcher.set("researchresult", "0");
                    }else {
                        researcher.set("researchresult", "1");
                    }
                }
            }
        }
    }

    public void saveResearchers(List<DynamicObject> researchers){
        // Saves every object in the list in one call. The list must not be null.
        RESEARCHER.save(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * Restricts the employee F7 list to the reporting org's authorized employees, minus those
     * already in progress and those already selected on the form. With no reportorg parameter, it
     * returns without adding any filter.
     */
    public void employeeF7(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
        if(orgId == null){
            return;
        }
        // The candidate list comes from BakEmployeeApplicationService for the org and the form's
        // app id. It is changed in place by the removeAll below.
        List<Long> employeeIdList = ServiceFactory.getService(BakEmployeeApplicationService.class).matchAuthorScopeEmployee(Long.parseLong(orgId.toString()),view.getFormShowParameter().getAppId());
        if(employeeIdList != null && !employeeIdList.isEmpty()){
            ListShowParameter param = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Object selectedElementIdList = formShowParameter.getCustomParam("selectedElementIdList");
            Set<Long> filterEmployeeIds = new HashSet<>(this.getAllInWayEmployees());
            // selectedElementIdList is read as a JSON array of longs. Blank text is skipped.
            if(selectedElementIdList != null && selectedElementIdList.toString().trim().length()>0){
                //已存在的+已调研中
                filterEmployeeIds.addAll(JSON.parseArray(selectedElementIdList.toString(),Long.class));
            }
            if(filterEmployeeIds.size() > 0){
                // With candidates [1, 2, 3], in-progress {2} and selected "[3]", the list becomes
                // [1] and the F7 shows only employee 1.
                employeeIdList.removeAll(filterEmployeeIds);
                if(employeeIdList.size() == 0){
                    // 过滤后若为空，判断是否主动点击
                    if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                        view.showTipNotification(ResManager.loadKDString("当前呈报单位下无人员，请切换呈报单位。","ResearcherDomainService_0", "sihc-soebs-business", new Object[0]));
                        beforeF7SelectEvent.setCancel(true);
                        return;
                    }
                }

                QFilter matchDataRule = new QFilter("id", QCP.in, employeeIdList);
                param.getListFilterParameter().getQFilters().add(matchDataRule);
            }else {
                QFilter matchDataRule = new QFilter("id", QCP.in, employeeIdList);
                param.getListFilterParameter().getQFilters().add(matchDataRule);
            }
        }else {
            // With no candidates at all, the F7 is always cancelled, and the tip appears only when
            // it was opened by a click.
            if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                view.showTipNotification(ResManager.loadKDString("当前呈报单位下无人员，请切换呈报单位。","ResearcherDomainService_0", "sihc-soebs-business", new Object[0]));
            }
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * Fills the form model from the employee already chosen on it, using that employee's main
     * position, service length and labor relation. It stops early when no employee is chosen, or
     * logs an error when no main position is found.
     */
    public void initDefaultValue(IFormView view) {
        DynamicObject employeeObj = (DynamicObject)view.getModel().getDataEntity().getDynamicObject("employee");
        if (employeeObj == null) {
            return;
        }
        DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeObj.getPkValue()));
        if(queryMainPosByEmployees.length == 0) {
            LOG.error("ResearcherDomainService.initDefaultValue queryMainPosByEmployees is null");
            return;
        }
        IDataModel model = view.getModel();
        // Only the first main position is used.
        DynamicObject mainPos = queryMainPosByEmployees[0];
            model.setValue("gender",employeeObj.get("gender_id"));
            if(mainPos.containsProperty("workplace") && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))){
                model.setValue("worklocation", mainPos.getDynamicObject("workplace").getString("name"));
            }
            DynamicObject comserviceyearDyn = IAssignmentWrapperService.getInstance().queryPerserlenByAssignmentId(mainPos.getLong("assignment.id"), "comserviceyear");
            if (!HRObjectUtils.isEmpty(comserviceyearDyn)) {
                BigDecimal decimal = comserviceyearDyn.getBigDecimal("comserviceyear");
                // Seniority is truncated to one decimal as in the builders, so 12.19 shows "12.1".
                model.setValue("seniority", decimal.setScale(1, BigDecimal.ROUND_DOWN).toString());
            }
            DynamicObject laborrelstatusDyn = IEmployeeWrapperService.getInstance().queryEmpentrelByEmployeeId(employeeObj.getLong("id"), "laborreltype,laborrelstatus");
            if (!HRObjectUtils.isEmpty(laborrelstatusDyn)) {
                model.setValue("empstatus", laborrelstatusDyn.getDynamicObject("laborreltype"));
                model.setValue("laborrelstatus", laborrelstatusDyn.getDynamicObject("laborrelstatus"));
            }
            model.setValue("fullname", mainPos.getString("employee.name"));
            model.setValue("fullnumber", mainPos.getString("employee.empnumber"));
            model.setValue("company", mainPos.get("company"));
            model.setValue("employee", mainPos.get("employee"));
            model.setValue("empposorgrel", mainPos);
            model.setValue("adminorg", mainPos.get("adminorg"));
            model.setValue("position", mainPos.get("position"));
            model.setValue("job", mainPos.get("job"));
            model.setValue("name", mainPos.getString("employee.name"));
            // Unlike the builders, no number, org, survey status or research result is set here.
            model.setValue("status", "A");
            model.setValue("enable", "1");
    }

    /**
     * Cancels the pending operation with a "data has changed" tip when the parent view no longer
     * matches what this form was opened with. The checks depend on which of the pageId, formKey
     * and resourceType parameters were passed.
     */
    public void checkParentDataStatus(IFormView view, BeforeDoOperationEventArgs args) {

        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object pageId = formShowParameter.getCustomParam("pageId");
        Object formKey = formShowParameter.getCustomParam("formKey");
        Object resourceType = formShowParameter.getCustomParam("resourceType");
        // When any of the three parameters is missing, only the survey-task case is checked and
        // the method returns afterwards. The later checks need all three.
        if(pageId == null || formKey == null || resourceType == null){
            // 判断当前所操作的是否为调研信息
            if(ResourceType.SURVEY_TASK_NAME.key.equals(resourceType)){
                // Only a researcher not yet tied to a research task is checked against its parent
                // row.
                if(view.getModel().getDataEntity().getLong("researchtask.id") == 0L){
                    Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
                    DynamicObjectCollection rseEntity = view.getParentView().getModel().getEntryEntity("rserentity");
                    // selectRow is a zero-based index into the parent's "rserentity". With 3 rows,
                    // a selectRow of 3 means the row is gone, so the operation is cancelled.
                    if(Integer.parseInt(selectRow.toString()) >= rseEntity.size()){
                        LOG.info("ResearcherDomainService.checkParentDataStatus selectRow : {}", selectRow);
                        view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    DynamicObject entityItem = (DynamicObject)rseEntity.get(Integer.parseInt(selectRow.toString()));
                    // The parent row at that index must still hold this record's id. Otherwise the
                    // rows have shifted since the form opened.
                    if(entityItem.getLong("researcher.id") != view.getModel().getDataEntity().getLong("id")){
                        LOG.info("ResearcherDomainService.checkParentDataStatus entityItem : {}  nowId : {}", entityItem.getLong("researcher.id"), view.getModel().getDataEntity().getLong("id"));
                        view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    long parentOrgId = view.getParentView().getModel().getDataEntity().getLong("reportorg.id");
                    Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
                    // Without a reportorg parameter the org comparison is skipped. Otherwise it
                    // must equal the parent's current reporting org.
                    if(orgId != null && Long.parseLong(orgId.toString()) != parentOrgId){
                        LOG.info("ResearcherDomainService.checkParentDataStatus orgId : {}  parentOrgId : {}",
                                orgId, parentOrgId);
                        view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                    }
                }
            }
            return;
        }
        //表单一致判断
        IFormView parentView = view.getParentView();
        // With all three parameters present but no parent view, only a report-approval add is
        // cancelled.
        if(parentView == null){
            this.checkReportAppAdd(view, args, resourceType);
        }else {
            this.checkReportApprovalBillStatus(view, args, pageId, formKey, resourceType, parentView);
        }
    }


    private void checkReportApprovalBillStatus(IFormView view, BeforeDoOperationEventArgs args, Object pageId, Object formKey, Object resourceType, IFormView parentView) {
        String parentEntityId = parentView.getEntityId();
        String parentPageId = parentView.getPageId();
        // The check runs only when the parent is still the same entity and page this form was
        // opened for, and only for a report-approval add. Otherwise nothing is cancelled.
        if(parentEntityId.equals(formKey) && parentPageId.equals(pageId)){
            if (ResourceType.REPORT_APPR_ADD.key.equals(resourceType)) {
                this.stopOperation(view, args);
            }
        }
    }

    private void stopOperation(IFormView view, BeforeDoOperationEventArgs args) {
        String billStatus = view.getParentView().getModel().getDataEntity().getString("billstatus");
        // The parent bill may be edited only in status "A" or "G". Any other status cancels the
        // operation before the org check runs.
        if(!billStatus.equals("A") && !billStatus.equals("G")){
            LOG.info("ResearcherDomainService.stopOperation billStatus : {}", billStatus);
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
            return;
        }
        long parentOrgId = view.getParentView().getModel().getDataEntity().getLong("reportorg.id");
        Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
        if(orgId != null && Long.parseLong(orgId.toString()) != parentOrgId){
            LOG.info("ResearcherDomainService.stopOperation parentOrgId : {}, orgId : {}"
                    , parentOrgId, orgId);
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Cancels a report-approval add whose parent view is no longer there.
     */
    private void checkReportAppAdd(IFormView view, BeforeDoOperationEventArgs args, Object resourceType) {
        if(ResourceType.REPORT_APPR_ADD.key.equals(resourceType)){
            LOG.info("ResearcherDomainService.checkReportAppAdd resourceType : {}", resourceType);
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Static service used to count a record's attachments of type "3" for the parent row's
     * attachment label.
     */
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);

    /**
     * Writes the saved record back to the parent view according to resourceType and returns true.
     * It returns false when the type is none of the three handled here.
     */
    public boolean checkResource(IFormView view, AbstractOperate operate){
        //按来源类型刷新父页面的分录
        if(ResourceType.REPORT_APPR_ADD.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))){
            this.refreshApprAddParentEntity(view, operate);
            return true;
        }else if(ResourceType.RECOMMENDATION.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))){
            this.refreshRecommendParentEntity(view, operate);
            return true;
        }
        else if(ResourceType.SURVEY_TASK_NAME.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))){
            DynamicObject dataEntity = view.getModel().getDataEntity();
            String bakRecommendInfo = this.getRecommendResult(dataEntity);
            IFormView parentView = view.getParentView();
            Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
            DynamicObjectCollection rserEntity = parentView.getModel().getEntryEntity("rserentity");
            // If the row has disappeared or now holds another record, the form just closes without
            // writing back, and still returns true.
            if (Integer.parseInt(selectRow.toString()) >= rserEntity.size()) {
                view.close();
                return true;
            }
            DynamicObject entityItem = rserEntity.get(Integer.parseInt(selectRow.toString()));
            if (entityItem.getLong("researcher.id") != view.getModel().getDataEntity().getLong("id")) {
                view.close();
                return true;
            }
            // The parent row gets the whole data entity, the recommendation flag from
            // getRecommendResult, and an attachment label built from the attachment count.
            rserEntity.get(Integer.parseInt(selectRow.toString())).set("researcher", view.getModel().getDataEntity());
            rserEntity.get(Integer.parseInt(selectRow.toString())).set("bakrecominfo",bakRecommendInfo);
            Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
            // The attachment count fills the %s placeholder of the localized label.
            String attName = ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", attSize);
            rserEntity.get(Integer.parseInt(selectRow.toString())).set("attachment", attName);

            // The parent's entry grid is refreshed and the action is sent to the parent view
            // before this form closes.
            parentView.updateView("rserentity");
            view.sendFormAction(parentView);
            view.close();
            return true;
        }

        return false;
    }

    /**
     * Same write-back as the survey-task branch, but without checking that the row still exists or
     * still holds this record.
     */
    private void refreshRecommendParentEntity(IFormView view, AbstractOperate operate) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String bakRecommendInfo = this.getRecommendResult(dataEntity);
        IFormView parentView = view.getParentView();
        Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
        DynamicObjectCollection rserEntity = parentView.getModel().getEntryEntity("rserentity");
        rserEntity.get(Integer.parseInt(selectRow.toString())).set("researcher", view.getModel().getDataEntity());
        rserEntity.get(Integer.parseInt(selectRow.toString())).set("bakrecominfo",bakRecommendInfo);
        Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
        String attName = ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", attSize);
        rserEntity.get(Integer.parseInt(selectRow.toString())).set("attachment", attName);
        parentView.updateView("rserentity");
        view.sendFormAction(parentView);
        // The form stays open after a save-and-new operation so the user can enter the next
        // record.
        if(!((Object) operate instanceof SaveAndNew)){
            view.close();
        }
    }



    /**
     * Returns "1" only when at least one of the three flags is set and there are training rows,
     * recommendation rows, or bakapply. With only baktraininfo true and both entries empty, the
     * result is "0". With all flags false, it is "0" even when rows exist.
     */
    public String getRecommendResult(DynamicObject dataEntity) {
        boolean bakTrainInfo = dataEntity.getBoolean("baktraininfo");
        boolean bakRecommendInfo = dataEntity.getBoolean("bakrecominfo");
        boolean bakApply = dataEntity.getBoolean("bakapply");
        String bakRecomInfo = "0";
        if(bakTrainInfo || bakRecommendInfo || bakApply){
            DynamicObjectCollection trainInfoEntry = dataEntity.getDynamicObjectCollection("traininfo");
            if(!trainInfoEntry.isEmpty()){
                bakRecomInfo = "1";
            }
            DynamicObjectCollection recommendInfoEntry = dataEntity.getDynamicObjectCollection("recominfo");
            if (!recommendInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            if(bakApply){
                bakRecomInfo = "1";
            }
        }
        return bakRecomInfo;
    }
    /**
     * Like getRecommendResult, except bakapply alone is not enough. It also needs an application
     * date or a positive attachment count, so bakapply true with no appdate and a count of 0 gives
     * "0".
     */
    public String getRecommendResultNoBakApply(DynamicObject dataEntity, Long appAttachmentNum) {
        boolean bakTrainInfo = dataEntity.getBoolean("baktraininfo");
        boolean bakRecommendInfo = dataEntity.getBoolean("bakrecominfo");
        boolean bakApply = dataEntity.getBoolean("bakapply");
        String bakRecomInfo = "0";
        if(bakTrainInfo || bakRecommendInfo || bakApply){
            DynamicObjectCollection trainInfoEntry = dataEntity.getDynamicObjectCollection("traininfo");
            if(!trainInfoEntry.isEmpty()){
                bakRecomInfo = "1";
            }
            DynamicObjectCollection recommendInfoEntry = dataEntity.getDynamicObjectCollection("recominfo");
            if (!recommendInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            if(bakApply){
                Date appdate = dataEntity.getDate("appdate");
                if(appdate != null){
                    bakRecomInfo = "1";
                }
                if(appAttachmentNum != null && appAttachmentNum > 0){
                    bakRecomInfo = "1";
                }
            }
        }
        return bakRecomInfo;
    }

    /**
     * Adds a new parent row for the saved record, fills it, and caches the ids of the parent's
     * researchers not yet attached to a report approval.
     */
    private void refreshApprAddParentEntity(IFormView view,AbstractOperate operate) {
        IFormView parentView = view.getParentView();
        // The new entry must be created first, because the code below writes into the last row.
        parentView.invokeOperation("newentry");
        DynamicObjectCollection rserEntity = parentView.getModel().getEntryEntity("rserentity");
        rserEntity.get(rserEntity.size() - 1).set("researcher", view.getModel().getDataEntity());
        String bakRecommendInfo = this.getRecommendResult(view.getModel().getDataEntity());
        rserEntity.get(rserEntity.size() - 1).set("bakrecominfo",bakRecommendInfo);
        Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
        String attName = ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", attSize);
        rserEntity.get(rserEntity.size() - 1).set("attachment", attName);
        parentView.updateView("rserentity");
        List<Long> researcherIds = new ArrayList<>(rserEntity.size());
        // Only rows whose researcher has reportapprid 0 are collected.
        rserEntity.stream().filter(dynamicObject -> dynamicObject.getLong("researcher.reportapprid") == 0L).forEach(entity -> researcherIds.add(entity.getLong("researcher.id")));
        // The ids are stored as a JSON array under the parent's own page id in the parent page
        // cache.
        parentView.getPageCache().put(parentView.getPageId(), SerializationUtils.toJsonString(researcherIds));
        view.sendFormAction(parentView);
        if(!((Object) operate instanceof SaveAndNew)){
            view.close();
        }
    }

    /**
     * @description 查询对应研究任务的被调研人
     * @param researchTaskId
     * @return
     */
    public DynamicObject[] queryHasResultResOfTaskId(Object researchTaskId) {
        // Returns a task's researchers who were researched and have a result of "0" or "1", which
        // leaves out new records ("3") and not-researched ones ("2").
        QFilter qFilterTaskId = new QFilter("researchtask.id",QCP.equals, researchTaskId);
        QFilter qFilterIfresearch = new QFilter("ifresearch",QCP.equals, "1");
        QFilter qFilterResearchresult = new QFilter("researchresult",QCP.in, new String[] {"0", "1"});
        return RESEARCHER.query(qFilterTaskId.and(qFilterIfresearch).and(qFilterResearchresult).toArray());
    }

    public void updateResearchResult(List<Long> researchers) {
        // An empty list returns without querying. Otherwise every matching record gets
        // researchresult "2".
        if(researchers.isEmpty()){
            return;
        }
        DynamicObject[] query = RESEARCHER.query("id,researchresult",new QFilter("id", QCP.in,researchers).toArray());
        for (DynamicObject dynamicObject : query) {
            dynamicObject.set("researchresult","2");
        }
        RESEARCHER.update(query);
    }

    /**
     * Left ids get researchresult "0" and right ids get "1". An id in both lists ends as "1"
     * because the right-hand check runs second. Both sides must be non-null, and if both are empty
     * no query runs.
     */
    public void updateResearchResult(Pair<List<Long>,List<Long>> researchers){
        List<Long> allResearchers = new ArrayList<>(16);
        allResearchers.addAll(researchers.getLeft());
        allResearchers.addAll(researchers.getRight());
        if(allResearchers.isEmpty()){
            return;
        }
        DynamicObject[] query = RESEARCHER.query("id,researchresult",new QFilter("id", QCP.in,allResearchers).toArray());
        for (DynamicObject dynamicObject : query) {
            //左边填充0，右边填充1
            long researcherId = dynamicObject.getLong("id");
            if(!researchers.getLeft().isEmpty() && researchers.getLeft().contains(researcherId)) {
                dynamicObject.set("researchresult","0");
            }
            if(!researchers.getRight().isEmpty() && researchers.getRight().contains(researcherId)) {
                dynamicObject.set("researchresult","1");
            }
        }
        RESEARCHER.update(query);
    }

    /**
     * @description 查询对应研究任务中研究结果为0的被调研人
     * @param taskId
     * @return
     */
    public DynamicObject[] getTaskResearcher4Appr(Long taskId) {
        // Loads the full records of the task whose researchresult is "0".
        return RESEARCHER.loadDynamicObjectArray(new QFilter("researchtask", QCP.equals, taskId)
                .and("researchresult", QCP.equals, "0").toArray());
    }

    /**
     *
     * @param reportApprBillNo 报审单号
     * @param reportApprId 报审单id
     * @param researcherIds 被调研人id集合
     */
    public void updateResearcherWhenSaveOrSubmit(String reportApprBillNo, Long reportApprId, List<Long> researcherIds) {
        // The query runs before the emptiness check. With an empty id list, the loop and the
        // update are skipped.
        DynamicObject[] dynamicObjects = RESEARCHER.query("id,reportapprbillno,reportapprid",new QFilter("id", QCP.in,researcherIds).toArray());
        if(!HRObjectUtils.isEmpty(researcherIds)){
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("reportapprbillno",reportApprBillNo);
                dynamicObject.set("reportapprid",reportApprId);
            }
            RESEARCHER.update(dynamicObjects);
        }

    }

    /**
     * 删除被调研人的近期任职意向
     * @param noTaskResearcherIds 被调研人id集合
     */
    public void clearTaskResearcherInfo(List<Object> noTaskResearcherIds) {
        // Removes training and recommendation rows and the application date, and detaches each
        // record from its report approval. The bak* flags are left as they are.
        DynamicObject[] dynamicObjects = RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, noTaskResearcherIds).toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            //清空挂载信息
            dynamicObject.set("traininfo",null);
            dynamicObject.set("recominfo",null);
            dynamicObject.set("appdate",null);
            dynamicObject.set("reportapprbillno","");
            dynamicObject.set("reportapprid",0L);
        }
        RESEARCHER.update(dynamicObjects);
    }
}
