/*
 * Reads and extends change records stored in the hpfs_chgrecord entity. Both queries load only
 * records whose datastatus is "1", one by record id and one by bill id limited to the
 * soecadm_araffair bill source, and both return null for an empty id list. Entry lookup scans a
 * record's paramentry rows by changed entity number and change mode, and the id getter built on it
 * returns 0 when no row fits. processAppointRemoveRel appends rows for a removed relation and a
 * new appointment. The new-appointment row takes its assignment from the ADD_NEW hrpi_empposorgrel
 * row found by that lookup, so that row must already be in paramentry.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;
import kd.sihc.soebs.common.entity.chgrecord.AddChgRecordBean;
import kd.sihc.soebs.common.enums.ChgModeEnum;

/**
 * 变动记录数据操作服务实现类
 */
public class ChgRecordWrapperServiceImpl extends BaseWrapperServiceImpl implements IChgRecordWrapperService {

    private static final Log LOGGER = LogFactory.getLog(ChgRecordWrapperServiceImpl.class);

    /**
     * Shared by every instance; all reads of change records go through this helper.
     */
    protected static final HRBaseServiceHelper HELPER_CHGRECORD = new HRBaseServiceHelper("hpfs_chgrecord");

    /**
     * Used only to read the assignment of the relation referenced by a removal snapshot.
     */
    protected static final HRBaseServiceHelper HELPER_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    @Override
    public DynamicObject[] queryChgRecordDyns(final List<Long> billIds, final String properties) {
        // A null or empty list yields null rather than an empty array, so callers must check for
        // null.
        if (CollectionUtils.isEmpty(billIds)) {
            LOGGER.warn("queryChgRecordDyns billIds is null");
            return null;
        }
        LOGGER.info("queryChgRecordDyns param billIds:{}", billIds);
        final QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        final QFilter billIdFilter = new QFilter("id", "in", billIds);
        // With no property list, full objects are loaded; otherwise only the listed properties are
        // filled.
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_CHGRECORD.loadDynamicObjectArray(datastatusFilter.and(billIdFilter).toArray());
        }
        return HELPER_CHGRECORD.load(properties, datastatusFilter.and(billIdFilter).toArray());
    }

    /**
     * Returns the paramentry row for the given entity number and mode, or null when the record is
     * empty, nothing matches or the mode is neither MODIFY nor ADD_NEW.
     */
    public DynamicObject getChangeRecordEntryWithChgEntityNumberAndChgMode(final DynamicObject chgRecordDyn, final String chgEntityNumber, final String chgMode) {
        if (HRObjectUtils.isEmpty(chgRecordDyn)) {
            return null;
        }
        final DynamicObjectCollection paramEntry = chgRecordDyn.getDynamicObjectCollection("paramentry");
        if (HRStringUtils.equals(chgMode, ChgModeEnum.MODIFY.getChgMode())) {
            for (final DynamicObject paramEntryDyn : paramEntry) {
                if (HRStringUtils.equals(paramEntryDyn.getString("paramchgentity.number"), chgEntityNumber)
                        && HRStringUtils.equals(paramEntryDyn.getString("paramchgmode"), chgMode)) {
                    return paramEntryDyn;
                }
            }
            // A MODIFY miss reaches the ADD_NEW check, which cannot match the same mode, so null
            // is returned.
            LOGGER.error("getChangeRecordIdWithChgEntityNumberAndChgMode ChgModeEnum.MODIFY is empty");
        }
        if (HRStringUtils.equals(chgMode, ChgModeEnum.ADD_NEW.getChgMode())) {
            final List<DynamicObject> addDyns = new ArrayList<>(10);
            DynamicObject modifyDyns = null;
            // The rows matching the entity as additions are collected in order; if several rows
            // match as modifications, the last one is kept.
            for (final DynamicObject paramEntryDyn : paramEntry) {
                if (HRStringUtils.equals(paramEntryDyn.getString("paramchgentity.number"), chgEntityNumber)
                        && HRStringUtils.equals(paramEntryDyn.getString("paramchgmode"), ChgModeEnum.ADD_NEW.getChgMode())) {
                    addDyns.add(paramEntryDyn);
                }
                if (HRStringUtils.equals(paramEntryDyn.getString("paramchgentity.number"), chgEntityNumber)
                        && HRStringUtils.equals(paramEntryDyn.getString("paramchgmode"), ChgModeEnum.MODIFY.getChgMode())) {
                    modifyDyns = paramEntryDyn;
                }
            }
            // Example: ADD_NEW rows with assignments 5 and 7 plus a MODIFY row with assignment 5
            // pick the second row (7), because the first shares the modified row's assignment.
            // Three or more added rows, or two with no modified row, give null.
            if (addDyns.size() == 1) {
                return addDyns.get(0);
            } else if (addDyns.size() == 2 && !Objects.isNull(modifyDyns)) {
                if (addDyns.get(0).getLong("paramassignment") == modifyDyns.getLong("paramassignment")) {
                    return addDyns.get(1);
                } else {
                    return addDyns.get(0);
                }
            } else {
                LOGGER.error("getChangeRecordIdWithChgEntityNumberAndChgMode ChgModeEnum.ADD_NEW addDyns.size():{}, modifyDyns is empty:{}", addDyns.size(), HRObjectUtils.isEmpty(modifyDyns));
            }
        }
        return null;
    }

    @Override
    public Long getChangeRecordIdWithChgEntityNumberAndChgMode(final DynamicObject chgRecordDyn, final String chgEntityNumber, final String chgMode) {
        final DynamicObject chgRecordEntry = getChangeRecordEntryWithChgEntityNumberAndChgMode(chgRecordDyn, chgEntityNumber, chgMode);
        if (chgRecordEntry == null) {
            // A missing row is reported as 0, not null.
            return 0L;
        }
        return chgRecordEntry.getLong("paramdataid");
    }

    /**
     * Changes chgRecordDyn's paramentry in memory only; nothing is saved here.
     */
    @Override
    public void processAppointRemoveRel(DynamicObject arAffair, DynamicObject chgRecordDyn, AddChgRecordBean addChgRecordBean) {
        DynamicObjectCollection chgParamEntry = chgRecordDyn.getDynamicObjectCollection("paramentry");
        DynamicObject beforeRemoveDyn = addChgRecordBean.getBeforeRemoveDyn();
        DynamicObject afterRemoveDyn = addChgRecordBean.getAfterRemoveDyn();
        // A removal row is added only when both the before and after snapshots exist.
        if (!Objects.isNull(beforeRemoveDyn) && !Objects.isNull(afterRemoveDyn)) {
            LOGGER.error("ChgRecordWrapperServiceImpl.doBeforeProcessPoChgType removeRel is {}", beforeRemoveDyn.getPkValue());
            DynamicObject entryItem = chgParamEntry.addNew();
            entryItem.set("paramdatabefore_tag", CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(beforeRemoveDyn));
            // The full JSON stays in the _tag field while the plain column keeps at most its first
            // 200 characters; the after and compare values follow the same pattern.
            entryItem.set("paramdatabefore", StringUtils.left(entryItem.getString("paramdatabefore_tag"), 200));
            entryItem.set("paramchgentity", "hrpi_appointremoverel");
            // This removal row uses mode "1", while the appointment row below uses "0".
            entryItem.set("paramchgmode", "1");
            entryItem.set("paramdataid", beforeRemoveDyn.getPkValue());
            entryItem.set("paramdataafter_tag", CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(afterRemoveDyn));
            entryItem.set("paramdataafter", StringUtils.left(entryItem.getString("paramdataafter_tag"), 200));
            entryItem.set("paramdatacompare_tag", ChgUtils.diffDynamicObject(entryItem.getString("paramdatabefore_tag"), entryItem.getString("paramdataafter_tag")));
            entryItem.set("paramdatacompare", StringUtils.left(entryItem.getString("paramdatacompare_tag"), 200));
            // The assignment is found by loading the relation whose id is read from the after
            // snapshot's empposrel field, fetching only its assignment property.
            long empPorOrgId = afterRemoveDyn.getLong("empposrel.id");
            DynamicObject empPosOrgRel = HELPER_EMPPOSORGREL.loadOne("assignment", empPorOrgId);
            entryItem.set("paramassignment", empPosOrgRel.get("assignment"));
        }

        DynamicObject afterAppointDyn = addChgRecordBean.getAfterAppointDyn();
        if (!HRObjectUtils.isEmpty(afterAppointDyn)) {
            LOGGER.error("ChgRecordWrapperServiceImpl.doBeforeProcessPoChgType newAppoint is {}", afterAppointDyn.getPkValue());
            // The appointment row sets no before snapshot, so the diff below compares an unset
            // before tag with the after JSON.
            DynamicObject entryItem = chgParamEntry.addNew();
            entryItem.set("paramchgentity", "hrpi_appointremoverel");
            entryItem.set("paramchgmode", "0");
            entryItem.set("paramdataid", afterAppointDyn.getPkValue());
            entryItem.set("paramdataafter_tag", CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(afterAppointDyn));
            entryItem.set("paramdataafter", StringUtils.left(entryItem.getString("paramdataafter_tag"), 200));
            entryItem.set("paramdatacompare_tag", ChgUtils.diffDynamicObject(entryItem.getString("paramdatabefore_tag"), entryItem.getString("paramdataafter_tag")));
            entryItem.set("paramdatacompare", StringUtils.left(entryItem.getString("paramdatacompare_tag"), 200));
            // The assignment is copied from the ADD_NEW hrpi_empposorgrel row of the same record;
            // if the lookup returns null, paramassignment stays unset.
            DynamicObject empPosOrgRelRecordEntry = getChangeRecordEntryWithChgEntityNumberAndChgMode(chgRecordDyn,
                    "hrpi_empposorgrel", ChgModeEnum.ADD_NEW.getChgMode());
            if (null != empPosOrgRelRecordEntry) {
                long assignment = empPosOrgRelRecordEntry.getLong("paramassignment");
                entryItem.set("paramassignment", assignment);
            }
        }
    }

    @Override
    public DynamicObject[] queryChgRecordDynsByAppRemBillIds(List<Long> billIds, String properties) {
        if (CollectionUtils.isEmpty(billIds)) {
            LOGGER.warn("queryChgRecordDyns billIds is null");
            return null;
        }
        final QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        // Matches on the bill field rather than the record id used by queryChgRecordDyns.
        final QFilter billIdFilter = new QFilter("bill", "in", billIds);
        final QFilter billSourceFilter = new QFilter("billsource", "=", "soecadm_araffair");
        // The three filters go as an array instead of being joined with and() as in
        // queryChgRecordDyns.
        QFilter[] qFilters = {datastatusFilter, billIdFilter, billSourceFilter};
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_CHGRECORD.loadDynamicObjectArray(qFilters);
        }
        return HELPER_CHGRECORD.load(properties, qFilters);
    }
}
