/*
 * Walks BakCadreFileService.viewCadRecvHandler through three seed states on one list view. With no
 * enabled print template it only posts a notification. Once a template row exists it opens the
 * person CV form soebs_viewemprecvtpl. When an active cadre record, a current cadre file and an
 * enabled resume version config are added, it opens soebs_cadresumepreview and writes a
 * soebs_cadrecv row. All three calls share one FormView, so notifications and shown forms pile up
 * in order, which is why the second form is read at index 1.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreSeed;
import kd.sihc.soebs.test.Rows;

class BakCadreFileServiceViewCVTest {

    private FormView listView;

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setRootPageId("root1");
        // The list view is bound to row 1 of soebs_bakcadrefile_list and gets a root page id
        // before any handler call.
        listView = new FormView(parameter, row("soebs_bakcadrefile_list", "id", 1L));
    }

    @Test
    void anActiveCadreGetsTheCadreCVAndAnyoneElseThePersonCV() {
        BakCadreFileService.viewCadRecvHandler(listView, 100L);
        assertEquals("没有启用的员工履历打印模板，请调整。", listView.getNotifications().get(0));

        row("bos_printtemplate", "id", "TPL1", "form", "hspm_assignmentquery", "enable", "1", "number", "cv");
        BakCadreFileService.viewCadRecvHandler(listView, 100L);
        FormShowParameter shown = listView.getShownForms().get(0);
        assertEquals("soebs_viewemprecvtpl", shown.getFormId());
        // The CV form receives 31 as its hspm_assignmentquery custom parameter, and its caption
        // joins 查看履历 with the person's name.
        assertEquals(31L, shown.getCustomParam("hspm_assignmentquery"));
        assertEquals("查看履历-张三", shown.getCaption());

        // An end date twelve months ahead keeps the cadre record current at the time of the call.
        row("hrpi_empcadre", "id", 700L, "employee", 11L, "enddate", Rows.monthsFromNow(12));
        row("soebs_cadrefile", "id", 600L, "employee", 11L, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        // The config names its handler by fully qualified class name.
        row("soebs_resumeversionconfig", "id", 800L, "enable", "1", "number", "01", "version", "1",
                "handleclass", "kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldJoin15Service");
        BakCadreFileService.viewCadRecvHandler(listView, 100L);
        assertEquals("soebs_cadresumepreview", listView.getShownForms().get(1).getFormId());
        // The CV row records cadre file 600, the current one just seeded.
        assertEquals(600L, EntityStore.rows("soebs_cadrecv").get(0).getLong("cadrefileid"));
    }
}
