/*
 * Builds a request with bill number, dispatch bill number, org, person and office infos, and calls
 * createCadreProbation. The method writes one soebs_cadreprobation bill with an office entry per
 * info, takes its probation dates from the office data, and answers with a success flag. On
 * failure the exception is returned under message and no bill is written.
 */
package kd.sihc.soebs.business.domain.probation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class CadreProbationBillServiceImplTest {

    private final ICadreProbationBillService service = new CadreProbationBillServiceImpl();

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    /**
     * probationmonth is an Object so the tests can pass an Integer, a String and null.
     */
    private static Map<String, Object> office(long position, String effectivedate, Object probationmonth) {
        Map<String, Object> office = new HashMap<>();
        office.put("position", position);
        office.put("cadrecategory", 301L);
        office.put("effectivedate", effectivedate);
        office.put("probationmonth", probationmonth);
        return office;
    }

    private static Map<String, Object> param(List<Map<String, Object>> officeInfos) {
        Map<String, Object> param = new HashMap<>();
        param.put("billNo", "KC-1");
        param.put("dispbillno", "DD-7");
        param.put("org", 100000L);
        param.put("empperson", 101L);
        param.put("officeInfos", officeInfos);
        return param;
    }

    @Test
    void createsProbationBillWithOfficeEntries() {
        // Three offices: months given as an int, months given as a string, and one with neither
        // date nor months.
        Map<String, Object> result = service.createCadreProbation(param(Arrays.asList(
                office(703L, "2024-03-01", 6), office(704L, "2024-05-10", "12"), office(705L, null, null))));

        assertEquals(true, result.get("success"));
        DynamicObject bill = EntityStore.rows("soebs_cadreprobation").get(0);
        assertEquals("KC-1", bill.getString("billno"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals("A", bill.getString("bussinessstatus"));
        assertEquals("DD-7", bill.getString("dispbillno"));
        assertEquals(101L, bill.getLong("empperson"));
        // The second office supplies the start date: it is both the later of the two dates and the
        // last one given.
        assertEquals("2024-05-10", HRDateTimeUtils.format(bill.getDate("lasttruestartdate")));
        // The string "12" from that office is read as a twelve-month period.
        assertEquals(12, bill.getInt("probationperiod"));
        // The expected end is twelve months after the start date.
        assertEquals("2025-05-10", HRDateTimeUtils.format(bill.getDate("preprobation")));
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("officeentry");
        assertEquals(3, entries.size());
        assertEquals(704L, entries.get(1).getLong("position"));
        // Every entry takes its category from its info, including the one with no date.
        assertEquals(301L, entries.get(2).getLong("cadrecategory"));
        // The bill can be found by its primary key.
        assertEquals(1, service.queryByCondition(Arrays.asList(bill.getPkValue())).length);
        // The bill can also be found by dispatch bill number and person.
        assertEquals(bill.getPkValue(), new CadreProbationBillServiceImpl().queryCadreProbationByDispbillnoAndEmpperson("DD-7", 101L)[0].getPkValue());
    }

    @Test
    void missingOfficeInfosFailsWithTheException() {
        // With no office infos the call fails inside the service and reports that failure in its
        // result map rather than throwing.
        Map<String, Object> result = service.createCadreProbation(param(null));

        assertEquals(false, result.get("success"));
        assertInstanceOf(Exception.class, result.get("message"));
        assertTrue(EntityStore.rows("soebs_cadreprobation").isEmpty());
    }
}
