/*
 * Runs the three undo steps in the order the data needs. deleteBakFile removes the loaded file.
 * deleteNoClosedPeroid returns a map from global person id to the createtime of each open period
 * it deleted. deleteLastestAddBakRecord takes that map to drop the records from that time on. Key
 * 21 is the globalperson of seeded employee 11.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.test.Rows;

class BakCadreUndoTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
    }

    @Test
    void undoingAnAddDeletesTheFileTheOpenPeriodAndTheLaterRecords() {
        Date added = Rows.monthsFromNow(-1);
        // Open period 200 gets a creation date one month back; that date becomes the cutoff handed
        // on to the record deletion.
        EntityStore.find("soecs_bakcadreperiod", 200L).set("createtime", added);
        // Period 201 has an ideenddate, so it counts as closed and must survive the deletion of
        // open periods.
        row("soecs_bakcadreperiod", "id", 201L, "employee", 11L, "ideenddate", Rows.monthsFromNow(-3),
                "createtime", Rows.monthsFromNow(-12));
        // Record 301 predates the cutoff and stays; record 302 is created exactly at the cutoff
        // and is expected to be deleted.
        row("soecs_bacrecord", "id", 301L, "employee", 11L, "recordtype", "1", "createtime", Rows.monthsFromNow(-3));
        row("soecs_bacrecord", "id", 302L, "employee", 11L, "recordtype", "0", "createtime", added);

        BakCadreApplicationService.deleteBakFile(List.of(HRBaseServiceHelper.create("soebs_bakcadrefile").loadSingle(100L)));
        Map<Long, Date> deleted = BakCadrePeroidService.deleteNoClosedPeroid(List.of(21L));
        BakCadreRecordService.deleteLastestAddBakRecord(List.of(21L), deleted);

        assertEquals(0, EntityStore.rows("soebs_bakcadrefile").size());
        assertEquals(Map.of(21L, added), deleted);
        assertEquals(List.of(201L), EntityStore.rows("soecs_bakcadreperiod").stream()
                .map(p -> p.getPkValue()).collect(Collectors.toList()));
        assertEquals(List.of(301L), EntityStore.rows("soecs_bacrecord").stream()
                .map(p -> p.getPkValue()).collect(Collectors.toList()));
    }
}
