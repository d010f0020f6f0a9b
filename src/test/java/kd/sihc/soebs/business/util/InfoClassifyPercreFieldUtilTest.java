/*
 * Checks how credential types are given layouts. Enabled, audited types from hbss_credentialstype
 * join the field map, and those without a fixed layout go to the other list. The default map is
 * expected to stay unchanged by the query.
 */
package kd.sihc.soebs.business.util;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sdk.hr.hspm.common.entity.InfoclassifyPercreField;

class InfoClassifyPercreFieldUtilTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // Only 1010 and 2001 are enabled with status C; 2002 is disabled and 2003 has status A.
        row("hbss_credentialstype", "id", 1010L, "enable", "1", "status", "C");
        row("hbss_credentialstype", "id", 2001L, "enable", "1", "status", "C");
        row("hbss_credentialstype", "id", 2002L, "enable", "0", "status", "C");
        row("hbss_credentialstype", "id", 2003L, "enable", "1", "status", "A");
    }

    @Test
    void enabledAuditedTypesWithoutAFixedLayoutGetTheOtherLayout() {
        Map<Long, InfoclassifyPercreField> fieldMap = InfoClassifyPercreFieldUtil.buildFieldMap();
        List<Long> otherList = InfoClassifyPercreFieldUtil.buildOtherFieldList();

        // 16 is the 15 entries of the default map plus queried type 2001.
        assertEquals(16, fieldMap.size());
        assertTrue(fieldMap.containsKey(2001L));
        assertFalse(fieldMap.containsKey(2002L) || fieldMap.containsKey(2003L));
        // The other list also holds 1150, which is not among the seeded rows, ahead of 2001.
        assertEquals(List.of(1150L, 2001L), otherList);
        // the shared default map does not gain the queried type
        assertEquals(15, InfoClassifyPercreFieldUtil.DEFAULT_TYPE_FIELD_MAP.size());
    }
}
