/*
 * Checks PereduexpinfoRepository's save and query methods against the in-memory store. The seed
 * step links employee 101 to global person 1001 and adds four certificate types with mixed enable
 * and status values. Each test saves hrpi_pereduexp rows through the repository and reads them
 * back.
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;

class PereduexpinfoRepositoryTest {

    /**
     * The repository is a shared singleton; its data lives in EntityStore, which the seed step
     * clears before each test.
     */
    private final PereduexpinfoRepository repository = PereduexpinfoRepository.getInstance();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 101L, "globalperson", 1001L);
        // Only types 1 and 3 are enabled with status C. They are inserted out of order, so the
        // expected [1, 3] shows the query sorts its result.
        row("hbss_educerttype", "id", 3L, "number", "03", "enable", "1", "status", "C");
        row("hbss_educerttype", "id", 1L, "number", "01", "enable", "1", "status", "C");
        row("hbss_educerttype", "id", 2L, "number", "02", "enable", "0", "status", "C");
        row("hbss_educerttype", "id", 4L, "number", "04", "enable", "1", "status", "A");
    }

    /**
     * Every record belongs to person 2001 and employee 101, so lookups by global person 1001 have
     * to reach the records through the employee.
     */
    private static DynamicObject education(long id, String iscurrentversion, String ishighestdegree, long edunature) {
        DynamicObject row = new DynamicObject(EntityStore.type("hrpi_pereduexp"));
        row.set("id", id);
        row.set("person", 2001L);
        row.set("employee", 101L);
        row.set("iscurrentversion", iscurrentversion);
        row.set("ishighestdegree", ishighestdegree);
        row.set("edunature", edunature);
        return row;
    }

    @Test
    void savesAndQueriesEducationRecords() {
        // Record 51 is current and highest with nature 1010, 52 is current and not highest with
        // nature 1020, and 53 is not current with nature 1010.
        repository.save(new DynamicObject[]{education(51L, "1", "1", 1010L), education(52L, "1", "0", 1020L),
                education(53L, "0", "0", 1010L)});

        // The non-current record 53 is not counted.
        assertEquals(2, repository.queryExistsByPersonId(2001L));
        assertEquals(2, repository.queryPereduexpByPersonId(2001L).length);
        // Of the two current records, only the highest-degree one, 51, is returned.
        assertEquals(51L, repository.queryMainPereduexpByGlobalPersonId(1001L)[0].getLong("id"));
        assertEquals(1, repository.queryMainPereduexpByGlobalPersonId(1001L).length);
        // Passing a nature changes the result from one row to two, so this overload applies
        // different conditions. A nature nobody has gives an empty array, not null.
        assertEquals(2, repository.queryMainPereduexpByGlobalPersonId(1001L, 1010L).length);
        assertEquals(0, repository.queryMainPereduexpByGlobalPersonId(1001L, 1030L).length);
        assertEquals(1020L, repository.getPereduexp(52L, "edunature").getLong("edunature"));
        assertArrayEquals(new Long[]{1L, 3L}, repository.queryCerttype().toArray(new Long[0]));
        assertEquals("01", repository.queryAllCerttype()[0].getString("number"));
    }

    @Test
    void missingRecordIsRefused() {
        // Saving null is expected to neither throw nor write any row.
        repository.save(null);
        // An unknown id makes getPereduexp throw KDBizException instead of returning null.
        assertThrows(KDBizException.class, () -> repository.getPereduexp(99L, null));
        assertTrue(EntityStore.rows("hrpi_pereduexp").isEmpty());
    }
}
