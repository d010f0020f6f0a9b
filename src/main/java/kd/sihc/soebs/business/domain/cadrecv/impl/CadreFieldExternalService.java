/*
 * Gathers the data a cadre resume is built from. getCadreResumeSource calls one loader per source
 * and stores each result in a map keyed by the name of the entity it came from. Most loaders ask
 * the employee wrapper service for one attached entity of the employee and turn the returned
 * records into maps through transDyn or transDyns. Position relations and appoint/remove relations
 * are looked up by global person id instead. The overload that takes a cadre file id first reads
 * the file's employee id and global person id, then delegates; all methods are static and keep no
 * state between calls.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.infrastructure.utils.DynamicTransformUtil;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;

/**
 * @Description 简历需要的信息从人事云集市获取数据类
 */
public class CadreFieldExternalService {
    private static final Log logger = LogFactory.getLog(CadreFieldExternalService.class);

    /**
     * Fills 14 keys, one per loader. A value is a map for single-record sources and a list for
     * multi-record sources. Party member and region are null when the employee has none, so
     * readers must check each value's type and null. The hrpi_languageskills key is filled from
     * the hrpi_perlgability entity.
     */
    public static Map<String, Object> getCadreResumeSource(Long globalPersonId, Long employeeId){
        Map<String, Object> resumeSource = new HashMap<>(16);
        resumeSource.put("hrpi_person", getPersonInfo(employeeId));
        resumeSource.put("hrpi_pereduexp", getEducationalInfo(employeeId));
        resumeSource.put("hrpi_empposorgrel", getEmpPosOrgRel(globalPersonId));
        resumeSource.put("hrpi_percre", getPerCre(employeeId));
        resumeSource.put("hrpi_perrprecord", getPerRecord(employeeId));
        resumeSource.put("hrpi_partymember", getPartyMember(employeeId));
        resumeSource.put("hrpi_preworkexp", getPreWorkExp(employeeId));
        resumeSource.put("hrpi_appointremoverel", getAppointRemoveRelDyn(globalPersonId));
        resumeSource.put("hrpi_familymemb", getFamilyMemb(employeeId));
        resumeSource.put("hrpi_emptrainfile", getEmpTrainFile(employeeId));
        resumeSource.put("hrpi_languageskills", getLanguageSkill(employeeId));
        resumeSource.put("hrpi_perocpqual", getPerocpqual(employeeId));
        resumeSource.put("hrpi_perregion", getPerRegionList(employeeId));
        resumeSource.put("soecs_cafilenontsprop", getCadFile(employeeId));
        return resumeSource;
    }
    /**
     *
     * @Description 获取人员信息
     * @param employeeId
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    public static Map<String, Object> getPersonInfo(Long employeeId) {
        // A missing employee gives an empty map through transDyn rather than null.
        DynamicObject dynamicObject = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
        return transDyn(dynamicObject);
    }
    /**
     * @Description 教育经历
     * @param employeeId
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    public static List<Map<String, Object>> getEducationalInfo(Long employeeId) {
        DynamicObject[] pereduexps = IEmployeeWrapperService.getInstance()
            .queryEmployeeAttachInfo(employeeId, "hrpi_pereduexp", null);
        return transDyns(pereduexps);
    }

    /**
     * Null input gives a new empty map, so getPersonInfo and getCadFile never return null.
     */
    public static Map<String, Object> transDyn(DynamicObject dyn) {
        return dyn == null ? new HashMap<>(0) : DynamicTransformUtil.dynamicObjectToMap(dyn);
    }

    /**
     * Null or zero-length arrays give Collections.emptyList(), which is immutable, so a caller
     * that wants to add entries must copy the result first.
     */
    public static List<Map<String, Object>> transDyns(DynamicObject[] dyns) {
        if (dyns != null && dyns.length > 0) {
            return DynamicTransformUtil.dynamicAllPropListToMap(Arrays.asList(dyns));
        }
        return Collections.emptyList();
    }

    public static List<Map<String, Object>> getEmpPosOrgRel(Long globalPersonId) {
        // Only the listed fields are loaded, so the resulting maps hold just these properties.
        DynamicObject[] dynObjs = IEmpposorgrelWrapperService.getInstance()
            .queryAllEmpposorgrelByGlobalPersonId(globalPersonId,
                "id,startdate,isprimary,enddate,adminorg,position,postype,company,job,assignment,posstatus");
        // Drops every relation whose posstatus id is 1020 and keeps all others.
        DynamicObject[] posstatusDyns =
            Arrays.stream(dynObjs).filter(dynObj -> dynObj.getLong("posstatus.id") != 1020L)
                .toArray(DynamicObject[]::new);
        // Sorts newest first by startdate, so a relation starting 2021-05 comes before one
        // starting 2019-01. compareTo is called on the date, so every kept record needs a
        // startdate.
        Arrays.sort(posstatusDyns, (dyn1, dyn2) -> dyn2.getDate("startdate").compareTo(dyn1.getDate("startdate")));
        return transDyns(posstatusDyns);
    }

    public static List<Map<String, Object>> getPerCre(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_percre", null));
    }

    public static Map<String, Object> getCadFile(long employeeId) {
        CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
        return transDyn(cadreFileQueryService.getCadreByEmployeeId(employeeId));
    }

    public static List<Map<String, Object>> getPerRecord(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_perrprecord", null));
    }

    public static Map<String, Object> getPartyMember(Long employeeId) {
        DynamicObject[] partyMemberList =
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_partymember", null);
        if (partyMemberList != null && partyMemberList.length > 0) {
            // Only the first returned record is used and any others are ignored. With no records
            // the result is null, not the empty map that transDyn would give.
            return transDyn(partyMemberList[0]);
        }
        return null;
    }

    public static List<Map<String, Object>> getPreWorkExp(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_preworkexp", null));
    }

    public static List<Map<String, Object>> getAppointRemoveRelDyn(Long globalPersonId) {
        // Looked up by global person id rather than employee id, loading only the listed fields.
        return transDyns(IAppointRemoveRelWrapperService.getInstance().getAllAppointRemoveRelByPId(globalPersonId,
            "empposrel,appointdate,dismissdate,adminorg,position,job,postype,company"));
    }

    public static List<Map<String, Object>> getFamilyMemb(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_familymemb", null));
    }

    public static List<Map<String, Object>> getEmpTrainFile(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_emptrainfile", null));
    }

    public static List<Map<String, Object>> getLanguageSkill(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_perlgability", null));
    }

    public static List<Map<String, Object>> getPerocpqual(Long employeeId) {
        return transDyns(
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_perocpqual", null));
    }

    public static Map<String, Object> getPerRegionList(Long employeeId) {
        DynamicObject[] perRegionList =
            IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_perregion", null);
        if (perRegionList != null && perRegionList.length > 0) {
            return transDyn(perRegionList[0]);
        }
        return null;
    }

    /**
     * @Description 通过干部档案id获取简历源
     * @param cadreFileId
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String, Object> getCadreResumeSource(Long cadreFileId) {
        // Reads the cadre file row with the given id, loading only its employee reference. The
        // employee id and that employee's global person id are then read through this reference.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter idFilter = new QFilter("id","=",cadreFileId);
        DynamicObject cadreFile = serviceHelper.queryOne("employee",idFilter);
        Long employeeId = cadreFile.getLong("employee.id");
        Long globalPersonId = cadreFile.getLong("employee.globalperson.id");
        return getCadreResumeSource(globalPersonId,employeeId);
    }
}
