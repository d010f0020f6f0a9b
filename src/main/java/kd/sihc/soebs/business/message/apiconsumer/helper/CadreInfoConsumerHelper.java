/*
 * Keeps cadre files and cadre to-do items in line with a person's current cadre appointment.
 * getCadrePreInfoDTO, or getCadreInfoPreDTOByAppRemRel for a batch, gathers a person's highest
 * cadre record and its appointment-and-removal record into a CadreInfoPreDTO. getManageOrg works
 * out the manage org id that the DTO carries. The get...Param methods turn a DTO or a stored cadre
 * file into a key-value map, which createCadreFile, updateCadreFile and createCadreToDo pass to
 * the domain services. The is... predicates compare ids or flags to decide whether a file exists,
 * is in effect or needs updating. All methods are static and share the service instances held in
 * the class constants.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.domain.config.CadreInfoParamConfigService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpJobRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.AssignmentWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpCadreWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpposorgrelWrapperServiceImpl;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.MQMessageUtil;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;

public class CadreInfoConsumerHelper {
    private static final Log LOG = LogFactory.getLog(CadreInfoConsumerHelper.class);

    /**
     * Each service below is looked up once, when the class loads, and every static method shares
     * that same instance.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    private static final CadreFileDomainService CADRE_FILE_SERVICE = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
    private static final CadreTodoListDomainService CADRE_TODO_SERVICE =ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
    private static final CadreInfoParamConfigService CADRE_TODO_CONFIG_SERVICE= ServiceFactory.getService(CadreInfoParamConfigService.class);
    private static final ManageOrgService MANAGE_ORG_SERVICE= ServiceFactory.getService(ManageOrgService.class);
    /**
     * Bound to the appointment-and-removal relation entity; getAppRemRelById and getAppRemRelByIds
     * load from it.
     */
    private static final HRBaseServiceHelper HRPI_APPOINTREMOVEREL_SERVICE_HELPER =
            new HRBaseServiceHelper("hrpi_appointremoverel");


    /**
     * Builds the pre-info DTO for one person from a map that must hold "employeeId" and
     * "globalPersonId". A missing key fails in toString with an exception before any lookup is
     * made. The person's highest cadre record decides the outcome. cadreOrNot is set to true only
     * when that record exists and its end date is not today. Only then are the appointment record,
     * the primary position relation and the related ids and names copied in. Otherwise only the
     * two ids and cadreOrNot=false are set.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTO(Map<String, Long> perInfo) {
        CadreInfoPreDTO cadInfoDto = new CadreInfoPreDTO();

        Long employeeId = Long.parseLong(perInfo.get("employeeId").toString());
        cadInfoDto.setEmployeeId(employeeId);

        Long globalPersonId = Long.parseLong(perInfo.get("globalPersonId").toString());
        cadInfoDto.setGlobalPersonId(globalPersonId);

        // 通过globalPersonId获取到人员的任职信息最大级次职务的EmpCadreDO
        EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
        // Looked up by global person id rather than employee id, so the record may belong to a
        // different employee of the same person. The employee id is therefore overwritten from
        // this record below.
        DynamicObject empcadreDO =  empCadreService.getHighestCadreWithPersonId(globalPersonId);
        // Returns false for a null record, so the emptiness test on the next line decides that
        // case.
        boolean isTodayOrNot =checkEmpcadreEndDateIsTodayOrNot(empcadreDO);
        if (!HRObjectUtils.isEmpty(empcadreDO)&& !isTodayOrNot) {
            // 任职信息存在且结束日期不是当天，才视为干部
            cadInfoDto.setCadreOrNot(true);

            // 任职信息
            cadInfoDto.setEmployeeId(empcadreDO.getLong("employee.id"));
            // Replaces the employee id taken from the input map with the cadre record's own
            // employee, keeping the DTO consistent with the record it describes.
            cadInfoDto.setEmpcadreId(empcadreDO.getLong("id"));

            // 任职经历
            Long appRemoverelId = empcadreDO.getLong("appremoverel.id");
            cadInfoDto.setAppRemoverelId(appRemoverelId);
            LOG.info("getCadrePreInfoDTO.setAppRemoverelId is:{}",appRemoverelId);
            // 通过任职经历id获取任职经历
            DynamicObject appRemRelDO = getAppRemRelById(appRemoverelId);
            // 任职经历
            cadInfoDto.setAppRemRelDO(appRemRelDO);

            // 获取主任职
            Long empposorgrelId = empcadreDO.getLong("empposorgrel.id");
            cadInfoDto.setEmpposorgrelId(empposorgrelId);
            EmpposorgrelWrapperServiceImpl empService =  new EmpposorgrelWrapperServiceImpl();
            // Loaded separately so that getCadreTodoParamEmp can later read adminorg, company,
            // position and job from the primary position relation.
            DynamicObject empposorgrelDO = empService.queryEmpById(empposorgrelId);
            cadInfoDto.setEmpposorgrelDO(empposorgrelDO);

            // 从任职经历获取到assignment，为后续cadreFile服务
            if (appRemRelDO != null) {
                // The assignment id is left unset when no appointment record was found. Later
                // steps that query the assignment by this id depend on it being present.
                Long assignmentId = appRemRelDO.getLong("assignment.id");
                cadInfoDto.setAssignmentId(assignmentId);
                LOG.info("getCadrePreInfoDTO.setAssignmentId is:{}",assignmentId);
            }

            // 从empcadredo获取cadreCategory信息，为后续cadreFile服务
            cadInfoDto.setCadrecategory(empcadreDO.getLong("cadretype.id"));
            cadInfoDto.setEmployeenName(empcadreDO.getString("employee.name"));

            // The adminorg reference is checked first because getLong on a null reference path is
            // avoided this way; without an adminorg the DTO keeps no admOrgId.
            if (appRemRelDO != null && appRemRelDO.get("adminorg") != null) {
                Long admOrgId = appRemRelDO.getLong("adminorg.id");
                cadInfoDto.setAdmOrgId(admOrgId);
            }


        } else {
            cadInfoDto.setCadreOrNot(false);
        }

        return cadInfoDto;
    }

    /**
     * Returns true only when the record has a non-null "enddate" whose calendar day equals today.
     * A null record or a null end date gives false.
     */
    private static boolean checkEmpcadreEndDateIsTodayOrNot(DynamicObject empcadreDO) {
        if (empcadreDO == null) {
            return false;
        }
        boolean isTodayOrNot = false;
        if (empcadreDO.get("enddate") != null) {
            Date endDate = empcadreDO.getDate("enddate");
            Date today = new Date();
            isTodayOrNot = isEqualNowDate(endDate);
        }
        LOG.info("CadreInfoConsumerHelper.checkEmpcadreEndDateIsTodayOrNot result:{}",isTodayOrNot);
        return isTodayOrNot;

    }

    /**
     * Converts the instant to a calendar date in the system time zone reported by KDDateUtils,
     * then compares it with LocalDate.now(). LocalDate.now() uses the JVM default zone. A date an
     * hour before midnight can therefore land on a different day depending on the zone used. A
     * null date returns false.
     */
    public static boolean isEqualNowDate(Date date) {
        if (date == null) return false;

        LocalDate now = LocalDate.now();
        LocalDate localDate = date.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();

        return localDate.isEqual(now);
    }
    /**
     * Builds to-do parameters from the primary position relation stored on the DTO. It fills them
     * only when that relation is present; otherwise it returns an empty map. Any exception during
     * the lookups is logged and swallowed. The caller may then get a map with only the keys put
     * before the failure.
     */
    public static Map<String, Object> getCadreTodoParamEmp(CadreInfoPreDTO cadrePreInfo) {
        Map<String, Object> cadreTodoParam = new HashMap<>(16);
        // 获取主任职
        DynamicObject empposorgrelDO = cadrePreInfo.getEmpposorgrelDO();
        try {
            if(empposorgrelDO != null) {
                cadreTodoParam.put("assignment", cadrePreInfo.getAssignmentId());
                LOG.info("getCadreTodoParamEmp.cadrePreInfo.getAssignmentId() is:{}",cadrePreInfo.getAssignmentId());

                // The employee is passed as an id-only DynamicObject, while most other values here
                // are plain Long ids.
                cadreTodoParam.put("employee", getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));
                LOG.info("CadreInfoConsumerHelper-msg: getCadreTodoParamHom  employeeId is  {}",cadrePreInfo.getEmployeeId());

                cadreTodoParam.put("cadrecategory", cadrePreInfo.getCadrecategory());
                // Reads the raw "adminorg_id" and "company_id" fields of the relation rather than
                // the reference paths used for position and job.
                cadreTodoParam.put("adminorg", empposorgrelDO.getLong("adminorg_id"));
                Long companyId = empposorgrelDO.getLong("company_id");
                cadreTodoParam.put("company", companyId);

                Long positionId = empposorgrelDO.getLong("position.id");
                cadreTodoParam.put("position", positionId);

                Long jobId = empposorgrelDO.getLong("job.id");
                cadreTodoParam.put("job", jobId);

                // 管理机构。
                cadreTodoParam.put("manageorg", cadrePreInfo.getManageOrg());

                IAssignmentWrapperService assService = new AssignmentWrapperServiceImpl();
                // Only the "org" field is requested, and the whole org reference object, not its
                // id, goes into the map.
                DynamicObject assDO=assService.queryAssignmentById(cadrePreInfo.getAssignmentId(),
                        "org");
                cadreTodoParam.put("org",assDO.getDynamicObject("org"));
                LOG.info("getCadreTodoParamEmp.put(CadreMsgConsumerConstants.ORG is:{}",assDO.getLong("org.id"));

                cadreTodoParam.put("globalPersonId", cadrePreInfo.getGlobalPersonId());

                // 人员信息
                EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
                // Reads labor relation type and status from the employee's employment relation; a
                // null result here throws and ends up in the catch below.
                DynamicObject laborrelstatusDyn =  empService.queryEmpentrelByEmployeeId(cadrePreInfo.getEmployeeId(),
                        "laborreltype,laborrelstatus");
                Long laborreltypeId =laborrelstatusDyn.getLong("laborreltype.id");
                cadreTodoParam.put("emprelationtype", laborreltypeId);
                Long laborrelstatusId = laborrelstatusDyn.getLong("laborrelstatus.id");
                cadreTodoParam.put("laborrelstatus", laborrelstatusId);

                cadreTodoParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                cadreTodoParam.put("empcadre", cadrePreInfo.getEmpcadreId());

            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadreTodoParam### Exception", exp);
        }
        return cadreTodoParam;
    }

    /**
     * Finds the manage org for an admin org, cadre category and employee. The employee's job
     * relations supply the highest job level and job grade, and all four values go to
     * ManageOrgService.matchManageOrg. Any exception is logged and null is returned, so callers
     * must handle a null manage org.
     */
    public static Long getManageOrg(Long admOrgId, Long cadreCategoryId, Long employeeId) {
        LOG.info("CadreInfoConsumerHelper-getManageOrg param admOrgId:{};cadrecategory:{};employeeId:{}",
                admOrgId,cadreCategoryId,employeeId);
        try {
            List<Long> employeeIdList = new ArrayList<>();
            employeeIdList.add(employeeId);
            // 获取joblevel和JobGrade信息
            IEmpJobRelWrapperService jobReService=IEmpJobRelWrapperService.getInstance();
            // Wrapped in a single-element list because the job relation service works on lists of
            // employee ids.
            DynamicObject[] empJobRelList= jobReService.getEmpJobffectByEmployeeId(employeeIdList,
                    "employee,joblevel,jobgrade");
            Long jobLevelId= getMaxJobLevel(empJobRelList);
            Long jobGradeId= getMaxJobGradeId(empJobRelList);

            Long manageOrg= MANAGE_ORG_SERVICE.matchManageOrg(admOrgId,cadreCategoryId,jobLevelId,jobGradeId);
            LOG.info(
                    "CadreInfoConsumerHelper-getManageOrg param is admOrgId:{},cadreCategoryId:{},jobLevelId:{},"
                            + "jobGradeId:{}, result manageOrg is :{}",
                    admOrgId,cadreCategoryId,jobLevelId,jobGradeId,manageOrg);
            return manageOrg;
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper-getManageOrg Exception", exp);
        }
        return null;
    }

    /**
     * Picks the job level id with the largest "joblevelseq". Because the test is >=, a tie is won
     * by the later element. A sequence of 0 still counts, since the running maximum starts at 0.
     * Example: sequences 3, 5, 5 return the id of the third element. An empty array returns 0L.
     */
    private static Long getMaxJobLevel(DynamicObject[] empJobRelList) {
        Long jobLevelId=0L;
        int jobLevelSeqMax= 0;
        for (DynamicObject empJobRel:empJobRelList) {
            int joblevelseq = empJobRel.getInt("joblevel.joblevelseq");
            if (joblevelseq >= jobLevelSeqMax) {
                jobLevelSeqMax=joblevelseq;
                jobLevelId= empJobRel.getLong("joblevel.id");
            }
        }
        return jobLevelId;
    }

    /**
     * Same selection as getMaxJobLevel, applied to "jobgradeseq". Ties go to the later element,
     * and an empty array gives 0L.
     */
    private static Long getMaxJobGradeId(DynamicObject[] empJobRelList) {
        Long jobGradeId=0L;
        int jobGradeSeqMax= 0;
        for (DynamicObject empJobRel:empJobRelList) {
            int jobGradeSeq = empJobRel.getInt("jobgrade.jobgradeseq");
            if (jobGradeSeq >= jobGradeSeqMax) {
                jobGradeSeqMax=jobGradeSeq;
                jobGradeId= empJobRel.getLong("jobgrade.id");
            }
        }
        return jobGradeId;
    }

    /**
     * Reports a change unless both ids are equal by value. Two nulls cannot be compared, since
     * equals is called on manageOrgApp, so the first argument must be non-null.
     */
    public static boolean isManageOrgChange(Long manageOrgApp,Long manageOrgCadreFile) {
        boolean res= true;
        LOG.info("CadreInfoConsumerHelper-isManageOrgChange param manageOrgApp:{};manageOrgCadreFile:{}",
                manageOrgApp,manageOrgCadreFile);
        if (manageOrgApp.equals(manageOrgCadreFile)) {
            res=false;
        }
        return res;
    }

    /**
     * Decides whether the file must be updated by comparing appointment record ids. A null cadre
     * file counts as id 0L, so any real appointment id then returns true. Example: DTO id 101
     * against file id 101 returns false; against 0L it returns true. The DTO's appointment id must
     * be non-null, since equals is called on it.
     */
    public static boolean isUpdateCadreFileApp(CadreInfoPreDTO cadreOrTodoInfo, DynamicObject cadreFile) {
        boolean res= false;
        Long maxGradeAppRemoverelId= cadreOrTodoInfo.getAppRemoverelId();
        Long cadreFileAppRemoverelId=0L;
        if (cadreFile != null){
            cadreFileAppRemoverelId= cadreFile.getLong("appremoverel.id");
        }
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp maxGradeAppRemoverelId={},cadreFileAppRemoverelId={}",
                maxGradeAppRemoverelId,cadreFileAppRemoverelId);
        // 通过对比任职经历值是否变化来判定是否需要更新档案
        if (!maxGradeAppRemoverelId.equals(cadreFileAppRemoverelId)) {
            res= true;
        }
        return res;
    }

    /**
     * Unlike getCadrePreInfoDTO, this ignores the end date: any highest cadre record for the
     * person counts as a cadre.
     */
    public static boolean isCadreOrNot(Long globalPersonId) {
        boolean isCadre= true;
        EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
        DynamicObject empcadreDO =  empCadreService.getHighestCadreWithPersonId(globalPersonId);
        if (HRObjectUtils.isEmpty(empcadreDO)) {
            isCadre= false;
        }
        return isCadre;
    }

    /**
     * Counts the employee as a cadre when at least one cadre record exists for that employee id,
     * whatever its state.
     */
    public static boolean isCadreOrNotByEmp(Long employeeId) {
        EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
        DynamicObject[] cadreEmpcadreDOs=  empCadreService.queryEmpCadreByEmployeeIds(
                Collections.singletonList(employeeId));
        return cadreEmpcadreDOs !=null && cadreEmpcadreDOs.length > 0;
    }

    /**
     * Whether the to-do feature is on comes from the stored parameter configuration, not from the
     * message.
     */
    public static boolean isCadreToDoOrNot() {
        return CADRE_TODO_CONFIG_SERVICE.getConfig();
    }

    /**
     * Wraps the single parameter map in a one-element list because the domain service creates in
     * batches. The files are sorted only when at least one was created, and the message is sent
     * only in that case too. A failed send throws from sendMQMsg, after the files are already
     * created and sorted.
     */
    public static void createCadreFile(Map<String, Object> cadreFileParam) {
        /**
         *
         * 1. 生成档案；
         * 2. 档案卡片排序；
         * 3. 发送消息
         */
        LOG.info("CadreInfoConsumerHelper create cadreFiles start");
        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        List<DynamicObject> cadreFiles = CADRE_FILE_SERVICE.createCadreFile(cadreFileParams);
        if (cadreFiles.size() > 0) {
            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile start");
            // 档案卡片顺序调整
            ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(cadreFiles);
            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile end");
            List<Long> globalPersonIds = new ArrayList<>(cadreFiles.size());
            for (DynamicObject cadreFile : cadreFiles) {
                // The message carries global person ids, not employee ids or file ids.
                Long globalPersonId = cadreFile.getLong("employee.globalperson");
                globalPersonIds.add(globalPersonId);
            }
            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg start globalPersonIdIds is:{}",
                    globalPersonIds);
            sendMQMsg("createCadreFile", globalPersonIds);
            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg end");
        }

        LOG.info("CadreInfoConsumerHelper create cadreFiles end");
    }

    /**
     * Sends a JSON object with "msgtype" and "msgcontent" keys to the fixed queue. Any failure is
     * logged and rethrown as a RuntimeException, so the caller sees it rather than carrying on
     * silently.
     */
    public static void sendMQMsg(String msgType, List<Long> globalPersonIds) {

        Map<String, Object> paramMap = new HashMap<>(2);
        try {
            paramMap.put("msgtype", msgType);
            paramMap.put("msgcontent", globalPersonIds);
            String paramMapStr = JSONObject.toJSONString(paramMap);
            MQMessageUtil.sendMQMessage("kd.sihc.soebs.soebs_mq_msgs",paramMapStr);
            LOG.info("CadreInfoConsumerHelper sendMQMsg msg Info is: {}",paramMapStr);
        } catch (Exception e) {
            LOG.error("CadreInfoConsumerHelper sendMQMsg  failed!", e);
            throw new RuntimeException(e);
        }

    }
    /**
     * Invalidates the person's existing to-dos before creating the new one. Reversing the order
     * would invalidate the item just created. When the map has no "globalPersonId", nothing is
     * invalidated and the new to-do is still created. Any failure is logged and rethrown.
     */
    public static void createCadreToDo(Map<String, Object> cadreTodoParam) {
        /**
         *  1. 将该人员已有待办置为无效；
         *  2. 生成新的
         */
        try {

            if (cadreTodoParam.get("globalPersonId") != null) {
                // The value may be a Long or another type, so it is parsed from its string form.
                Long pid = Long.parseLong(cadreTodoParam.get("globalPersonId").toString());
                LOG.info("CadreInfoConsumerHelper createCadreToDo globalPersonId is:{}",pid);
                invalidCadreToDo(pid);
            }

            // 生成待办信息。
            LOG.info("CadreInfoConsumerHelper create CadreTodo start");
            List<Map<String, Object>> cadreTodoParams = new ArrayList<>(1);
            cadreTodoParams.add(cadreTodoParam);
            CADRE_TODO_SERVICE.create(cadreTodoParams);
            LOG.info("CadreInfoConsumerHelper create CadreTodo end");
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper createCadreToDo### Exception", exp);
            throw new RuntimeException(exp);
        }
    }

    /**
     * Wraps the id in a one-element list because invalidTodo works on lists.
     */
    public static void invalidCadreToDo(Long globalPersonId) {
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo start globalPersonId is: {}",globalPersonId);
        List<Long> globalPersonIds = new ArrayList<>(1);
        globalPersonIds.add(globalPersonId);
        CADRE_TODO_SERVICE.invalidTodo(globalPersonIds);
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo end");
    }

    /**
     * Single-map form; wraps the map in a one-element list for the batch modify call.
     */
    public static void updateCadreFile(Map<String, Object> cadreFileParam) {
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    public static void updateCadreFile(List<Map<String, Object>> cadreFileParams) {
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    /**
     * Takes a map from global person id to manage org id and rewrites each person's cadre file
     * from their highest cadre appointment. Persons with no highest cadre record or no matching
     * appointment get no DTO and no update. Any failure is logged and rethrown, so the whole batch
     * reports as failed.
     */
    public static void updateCadreFileByGlobalPersonId(Map<Long, Long> global2ManageOrg) {
        try {
             // 获取到一个任职经历的DO；
            Map<Long, DynamicObject> maxGradeAppRemoverelListByEmployeeIds =getMaxGradeAppRemoverelListByGlobalPersonIds(
                    new ArrayList<>(global2ManageOrg.keySet()));
            // Values can be null for persons without a match; getCadreInfoPreDTOByAppRemRel skips
            // those entries.
            List<DynamicObject> appRemRelDOList= new ArrayList<DynamicObject>(
                    maxGradeAppRemoverelListByEmployeeIds.values());

            List<Long> globalPersonIds = new ArrayList<>(global2ManageOrg.size());
            global2ManageOrg.forEach((globalPersonId, manageOrgId) -> globalPersonIds.add(globalPersonId));
            // 获取全局用户为Id的最大级别职务的任职信息。
            EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
            Map<Long, DynamicObject> empcadreDOs =  empCadreService.batchQueryHighestCadreWithPersonId(globalPersonIds);
            List<CadreInfoPreDTO> cadreOrTodoInfos=getCadreInfoPreDTOByAppRemRel(appRemRelDOList,empcadreDOs);
            // Assigns each manage org to every DTO with the same global person id. A DTO whose
            // person is not in the map keeps a null manage org.
            global2ManageOrg.forEach((globalPersonId, manageOrgId) ->
                    cadreOrTodoInfos.stream()
                            .filter(cadreInfoPreDTO -> Objects.equals(cadreInfoPreDTO.getGlobalPersonId(),
                                    globalPersonId))
                            .forEach(cadreInfoPreDTO -> cadreInfoPreDTO.setManageOrg(manageOrgId)));
            List<Map<String, Object>> cadreFileParams = new ArrayList<>(cadreOrTodoInfos.size());
            // getCadreFileParamBatch returns an empty map for a DTO without an appointment record,
            // and such empty maps are still sent to the update.
            for (CadreInfoPreDTO cadreOrTodoInfo : cadreOrTodoInfos) {
                Map<String, Object> cadreFileParam = getCadreFileParamBatch(cadreOrTodoInfo);
                cadreFileParams.add(cadreFileParam);
            }
            // 更新cadreFile
            updateCadreFile(cadreFileParams);
        } catch (Exception exp) {
            LOG.error("updateCadreFileByEmployeeId### Exception", exp);
            throw new RuntimeException(exp);
        }
    }

    /**
     * Turns each non-null appointment record into a DTO and looks up the matching highest cadre
     * record by global person id. Each DTO is added to the list before it is filled. An exception
     * partway through is logged and swallowed, which stops the loop and returns the DTOs built so
     * far, the last one possibly half-filled.
     */
    public static List<CadreInfoPreDTO> getCadreInfoPreDTOByAppRemRel(
            Collection<DynamicObject> appRemRelDOList, Map<Long, DynamicObject> empcadreDOs) {
        LOG.info("CadreInfoConsumerHelper getCadreInfoPreDTOByAppRemRel start");

        List<CadreInfoPreDTO> cadreInfoPreDTOS = new ArrayList<>(appRemRelDOList.size());
        try {
            for(DynamicObject appRemRelDO: appRemRelDOList) {
                if (appRemRelDO == null) {
                    continue;
                }
                CadreInfoPreDTO createInfoDto = new CadreInfoPreDTO();
                cadreInfoPreDTOS.add(createInfoDto);
                // Stays 0L when the record has no employee, so the cadre lookup below runs with
                // key 0L.
                Long globalPersonId = 0L;
                if(appRemRelDO.getDynamicObject("employee") != null) {
                    createInfoDto.setEmployeenName(appRemRelDO.getString("employee.name"));
                    // The global person reference must be present when an employee is; it is
                    // dereferenced without a null check.
                    globalPersonId = appRemRelDO.getDynamicObject("employee.globalperson").getLong("id");
                }
                createInfoDto.setGlobalPersonId(globalPersonId);
                // 获取任职信息数据；
                DynamicObject empcadreDO = empcadreDOs.get(globalPersonId);
                fillCreateInfoDto(empcadreDO,createInfoDto,appRemRelDO);
            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadreInfoPreDTOByAppRemRel### Exception", exp);
        }
        LOG.info("CadreInfoConsumerHelper getCadreInfoPreDTOByAppRemRel end");

        return cadreInfoPreDTOS;
    }

    /**
     * Sets the cadre and primary-position ids only when a cadre record is present. The assignment,
     * employee, appointment, admin org and category always come from the appointment record, which
     * must be non-null.
     */
    public static void fillCreateInfoDto(DynamicObject empcadreDO, CadreInfoPreDTO createInfoDto,
                                         DynamicObject appRemRelDO) {
        if(!HRObjectUtils.isEmpty(empcadreDO)) {
            LOG.info("CadreInfoConsumerHelper getCadreInfoPreDTOByAppRemRel empcadreId is: {}",empcadreDO.getLong("id"));
            createInfoDto.setEmpcadreId(empcadreDO.getLong("id"));
            // 获取主任职
            Long empposorgrelId = empcadreDO.getLong("empposorgrel.id");
            createInfoDto.setEmpposorgrelId(empposorgrelId);

        }

        createInfoDto.setAssignmentId(appRemRelDO.getLong("assignment.id"));
        createInfoDto.setEmployeeId(appRemRelDO.getLong("employee.id"));

        createInfoDto.setAppRemRelDO(appRemRelDO);
        createInfoDto.setAppRemoverelId(appRemRelDO.getLong("id"));

        createInfoDto.setAdmOrgId(appRemRelDO.getLong("adminorg.id"));
        createInfoDto.setCadrecategory(appRemRelDO.getLong("cadrecat.id"));
    }

    /**
     * Looks up the file by global person id and reports whether any file was returned, without
     * checking its business status.
     */
    public static boolean isHaveCadreFileOrNotByPid(Long globalPersonId) {
        boolean ishave= false;
        //  通过全局人员id查询档案信息。
        DynamicObject cadreFile = getCadreByPersonGlobalPersonId(globalPersonId);
        if (cadreFile != null) {
            ishave=true;
        }
        return ishave;
    }

    /**
     * Reports only whether the passed file object is non-null.
     */
    public static boolean isHaveCadreFileOrNotByDO(DynamicObject cadreFile) {
        boolean ishave= false;
        if (cadreFile != null) {
            ishave=true;
        }
        return ishave;
    }

    /**
     * A file counts only when it exists and its business status string is exactly "1". A file with
     * a null status string cannot be checked, since equals is called on it.
     */
    public static boolean isHaveCadreFileInEffect(DynamicObject cadreFile) {
        boolean ishave= false;
        //  档案维护以及有效才算有，无效不算已维护。
        if (cadreFile != null) {
            //业务状态  1：有效
            String businessstatus = cadreFile.getString("businessstatus");
            if (businessstatus.equals("1")) {
                ishave=true;
            }
        }
        return ishave;
    }

    public static DynamicObject getCadreByPersonGlobalPersonId(Long globalPersonId) {
        DynamicObject cadreFileDO= CADRE_FILE_QUERY_SERVICE.queryCadreFileByGlobalPersonId(globalPersonId);
        return cadreFileDO;
    }
    /**
     * The caller's list is passed through unchanged; the result array must be non-null, since its
     * length is logged.
     */
    public static DynamicObject[] getCadreByGlobalPersonIds(List<Long> globalPersonIds) {
        LOG.info("CadreInfoConsumerHelper globalPersonIds param is :{}",globalPersonIds);
        DynamicObject[] cadreFileDO= CADRE_FILE_QUERY_SERVICE.queryCadreFilesByGlobalPersonIds(globalPersonIds);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPids result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }
    /**
     * Same pattern as getCadreByGlobalPersonIds, using the in-effect query by employee ids.
     */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect param is :{}",employeeIds);
        DynamicObject[] cadreFileDO= CADRE_FILE_QUERY_SERVICE.queryCadreFilesByEmployeeIdsEffect(employeeIds);
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    /**
     * In-effect query keyed by global person ids.
     */
    public static DynamicObject[] getCadreByGlobalPersonIdsEffect(List<Long> globalPersonIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByGlobalPersonIdsEffect param is :{}",globalPersonIds);
        DynamicObject[] cadreFileDO= CADRE_FILE_QUERY_SERVICE.queryCadreFilesByGlobalPersonIdsEffect(globalPersonIds);
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }
    // 生成待办的参数
    public static Map<String, Object> getCadreTodoParam(CadreInfoPreDTO cadrePreInfo) {
        // Same keys as getCadreTodoParamEmp, but company, position and job come from the
        // appointment record, and adminorg comes from the DTO. The map is filled only when the DTO
        // holds an appointment record. Exceptions are logged and swallowed, leaving a partly
        // filled map.
        Map<String, Object> cadreTodoParam = new HashMap<>(16);
        DynamicObject appremoverelDO =cadrePreInfo.getAppRemRelDO();
        try {
            if(appremoverelDO != null) {
                cadreTodoParam.put("assignment", cadrePreInfo.getAssignmentId());

                cadreTodoParam.put("employee", getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));
                LOG.info("CadreInfoConsumerHelper-msg: cadreTodoParam  employeeId is  {}",cadrePreInfo.getEmployeeId());

                cadreTodoParam.put("cadrecategory", cadrePreInfo.getCadrecategory());
                cadreTodoParam.put("adminorg", cadrePreInfo.getAdmOrgId());
                Long companyId = appremoverelDO.getLong("company_id");
                cadreTodoParam.put("company", companyId);

                Long positionId = appremoverelDO.getLong("position.id");
                cadreTodoParam.put("position", positionId);

                Long jobId = appremoverelDO.getLong("job.id");
                cadreTodoParam.put("job", jobId);

                // 管理机构。
                cadreTodoParam.put("manageorg", cadrePreInfo.getManageOrg());


                // 组织
                IAssignmentWrapperService assService = new AssignmentWrapperServiceImpl();
                // A missing assignment makes assDO null and throws, ending in the catch with the
                // keys put so far.
                DynamicObject assDO=assService.queryAssignmentById(cadrePreInfo.getAssignmentId(),
                        "org");
                cadreTodoParam.put("org",assDO.getDynamicObject("org"));
                LOG.info("getCadreTodoParam.put(CadreMsgConsumerConstants.ORG is:{}",assDO.getLong("org.id"));
                cadreTodoParam.put("globalPersonId", cadrePreInfo.getGlobalPersonId());

                // 人员信息
                EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
                DynamicObject laborrelstatusDyn =  empService.queryEmpentrelByEmployeeId(cadrePreInfo.getEmployeeId(),
                        "laborreltype,laborrelstatus");
                Long laborreltypeId =laborrelstatusDyn.getLong("laborreltype.id");
                cadreTodoParam.put("emprelationtype", laborreltypeId);
                Long laborrelstatusId = laborrelstatusDyn.getLong("laborrelstatus.id");
                cadreTodoParam.put("laborrelstatus", laborrelstatusId);

                cadreTodoParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                cadreTodoParam.put("empcadre", cadrePreInfo.getEmpcadreId());

            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadreTodoParam### Exception", exp);
        }
        return cadreTodoParam;
    }


    //  根据档案生成待办的参数
    public static Map<String, Object> getCadreTodoParamByCardreFile(DynamicObject cadreFile) {
        // Copies the to-do fields straight from an existing cadre file. Most values are reference
        // objects rather than ids. The exception is "globalPersonId", which is read as a Long
        // through the employee's global person. A null file gives an empty map.
        Map<String, Object> cadreTodoParam = new HashMap<>(16);
        if (cadreFile != null) {
            cadreTodoParam.put("assignment", cadreFile.getDynamicObject("assignment"));
            cadreTodoParam.put("employee", cadreFile.getDynamicObject("employee"));
            cadreTodoParam.put("cadrecategory", cadreFile.getDynamicObject("cadrecategory"));
            cadreTodoParam.put("adminorg", cadreFile.getDynamicObject("adminorg"));
            cadreTodoParam.put("company", cadreFile.getDynamicObject("company"));
            cadreTodoParam.put("position", cadreFile.getDynamicObject("position"));
            cadreTodoParam.put("job", cadreFile.getDynamicObject("job"));
            cadreTodoParam.put("manageorg", cadreFile.getDynamicObject("manageorg"));
            cadreTodoParam.put("org", cadreFile.getDynamicObject("org"));
            cadreTodoParam.put("globalPersonId", cadreFile.getLong("employee.globalperson.id"));
            cadreTodoParam.put("emprelationtype", cadreFile.getDynamicObject("emprelationtype"));
            cadreTodoParam.put("laborrelstatus", cadreFile.getDynamicObject("laborrelstatus"));
        }
        return cadreTodoParam;
    }


    // 生成档案的参数
    public static Map<String, Object> getCadreFileParam(CadreInfoPreDTO cadrePreInfo) {
        // Builds file-creation parameters in which every id is wrapped as an id-only DynamicObject
        // of its entity type. Company, admin org and manage org share the same org entity type.
        // The map is filled only when the DTO holds an appointment record. There is no catch, so a
        // failed lookup propagates to the caller.
        Map<String, Object> cadreFileParam = new HashMap<>(16);
        DynamicObject appRem =cadrePreInfo.getAppRemRelDO();
        if(appRem != null) {
            cadreFileParam.put("employee", getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));
            cadreFileParam.put("assignment", getDObyTypeAndId("hrpi_assignment", cadrePreInfo.getAssignmentId()));
            cadreFileParam.put("cadrecategory", getDObyTypeAndId("hbss_cadrecategory",
                    cadrePreInfo.getCadrecategory()));
            cadreFileParam.put("adminorg", getDObyTypeAndId("haos_adminorghrf7", cadrePreInfo.getAdmOrgId()));
            cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghrf7", appRem.getLong("company.id")));
            cadreFileParam.put("position", getDObyTypeAndId("hbpm_positionhrf7", appRem.getLong("position.id")));
            cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr", appRem.getLong("job.id")));

            cadreFileParam.put("manageorg", getDObyTypeAndId("haos_adminorghrf7", cadrePreInfo.getManageOrg()));

            // 组织
            IAssignmentWrapperService assService = new AssignmentWrapperServiceImpl();
            DynamicObject assDO=assService.queryAssignmentById(cadrePreInfo.getAssignmentId(),
                    "org");
            cadreFileParam.put("org",assDO.getDynamicObject("org"));
            LOG.info("getCadreFileParam.put(CadreMsgConsumerConstants.ORG is:{}",
                    assDO.getLong("org.id"));
            cadreFileParam.put("globalPersonId", cadrePreInfo.getGlobalPersonId());

            EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
            // The file map also carries labor relation type and status; the batch variant below
            // leaves these keys out.
            DynamicObject laborrelstatusDyn = empService.queryEmpentrelByEmployeeId(cadrePreInfo.getEmployeeId(),
                    "laborreltype,laborrelstatus");
            Long laborreltypeId =laborrelstatusDyn.getLong("laborreltype.id");
            cadreFileParam.put("emprelationtype", laborreltypeId);
            Long laborrelstatusId = laborrelstatusDyn.getLong("laborrelstatus.id");
            cadreFileParam.put("laborrelstatus", laborrelstatusId);

            cadreFileParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
            cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
            cadreFileParam.put("empcadre", cadrePreInfo.getEmpcadreId());

        }
        return cadreFileParam;

    }

    // 生成档案的参数
    public static Map<String, Object> getCadreFileParamBatch(CadreInfoPreDTO cadrePreInfo) {
        // Batch form of getCadreFileParam. Category and admin org come from the appointment record
        // instead of the DTO, and the labor relation keys are omitted. It returns an empty map
        // when the appointment record is empty, and the caller then still passes that map on.
        Map<String, Object> cadreFileParam = new HashMap<>(16);
        DynamicObject appRemRelDO = cadrePreInfo.getAppRemRelDO();
        if(HRObjectUtils.isEmpty(appRemRelDO)) {
            return cadreFileParam;
        }
        cadreFileParam.put("employee", getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));
        cadreFileParam.put("assignment", getDObyTypeAndId("hrpi_assignment",cadrePreInfo.getAssignmentId()));
        cadreFileParam.put("cadrecategory", getDObyTypeAndId("hbss_cadrecategory",
                appRemRelDO.getLong("cadrecat.id")));
        cadreFileParam.put("adminorg", getDObyTypeAndId("haos_adminorghrf7", appRemRelDO.getLong("adminorg.id")));
        cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghrf7", appRemRelDO.getLong("company.id")));
        cadreFileParam.put("position", getDObyTypeAndId("hbpm_positionhrf7", appRemRelDO.getLong("position.id")));
        cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr", appRemRelDO.getLong("job.id")));

        cadreFileParam.put("manageorg", getDObyTypeAndId("haos_adminorghrf7", cadrePreInfo.getManageOrg()));

        IAssignmentWrapperService assService = new AssignmentWrapperServiceImpl();
        DynamicObject assDO=assService.queryAssignmentById(cadrePreInfo.getAssignmentId(),
                "org");
        cadreFileParam.put("org",assDO.getDynamicObject("org"));
        LOG.info("getCadreFileParamBatch.put(CadreMsgConsumerConstants.ORG is:{}",
                assDO.getLong("org.id"));

        cadreFileParam.put("globalPersonId", cadrePreInfo.getGlobalPersonId());

        cadreFileParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
        cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
        cadreFileParam.put("empcadre", cadrePreInfo.getEmpcadreId());

        return cadreFileParam;

    }

    // 构造只带id的对应类型DynamicObject
    public static DynamicObject getDObyTypeAndId(String type, Long id) {
        // Creates a blank object of the given entity type and sets only its id. A null id yields
        // an object whose id is null.
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id", id);
        return typeDO;
    }
    // 判断是否变化是消息内容判断
    public static boolean isChangeCadreInfo(Map<String, Object> msgContent) {
        // Defaults to true, so a missing flag means "changed". Only a value whose string form is
        // "0" turns it off, which covers both the string "0" and the number 0.
        boolean isChangeCadreInfoOrNot=true;
        LOG.info("CadreInfoConsumerHelper-msgContent.isChangeCadreInfo is :{}",msgContent.get("isChangeCadreInfo"));
        if(msgContent.get("isChangeCadreInfo") !=null) {
            String isChangeCadreInfoMsg= String.valueOf(msgContent.get("isChangeCadreInfo"));
            if (isChangeCadreInfoMsg.equals("0")) {
                isChangeCadreInfoOrNot=false;
            }
        }
        return isChangeCadreInfoOrNot;
    }

    /**
     * Returns, for each requested global person id, the appointment record behind that person's
     * highest cadre record. Every requested id gets a map entry, and the value is null when no
     * cadre record or matching appointment was found. A null or empty list returns an empty map
     * without any query.
     */
    public static Map<Long, DynamicObject> getMaxGradeAppRemoverelListByGlobalPersonIds(List<Long> globalPersonIds) {
        int initialSize = globalPersonIds == null ? 0 : globalPersonIds.size();
        Map<Long, DynamicObject> appRemovereMap = new HashMap<>(initialSize);
        List<Long> appRemoverelIds = new ArrayList<>(initialSize);
        if ( globalPersonIds != null && globalPersonIds.size() > 0) {
            // 获取全局用户为Id的最大级别职务的任职信息。
            EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
            Map<Long, DynamicObject> empcadreDOs =  empCadreService.batchQueryHighestCadreWithPersonId(globalPersonIds);
            for (Long globalPersonId: globalPersonIds) {
                DynamicObject empcadreDO = empcadreDOs.get(globalPersonId);
                if (empcadreDO == null) {
                    LOG.info("CadreInfoConsumerHelper-getMaxGradeAppRemoverelListByEmployeeIds is null globalPersonId:{}",
                            globalPersonId);
                    continue;
                }
                // 任职经历id
                Long appRemoverelId = empcadreDO.getLong("appremoverel.id");
                // Persons without a cadre record add nothing here, so the list can be shorter than
                // the input, or even empty.
                appRemoverelIds.add(appRemoverelId);
            }

            // 批量获取任职经历
            DynamicObject[] appRemRelDOs= getAppRemRelByIds(appRemoverelIds);

            for (Long globalPersonId:globalPersonIds) {
                // Matched back by each appointment's employee global person rather than by
                // appointment id, so two appointments for one person resolve to whichever comes
                // first in the loaded array.
                appRemovereMap.put(globalPersonId,getAppRemRelDOByEmployeeId(appRemRelDOs,globalPersonId));
            }
        }
        return appRemovereMap;
    }

    /**
     * Linear scan that returns the first record whose employee's global person id equals the given
     * id, or null. Each record must carry an employee global person reference.
     */
    private static DynamicObject getAppRemRelDOByEmployeeId(DynamicObject[] appRemRelDOs, Long globalPersonId) {
        DynamicObject appRemRelDO=null;
        for (DynamicObject appRemDO:appRemRelDOs) {
            Long empDOGlobalPersonId=appRemDO.getDynamicObject("employee.globalperson").getLong("id");
            if (empDOGlobalPersonId.equals(globalPersonId)) {
                appRemRelDO=appRemDO;
                break;
            }
        }
        return appRemRelDO;
    }

    public static DynamicObject[] getAppRemRelByIds(List<Long> appRemRemRelIds) {
        // Loads all appointment records whose id is in the list in one query.
        QFilter empposorgrelidFilter = new QFilter("id", "in", appRemRemRelIds);
        QFilter[] filters = new QFilter[]{empposorgrelidFilter};
        return  HRPI_APPOINTREMOVEREL_SERVICE_HELPER.loadDynamicObjectArray(
                filters);
    }

    public static DynamicObject getAppRemRelById(Long appRemRemRelId) {
        // Loads the single appointment record with this id.
        QFilter empposorgrelidFilter = new QFilter("id", "=", appRemRemRelId);
        QFilter[] filters = new QFilter[]{empposorgrelidFilter};
        return  HRPI_APPOINTREMOVEREL_SERVICE_HELPER.loadDynamicObject(
                filters);
    }

    /**
     * Same id comparison as isUpdateCadreFileApp, but it reads the id from the file's appointment
     * reference and tolerates a file with no such reference. Both missing cases count as 0L, so
     * any real appointment id then returns true.
     */
    public static boolean isUpdateCadreFileByAppointRemoveRel(DynamicObject appointRemoveRel,
                                                              DynamicObject cadreFile) {
        boolean res= false;
        Long maxAppointRemoveRelId= appointRemoveRel.getLong("id");
        Long cadreFileAppointRemoveRelId=0L;
        if (cadreFile != null && cadreFile.getDynamicObject("appremoverel") != null ){
            cadreFileAppointRemoveRelId= cadreFile.getDynamicObject("appremoverel").getLong("id");
        }
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp maxAppointRemoveRelId={},cadreFileAppointRemoveRelId={}",
                maxAppointRemoveRelId,cadreFileAppointRemoveRelId);
        // 通过对比任职经历值是否变化来判定是否需要更新档案
        if (!maxAppointRemoveRelId.equals(cadreFileAppointRemoveRelId)) {
            res= true;
        }
        return res;
    }

    public static Map<String, Object> getCadreParamAppRemEffect(CadreInfoPreDTO cadrePreInfo,
                                                                DynamicObject appointRemoveRel) {

        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp  getCadreParamAppRemEffect Start");
        // Builds update parameters when an appointment takes effect. Admin org, company, position
        // and job are taken as reference objects from the given appointment record. The
        // assignment, employee and ids come from the DTO. There are no category or manage org
        // keys, so those fields are not supplied by this map.
        Map<String, Object> cadreParam = new HashMap<>(16);
        // 通过任职经历获取行政组织
        DynamicObject adminorgDO =appointRemoveRel.getDynamicObject("adminorg");
        cadreParam.put("adminorg", adminorgDO);

        // 组织
        IAssignmentWrapperService assService = new AssignmentWrapperServiceImpl();
        DynamicObject assDO=assService.queryAssignmentById(cadrePreInfo.getAssignmentId(),
                "org");
        cadreParam.put("org",assDO.getDynamicObject("org"));
        LOG.info("getCadreParamAppRemEffect.put(CadreMsgConsumerConstants.ORG is:{}",
                assDO.getLong("org.id"));

        DynamicObject assignment = getDObyTypeAndId("hrpi_assignment", cadrePreInfo.getAssignmentId());
        cadreParam.put("assignment", assignment);
        cadreParam.put("employee",
                getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));
        cadreParam.put("company", appointRemoveRel.getDynamicObject("company"));

        // Position and job are put only when present, so an absent one leaves the key out rather
        // than mapping it to null; company is put even when null.
        if (appointRemoveRel.getDynamicObject("position") != null) {
            cadreParam.put("position", appointRemoveRel.getDynamicObject("position"));
        }

        if (appointRemoveRel.getDynamicObject("job") != null) {
            cadreParam.put("job", appointRemoveRel.getDynamicObject("job"));
        }

        cadreParam.put("globalPersonId", cadrePreInfo.getGlobalPersonId());
        // 人员信息
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        DynamicObject laborrelstatusDyn =  empService.queryEmpentrelByEmployeeId(cadrePreInfo.getEmployeeId(),
                "laborreltype,laborrelstatus");
        Long laborreltypeId =laborrelstatusDyn.getLong("laborreltype.id");
        cadreParam.put("emprelationtype", laborreltypeId);
        Long laborrelstatusId = laborrelstatusDyn.getLong("laborrelstatus.id");
        cadreParam.put("laborrelstatus", laborrelstatusId);

        cadreParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
        cadreParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());

        cadreParam.put("empcadre", cadrePreInfo.getEmpcadreId());
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp empposorgrel is:{},empcadre is:{}",
                cadrePreInfo.getEmpposorgrelId(),cadrePreInfo.getEmpcadreId());
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp getCadreParamAppRemEffect end");

        return cadreParam;

    }

    /**
     * Gives each employee id a true or false answer based on the supplied cadre records. An
     * exception is logged and swallowed, returning the answers built so far.
     */
    public static Map<Long, Boolean> isCadreOrNotByEmployeeIds(List<Long> employeeIds,
                                                               DynamicObject[] cadreEmpcadreDOs) {
        Map<Long, Boolean> employeeIsCadre= new HashMap<>(employeeIds.size());
        try {
            for (Long employeeId: employeeIds) {
                employeeIsCadre.put(employeeId, checkEmployeeIsCadreOrNo(employeeId,cadreEmpcadreDOs));

            }
        }  catch (Exception exp) {
            LOG.error("isCadreOrNotByEmployeeIds### Exception", exp);
        }
        LOG.info("CadreInfoConsumerHelper-isCadreOrNotByEmployeeIds result is:{}",employeeIsCadre);
        return  employeeIsCadre;
    }

    /**
     * Returns TRUE when any record for this employee has "iscurrentdata" equal to the string
     * "true". The scan does not stop at the first match. Example: two records for employee 7
     * marked "false" then "true" give TRUE. An employee with no record gets FALSE.
     */
    private static Boolean checkEmployeeIsCadreOrNo(Long employeeId, DynamicObject[] empcadreDOs) {
        Boolean res= Boolean.FALSE;
        for (DynamicObject empcadreDO:empcadreDOs) {
            if (employeeId.equals(empcadreDO.getLong("employee.id"))) {
                boolean statusCheck=false;
                String iscurrentdata =empcadreDO.getString("iscurrentdata");
                // iscurrentdata  true 为当前数据
                if (iscurrentdata.equals("true")) {
                    statusCheck=true;
                }
                LOG.info("CadreInfoConsumerHelper-checkEmployeeIsCadreOrNo-employeeId:{}, iscurrentdata is:{}",
                        employeeId,iscurrentdata);
                if (statusCheck) {
                    res = Boolean.TRUE;
                }
            }
        }
        return res;
    }

}
