/*
 * Builds plan 500 with all four content flags set and two replanentry rows: org 10 lists employees
 * 1 and 2, and org 20 lists employee 3. The plan is then started with a map from org id to
 * recipient ids. The test reads back one task per entry, in entry order. It also checks one
 * researcher record per listed employee who has a main position.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.domain.bakcadre.ResearchSeeds;

class ResearchApplicationServiceTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        ResearchSeeds.references();
        ResearchSeeds.org(10L, "01!02");
        ResearchSeeds.org(20L, "01!03");
        DynamicObject plan = new DynamicObject(EntityStore.type("soebs_researchplan"));
        plan.set("id", 500L);
        plan.set("researchmeet", true);
        plan.set("personfilereview", true);
        plan.set("baktraininfo", true);
        plan.set("baksurvey", true);
        ResearchSeeds.employee(1L, "emp1", 10L);
        ResearchSeeds.employee(2L, "emp2", 10L);
        ResearchSeeds.employee(3L, "emp3", 20L);
        addOrg(plan, 10L, 1L, 2L);
        addOrg(plan, 20L, 3L);
        EntityStore.put("soebs_researchplan", plan);
    }

    /**
     * Entries hold the stored org and employee objects rather than bare ids, so reads through the
     * plan see their fields.
     */
    private static void addOrg(DynamicObject plan, long orgId, long... employeeIds) {
        DynamicObject entry = plan.getDynamicObjectCollection("replanentry").addNew();
        entry.set("adminorg", EntityStore.find("haos_adminorghrf7", orgId));
        for (long employeeId : employeeIds) {
            entry.getDynamicObjectCollection("replanentity").addNew().set("employee", EntityStore.find("hrpi_employee", employeeId));
        }
    }

    @Test
    void startingAPlanMakesOneTaskPerOrgAndOneResearcherPerEmployee() {
        // emp4 has no main position: listed on the task, with no researcher record
        row("hrpi_employee", "id", 4L, "name", "emp4", "iscurrentversion", "1", "datastatus", "1");
        // emp4 joins the second entry, org 20, so that task lists two researchers while only three
        // researcher records are made in all.
        EntityStore.find("soebs_researchplan", 500L).getDynamicObjectCollection("replanentry").get(1)
                .getDynamicObjectCollection("replanentity").addNew().set("employee", EntityStore.find("hrpi_employee", 4L));
        // Only org 10 has a recipient, 9001; org 20 has no key, and its task gets no recipient.
        new ResearchApplicationService().startResearchPlan(Collections.singletonList(500L), Map.of(10L, List.of(9001L)));

        List<DynamicObject> tasks = EntityStore.rows("soebs_researchtask");
        assertEquals(2, tasks.size());
        DynamicObject task = tasks.get(0);
        // First task fields joined with bars: number RESEARCHTASK000001, taskstatus 0, plan 500,
        // researchformatid ,0,2, and reportcontent ,0,3, each list with commas at both ends.
        assertEquals("RESEARCHTASK000001|0|500|,0,2,|,0,3,", task.getString("number") + "|" + task.getString("taskstatus")
                + "|" + task.getLong("researchplan") + "|" + task.getString("researchformatid") + "|" + task.getString("reportcontent"));
        assertEquals(2, task.getDynamicObjectCollection("researcher").size());
        assertEquals(1, task.getDynamicObjectCollection("recipient").size());
        assertEquals(9001L, task.getDynamicObjectCollection("recipient").get(0).getLong("fbasedataid_id"));
        assertEquals(0, tasks.get(1).getDynamicObjectCollection("recipient").size());
        assertEquals(2, tasks.get(1).getDynamicObjectCollection("researcher").size());

        List<DynamicObject> researchers = EntityStore.rows("soebs_researchernew");
        assertEquals(3, researchers.size());
        DynamicObject first = researchers.get(0);
        // The first researcher points at the first task. It carries emp1's name, seniority 3.4
        // from the seeded person, personsource 0, surverystatus A, and baktraininfo true as set on
        // the plan.
        assertEquals(task.getLong("id") + "|emp1|3.4|0|A|true", first.getLong("researchtask") + "|" + first.getString("fullname")
                + "|" + first.getString("seniority") + "|" + first.getString("personsource") + "|" + first.getString("surverystatus")
                + "|" + first.getBoolean("baktraininfo"));
        // emp3 is the third record and belongs to the second task, which shows tasks follow entry
        // order.
        assertEquals(tasks.get(1).getLong("id"), researchers.get(2).getLong("researchtask"));
        // Starting the plan sets its filestatus to 1.
        assertEquals("1", EntityStore.find("soebs_researchplan", 500L).getString("filestatus"));
    }
}
