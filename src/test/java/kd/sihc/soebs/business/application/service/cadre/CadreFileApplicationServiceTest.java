/*
 * Exercises cadre-file sorting, user sort numbers, quitting and permission queries on versioned
 * files in the in-memory store. Each current file row (id equals boid) points through sourcevid to
 * a version row id + 100. Saving a changed file adds a version, so row counts show which files
 * changed. Categories 11 and 12 have grades 10 and 20. Employees 21 to 25 have numbers E01 to E05
 * and global persons 31 to 35.
 */
package kd.sihc.soebs.business.application.service.cadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;

class CadreFileApplicationServiceTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // the preset rule of the cadre file: 干部类别等级降序，其次年龄升序；未生效的字段不参与
        row("soebs_cadresortrule", "id", 1010L, "entryentity", Arrays.asList(
                entry("age", "1", true, 2), entry("cadrecategory.categorygrade", "0", true, 1), entry("number", "1", false, 3)));
        row("hbss_cadrecategory", "id", 11L, "categorygrade", 10);
        row("hbss_cadrecategory", "id", 12L, "categorygrade", 20);
        for (long i = 1; i <= 5; i++) {
            row("hrpi_employee", "id", 20L + i, "empnumber", "E0" + i, "globalperson", 30L + i,
                    "iscurrentversion", true, "datastatus", "1");
        }
    }

    /**
     * Builds a detached rule entry. sortnum sets priority, so the grade key (1) applies before age
     * (2), and effect false keeps the number key (3) out of sorting.
     */
    private static DynamicObject entry(String fieldKey, String ascendingName, boolean effect, int sortNum) {
        DynamicObject entry = new DynamicObject(new DynamicObjectType("entryentity"));
        entry.set("fieldkey", fieldKey);
        entry.set("ascendingname", ascendingName);
        entry.set("effect", effect);
        entry.set("sortnum", sortNum);
        return entry;
    }

    /** A current file (id = boid) and the version it shows (id + 100). */
    private static void file(long id, long employee, Long category, int age, int userSortNum) {
        // The version row is not current and has no sort numbers, while the current row starts
        // with rulesortnum 0. All files share manageorg 7, so they are sorted as one group.
        row("soebs_cadrefile", "id", id + 100, "boid", id, "iscurrentversion", false, "datastatus", "1",
                "employee", employee, "manageorg", 7L, "cadrecategory", category, "age", age, "businessstatus", "1");
        row("soebs_cadrefile", "id", id, "boid", id, "sourcevid", id + 100, "iscurrentversion", true,
                "businessstatus", "1", "datastatus", "1", "employee", employee, "manageorg", 7L,
                "cadrecategory", category, "age", age, "rulesortnum", 0, "usersortnum", userSortNum);
    }

    private static int num(String entity, long id, String field) {
        return EntityStore.find(entity, id).getInt(field);
    }

    @Test
    void sortByRuleConfigNumbersFilesAndLatestSnapshots() {
        // Worked order: 43 and 42 have grade 20 and ages 45 and 55, so they get 1 and 2. 41 and 44
        // both have grade 10 and age 50, tie and share 3. 45 without a category gets 4, the next
        // number rather than 5.
        file(41L, 24L, 11L, 50, 0);
        file(42L, 22L, 12L, 55, 0);
        file(43L, 23L, 12L, 45, 0);
        file(44L, 21L, 11L, 50, 0);
        // 无类别的排在最后
        file(45L, 25L, null, 30, 0);
        row("soebs_cadrefilesnap", "id", 51L, "latestver", "1", "manageorg", 7L, "cadrecategory", 11L, "age", 40);
        row("soebs_cadrefilesnap", "id", 52L, "latestver", "1", "manageorg", 7L, "cadrecategory", 12L, "age", 60);
        row("soebs_cadrefilesnap", "id", 53L, "latestver", "0", "manageorg", 7L, "cadrecategory", 12L, "age", 30);

        new CadreFileApplicationService().sortByRuleConfig();

        assertEquals(1, num("soebs_cadrefile", 43L, "rulesortnum"));
        assertEquals(2, num("soebs_cadrefile", 42L, "rulesortnum"));
        assertEquals(3, num("soebs_cadrefile", 41L, "rulesortnum"));
        assertEquals(3, num("soebs_cadrefile", 44L, "rulesortnum"));
        assertEquals(4, num("soebs_cadrefile", 45L, "rulesortnum"));
        // 同一规则顺序号内按工号编排用户顺序号
        assertEquals(2, num("soebs_cadrefile", 41L, "usersortnum"));
        assertEquals(1, num("soebs_cadrefile", 44L, "usersortnum"));
        assertEquals(1, num("soebs_cadrefile", 42L, "usersortnum"));
        // Ten rows were seeded, five current and five versions, so fifteen means each of the five
        // files got one new version.
        assertEquals(15, EntityStore.rows("soebs_cadrefile").size());
        // Only snapshots with latestver 1 are ranked: 52 with grade 20 gets 1 and 51 with grade 10
        // gets 2, while 53 never had rulesortnum and is expected to read 0.
        assertEquals(2, num("soebs_cadrefilesnap", 51L, "rulesortnum"));
        assertEquals(1, num("soebs_cadrefilesnap", 52L, "rulesortnum"));
        assertEquals(0, num("soebs_cadrefilesnap", 53L, "rulesortnum"));
    }

    @Test
    void userSortNumbersKeepGapsRenumberRepeatsAndOnlyChangedFilesGetVersions() {
        file(41L, 21L, 11L, 50, 4);
        file(42L, 22L, 11L, 50, 0);
        file(43L, 23L, 12L, 50, 2);
        file(44L, 24L, 12L, 50, 2);
        CadreFileApplicationService service = new CadreFileApplicationService();
        service.sortCadreFile();

        // All ages are 50, so grade puts 43 and 44 first. Both held 2 and come out as 1 and 2. 41
        // keeps 4 although 3 is unused, and 42, which held 0, gets 5, one past the highest kept
        // number.
        assertEquals(4, num("soebs_cadrefile", 41L, "usersortnum"));
        assertEquals(5, num("soebs_cadrefile", 42L, "usersortnum"));
        assertEquals(1, num("soebs_cadrefile", 43L, "usersortnum"));
        assertEquals(2, num("soebs_cadrefile", 44L, "usersortnum"));

        int rows = EntityStore.rows("soebs_cadrefile").size();
        Map<Long, Integer> userSortNums = new HashMap<>();
        userSortNums.put(41L, 7);
        userSortNums.put(42L, 5);
        // 42 already has 5, so only 41 changes and the store gains exactly one version row.
        service.updateUserSortNum(userSortNums);

        assertEquals(7, num("soebs_cadrefile", 41L, "usersortnum"));
        assertEquals(rows + 1, EntityStore.rows("soebs_cadrefile").size());
    }

    @Test
    void quitCadreFileEndsTodosSnapshotsFileAppointmentsAndForm() {
        file(41L, 21L, 11L, 50, 1);
        row("soebs_cadretodolist", "id", 61L, "employee", 21L, "todotype", "3", "operatestatus", "1");
        row("soebs_cadretodolist", "id", 62L, "employee", 21L, "todotype", "1", "operatestatus", "1");
        // Existing snapshot 51 refers to version 141 of file 41; the quit adds another snapshot,
        // found below as the row whose id is not 51.
        row("soebs_cadrefilesnap", "id", 51L, "cadrefile", 141L, "manageorg", 7L, "latestver", "1", "age", 40);
        // Mapping row 71 makes the quit copy the employee's hrpi_pereduexp rows into
        // soebs_pereduexp. Each copy is tied to the new snapshot by cadresnapid and to row 81 by
        // sourceid.
        row("soebs_archsnapmapping", "id", 71L, "syncdatafield", "employee", "originentitycode", "hrpi_pereduexp",
                "objectiveentitycode", "soebs_pereduexp");
        row("hrpi_pereduexp", "id", 81L, "employee", 21L, "graduateschool", "X大学");
        row("hbss_poststate", "id", 1010L, "poststatecls", 1010L);
        // Appointment 91 is open, with the system maximum date as dismissdate, and points at
        // poststate row 1010; the quit is expected to end it on the quit date with
        // appointtypestatus 2.
        row("hrpi_appointremoverel", "id", 91L, "employee", 21L, "posstatus", 1010L, "appointtypestatus", "1",
                "dismissdate", HRDateTimeUtils.getSysMaxDate());
        row("hrpi_empcadre", "id", 92L, "employee", 21L, "enddate", HRDateTimeUtils.getSysMaxDate());
        row("soebs_appediform", "id", 93L, "employee", 21L, "resource", "0", "datastatus", "1", "datavertype", "1");
        // Quit date three days ago as epoch milliseconds; the same long is expected back on the
        // appointment dismissdate and the empcadre end date.
        long quitDate = HRDateTimeUtils.addDay(HRDateTimeUtils.getNowDate(), -3L).getTime();
        Map<String, Object> quitInfo = new HashMap<>();
        quitInfo.put("enddate", quitDate);
        quitInfo.put("quitreason", "调任");
        quitInfo.put("quittype", 5L);
        // The quit info map is keyed by the file id, 41, matching the loaded file passed in beside
        // it.
        DynamicObject[] files = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new Object[]{41L});

        new CadreFileApplicationService().quitCadreFile(files, Collections.singletonMap(41L, quitInfo));

        assertEquals("2", EntityStore.find("soebs_cadretodolist", 61L).getString("operatestatus"));
        assertEquals("4", EntityStore.find("soebs_cadretodolist", 62L).getString("operatestatus"));
        DynamicObject file = EntityStore.find("soebs_cadrefile", 41L);
        // The file is marked -1, gets an invalid date and a new version, so sourcevid no longer
        // points at 141.
        assertEquals("-1", file.getString("businessstatus"));
        assertNotNull(file.getDate("invaliddate"));
        assertNotEquals(141L, file.getLong("sourcevid"));
        DynamicObject snap = EntityStore.rows("soebs_cadrefilesnap").stream()
                .filter(r -> r.getLong("id") != 51L).findFirst().orElseThrow(AssertionError::new);
        assertEquals("2", snap.getString("createsource"));
        assertEquals(5L, snap.getLong("quittype"));
        assertEquals("调任", snap.getString("quitreason"));
        assertEquals(41L, snap.getLong("cadrefile.boid"));
        DynamicObject eduCopy = EntityStore.rows("soebs_pereduexp").get(0);
        assertEquals(snap.getLong("id"), eduCopy.getLong("cadresnapid"));
        assertEquals(81L, eduCopy.getLong("sourceid"));
        assertEquals("X大学", eduCopy.getString("graduateschool"));
        DynamicObject appRem = EntityStore.find("hrpi_appointremoverel", 91L);
        assertEquals(quitDate, appRem.getDate("dismissdate").getTime());
        assertEquals("2", appRem.getString("appointtypestatus"));
        assertEquals(quitDate, EntityStore.find("hrpi_empcadre", 92L).getDate("enddate").getTime());
        assertEquals("0", EntityStore.find("soebs_appediform", 93L).getString("datastatus"));
        List<HRProducerServiceHelper.Published> published = HRProducerServiceHelper.getPublished();
        // The last published message lists 31, the global person of employee 21, not the employee
        // or file id.
        assertEquals("{\"msgtype\":\"quitCadreFile\",\"msgcontent\":[31]}", published.get(published.size() - 1).message);
    }

    @Test
    void permissionAndStatusQueries() {
        file(41L, 21L, 11L, 50, 1);
        CadreFileApplicationService service = new CadreFileApplicationService();

        // 49 has no file and is absent from the result map instead of being mapped to false.
        Map<Object, Boolean> match = service.matchDataRule(Arrays.asList(41L, 49L), "SOEBS_APPID");
        assertEquals(Collections.singletonMap(41L, Boolean.TRUE), match);

        DynamicObject[] status = service.queryCadreStatusByEmployeeIds(Arrays.asList(21L, 22L));
        assertEquals(1, status.length);
        assertEquals("1", status[0].getString("businessstatus"));

        // One DTO per employee in input order: employee 21 carries file 41 with access, while
        // employee 22 has no file and no access.
        List<CadreFileAuthStatusDto> auth = service.queryAuthCadreStatusByEmployeeIds(Arrays.asList(21L, 22L));
        assertEquals(41L, auth.get(0).getCadreFielId());
        assertEquals(Boolean.TRUE, auth.get(0).getHaveAuth());
        assertEquals(22L, auth.get(1).getEmployeeId());
        assertEquals(Boolean.FALSE, auth.get(1).getHaveAuth());
    }
}
