/*
 * Tests DownLoadWordDomainServiceImpl end to end through the entity store and file service. Each
 * test seeds soebs_wordfiletemplate rows with a variable map, plus bos_attachment rows pointing at
 * uploaded .docx bytes. It then passes DownLoadWordBO requests to downLoadFile and reads the
 * uploaded output back with POI to check filled text, table rows, pictures, widths and font sizes.
 * Results come back as one map per request, in request order. Each map carries a "code" and either
 * "data" (a DownLoadResultBO with path, extension, size and bill id) or "errMsg". setUp clears the
 * store before every test.
 */
package kd.sihc.soebs.business.domain.word.impl;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.EntityStore;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.tempmanage.WortFileTemplateAttachmentUpdateService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;

class DownLoadWordDomainServiceImplTest {

    @BeforeEach
    void setUp() {
        // Every template below uses scenario STD_FORM with bizid 9, so rows left by an earlier
        // test would still be matched by queryTpl and the attachment lookups.
        EntityStore.clear();
    }

    /**
     * Name and path are both the given path. With create-new-file-when-exists off, the returned
     * path is expected to be the one passed in; the resume-15 list test relies on this when it
     * writes its edited copy back over the preset template.
     */
    static String upload(String path, byte[] bytes) {
        FileItem item = new FileItem(path, path, new ByteArrayInputStream(bytes));
        item.setCreateNewFileWhenExists(false);
        return FileServiceFactory.getAttachmentFileService().upload(item);
    }

    /**
     * Writes a blank 3x4 RGB image as real PNG bytes, so the service has decodable picture data to
     * embed for type "2" parameters.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Type codes as the assertions below use them. "1" is text; a list given as "1" goes into one
     * paragraph separated by line breaks. "2" is a file-service path to a picture. "3" is a list
     * that fills a table row and appends one row per further entry. "4" is a list whose key is the
     * whole placeholder and whose paragraph is repeated once per entry.
     */
    static WordDownParam param(String key, Object value, String type) {
        WordDownParam p = new WordDownParam();
        p.setKey(key);
        p.setValue(value);
        p.setType(type);
        return p;
    }

    /**
     * Seeds an STD_FORM template for bizid 9 with one varmap row per name, mapping it to ${name}.
     * queryTpl reports these names in the order passed here, and enable "0" makes the template
     * unusable.
     */
    static void template(long id, String enable, String... vars) {
        List<Object> varmap = Arrays.asList(vars).stream()
                .map(v -> (Object) row("varmap_row", "templatevar", v, "wordvar", "${" + v + "}"))
                .collect(Collectors.toList());
        row("soebs_wordfiletemplate", "id", id, "bizscenario", "STD_FORM", "bizid", 9L, "enable", enable,
                "varmap_entryentity", varmap);
    }

    /**
     * finterid holds the template id as a string and ffileid the file-service path, so several
     * templates may point at one file.
     */
    static void attach(long id, String path) {
        row("bos_attachment", "fbilltype", "soebs_wordfiletemplate", "finterid", String.valueOf(id),
                "fextname", "docx", "ffileid", path);
    }

    /**
     * Body placeholders ${name}, ${post} and ${exp}, plus a 2x2 table whose second row holds the
     * list placeholder ${members} and the picture placeholder ${photo}. Every cell gets width 2000
     * so the width carried onto appended rows can be checked.
     */
    static byte[] templateDocx() throws Exception {
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("姓名：${name}");
            doc.createParagraph().createRun().setText("职务：${post}");
            doc.createParagraph().createRun().setText("经历：${exp}");
            XWPFTable table = doc.createTable(2, 2);
            String[][] cells = {{"部门：${dept}", "照片"}, {"${members}", "${photo}"}};
            for (int r = 0; r < 2; r++) {
                for (int c = 0; c < 2; c++) {
                    table.getRow(r).getCell(c).setWidth("2000");
                    table.getRow(r).getCell(c).getParagraphs().get(0).createRun().setText(cells[r][c]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void downLoadFileFillsTemplateAndUploadsIt() throws Exception {
        // Template 503 shares bizid and file with 501 but is disabled, and 502 has no rows at all.
        // Both are expected to fail with code 501 while 501 succeeds.
        template(501L, "1", "name", "post", "dept", "photo", "members");
        attach(501L, upload("/tpl/501.docx", templateDocx()));
        template(503L, "0", "name");
        attach(503L, "/tpl/501.docx");
        String picture = upload("/pic/p.png", png());
        DownLoadWordDomainServiceImpl service = new DownLoadWordDomainServiceImpl();

        // queryTpl picks only the enabled template, so 503 with the same scenario and bizid does
        // not displace 501 in the returned pair of id and variable names.
        assertEquals(Arrays.asList("name", "post", "dept", "photo", "members"),
                service.queryTpl(BizScenarioEnum.STD_FORM, 9L).getRight());
        assertEquals(501L, service.queryTpl(BizScenarioEnum.STD_FORM, 9L).getLeft());

        // The "${exp}" key is absent from 501's varmap yet is still filled, because type "4"
        // matches the placeholder text directly.
        List<WordDownParam> params = Arrays.asList(param("name", "张三", "1"),
                param("post", Arrays.asList("处长", "党支部书记"), "1"), param("dept", "人事处", "1"),
                param("photo", picture, "2"), param("members", Arrays.asList("甲", "乙", "丙"), "3"),
                param("${exp}", Arrays.asList("2001 入职", "2010 任处长"), "4"));
        List<Map<String, Object>> results = service.downLoadFile(Arrays.asList(
                new DownLoadWordBO(501L, "材料.docx", 1L, "B-1", params, BizScenarioEnum.STD_FORM),
                new DownLoadWordBO(502L, "材料.docx", 2L, "B-2", params, BizScenarioEnum.STD_FORM),
                new DownLoadWordBO(503L, "材料.docx", 3L, "B-3", params, BizScenarioEnum.STD_FORM)));

        assertEquals(Arrays.asList(200, 501, 501), results.stream().map(r -> r.get("code")).collect(Collectors.toList()));
        DownLoadResultBO ok = (DownLoadResultBO) results.get(0).get("data");
        String path = ok.getPath();
        assertEquals("docx", ok.getExt());
        // The reported size must equal the byte count actually stored at the reported path.
        byte[] written = FileServiceFactory.getAttachmentFileService().getInputStream(path).readAllBytes();
        assertEquals(written.length, ok.getSize());
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(written))) {
            List<String> body = doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
            // Two type "4" entries turn the one 经历 paragraph into two, each keeping the "经历："
            // prefix. The type "1" post list stays in a single paragraph joined by a line break.
            assertEquals(Arrays.asList("姓名：张三", "职务：处长\n党支部书记", "经历：2001 入职", "经历：2010 任处长"), body);
            XWPFTable table = doc.getTables().get(0);
            assertEquals("部门：人事处", table.getRow(0).getCell(0).getText());
            // Three members give the placeholder row plus two appended rows, so rows 1 to 3 of a
            // table that started with two rows.
            assertEquals(Arrays.asList("甲", "乙", "丙"), Arrays.asList(table.getRow(1).getCell(0).getText(),
                    table.getRow(2).getCell(0).getText(), table.getRow(3).getCell(0).getText()));
            // the appended rows copy the placeholder row's width into every width element they carry
            for (XmlObject width : table.getRow(3).getCell(0).getCTTc().selectPath(
                    "declare namespace w='http://schemas.openxmlformats.org/wordprocessingml/2006/main' ./w:tcPr/w:tcW")) {
                assertEquals("2000", String.valueOf(((CTTblWidth) width).getW()));
            }
            // The ${photo} cell is expected to hold the document's only embedded picture.
            assertEquals(1, doc.getAllPictures().size());
        }
    }

    @Test
    void downLoadFileFillsResume15And99CellsOfThePresetTemplates() throws Exception {
        // Seeds the preset templates and attachments that the three requests below are resolved
        // against.
        new WortFileTemplateAttachmentUpdateService().sysPresetAttachmentUpdate();
        // The photo goes through the image file service rather than the attachment service, and is
        // still expected to be embedded once per document.
        FileItem photo = new FileItem("p.png", "/img/p.png", new ByteArrayInputStream(png()));
        String photoPath = FileServiceFactory.getImageFileService().upload(photo);
        List<WordDownParam> params = Arrays.asList(param("fullname", "李四", "1"), param("headportrait", photoPath, "2"),
                param("education", "大学", "1"), param("ftmajor", "北京大学计算机系软件工程专业", "1"),
                param("resume", Arrays.asList("2001.09--2005.07 北京大学学生", "2005.07-- 人事处科员"), "3"));

        List<Map<String, Object>> results = new DownLoadWordDomainServiceImpl().downLoadFile(Arrays.asList(
                new DownLoadWordBO(1015L, "履历15.docx", 1L, "CV-15", params, BizScenarioEnum.CADRE_RESUME_15),
                new DownLoadWordBO(1099L, "履历99.docx", 2L, "CV-99", params, BizScenarioEnum.CADRE_RESUME_99),
                new DownLoadWordBO(1020L, "任免审批表.docx", 3L, "AP-1", params, BizScenarioEnum.APPOINTMENT_APPROVAL)));

        // the approval form has its template but no Word output of this download
        assertEquals(Arrays.asList(200, 200, 502), results.stream().map(r -> r.get("code")).collect(Collectors.toList()));
        // Only the two resume results carry data; the third is the failed approval form.
        for (Map<String, Object> result : results.subList(0, 2)) {
            DownLoadResultBO data = (DownLoadResultBO) result.get("data");
            try (XWPFDocument doc = new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(data.getPath()))) {
                XWPFTable info = doc.getTables().get(0);
                XWPFTable resume = doc.getTables().get(1);
                assertEquals("李四", info.getRow(0).getCell(1).getText());
                assertEquals(1, doc.getAllPictures().size());
                // Row 3 of the preset resume table lies beyond the two entries and keeps a single
                // space.
                assertEquals(Arrays.asList("2001.09--2005.07 北京大学学生", "2005.07-- 人事处科员", " "),
                        Arrays.asList(resume.getRow(1).getCell(0).getText(), resume.getRow(2).getCell(0).getText(),
                                resume.getRow(3).getCell(0).getText()));
                // Bill id 1 is the CADRE_RESUME_15 request; otherwise it is the CADRE_RESUME_99
                // one.
                if (data.getBillId() == 1L) {
                    // the long major is set smaller than the default size; education has no cell in the 15 layout
                    XWPFParagraph major = info.getRow(2).getCell(3).getParagraphs().get(0);
                    assertEquals("北京大学计算机系软件工程专业", major.getText());
                    assertEquals(9.0, major.getRuns().get(0).getFontSizeAsDouble());
                    // The 15 layout has an ${ojmajor} cell that no parameter fills, so its
                    // placeholder text is left as is.
                    assertEquals("${ojmajor}", info.getRow(3).getCell(3).getText());
                } else {
                    // In the 99 layout the same cell receives education, at 12 points rather than
                    // the reduced 9.
                    assertEquals("大学", info.getRow(2).getCell(3).getText());
                    assertEquals(12.0, info.getRow(2).getCell(3).getParagraphs().get(0).getRuns().get(0).getFontSizeAsDouble());
                }
            }
        }
    }

    @Test
    void resume15ListCellWithTwoTextParagraphsIsFilled() throws Exception {
        new WortFileTemplateAttachmentUpdateService().sysPresetAttachmentUpdate();
        // Finds the preset CADRE_RESUME_15 template by its file-path suffix.
        String tpl = EntityStore.rows("bos_attachment").stream().map(r -> r.getString("ffileid"))
                .filter(path -> path.endsWith("CADRE_RESUME_15.docx")).findFirst().get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(tpl))) {
            // A second text paragraph in the first resume list cell is the case under test.
            doc.getTables().get(1).getRow(1).getCell(0).addParagraph().createRun().setText("旧内容");
            doc.write(out);
        }
        // Written back to the same path, so template 1015 now reads the edited document.
        upload(tpl, out.toByteArray());
        List<WordDownParam> params = Arrays.asList(param("fullname", "李四", "1"),
                param("resume", Arrays.asList("2001.09--2005.07 北京大学学生"), "3"));

        // The preemptive 20-second limit makes a fill that never finishes on the two-paragraph
        // cell fail the test instead of hanging it.
        Map<String, Object> result = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new DownLoadWordDomainServiceImpl()
                .downLoadFile(Arrays.asList(new DownLoadWordBO(1015L, "履历15.docx", 1L, "CV-15", params,
                        BizScenarioEnum.CADRE_RESUME_15))).get(0));

        DownLoadResultBO data = (DownLoadResultBO) result.get("data");
        try (XWPFDocument doc = new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(data.getPath()))) {
            // The single entry must land in the cell's first paragraph.
            assertEquals("2001.09--2005.07 北京大学学生", doc.getTables().get(1).getRow(1).getCell(0).getParagraphs().get(0).getText());
        }
    }

    @Test
    void pictureInABodyParagraphIsGivenASize() throws Exception {
        template(601L, "1", "photo");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A picture placeholder alone in a body paragraph, outside any table cell.
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("${photo}");
            doc.write(out);
        }
        attach(601L, upload("/tpl/601.docx", out.toByteArray()));
        List<WordDownParam> params = Arrays.asList(param("photo", upload("/pic/p.png", png()), "2"));

        DownLoadResultBO data = (DownLoadResultBO) new DownLoadWordDomainServiceImpl().downLoadFile(Arrays.asList(
                new DownLoadWordBO(601L, "a.docx", 1L, "B-1", params, BizScenarioEnum.STD_FORM))).get(0).get("data");
        try (XWPFDocument doc = new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(data.getPath()))) {
            XWPFPicture picture = doc.getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures().get(0);
            // The embedded picture is expected at a width of 100 points.
            assertEquals(100.0, picture.getWidth());
        }
    }

    @Test
    void downLoadFileReportsEachFailure() {
        template(701L, "1", "name");
        // Nothing was uploaded to this path, so reading the template fails.
        attach(701L, "/tpl/missing.docx");
        List<WordDownParam> params = Arrays.asList(param("name", "张三", "1"));
        DownLoadWordDomainServiceImpl service = new DownLoadWordDomainServiceImpl();

        // The first request uses the constructor without a scenario.
        List<Map<String, Object>> results = service.downLoadFile(Arrays.asList(
                new DownLoadWordBO(701L, "a.docx", 1L, "B-1", params),
                new DownLoadWordBO(701L, "a.docx", 2L, "B-2", params, BizScenarioEnum.APPOINTMENT_RECORD),
                new DownLoadWordBO(701L, "a.docx", 3L, "B-3", params, BizScenarioEnum.APPOINTMENT_APPROVAL)));

        // the check failure comes first; an unreadable template and the approval scenario fail the replace
        assertEquals(Arrays.asList(DownLoadResultEnum.FAIL_EMPTY_FIELD.getCode(), DownLoadResultEnum.FAIL_REPLACE.getCode(),
                DownLoadResultEnum.FAIL_REPLACE.getCode()), results.stream().map(r -> r.get("code")).collect(Collectors.toList()));
        // errMsg prefixes the name of the empty field to the enum's message.
        assertEquals("bizScenario" + DownLoadResultEnum.FAIL_EMPTY_FIELD.getErrMsg(), results.get(0).get("errMsg"));
        // An empty request list still yields one result, carrying FAIL_EMPTY_LIST.
        assertEquals(DownLoadResultEnum.FAIL_EMPTY_LIST.getCode(),
                service.downLoadFile(Arrays.asList()).get(0).get("code"));
        // No template has bizid 8, so queryTpl returns null instead of a pair.
        assertNull(service.queryTpl(BizScenarioEnum.STD_FORM, 8L));
    }
}
