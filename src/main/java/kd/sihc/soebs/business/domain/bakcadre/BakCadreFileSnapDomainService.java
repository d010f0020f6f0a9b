/*
 * Builds snapshot records for reserve cadre files that are being closed out, and stores them.
 * createCadreFileSnap first loads two lookups in bulk: the "soebs_bakcadrefile" records named by
 * each input's sourcevid, keyed by boid, and the cadre category from each employee's current,
 * active "soebs_cadrefile" record. Each input then yields one snapshot. It copies the input's org,
 * job and tenure fields, takes create source, exit type and reason from the matching
 * CadreFileSnapBO, and gets fixed status values plus the current time. doCreateCadreFileSnap saves
 * the whole batch before passing each snapshot to CadrefileDataTransHelper.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.tablemanage.CadrefileDataTransHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;

public class BakCadreFileSnapDomainService {
    private static final Log log = LogFactory.getLog(BakCadreFileSnapDomainService.class);
    /**
     * Bound to the snapshot entity and used both to create empty snapshot objects and to save
     * them, so both steps share one entity definition.
     */
    private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_bakcadrefilesnap");

    /**
     *
     * 根据干部档案生成 快照
     *
     */
    public void doCreateCadreFileSnap(List<DynamicObject> bakCadreFileList,
                                      Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap, String appSituation) {
        // Every entry of bakCadreFileList needs a CadreFileSnapBO stored under its id in
        // bakCadreFileSnapBOMap, because the builder reads that BO's getters directly.
        List<DynamicObject> cadreFileSnapList = createCadreFileSnap(bakCadreFileList, bakCadreFileSnapBOMap);
        // Saving runs before the loop below, so transData4Table only ever receives snapshots that
        // have already been saved.
        BAKCADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));

        for (DynamicObject dy : cadreFileSnapList) {
            CadrefileDataTransHelper cadrefileDataTransHelper = new CadrefileDataTransHelper();
            cadrefileDataTransHelper.transData4Table(dy, 2);
        }
    }

    /**
     * 基于干部档案生成快照
     *
     * @param bakCadreFileList 干部档案对象
     * @return List<DynamicObject>
     */
    public List<DynamicObject> createCadreFileSnap(List<DynamicObject> bakCadreFileList,
                                                   Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        List<Long> sourceVidList = bakCadreFileList.stream().map(dynObj -> dynObj.getLong("sourcevid")).collect(Collectors.toList());
        // One query covers the whole batch instead of one query per input; the ids come from each
        // input's sourcevid.
        DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(new QFilter("id",
                "in", sourceVidList).toArray());

        log.info("CadreFileSnapDomainService.createCadreFileSnap sourceVidList: {}", sourceVidList);
        // Keyed by boid, not id; if two loaded records share a boid, the first one is kept. The
        // loop looks records up by the input's own id, so an input matches the record whose boid
        // equals that id.
        Map<Long, DynamicObject> hisCadreFileObjMap = Arrays.stream(hisCadreFileObjs).collect(
                Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));

        // Reserves one id per input in a single call; idIndex advances once per loop pass, so
        // ids[i] goes to the i-th snapshot.
        long[] ids = ID.genLongIds(bakCadreFileList.size());
        int idIndex = 0;
        List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(bakCadreFileList.size());

        // 根据人员查询当前有效干部档案的干部类别，多条记录时取第一条
        List<Long> employeeIdList = bakCadreFileList.stream().map(dy -> dy.getLong("employee.id"))
                .collect(Collectors.toList());
        // Only current-version rows with businessstatus "1" count. If an employee has several such
        // rows, the merge function keeps the first: two rows for employee 7 with categories A and
        // B map 7 to A.
        Map<Long, DynamicObject> employeeId2CategoryMap = Arrays
                .stream(HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter[]{
                        new QFilter("employee", "in", employeeIdList),
                        new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}))
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getDynamicObject("cadrecategory"), (v1, v2) -> v1));

        for (DynamicObject cadreFile : bakCadreFileList) {
            long cadreFileId = cadreFile.getLong("id");
            DynamicObject bakCadreFileSnapObj = BAKCADRE_FILE_SNAP_HELP.generateEmptyDynamicObject(); // 历史干部档案快照
            // 获取历史干部档案
            DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
            // When no employee has an active file, the category stays unset; otherwise an employee
            // missing from the map gets null.
            if (!CollectionUtils.isEmpty(employeeId2CategoryMap)) {
                DynamicObject categoryDO = employeeId2CategoryMap.get(cadreFile.getLong("employee.id"));
                bakCadreFileSnapObj.set("cadrecategory", categoryDO);
            }

            bakCadreFileSnapObj.set("id", ids[idIndex++]);
            bakCadreFileSnapObj.set("bakcadrefile", cadreFileHisObj);
            bakCadreFileSnapObj.set("initdatasource", "0");
            bakCadreFileSnapObj.set("org", cadreFile.get("org")); // 任免机构
            bakCadreFileSnapObj.set("manageorg", cadreFile.get("manageorg")); // 主管组织
            bakCadreFileSnapObj.set("company", cadreFile.get("company")); // 公司
            bakCadreFileSnapObj.set("adminorg", cadreFile.get("adminorg")); // 行政组织
            log.info("CadreFileSnapDomainService.createCadreFileSnap cadreFile.adminorg: {}, cadreFileHis.adminorg: {}",
                    cadreFile.get("adminorg"), cadreFileHisObj.get("adminorg"));
            bakCadreFileSnapObj.set("position", cadreFile.get("position")); // 职务
            bakCadreFileSnapObj.set("job", cadreFile.get("job")); // 任职岗位
            bakCadreFileSnapObj.set("isbakcadre", "1"); // 是否后备干部
            bakCadreFileSnapObj.set("employee", cadreFile.get("employee")); // 员工
            bakCadreFileSnapObj.set("empposorgrel", cadreFile.get("empposorgrel")); // 任职经历
            bakCadreFileSnapObj.set("assignment", cadreFile.get("assignment")); // 任职分配
            bakCadreFileSnapObj.set("expdate", cadreFile.get("expdate")); // 到期日期
            bakCadreFileSnapObj.set("expstatus", cadreFile.get("expstatus")); // 任期状态
            bakCadreFileSnapObj.set("delayreason", cadreFile.get("delayreason")); // 任期延迟原因
            // initdatasource "0", isbakcadre "1", bakcadrestatus "2" and filestatus -1 are written
            // the same way for every snapshot, whatever the input holds.
            bakCadreFileSnapObj.set("bakcadrestatus", "2"); // 状态
            bakCadreFileSnapObj.set("filestatus", -1); // 干部档案状态
            bakCadreFileSnapObj.set("validdate", cadreFile.get("validdate")); // 干部档案生效日期
            // Each new Date() is taken separately, so invaliddate, createdate and quitdate can
            // differ by a few milliseconds.
            bakCadreFileSnapObj.set("invaliddate", new Date()); // 干部档案失效日期
            CadreFileSnapBO cadreFileSnapBO = bakCadreFileSnapBOMap.get(cadreFileId);
            bakCadreFileSnapObj.set("createsource", cadreFileSnapBO.getCreateSource()); // 创建来源
            bakCadreFileSnapObj.set("exittype", cadreFileSnapBO.getQuitTypeId()); // 离职类型
            bakCadreFileSnapObj.set("reason", cadreFileSnapBO.getQuitReason()); // 原因
            bakCadreFileSnapObj.set("createdate",new Date());                  // 业务日期
            bakCadreFileSnapObj.set("quitdate",new Date());                    // 任职经历结束日期

            cadreFileSnapList.add(bakCadreFileSnapObj);
        }

        return cadreFileSnapList;
    }

}
