/*
 * Checks two metadata analysers used by the cadre file's view configuration. PageAnalysisService
 * walks a saved form's controls, including those nested in containers, and lists each embedded
 * page once, ordered by position. FieldAnalysisService lists one embedded page's fields into a
 * view-config entry with edit and required flags. Helpers save FormMetadata through MetadataDao so
 * the services can look forms up by number.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.test.Rows;

class ViewConfigAnalysisTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    /**
     * Saves a form keyed by its number, with id "id_" plus the number, holding the given controls
     * in the given order.
     */
    private static FormMetadata form(String number, ControlAp<?>... items) {
        FormMetadata form = new FormMetadata();
        form.setId("id_" + number);
        form.setKey(number);
        form.getItems().addAll(List.of(items));
        MetadataDao.save(form);
        return form;
    }

    /**
     * Sets key, a display name of key plus "名", sort index, the statuses where the control is
     * visible and those where it is locked, and returns the same control for chaining.
     */
    private static <T extends ControlAp<?>> T ap(T ap, String key, int index, String visible, String lock) {
        ap.setKey(key);
        ap.setName(new LocaleString(key + "名"));
        ap.setIndex(index);
        ap.setVisible(visible);
        ap.setLock(lock);
        return ap;
    }

    /**
     * The embedded page is keyed by its form number; the referred entity may differ from the form,
     * as on the education page.
     */
    private static EmbedFormAp embed(String formNumber, String entityNumber, int index, String visible) {
        EmbedFormAp ap = ap(new EmbedFormAp(), formNumber, index, visible, null);
        ap.getShowParam().setRefFormNumber(formNumber);
        ap.getShowParam().setRefEntityNumber(entityNumber);
        return ap;
    }

    @Test
    void pagesAreListedInTheOrderOfTheForm() {
        String all = "new,edit,view,init";
        FlexPanelAp panel = ap(new FlexPanelAp(), "panel", 1, all, null);
        // soebs_fam_ly sits both inside the panel and at the top level, yet is expected in the
        // result only once.
        panel.getItems().add(embed("soebs_fam_ly", "hrpi_familymemb", 0, all));
        // the education page shows entity hrpi_pereduexp through form soebs_edu_ly
        form("soebs_cadrefileinfo", embed("soebs_edu_ly", "hrpi_pereduexp", 3, all),
                embed("soebs_work_ly", "soebs_work_ly", 2, all), embed("soebs_head_ly", "soebs_fileheadcadre", 0, all),
                embed("soebs_hide_ly", "soebs_hide_ly", 1, "view"), panel, embed("soebs_fam_ly", "hrpi_familymemb", 0, all));
        DynamicObjectCollection rows = new DynamicObjectCollection();

        // The service fills the passed collection in place.
        new PageAnalysisService().analysisPageEntityType(null, "soebs_cadrefileinfo", null, rows, false);

        // Order follows the index across nesting: family (index 0, and inside panel index 1), work
        // (2), education (3).
        assertEquals(List.of("soebs_fam_ly", "soebs_work_ly", "soebs_edu_ly"),
                rows.stream().map(r -> r.getString("number")).collect(Collectors.toList()));
        // embedseq numbers the kept pages from 1, not the controls' own indexes.
        assertEquals(List.of(1, 2, 3), rows.stream().map(r -> r.get("embedseq")).collect(Collectors.toList()));
        assertEquals("hrpi_pereduexp", rows.get(2).getString("sourcenumber"));
    }

    @Test
    void fieldsOfAnEmbeddedPageWithTheirEditAndRequiredFlags() {
        String all = "new,edit,view,init";
        ControlAp<Object> hidden = ap(new ControlAp<>(), "secondmajor", 0, all, null);
        // Visible in every status but marked invisible; expected absent from the field list.
        hidden.setInvisible(true);
        form("soebs_edu_ly", ap(new ControlAp<>(), "major", 0, all, "view"),
                ap(new ControlAp<>(), "graduateschool", 1, all, "new,edit"), ap(new ControlAp<>(), "creator", 2, all, null), hidden);
        FieldProp major = new FieldProp();
        major.setName("major");
        major.setMustInput(true);
        // Only major is registered on the entity type with mustInput, so it alone is expected as
        // required.
        EntityStore.type("hrpi_pereduexp").registerProperty(major);
        FormShowParameter parameter = new FormShowParameter();
        // These custom parameters tell the service which embedded form and entity to analyse; the
        // key "analyregionentityaumber" is used as it stands.
        parameter.setCustomParam("fieldregiontype", "groupfield");
        parameter.setCustomParam("analyregion", "soebs_edu_ly");
        parameter.setCustomParam("analyregionentityaumber", "hrpi_pereduexp");
        // The model is a soebs_fileviewfield row with id 1, and the service fills that model's
        // entryentity.
        FormView view = new FormView(parameter, Rows.row("soebs_fileviewfield", "id", 1L));

        new FieldAnalysisService().analysisDataEntityType(view);

        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(List.of("major", "graduateschool"), rows.stream().map(r -> r.getString("fieldnumber")).collect(Collectors.toList()));
        // major is locked only in "view", so it counts as editable; graduateschool is locked in
        // "new,edit", so it does not.
        assertEquals(List.of("major名", "soebs_edu_ly", "hrpi_pereduexp", true, true), List.of(rows.get(0).get("fieldname"),
                rows.get(0).get("embednumber"), rows.get(0).get("entitynumber"), rows.get(0).get("isedit"), rows.get(0).get("isrequired")));
        // graduateschool is expected to report its base-data entity, hbss_graduateschool.
        assertEquals(List.of(false, false, "hbss_graduateschool"),
                List.of(rows.get(1).get("isedit"), rows.get(1).get("isrequired"), rows.get(1).get("baseentityid")));
    }
}
