/*
 * Checks appointEditorWordUrl. One Person becomes a docx named name_number.docx in the temp file
 * cache, filled from a template: the first table holds the personal fields and the second the
 * family members. Several Persons become one zip of such documents with distinct names. The
 * returned URL serves as the key that open uses to read the file back.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.orm.EntityStore;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

class AppointEditorWordUrlTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    /**
     * Builds a person with a fixed birth month and age reckoning date, a degree, a two-line resume
     * and one family member.
     */
    static Person person(String name, String number) {
        Person person = new Person();
        person.setXingMing(name);
        person.setGongHao(number);
        person.setChuShengNianYue("198005");
        person.setJiSuanNianLingShiJian("20240601");
        person.setQuanRiZhiJiaoYu_XueLi("大学");
        person.setQuanRiZhiJiaoYu_XueWei("学士");
        person.setJianLi("2001.09--2005.07  北京大学学生\n2005.07--  人事处科员");
        FamilyMember wife = new FamilyMember();
        wife.setChengWei("妻子");
        wife.setXingMing("赵六");
        wife.setChuShengRiQi("198203");
        person.setJiaTingChengYuan(Arrays.asList(wife));
        return person;
    }

    static InputStream open(String url) {
        return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
    }

    @Test
    void oneDocxForOnePersonAndAZipForSeveral() throws Exception {
        Person one = person("王五", "001");
        // Base64 image data; exactly one picture is expected in the document.
        one.setZhaoPian("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

        String url = AppointEditorHelper.appointEditorWordUrl(Arrays.asList(one));

        // The file name is expected UTF-8 percent-encoded inside the URL.
        assertTrue(url.contains("name=%E7%8E%8B%E4%BA%94_001.docx") && url.contains("billtype=soebs_appedirecord"), url);
        try (XWPFDocument doc = new XWPFDocument(open(url))) {
            XWPFTable form = doc.getTables().get(0);
            assertEquals("王五", form.getRow(0).getCell(1).getText());
            // The birth month is shown as year.month, with the whole years to the reckoning date
            // (44) on a second line.
            assertEquals("1980.05\n（44岁）", form.getRow(0).getCell(5).getText());
            assertEquals("大学\n学士", form.getRow(4).getCell(1).getText());
            assertEquals("2001.09--2005.07  北京大学学生\n2005.07--  人事处科员", form.getRow(9).getCell(1).getText());
            // The family member's age is computed from their birth month against the same
            // reckoning date, giving 42.
            assertEquals("妻子 赵六 42", String.join(" ", doc.getTables().get(1).getRow(1).getCell(0).getText(),
                    doc.getTables().get(1).getRow(1).getCell(1).getText(), doc.getTables().get(1).getRow(1).getCell(2).getText()));
            assertEquals(1, doc.getAllPictures().size());
            // No "${" placeholder may remain unfilled anywhere in the text.
            assertTrue(!new XWPFWordExtractor(doc).getText().contains("${"));
        }

        String zipUrl = AppointEditorHelper.appointEditorWordUrl(Arrays.asList(one, person("王五", "001"), person("赵六", null)));

        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(open(zipUrl))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
                // Each zip entry is read fully into its own document; every one is expected to
                // start with the form title.
                try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(zip.readAllBytes()))) {
                    assertEquals("干部任免审批表", doc.getParagraphs().get(0).getText());
                }
            }
        }
        // Repeats get "(1)", and a null number gives "外部人员" followed by the name.
        assertEquals(Arrays.asList("王五_001.docx", "王五_001(1).docx", "外部人员赵六.docx"), names);
    }
}
