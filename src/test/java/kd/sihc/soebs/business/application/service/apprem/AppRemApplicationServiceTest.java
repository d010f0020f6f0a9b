/*
 * Drives the appointment and removal record service through its create, update, end, re-enable and
 * latest-cadre paths. The seed is one employee (101, global person 1001) with two open position
 * relations, 501 and 502, on assignments 601 and 602. It also holds post states, cadre categories
 * of grade 5 and 10, and org, position and job rows whose source version ids are 7011, 7031 and
 * 7041. appRem writes open records, load reads them back through a query, and stored reads the row
 * as held, so assertions see what the service persisted. Some tests change seeded rows first, such
 * as hire status or the end-status parameter, to select a branch.
 */
package kd.sihc.soebs.business.application.service.apprem;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class AppRemApplicationServiceTest {

    /**
     * This open-ended date marks the end and dismiss dates of records that are still in force;
     * ending a record replaces it with a real date.
     */
    private static final Date MAX = HRDateTimeUtils.getSysMaxDate();

    private final AppRemApplicationService service = new AppRemApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 101L, "globalperson", 1001L, "name", "Zhang");
        row("hbss_poststate", "id", 1010L, "poststatecls", 1010L);
        row("hbss_poststate", "id", 1020L, "poststatecls", 1020L);
        // Category 302 has the higher grade, 10 against 5, and the latest-cadre tests pick it over
        // 301.
        row("hbss_cadrecategory", "id", 301L, "categorygrade", 5);
        row("hbss_cadrecategory", "id", 302L, "categorygrade", 10);
        row("hbss_laborrelstatus", "id", 902L, "ishired", true);
        row("hrpi_empentrel", "id", 651L, "employee", 101L, "iscurrentdata", "1", "laborrelstatus", 902L);
        // Both relations are current, not quit and open, so either one can be the target of a
        // record.
        row("hrpi_empposorgrel", "id", 501L, "employee", 101L, "assignment", 601L, "isseqlatestrecord", "1",
                "isquitassignment", "0", "ismaxtimeseqrecord", "1", "enddate", MAX);
        row("hrpi_empposorgrel", "id", 502L, "employee", 101L, "assignment", 602L, "isseqlatestrecord", "1",
                "isquitassignment", "0", "ismaxtimeseqrecord", "1", "enddate", MAX);
        // Org 701 points to source version 7011. Removal copies these source versions into the vid
        // fields, and re-enabling points them back at 701.
        row("haos_adminorghrf7", "id", 701L, "sourcevid", 7011L);
        row("haos_adminorghrf7", "id", 7011L, "sourcevid", 7011L);
        row("hbpm_positionhrf7", "id", 703L, "sourcevid", 7031L);
        row("hbjm_jobhr", "id", 704L, "boid", 704L, "sourcevid", 7041L);
    }

    /** An open appointment record of employee 101. */
    private static DynamicObject appRem(long id, long empposrel, long cadrecat, Date appointdate) {
        // createtime equals appointdate here; the tie-break test overrides it to make an older
        // primary record win.
        return row("hrpi_appointremoverel", "id", id, "employee", 101L, "empposrel", empposrel, "assignment", 601L,
                "cadrecat", cadrecat, "posstatus", 1010L, "appointtypestatus", "1", "appointdate", appointdate,
                "postype", 1010L, "isprimappoint", "1", "createtime", appointdate, "adminorg", 701L, "position", 703L,
                "job", 704L, "enddate", MAX, "dismissdate", MAX);
    }

    private static DynamicObject load(String entity, long id) {
        // Queries by id and takes the first hit, so it fails with an index error if the id is
        // missing.
        return EntityStore.load(entity, null, new QFilter("id", "=", id).toArray(), null)[0];
    }

    private static DynamicObject stored(long id) {
        // Returns the held row, so changes the service makes to the record show up directly.
        return EntityStore.find("hrpi_appointremoverel", id);
    }

    private static DynamicObject appointBill() {
        DynamicObject bill = new DynamicObject(EntityStore.type("soecadm_araffair"));
        // The ba_ values describe the appointment on assignment 601 with category 302. The bb_
        // values, effective now with dispatch R-1, feed the removal fields, as the removal test
        // asserts.
        Object[] values = {"id", 8L, "ba_effectdate", monthsFromNow(-1), "ba_a_tid", 601L, "bb_em_tid", 101L, "ba_company", 702L,
                "ba_department", 701L, "ba_position", 703L, "ba_job", 704L, "ba_postype", 1010L, "ba_cadrecategory", 302L,
                "ba_ismainpost", true, "ba_dispbatchnum", "D-2", "bb_effectdate", monthsFromNow(0), "bb_dispbatchnum", "R-1"};
        // The array alternates key and value, so it steps by two.
        for (int i = 0; i < values.length; i += 2) {
            bill.set((String) values[i], values[i + 1]);
        }
        return bill;
    }

    private static void endStatusKept() {
        // Sets the app parameter ifendstatus to 1; with it set, ending records by date leaves
        // their status and post state as they are.
        row("bos_appparam", "appid", "SOECS_APPID", "name", "ifendstatus", "value", "1");
    }

    @Test
    void createsRecordsFromOnboardingBillAndAppointment() {
        DynamicObject onbrd = new DynamicObject(EntityStore.type("onbrdbill"));
        DynamicObject job = new DynamicObject(EntityStore.type("hbjm_jobhr"));
        job.set("boid", 704L);
        // The job is passed as an object, and its boid 704 becomes the record's job id.
        Object[] values = {"id", 9L, "b_effectivedate", monthsFromNow(-2), "ba_po_postype", 1010L, "acompany", 702L,
                "cadretype", 301L, "ba_po_positionbo", 703L, "ba_po_adminorgbo", 701L, "appdispatchnum", "D-1", "ba_po_job", job};
        for (int i = 0; i < values.length; i += 2) {
            onbrd.set((String) values[i], values[i + 1]);
        }
        // The onboarding create takes its relation from the loaded row 501.
        service.createAppointRemoveRelWithOnBrd(onbrd, load("hrpi_empposorgrel", 501L));
        // The appointment create is given relation id 502 and takes that relation's assignment
        // 602, not the bill's 601.
        DynamicObject created = service.createAppointRemoveRelWithAppRem(appointBill(), 502L, true);

        DynamicObject fromOnbrd = EntityStore.rows("hrpi_appointremoverel").get(0);
        assertEquals(501L, fromOnbrd.getLong("empposrel.id"));
        assertEquals(601L, fromOnbrd.getLong("assignment.id"));
        // The post type 1010 is resolved to the post state row whose class is 1010.
        assertEquals(1010L, fromOnbrd.getLong("posstatus.poststatecls"));
        assertEquals(704L, fromOnbrd.getLong("job.id"));
        assertEquals("D-1", fromOnbrd.getString("appointdispatchnymber"));
        assertEquals(MAX, fromOnbrd.getDate("dismissdate"));
        DynamicObject fromAppRem = stored(created.getLong("id"));
        assertEquals(502L, fromAppRem.getLong("empposrel.id"));
        assertEquals(602L, fromAppRem.getLong("assignment.id"));
        assertEquals(302L, fromAppRem.getLong("cadrecat.id"));
        assertEquals("1", fromAppRem.getString("appointtypestatus"));
    }

    @Test
    void hrBillUpdateCopiesToRosterOnlyOnReOnboarding() {
        // Record 401 starts on relation 501 with category 301.
        appRem(401L, 501L, 301L, monthsFromNow(-12));

        // Only this first call, with status 103010, writes a roster row; the second call with 1010
        // only repoints the record to relation 502.
        service.updateAppointRemoveRelWithHrBill(load("hrpi_empposorgrel", 501L), load("hrpi_appointremoverel", 401L), 103010L);
        service.updateAppointRemoveRelWithHrBill(load("hrpi_empposorgrel", 502L), load("hrpi_appointremoverel", 401L), 1010L);

        List<DynamicObject> roster = EntityStore.rows("soebs_rosterapprel");
        assertEquals(1, roster.size());
        // The roster row gets its own id, not the record's, while copying its category and open
        // end date.
        assertNotEquals(401L, roster.get(0).getLong("id"));
        assertEquals(301L, roster.get(0).getLong("cadrecat.id"));
        assertEquals(MAX, roster.get(0).getDate("enddate"));
        // The record ends up on the second call's relation and that relation's assignment.
        assertEquals(502L, stored(401L).getLong("empposrel.id"));
        assertEquals(602L, stored(401L).getLong("assignment.id"));
    }

    @Test
    void removalEndsRecordOnLatestVersionsAndEnableReopensIt() {
        appRem(401L, 501L, 301L, monthsFromNow(-12));
        DynamicObject bill = appointBill();

        // With false, the record is ended from the bill's bb_ values, and its org, position and
        // job versions are pinned to source ids 7011, 7031 and 7041.
        service.updateAppointRemoveRelWithOnAppRem(bill, load("hrpi_appointremoverel", 401L), false);
        DynamicObject removed = stored(401L);
        assertEquals("2", removed.getString("appointtypestatus"));
        assertEquals(bill.getDate("bb_effectdate"), removed.getDate("dismissdate"));
        assertEquals(removed.getDate("dismissdate"), removed.getDate("enddate"));
        assertEquals("R-1", removed.getString("dismissdispatchnymber"));
        assertEquals(7011L, removed.getLong("adminorgvid.id"));
        assertEquals(7031L, removed.getLong("positionvid.id"));
        assertEquals(7041L, removed.getLong("jobvid.id"));

        // Re-enabling resets both dates to MAX, sets the start date to the appoint date and points
        // the org version back at 701; no roster row is written for status 1010.
        service.ableAppointRemoveRel(new DynamicObject[]{load("hrpi_appointremoverel", 401L)}, load("hrpi_empposorgrel", 501L), 1010L);
        DynamicObject enabled = stored(401L);
        assertEquals("1", enabled.getString("appointtypestatus"));
        assertEquals(MAX, enabled.getDate("dismissdate"));
        assertEquals(MAX, enabled.getDate("enddate"));
        assertEquals(enabled.getDate("appointdate"), enabled.getDate("startdate"));
        assertEquals(701L, enabled.getLong("adminorgvid.id"));
        assertTrue(EntityStore.rows("soebs_rosterapprel").isEmpty());
    }

    @Test
    void quitDateEndsOnlyOpenRecords() {
        // Labor status 902 is now not hired, so employee 101 counts as having quit.
        row("hbss_laborrelstatus", "id", 902L, "ishired", false);
        appRem(401L, 501L, 301L, monthsFromNow(-12));
        Date earlier = monthsFromNow(-3);
        // Record 402 already has a dismiss date three months back, so it is not open and must keep
        // that date and status 1.
        DynamicObject dismissed = appRem(402L, 502L, 301L, monthsFromNow(-6));
        dismissed.set("dismissdate", earlier);
        EntityStore.put("hrpi_appointremoverel", dismissed);
        Date quit = monthsFromNow(0);

        // Quit dates are keyed by global person 1001, not by employee id.
        service.disableAppointRemoveRel(Collections.singletonMap(1001L, quit));

        assertEquals(quit, stored(401L).getDate("dismissdate"));
        assertEquals(quit, stored(401L).getDate("enddate"));
        assertEquals("2", stored(401L).getString("appointtypestatus"));
        // The ended record's post state moves to 1020.
        assertEquals(1020L, stored(401L).getLong("posstatus.id"));
        assertEquals(earlier, stored(402L).getDate("dismissdate"));
        assertEquals("1", stored(402L).getString("appointtypestatus"));
    }

    @Test
    void disableKeepsStatusWhenConfiguredButRemoveAlwaysEnds() {
        endStatusKept();
        Date later = monthsFromNow(2);
        appRem(401L, 501L, 301L, monthsFromNow(-12));
        // Record 402 is appointed after the transfer date, so its dismiss date is left as it was.
        appRem(402L, 502L, 301L, later);
        Date transfer = monthsFromNow(1);

        // With the end-status parameter set, ending by date moves only the end date, and status
        // and post state stay.
        service.disableAppointRemoveRel(new DynamicObject[]{load("hrpi_appointremoverel", 401L), load("hrpi_appointremoverel", 402L)}, transfer);
        assertEquals(transfer, stored(401L).getDate("enddate"));
        assertEquals(later, stored(402L).getDate("dismissdate"));
        assertEquals("1", stored(401L).getString("appointtypestatus"));
        assertEquals(1010L, stored(401L).getLong("posstatus.id"));

        // Removal sets status 2 whatever the parameter says, and it keeps the end date set by the
        // previous call.
        service.remAppointRemoveRel(new DynamicObject[]{load("hrpi_appointremoverel", 401L)});
        assertEquals("2", stored(401L).getString("appointtypestatus"));
        assertEquals(transfer, stored(401L).getDate("enddate"));
    }

    @Test
    void quitEndsCadreRowThenItsRecordsByCadreFile() {
        Date quit = monthsFromNow(1);
        Date afterQuit = monthsFromNow(3);
        appRem(401L, 501L, 301L, monthsFromNow(-12));
        appRem(402L, 502L, 301L, afterQuit);
        row("hrpi_empcadre", "id", 201L, "employee", 101L, "cadretype", 301L, "startdate", monthsFromNow(-12), "enddate", MAX);
        DynamicObject cadreFile = row("soebs_cadrefile", "id", 2001L, "employee", 101L);

        // The cadre row is ended first; the next call gets an empty date map yet ends record 401
        // on the quit date, so the order of the two calls matters.
        service.disableEmpCadre(Collections.singletonMap(1001L, quit));
        service.disableAppointRemoveRelByEmpCadre(new DynamicObject[]{cadreFile}, Collections.emptyMap());

        assertEquals(quit, EntityStore.find("hrpi_empcadre", 201L).getDate("enddate"));
        assertEquals(quit, stored(401L).getDate("dismissdate"));
        // Record 402 starts after the quit and keeps its dismiss date.
        assertEquals(afterQuit, stored(402L).getDate("dismissdate"));
        assertEquals("2", stored(401L).getString("appointtypestatus"));
    }

    private static List<DynamicObject> openCadreRows() {
        // Open means an end date of today or later; rows ending at MAX count and ended rows do
        // not.
        return EntityStore.rows("hrpi_empcadre").stream().filter(r -> !r.getDate("enddate").before(new Date()))
                .collect(Collectors.toList());
    }

    @Test
    void latestCadreFollowsHighestGradeAndDisablesStaleRow() {
        Date dismissed = monthsFromNow(-1);
        // Record 401 is already dismissed a month ago and is the one that cadre row 201 points to.
        DynamicObject old = appRem(401L, 501L, 302L, monthsFromNow(-24));
        old.set("appointtypestatus", "2");
        old.set("dismissdate", dismissed);
        EntityStore.put("hrpi_appointremoverel", old);
        appRem(402L, 502L, 301L, monthsFromNow(-12));
        Date appointed = monthsFromNow(-1);
        // The open records are 402 in category 301 and 403 in the higher-grade 302, so the new
        // cadre row follows 403.
        appRem(403L, 501L, 302L, appointed);
        row("hrpi_empcadre", "id", 201L, "employee", 101L, "cadretype", 302L, "empposorgrel", 501L, "appremoverel", 401L,
                "startdate", monthsFromNow(-24), "enddate", MAX);

        // A true result means the cadre rows changed: row 201 ends on 401's dismiss date and a new
        // open row is added.
        assertTrue(service.updateEmployeeLatestCadre(101L, 1001L));

        assertEquals(dismissed, EntityStore.find("hrpi_empcadre", 201L).getDate("enddate"));
        List<DynamicObject> open = openCadreRows();
        assertEquals(1, open.size());
        assertEquals(403L, open.get(0).getLong("appremoverel.id"));
        assertEquals(302L, open.get(0).getLong("cadretype.id"));
        assertEquals(501L, open.get(0).getLong("empposorgrel.id"));
        assertEquals(appointed, open.get(0).getDate("startdate"));
    }

    @Test
    void latestCadreTieGoesToPrimaryAppointmentAndEndsWithLastRecord() {
        // Records 403 and 404 share category 302. 404 is primary even though 403 was created
        // later, and 404 wins.
        DynamicObject partner = appRem(403L, 501L, 302L, monthsFromNow(-6));
        partner.set("isprimappoint", "0");
        partner.set("createtime", monthsFromNow(-1));
        EntityStore.put("hrpi_appointremoverel", partner);
        appRem(404L, 502L, 302L, monthsFromNow(-12));

        assertTrue(service.updateEmployeeLatestCadre(101L, 1001L));
        assertEquals(404L, openCadreRows().get(0).getLong("appremoverel.id"));
        // A second run with nothing changed returns false and adds no row.
        assertFalse(service.updateEmployeeLatestCadre(101L, 1001L));
        assertEquals(1, EntityStore.rows("hrpi_empcadre").size());

        Date dismissed = monthsFromNow(-1);
        for (long id : new long[]{403L, 404L}) {
            // The test relies on stored returning the held row, so these sets take effect without
            // a put.
            DynamicObject rel = stored(id);
            rel.set("appointtypestatus", "2");
            rel.set("dismissdate", dismissed);
        }
        // Once every record is ended, the open cadre row closes on their dismiss date and none
        // stays open.
        assertTrue(service.updateEmployeeLatestCadre(101L, 1001L));
        assertTrue(openCadreRows().isEmpty());
        assertEquals(dismissed, EntityStore.rows("hrpi_empcadre").get(0).getDate("enddate"));
    }
}
