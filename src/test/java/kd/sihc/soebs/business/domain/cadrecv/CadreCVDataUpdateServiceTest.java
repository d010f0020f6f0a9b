/*
 * Seeds a cadre through CadreCVSeed, saves a CV for id 41, and builds an approval form to compare
 * with that CV. getCadreCVCompareResult maps each CV entry name to whether it differs from the
 * form or the person data. The helper merges append only the rows the CV lacks and keep the rows
 * it already has.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVSeed;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDataHelperService;

class CadreCVDataUpdateServiceTest {

    private DynamicObject cv;

    @BeforeEach
    void seed() {
        EntityStore.clear();
        CadreCVSeed.seed("1", "CadreFieldJoin15Service");
        // Reloads the saved CV from the store by primary key, so the tests read the stored row.
        cv = EntityStore.find("soebs_cadrecv", ((DynamicObject) new CadreCVDataService().saveOrUpdateCadreCV(41L)).getPkValue());
        // the approval form: the CV's spouse, a mother and a classmate the CV lacks; a work row the
        // CV has (2018.01) and one it lacks (2010.01), dated as the form editor writes them
        row("soebs_appediform", "id", 51L, "resource", "0", "datastatus", "1", "modifytime", new Date(),
                "entryentity", List.of(entry("memtype", "1", "memberrel", named("配偶"), "menname", "李四",
                                "mempolstatus", named("群众"), "memunit", "某医院医生"),
                        entry("memtype", "1", "memberrel", named("母亲"), "menname", "王氏"),
                        entry("memtype", "2", "memberrel", named("同学"), "menname", "刘八")),
                "conentryentity", List.of(entry("contype", "1", "constartdate", new Date(118, 0, 1), "concontent", "总会计师"),
                        entry("contype", "2", "constartdate", new Date(110, 0, 1), "concontent", "挂职锻炼")));
    }

    private static DynamicObject named(String name) {
        // Gives the political-status entry the fixed id 1 so it can match a stored reference.
        // Other names get their string hash as a stable, repeatable id.
        return entry("id", "群众".equals(name) ? 1L : (long) name.hashCode(), "name", new LocaleString(name));
    }

    private static DynamicObject entry(Object... keyValues) {
        // Sets keys and values in pairs; an odd-length argument array would fail on the missing
        // value.
        DynamicObject entry = new DynamicObject(new DynamicObjectType("entry"));
        for (int i = 0; i < keyValues.length; i += 2) {
            entry.set((String) keyValues[i], keyValues[i + 1]);
        }
        return entry;
    }

    private static List<Object> values(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(r -> r.get(key)).collect(Collectors.toList());
    }

    @Test
    void entriesThatDifferFromTheApprovalForm() {
        // Only education matches the form. The work, family and social-relation entries each lack
        // a row the form has.
        assertEquals(Map.of("eduexpentry", false, "workexpentry", true, "familyentry", true, "socialrelentry", true),
                CadreCVDataUpdateService.getCadreCVCompareResult(cv));

        // Adding a person education row that the CV does not hold flips education to differing.
        row("hrpi_pereduexp", "id", 1102L, "employee", 11L, "admissiondate", CadreCVSeed.date(2005, 9, 1));
        assertEquals(true, CadreCVDataUpdateService.getCadreCVCompareResult(cv).get("eduexpentry"));
    }

    @Test
    void mergeAppendsOnlyWhatTheCVLacks() {
        List<Map<String, Object>> work = CadreCVDataHelperService.cadreEmpposorgrelDataCV(cv.getDynamicObjectCollection("workexpentry"), 41L);
        // The CV's two work rows come first, then the form's missing row. The form row the CV
        // already has is not added twice.
        assertEquals(List.of("甲公司财务处会计", "某集团财务部总会计师", "挂职锻炼"), values(work, "wworkunitposition"));

        // The spouse comes from the CV's own single fields, not from an entry row.
        Map<String, Object> spouse = new HashMap<>();
        spouse.put("srelationship", "配偶");
        spouse.put("sfullname", cv.getString("sfullname"));
        spouse.put("politicalstatus", cv.getLong("politicalstatus"));
        spouse.put("sworkunitposition", cv.getString("sworkunitposition"));
        List<Map<String, Object>> family = CadreCVDataHelperService.cadreFamilyInfoDataCV(spouse,
                cv.getDynamicObjectCollection("othmementry"), "0", 41L, "2024-02-01 00:00:00");
        // Order is spouse, then the existing family row, then the form's mother. The form's spouse
        // is not duplicated.
        assertEquals(List.of("李四", "张老", "王氏"), values(family, "omfullname"));
        // With no spouse, an empty time string and the "1" mode, only the form's classmate is
        // added to the social relations.
        assertEquals(List.of("刘八"), values(CadreCVDataHelperService.cadreFamilyInfoDataCV(null,
                cv.getDynamicObjectCollection("socialrelentry"), "1", 41L, ""), "srfullname"));
    }
}
