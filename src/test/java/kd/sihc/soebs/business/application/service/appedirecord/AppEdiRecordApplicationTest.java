package kd.sihc.soebs.business.application.service.appedirecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

class AppEdiRecordApplicationTest {

    private final AppEdiRecordApplication application = new AppEdiRecordApplication();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    private static Person person(long billId, String name, String resume) {
        Person person = new Person();
        person.setBillId(billId);
        person.setXingMing(name);
        person.setXingBie("男");
        person.setChuShengNianYue("197002");
        person.setJianLi(resume);
        FamilyMember wife = new FamilyMember();
        wife.setChengWei("妻子");
        wife.setXingMing("李梅");
        person.setJiaTingChengYuan(List.of(wife));
        return person;
    }

    @Test
    void talkRecordIsSavedOnceAndReadBack() {
        application.saveOrUpdateAppEdiRecord(List.of(person(900L, "王五", null)));
        application.saveOrUpdateAppEdiRecord(List.of(person(900L, "王五五", null)));

        List<DynamicObject> rows = EntityStore.rows("soebs_appediform");
        assertEquals(1, rows.size());
        assertEquals("0", rows.get(0).getString("datavertype"));
        assertTrue(rows.get(0).getString("number").startsWith("APPEDIRECORD"));
        List<Person> read = application.getPersonFromAppEdiRecord(new QFilter("billid", "=", 900L));
        assertEquals("王五五", read.get(0).getXingMing());
        assertEquals("李梅", read.get(0).getJiaTingChengYuan().get(0).getXingMing());
        assertNull(application.getPersonFromAppEdiRecord(new QFilter("billid", "=", 901L)));
    }

    @Test
    void cooperateSaveSplitsResumeLinesIntoEntries() {
        String resume = "1988.09--1992.07  某大学学习\n\n2019.03--         某局局长";
        application.saveOrUpdateAppEdiRecordAfterCooperate(List.of(person(901L, "赵六", resume)));

        DynamicObject saved = EntityStore.rows("soebs_appediform").get(0);
        List<DynamicObject> entries = saved.getDynamicObjectCollection("conentryentity");
        assertEquals(3, entries.size());
        assertEquals("某大学学习", entries.get(0).getString("concontent"));
        assertEquals(1992, 1900 + entries.get(0).getDate("conenddate").getYear());
        assertNull(entries.get(1).get("concontent"));
        assertNull(entries.get(2).get("conenddate"));
        assertEquals("某局局长", entries.get(2).getString("concontent"));
    }

    @Test
    void malformedResumeLineSavesNothing() {
        assertThrows(RuntimeException.class, () -> application.saveOrUpdateAppEdiRecordAfterCooperate(
                List.of(person(902L, "孙七", "2019.03--2020"))));
        assertEquals(0, EntityStore.rows("soebs_appediform").size());
    }
}
