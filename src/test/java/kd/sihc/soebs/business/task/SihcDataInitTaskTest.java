/*
 * Runs SihcDataInitTask and checks two effects. Word file template attachments are replaced only
 * for a preset template that has a shipped file. Use-range rows for soehrr_rpttpl are created
 * under the HR root org. Attachments are seeded for 1015, which has no template row of its own,
 * for 616, which is not preset, and for 617, which is preset.
 */
package kd.sihc.soebs.business.task;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.OrgServiceUtil;

class SihcDataInitTaskTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    static List<DynamicObject> attachments(long templateId) {
        // Attachments are keyed by the bill type and by the template id held as a string in
        // finterid, which is why the id goes through String.valueOf.
        return EntityStore.select("bos_attachment", new QFilter[]{
                new QFilter("fbilltype", "=", "soebs_wordfiletemplate"), new QFilter("finterid", "=", String.valueOf(templateId))});
    }

    @Test
    void refreshesPresetTemplateAttachmentsAndPresetsUseRange() throws Exception {
        row("soebs_wordfiletemplate", "id", 616L, "bizscenario", "STD_FORM", "issyspreset", "0");
        row("soebs_wordfiletemplate", "id", 617L, "bizscenario", "APPOINTMENT_RECORD", "issyspreset", "1");
        for (long id : new long[]{1015L, 616L, 617L}) {
            row("bos_attachment", "fbilltype", "soebs_wordfiletemplate", "finterid", String.valueOf(id), "ffileid", "/old/" + id);
        }

        new SihcDataInitTask().execute(RequestContext.get(), new HashMap<>());

        // the shipped preset CADRE_RESUME_15 template
        List<DynamicObject> preset = attachments(1015L);
        // Exactly one attachment remains for 1015, so the old /old/1015 row is replaced rather
        // than joined by a second one.
        assertEquals(1, preset.size());
        assertEquals("docx", preset.get(0).getString("fextname"));
        // The new file is read back from the attachment file service by its ffileid and opened
        // with Apache POI, and its first paragraph is expected to be the template title.
        try (XWPFDocument doc = new XWPFDocument(
                FileServiceFactory.getAttachmentFileService().getInputStream(preset.get(0).getString("ffileid")))) {
            assertEquals("干部履历表", doc.getParagraphs().get(0).getText());
        }
        // not preset, or preset without a shipped file: the attachment stays
        assertEquals("/old/616", attachments(616L).get(0).getString("ffileid"));
        assertEquals("/old/617", attachments(617L).get(0).getString("ffileid"));

        List<DynamicObject> useRange = EntityStore.select("bd_userange",
                new QFilter[]{new QFilter("entitynumber", "=", "soehrr_rpttpl")});
        // Thirty use-range rows are expected, and each one is bound to the HR root org id.
        assertEquals(30, useRange.size());
        useRange.forEach(r -> assertEquals(OrgServiceUtil.getHRRootOrgId(), r.getLong("useorg")));
    }
}
