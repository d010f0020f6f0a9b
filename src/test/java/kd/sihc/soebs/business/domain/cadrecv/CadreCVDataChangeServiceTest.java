/*
 * Checks how the CV change service decides whether a field or an entry row may take a fresh value,
 * by comparing current source data with the snapshot held as JSON in the CV's sourcejson field.
 * Single fields, multi-row fields and entry rows are all judged against that one stored snapshot.
 * A CV with no snapshot takes every value. A context marked as a new CV returns no rows to skip.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;

class CadreCVDataChangeServiceTest {

    private final CadreCVDataChangeService service = new CadreCVDataChangeService();
    /**
     * JUnit builds a new test instance for each test method, so every test starts with a CV that
     * has no sourcejson set.
     */
    private final DynamicObject cv = new DynamicObject(EntityStore.type("soebs_cadrecv"));

    @BeforeEach
    void seed() {
        // Clears rows left by other tests; it runs after the field initialisers, so the CV above
        // is built first.
        EntityStore.clear();
    }

    /**
     * Builds a source row with a fixed epoch birthday and stable key order, so two calls with the
     * same id and name give equal data and the service sees them as unchanged.
     */
    private static Map<String, Object> member(long id, String name) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("birthday", new Timestamp(0L));
        return row;
    }

    @Test
    void aFieldMayBeOverwrittenOnlyWhenItsSourceChanged() {
        // a CV that never stored its source takes every value
        assertTrue(service.compareSingle2SingleFields(cv, "sfullname", member(1L, "李四")));

        // Stores the snapshot the later checks compare against: one single field and one multi-row
        // field.
        cv.set("sourcejson", JSON.toJSONString(Map.of("sfullname", member(1L, "李四"), "reward", List.of(member(2L, "先进")))));

        assertFalse(service.compareSingle2SingleFields(cv, "sfullname", member(1L, "李四")));
        assertTrue(service.compareSingle2SingleFields(cv, "sfullname", member(1L, "李四华")));
        assertFalse(service.compareMulit2SingleFields(cv, "reward", List.of(member(2L, "先进"))));
        // An empty list against a stored one-row list counts as changed.
        assertTrue(service.compareMulit2SingleFields(cv, "reward", List.of()));
        // a field whose source was not stored is taken; one with no source either way is kept
        assertTrue(service.compareSingle2SingleFields(cv, "religion", member(3L, "无")));
        // Neither a stored value nor a current one exists, so there is nothing to overwrite.
        assertFalse(service.compareSingle2SingleFields(cv, "cpcinfo", null));
    }

    @Test
    void entryRowsWhoseSourceIsUnchangedAreSkipped() {
        // The snapshot is keyed by the source entity name while the calls below use the CV entry
        // name; the service relates the two.
        cv.set("sourcejson", JSON.toJSONString(Map.of("hrpi_familymemb", List.of(member(801L, "李四"), member(802L, "张老")))));
        CadreCVDataContext context = new CadreCVDataContext();
        context.setCadreCVDyn(cv);
        List<Map<String, Object>> now = List.of(member(801L, "李四"), member(802L, "张老先生"), member(803L, "张小"));

        // Only row 801 matches its stored copy. Row 802 has a changed name, and row 803 was never
        // stored, so both may be written.
        assertEquals(List.of(801L), service.compareEntries(context, "othmementry", now));
        assertFalse(service.comapreEntryFields(cv, "othmementry", null, "omfullname", now.get(0)));
        assertTrue(service.comapreEntryFields(cv, "othmementry", null, "omfullname", now.get(1)));
        assertTrue(service.comapreEntryFields(cv, "othmementry", null, "omfullname", now.get(2)));
        context.setNewCadreCV(true);
        // For a new CV every row is written, so no id is returned as unchanged.
        assertTrue(service.compareEntries(context, "othmementry", now).isEmpty());
    }
}
