/*
 * Checks that stored edit forms turn into Person objects through genPersonObjectByDyn and export
 * through appointEditorUrl. One person gives an lrmx file that AppEdiFormService.buildPersonObj
 * reads back, and several persons give one zip. setUp clears EntityStore and sets line.separator
 * to "\n", the line end the resume assertion expects.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.formservice.AppEdiFormService;

class AppointEdiFormHelperTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        System.setProperty("line.separator", "\n");
    }

    private static DynamicObject storedForm(String name, String number) {
        // Birth date is stored as six-digit year and month, the age time as a timestamp, and
        // agelimittype "0" selects the age-limit text read back later.
        DynamicObject form = row("soebs_appediform", "username", name, "personnum", number, "birthdate", "196505",
                "picturefield", "photo/zs.jpg", "agetime", PersonSeed.ts("2025-07-01"), "agelimittype", "0");
        // A resume line with a start date but no end date; it is expected back as the start month,
        // "--", space padding and the content.
        DynamicObject line = form.getDynamicObjectCollection("conentryentity").addNew();
        line.set("constartdate", PersonSeed.ts("2015-03-01"));
        line.set("concontent", "某集团办公室主任");
        form.getDynamicObjectCollection("entryentity").addNew().set("menname", "李梅");
        // The second family entry is left empty and is expected to be dropped, leaving one member.
        form.getDynamicObjectCollection("entryentity").addNew();
        return form;
    }

    @Test
    void oneFormExportsToLrmxThatReadsBack() {
        byte[] photo = PersonSeed.photo();
        List<Person> persons = AppointEdiFormHelper.genPersonObjectByDyn(List.of(storedForm("张三", "E001")), "2");

        String url = AppointEditorHelper.appointEditorUrl(persons);

        assertTrue(url.contains("billtype=soebs_appedirecord"));
        Person back = new AppEdiFormService().buildPersonObj(url);
        // The age timestamp comes back as year and month only, and age-limit type "0" comes back
        // as the stored text.
        assertEquals("张三|202507|改革前任职年龄界限为60岁", back.getXingMing() + "|" + back.getDaoLingNianYue() + "|"
                + back.getGaiGeQianRenZhiNianLingJieXian());
        assertEquals("2015.03--         某集团办公室主任\n", back.getJianLi());
        assertEquals(1, back.getJiaTingChengYuan().size());
        // The portrait at picturefield's path is uploaded by PersonSeed.photo and expected back as
        // base64 of the same bytes.
        assertArrayEquals(photo, Base64.getDecoder().decode(back.getZhaoPian()));
    }

    @Test
    void severalFormsExportToOneZipWithDistinctNames() throws Exception {
        List<Person> persons = AppointEdiFormHelper.genPersonObjectByDyn(List.of(storedForm("张三", "E001"),
                storedForm("张三", "E001"), storedForm("王五", "")), "3");

        String url = AppointEditorHelper.appointEditorUrl(persons);

        List<String> names = new ArrayList<>();
        // The returned URL is a key into the temp file cache, from which the zip is read.
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // Files are named name_number.lrmx; a repeat gets "(1)"; an empty number gives "外部人员"
        // followed by the name.
        assertEquals(List.of("张三_E001.lrmx", "张三_E001(1).lrmx", "外部人员王五.lrmx"), names);
    }
}
