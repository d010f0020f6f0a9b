/*
 * Reads and writes event records in "soebs_evtsubscription". A record is matched by business key,
 * sub business type code and sub scene code. Callers create blank records and save them in
 * batches, then later set status "1" on them, or status "2" together with a fail cause.
 * isExistFinishEventLogWithBusinessKey reports whether a key already has a status "1" record.
 * Every method goes through the one helper held by the instance.
 */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.enums.SubBusinessSceneEnum;
import kd.sihc.soebs.common.enums.SubBusinessTypeEnum;

public class EventSubscribeApplicationService {
    /**
     * A single helper bound to the event entity, created with each instance and used by all
     * methods.
     */
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_evtsubscription");



    /**
     * Returns an unsaved record of the event entity, which the caller fills and hands to
     * saveEvents.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }


    /**
     * A null or empty list is ignored; otherwise all records are saved in one call.
     */
    public void saveEvents(List<DynamicObject> logDynamicObjects) {
        if(!CollectionUtils.isEmpty(logDynamicObjects)) {
            hrBaseServiceHelper.save(logDynamicObjects.toArray(new DynamicObject[0]));
        }
    }

    public void updateEventStatus(DynamicObject[] chgRecordDyns, SubBusinessTypeEnum subBusinessTypeEnum, SubBusinessSceneEnum subBusinessSceneEnum) {
        // A null or empty array returns without running any query.
        if (ArrayUtils.isEmpty(chgRecordDyns)) {
            return;
        }
        // Each change record's id is used as a business key, so event records are looked up by
        // change record id.
        List<Long> businessKeys = Arrays.stream(chgRecordDyns).map(chgRecordDyn -> chgRecordDyn.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("businesskey", "in", businessKeys);
        qFilter.and(new QFilter("subbusinesstype", "=", subBusinessTypeEnum.getCode()));
        qFilter.and(new QFilter("subscene", "=", subBusinessSceneEnum.getCode()));
        // Only eventstatus is loaded, which is the one field changed and written back below.
        DynamicObject[] loadDyns = hrBaseServiceHelper.load("eventstatus", qFilter.toArray());
        if (!ArrayUtils.isEmpty(loadDyns)) {
            Arrays.stream(loadDyns).forEach(loadDyn -> loadDyn.set("eventstatus", "1"));
            hrBaseServiceHelper.update(loadDyns);
        }
    }

    public void saveEventLogWithErrorStatus(Long businessKey, String failCause, SubBusinessTypeEnum subBusinessTypeEnum, SubBusinessSceneEnum subBusinessSceneEnum) {
        QFilter qFilter = getEventIdFilter(businessKey, subBusinessTypeEnum,subBusinessSceneEnum);
        DynamicObject loadDyn = hrBaseServiceHelper.loadOne("eventstatus,failcause", qFilter.toArray());
        // When no record matches the key, type and scene, nothing is written.
        if (!HRObjectUtils.isEmpty(loadDyn)) {
            // Causes over 500 characters are cut to their first 500; for example, a 620-character
            // message keeps characters 0 to 499. Null or short causes are stored as given.
            if (StringUtils.isNotEmpty(failCause) && failCause.length() > 500) {
                failCause = failCause.substring(0, 500);
            }
            loadDyn.set("failcause", failCause);
            loadDyn.set("eventstatus", "2");
            hrBaseServiceHelper.saveOne(loadDyn);
        }
    }

    public boolean isExistFinishEventLogWithBusinessKey(Long businessKey, SubBusinessTypeEnum subBusinessTypeEnum, SubBusinessSceneEnum subBusinessSceneEnum) {
        QFilter qFilter = getEventIdFilter(businessKey, subBusinessTypeEnum,subBusinessSceneEnum);
        // Only status "1", the value updateEventStatus writes, counts here; a record holding "2"
        // gives false.
        qFilter.and(new QFilter("eventstatus", "=", "1"));
        DynamicObject loadDyn = hrBaseServiceHelper.loadOne("id", qFilter.toArray());
        return !HRObjectUtils.isEmpty(loadDyn);

    }

    /**
     * Same key, type and scene match as updateEventStatus, but for many keys, and only businesskey
     * is read from each record; the key list is not checked for emptiness here.
     */
    public DynamicObject[] queryEventLogWithBusinessKey(List<Long> businessKeys, SubBusinessTypeEnum subBusinessTypeEnum, SubBusinessSceneEnum subBusinessSceneEnum) {
        QFilter qFilter = new QFilter("businesskey", "in", businessKeys);
        qFilter.and(new QFilter("subbusinesstype", "=", subBusinessTypeEnum.getCode()));
        qFilter.and(new QFilter("subscene", "=", subBusinessSceneEnum.getCode()));
        return hrBaseServiceHelper.load("businesskey",qFilter.toArray());
    }

    /**
     * Single-key version of the key, type and scene filter. Callers may add more conditions to the
     * returned filter.
     */
    private QFilter getEventIdFilter(Long businessKey, SubBusinessTypeEnum subBusinessTypeEnum, SubBusinessSceneEnum subBusinessSceneEnum) {
        QFilter qFilter = new QFilter("businesskey", "=", businessKey);
        qFilter.and(new QFilter("subbusinesstype", "=", subBusinessTypeEnum.getCode()));
        qFilter.and(new QFilter("subscene", "=", subBusinessSceneEnum.getCode()));
        return qFilter;
    }
}
