/*
 * Builds and saves snapshot records of cadre files for cadres who are leaving, and maintains the
 * snapshots' latest-version flag. doCreateCadreFileSnap calls createCadreFileSnap to assemble the
 * snapshots in memory, then saves them and passes each one to CadrefileDataTransHelper. While
 * assembling, createCadreFileSnap gathers data from several sources: the history cadre records,
 * the appointment-removal relations, and the superior and charge relations from
 * getSuperAndDepChargeByCadreFile. For one specific quit type it also writes tracking rows.
 * updateCadreFileSnapLatestVerByIdOrgMap clears the flag for given file and org pairs, and
 * queryLatestList reads the management orgs of snapshots still flagged.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.hspm.common.model.FileRelationModel;
import kd.sihc.soebs.business.application.tablemanage.CadrefileDataTransHelper;
import kd.sihc.soebs.business.cadre.file.FileHeadHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CadreFileSnapDomainService {

    private static final Log log = LogFactory.getLog(CadreFileSnapDomainService.class);

    /**
     * Single static helper for the snapshot entity, shared by every method in this class.
     */
    private static final HRBaseServiceHelper CADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_cadrefilesnap");

    /**
     * 干部档案离职时，创建修改快照数据
     * @param cadreFileList
     * @param cadreFileSnapBOMap
     * @return
     */
    public DynamicObject[] doCreateCadreFileSnap(List<DynamicObject> cadreFileList, Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
        // Tracking rows are already saved inside createCadreFileSnap, so they are stored before
        // this snapshot save runs.
        List<DynamicObject> cadreFileSnapList = createCadreFileSnap(cadreFileList, cadreFileSnapBOMap);
        DynamicObject[] snapObjs = (DynamicObject[]) CADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));
        CadrefileDataTransHelper cadrefileDataTransHelper;
        // The table transfer is applied to the in-memory list entries with the flag 1, not to the
        // array returned by save.
        for (DynamicObject dy : cadreFileSnapList) {
            cadrefileDataTransHelper = new CadrefileDataTransHelper();
            cadrefileDataTransHelper.transData4Table(dy, 1);
        }
        return snapObjs;
    }

    /**
     * 干部档案离职时，创建快照数据
     * @param cadreFileList
     * @param cadreFileSnapBOMap
     * @return
     */
    public List<DynamicObject> createCadreFileSnap(List<DynamicObject> cadreFileList, Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
        // Each current cadre file's sourcevid is the id of its history record, so this list
        // selects the history rows to load.
        List<Long> sourceVidList = cadreFileList.stream().map(dynObj -> dynObj.getLong("sourcevid")).collect(Collectors.toList());
        DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter("id", "in", sourceVidList).toArray());
        log.info("CadreFileSnapDomainService.createCadreFileSnap sourceVidList: {}", sourceVidList);
        // 从boid到干部档案历史数据的映射
        Map<Long, DynamicObject> hisCadreFileObjMap = Arrays.stream(hisCadreFileObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));
        // 获取分管信息 superAndDepCharge
        Map<Long, FileRelationModel> superAndDepChargeByCadreFile = new CadreFileSnapDomainService()
                .getSuperAndDepChargeByCadreFile(cadreFileList);
        // 查询干部档案对应的任免关系
        DynamicObject[] appRemRelDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel")
                .loadDynamicObjectArray(cadreFileList.stream()
                        .map(dy -> dy.getLong("appremoverel.id")).toArray());
        // One id is generated per input file and consumed in loop order through idIndex. Ids are
        // set before saving so that tracking rows can reference the snapshot id.
        long[] ids = ID.genLongIds(cadreFileList.size());
        int idIndex = 0;
        List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(cadreFileList.size());
        // 干部离职异常和原因回溯表数据
        List<DynamicObject> cadreResTrackDOList = Lists.newArrayListWithCapacity(cadreFileList.size());
        // The current user and the single timestamp below are shared by every tracking row built
        // in this call.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        HRBaseServiceHelper cadreResTrackHelper = HRBaseServiceHelper.create("soecs_cadrerestrack_n");
        for (DynamicObject cadreFile : cadreFileList) {
            long cadreFileId = cadreFile.getLong("id");
            DynamicObject cadreFileSnapObj = CADRE_FILE_SNAP_HELP.generateEmptyDynamicObject();
            // The lookup assumes a history record's boid equals the current file's id. If no
            // history row matches, cadrefile is set to null.
            DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
            // 基本信息
            cadreFileSnapObj.set("id", ids[idIndex++]);
            cadreFileSnapObj.set("cadrefile", cadreFileHisObj);
            cadreFileSnapObj.set("initdatasource", "0");
            // 当前任干部人的组织关系，和干部档案一致。
            cadreFileSnapObj.set("org", cadreFile.get("org"));
            cadreFileSnapObj.set("manageorg", cadreFile.get("manageorg"));
            // 以下四个字段优先取自任免关系，否则取干部档案
            Optional<DynamicObject> appRemRelOp = Arrays.stream(appRemRelDOArr)
                    .filter(dy -> dy.getLong("employee.id") == cadreFile.getLong("employee.id")).findFirst();
            // Relations are matched by employee id with a linear scan per file, and the first
            // match wins. When one matches, the snapshot takes the relation's version fields
            // (adminorgvid, positionvid, jobvid); otherwise it takes the file's own values.
            if (appRemRelOp.isPresent()) {
                cadreFileSnapObj.set("company", appRemRelOp.get().get("company"));
                cadreFileSnapObj.set("adminorg", appRemRelOp.get().get("adminorgvid"));
                cadreFileSnapObj.set("position", appRemRelOp.get().get("positionvid"));
                cadreFileSnapObj.set("job", appRemRelOp.get().get("jobvid"));
            } else {
                cadreFileSnapObj.set("company", cadreFile.get("company"));
                cadreFileSnapObj.set("adminorg", cadreFile.get("adminorg"));
                cadreFileSnapObj.set("position", cadreFile.get("position"));
                cadreFileSnapObj.set("job", cadreFile.get("job"));
            }
            // Fixed code set on every snapshot regardless of input, as is cadrestatus below.
            cadreFileSnapObj.set("cadreflag", "1");
            cadreFileSnapObj.set("cadrecategory", cadreFile.get("cadrecategory"));
            cadreFileSnapObj.set("emprelationtype", cadreFile.get("emprelationtype"));
            // 任干部信息
            cadreFileSnapObj.set("employee", cadreFile.get("employee"));
            cadreFileSnapObj.set("assignment", cadreFile.get("assignment"));
            cadreFileSnapObj.set("empcadre", cadreFile.get("empcadre"));
            cadreFileSnapObj.set("empposorgrel", cadreFile.get("empposorgrel"));
            cadreFileSnapObj.set("speciality", cadreFile.get("speciality"));
            cadreFileSnapObj.set("birthday", cadreFile.get("birthday"));
            cadreFileSnapObj.set("age", cadreFile.get("age"));
            cadreFileSnapObj.set("beginservicedate", cadreFile.get("beginservicedate"));
            cadreFileSnapObj.set("cadrestatus", "2");
            // 离职信息
            CadreFileSnapBO cadreFileSnapBO = cadreFileSnapBOMap.get(cadreFileId);
            // cadreFileSnapBOMap must hold an entry for every input file id; a missing entry makes
            // the getters below throw NullPointerException.
            cadreFileSnapObj.set("createsource", cadreFileSnapBO.getCreateSource());
            cadreFileSnapObj.set("newmanageorg", cadreFileSnapBO.getNewManagerOrgId());
            cadreFileSnapObj.set("quittype", cadreFileSnapBO.getQuitTypeId());
            cadreFileSnapObj.set("quitreason", cadreFileSnapBO.getQuitReason());
            // createdate takes a fresh Date per snapshot, not the shared now used for the tracking
            // rows.
            cadreFileSnapObj.set("createdate", new Date());
            cadreFileSnapObj.set("quitdate", HRDateTimeUtils.getNowDate());

            // 特定离职类型时，记录该干部人到回溯表

            if (Objects.equals(cadreFileSnapBO.getQuitTypeId(), Long.valueOf(1786390237266628608L))) {
                DynamicObject dynamicObject = cadreResTrackHelper.generateEmptyDynamicObject();
                dynamicObject.set("employee", cadreFileSnapObj.get("employee"));
                dynamicObject.set("cadrefilesnap", cadreFileSnapObj.get("id"));

                dynamicObject.set("createtime", now);
                dynamicObject.set("modifytime", now);

                dynamicObject.set("creator", currUserId);
                dynamicObject.set("modifier", currUserId);

                cadreResTrackDOList.add(dynamicObject);
            }
            // 以下查询汇报的上级和分管的干部信息
            if (Objects.nonNull(superAndDepChargeByCadreFile)
                    && Objects.nonNull(superAndDepChargeByCadreFile.get(cadreFileId))) {
                // getSuperAndDepChargeByCadreFile puts a key for every file, but the value can be
                // null, which the check above skips.
                FileRelationModel fileRelationModel = superAndDepChargeByCadreFile.get(cadreFileId);
                // 分管
                DynamicObjectCollection depchargeCollection = cadreFileSnapObj.getDynamicObjectCollection("depcharge");
                List<Map<String, Object>> depChargeInfoList = fileRelationModel.getDepChargeInfoList();
                if (CollectionUtils.isNotEmpty(depChargeInfoList)) {
                    for (Map<String, Object> depChargeInfo : depChargeInfoList) {
                        // Charge entries read the key empposrel, while superior entries below read
                        // empposorgrel.id. Each entry adds one row to the multi-value collection.
                        DynamicObject newDepcharge = depchargeCollection.addNew();
                        newDepcharge.set("fbasedataid_id", depChargeInfo.get("empposrel"));
                    }
                    // With an empty or null list the collection is left untouched and not set
                    // back.
                    cadreFileSnapObj.set("depcharge", depchargeCollection);
                }
                // 汇报的上级
                DynamicObjectCollection superCollection = cadreFileSnapObj.getDynamicObjectCollection("super");
                List<Map<String, Object>> superInfoList = fileRelationModel.getSuperList();
                if (CollectionUtils.isNotEmpty(superInfoList)) {
                    for (Map<String, Object> superInfo : superInfoList) {
                        DynamicObject newSuper = superCollection.addNew();
                        newSuper.set("fbasedataid_id", superInfo.get("empposorgrel.id"));
                    }
                    cadreFileSnapObj.set("super", superCollection);
                }
            }
            cadreFileSnapList.add(cadreFileSnapObj);
        }
        // All tracking rows are saved in one batch, and only when at least one was built.
        if (CollectionUtils.isNotEmpty(cadreResTrackDOList)) {
            cadreResTrackHelper.save(cadreResTrackDOList.toArray(new DynamicObject[0]));
        }
        return cadreFileSnapList;
    }

    /**
     * 更新干部档案快照最新版本标志
     *
     * @param cadreFileOrgMap
     */
    public void updateCadreFileSnapLatestVerByIdOrgMap(Map<Long, Long> cadreFileOrgMap) {
        // Filtering boids and orgs separately matches any combination of them. For example, the
        // map {A→X, B→Y} would also return snapshots for (A,Y), so pairs are checked again below.
        QFilter cadreFileFilter = new QFilter("cadrefile.boid", "in", cadreFileOrgMap.keySet());
        QFilter orgFilter = new QFilter("manageorg.id", "in", cadreFileOrgMap.values());
        // Only the flag, the file boid and the management org are loaded, which is enough to set
        // and update the flag.
        DynamicObject[] cadreFileSnaps = CADRE_FILE_SNAP_HELP.query("latestver,cadrefile.boid,manageorg", new QFilter[]{cadreFileFilter, orgFilter});
        // 干部boid和组织id联合过滤后，可以确定是否为当前组织的最新干部快照数据
        Map<Pair<Long, Long>, List<DynamicObject>> groupFileByBoidAndOrgId = Arrays.stream(cadreFileSnaps)
                .collect(Collectors.groupingBy(obj -> Pair.of(obj.getLong("cadrefile.boid"), obj.getLong("manageorg.id"))));
        List<DynamicObject> updateCadreFileSnapList = Lists.newArrayListWithCapacity(cadreFileOrgMap.size());
        for (Map.Entry<Pair<Long, Long>, List<DynamicObject>> entry : groupFileByBoidAndOrgId.entrySet()) {
            Pair<Long, Long> cadreFileBoidPair = entry.getKey();
            Long cadreFileBoid = cadreFileBoidPair.getLeft();
            Long managerOrgId = cadreFileBoidPair.getRight();
            // The boid filter limits results to keys of the map, so this lookup returns the org
            // the caller paired with that file.
            Long paramOrgId = cadreFileOrgMap.get(cadreFileBoid);
            // With map {A→X}, group (A,X) passes, while group (A,Y) from the cross-filter is
            // skipped.
            if (paramOrgId.equals(managerOrgId)) {
                List<DynamicObject> cadreFileSnapList = entry.getValue();
                for (DynamicObject cadreFileSnap : cadreFileSnapList) {
                    // Every matching snapshot is set to 0; this method never sets any snapshot to
                    // 1.
                    cadreFileSnap.set("latestver", "0");
                    updateCadreFileSnapList.add(cadreFileSnap);
                }
            }
        }
        // Runs as one batch update, even when nothing matched and the array is empty.
        CADRE_FILE_SNAP_HELP.update(updateCadreFileSnapList.toArray(new DynamicObject[0]));
    }

    public void update(List<DynamicObject> objs) {
        // Writes the given objects back as they are, with no field changes.
        CADRE_FILE_SNAP_HELP.update(objs.toArray(new DynamicObject[0]));
    }

    public DynamicObject[] queryLatestList() {
        QFilter latestVerFilter = new QFilter("latestver", "=", "1");
        // Returns only manageorg.id for snapshots whose latestver is 1, as an original array read
        // through the shared helper.
        return CADRE_FILE_SNAP_HELP.queryOriginalArray("manageorg.id", latestVerFilter.toArray());
    }
    
    /**
     * 获取分管信息和上级信息
     *
     * @param cadreFileDOList 干部档案数据
     * @return
     */
    public Map<Long, FileRelationModel> getSuperAndDepChargeByCadreFile(List<DynamicObject> cadreFileDOList) {
        // Keyed by cadre file id; a file id that appears twice keeps the last result.
        Map<Long, FileRelationModel> resultMap = Maps.newHashMapWithExpectedSize(cadreFileDOList.size());
        for (DynamicObject cadreFileDO : cadreFileDOList) {
            long empPosOrgRelId = cadreFileDO.getLong("empposorgrel.id");
            long adminOrgId = cadreFileDO.getLong("adminorg.id");
            // One FileHeadHelper call per file, using that file's admin org id and employee
            // position-org relation id.
            FileRelationModel fileRelationInfo = FileHeadHelper.getFileRelationInfo(adminOrgId, empPosOrgRelId);
            resultMap.put(cadreFileDO.getLong("id"), fileRelationInfo);
        }
        return resultMap;
    }
    
}
