package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreSeed;
import kd.sihc.soebs.test.Rows;

class RemoveBakCadreFileServiceTest {

    private DynamicObject exitType;

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
        row("soebs_bakcadretodolist", "id", 500L, "employee", 11L, "operatestatus", "1");
        // Loaded once per test so the bill entry and the bill-free exit share the same exit-type
        // object.
        exitType = HRBaseServiceHelper.create("soecs_bcexittype").loadSingle(1030L);
    }

    private DynamicObject application(String status) {
        // The status argument lets a test build the bill as already approved (C) or still in
        // progress (B).
        DynamicObject bill = new DynamicObject(EntityStore.type("soebs_removebakapply"));
        bill.set("id", 400L);
        bill.set("billno", "TC-001");
        bill.set("billstatus", status);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("bakcadre", HRBaseServiceHelper.create("soebs_bakcadrefile").loadSingle(100L));
        // Zero months from now makes the exit date today, so the immediate removal path is taken
        // instead of the later-date path.
        entry.set("bakexitdate", Rows.monthsFromNow(0));
        entry.set("appsituation", "表现良好");
        entry.set("exittype", exitType);
        entry.set("reason", "个人申请");
        return EntityStore.put("soebs_removebakapply", bill);
    }

    /**
     * Takes the newest row of an entity, on the assumption that EntityStore.rows keeps insertion
     * order.
     */
    private static DynamicObject last(String entity) {
        List<DynamicObject> rows = EntityStore.rows(entity);
        return rows.get(rows.size() - 1);
    }

    @Test
    void anExitApplicationClosesTheFileThePeriodAndTheTodo() {
        DynamicObject bill = application("C");
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        // The attachment is tied to the bill through fbilltype and finterid 400 on panel
        // attachmentpanel; the removal copies it onto the new record.
        row("bos_attachment", "id", 1L, "fbilltype", "soebs_removebakapply", "finterid", "400",
                "fattachmentpanel", "attachmentpanel", "fnumber", "a1", "fattachmentname", "退出说明.txt", "ffileid", "/att/a1");

        RemoveBakCadreFileService.removeBakCadre(bill, List.of(entry));

        DynamicObject current = EntityStore.find("soebs_bakcadrefile", 100L);
        // A businessstatus of -1 marks the file as exited, and the bill number is written back as
        // removebakapply.
        assertEquals("-1", current.getString("businessstatus"));
        assertEquals("TC-001", current.getString("removebakapply"));
        DynamicObject period = EntityStore.find("soecs_bakcadreperiod", 200L);
        assertEquals(entry.getDate("bakexitdate"), period.getDate("ideenddate"));
        // Period 200 gets the exit date as its end date, and the entry's appsituation becomes the
        // result on its first traininfo row.
        assertEquals("表现良好", period.getDynamicObjectCollection("traininfo").get(0).getString("trainresult"));
        DynamicObject record = last("soecs_bacrecord");
        assertEquals("1", record.getString("recordtype"));
        // The copied attachment points at the new record's primary key as finterid and moves to
        // panel attachmentpanelap_std.
        assertEquals(String.valueOf(record.getPkValue()), last("bos_attachment").getString("finterid"));
        assertEquals("attachmentpanelap_std", last("bos_attachment").getString("fattachmentpanel"));
        assertEquals(101L, last("soebs_bakcadrefilesnap").getLong("bakcadrefile.id"));
        DynamicObject todo = EntityStore.find("soebs_bakcadretodolist", 500L);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals(400L, todo.getLong("removebakappid"));
    }

    @Test
    void anExitWithoutApplicationFinishesTheTodoWithTheExitType() {
        // Without a bill, ids, exit type, comment and reason are passed directly; the reason lands
        // in both the record note and the snapshot.
        BakCadreFileService.removeBakCadre(List.of(100L), exitType, "评语", "原因");

        assertEquals("-1", EntityStore.find("soebs_bakcadrefile", 100L).getString("businessstatus"));
        assertEquals("原因", last("soecs_bacrecord").getString("recordnote"));
        assertEquals("原因", last("soebs_bakcadrefilesnap").getString("reason"));
        DynamicObject todo = EntityStore.find("soebs_bakcadretodolist", 500L);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals(1030L, todo.getLong("quittype.id"));
    }

    @Test
    void aLaterExitDateOnlyMarksTheFileAndFinishesTheTodo() {
        Date later = Rows.monthsFromNow(2);
        RemoveBakCadreFileService.futureDateHandle(List.of(100L), later, 400L, exitType, "评语");

        DynamicObject current = EntityStore.find("soebs_bakcadrefile", 100L);
        assertEquals("1", current.getString("businessstatus"));
        assertEquals(later, current.getDate("bakexitdate"));
        assertEquals(400L, current.getLong("removebakappid"));
        assertEquals("2", EntityStore.find("soebs_bakcadretodolist", 500L).getString("operatestatus"));
    }

    @Test
    void theExitBillKeepsFilesAndTodosInStep() {
        application("B");
        RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(List.of(100L), 400L, "TC-001");
        assertEquals("TC-001", EntityStore.find("soebs_bakcadrefile", 100L).getString("removebakapply"));
        assertEquals(400L, EntityStore.find("soebs_bakcadretodolist", 500L).getLong("removebakappid"));
        // Of files 100 and 102, only 100 is linked to an in-progress bill, so only it is returned.
        assertEquals(List.of(100L), RemoveBakCadreFileService.batchValidateInWay(List.of(100L, 102L)));

        RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(400L);
        assertNull(EntityStore.find("soebs_bakcadrefile", 100L).get("removebakappid"));
        assertNull(EntityStore.find("soebs_bakcadretodolist", 500L).get("removebakapply"));

        RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(List.of(100L), 400L, "TC-001");
        // Linking again and then deleting bill 400 clears the link a second time, this time by
        // bill id.
        RemoveBakCadreFileService.updateBakCadreWhenDelete(List.of(400L));
        assertNull(EntityStore.find("soebs_bakcadrefile", 100L).get("removebakapply"));
        assertNull(EntityStore.find("soebs_bakcadretodolist", 500L).get("removebakappid"));
    }
}
