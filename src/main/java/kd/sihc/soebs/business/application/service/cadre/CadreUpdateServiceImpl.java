/*
 * Keeps an employee's cadre record in step with the highest-grade appoint-remove relation and
 * reports whether the person's highest cadre changed as a result. beforeUpdateEmployeeLatestCadre
 * takes a snapshot of the person's highest cadre. It then gets the relation that should be current
 * from beforeUpdateCalculateEmployeeLatestCadre, through an extension-plugin proxy. Next it
 * disables, inserts or leaves the employee's cadre row, and it finishes by comparing a second
 * snapshot with the first. The calculation loads the employee's empposorgrel rows and their
 * relations. It keeps the relations at the highest category grade and breaks ties by primary
 * appointment, postype and creation time.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.business.extpoint.ICadreUpdateExtPlugin;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class CadreUpdateServiceImpl implements ICadreUpdateExtPlugin {

    private static final Log LOG = LogFactory.getLog(CadreUpdateServiceImpl.class);

    private static final SihcIHRPIPersonService SIHC_IHRPI_PERSONSERVICE = ServiceFactory
        .getService(SihcIHRPIPersonService.class);

    @Override
    public Boolean beforeUpdateEmployeeLatestCadre(Long employeeId, Long globalPersonId) {
        LOG.info("updateEmployeeLatestCadre employeeId:{}, globalPersonId:{}", employeeId, globalPersonId);
        IEmpCadreWrapperService empCadreWrapperService = IEmpCadreWrapperService.getInstance();

        //0、查询最高职务前查询ready
        DynamicObject highestCadreBegin = empCadreWrapperService.getHighestCadreWithPersonId(globalPersonId);
        //1、查询人员职务库信息
        DynamicObject[] empCadre = empCadreWrapperService.queryEmpCadreByEmployeeIds(Collections.singletonList(employeeId));
        // Only the first cadre row is compared and changed below; any further rows are only
        // logged.
        if (!ArrayUtils.isEmpty(empCadre) && empCadre.length > 1) {
            LOG.info("updateEmployeeLatestCadre empCadre size > 1");
        }
        // The proxy wraps an anonymous subclass of this class, so this class's own
        // beforeUpdateCalculateEmployeeLatestCadre serves as the default calculation; nulls are
        // dropped from the returned list and only its first element is used.
        PluginProxy<ICadreUpdateExtPlugin> pluginProxy = PluginProxy.create(new CadreUpdateServiceImpl() {},
            ICadreUpdateExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.ICadreUpdateExtPlugin#calculateEmployeeLatestCadre");
        //2、查询现任干部任免关系信息
        List<DynamicObject> appointRemoveRelDyns = pluginProxy.callReplaceIfPresent(plugin ->
            plugin.beforeUpdateCalculateEmployeeLatestCadre(employeeId)
        ).stream().filter(Objects::nonNull).collect(Collectors.toList());
        //如果不一致就废弃原来的行，增加一行
        boolean isChangedWithCurrentEmployee = false;
        // Both sides exist, so the current relation is checked against the first cadre row; when
        // neither exists, no branch runs and the change flag stays false.
        if (!CollectionUtils.isEmpty(appointRemoveRelDyns) && !ArrayUtils.isEmpty(empCadre)) {
            LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is not null, hrpiEmpcadre is not null");
                long cadrecatId = appointRemoveRelDyns.get(0).getLong("cadrecat.id");
                long cadretypeId =  (long)empCadre[0].get("cadretype.id");
                long empposrelId = appointRemoveRelDyns.get(0).getLong("empposrel.id");
                long appointRemoverelId = appointRemoveRelDyns.get(0).getLong("id");
                Date startDate = empCadre[0].getDate("startdate");
                Date appointDate = (Date)appointRemoveRelDyns.get(0).getDate("appointdate");
                // A new row is needed if any of these differ: category against cadre type,
                // empposrel against empposorgrel, or the relation id; an empty appremoverel also
                // counts. The start date is compared with the appoint date only when it is
                // non-null. Example: if every id matches but startdate is one day off from
                // appointdate, the row is replaced.
                if (cadrecatId!=cadretypeId || empposrelId!=empCadre[0].getLong("empposorgrel.id") || HRObjectUtils.isEmpty(empCadre[0].get("appremoverel"))
                        || appointRemoverelId!=empCadre[0].getLong("appremoverel.id") || (startDate!=null && !startDate.equals(appointDate))) {
                    // The old row is disabled only while it is still open, with no end date or one
                    // later than now; an already ended row is left alone, but the new row is still
                    // inserted.
                    if (HRObjectUtils.isEmpty(empCadre[0].getDate("enddate"))
                            || (empCadre[0].getDate("enddate").after(new Date()))) {
                        empCadreWrapperService.disableCadre(empCadre[0]);
                    }
                    LOG.info("calculateEmployeeLatestCadre insertNewRowCadre empposorgrelId:{}", appointRemoveRelDyns.get(0).getLong("empposrel.id"));
                    empCadreWrapperService.insertNewRowCadre(appointRemoveRelDyns.get(0));
                    isChangedWithCurrentEmployee = true;
                    LOG.info("updateEmployeeLatestCadre insertNewRowCadre");
                }

        }else if (CollectionUtils.isEmpty(appointRemoveRelDyns) && !ArrayUtils.isEmpty(empCadre)) {
            LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is null,hrpiEmpcadre is not null");
            empCadreWrapperService.disableCadre(empCadre[0]);
            isChangedWithCurrentEmployee = true;
            LOG.info("updateEmployeeLatestCadre disableCadre");
        } else if (!CollectionUtils.isEmpty(appointRemoveRelDyns) && ArrayUtils.isEmpty(empCadre)) {
            LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is not null,hrpiEmpcadre is null");
            LOG.info("calculateEmployeeLatestCadre insertNewRowCadre empposorgrelId:{}", appointRemoveRelDyns.get(0).getLong("empposrel.id"));
            empCadreWrapperService.insertNewRowCadre(appointRemoveRelDyns.get(0));
            isChangedWithCurrentEmployee = true;
            LOG.info("updateEmployeeLatestCadre insertNewRowCadreWhenNotExist");
        }
        // This second snapshot is taken after the writes above, so the comparison sees their
        // effect.
        DynamicObject highestCadreEnd = empCadreWrapperService.getHighestCadreWithPersonId(globalPersonId);
        boolean isUpdatedHighestCadre = isUpdatedHighestCadreWithPid(highestCadreBegin, highestCadreEnd, isChangedWithCurrentEmployee);
        LOG.info("updateEmployeeLatestCadre isUpdatedHighestCadre: {}", isUpdatedHighestCadre);
        return isUpdatedHighestCadre;
    }

    /**
     * 计算员工最高职务的干部任免关系
     */
    @Override
    public DynamicObject beforeUpdateCalculateEmployeeLatestCadre(Long employeeId) {
        List<DynamicObject> listEmpposorgrels = Arrays.asList(IEmpposorgrelWrapperService
                .getInstance().queryEmpPosOrgRelByEmployeeId(Collections.singletonList(employeeId)));
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            LOG.info("calculateEmployeeLatestCadre listEmpposorgrels size is null");
            return null;
        }
        // These ids are the keys used for the relation query and for any reload.
        List<Long> empposorgrelIds = listEmpposorgrels.stream().map(row -> (Long) row.get("id")).collect(Collectors.toList());
        LOG.info("calculateEmployeeLatestCadre listEmpposorgrels id:{}", empposorgrelIds);

        DynamicObject[] appointRemoveRels = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposorgrelIds);
        LOG.info("calculateEmployeeLatestCadre appointRemoveRels size is {}", appointRemoveRels.length);
        //如果拿不到需要有个延迟机制
        for (DynamicObject dynamicObject : appointRemoveRels) {
            LOG.info("calculateEmployeeLatestCadre empposorgrelId:{}", dynamicObject.getLong("empposrel.id"));
            // An empposrel id of 0 causes a 20-second wait and a full reload by the same ids. The
            // for-each keeps walking the array it started with, so each further zero entry in that
            // original array causes another wait and reload, and the result of the last reload is
            // what gets used.
            if(dynamicObject.getLong("empposrel.id") == 0L){
                long delayMills = 20000L;
                LOG.info("DynaPermEventPlugin:handleMsg delayMills:{}",delayMills);
                try {
                    Thread.sleep(delayMills);
                } catch (InterruptedException e) {
                    LOG.error("DynaPermEventPlugin:handleMsg delay interrupted",e);
                    // An interrupt during the wait is logged and rethrown unchecked, which ends
                    // the calculation.
                    throw new RuntimeException(e);
                }
                DynamicObject[] secondLoadRels = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposorgrelIds);
                for (DynamicObject dynLoad : secondLoadRels) {
                    LOG.info("calculateEmployeeLatestCadre dynLoad id:{}", dynLoad.getLong("empposrel.id"));
                }
                appointRemoveRels = secondLoadRels;
            }
        }

        //筛选最高职务干部任免记录
        List<DynamicObject> highCadreAppRemRel = new ArrayList<>(10);
        // This value is meaningful only once the list holds at least one relation.
        int maxCategoryGrade = 0;
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            // A relation without a category has no grade, so it can never be chosen.
            if (HRObjectUtils.isEmpty(appointRemoveRel.get("cadrecat"))) {
                continue;
            }

            DynamicObject cadreCategory = IBaseWrapperService.getInstance().loadSingle("hbss_cadrecategory", appointRemoveRel.getLong("cadrecat.id"));
            int thisMaxGrade = cadreCategory.getInt("categorygrade");
            // The first graded relation sets the maximum, whatever its grade. A later relation
            // clears the list and takes its place when its grade is strictly higher, and joins the
            // list when its grade is equal. Example: grades 3, 5, 5 leave the two grade-5
            // relations.
            if (highCadreAppRemRel.size() == 0) {
                highCadreAppRemRel.add(appointRemoveRel);
                maxCategoryGrade = thisMaxGrade;
            } else {
                if (thisMaxGrade > maxCategoryGrade) {
                    highCadreAppRemRel.clear();
                    highCadreAppRemRel.add(appointRemoveRel);
                    maxCategoryGrade = thisMaxGrade;
                } else if (thisMaxGrade == maxCategoryGrade) {
                    highCadreAppRemRel.add(appointRemoveRel);
                }
            }
        }

        // If no relation had a category, the result is null; a single top relation needs no
        // tie-break.
        if (highCadreAppRemRel.size() == 0) {
            LOG.info("calculateEmployeeLatestCadre return is null");
            return null;
        } else if (highCadreAppRemRel.size() == 1) {
            LOG.info("calculateEmployeeLatestCadre highCadreAppRemRel size is one id:{}",highCadreAppRemRel.get(0).getPkValue());
            return highCadreAppRemRel.get(0);
        }
        LOG.info("calculateEmployeeLatestCadre highCadreAppRemRel size:{}", highCadreAppRemRel.size());
        // The three candidates are ranked later in this fixed order: primAppoint, then
        // latestFullTime, then latestPartTime.
        DynamicObject primAppoint = null;
        DynamicObject latestFullTime = null;
        DynamicObject latestPartTime = null;

        for (DynamicObject highCadreRel : highCadreAppRemRel) {
            Long posTypeId = (Long) highCadreRel.getLong("postype.id");

            // Tied relations without an appoint date are ignored; if every tied relation lacks
            // one, the method returns null.
            if (HRObjectUtils.isEmpty(highCadreRel.get("appointdate"))) {
                continue;
            }

            // A postype id of 1010 is split on isprimappoint, and any other postype goes to
            // latestPartTime. Within each bucket only a strictly later createtime replaces the
            // current pick, so for equal times the earlier relation in list order is kept.
            if (posTypeId.equals(1010L)) {
                if (highCadreRel.getBoolean("isprimappoint")) {
                    if (primAppoint != null && !highCadreRel.getDate("createtime").after(primAppoint.getDate("createtime"))) {
                        continue;
                    }
                    primAppoint = highCadreRel;
                } else {
                    if (latestFullTime != null && !highCadreRel.getDate("createtime").after(latestFullTime.getDate("createtime"))) {
                        continue;
                    }
                    latestFullTime = highCadreRel;
                }
            } else {
                if (latestPartTime != null && !highCadreRel.getDate("createtime").after(latestPartTime.getDate("createtime"))) {
                    continue;
                }
                latestPartTime = highCadreRel;
            }
        }

        if (primAppoint != null) {
            LOG.info("calculateEmployeeLatestCadre primAppoint id:{}",primAppoint.getPkValue());
            return primAppoint;
        } else if (latestFullTime != null) {
            LOG.info("calculateEmployeeLatestCadre latestFullTime id:{}",latestFullTime.getPkValue());
            return latestFullTime;
        }
        LOG.info("calculateEmployeeLatestCadre latestPartTime is null:{}",Objects.isNull(latestPartTime));
        return latestPartTime;
    }

    /**
     * Returns true when the person's highest cadre has appeared or disappeared, has moved to
     * another employee, or belongs to the same employee whose row was just changed.
     */
    private boolean isUpdatedHighestCadreWithPid(DynamicObject highestCadreBegin, DynamicObject highestCadreEnd, boolean isChangedWithCurrentEmployee) {
        if (HRObjectUtils.isEmpty(highestCadreBegin) && HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid all is null");
            return false;
        } else if (HRObjectUtils.isEmpty(highestCadreBegin) && !HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid only highestCadreEnd not null id:{}", highestCadreEnd.getPkValue());
            return true;
        } else if (!HRObjectUtils.isEmpty(highestCadreBegin) && HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid only highestCadreBegin not null id:{}", highestCadreBegin.getPkValue());
            return true;
        } else if (!HRObjectUtils.isEmpty(highestCadreBegin) && !HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid all is not null highestCadreBegin id:{} , highestCadreEnd id:{}",
                    highestCadreBegin.getPkValue(), highestCadreEnd.getPkValue());
            // Example: both snapshots point at the same employee id, but this call inserted a row,
            // so the result is true; if nothing was changed for this employee, it is false.
            return (highestCadreBegin.getLong("employee.id") != highestCadreEnd.getLong("employee.id")
                    || isChangedWithCurrentEmployee);
        }
        return false;
    }

}
