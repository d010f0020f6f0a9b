/*
 * Checks that batch creation from pool people closes the person's current bak cadre file and
 * period and starts new ones. The seed adds pool row 300 for employee 11 in manage org 71, a
 * 36-month config and an attachment on the pool row. The batch call takes the loaded pool rows and
 * a map from employee id to valid date. The test then checks file versions, periods, records, the
 * snapshot and the copied attachment.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.test.Rows;

class BakCadrePoolTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
        row("soebs_intopoolperson", "id", 300L, "employee", 11L, "manageorg", 71L, "idensubject", "年度调研",
                "reportdesc", "拟入池", "baksurvey", "1", "waitgenerationtime", new Date());
        row("soebs_bakquitconfig", "id", 1L, "manageorg", 71L, "trainperiod", 36, "reminderdays", 30);
        // The attachment is tied to pool row 300 by finterid, and the batch copies it onto the new
        // period under another panel.
        row("bos_attachment", "id", 1L, "fbilltype", "soebs_intopoolperson", "finterid", "300",
                "fattachmentpanel", "appattachment", "fnumber", "a1", "fattachmentname", "任职情况.txt", "ffileid", "/att/a1");
    }

    @Test
    void pooledPeopleLeaveTheirCurrentFileAndStartANewOne() {
        DynamicObject[] pool = HRBaseServiceHelper.create("soebs_intopoolperson").loadDynamicObjectArray(new Object[]{300L});
        Date validDate = Rows.monthsFromNow(-1);

        // Valid dates are keyed by employee id 11.
        new BakCadreApplicationService().batchCreateBakCadreByPoolingPeople(List.of(pool),
                Collections.singletonMap(11L, validDate));

        List<DynamicObject> versions = EntityStore.rows("soebs_bakcadrefile").stream()
                .filter(f -> !f.getBoolean("iscurrentversion")).collect(Collectors.toList());
        // After the batch there are three non-current versions, and the middle one has
        // businessstatus -1.
        assertEquals(3, versions.size());
        assertEquals("-1", versions.get(1).getString("businessstatus"));
        // Row 100 stays the current version and takes the new valid date and company 62.
        DynamicObject current = EntityStore.find("soebs_bakcadrefile", 100L);
        assertEquals("1", current.getString("businessstatus"));
        assertEquals(validDate, current.getDate("validdate"));
        assertEquals(62L, current.getLong("company.id"));
        // The expiry is the valid date plus the config's 36 months.
        assertEquals(HRDateTimeUtils.addMonth(validDate, 36), current.getDate("expdate"));

        List<DynamicObject> periods = EntityStore.rows("soecs_bakcadreperiod");
        assertEquals(2, periods.size());
        // The existing period 200 stays first and is closed with an end date; the new period comes
        // after it.
        assertEquals(200L, periods.get(0).getPkValue());
        assertTrue(periods.get(0).getDate("ideenddate") != null);
        DynamicObject period = periods.get(1);
        // initdatasource 3 marks the new period, and its report subject is copied from the pool
        // row.
        assertEquals("3", period.getString("initdatasource"));
        assertEquals(validDate, period.getDate("idestartdate"));
        assertEquals(100L, period.getLong("bakcadre"));
        assertEquals("年度调研", period.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject"));

        List<String> types = EntityStore.rows("soecs_bacrecord").stream().map(r -> r.getString("recordtype"))
                .collect(Collectors.toList());
        // Records are written as type 1 and then type 3.
        assertEquals(List.of("1", "3"), types);
        // One snapshot of the file is taken.
        assertEquals(1, EntityStore.rows("soebs_bakcadrefilesnap").size());
        // The pool row's attachment stays at index 0 and the copy is at index 1.
        DynamicObject attached = EntityStore.rows("bos_attachment").get(1);
        assertEquals(String.valueOf(period.getPkValue()), attached.getString("finterid"));
        assertEquals("applyattachment", attached.getString("fattachmentpanel"));
    }
}
