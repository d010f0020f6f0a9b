/*
 * Checks how AppEdiFormService fills the appointment editing form from a Person built from seeded
 * HR data, how a refresh keeps hand-edited fields while recomputing the age-limit time, and when
 * hints show that HR data is newer than the form. Each test starts from a cleared store, seeded
 * person data and a blank form whose family entry holds ten rows, wrapped in a view the service
 * writes its values, visibility flags, page cache and shown forms to.
 */
package kd.sihc.soebs.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.appointeditor.PersonSeed;

class AppEdiFormServiceTest {

    private final AppEdiFormService service = new AppEdiFormService();
    private DynamicObject form;
    private FormView view;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Fixes the line separator so the two-line education value compares the same on every
        // platform.
        System.setProperty("line.separator", "\n");
        PersonSeed.seed();
        form = new DynamicObject(EntityStore.type("soebs_appediform"));
        // the family entry of the page opens with ten rows
        for (int i = 0; i < 10; i++) {
            form.getDynamicObjectCollection("entryentity").addNew();
        }
        view = new FormView(new FormShowParameter(), form);
    }

    private static Person person() {
        // Builds the Person the helper makes from seed parameter 0, the record the expected values
        // below come from.
        return AppointEditorHelper.getPersonObject(List.of(PersonSeed.param("0"))).get(0);
    }

    /**
     * Formats a date field as yyyyMM so assertions compare only year and month.
     */
    private String month(String field) {
        return HRDateTimeUtils.format(form.getDate(field), "yyyyMM");
    }

    @Test
    void personFillsTheForm() {
        service.setAppEdiFormValue(view, person());
        service.setPageHideFieldInfo(view, 11L);

        assertEquals("张三|196505|大学\n学士|41|1", String.join("|", form.getString("username"), month("birthdatedis"),
                form.getString("fulltime"), form.getString("cadrefileid"), form.getString("isexicadrefile")));
        DynamicObjectCollection resume = form.getDynamicObjectCollection("conentryentity");
        // The resume entry gets four rows, and the last, still open, has no end date.
        assertEquals(4, resume.size());
        assertEquals("某集团办公室主任", resume.get(2).getString("concontent"));
        assertNull(resume.get(3).get("conenddate"));
        // The view entry shows each period as start and end month in yyyy.MM joined by a double
        // hyphen.
        assertEquals("2015.03--2018.03", form.getDynamicObjectCollection("conviewentryentity").get(2).getString("viewdatestr"));
        assertEquals("李梅", form.getDynamicObjectCollection("entryentity").get(0).getString("menname"));
    }

    @Test
    void refreshKeepsHandEditsAndFollowsTheAgeRule() {
        // modfieldjson lists hand-edited fields; because joinpartydate is listed, the refresh
        // keeps the hand value instead of taking HR data.
        form.set("modfieldjson", "joinpartydate");
        form.set("joinpartydate", "199008");
        form.set("agelimittype", "0");
        Person person = person();
        person.setDaoLingNianYue("202505");

        service.setRealTimeAppEdiFormValue(view, person);
        // With agelimittype 0 the age time is computed from the birth month, and here it falls 60
        // years 2 months after it, which the description spells out.
        assertEquals("199008|男|202507|（60岁2个月）", String.join("|", form.getString("joinpartydate"),
                form.getString("gender"), month("agetime"), form.getString("agetimedesc")));

        // With no age-limit type the age time is taken unchanged from the person's DaoLingNianYue
        // value.
        form.set("agelimittype", null);
        service.setRealTimeAppEdiFormValue(view, person);
        assertEquals("202505", month("agetime"));

        // A hand-set month recomputes the description, here 60 years 8 months after the birth
        // month, and appends agetime to modfieldjson; month 13 is not a valid month, so the age
        // time is cleared.
        service.updateAgeTimeByPropChange(view, "202601", form.getString("modfieldjson"));
        assertEquals("（60岁8个月）|joinpartydate,agetime", form.getString("agetimedesc") + "|" + form.getString("modfieldjson"));
        service.updateAgeTimeByPropChange(view, "202613", form.getString("modfieldjson"));
        assertNull(form.get("agetime"));
    }

    @Test
    void hintsShowWhenHrDataIsNewerThanTheForm() {
        // The form's resume starts in the same month as the HR data and the first family row
        // matches the HR family member field for field.
        form.set("employee", 11L);
        form.getDynamicObjectCollection("conentryentity").addNew().set("constartdate", PersonSeed.ts("2015-03-01"));
        DynamicObject wife = form.getDynamicObjectCollection("entryentity").get(0);
        String[] same = {"memtitle", "妻子", "menname", "李梅", "membirth", "196703", "mempolitlook", "群众", "memunit", "某医院医生"};
        for (int i = 0; i < same.length; i += 2) {
            wife.set(same[i], same[i + 1]);
        }

        service.getResIsUpdate(view);
        service.getFamIsUpdate(view);
        // The resume hint shows and caches the latest resume date, while the family hint stays
        // hidden and the cached list of changed members is empty.
        assertEquals("true|2015.03|false|[]", view.getVisible().get("labupdate") + "|" + view.getPageCache().get("resumeUpdateMaxDate")
                + "|" + view.getVisible().get("famupdbtnflex") + "|" + view.getPageCache().get("cache_fammem"));

        // A single differing birth month makes the family row differ, so the family hint turns
        // visible.
        wife.set("membirth", "196704");
        service.getFamIsUpdate(view);
        assertEquals(Boolean.TRUE, view.getVisible().get("famupdbtnflex"));
        service.checkResEntryException(view, null);
        // checkResEntryException with a null argument opens bos_operationresult as the first shown
        // form.
        assertEquals("bos_operationresult", view.getShownForms().get(0).getFormId());
    }
}
