/*
 * Writes change records to the "soecs_bacrecord" entity through one shared static helper. The two
 * batch methods stamp each record with a record type, the season as its note, the current time and
 * the current user as operator, and init data source "0". They then save all records in a single
 * call. saveBakCadreRecord builds and saves one record and returns its generated id. Deletion
 * works either by id or, per global person, by removing records created on or after a given start
 * date.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class BakCadreRecordService {
    private static Log LOG = LogFactory.getLog(BakCadreRecordService.class);

    /**
     * Bound to "soecs_bacrecord"; every read, save and delete in this class goes through it.
     */
    private static HRBaseServiceHelper BAKCADRERECORED_HELPER
            = new HRBaseServiceHelper("soecs_bacrecord");

    /**
     * Mutates the caller's records in place: type is forced to "3" and both dates to now, so
     * employee and bakcadre must already be set by the caller before this single save.
     */
    public static void batchSaveBakCadreRecord(List<DynamicObject> records, String recordSeason) {
        records.forEach(record -> {
            record.set("recordtype", "3");
            record.set("recordnote", recordSeason);
            // Two separate new Date() calls, so recorddate and operatetime can differ by a few
            // milliseconds.
            record.set("recorddate", new Date());
            record.set("operatetime", new Date());
            record.set("operator", RequestContext.get().getCurrUserId());
            record.set("initdatasource", "0");
        });
        BAKCADRERECORED_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * Unlike the batch methods, the caller supplies the type and record date; the returned id is
     * read from the object that saveOne hands back.
     */
    public static Long saveBakCadreRecord(Long employeeId, Long bakCadreId, String recordType,
                                          String recordSeason, Date recordDate) {
        DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
        bakCadreRecord.set("employee", employeeId);
        bakCadreRecord.set("bakcadre", bakCadreId);
        bakCadreRecord.set("recordtype", recordType);
        bakCadreRecord.set("recordnote", recordSeason);
        bakCadreRecord.set("recorddate", recordDate);
        bakCadreRecord.set("operatetime", new Date());
        bakCadreRecord.set("operator", RequestContext.get().getCurrUserId());
        bakCadreRecord.set("initdatasource", "0");
        return ((DynamicObject) BAKCADRERECORED_HELPER.saveOne(bakCadreRecord)).getLong("id");
    }

    /**
     * Builds one new record of type "1" per bakcadre, taking the employee object and the
     * bakcadre's own id, and sharing one exit type and season across all records.
     */
    public static void batchSaveRemoveRec(List<DynamicObject> bakCadres,
                                          DynamicObject exitType, String appsituation, String recordSeason) {
        List<DynamicObject> records = new ArrayList<>(bakCadres.size());
        bakCadres.forEach(bakCadre -> {
            DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
            bakCadreRecord.set("employee", bakCadre.getDynamicObject("employee"));
            bakCadreRecord.set("bakcadre", bakCadre.getLong("id"));
            bakCadreRecord.set("recordtype", "1");
            bakCadreRecord.set("exittype", exitType);
            // Null or empty appsituation leaves the field at the value generateEmptyDynamicObject
            // gave it.
            if(HRStringUtils.isNotEmpty(appsituation)){
                bakCadreRecord.set("appsituation", appsituation);
            }
            bakCadreRecord.set("recordnote", recordSeason);
            bakCadreRecord.set("recorddate", new Date());
            bakCadreRecord.set("operatetime", new Date());
            bakCadreRecord.set("operator", RequestContext.get().getCurrUserId());
            bakCadreRecord.set("initdatasource", "0");
            records.add(bakCadreRecord);
        });
        // With an empty bakCadres list nothing is saved or logged.
        if(records.size() > 0){
            BAKCADRERECORED_HELPER.save(records.toArray(new DynamicObject[0]));
            LOG.info("BatchSaveRemoveRec Size:{}",records.size());
        }
    }

    public static void deleteRecordById(Long recprdId) {
        BAKCADRERECORED_HELPER.deleteOne(recprdId);
    }

    /**
     * Issues one delete per person; persons absent from startDates or mapped to null are skipped.
     * Example: person 100 with start D deletes 100's records whose createtime is at or after D,
     * and logs the count.
     */
    public static void deleteLastestAddBakRecord(List<Long> globalPersonIds,Map<Long,Date> startDates) {
        globalPersonIds.forEach(personId->{
            if (!startDates.containsKey(personId)||Objects.isNull(startDates.get(personId))){
                return;
            }
            QFilter personFilter = new QFilter("employee.globalperson", "=", personId);
            QFilter createTimeFilter = new QFilter("createtime", ">=", startDates.get(personId));
            int count = BAKCADRERECORED_HELPER.deleteByFilter(new QFilter[]{personFilter, createTimeFilter});
            LOG.info("deleteBakRecord delete globalPersonIds {} record {} ",personId,count);
        });
    }
}
