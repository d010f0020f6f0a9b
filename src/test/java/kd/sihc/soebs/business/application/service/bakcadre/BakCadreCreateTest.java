/*
 * Covers creating a bak cadre file by hand and the version step that follows it. The seed is
 * BakCadreSeed.person plus employee 12 and a quit config for manage org 71 with a 24-month period.
 * createByHand first creates the file through BakCadreFileService, then builds a period with a
 * report line and a temp-file attachment. It passes these, with the employee and the file's boid,
 * to beforeCreateBakCadreVersion. Tests then inspect the file versions, the period, the record and
 * the attachment rows that the call produced.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;

class BakCadreCreateTest {

    private final BakCadreApplicationService service = new BakCadreApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
        row("hrpi_employee", "id", 12L, "name", "李四", "globalperson", 22L, "iscurrentversion", "1", "datastatus", "1");
        // trainperiod 24 makes the expiry the valid date plus 24 months.
        row("soebs_bakquitconfig", "id", 1L, "manageorg", 71L, "trainperiod", 24, "reminderdays", 30);
    }

    private static DynamicObject employee(long id) {
        return HRBaseServiceHelper.create("hrpi_employee").loadSingle(id);
    }

    private static List<DynamicObject> filesOf(long employeeId) {
        return EntityStore.rows("soebs_bakcadrefile").stream()
                .filter(f -> f.getLong("employee.id") == employeeId).collect(Collectors.toList());
    }

    private Map<String, Object> createByHand(long employeeId, Date validDate) {
        // This unsaved object is both created through the file service and read afterwards for its
        // boid, so the create must run before the params are built.
        DynamicObject bakCadre = HRBaseServiceHelper.create("soebs_bakcadrefile").generateEmptyDynamicObject();
        bakCadre.set("employee", employee(employeeId));
        bakCadre.set("empposorgrel", HRBaseServiceHelper.create("hrpi_empposorgrel").loadSingle(51L));
        bakCadre.set("manageorg", 71L);
        bakCadre.set("validdate", validDate);
        Map<String, Object> created = BakCadreFileService.createBakCadreFile(bakCadre);
        // If the file create fails, the test stops here before the version step.
        assertEquals(Boolean.TRUE, created.get("issuccess"));

        DynamicObject period = HRBaseServiceHelper.create("soecs_bakcadreperiod").generateEmptyDynamicObject();
        period.set("employee", employeeId);
        period.getDynamicObjectCollection("reportinfo").addNew().set("idensubject", "党委认定");
        // The URL from the temp cache is what the attachment map carries; the stored attachment is
        // made from it.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsFullUrl("认定材料.txt", "材料".getBytes(StandardCharsets.UTF_8), 60);
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", "u1");
        attachment.put("name", "认定材料.txt");
        attachment.put("url", url);
        Map<String, Object> params = new HashMap<>();
        params.put(BakCadreApplicationService.KEY_PERSONID, employee(employeeId));
        params.put(BakCadreApplicationService.KEY_PEROID, period);
        // Attachments are grouped by panel key, and the key is stored as the attachment row's
        // panel.
        params.put(BakCadreApplicationService.KEY_PEROID_ATTACHMENT,
                Collections.singletonMap("attachmentpanelap", Collections.singletonList(attachment)));
        params.put(BakCadreApplicationService.KEY_BAKCADREID, bakCadre.getLong("boid"));
        // The params map is the only input to the version step; an empty map fails, as the last
        // test shows.
        return service.beforeCreateBakCadreVersion(params);
    }

    @Test
    void aNewPersonGetsAFileAPeriodARecordAndTheAttachments() {
        Calendar valid = Calendar.getInstance();
        valid.add(Calendar.YEAR, -2);
        Map<String, Object> result = createByHand(12L, valid.getTime());

        assertEquals(Boolean.TRUE, result.get("issuccess"));
        List<DynamicObject> files = filesOf(12L);
        // A person with no earlier file ends up with two file rows.
        assertEquals(2, files.size());
        DynamicObject current = files.stream().filter(f -> f.getBoolean("iscurrentversion")).findFirst().get();
        // The valid date is two years back, and adding the configured 24 months brings the
        // expected expiry to the present time.
        valid.add(Calendar.MONTH, 24);
        assertEquals(valid.getTime(), current.getDate("expdate"));
        assertEquals("1", current.getString("expstatus"));

        DynamicObject period = EntityStore.find("soecs_bakcadreperiod", result.get(BakCadreApplicationService.KEY_PERIONID));
        // The period links to the current version's pk.
        assertEquals(current.getPkValue(), period.get("bakcadre"));
        DynamicObject record = EntityStore.find("soecs_bacrecord", result.get(BakCadreApplicationService.KEY_RECORDID));
        assertEquals("0", record.getString("recordtype"));
        assertEquals("党委认定", record.getString("recordnote"));
        DynamicObject attached = EntityStore.rows("bos_attachment").get(0);
        // The attachment row is tied to the new period by its id as a string.
        assertEquals(String.valueOf(period.getPkValue()), attached.getString("finterid"));
        assertEquals("attachmentpanelap", attached.getString("fattachmentpanel"));
    }

    @Test
    void undoAfterACreateByHandRemovesTheAddsRecord() {
        Object recordId = createByHand(12L, new Date()).get(BakCadreApplicationService.KEY_RECORDID);
        // Removing the unclosed periods of global person 22 returns what deleteLastestAddBakRecord
        // takes to delete the record added by hand.
        BakCadreRecordService.deleteLastestAddBakRecord(List.of(22L), BakCadrePeroidService.deleteNoClosedPeroid(List.of(22L)));

        assertNull(EntityStore.find("soecs_bacrecord", recordId));
    }

    @Test
    void aPersonWithACurrentFileGetsANewVersionOfIt() {
        // Empty params fail with a map holding only issuccess false.
        assertEquals(Map.of("issuccess", Boolean.FALSE), service.beforeCreateBakCadreVersion(new HashMap<>()));
        // Employee 11 already has a current file with boid 100 from the seed.
        Map<String, Object> result = createByHand(11L, new Date());

        List<DynamicObject> files = filesOf(11L);
        assertEquals(3, files.size());
        // All three rows share boid 100, so the new row is a version of the same file, and row 100
        // ends with expstatus 0.
        assertTrue(files.stream().allMatch(f -> f.getLong("boid") == 100L));
        assertEquals("0", EntityStore.find("soebs_bakcadrefile", 100L).getString("expstatus"));
        DynamicObject period = EntityStore.find("soecs_bakcadreperiod", result.get(BakCadreApplicationService.KEY_PERIONID));
        // The period links to boid 100, not to a new file.
        assertEquals(100L, period.getLong("bakcadre"));
    }
}
