package kd.sihc.soebs.business.cadre.file.viewconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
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

    private static final String ALL_STATES = "new,edit,view,init";

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    private static FormMetadata form(String id, String number) {
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(number);
        MetadataDao.save(form);
        return form;
    }

    private static EmbedFormAp embed(String name, String formNumber, String entityNumber, int index, String visible) {
        EmbedFormAp ap = new EmbedFormAp();
        ap.setName(new LocaleString(name));
        ap.setIndex(index);
        ap.setVisible(visible);
        ap.getShowParam().setRefFormNumber(formNumber);
        ap.getShowParam().setRefEntityNumber(entityNumber);
        ap.getShowParam().setShowType("list");
        return ap;
    }

    private static ControlAp<Object> field(String key, String name, String lock) {
        ControlAp<Object> ap = new ControlAp<>();
        ap.setId(key);
        ap.setKey(key);
        ap.setName(new LocaleString(name));
        ap.setVisible(ALL_STATES);
        ap.setLock(lock);
        return ap;
    }

    @Test
    void pagesAreListedInTheOrderOfTheForm() {
        FormMetadata page = form("f1", "soebs_cadrefileinfo");
        // the education page shows entity hrpi_pereduexp through form soebs_edu_ly
        page.getItems().add(embed("学历", "soebs_edu_ly", "hrpi_pereduexp", 3, ALL_STATES));
        page.getItems().add(embed("工作", "soebs_work_ly", "soebs_work_ly", 2, ALL_STATES));
        page.getItems().add(embed("头部", "soebs_head_ly", "soebs_fileheadcadre", 0, ALL_STATES));
        page.getItems().add(embed("隐藏", "soebs_hide_ly", "soebs_hide_ly", 1, "view"));
        FlexPanelAp panel = new FlexPanelAp();
        panel.setIndex(1);
        panel.getItems().add(embed("家庭", "soebs_fam_ly", "hrpi_familymemb", 0, ALL_STATES));
        page.getItems().add(panel);
        page.getItems().add(embed("家庭", "soebs_fam_ly", "hrpi_familymemb", 0, ALL_STATES));
        DynamicObjectCollection rows = new DynamicObjectCollection();

        new PageAnalysisService().analysisPageEntityType(null, "soebs_cadrefileinfo", null, rows, false);

        assertEquals(List.of("soebs_fam_ly", "soebs_work_ly", "soebs_edu_ly"),
                rows.stream().map(r -> r.getString("number")).collect(Collectors.toList()));
        assertEquals(List.of(1, 2, 3), rows.stream().map(r -> r.get("embedseq")).collect(Collectors.toList()));
        assertEquals("hrpi_pereduexp", rows.get(2).getString("sourcenumber"));
        assertEquals("2", rows.get(2).getString("showtype"));
    }

    @Test
    void fieldsOfAnEmbeddedPageWithTheirEditAndRequiredFlags() {
        FormMetadata page = form("f2", "soebs_edu_ly");
        page.getItems().add(field("major", "专业", "view"));
        page.getItems().add(field("graduateschool", "毕业院校", "new,edit"));
        page.getItems().add(field("creator", "创建人", ""));
        ControlAp<Object> hidden = field("secondmajor", "第二专业", "");
        hidden.setInvisible(true);
        page.getItems().add(hidden);
        FieldProp major = new FieldProp();
        major.setName("major");
        major.setMustInput(true);
        EntityStore.type("hrpi_pereduexp").registerProperty(major);
        EntityStore.reference("hrpi_pereduexp", "graduateschool", "hbss_graduateschool");
        EntityStore.reference("hrpi_pereduexp", "creator", "bos_user");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("fieldregiontype", "groupfield");
        parameter.setCustomParam("analyregion", "soebs_edu_ly");
        parameter.setCustomParam("analyregionentityaumber", "hrpi_pereduexp");
        FormView view = new FormView(parameter, Rows.row("soebs_fileviewfield", "id", 1L));

        new FieldAnalysisService().analysisDataEntityType(view);

        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        DynamicObject majorRow = rows.get(0);
        assertEquals("major", majorRow.getString("fieldnumber"));
        assertEquals("专业", majorRow.getString("fieldname"));
        assertEquals("soebs_edu_ly", majorRow.getString("embednumber"));
        assertEquals("hrpi_pereduexp", majorRow.getString("entitynumber"));
        assertEquals(true, majorRow.get("isedit"));
        assertEquals(true, majorRow.get("isrequired"));
        DynamicObject schoolRow = rows.get(1);
        assertEquals(false, schoolRow.get("isedit"));
        assertEquals(false, schoolRow.get("isrequired"));
        assertEquals("hbss_graduateschool", schoolRow.getString("baseentityid"));
    }
}
