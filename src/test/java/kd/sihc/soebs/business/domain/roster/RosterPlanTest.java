/*
 * Tests the display-plan and report-plan domain services against the in-memory store, with user 77
 * set as the current user. The first test builds a display plan whose detail entries repeat a
 * node. The second seeds report plans for a preset, the current user, another user and a
 * rapid-access type, then checks the name clash test, plan lists, default plan and delete.
 */
package kd.sihc.soebs.business.domain.roster;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.enums.ReportTypeEnum;

class RosterPlanTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // User 77 is the owner whose plans count as the current user's.
        RequestContext.get().setCurrUserId(77L);
    }

    @Test
    void displayPlanGivesFieldsInEntryOrder() {
        DynamicObject plan = new DynamicObject(EntityStore.type("soebs_displayplan"));
        plan.set("id", 5L);
        // Each alias adds the entry count after addNew, so the aliases are name1, org2 and name3.
        for (String node : new String[]{"name", "org", "name"}) {
            DynamicObject entry = plan.getDynamicObjectCollection("detailshowentity").addNew();
            entry.set("shownodeid", node);
            entry.set("displayalias", node + plan.getDynamicObjectCollection("detailshowentity").size());
        }
        EntityStore.put("soebs_displayplan", plan);
        // The repeated node keeps its first position, but the later alias name3 replaces name1.
        assertEquals("{name=name3, org=org2}", ReportDisplayDomainService.getField(5L).toString());
        // There is one config per distinct node, and an unknown plan id gives an empty result, not
        // null.
        assertEquals(2, ReportDisplayDomainService.getConfigs(5L).size());
        assertTrue(ReportDisplayDomainService.getConfigs(6L).isEmpty());
    }

    @Test
    void reportPlansOfTheUserAndThePreset() {
        String rapid = ReportTypeEnum.REPORTRAPIDACCESS.getType();
        row("soebs_reportplan", "id", 1L, "type", "1", "name", "preset", "issyspreset", true, "createtime", new Date(3L));
        row("soebs_reportplan", "id", 2L, "type", "1", "name", "mine", "issyspreset", false, "person", 77L, "createtime", new Date(1L));
        row("soebs_reportplan", "id", 3L, "type", "1", "name", "theirs", "issyspreset", false, "person", 78L);
        row("soebs_reportplan", "id", 4L, "type", rapid, "name", "shared", "issyspreset", false, "person", 78L);
        // A name clash counts only against a different plan id of the same user. Another user's
        // name counts only for the rapid-access type, as the "theirs" and "shared" cases show.
        assertTrue(ReportPlanDomainService.isExist("1", "mine", 9L, null));
        assertFalse(ReportPlanDomainService.isExist("1", "mine", 2L, null));
        assertFalse(ReportPlanDomainService.isExist("1", "theirs", 9L, null));
        assertTrue(ReportPlanDomainService.isExist(rapid, "shared", 9L, null));
        // The preset plan is first in the list, and the other user's type-1 plan is left out,
        // giving two.
        assertEquals(1L, ReportPlanDomainService.getUserPlan("1", null)[0].getLong("id"));
        assertEquals(2, ReportPlanDomainService.getUserPlan("1", null).length);
        assertEquals(1L, ReportPlanDomainService.getDefaultPlan("1").getLong("id"));
        // Plan id 8 has no row, so there is no default plan.
        assertNull(ReportPlanDomainService.getDefaultPlan("1", 8L));
        ReportPlanDomainService.delete(2L);
        assertNull(EntityStore.find("soebs_reportplan", 2L));
    }
}
