/*
 * Keeps appointment form records ("soebs_appediform") in step with events from the
 * appointment/removal process. Most public methods load the current internal record by bill number
 * or bill id, using datastatus "1", resource "1" and datavertype "1". They change status, the
 * process bill number or the authorization-org entries, then save through the shared static
 * helper. updateOuterByAppremEnd keeps a second record per outsider, marked resource "2". It
 * creates that record from the internal one, or first archives it as a version record and then
 * overwrites it. Because of the datastatus and datavertype filters, records set to datastatus "0"
 * or saved as version records drop out of these lookups.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.common.util.CodeRuleService;

/** 任免审批表 */
public class AppEdiFormDomainServiceImp {

    private static final Log logger = LogFactory.getLog(AppEdiFormDomainServiceImp.class);

    /**
     * Shared helper for every load, insert and update of appointment form records in this class.
     */
    private static final HRBaseServiceHelper appEdiFormService =
            HRBaseServiceHelper.create("soebs_appediform");

    /**
     * Maps a user to an employee; used only when setting the organizations of a newly created
     * outsider record.
     */
    private static final HRBaseServiceHelper PERSONUSERREL_HELPER =
            new HRBaseServiceHelper("hrpi_personuserrel");

    /**
     * 根据任职申请流程节点，更新任免表审批流程状态
     *
     * @param appremBillNo 流程单据单号
     * @param appremStatus 流程节点状态
     */
    public void updateProcessByAppremStatus(String appremBillNo, String appremStatus) {
        QFilter appremBillNoFilter = new QFilter("billno","=",appremBillNo);
        QFilter dataStatusFilter = new QFilter("datastatus","=","1");
        QFilter resourceFilter = new QFilter("resource","=","1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        // Matches only the active internal current record for the bill number; when none matches,
        // the call does nothing.
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillNoFilter,dataStatusFilter,resourceFilter,dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessByAppremStatus resultId:{}", appEdiForm.get("id"));
            appEdiForm.set("appremstatus",appremStatus);
            // Status "D" deactivates the record (datastatus "0"). After that, later calls with the
            // same bill number no longer find it, because every lookup requires datastatus "1".
            if (HRStringUtils.equals("D",appremStatus)) {
                appEdiForm.set("datastatus", "0");
            } else {
                appEdiForm.set("datastatus", "1");
            }
            appEdiFormService.updateOne(appEdiForm);
        }
    }
    /**
     * 根据任职申请流程节点，取消提交等情况下清理掉流程单号
     * 按照业务单据号清理
     * @param appremBillNo 流程单据单号
     */
    public void updateProcessByAppremDel(String appremBillNo) {
        QFilter appremBillNoFilter = new QFilter("billno","=",appremBillNo);
        QFilter dataStatusFilter = new QFilter("datastatus","=","1");
        QFilter resourceFilter = new QFilter("resource","=","1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillNoFilter,dataStatusFilter,resourceFilter,dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessByAppremDel resultId:{}", appEdiForm.get("id"));
            // Blanking the bill number and status and deactivating the record detach it from the
            // process, so later bill-number lookups skip it.
            appEdiForm.set("billno", "");
            appEdiForm.set("appremstatus", "");
            appEdiForm.set("datastatus", "0");
            appEdiFormService.updateOne(appEdiForm);
        }
    }
    /**
     * 根据任职申请流程节点，更新外部流程人员信息
     * 按照业务单据号更新对应的外部流程人员信息
     * @param appremBillNo 流程单据单号
     * @param appremCreator 流程创建人
     * @param appremPerId 外部人员
     */
    public void updateOuterByAppremEnd(String appremBillNo, Long appremCreator, Long appremPerId) {
        logger.info("AppEdiFormDomainService updateOuterByAppremEnd appremBillNo: {} appremCreator: {} appremPerId: {}", appremBillNo, appremCreator, appremPerId);
        QFilter appremBillNoFilter = new QFilter("billno","=",appremBillNo);
        QFilter outsiderFilter = new QFilter("outsider","=", appremPerId);
        QFilter dataStatusFilter = new QFilter("datastatus","=","1");
        QFilter resourceOutFilter = new QFilter("resource","=","2");
        // The outsider record is found by outsider id, source "2", active and current version. The
        // bill number is not part of that filter.
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        //判断是否有外单人员的业务表单
        DynamicObject appEdiFormOut = appEdiFormService.loadDynamicObject(new QFilter[]{outsiderFilter,dataStatusFilter,resourceOutFilter,dataVerTypeFilter});
        // Same filters as the outsider lookup but with source "1" plus the bill number; it loads
        // the internal record whose data is copied.
        QFilter resourceAppFilter = new QFilter("resource","=","1");
        //获取内部工作流的业务表单
        DynamicObject appEdiFormApp = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillNoFilter, dataStatusFilter, resourceAppFilter, dataVerTypeFilter});
        //如果外单人员的业务表单不存在
        if (Objects.isNull(appEdiFormOut)) {
            //内部工作流的业务表单存在，则需要生成一份外单人员的业务表单
            if (Objects.nonNull(appEdiFormApp)) {
                logger.info("AppEdiFormDomainService updateOuterByAppremEnd appEdiFormApp1 resultId:{}", appEdiFormApp.get("id"));
                // Builds a resource "2" copy of the internal record. Only id, source, status,
                // timestamps, creator/modifier and organizations differ from the source record.
                DynamicObject appEdiDynObj = appEdiFormService.generateEmptyDynamicObject();
                // Copies every field of the internal record, then clears the id so the save below
                // produces a separate record rather than touching the source.
                HRDynamicObjectUtils.copy(appEdiFormApp, appEdiDynObj);
                appEdiDynObj.set("id", null);
                //修改值来源
                appEdiDynObj.set("resource", "2");
                //修改流程状态，变更为审核流程
                appEdiDynObj.set("appremstatus", "C");
                //默认数据状态为有效
                appEdiDynObj.set("datastatus","1");
                Date nowDate = new Date();
                //创建时间和修改时间由后台设置
                appEdiDynObj.set("createtime", nowDate);
                appEdiDynObj.set("modifytime", nowDate);
                //取当前人作为创建人和修改人
                appEdiDynObj.set("creator", RequestContext.get().getCurrUserId());
                appEdiDynObj.set("modifier", RequestContext.get().getCurrUserId());
                //设置所属行政组织和所属组织
                updateBelongAdminOrgAndOrg(appremCreator, appEdiDynObj);

                appEdiFormService.saveOne(appEdiDynObj);
            }
        //如果外单人员的业务表单已存在
        } else {
            // The outsider record already exists, so a snapshot is saved first to keep its
            // pre-update values. This happens even when no internal record is found.
            logger.info("AppEdiFormDomainService updateOuterByAppremEnd resultId:{}", appEdiFormOut.get("id"));
            //先存档一份版本
            DynamicObject appEdiDynObjVer = appEdiFormService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(appEdiFormOut, appEdiDynObjVer);
            appEdiDynObjVer.set("id", null);
            //版本名称
            String name = ResManager.loadKDString("更新外部人员前版本%s", "AppEdiFormDomainServiceImp_0", "sihc-soebs-business", new Object[]{HRDateTimeUtils.format(new Date(), "yyyy-MM-dd")});
            appEdiDynObjVer.set("versionname",name);
            //版本编号规则
            String number = CodeRuleService.generateNumber("soebs_appfileversion");
            appEdiDynObjVer.set("number", number);
            //描述
            String description = ResManager.loadKDString("%s更新外部人员任免审批表前，系统自动存档业务版本。", "AppEdiFormDomainServiceImp_1", "sihc-soebs-business", new Object[]{RequestContext.get().getUserName()});
            appEdiDynObjVer.set("description",description);
            // datavertype "2" marks the snapshot as a version record, so the datavertype "1"
            // lookups in this class never load it.
            appEdiDynObjVer.set("datavertype", "2");
            appEdiDynObjVer.set("datastatus", "1");
            appEdiDynObjVer.set("createtime", new Date());
            appEdiDynObjVer.set("status", "C");
            appEdiDynObjVer.set("enable", "1");
            appEdiFormService.saveOne(appEdiDynObjVer);
            //以内部工作流的业务表单数据为准来更新外部人员的任免审批表单
            if (Objects.nonNull(appEdiFormApp)) {
                logger.info("AppEdiFormDomainService updateOuterByAppremEnd appEdiFormApp2 resultId:{}", appEdiFormApp.get("id"));
                // These fields keep the outsider record's own identity, creator, creation time,
                // source and organizations. Both the reference name and its "_id" form are listed
                // for creator, org and belongadminorg. Unlike the creation branch, the
                // organizations are not recalculated here.
                Set<String> ignoreFields = Sets.newHashSetWithExpectedSize(16);
                ignoreFields.add("id");
                ignoreFields.add("creator");
                ignoreFields.add("creator_id");
                ignoreFields.add("createtime");
                ignoreFields.add("resource");
                ignoreFields.add("org");
                ignoreFields.add("org_id");
                ignoreFields.add("belongadminorg");
                ignoreFields.add("belongadminorg_id");
                HRDynamicObjectUtils.copy(appEdiFormApp, appEdiFormOut, ignoreFields);
                //修改流程状态，变更为审核流程
                appEdiFormOut.set("appremstatus", "C");
                //默认数据状态为有效
                appEdiFormOut.set("datastatus","1");
                Date nowDate = new Date();
                //修改时间由后台设置
                appEdiFormOut.set("modifytime", nowDate);
                //取当前人作为修改人
                appEdiFormOut.set("modifier", RequestContext.get().getCurrUserId());
                // Saves the overwritten outsider record in place; the snapshot saved above keeps
                // the earlier state.
                appEdiFormService.updateOne(appEdiFormOut);
            }
        }
    }


    /**
     * 更新单据的有效组织,所属行政组织
     * @param appremCreator 流程创建人ID
     * @param appEdiDynObj 任免审批表动态实体
     */
    private void updateBelongAdminOrgAndOrg(Long appremCreator, DynamicObject appEdiDynObj) {
        /*
        有效组织取流程提交人主任职经历的“组织”字段值
        所属行政组织取流程提交人主任职关系的“行政组织”字段值
        */
        // 根据流程发起人查询对应的员工
        DynamicObject employeeInfo = PERSONUSERREL_HELPER.queryOriginalOne("id,employee",
                new QFilter("user", "=", appremCreator).toArray());
        // With no user-to-employee relation, neither organization field is touched.
        if (!HRObjectUtils.isEmpty(employeeInfo)) {
            long employeeId = employeeInfo.getLong("employee");
            logger.info("AppEdiFormDomainService updateBelongAdminOrg employeeId:{}", employeeId);
            // The primary assignment supplies "org", and the main position-org relation supplies
            // "belongadminorg" from its "adminorg.id". Each is set only when its own lookup
            // returns a record.
            DynamicObject assignmentByEmployee = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(employeeId, null);
            DynamicObject mainAssignmentEmpp = IEmpposorgrelWrapperService.getInstance().queryMainAssignmentEmpp(employeeId);

            if (assignmentByEmployee != null) {
                appEdiDynObj.set("org", assignmentByEmployee.get("org"));
                logger.info("AppEdiFormDomainService updateBelongAdminOrg org:{}", assignmentByEmployee.get("org"));
            }
            if (mainAssignmentEmpp != null) {
                appEdiDynObj.set("belongadminorg", mainAssignmentEmpp.getLong("adminorg.id"));
                logger.info("AppEdiFormDomainService updateBelongAdminOrg belongadminorg:{}", mainAssignmentEmpp.getLong("adminorg.id"));
            }
        }
    }

    /**
     * 根据任职申请流程节点，更新任免表提交权限信息
     * 按照流程单据id更新对应的权限信息
     * @param appremBillId 流程单据id
     * @param appRemAuths 流程授权组织集合
     */
    public void updateProcessPermitByApprem(Long appremBillId, List<Long> appRemAuths) {
        //获取流程授权组织
        logger.info("AppEdiFormDomainService updateProcessPermitByApprem params appremBillId:{} appRemAuths:{}", appremBillId, appRemAuths);
        // Drops zero ids. Example: [0, 101, 102] becomes [101, 102]; the input list itself is not
        // changed.
        List<Long> appRemAuthsNew = appRemAuths.stream().filter(appRemAuth -> appRemAuth != 0L).collect(Collectors.toList());
        QFilter appremBillIdFilter = new QFilter("billid","=",appremBillId);
        QFilter dataStatusFilter = new QFilter("datastatus","=","1");
        QFilter resourceFilter = new QFilter("resource","=","1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillIdFilter,dataStatusFilter,resourceFilter,dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessPermitByApprem resultId:{}", appEdiForm.get("id"));
            // Full replacement: useauthorg starts as "0" and the entry table is emptied. It
            // becomes "1" only if non-zero ids remain. Example: all-zero input leaves no entries
            // and useauthorg "0".
            appEdiForm.set("useauthorg", "0");
            DynamicObjectCollection auths = appEdiForm.getDynamicObjectCollection("authorityentry");
            //先清空原先数据
            auths.clear();

            if (CollectionUtils.isNotEmpty(appRemAuthsNew)) {
                //填写可用权限组织授权子表
                appEdiForm.set("useauthorg", "1");
                appRemAuthsNew.forEach(appRemAuth -> {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", appRemAuth);
                });
            }
            // The record is saved even when only the clearing happened, so an empty id list
            // removes every existing authorization org.
            appEdiFormService.updateOne(appEdiForm);
        }
    }

    /**
     * 根据任职申请流程节点，根据API调用更新任免表提交权限信息
     * 按照流程单据id更新对应的权限信息
     * @param appremBillId 流程单据id
     * @param appRemAuthAdd  添加的流程授权组织
     */
    public void updateProcessPermitByAppremAuthAdd(Long appremBillId, Long appRemAuthAdd) {
        logger.info("AppEdiFormDomainService updateProcessPermitByAppremAuthAdd params appremBillId:{} appRemAuthAdd:{}", appremBillId, appRemAuthAdd);
        // Zero means nothing to add, so the method returns before any lookup.
        if (appRemAuthAdd == 0L) {
            return;
        }
        QFilter appremBillIdFilter = new QFilter("billid","=",appremBillId);
        QFilter dataStatusFilter = new QFilter("datastatus","=","1");
        QFilter resourceFilter = new QFilter("resource","=","1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillIdFilter,dataStatusFilter,resourceFilter,dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessPermitByAppremAuthAdd resultId:{}", appEdiForm.get("id"));
            if (Objects.nonNull(appRemAuthAdd)) {
                appEdiForm.set("useauthorg", "1");
                DynamicObjectCollection auths = appEdiForm.getDynamicObjectCollection("authorityentry");
                // Collects the org ids already in the entry table so the same org is never added
                // twice. Example: existing {101}; adding 101 adds no row, adding 102 adds one.
                Set<Long> authOrgs = auths.stream().map(authDy -> authDy.getLong("authorg.id")).collect(Collectors.toSet());
                if (!authOrgs.contains(appRemAuthAdd)) {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", appRemAuthAdd);
                }
            }
            // Saved in every case once the record is found. useauthorg is set to "1" even when the
            // org was already present.
            appEdiFormService.updateOne(appEdiForm);
        }
    }
}
