/*
 * Checks that the cadre file report repositories turn a FilterInfo into a QFilter that selects the
 * right rows from the in-memory EntityStore. The seed step adds two employees, two appointment
 * relations, one roster relation and four report rows with different end dates. Each test passes
 * its FilterInfo and the app map to handleFilter, then runs the returned filter through
 * EntityStore.select and compares the primary keys in store order. ReportExtPluginForTest.extra is
 * static, so it is shared with the extension and reset after every test. The snapshot test adds
 * org versions and snapshot rows, and also checks the filter that relationMapFilter returns.
 */
package kd.sihc.soebs.business.domain.repository;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

class CadreFileReportRepositoryTest {
    private static final String QUERY = "soebs_cadrefilereportquery";
    private static final String SNAP_QUERY = "soebs_cadrefilesnapreportquery";

    @BeforeEach
    void seed() {
        // The store is static and shared by all tests, so it is emptied first to keep rows from an
        // earlier test out of the results.
        EntityStore.clear();
        row("hrpi_employee", "id", 11L, "empnumber", "A01", "name", "张三");
        row("hrpi_employee", "id", 12L, "empnumber", "B02", "name", "李四");
        // Appointment relations sit in orgs 100 and 200 with the same cadrecat, so only the org
        // can tell them apart.
        row("hrpi_appointremoverel", "id", 21L, "adminorg", 100L, "cadrecat", 7L);
        row("hrpi_appointremoverel", "id", 22L, "adminorg", 200L, "cadrecat", 7L);
        // Only report row 4 points at this roster relation, so row 4 can match org 100 even though
        // its appointment is in org 200.
        row("soebs_rosterapprel", "id", 31L, "adminorg", 100L);
        // Rows 1, 2 and 4 end six months from now and row 3 ended a month ago, so a filter on
        // today's date drops only row 3.
        reportRow(1L, 11L, 21L, null, monthsFromNow(6));
        reportRow(2L, 12L, 22L, null, monthsFromNow(6));
        reportRow(3L, 11L, 21L, null, monthsFromNow(-1));
        reportRow(4L, 12L, 22L, 31L, monthsFromNow(6));
    }

    @AfterEach
    void dropExtension() {
        // Without this reset, the extra condition set by one test would also narrow the results of
        // later tests.
        ReportExtPluginForTest.extra = null;
    }

    /**
     * Every row gets the same status flags and a start date twelve months back, so rows differ
     * only in employee, relations and end date; roster may be null.
     */
    private static void reportRow(long id, long employee, long appRem, Long roster, Date bsled) {
        row(QUERY, "id", id, "employee", employee, "hrpi_appointremoverel", appRem, "soebs_rosterapprel", roster,
                "iscurrentversion", "0", "datastatus", "1", "businessstatus", "1", "bsed", monthsFromNow(-12), "bsled", bsled);
    }

    /**
     * Builds the adminorg filter value as org objects that carry only a boid, because that is the
     * only field the tests give the filter.
     */
    private static DynamicObjectCollection orgs(long... boids) {
        DynamicObjectCollection coll = new DynamicObjectCollection(EntityStore.type("haos_adminorghrf7"), null);
        for (long boid : boids) {
            DynamicObject org = new DynamicObject(EntityStore.type("haos_adminorghrf7"));
            org.set("boid", boid);
            coll.add(org);
        }
        return coll;
    }

    /**
     * Returns primary keys in store order, so the List equality in the asserts also checks order.
     */
    private static List<Object> ids(String entity, QFilter filter) {
        return EntityStore.select(entity, new QFilter[]{filter}).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static Map<String, Object> app() {
        return Collections.singletonMap("checkRightAppId", "soebs");
    }

    @Test
    void cadreFileReportFiltersByDateOrgAndPersonThenTheExtension() {
        FilterInfo info = new FilterInfo();
        info.addFilterItem("date", new Date());
        info.addFilterItem("adminorg", orgs(100L));
        // Row 1 is employee A01 in org 100, and row 4 is employee B02 reached through the roster
        // relation, so both terms must match for [1, 4]. Row 2 fails the org filter and row 3
        // fails the date filter.
        info.addFilterItem("employee", "A01;李");
        assertEquals(List.of(1L, 4L), ids(QUERY, CadreFileReportRepository.handleFilter(info, app(), false)));

        // With the extension adding empnumber = B02, only row 4 of the earlier [1, 4] is left.
        ReportExtPluginForTest.extra = new QFilter("employee.empnumber", "=", "B02");
        assertEquals(List.of(4L), ids(QUERY, CadreFileReportRepository.handleFilter(info, app(), false)));

    }

    @Test
    void batchCommonFilterOnTheAppointmentAlsoMatchesTheRosterRelationAndNoOrgMeansAll() {
        FilterInfo info = new FilterInfo();
        info.addFilterItem("date", new Date());
        // A null employee item sets no person condition.
        info.addFilterItem("employee", null);
        // Only the batch common filter on the appointment org is set. The expected [1, 4] shows it
        // is also applied to the roster relation, because row 4 matches only through roster 31.
        // Row 2, in org 200 with no roster, is dropped.
        info.getCommFilter().put(QUERY, new QFilter("hrpi_appointremoverel.adminorg", "=", 100L));
        assertEquals(List.of(1L, 4L), ids(QUERY, CadreFileReportRepository.handleFilter(info, app(), true)));
    }

    @Test
    void snapshotReportWidensTheOrgToItsHistoryVersionsAndKeepsShownRecords() {
        // Boid 100 has a current version (id 100) and a history version (id 101).
        row("haos_adminorghrf7", "id", 100L, "boid", 100L, "iscurrentversion", "1");
        row("haos_adminorghrf7", "id", 101L, "boid", 100L, "iscurrentversion", "0");
        // Snapshot relation 41 points at the history version and is shown; relation 42 is in org
        // 200 and is not shown.
        row("soebs_appointremoverel", "id", 41L, "adminorgvid", 101L, "show", "1");
        row("soebs_appointremoverel", "id", 42L, "adminorgvid", 200L, "show", "0");
        // Rows 51 and 52 quit a month ago, inside the two-month window; row 53 quit five months
        // ago, outside it.
        row(SNAP_QUERY, "id", 51L, "employee", 11L, "quitdate", monthsFromNow(-1), "soebs_appointremoverel", 41L);
        row(SNAP_QUERY, "id", 52L, "employee", 12L, "quitdate", monthsFromNow(-1), "soebs_appointremoverel", 42L);
        row(SNAP_QUERY, "id", 53L, "employee", 11L, "quitdate", monthsFromNow(-5), "soebs_appointremoverel", 41L);
        FilterInfo info = new FilterInfo();
        info.addFilterItem("begindate", monthsFromNow(-2));
        info.addFilterItem("enddate", new Date());
        info.addFilterItem("adminorg", orgs(100L));
        info.addFilterItem("employee", null);

        // Only row 51 passes both the date window and the org condition, which has to include
        // version 101 of boid 100 for 41 to match.
        assertEquals(List.of(51L), ids(SNAP_QUERY, CadreFileSnapReportRepository.handleFilter(info, app(), false)));
        // The relation filter for soebs_appointremoverel, applied alone, keeps every row linked to
        // a shown relation whatever its date, so rows 51 and 53 both pass.
        QFilter shown = CadreFileSnapReportRepository.relationMapFilter().get("soebs_appointremoverel").get(0);
        assertEquals(List.of(51L, 53L), ids(SNAP_QUERY, shown));
    }
}
