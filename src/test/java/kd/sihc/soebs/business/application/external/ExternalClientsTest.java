/*
 * Runs two clients of other apps against rows seeded into the in-memory EntityStore, which each
 * test empties first so that rows from one test cannot reach the next. One path resolves employees
 * by following role number to user-role rows, then to person-user links and employees, filtered by
 * org. The other path expands a set of org ids into their subtrees using the structure long
 * numbers.
 */
package kd.sihc.soebs.business.application.external;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;

/** The clients of other apps in application/external, each reaching its stand-in. */
class ExternalClientsTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    @Test
    void employeesOfTheUsersHoldingTheRoleInTheOrg() {
        row("perm_role", "id", 5L, "number", "R01");
        row("perm_userrole", "id", 1L, "user", 7L, "role", 5L, "org", 100L);
        row("perm_userrole", "id", 2L, "user", 8L, "role", 5L, "org", 200L);
        row("hrpi_personuserrel", "id", 1L, "employee", 11L, "user", 7L);
        row("hrpi_personuserrel", "id", 2L, "employee", 12L, "user", 8L);
        row("hrpi_employee", "id", 11L);
        row("hrpi_employee", "id", 12L);

        // Users 7 and 8 both hold role R01, but only user 7 holds it in org 100, so user 8's
        // employee 12 is dropped and the result is [11].
        assertEquals(List.of(11L), DisUnitPlanExternalService.getInstance().getEmployeeByRoles("soebs_cadrefile", "R01", 100L, "soebs"));
    }

    @Test
    void subOrgsAreTheGivenOrgsAndTheirSubtreesOnly() {
        long[] orgs = {100L, 110L, 120L, 130L, 131L};
        // R!012 begins with the text R!01 but is not below it, so a match on the bare string
        // prefix would wrongly put 130 and 131 under 100.
        String[] longNumbers = {"R!01", "R!01!1", "R!01!2", "R!012", "R!012!1"};
        for (int i = 0; i < orgs.length; i++) {
            row("haos_adminorgstruct", "id", (long) i + 1, "adminorg", orgs[i], "structlongnumber", longNumbers[i], "iscurrentdata", "1");
        }

        assertEquals(Set.of(130L, 131L), AdminorgExternalService.getSubAdminOrgList(Set.of(130L), false));
        // Asking for 100 and 130 together joins both subtrees into one set with no duplicates.
        assertEquals(Set.of(100L, 110L, 120L, 130L, 131L), AdminorgExternalService.getSubAdminOrgList(Set.of(100L, 130L), false));
        // Passing 110 alongside its parent 100 adds nothing beyond 100's subtree, and 130's branch
        // stays out even though its long number starts with R!01.
        assertEquals(Set.of(100L, 110L, 120L), AdminorgExternalService.getSubAdminOrgList(Set.of(100L, 110L), false));
    }
}
