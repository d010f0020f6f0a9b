/*
 * Coordinates appointment/removal (任免) records with HR events. On re-onboarding it copies a record
 * into the soebs_rosterapprel entity before the record is enabled or updated. On resignation,
 * transfer or a cadre's stepping down it first sets each affected record's dismiss date in memory,
 * then passes only those records on to be disabled. It also lets an ICadreUpdateExtPlugin
 * extension decide whether the latest cadre data is refreshed. Most methods delegate straight to
 * IAppointRemoveRelWrapperService or IEmpCadreWrapperService, and the class holds only static
 * fields.
 */
package kd.sihc.soebs.business.application.service.apprem;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.business.extpoint.ICadreUpdateExtPlugin;
import kd.sihc.soebs.business.application.service.cadre.CadreUpdateServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description : 任免任职表单应用服务类
 *
 */
public class AppRemApplicationService {

    /** 再入职变动类别id */
    private static final Long ONBRD_AGAIN_CATEGORYID = 103010L;

    private static final Log LOG = LogFactory.getLog(AppRemApplicationService.class);

    /**
     * Delegates to the AppRemRelDistinctUtil obtained from ServiceFactory; the method below is its
     * counterpart for records that utility treats as invalid.
     */
    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(DynamicObject empposorgRel,
                                                                  String dispbatchNumber) {
        return ServiceFactory.getService(AppRemRelDistinctUtil.class).findAppRemRelByEmpposorgrel(empposorgRel, dispbatchNumber);
    }

    public Map<String, DynamicObject> findInvalidAppRemRelByEmpposorgrel(DynamicObject empposorgRel,
                                                                         String dispbatchNumber) {
        return ServiceFactory.getService(AppRemRelDistinctUtil.class).findInvalidAppRemRelByEmpposorgrel(empposorgRel, dispbatchNumber);
    }

    /**
     * 通过扩展插件更新员工最新干部信息
     *
     * @param employeeId     员工ID
     * @param globalPersonId 人员信息ID
     */
    public Boolean updateEmployeeLatestCadre(Long employeeId, Long globalPersonId) {
        // The proxy is built over an anonymous CadreUpdateServiceImpl subclass and the
        // extension-point key for updateEmployeeLatestCadre.
        PluginProxy<ICadreUpdateExtPlugin> pluginProxy = PluginProxy.create(new CadreUpdateServiceImpl() {}, ICadreUpdateExtPlugin.class,
                "kd.sdk.sihc.soecadm.business.extpoint.ICadreUpdateExtPlugin#updateEmployeeLatestCadre");
        // Each result the proxy returns from beforeUpdateEmployeeLatestCadre is collected, and
        // null results are discarded.
        List<Boolean> booleans = pluginProxy.callReplaceIfPresent(icadreUpdateExtPlugin -> icadreUpdateExtPlugin.beforeUpdateEmployeeLatestCadre(employeeId, globalPersonId))
                .stream().filter(Objects::nonNull).collect(Collectors.toList());
        // Only the first non-null answer counts: results [null, true, false] become [true, false]
        // and the method returns true, while an empty list gives false.
        return !CollectionUtils.isEmpty(booleans) && booleans.get(0);
    }

    /**
     * For re-onboarding (chgCategoryId equal to ONBRD_AGAIN_CATEGORYID), the first record is
     * copied into the roster table before the wrapper enables the whole array, so the array must
     * then hold at least one element. Other categories skip the copy.
     */
    public void ableAppointRemoveRel(DynamicObject[] appointRemoveRels, DynamicObject hrpiEmpposorgrel, Long chgCategoryId) {
        if (ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
            saveRosterAppRel(appointRemoveRels[0]);
        }
        IAppointRemoveRelWrapperService.getInstance().ableAppointRemoveRel(appointRemoveRels, hrpiEmpposorgrel);
    }

    /**
     * 离职时失效干部人员信息表
     * @param pidQuitDateMap key: 人员信息id, value:离职日期
     */
    public void disableEmpCadre(Map<Long, Date> pidQuitDateMap) {
        IEmpCadreWrapperService.getInstance().disableEmpCadre(pidQuitDateMap);
    }

    /**
     * 离职时失效任免记录(根据 干部人员id= quitMap.keySet())
     * @param quitMap 离职日期 object key: 人员信息id object value:离职日期
     */
    public void disableAppointRemoveRel(Map<Long, Date> quitMap){
        // Loads every appointment record of the resigning persons, then groups them by
        // employee.globalperson.id so that each group can take its person's quit date from
        // quitMap.
        DynamicObject[] appointRemoveArr = IAppointRemoveRelWrapperService.getInstance().getAppointRemoveRelByPId(quitMap.keySet());
        Map<Long, List<DynamicObject>> employeeIdAppointRemoveMap = Arrays.stream(appointRemoveArr).collect(Collectors.groupingBy(obj -> obj.getLong("employee.globalperson.id")));
        // Capacity equals the loaded count, which is the most records that can be updated.
        List<DynamicObject> waitUpdateAppRem = Lists.newArrayListWithCapacity(appointRemoveArr.length);
        for (Map.Entry<Long, List<DynamicObject>> appRemEntry : employeeIdAppointRemoveMap.entrySet()) {
            //人员id  任免id集合
            Long globalPersonId = appRemEntry.getKey();
            // The group key is the person id the records were fetched by, and it is used to look
            // up that person's quit date.
            Date endDate = quitMap.get(globalPersonId);
            List<DynamicObject> appRemList = appRemEntry.getValue();
            for (DynamicObject appRemObj : appRemList) {
                //仅对卸任日期为空或为最大日期的任免记录, 将卸任日期修改为离职日期，并失效
                Date oldDismissDate = appRemObj.getDate("dismissdate");
                // For example, a record whose dismissdate is already an earlier concrete date
                // keeps it and is left out of the update, while one with null or the system max
                // date takes the quit date.
                if (!HRObjectUtils.isEmpty(oldDismissDate) && !HRDateTimeUtils.getSysMaxDate().equals(oldDismissDate)){
                    continue;
                }
                appRemObj.set("dismissdate", endDate);
                waitUpdateAppRem.add(appRemObj);
            }
        }
        // No group had an open record, so the wrapper is not called with an empty array.
        if (CollectionUtils.isEmpty(waitUpdateAppRem)) {
            LOG.info("disableAppointRemoveRel_waitUpdateAppRem is null");
            return;
        }

        Set<Long> waitDisableAppRemRelIds = waitUpdateAppRem.stream()
                .map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        LOG.info("disableAppointRemoveRel waitUpdateAppRem ids: {}", waitDisableAppRemRelIds);
        // Unlike the single-argument overload, this call passes the flags false and true to the
        // wrapper's disable method.
        IAppointRemoveRelWrapperService.getInstance().disableAppointRemoveRel(waitUpdateAppRem.toArray(new DynamicObject[0]), false, true);
    }

    /**
     * 调动时失效
     * @param appointRemoveRels 单据数据包
     *
     * @param quiteffectdate 卸任日期:通常是调动时的生效日期
     */
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, Date quiteffectdate) {
        // A null or empty array is a no-op.
        if (ArrayUtils.isEmpty(appointRemoveRels)){
            return;
        }
        for (DynamicObject appRemObj : appointRemoveRels) {
            Date dismissDate = quiteffectdate;
            Date appointDate = appRemObj.getDate("appointdate");
            //任职日期在变动生效日期后，则卸任日期为任职日期那天
            if (appointDate != null && appointDate.after(quiteffectdate)) {
                LOG.info("appointdate is after quiteffectdate,appointDate:{}, quiteffectdate:{}", appointDate, quiteffectdate);
                dismissDate = appointDate;
            }
            appRemObj.set("dismissdate", dismissDate);
        }
        // The dates are set in memory first; the overload below then hands the updated objects to
        // the wrapper for disabling.
        disableAppointRemoveRel(appointRemoveRels);
    }

    /**
     * 失效任免信息
     * @param appointRemoveRels 任免信息数据包
     */
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels) {
        // The false flag separates plain disabling from remAppointRemoveRel, which makes the same
        // wrapper call with true.
        IAppointRemoveRelWrapperService.getInstance().disableAppointRemoveRel(appointRemoveRels, false);
    }

    /**
     * 卸任并失效任免信息
     * @param appointRemoveRels 任免信息数据包
     */
    public void remAppointRemoveRel(DynamicObject[] appointRemoveRels) {
        IAppointRemoveRelWrapperService.getInstance().disableAppointRemoveRel(appointRemoveRels, true);
    }

    /**
     * 生成 任免信息
     * @param billSourceDyn 来源单据
     * @param hrpiEmpposorgRel 任免信息相关人事业务关系
     */
    public void createAppointRemoveRelWithOnBrd(DynamicObject billSourceDyn, DynamicObject hrpiEmpposorgRel) {
        IAppointRemoveRelWrapperService.getInstance().createAppointRemoveRelWithOnBrd(billSourceDyn, hrpiEmpposorgRel);
    }

    /**
     * 生成 任免信息
     * @param appRemAffairsBill 任免信息相关人事业务关系
     * @param empPosOrgRelId 任职信息相关人事业务关系
     * @param isAddRecord 是否新增附加记录
     * @return 任免信息表 生成的对象
     */
    public DynamicObject createAppointRemoveRelWithAppRem(
            DynamicObject appRemAffairsBill, Long empPosOrgRelId, boolean isAddRecord) {
        // Always passes true as the wrapper's fourth argument; the created object is returned
        // unchanged.
        return IAppointRemoveRelWrapperService.getInstance().createAppointRemoveRelWithOnAppRem(appRemAffairsBill, empPosOrgRelId, isAddRecord, true);
    }

    /**
     * Follows the same re-onboarding rule as ableAppointRemoveRel: the roster copy is saved before
     * the wrapper updates the record from the HR bill.
     */
    public void updateAppointRemoveRelWithHrBill(DynamicObject hrpiEmpposorgRel, DynamicObject appointRemoveRel, Long chgCategoryId) {
        if (ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
            saveRosterAppRel(appointRemoveRel);
        }
        IAppointRemoveRelWrapperService.getInstance().updateAppointRemoveRelWithHrBill(hrpiEmpposorgRel, appointRemoveRel);
    }

    /**
     * 更新 任免信息
     *
     * @param appRemAffairsBill 任免信息相关人事业务关系
     * @param appointRemoveRel  任免信息表 生成的对象
     * @param isAppType         本次操作是否是任免信息单据状态类型之一
     */
    public void updateAppointRemoveRelWithOnAppRem(
            DynamicObject appRemAffairsBill, DynamicObject appointRemoveRel, boolean isAppType) {
        IAppointRemoveRelWrapperService.getInstance().updateAppointRemoveRelWithOnAppRem(appRemAffairsBill, appointRemoveRel, isAppType, true);
    }

    /**
     * 人员卸任 根据干部人员信息表 卸任失效任免信息表中的任免记录
     * @param cadreFileObjArr 卸任干部人员信息表
     * @param pidQuitDateMap  没有卸任日期的人员卸任日期
     */
    public void disableAppointRemoveRelByEmpCadre(DynamicObject[] cadreFileObjArr, Map<Long, Date> pidQuitDateMap) {
        // Only cadre files whose person id is not a key of pidQuitDateMap go on, and their person
        // ids drive both queries below. Collecting into a Set drops objects that are equal.
        Set<DynamicObject> cadreFileObjArrNoDate = Arrays.stream(cadreFileObjArr).filter(obj -> !pidQuitDateMap.containsKey(obj.getLong("employee.globalperson.id")))
                .collect(Collectors.toSet());

        List<Long> personPids = cadreFileObjArrNoDate.stream().map(obj -> obj.getLong("employee.globalperson.id"))
                .collect(Collectors.toList());
        //防止传入无用的数据, 根据人员id 进行二次查询, 并剔除已完全卸任的
        LOG.info("disableAppointRemoveRelByEmpCadre globalpersonid : {}", personPids);

        // Re-queries the cadre records by person id, so the quit date comes from stored data
        // rather than from the passed-in objects.
        DynamicObject[] empCadreInfoArr = IEmpCadreWrapperService.getInstance().queryEmpCadreByGlobalPersonId(personPids);

        // Maps employee id to cadre end date. If several cadre records share an employee id, the
        // merge function keeps the first one seen.
        Map<Long, Date> empCadreInfoQuitDateMap = Arrays.stream(empCadreInfoArr).collect(Collectors.toMap(obj -> obj.getLong("employee_id"),
                obj -> obj.getDate("enddate"), (k1, k2) -> k1));

        //查询人员id的所有任免记录
        DynamicObject[] appRemRelArr = IAppointRemoveRelWrapperService.getInstance().getAppointRemoveRelByPId(personPids);
        List<DynamicObject> waitDisableAppRemRel = Lists.newArrayListWithCapacity(appRemRelArr.length);

        //干部人员信息没有有效的卸任日期时, 则不需要卸任
        for (DynamicObject appRemRel : appRemRelArr) {
            Date appointdate = appRemRel.getDate("appointdate");
            long employeeId = appRemRel.getLong("employee_id");
            Date empCadreQuitDate = empCadreInfoQuitDateMap.get(employeeId);
            // A record is left alone when its employee has no cadre end date, or the end date is
            // the system max date.
            if (empCadreQuitDate == null || HRDateTimeUtils.getSysMaxDate().equals(empCadreQuitDate)) {
                continue;
            }
            // The dismiss date is the later of the cadre end date and appointdate: an end date on
            // day 10 with an appointdate on day 15 gives day 15, and an appointdate on day 5 gives
            // day 10. appointdate must be set here, since Date.before throws on null.
            if (empCadreQuitDate.before(appointdate)) {
                //卸任日期早于任职日期时, 以任职日期作为卸任日期
                appRemRel.set("dismissdate", appointdate);
            } else {
                appRemRel.set("dismissdate", empCadreQuitDate);
            }
            waitDisableAppRemRel.add(appRemRel);
        }

        // Every record was skipped, so nothing is sent to the wrapper.
        if (CollectionUtils.isEmpty(waitDisableAppRemRel)) {
            LOG.info("disableAppointRemoveRelByEmpCadre waitDisableAppRemRel null");
            return;
        }

        Set<Long> waitDisableAppRemRelIds = waitDisableAppRemRel.stream()
                .map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        LOG.info("disableAppointRemoveRelByEmpCadre waitDisableAppRemRel ids: {}", waitDisableAppRemRelIds);
        // Goes through the plain disable overload, which uses the flag false.
        disableAppointRemoveRel(waitDisableAppRemRel.toArray(new DynamicObject[0]));
    }

    /**
     * 保存干部任免关系
     *
     * @param appointRemoveRel 任免信息记录
     */
    public void saveRosterAppRel(DynamicObject appointRemoveRel) {
        // Nothing is saved when HRObjectUtils.isEmpty reports the record as empty.
        if (!HRObjectUtils.isEmpty(appointRemoveRel)) {
            HRBaseServiceHelper rosterapprelHelper = new HRBaseServiceHelper("soebs_rosterapprel");
            DynamicObject rosterapprelDyn = rosterapprelHelper.generateEmptyDynamicObject();
            // After the field copy, a newly generated id is set so the roster row has its own key.
            // The end date is set to the system max date, the same value the disabling methods
            // treat as "no dismiss date".
            HRDynamicObjectUtils.copy(appointRemoveRel, rosterapprelDyn);

            long rosterapprelId = ORM.create().genLongId("soebs_rosterapprel");
            rosterapprelDyn.set("id", rosterapprelId);
            rosterapprelDyn.set("enddate", HRDateTimeUtils.getSysMaxDate());
            LOG.info("saveRosterAppRel appointRemoveRel id: {} rosterapprelId:{}", appointRemoveRel, rosterapprelId);
            rosterapprelHelper.saveOne(rosterapprelDyn);
        }
    }
}
