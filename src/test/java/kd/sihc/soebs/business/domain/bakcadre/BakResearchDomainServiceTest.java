/*
 * Covers how BakResearchDomainService picks and orders a research plan's scope of admin orgs. Orgs
 * are seeded with structure long numbers split by "!": 10 is 01!02 with children 11 and 12 and
 * grandchild 13 (01!02!01!01) under 11, and 20 is 01!03 with child 21. Org 12 is rewritten as
 * disabled, and the current user 77 is linked to employee 1 in org 10. planView gives a fresh
 * unsaved plan form, and scope reads the admin org ids of its replanentry rows in order.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;

class BakResearchDomainServiceTest {

    private final BakResearchDomainService service = new BakResearchDomainService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        ResearchSeeds.references();
        String[] numbers = {"01!02", "01!02!01", "01!02!02", "01!02!01!01"};
        for (int i = 0; i < numbers.length; i++) {
            ResearchSeeds.org(10L + i, numbers[i]);
        }
        // Rewrites org 12 with businessstatus 0, so the scope built below leaves it out.
        row("haos_adminorghrf7", "id", 12L, "businessstatus", "0");
        ResearchSeeds.org(20L, "01!03");
        ResearchSeeds.org(21L, "01!03!01");
        ResearchSeeds.employee(1L, "Li", 10L);
        // The current user must match the hrpi_personuserrel row on the next line, so the service
        // can find employee 1 and from it org 10.
        RequestContext.get().setCurrUserId(77L);
        row("hrpi_personuserrel", "id", 88L, "employee", 1L, "user", 77L);
    }

    private static FormView planView() {
        return new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_researchplan")));
    }

    private static List<Long> scope(FormView view) {
        return view.getModel().getEntryEntity("replanentry").stream()
                .map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toList());
    }

    @Test
    void newPlanTakesTheUsersCompanyAndItsFirstLevelOrgs() {
        FormView view = planView();
        service.initBelowOrg(view);
        // The plan's own org becomes 10, the company of the current user's employee.
        assertEquals(10L, view.getModel().getDataEntity().getLong("beloworg.id"));

        service.initAdminOrg(view);
        // Worked case: below org 10 yields [10, 11], the org itself plus enabled direct children;
        // 12 is disabled and 13 sits two levels down.
        assertEquals(Arrays.asList(10L, 11L), scope(view));

        DynamicObject oldOrg = view.getModel().getDataEntity().getDynamicObject("beloworg");
        view.getModel().setValue("beloworg", 20L);
        // The change event carries the old org, so the service can ask before replacing the scope;
        // the first assertion shows a confirm was raised.
        service.changedBelowOrg(view, new PropertyChangedArgs(new ChangeData(oldOrg)));
        assertEquals(1, view.getConfirms().size());
        // Answering Yes rebuilds the scope from the new below org: 20 and its child 21.
        service.callBackClearAdminOrg(view, new MessageBoxClosedEvent(this, "Yes"));
        assertEquals(Arrays.asList(20L, 21L), scope(view));
    }

    @Test
    void scopeIsCheckedAndSortedByStructure() {
        FormView view = planView();
        for (long orgId : new long[]{13L, 20L, 11L}) {
            view.getModel().getEntryEntity("replanentry").addNew().set("adminorg", orgId);
        }
        service.sortReplanEntry(view);
        // Entries added as 13, 20, 11 come back as 20, 11, 13, the order the service sets from the
        // org structure.
        assertEquals(Arrays.asList(20L, 11L, 13L), scope(view));

        DynamicObject plan = view.getModel().getDataEntity();
        plan.set("id", 500L);
        // The plan is stored under id 500 so checkAdminOrgPower can load it by id; an empty result
        // means no org in it is reported.
        EntityStore.put("soebs_researchplan", plan);
        assertTrue(service.checkAdminOrgPower(500L, "soebs").isEmpty());
        // queryAdminOrgByIds returns the orgs in structure order, not in the order the ids were
        // given.
        assertEquals(Arrays.asList(20L, 13L), service.queryAdminOrgByIds(Arrays.asList(13L, 20L)).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList()));
    }
}
