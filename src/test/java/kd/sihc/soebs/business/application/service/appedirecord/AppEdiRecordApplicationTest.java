/*
 * Covers saving edit records and reading them back, keyed by bill id in soebs_appediform. The list
 * save keeps one record per bill and overwrites it on later saves. The single-person save leaves
 * rows of another datavertype alone. The cooperate save splits a resume text into dated lines in
 * conentryentity. Each test starts from an empty EntityStore.
 */
package kd.sihc.soebs.business.application.service.appedirecord;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

    /**
     * Every person built here carries bill id 900 and one family member, so repeated saves hit the
     * same bill and the family entry can be checked after a round trip.
     */
    private static Person person(String name, String resume) {
        Person person = new Person();
        person.setBillId(900L);
        person.setXingMing(name);
        person.setJianLi(resume);
        FamilyMember wife = new FamilyMember();
        wife.setXingMing("李梅");
        person.setJiaTingChengYuan(List.of(wife));
        return person;
    }

    @Test
    void talkRecordIsSavedOnceAndReadBack() {
        application.saveOrUpdateAppEdiRecord(List.of(person("王五", null)));
        // A second save for bill 900 updates the existing row instead of adding one, so the name
        // read back is the later one.
        application.saveOrUpdateAppEdiRecord(List.of(person("王五五", null)));

        DynamicObject saved = EntityStore.rows("soebs_appediform").get(0);
        assertEquals(1, EntityStore.rows("soebs_appediform").size());
        assertEquals("0", saved.getString("datavertype"));
        assertEquals(1, saved.getDynamicObjectCollection("entryentity").size());
        // The version is expected to equal the row's own number.
        assertEquals(saved.getString("number"), saved.getString("version"));
        List<Person> read = application.getPersonFromAppEdiRecord(new QFilter("billid", "=", 900L));
        assertEquals("王五五", read.get(0).getXingMing());
        assertEquals("李梅", read.get(0).getJiaTingChengYuan().get(0).getXingMing());
        // A filter that matches no record returns null, not an empty list.
        assertNull(application.getPersonFromAppEdiRecord(new QFilter("billid", "=", 901L)));
    }

    @Test
    void singleSaveUpdatesOnlyTheBillsTalkRecord() {
        // The seeded row has datavertype 1 for bill 900 and must survive both saves unchanged.
        row("soebs_appediform", "id", 61L, "billid", 900L, "datavertype", "1", "username", "流程表");

        application.saveOrUpdateAppEdiRecord(person("王五", null));
        application.saveOrUpdateAppEdiRecord(List.of(person("王五五", null)));

        assertEquals("流程表", EntityStore.find("soebs_appediform", 61L).getString("username"));
        // The single save and the later list save share one new row, which gives two rows in all.
        assertEquals(2, EntityStore.rows("soebs_appediform").size());
    }

    @Test
    void cooperateSaveSplitsResumeLinesAndKeepsShortOnes() {
        // A line that has dates but no text still yields an entry, with null content and an end
        // date taken from 2020.01.
        application.saveOrUpdateAppEdiRecordAfterCooperate(List.of(person("孙七", "2019.03--2020.01")));
        DynamicObject shortLine = EntityStore.rows("soebs_appediform").get(0).getDynamicObjectCollection("conentryentity").get(0);
        assertNull(shortLine.get("concontent"));
        // Date.getYear counts from 1900, hence the addition.
        assertEquals(2020, 1900 + shortLine.getDate("conenddate").getYear());
        EntityStore.clear();

        // A blank line sits between the entries and the last line has no end date, which gives
        // three entries. The blank one has null content and the open-ended one has a null end
        // date.
        application.saveOrUpdateAppEdiRecordAfterCooperate(List.of(person("赵六", "1988.09--1992.07  某大学学习\n\n2019.03--         某局局长")));
        List<DynamicObject> lines = EntityStore.rows("soebs_appediform").get(0).getDynamicObjectCollection("conentryentity");
        assertEquals(3, lines.size());
        assertEquals("某大学学习", lines.get(0).getString("concontent"));
        assertEquals(1992, 1900 + lines.get(0).getDate("conenddate").getYear());
        assertNull(lines.get(1).get("concontent"));
        assertNull(lines.get(2).get("conenddate"));
    }
}
