/*
 * Checks archiving and previewing of cadre CV 800, the live CV of file 41 for employee 11.
 * Archiving leaves the live row as it is. It adds a second row flagged isarversion, holding the
 * given name and a url to a PDF kept in the temporary file cache. Preview opens a print-preview
 * form for the CV on the given view.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;

class CadreCVApplicationServiceTest {

    private final CadreCVApplicationService service = new CadreCVApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // fullname is a LocaleString and the head portrait a path string; isarversion false marks
        // this row as the live CV.
        row("soebs_cadrecv", "id", 800L, "cadrefileid", 41L, "employee", 11L, "fullname", new LocaleString("张三"),
                "resumeviewconf", "1", "isarversion", false, "headportrait", "/img/zs.png");
    }

    @Test
    void archiveKeepsAPrintedCopyBesideTheLiveCV() throws IOException {
        service.onFileCadreCV(800L, "2024年归档", "A001", "年度归档", "page1");

        List<DynamicObject> rows = EntityStore.rows("soebs_cadrecv");
        assertEquals(2, rows.size());
        DynamicObject live = EntityStore.find("soebs_cadrecv", 800L);
        assertEquals(false, live.get("isarversion"));
        // Index 1 relies on the archived copy being appended after the live row.
        DynamicObject archived = rows.get(1);
        assertNotEquals(800L, archived.getPkValue());
        assertTrue(archived.getBoolean("isarversion"));
        assertEquals("2024年归档", archived.getString("name"));
        String url = archived.getString("url");
        assertTrue(url.contains(".pdf"), url);
        // The url is a key into the temporary file cache; the bytes are read back as UTF-8 so the
        // PDF header and the full name can be searched.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            String pdf = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pdf.startsWith("%PDF-"));
            assertTrue(pdf.contains("张三"));
        }
        // the head portrait is read from the live CV only
        assertEquals("/img/zs.png", service.cadreCvHeadPortraitQuery(11L));
        // An employee without a CV gets an empty string, not null.
        assertEquals("", service.cadreCvHeadPortraitQuery(12L));
    }

    @Test
    void previewOpensThePrintPreviewOfTheVersion() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setRootPageId("root1");
        // The view keeps the show parameter built here, so its status can be checked after
        // preview.
        FormView view = new FormView(parameter, row("soebs_cadrecv_view", "id", 1L));

        service.preview(view, 800L, "1");

        FormShowParameter shown = view.getShownForms().get(0);
        // Expected: form soebs_cadresumepreview, the fixed printfid, pkid 800, a caption ending in
        // the CV's full name, and a page id made of root page id, _soebs_, form id, an underscore
        // and the pk.
        assertEquals(List.of("soebs_cadresumepreview", "3W6E4CQL7AST", 800L, "打印预览-张三", "root1_soebs_soebs_cadresumepreview_800"),
                List.of(shown.getFormId(), shown.getCustomParam("printfid"), shown.getCustomParam("pkid"), shown.getCaption(),
                        shown.getPageId()));
        // Preview also switches the passed show parameter to VIEW.
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
    }
}
