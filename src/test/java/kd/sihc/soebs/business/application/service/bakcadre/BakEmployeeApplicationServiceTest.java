/*
 * Checks the employee pickers against an org tree keyed by structlongnumber. Org 63 is 01!02, and
 * disabled org 66 (01!02!03) sits under it. Org 67 (01!09) does not, and org 68 (01!02!04) carries
 * only a bsled date. Employees 12 to 15 are placed in those orgs, and a person is on the job only
 * with a current hrpi_empentrel row.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.test.Rows;

class BakEmployeeApplicationServiceTest {

    private final BakEmployeeApplicationService service = new BakEmployeeApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
        // The shared seed lacks these two flags, which the helper-built people carry, so employee
        // 11 is given them to appear in the same results.
        EntityStore.find("hrpi_employee", 11L).set("isprimary", "1");
        EntityStore.find("hrpi_empposorgrel", 51L).set("isseqlatestrecord", "1");
        // Gives org 63 the long number 01!02 that the suborg matching starts from.
        row("haos_adminorghrf7", "id", 63L, "structlongnumber", "01!02", "enable", "1", "iscurrentversion", "1", "datastatus", "1");
        row("haos_adminorghrf7", "id", 66L, "structlongnumber", "01!02!03", "enable", "0", "iscurrentversion", "1", "datastatus", "1");
        row("haos_adminorghrf7", "id", 67L, "structlongnumber", "01!09", "enable", "1", "iscurrentversion", "1", "datastatus", "1");
        person(12L, 66L, true);
        person(13L, 67L, true);
        person(14L, 66L, false);
        row("haos_adminorghrf7", "id", 68L, "structlongnumber", "01!02!04", "bsled", Rows.monthsFromNow(-36));
        person(15L, 68L, true);
    }

    /**
     * Assignment, position relation and labour relation ids are the employee id plus 100, 200 and
     * 300; leaving out the labour relation is how 14 is made not on the job.
     */
    private static void person(long id, long orgId, boolean onJob) {
        row("hrpi_employee", "id", id, "isprimary", "1", "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_assignment", "id", id + 100, "isprimary", "1", "assignmentstatus", "1");
        row("hrpi_empposorgrel", "id", id + 200, "employee", id, "assignment", id + 100, "adminorg", orgId,
                "isprimary", "1", "isseqlatestrecord", "1", "isquitassignment", "0", "isdeleted", "0", "ismaxtimeseqrecord", "1");
        if (onJob) {
            row("hrpi_empentrel", "id", id + 300, "employee", id, "iscurrentdata", "1", "laborrelstatus", 1L, "laborreltype", 2L);
        }
    }

    /**
     * Sorted so that the assertions do not depend on the store's row order.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void thePickersOfferOnJobPeopleOfTheOrgAndItsSuborgs() {
        // Expected 11 and 12: 12 counts although org 66 is disabled, 13 is outside 01!02, 14 has
        // no labour relation, and 15 under 01!02!04 is left out.
        assertEquals(List.of(11L, 12L), service.matchDataRuleIncludesub(63L).stream().sorted().collect(Collectors.toList()));
        QFilter scope = service.matchDataRuleForIncludesub(63L);
        assertEquals(List.of(11L, 12L), ids(EntityStore.select("hrpi_employee", new QFilter[]{scope}).toArray(new DynamicObject[0])));
        assertEquals(List.of(11L, 12L), service.matchAuthorScopeEmployee(63L, "SOEBS_APPID").stream().sorted().collect(Collectors.toList()));
        // An org id with no row gives null rather than an empty list.
        assertNull(service.matchDataRuleIncludesub(99L));

        // From 12, 13 and 14 only 12 is both inside org 63's subtree and on the job; with a null
        // org, 13 passes.
        assertEquals(List.of(12L), ids(service.filterEmployee(63L, List.of(12L, 13L, 14L)).toArray(new DynamicObject[0])));
        assertEquals(List.of(13L), ids(service.filterEmployee(null, List.of(13L)).toArray(new DynamicObject[0])));
        assertTrue(service.filterEmployee(14L));
        // Only enabled orgs come back: 63 and 67 are kept and disabled 66 is dropped.
        assertEquals(List.of(63L, 67L), ids(service.getManageorgObjects(List.of(63L, 66L, 67L))));
    }
}
