/*
 * Tests MapRelHandleDomainServiceImpl. It builds target-form objects from a source bill, its entry
 * rows and its sub-entry rows. It follows mapping-target rows (soebs_mapreltgt: map type, source
 * entry and sub-entry, target entry) and field rows (soebs_maprelfld: field map type, source
 * field, target field, fixed value). Each test builds the source and mapping rows in memory, calls
 * one handler method and reads the (form, objects) pairs of the MapRelHandleResVal. Current user 7
 * is set so the creator on generated bills can be checked.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;

class MapRelHandleDomainServiceImplTest {

    private final MapRelHandleDomainServiceImpl service = new MapRelHandleDomainServiceImpl();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * The arguments alternate field name and value; an odd count fails with
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static DynamicObject obj(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(EntityStore.type(entity));
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * Appends a row to the named collection of the parent, so it builds sub-entry rows too when
     * the parent is an entry row.
     */
    private static DynamicObject addRow(DynamicObject parent, String entry, Object... kv) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    /** A mapping-target row of target form soebs_tgtbill. */
    private static DynamicObject tgt(long id, String mapType, Object... kv) {
        // The fixed id, maptype and tgtform come first and the extra pairs are set after them, so
        // an extra pair with the same key would override them.
        List<Object> all = new ArrayList<>(Arrays.asList("id", id, "maptype", mapType, "tgtform", "soebs_tgtbill"));
        all.addAll(Arrays.asList(kv));
        return obj("soebs_mapreltgt", all.toArray());
    }

    /**
     * The mapreltgt value ties the field row to the target row with that id.
     */
    private static DynamicObject fld(long tgtId, String fldMapType, String srcFld, String tgtFld, Object tgtValue) {
        return obj("soebs_maprelfld", "mapreltgt", tgtId, "fldmaptype", fldMapType, "srcfld", srcFld,
            "tgtfld", tgtFld, "tgtvalue", tgtValue);
    }

    /**
     * Asserts there is exactly one result pair and that it is for soebs_tgtbill, then returns its
     * objects.
     */
    private static List<DynamicObject> only(MapRelHandleResVal resVal) {
        assertEquals(1, resVal.getTgtFormObjPairList().size());
        assertEquals("soebs_tgtbill", resVal.getTgtFormObjPairList().get(0).getLeft());
        return resVal.getTgtFormObjPairList().get(0).getRight();
    }

    /**
     * Collectors.toList keeps null values, which the apostpattern assert depends on.
     */
    private static List<Object> values(List<DynamicObject> rows, String field) {
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void mapRelHandleMapsBillEntryAndSubEntryOntoOneTarget() {
        // The same field names exist on source and target. Remark arrives with no field row, memo
        // is overwritten with null by its fixed-value row, and org is left out because of its E
        // row.
        EntityStore.type("soebs_srcbill").declare("remark", null).declare("memo", null).declare("org", null);
        EntityStore.type("soebs_tgtbill").declare("remark", null).declare("memo", null).declare("org", null);
        // The dotted source path reads through the nested relation; its boolean true is expected
        // as "1" on the target.
        DynamicObject src = obj("soebs_srcbill", "name", "N1", "remark", "R", "memo", "M", "org", 5L,
            "mappremrel", obj("hrpi_appointremoverel", "isprimappoint", true));
        DynamicObject e1 = addRow(src, "entryentity", "person", 11L);
        addRow(e1, "subentryentity", "skill", "s1");
        addRow(e1, "subentryentity", "skill", "s2");
        addRow(src, "entryentity", "person", 12L);
        // All three targets share the same target form, so their output merges into one bill.
        List<DynamicObject> tgts = Arrays.asList(tgt(1L, "A"),
            tgt(2L, "B", "srcentry", "entryentity", "tgtentry", "tentry"),
            tgt(4L, "D", "srcentry", "entryentity", "srcsubentry", "subentryentity", "tgtentry", "tentry",
                "tgtsubentry", "tsub"));
        List<DynamicObject> flds = Arrays.asList(fld(1L, "A", "name", "title", null),
            fld(1L, "A", "mappremrel.isprimappoint", "isprimappoint", null),
            fld(1L, "B", null, "status", "X"), fld(1L, "B", null, "memo", "null"), fld(1L, "E", "org", null, null),
            fld(2L, "A", "person", "tperson", null), fld(2L, "C", "name", "billname", null),
            fld(4L, "A", "skill", "tskill", null), fld(4L, "D", "name", "billname2", null));

        List<DynamicObject> out = only(service.mapRelHandle(src, flds, Map.of("soebs_tgtbill", tgts)));

        assertEquals(1, out.size());
        DynamicObject bill = out.get(0);
        assertEquals("N1", bill.get("title"));
        assertEquals("1", bill.get("isprimappoint"));
        assertEquals("X", bill.get("status"));
        assertEquals("R", bill.get("remark"));
        assertNull(bill.get("memo"));
        assertFalse(bill.values().containsKey("org"));
        assertEquals("A", bill.get("billstatus"));
        assertEquals(7L, bill.getLong("creator"));
        // Generated bills are expected to get status A, user 7 as creator and a bill number of
        // TGTBILL followed by six digits.
        assertTrue(bill.getString("billno").matches("TGTBILL\\d{6}"));
        List<DynamicObject> entries = bill.getDynamicObjectCollection("tentry");
        assertEquals(Arrays.asList(11L, 12L), values(entries, "tperson"));
        // The C field row of the entry target copies the bill-level name into each entry row, and
        // the D row of the sub-entry target does the same for sub rows.
        assertEquals("N1", entries.get(1).get("billname"));
        List<DynamicObject> subs = entries.get(0).getDynamicObjectCollection("tsub");
        assertEquals(Arrays.asList("s1", "s2"), values(subs, "tskill"));
        assertEquals("N1", subs.get(1).get("billname2"));
        // The second entry has no sub rows, so its tsub collection stays empty.
        assertEquals(0, entries.get(1).getDynamicObjectCollection("tsub").size());
    }

    @Test
    void mapRelHandleMakesOneTargetPerEntryOrSubEntryRow() {
        DynamicObject src = obj("soebs_srcbill", "name", "N1");
        DynamicObject e1 = addRow(src, "entryentity", "person", 11L, "pattern", "3");
        addRow(e1, "subentryentity", "skill", "s1");
        DynamicObject e2 = addRow(src, "entryentity", "person", 12L, "pattern", "1");
        addRow(e2, "subentryentity", "skill", "s2");
        addRow(e2, "subentryentity", "skill", "s3");
        // The results are read by index, so a LinkedHashMap keeps soebs_tgtbill first and
        // soebs_subbill second.
        Map<String, List<DynamicObject>> tgtMap = new LinkedHashMap<>();
        tgtMap.put("soebs_tgtbill", Arrays.asList(tgt(1L, "A"), tgt(2L, "B", "srcentry", "entryentity", "tgtentry", "tentry"),
            tgt(3L, "C", "srcentry", "entryentity")));
        tgtMap.put("soebs_subbill", List.of(obj("soebs_mapreltgt", "id", 5L, "maptype", "E", "tgtform", "soebs_subbill",
            "srcentry", "entryentity", "srcsubentry", "subentryentity")));
        List<DynamicObject> flds = Arrays.asList(fld(1L, "A", "name", "title", null),
            fld(2L, "A", "person", "tperson", null), fld(3L, "A", "person", "employee", null),
            fld(5L, "A", "skill", "skill", null), fld(5L, "C", "pattern", "apostpattern", null),
            fld(5L, "D", "name", "title", null));

        MapRelHandleResVal resVal = service.mapRelHandle(src, flds, tgtMap);

        List<DynamicObject> bills = resVal.getTgtFormObjPairList().get(0).getRight();
        // Target 3 has a source entry but no target entry, so it makes one bill per entry row.
        // Each bill also gets the title from target 1.
        assertEquals(Arrays.asList(11L, 12L), values(bills, "employee"));
        assertEquals(Arrays.asList("N1", "N1"), values(bills, "title"));
        assertEquals(12L, bills.get(1).getDynamicObjectCollection("tentry").get(0).getLong("tperson"));
        // The second bill's tentry holds only the entry row that bill came from, not both rows.
        assertEquals(1, bills.get(1).getDynamicObjectCollection("tentry").size());
        List<DynamicObject> subBills = resVal.getTgtFormObjPairList().get(1).getRight();
        assertEquals(Arrays.asList("s1", "s2", "s3"), values(subBills, "skill"));
        // Sub row s1 sits under the entry with pattern 3 and comes out null, while s2 and s3 sit
        // under the entry with pattern 1 and keep it.
        assertEquals(Arrays.asList(null, "1", "1"), values(subBills, "apostpattern"));
        assertEquals(Arrays.asList("N1", "N1", "N1"), values(subBills, "title"));
        // Each of the three sub bills gets its own bill number.
        assertEquals(3, values(subBills, "billno").stream().distinct().count());
    }

    @Test
    void batchAppRemMapRelHandleSplitsRowsAndMergesPerPerson() {
        DynamicObject src = obj("soebs_srcbill", "name", "N1");
        addRow(src, "apprementry", "employee", 11L, "appremtype", "1", "submitstatus", "A", "pos", 1L);
        addRow(src, "apprementry", "employee", 11L, "appremtype", "2", "submitstatus", "A", "pos", 2L);
        // Employee 12's only row has submitstatus B, and the expected output has no bill for 12.
        addRow(src, "apprementry", "employee", 12L, "appremtype", "1", "submitstatus", "B", "pos", 3L);
        addRow(src, "apprementry", "employee", 13L, "appremtype", "2", "submitstatus", "A", "pos", 4L);
        List<DynamicObject> tgts = Arrays.asList(tgt(1L, "C", "srcentry", "apprementry"),
            tgt(2L, "B", "srcentry", "apprementry", "tgtentry", "aentryentity"),
            tgt(3L, "B", "srcentry", "apprementry", "tgtentry", "rentryentity"));
        List<DynamicObject> flds = Arrays.asList(fld(1L, "A", "employee", "employee", null),
            fld(2L, "A", "pos", "apos", null), fld(3L, "A", "pos", "rpos", null));

        List<DynamicObject> out = only(service.batchAppRemMapRelHandle(src, flds, Map.of("soebs_tgtbill", tgts)));

        // toMap throws on a repeated key, so this also asserts one bill per employee.
        Map<Long, DynamicObject> byPerson = out.stream().collect(Collectors.toMap(o -> o.getLong("employee"), o -> o));
        assertEquals(2, byPerson.size());
        DynamicObject both = byPerson.get(11L);
        // Employee 11 has rows of both types and is merged into one bill with appremtype 0. The
        // type 1 row goes to aentryentity and the type 2 row to rentryentity.
        assertEquals("0", both.get("appremtype"));
        assertEquals(List.of(1L), values(both.getDynamicObjectCollection("aentryentity"), "apos"));
        assertEquals(List.of(2L), values(both.getDynamicObjectCollection("rentryentity"), "rpos"));
        assertEquals("2", byPerson.get(13L).get("appremtype"));
        assertEquals(List.of(4L), values(byPerson.get(13L).getDynamicObjectCollection("rentryentity"), "rpos"));
        // The split and merge must not remove rows from the source entry.
        assertEquals(4, src.getDynamicObjectCollection("apprementry").size());
    }

    @Test
    void preActivityMapRelHandleGroupsAppointmentsAndRemovalsPerPerson() {
        DynamicObject src = obj("soebs_srcbill", "pattern", "1");
        addRow(src, "entryentity", "employee", 11L, "pos", 1L, "relid", 5L);
        addRow(src, "entryentity", "employee", 11L, "pos", 2L, "relid", 3L);
        addRow(src, "entryentity", "employee", 11L, "pos", 6L, "relid", 5L);
        addRow(src, "entryentity", "employee", 12L, "pos", 4L, "relid", 5L);
        List<DynamicObject> tgts = Arrays.asList(tgt(1L, "C", "srcentry", "entryentity"),
            tgt(2L, "B", "srcentry", "entryentity", "tgtentry", "aentryentity"),
            tgt(3L, "B", "srcentry", "entryentity", "tgtentry", "rentryentity"));
        List<DynamicObject> flds = Arrays.asList(fld(1L, "A", "employee", "employee", null),
            fld(1L, "A", "employee", "appremper", null), fld(1L, "A", "pos", "motpreposition", null),
            fld(1L, "C", "pattern", "apostpattern", null), fld(2L, "A", "pos", "apos", null),
            fld(3L, "A", "relid", "rempposorgrelid", null));

        // The same mapping runs twice, once with the flag true and once with false, and each run
        // gives one bill per employee.
        List<DynamicObject> app = only(service.preActivityMapRelHandle(src, flds, Map.of("soebs_tgtbill", tgts), true));
        List<DynamicObject> rem = only(service.preActivityMapRelHandle(src, flds, Map.of("soebs_tgtbill", tgts), false));

        DynamicObject app11 = app.stream().filter(o -> o.getLong("employee") == 11L).findFirst().get();
        assertEquals(2, app.size());
        assertEquals(List.of(1L, 2L, 6L), values(app11.getDynamicObjectCollection("aentryentity"), "apos"));
        // The motpreposition field mapping fills the motprepos collection with positions 1, 2 and
        // 6 in row order, and the plain field stays null.
        assertEquals(List.of(1L, 2L, 6L), values(app11.getDynamicObjectCollection("motprepos"), "fbasedataid_id"));
        assertNull(app11.get("motpreposition"));
        DynamicObject rem11 = rem.stream().filter(o -> o.getLong("employee") == 11L).findFirst().get();
        assertEquals(2, rem.size());
        // Employee 11's rows carry relids 5, 3, 5, but the expected list is [3, 5], so duplicates
        // collapse and the order differs from the source.
        assertEquals(List.of(3L, 5L), values(rem11.getDynamicObjectCollection("rentryentity"), "rempposorgrelid"));
    }
}
