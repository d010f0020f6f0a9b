/*
 * Maintains appointment-and-removal relation records of the hrpi_appointremoverel entity. It
 * builds them from onboarding or appointment bills, relinks them when an employment relation
 * moves, ends or reopens them, and offers filtered queries over them. Writes take one of two
 * routes: saveAppointRemoveRel runs the platform "save" operation with interaction and
 * data-permission checks switched off, while some relink paths call HRBaseServiceHelper update
 * methods directly. Most queries pair an employee, person, relation or id filter with the
 * valid-record test: post state class 1010 and appointtypestatus "1". Post state, job, org and
 * employment rows are fetched on demand through the other wrapper services.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAdminOrgWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IPositionWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;

/**
 * Holds no instance fields; generateDynamicObject and load used below are inherited from
 * BaseWrapperServiceImpl.
 */
public class AppointRemoveRelWrapperServiceImpl extends BaseWrapperServiceImpl implements IAppointRemoveRelWrapperService {

    private static final Log LOG = LogFactory.getLog(AppointRemoveRelWrapperServiceImpl.class);
    /**
     * One helper bound to the entity, reused by the query methods; the direct-update paths below
     * build their own helper for the same entity instead.
     */
    private static final HRBaseServiceHelper APPOINTREMOVEREL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    /**
     *  创建有效任免关系
     * @param billSourceDyn 来源单据
     * @param empposorgDyn 任职经历关系
     */
    @Override
    public void createAppointRemoveRelWithOnBrd(DynamicObject billSourceDyn, DynamicObject empposorgDyn) {
        // Builds a new valid record that starts on the bill's effective date and stays open until
        // the timeline maximum, links it to the given employment relation, and saves it through
        // the save operation. A failed save is only logged, so the caller gets no signal. Both
        // arguments are read without null checks.
        LOG.info("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnBrd billSourceDyn.id:{} entityName:{}", billSourceDyn.getLong("id"), billSourceDyn.getDataEntityType().getName());
        //设置任免关系
        DynamicObject appointRemoveRel = generateDynamicObject("hrpi_appointremoverel");
        // The id is generated before saving so it can be written to the log before the operation
        // runs; the record is then saved under this id.
        long id = ORM.create().genLongId("hrpi_appointremoverel");
        appointRemoveRel.set("id", id);
        appointRemoveRel.set("startdate", billSourceDyn.get("b_effectivedate"));// 开始时间，来源单据的生效日期
        appointRemoveRel.set("enddate", TimelineEndDateTool.getMaxDate());// 结束时间
        appointRemoveRel.set("assignment", empposorgDyn.get("assignment"));// 人事业务子集关系
        appointRemoveRel.set("empposrel", empposorgDyn);// 任职经历关系
        appointRemoveRel.set("employee", empposorgDyn.get("employee"));// 人员
        // posstatus holds the loaded post state row object, not a bare id.
        appointRemoveRel.set("posstatus", getPostStateById(Long.parseLong("1010")));//任职状态.目前有任职/免职(离岗) (ID : 1010, 1020)
        appointRemoveRel.set("appointtypestatus", "1");//任免状态.目前只有有效和无效(离岗) (ID : 1, 2)
        appointRemoveRel.set("initdatasource", "0");//初始化数据源
        appointRemoveRel.set("postype", billSourceDyn.get("ba_po_postype"));// 岗位类型
        appointRemoveRel.set("company", billSourceDyn.get("acompany"));// 任职公司
        appointRemoveRel.set("cadrecat", billSourceDyn.get("cadretype"));// 干部管理类别
        // positionvid and position receive the same bill field, so version and business object
        // point at one row until a later removal refreshes the version.
        appointRemoveRel.set("positionvid", billSourceDyn.get("ba_po_positionbo"));// 岗位
        appointRemoveRel.set("isprimappoint", "1");// 是否主任职
        appointRemoveRel.set("adminorgvid", billSourceDyn.get("ba_po_adminorgbo"));// 行政组织
        appointRemoveRel.set("appointdate", billSourceDyn.get("b_effectivedate"));// 任命日期
        appointRemoveRel.set("appointdispatchnymber", billSourceDyn.get("appdispatchnum"));//任命批次文号
        appointRemoveRel.set("position", billSourceDyn.get("ba_po_positionbo"));// 岗位boid
        appointRemoveRel.set("adminorg", billSourceDyn.get("ba_po_adminorgbo"));// 部门boid
        appointRemoveRel.set("dismissdate", TimelineEndDateTool.getMaxDate());//免职日期，默认为最大结束时间
        //查询JobBO数据进行赋值
        DynamicObject[] jobBODyns = IJobWrapperService.getInstance().queryJobDynByIds(Collections.singletonList(billSourceDyn.getLong("ba_po_job.boid")), null);
        // The job is looked up by the business-object id on the bill's job reference. If nothing
        // comes back, job and jobvid stay unset and the record is still saved; otherwise the first
        // row fills both fields.
        if (HRArrayUtils.isNotEmpty(jobBODyns)) {
            appointRemoveRel.set("job", jobBODyns[0]);
            appointRemoveRel.set("jobvid", jobBODyns[0]);
        }
        //保存任免关系
        LOG.info("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnBrd id:{}, employeeId:{}", id, empposorgDyn.get("employee.id"));
        // The record goes through the entity's save operation rather than a direct write;
        // interaction prompts and data-permission checks are turned off inside
        // saveAppointRemoveRel.
        OperationResult operationResult = saveAppointRemoveRel(new DynamicObject[]{appointRemoveRel});
        // The result is checked for null before isSuccess is read; on failure only the message is
        // logged and the unsaved record is dropped.
        if (null != operationResult && !operationResult.isSuccess()) {
            LOG.error("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnBrd failed message:{}", operationResult.getMessage());
        }
    }

    /**
     * 按需更新任免关系
     * @param hrpiEmpposorgRel 转隶的任职状态关系DO(转入)
     * @param appointRemoveRel 转隶的任免关系DO(转出)
     */
    @Override
    public void updateAppointRemoveRelWithHrBill(DynamicObject hrpiEmpposorgRel, DynamicObject appointRemoveRel) {
        // 转入分录与转出一致，原地更新
        if (hrpiEmpposorgRel.getLong("assignment.id") == appointRemoveRel.getLong("assignment.id")) {
            // Same assignment on both sides: only the relation and employee links change, and the
            // record goes through the save operation; a failure is logged but not raised.
            appointRemoveRel.set("empposrel", hrpiEmpposorgRel);//任职雇佣关系ID
            appointRemoveRel.set("employee", hrpiEmpposorgRel.get("employee")); //人员ID
            //保存任免关系
            OperationResult operationResult = saveAppointRemoveRel(new DynamicObject[]{appointRemoveRel});
            if (!operationResult.isSuccess()) {
                LOG.error("AppointRemoveRelWrapperServiceImpl.updateAppointRemoveRelWithHrBill has error {}", operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
            }
        } else {
            // Different assignment: the assignment link moves too, and the record is written with
            // updateOne directly instead of the save operation, with no result checked.
            appointRemoveRel.set("empposrel", hrpiEmpposorgRel);//任职雇佣关系ID
            appointRemoveRel.set("employee", hrpiEmpposorgRel.get("employee")); //人员ID
            appointRemoveRel.set("assignment", hrpiEmpposorgRel.get("assignment")); // 人事业务子集关系
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_appointremoverel");
            helper.updateOne(appointRemoveRel);
        }
    }

    /**
     * 创建任免关系
     *
     * @param appRemAffairsBill 任免事务申请单
     * @param empPosOrgRelId 任职关系ID
     * @param isAddRecord 是否新增经历
     * @param isSave 是否保存
     * @return 任免关系DO
     */
    @Override
    public DynamicObject createAppointRemoveRelWithOnAppRem(DynamicObject appRemAffairsBill, Long empPosOrgRelId, boolean isAddRecord, boolean isSave) {
        // Builds a valid record from the appointment bill's after-change fields (ba_ prefix) and
        // returns it. With isSave false, the record comes back unsaved for the caller to persist;
        // with isSave true, a failed save returns null instead.
        LOG.info("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnAppRem appRemAffairsBillId:{},empPosOrgRelId:{}", appRemAffairsBill.getLong("id"), empPosOrgRelId);
        //设置任免关系
        DynamicObject appointRemoveRel = generateDynamicObject("hrpi_appointremoverel");
        appointRemoveRel.set("startdate", appRemAffairsBill.get("ba_effectdate"));// 开始时间
        appointRemoveRel.set("enddate", TimelineEndDateTool.getMaxDate());// 结束时间
        // Assignment is chosen in three steps. A non-zero ba_a_tid is set as a bare id; otherwise
        // the bb_a_tid reference is copied. Then, for an added record with a non-zero relation id,
        // the relation's own assignment overrides either. Example: ba_a_tid 0 and isAddRecord
        // false leave the bb_a_tid value.
        long assignmentId = appRemAffairsBill.getLong("ba_a_tid");
        if (assignmentId != 0) {
            appointRemoveRel.set("assignment_id", assignmentId);// 人事业务子集关系
        } else {
            appointRemoveRel.set("assignment", appRemAffairsBill.get("bb_a_tid"));// 人事业务子集关系
        }
        //任免事由为【新增任职经历】时，将任职关系表中刚刚生成的那条数据的人事兼职业务信息ID做此字段的值
        if (isAddRecord && empPosOrgRelId != 0) {
            // Reads only the id and assignment of the relation. The result is used without a null
            // check, so the relation must already exist.
            DynamicObject empposDyn = IEmpposorgrelWrapperService.getInstance().queryDynamicObjectById("hrpi_empposorgrel", empPosOrgRelId, "id,assignment");
            appointRemoveRel.set("assignment", empposDyn.get("assignment"));// 人事业务子集关系
        }
        // Set as a bare id, so the relation object is not loaded here.
        appointRemoveRel.set("empposrel_id", empPosOrgRelId);// 任职雇佣关系ID
        appointRemoveRel.set("employee", appRemAffairsBill.get("bb_em_tid"));// 人员ID
        appointRemoveRel.set("posstatus", getPostStateById(Long.parseLong("1010")));//任职状态.目前有任职/免职(离岗) (ID : 1010, 1020)
        appointRemoveRel.set("initdatasource", "0");//初始化数据源
        // The id is generated even when isSave is false, so a record returned unsaved already
        // carries its id.
        long id = ORM.create().genLongId("hrpi_appointremoverel");
        appointRemoveRel.set("id", id);
        appointRemoveRel.set("company", appRemAffairsBill.get("ba_company"));// 任职公司ID
        appointRemoveRel.set("adminorgvid", appRemAffairsBill.get("ba_department"));// 行政组织VID
        appointRemoveRel.set("positionvid", appRemAffairsBill.get("ba_position"));// 岗位VID
        appointRemoveRel.set("jobvid", appRemAffairsBill.get("ba_job"));// 职务VID
        appointRemoveRel.set("position", appRemAffairsBill.get("ba_position"));// 岗位boid
        appointRemoveRel.set("job", appRemAffairsBill.get("ba_job"));// 职务boid
        appointRemoveRel.set("adminorg", appRemAffairsBill.get("ba_department"));// 部门boid
        appointRemoveRel.set("postype", appRemAffairsBill.get("ba_postype"));// 岗位类型
        appointRemoveRel.set("cadrecat", appRemAffairsBill.get("ba_cadrecategory"));// 干部管理类别
        // Unlike the onboarding path, the primary-appointment flag comes from the bill rather than
        // a fixed value.
        appointRemoveRel.set("isprimappoint", appRemAffairsBill.get("ba_ismainpost"));// 是否主任职
        appointRemoveRel.set("appointtypestatus", "1");//任免状态.目前只有有效和无效(离岗) (ID : 1, 2)
        appointRemoveRel.set("appointdate", appRemAffairsBill.get("ba_effectdate"));// 任命日期
        appointRemoveRel.set("appointdispatchnymber", appRemAffairsBill.get("ba_dispbatchnum"));//任命批次文号
        appointRemoveRel.set("appointtype", appRemAffairsBill.get("ba_appointtype"));//任免类型
        appointRemoveRel.set("apptreasonggroup", appRemAffairsBill.get("ba_apptreasongroup"));//任免事由
        appointRemoveRel.set("dismissdate", TimelineEndDateTool.getMaxDate());//免职日期，默认为最大结束时间
        //保存任免关系
        if (isSave) {
            LOG.info("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnAppRem appointRemoveRelId:{}", id);
            OperationResult operationResult = saveAppointRemoveRel(new DynamicObject[]{appointRemoveRel});
            // The return value is the caller's only signal: null means the save failed. Only the
            // first error message is logged.
            if (!operationResult.isSuccess()) {
                LOG.info("AppointRemoveRelWrapperServiceImpl createAppointRemoveRelWithOnAppRem saveAppointRemoveRel error {}", operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
                return null;
            }
        }
        return appointRemoveRel;
    }

    /**
     * 更新任免关系，任免类型为任命时，更新为有效记录，任免类型为免职时，结束有效记录
     *
     * @param appRemAffairsBill 任免事务申请单(操作)
     * @param appointRemoveRel 任免关系DO
     * @param isAppType               任免类型是否为【任命】
     * @param isSave 是否保存
     */
    @Override
    public void updateAppointRemoveRelWithOnAppRem(DynamicObject appRemAffairsBill, DynamicObject appointRemoveRel, boolean isAppType, boolean isSave) {
        // The appointment path rewrites the record to the bill's after-change org, position, job
        // and dates and reopens it. The removal path ends it on the removal date. Saving happens
        // only when isSave is true, and the save result is not checked.
        LOG.info("AppointRemoveRelWrapperServiceImpl updateAppointRemoveRelWithOnAppRem appRemAffairsBillId:{}", appRemAffairsBill.get("id"));
        if (isAppType) {
            appointRemoveRel.set("company", appRemAffairsBill.get("ba_company"));// 任职公司ID
            appointRemoveRel.set("adminorgvid", appRemAffairsBill.get("ba_department"));// 行政组织V ID
            appointRemoveRel.set("positionvid", appRemAffairsBill.get("ba_position"));// 岗位VID
            appointRemoveRel.set("jobvid", appRemAffairsBill.get("ba_job"));// 职务VID
            appointRemoveRel.set("position", appRemAffairsBill.get("ba_position"));// 岗位boid
            appointRemoveRel.set("job", appRemAffairsBill.get("ba_job"));// 职务boid
            appointRemoveRel.set("adminorg", appRemAffairsBill.get("ba_department"));// 部门boid
            appointRemoveRel.set("cadrecat", appRemAffairsBill.get("ba_cadrecategory"));// 干部管理类别
            appointRemoveRel.set("appointtype", appRemAffairsBill.get("ba_appointtype"));//任免类型
            appointRemoveRel.set("apptreasonggroup", appRemAffairsBill.get("ba_apptreasongroup"));//任免事由
            appointRemoveRel.set("appointdate", appRemAffairsBill.get("ba_effectdate"));// 任命日期
            appointRemoveRel.set("appointdispatchnymber", appRemAffairsBill.get("ba_dispbatchnum"));//任命批次文号
            // startdate uses the typed date getter, while appointdate above takes the raw value of
            // the same bill field.
            appointRemoveRel.set("startdate", appRemAffairsBill.getDate("ba_effectdate"));//开始时间
            // This line and the next two set the record to open, on-post and valid, so an
            // appointment reopens a record that had been ended.
            appointRemoveRel.set("enddate", TimelineEndDateTool.getMaxDate());
            appointRemoveRel.set("posstatus", getPostStateById(Long.parseLong("1010")));
            appointRemoveRel.set("appointtypestatus", "1");
        } else {
            // The removal date normally comes from the bill's before-change effective date (bb_
            // prefix).
            Date bbEffectdate = appRemAffairsBill.getDate("bb_effectdate");
            // When not saving and the bill's action id equals 201440, the after-change effective
            // date is used instead; with isSave true, the bb_ date is always used.
            if (!isSave && appRemAffairsBill.getLong("affaction.id") == 201440L) {
                bbEffectdate = appRemAffairsBill.getDate("ba_effectdate");
            }
            // enddate and dismissdate get the same date, so the record ends on its removal day; a
            // null bill date leaves both null.
            appointRemoveRel.set("enddate", bbEffectdate);
            appointRemoveRel.set("appointtypestatus", "2");
            appointRemoveRel.set("dismissdate", bbEffectdate);//离职日期
            appointRemoveRel.set("dismissdispatchnymber", appRemAffairsBill.get("bb_dispbatchnum"));//离职批次文号
            appointRemoveRel.set("dismissreason", appRemAffairsBill.get("bb_apptreasongroup"));//离职事由
            appointRemoveRel.set("dismisstype", appRemAffairsBill.get("bb_appointtype"));//离职类型
            // Version fields are refreshed only on removal, so the ended record points at the
            // current versions of its org, position and job.
            updateAdminorgPositionJobVid(appointRemoveRel);
        }
        if (isSave) {
            saveAppointRemoveRel(new DynamicObject[]{appointRemoveRel});
        }
    }

    /**
     * 免职时，修改任免关系，任免类型为无效，结束时间修改免职日期
     * @param appointRemoveRels 任免关系DO
     * @param isRemoveJob 是否解聘行移调
     */
    @Override
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, boolean isRemoveJob) {
        // Keeps the two-argument form working by treating the call as non-cadre.
        this.disableAppointRemoveRel(appointRemoveRels, isRemoveJob,false);
    }

    @Override
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, boolean isRemoveJob,boolean isCadre) {
        // Collects one employee id per record, keeping duplicates; an empty array ends the call
        // before any query or save.
        List<Long> employeeIdList = Arrays.stream(appointRemoveRels).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(employeeIdList)) {
            return;
        }
        DynamicObject[] empentrelDOArr = IEmployeeWrapperService.getInstance().queryEmpentrelsByEmployeeIds(employeeIdList, null);
        // Maps each employee to whether its employment relation status counts as hired. When an
        // employee has several relations, the merge function keeps the first one returned.
        // Employees without a relation get no entry.
        Map<Long, Boolean> employeeId2IsHired = Arrays.stream(empentrelDOArr)
                .collect(Collectors.toMap(empentrelDO -> empentrelDO.getLong("employee.id"),
                        empentrelDO -> empentrelDO.getBoolean("laborrelstatus.ishired"), (v1, v2) -> v1));
        // A system setting fetched from another service decides whether ending a record also makes
        // it invalid. The result is cast and unboxed, so the service must return a non-null
        // Boolean.
        boolean ifEndStatus = (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService", "getIfEndStatus", new Object[0]);
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            // A missing entry leaves posstatus unchanged; only an employee known to be not hired
            // is moved to the 1020 state.
            Boolean isHired = employeeId2IsHired.get(appointRemoveRel.getLong("employee.id"));
            if (isHired != null && !isHired) {
                appointRemoveRel.set("posstatus", getPostStateById(Long.parseLong("1020")));
            }
            // The dismissal date must already be on the record, because it becomes the end of the
            // record's timeline.
            appointRemoveRel.set("enddate", appointRemoveRel.getDate("dismissdate"));
            // Status becomes "2" when the setting is off, when isRemoveJob is true, or when
            // isCadre is true. Example: setting on, isRemoveJob false and isCadre false end the
            // record in time but keep its current appointtypestatus.
            if (!ifEndStatus || isRemoveJob) {
                appointRemoveRel.set("appointtypestatus", "2");
            }
            // 干部场景下直接置为无效
            if (isCadre) {
                appointRemoveRel.set("appointtypestatus", "2");
            }
            // Runs per record, with several lookups each, before the single batch save.
            updateAdminorgPositionJobVid(appointRemoveRel);
        }
        // All records go through one save operation; the result is ignored, so a failed save is
        // not reported.
        saveAppointRemoveRel(appointRemoveRels);
    }

    /**
     * 复任、留任时，修改任免关系，任免类型为有效，结束时间修改最大值
     *
     * @param appointRemoveRels 任免关系DO
     */
    @Override
    public void ableAppointRemoveRel(DynamicObject[] appointRemoveRels, DynamicObject hrpiEmpposorgrel) {
        // Reopens ended records and relinks every one to the given employment relation; an empty
        // or null array returns before anything is read.
        if (HRArrayUtils.isEmpty(appointRemoveRels)) {
            return;
        }
        // Only the first record decides the route: if its assignment matches the relation's, the
        // whole batch goes through the save operation; otherwise the whole batch is written
        // directly. The records are expected to share one assignment.
        boolean isSaveByOp = hrpiEmpposorgrel.getLong("assignment.id") == appointRemoveRels[0].getLong("assignment.id");
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            //任职雇佣关系ID--- 取分录对应任职雇佣关系
            appointRemoveRel.set("empposrel", hrpiEmpposorgrel);
            appointRemoveRel.set("employee", hrpiEmpposorgrel.get("employee"));
            appointRemoveRel.set("assignment", hrpiEmpposorgrel.get("assignment"));
            appointRemoveRel.set("posstatus", getPostStateById(Long.parseLong("1010")));//任职状态.目前有任职/免职(离岗) (ID : 1010, 1020)
            // Reopening restarts the record from its original appointment date.
            appointRemoveRel.set("startdate", appointRemoveRel.getDate("appointdate"));//开始时间
            appointRemoveRel.set("enddate", TimelineEndDateTool.getMaxDate());//结束时间
            appointRemoveRel.set("dismissdate", TimelineEndDateTool.getMaxDate());//离职日期，默认为最大结束时间
            appointRemoveRel.set("appointtypestatus", "1");//任免状态.目前只有有效和无效(离岗) (ID : 1, 2)
            // The version fields are set to the business-object references themselves, replacing
            // the versions written at removal.
            appointRemoveRel.set("adminorgvid", appointRemoveRel.get("adminorg"));// 行政组织vid
            appointRemoveRel.set("positionvid", appointRemoveRel.get("position"));// 岗位vid
            appointRemoveRel.set("jobvid", appointRemoveRel.get("job"));// 职务vid
            // iscurrentdata is set only on the direct-update path; the save-operation path leaves
            // it as loaded.
            if (!isSaveByOp) {
                appointRemoveRel.set("iscurrentdata", Boolean.TRUE);
            }
            LOG.info("AppRemApplicationService ableAppointRemoveRel id:{},dismissDate:{},employeeId:{},empposorgRel:{}",
                    appointRemoveRel.getLong("id"), appointRemoveRel.getDate("dismissdate"), appointRemoveRel.get("employee_id"), appointRemoveRel.get("empposrel_id"));
            // hisDyns holds the same objects as the input array, so both save routes write
            // identical data.
            hisDyns.add(appointRemoveRel);
        }
        if (isSaveByOp) {
            //保存任免关系
            saveAppointRemoveRel(hisDyns.toArray(new DynamicObject[0]));
        }else{
            //保存任免关系
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_appointremoverel");
            // Direct update with no result check.
            helper.update(appointRemoveRels);
        }
    }

    /**
     * 保存任免关系
     *
     * @param appointRemoveRels 任免关系DO[]
     */
    private OperationResult saveAppointRemoveRel(DynamicObject[] appointRemoveRels) {
        // Runs the entity's save operation with interaction prompts suppressed and data-permission
        // checks skipped. It returns the result unchecked, so each caller decides whether to log
        // it, ignore it or return null.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignoreinteraction", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        return OperationServiceHelper.executeOperate("save", "hrpi_appointremoverel", appointRemoveRels, operateOption);
    }

    /**
     * 通过人员ID获取有效任免关系列表
     *
     * @param employeeIdList 人员ID
     */
    @Override
    public DynamicObject[] getAppointRemoveRelByEmployeeId(Collection<Long> employeeIdList) {
        // Valid records for the given employees. The list from getAppRemRelFilter is mutable, so
        // the extra filter is appended, and all filters must match.
        QFilter employeeFilter = new QFilter("employee", "in", employeeIdList);
        List<QFilter> filters = getAppRemRelFilter(true);
        filters.add(employeeFilter);
        return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    /**
     * 通过全局人员ID获取有效任免关系列表
     *
     * @param globalPersonIdList 全局人员ID
     */
    @Override
    public DynamicObject[] getAppointRemoveRelByPId(Collection<Long> globalPersonIdList) {
        // Like the employee query, but matched through the employee's global person, so records of
        // every employee linked to that person are returned.
        QFilter globalPersonFilter = new QFilter("employee.globalperson", "in", globalPersonIdList);
        List<QFilter> filters = getAppRemRelFilter(true);
        filters.add(globalPersonFilter);
        return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    /**
     * 设置任免关系有效或无效的过滤条件
     * @param isValid 是否有效
     */
    private List<QFilter> getAppRemRelFilter(boolean isValid) {
        // true gives post state class 1010 with status "1"; false gives class 1030 with status
        // "2". A record that meets only one condition of a pair matches neither.
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("posstatus.poststatecls", "=", isValid ? 1010L : 1030L));
        filters.add(new QFilter("appointtypestatus", "=", isValid ? "1" : "2"));
        return filters;
    }

    @Override
    public DynamicObject[] queryByEmpposOrgRelIds(List<Long> empposOrgRelIds) {
        // Valid records linked to the given employment relations.
        QFilter empposFilter = new QFilter("empposrel", "in", empposOrgRelIds);
        List<QFilter> filters = getAppRemRelFilter(true);
        filters.add(empposFilter);
        return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    @Override
    public DynamicObject[] queryDisabledByEmpposOrgRelIds(List<Long> empposOrgRelIds) {
        // Counterpart that returns records matching both invalid conditions.
        QFilter empposFilter = new QFilter("empposrel", "in", empposOrgRelIds);
        List<QFilter> filters = getAppRemRelFilter(false);
        filters.add(empposFilter);
        return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    @Override
    public DynamicObject[] getAppointRemoveRelByemployeeId(Long employeeId) {

        // Builds the same valid conditions as getAppRemRelFilter(true) inline, for a single
        // employee, and loads through the inherited load method.
        QFilter empposrelIdFilter = new QFilter("employee.id", QCP.equals, employeeId);
        QFilter posstatusFilter = new QFilter("posstatus.poststatecls", QCP.equals, 1010L);
        QFilter appointStatusFilter = new QFilter("appointtypestatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{empposrelIdFilter, posstatusFilter, appointStatusFilter};
        return load("hrpi_appointremoverel", filters);
    }
    @Override
    public DynamicObject[] getAppointByemployeeId(Long employeeId) {
        // No status filter: returns every record of the employee, valid or not.
        QFilter empposrelIdFilter = new QFilter("employee.id", QCP.equals, employeeId);
        QFilter[] filters = new QFilter[]{empposrelIdFilter};
        return load("hrpi_appointremoverel", filters);
    }
    @Override
    public DynamicObject[] getAppointRemoveRelByAppointId(List<Long> appointId) {
        // Looks up by record id but keeps only valid ones, so the id of an ended record returns
        // nothing.
        QFilter empposrelIdFilter = new QFilter("id", QCP.in, appointId);
        QFilter posstatusFilter = new QFilter("posstatus.poststatecls", QCP.equals, 1010L);
        QFilter appointStatusFilter = new QFilter("appointtypestatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{empposrelIdFilter, posstatusFilter, appointStatusFilter};
        return load("hrpi_appointremoverel", filters);
    }

    @Override
    public DynamicObject[] getAppointRemoveRelHasPostypeByemployeeId(List<Long> employeeIds) {

        QFilter empposrelIdFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter posstatusFilter = new QFilter("posstatus.poststatecls", QCP.equals, 1010L);
        QFilter appointStatusFilter = new QFilter("appointtypestatus", QCP.equals, "1");
        // The two postype values are ORed inside one filter, which is then ANDed with the others.
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, 1010L).or("postype", QCP.equals, 1020L);
        QFilter[] filters = new QFilter[]{empposrelIdFilter, posstatusFilter, appointStatusFilter, posTypeFilter};
        return load("hrpi_appointremoverel", filters);
    }

    @Override
    public DynamicObject getAppointRemoveRelEmpposorgrelId(Long empposorgrelId,String properties) {

        // Loads the record of one employment relation; a blank properties string loads all fields,
        // otherwise only the listed ones.
        QFilter empposrelIdFilter = new QFilter("empposrel.id", QCP.equals, empposorgrelId);
        QFilter[] filters = new QFilter[]{empposrelIdFilter};
        if (HRStringUtils.isEmpty(properties)) {
            return APPOINTREMOVEREL_HELPER.loadDynamicObject(filters);
        }
        return APPOINTREMOVEREL_HELPER.loadOne(properties, filters);
    }

    @Override
    public DynamicObject[] getAllAppointRemoveRelByPId(Long globalPersonId,String properties) {
        // Returns all records of the person regardless of status, either with all fields or with
        // the listed ones.
        QFilter globalPersonFilter = new QFilter("employee.globalperson", "=", globalPersonId);
        if (HRStringUtils.isEmpty(properties)) {
            return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(globalPersonFilter.toArray());
        }
        return APPOINTREMOVEREL_HELPER.load(properties,globalPersonFilter.toArray());
    }

    @Override
    public DynamicObject[] getValidatorAppointByEmployeeId(List<Long> employeeIdList,String properties) {
        // The conditions are chained onto one QFilter with and, giving the same valid test as the
        // list-based queries.
        QFilter qFilter =  new QFilter("employee", "in", employeeIdList);
        qFilter.and("posstatus.poststatecls", "=", 1010L);
        qFilter.and("appointtypestatus", "=", "1");
        if (HRStringUtils.isEmpty(properties)) {
            return APPOINTREMOVEREL_HELPER.loadDynamicObjectArray(qFilter.toArray());
        }
        return APPOINTREMOVEREL_HELPER.load(properties,qFilter.toArray());
    }

    /**
     * Loads the full hbss_poststate row by id, passing a null field list; callers set the row as
     * the posstatus reference.
     */
    private DynamicObject getPostStateById(Long postStateId) {
        return IBaseWrapperService.getInstance().queryDynamicObjectById("hbss_poststate", postStateId, null);
    }

    /**
     * 更新行政组织、职务、岗位的vid
     *
     * @param appointRemoveRel 离职信息
     */
    private void updateAdminorgPositionJobVid(DynamicObject appointRemoveRel) {
        // Replaces the org, position and job version references with each business object's
        // sourcevid. Any part whose reference is empty, or whose lookup returns nothing, keeps its
        // current version.
        if (HRObjectUtils.isEmpty(appointRemoveRel)) {
            return;
        }
        // 获取行政组织的最新Vid
        if (!HRObjectUtils.isEmpty(appointRemoveRel.get("adminorg"))) {
            // The org needs two queries: the first reads the sourcevid of the business-object row,
            // and the second loads the full row at that id and sets it as an object. Example:
            // adminorg 500 with sourcevid 520 sets adminorgvid to row 520.
            long adminOrgBoid = appointRemoveRel.getLong("adminorg.id");
            LOG.info("updateAdminorgPositionJobVid adminOrgBoid:{}", adminOrgBoid);
            //先获取boid的sourceVid
            QFilter idFilter = new QFilter("id", "=", adminOrgBoid);
            DynamicObject[] adminOrgDyns = IAdminOrgWrapperService.getInstance().queryOrgDetailDys("id,sourcevid", idFilter, null);
            if (HRArrayUtils.isNotEmpty(adminOrgDyns)) {
                long sourceVid = adminOrgDyns[0].getLong("sourcevid");
                LOG.info("updateAdminorgPositionJobVid sourceVid:{}", sourceVid);
                //再通过sourceVid获取最新的vid数据信息
                QFilter vidFilter = new QFilter("id", "=", sourceVid);
                DynamicObject[] vAdminOrgDyns = IAdminOrgWrapperService.getInstance().queryOrgDetailDys(vidFilter);
                //设置最新的vid信息
                if (HRArrayUtils.isNotEmpty(vAdminOrgDyns)) {
                    appointRemoveRel.set("adminorgvid", vAdminOrgDyns[0]);
                }
            }
        }
        //获取岗位的最新Vid
        if (!HRObjectUtils.isEmpty(appointRemoveRel.get("position"))) {
            // 通过岗位BOID获取sourceVid作为最新岗位VID
            long positionBoid = appointRemoveRel.getLong("position.id");
            LOG.info("updateAdminorgPositionJobVid positionBoid:{}", positionBoid);
            // The position takes a shorter path: the sourcevid is written as a bare id through
            // positionvid_id, without loading the version row.
            HrApiResponse<List<DynamicObject>> listHrApiResponse = IPositionWrapperService.getInstance().queryPosition(positionBoid, "id,sourcevid");
            // A failed API response or empty data leaves positionvid as it was.
            if (listHrApiResponse.isSuccess() && !CollectionUtils.isEmpty(listHrApiResponse.getData())) {
                long positionSourceVid = listHrApiResponse.getData().get(0).getLong("sourcevid");
                LOG.info("updateAdminorgPositionJobVid positionSourceVid:{}", positionSourceVid);
                appointRemoveRel.set("positionvid_id", positionSourceVid);
            }
        }
        //获取职务的最新Vid
        if (!HRObjectUtils.isEmpty(appointRemoveRel.get("job"))) {
            //通过职务BOID获取sourceVid作为最新职务VID
            long jobBoid = appointRemoveRel.getLong("job.id");
            LOG.info("updateAdminorgPositionJobVid jobBoid:{}", jobBoid);
            // The job follows the same pattern, reading only id and sourcevid, using the first
            // returned row, and writing a bare id through jobvid_id.
            DynamicObject[] jobDyns = IJobWrapperService.getInstance().queryJobDynByIds(Collections.singletonList(jobBoid), "id,sourcevid");
            if (HRArrayUtils.isNotEmpty(jobDyns)) {
                long jobSourceVid = jobDyns[0].getLong("sourcevid");
                LOG.info("updateAdminorgPositionJobVid jobSourceVid:{}", jobSourceVid);
                appointRemoveRel.set("jobvid_id", jobSourceVid);

            }
        }
    }

}
