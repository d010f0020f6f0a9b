/*
 * Reads and saves person education-experience records of the entity hrpi_pereduexp, and reads the
 * enabled education certificate types of the entity hbss_educerttype. The repository is used
 * through the single lazily created instance that getInstance returns. Queries build QFilter
 * conditions and pass them to one of three HRBaseServiceHelper fields. Reads by person keep only
 * rows whose iscurrentversion is "1".
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class PereduexpinfoRepository {
    /**
     * SERVICE_HELPER and HRPI_PEREDUEXP_SERVICE_HELPER both name the entity hrpi_pereduexp, so
     * methods using either one work on the same records.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    private final HRBaseServiceHelper HRPI_PEREDUEXP_SERVICE_HELPER  = new HRBaseServiceHelper("hrpi_pereduexp");
    private final HRBaseServiceHelper HBSS_EDUCERTTYPE_SERVICE_HELPER  = new HRBaseServiceHelper("hbss_educerttype");

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder only on the first getInstance call, and class initialization is
     * thread-safe, so exactly one instance is created lazily without locking.
     */
    private static class Holder {
        static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();
    }

    public void save(DynamicObject[] dynamicObjects) {
        // A null or empty array returns at once, so an empty save never reaches the helper.
        if(dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        SERVICE_HELPER.save(dynamicObjects);
    }

    /**
     * Returns a count rather than a boolean: zero means the person has no current-version
     * education record.
     */
    public int queryExistsByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));

        return SERVICE_HELPER.count(SERVICE_HELPER.getEntityName(), qFilter.toArray());
    }

    public DynamicObject getPereduexp(Long perhobbyId, String selectProperties) {
        // perhobbyId is the primary key of the hrpi_pereduexp record. An empty selectProperties
        // loads the whole object, while a non-empty one fetches only the listed fields. An empty
        // result from either path raises KDBizException with a localized message.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perhobbyId)
                : SERVICE_HELPER.queryOne(selectProperties, perhobbyId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已删除。", "EmpproexpRepository_110", "sihc-soebs-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryMainPereduexpByGlobalPersonId(long globalPersonId,long edunature) {
        QFilter qFilter = new QFilter("employee.globalperson.id", "=", globalPersonId);
        qFilter.and(new QFilter("edunature", "=", edunature));
        // This condition is combined with the equality above, so only an edunature of 1010 or 1020
        // can match; for example, 1030 always yields an empty array.
        qFilter.and(new QFilter("edunature", "in", Lists.newArrayList(1010L, 1020L)));
        return HRPI_PEREDUEXP_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * This overload matches the given id against employee.globalperson.id and keeps highest-degree
     * rows, with no iscurrentversion restriction.
     */
    public DynamicObject[] queryMainPereduexpByGlobalPersonId(long personId) {
        QFilter qFilter = new QFilter("employee.globalperson.id", "=", personId);
        qFilter.and(new QFilter("ishighestdegree", "=", "1"));

        return HRPI_PEREDUEXP_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public List<Long> queryCerttype() {
        DynamicObject[] allCerttype = queryAllCerttype();
        // Returns an empty list rather than null when no certificate type qualifies.
        if(allCerttype == null || allCerttype.length == 0) {
            return new ArrayList<>();
        }
        return Arrays.stream(allCerttype).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryAllCerttype() {
        // Only enabled types with status "C" qualify, returned with id, number and name and
        // ordered by id.
        QFilter qFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        return HBSS_EDUCERTTYPE_SERVICE_HELPER.query("id,number,name", qFilter.toArray(), "id");
    }

    public DynamicObject[] queryPereduexpByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        return HRPI_PEREDUEXP_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }
}
