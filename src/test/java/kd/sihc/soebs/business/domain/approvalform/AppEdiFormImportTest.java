/*
 * Turns a small .lrmx XML upload into approval form rows and checks the fields those rows get.
 * Each test builds the XML with lrmx, saves it to the temp-file cache and parses it into a Person
 * through AppEdiFormService.buildPersonObj. It then hands that Person to AppEdiFormDomainService
 * or AppEdiFormOutsiderDomainService, which write soebs_appediform rows into the in-memory
 * EntityStore. setUp clears that store before every test, so onlyForm can insist on exactly one
 * form and a duplicate written by any import path fails the test.
 */
package kd.sihc.soebs.business.domain.approvalform;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.EntityStore;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.PersonSeed;
import kd.sihc.soebs.business.formservice.AppEdiFormService;

class AppEdiFormImportTest {

    /**
     * Fixed picture bytes, Base64-encoded into the ZhaoPian element and compared byte for byte
     * after the import has stored the picture through the image file service.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7};

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Pins the system line separator to \n for every test, the same break written between the
        // two JianLi lines.
        System.setProperty("line.separator", "\n");
        PersonSeed.seed();
        // Only the 女儿 relation gets a hbss_familymemberrel row, so the other family item (妻子) has
        // no matching relation row to resolve against.
        row("hbss_familymemberrel", "id", 1050L, "name", "女儿");
    }

    /** A small .lrmx file in the temp-file cache, as an upload leaves it. */
    private static Person lrmx(String name, String number, String ageLimit) {
        // Besides the fields the tests read, the XML carries an empty EmployeeId and an Unknown
        // element, so parsing must get past both. Name, number and age-limit text are spliced in
        // raw, so callers pass plain text without XML special characters.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Person><XingMing>" + name + "</XingMing>"
                + "<GongHao>" + number + "</GongHao><ChuShengNianYue>196601</ChuShengNianYue><BillId>91</BillId>"
                + "<GaiGeQianRenZhiNianLingJieXian>" + ageLimit + "</GaiGeQianRenZhiNianLingJieXian>"
                + "<DaoLingNianYue>202601</DaoLingNianYue><JianKangZhuangKuang>良好</JianKangZhuangKuang>"
                + "<ShenFenZheng>370102196505100011</ShenFenZheng><EmployeeId></EmployeeId><Unknown>x</Unknown>"
                + "<JianLi>1987.07--2015.02  某厂技术科科员\n2015.03--         某集团办公室主任\n</JianLi>"
                + "<ZhaoPian>" + Base64.getEncoder().encodeToString(PHOTO) + "</ZhaoPian><JiaTingChengYuan>"
                + "<Item><ChengWei>女儿</ChengWei><XingMing>张小</XingMing><ChuShengRiQi>199213</ChuShengRiQi></Item>"
                + "<Item><ChengWei>妻子</ChengWei><XingMing>李梅</XingMing><ChuShengRiQi>196703</ChuShengRiQi></Item>"
                + "</JiaTingChengYuan></Person>";
        // The file name is the person's name plus .lrmx, 180 is the lifetime argument of the cache
        // entry, and the returned full URL is what buildPersonObj reads the bytes back from.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsFullUrl(name + ".lrmx", xml.getBytes(StandardCharsets.UTF_8), 180);
        return new AppEdiFormService().buildPersonObj(url);
    }

    /**
     * Fails unless exactly one form row exists, so every test that uses it also shows that its
     * import updated one row instead of adding another.
     */
    private static DynamicObject onlyForm() {
        List<DynamicObject> forms = EntityStore.rows("soebs_appediform");
        assertEquals(1, forms.size());
        return forms.get(0);
    }

    @Test
    void lrmxBecomesTheCadreForm() throws Exception {
        new AppEdiFormDomainService().buildDynObj(lrmx("张三", "E001", "改革前任职年龄界限为60岁"), "张三");

        DynamicObject form = onlyForm();
        // Joining five fields into one string makes a single assertion: resource 0, datavertype 1,
        // cadrefileid 41, employee id 11 (the ids the seeded data must yield for number E001) and
        // heacondition taken from JianKangZhuangKuang.
        assertEquals("0|1|41|11|良好", String.join("|", form.getString("resource"), form.getString("datavertype"),
                form.getString("cadrefileid"), form.getString("employee.id"), form.getString("heacondition")));
        // Two dated JianLi lines give two rows in conentryentity.
        assertEquals(2, form.getDynamicObjectCollection("conentryentity").size());
        List<DynamicObject> family = form.getDynamicObjectCollection("entryentity");
        // Two JiaTingChengYuan items still give ten family rows; the 妻子 item comes first and the
        // second row carries no birth date.
        assertEquals(10, family.size());
        assertEquals("妻子", family.get(0).getString("memtitle"));
        assertNull(family.get(1).get("membirth"));
        // With an age-limit text present, agelimittype is 0 and agetimedesc is （60岁2个月）; the
        // empty-limit case further down gives a blank type and （60岁0个月）.
        assertEquals("0|（60岁2个月）", form.getString("agelimittype") + "|" + form.getString("agetimedesc"));
        // picturefield holds the path the picture was stored under, and try-with-resources closes
        // the stream even when the byte comparison fails.
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(form.getString("picturefield"))) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
    }

    @Test
    void reimportReplacesTheEntries() {
        Person person = lrmx("张三", "E001", "");
        new AppEdiFormDomainService().buildDynObj(person, "张三");
        // The same Person is imported a second time for the same name.
        new AppEdiFormDomainService().buildDynObj(person, "张三");

        // The counts stay at 2 and 10 under a single form, so a second import replaces the child
        // entries instead of appending to them.
        assertEquals("2|10", onlyForm().getDynamicObjectCollection("conentryentity").size() + "|"
                + onlyForm().getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void lrmxBecomesOutsiderOrProcessForm() {
        // An empty number sends the person down the outsider path. The test checks BillId 91
        // parsed as a long and the empty EmployeeId turned into 0 instead of failing.
        Person person = lrmx("王五", "", "");
        assertEquals(91L, person.getBillId());
        assertEquals(0L, person.getEmployeeId());
        AppEdiFormOutsiderDomainService outsiders = new AppEdiFormOutsiderDomainService();

        // The fourth argument, 300, ends up in the form's outsider field, as the assertion below
        // shows.
        outsiders.buildOutsiderDyn(person, "13800000000", 503L, 300L, 1L);

        DynamicObject form = onlyForm();
        // resource 2 and persource 1 mark the outsider form, and an empty age limit leaves
        // agelimittype as a single blank.
        assertEquals("2|1|300| |（60岁0个月）", String.join("|", form.getString("resource"), form.getString("persource"),
                form.getString("outsider"), form.getString("agelimittype"), form.getString("agetimedesc")));
        // An outsider form is found by identity number alone, or by name plus phone; a different
        // name with the same phone is not a match.
        assertTrue(outsiders.checkOutsiderAppEdiForm("370102196505100011", "", ""));
        assertTrue(outsiders.checkOutsiderAppEdiForm("", "王五", "13800000000"));
        assertFalse(outsiders.checkOutsiderAppEdiForm("", "赵六", "13800000000"));

        // A process form is filled onto a fresh DynamicObject that was never stored, so the row
        // count stays at one while birthdate and picture are still populated.
        DynamicObject process = new AppEdiFormDomainService().buildProcessAppEdiFormDyn(person,
                new DynamicObject(EntityStore.type("soebs_appediform")));
        assertEquals("196601", process.getString("birthdate"));
        assertTrue(process.getString("picturefield").length() > 0);
        assertEquals(1, EntityStore.rows("soebs_appediform").size());
    }
}
