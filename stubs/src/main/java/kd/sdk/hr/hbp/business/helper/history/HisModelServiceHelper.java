package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Stand-in for the platform's history (time-sliced) model service, working on the in-memory
 * store. A business object has one current row, whose id is its boid (iscurrentversion true,
 * sourcevid = the id of the version it shows), and version rows (iscurrentversion false) that
 * carry the boid and are valid from bsed to bsled.
 * <p>
 * createDataVersions saves each handed-in row as the newest version of its business object (the
 * row's boid, else its id): the version keeps the row's id (a new one when that id is the boid)
 * and is effective (datastatus "1") from its bsed (now when unset) to its bsled (the system's
 * end date when unset); the object's earlier effective versions end the day before the new bsed
 * (datastatus "2"); and the current row takes the version's values. The returned data are copies
 * of the current rows, one per handed-in row; a handed-in row without an id gets the boid written
 * back as its id. deleteBo removes business objects with all their
 * versions.
 */
public class HisModelServiceHelper {
    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        String entity = param.getEntityNumber();
        if (entity == null || param.getDataList() == null) {
            return HrApiResponse.fail("The entity number and the data list are required.");
        }
        List<DynamicObject> currents = new ArrayList<>(param.getDataList().size());
        for (DynamicObject data : param.getDataList()) {
            currents.add(EntityStore.copy(saveVersion(entity, data), null));
        }
        return HrApiResponse.success(new HisCreateVersionReturnData(currents));
    }

    private static long boidOf(DynamicObject data) {
        long boid = data.getLong("boid");
        return boid != 0L ? boid : data.getLong("id");
    }

    /** Saves the row as a new version and updates the current row; returns the stored current row. */
    private static synchronized DynamicObject saveVersion(String entity, DynamicObject data) {
        long boid = boidOf(data);
        if (boid == 0L) {
            boid = ORM.create().genLongId(entity);
        }
        // 交入的行没有主键时，与保存一样把主键写回：取其业务对象的主键
        if (data.getLong("id") == 0L) {
            data.set("id", boid);
        }
        long versionId = data.getLong("id");
        if (versionId == 0L || versionId == boid) {
            versionId = ORM.create().genLongId(entity);
        }
        DynamicObject version = EntityStore.copy(data, null);
        version.set("id", versionId);
        version.set("boid", boid);
        version.set("iscurrentversion", Boolean.FALSE);
        version.set("datastatus", "1");
        Date bsed = version.getDate("bsed");
        if (bsed == null) {
            bsed = new Date();
            version.set("bsed", bsed);
        }
        if (version.get("bsled") == null) {
            version.set("bsled", HRDateTimeUtils.getSysMaxDate());
        }
        // 此前生效的版本在新版本生效的前一天失效
        for (DynamicObject old : EntityStore.select(entity, new QFilter[]{new QFilter("boid", "=", boid),
                new QFilter("iscurrentversion", "=", Boolean.FALSE), new QFilter("datastatus", "=", "1")})) {
            old.set("bsled", HRDateTimeUtils.addDay(bsed, -1L));
            old.set("datastatus", "2");
        }
        EntityStore.put(entity, version);

        DynamicObject current = EntityStore.copy(version, null);
        current.set("id", boid);
        current.set("iscurrentversion", Boolean.TRUE);
        current.set("sourcevid", versionId);
        EntityStore.put(entity, current);
        return EntityStore.find(entity, boid);
    }

    public static synchronized void deleteBo(HisDeleteParam param) {
        String entity = param.getEntityNumber();
        for (DynamicObject data : param.getDataList()) {
            long boid = boidOf(data);
            for (DynamicObject row : EntityStore.select(entity, new QFilter[]{new QFilter("boid", "=", boid)})) {
                EntityStore.remove(entity, row.getPkValue());
            }
            EntityStore.remove(entity, boid);
            EntityStore.remove(entity, data.getPkValue());
        }
    }
}
