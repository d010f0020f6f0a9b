package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;

class BakCadreEventsTest {

    private final InnerCoordinateApplicationService api = new InnerCoordinateApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
    }

    private Map<String, Long> perInfo() {
        Map<String, Long> perInfo = new HashMap<>();
        perInfo.put("employeeId", 11L);
        perInfo.put("globalPersonId", 21L);
        return perInfo;
    }

    private List<DynamicObject> todos(String status) {
        return EntityStore.rows("soebs_bakcadretodolist").stream()
                .filter(t -> status.equals(t.getString("operatestatus"))).collect(Collectors.toList());
    }

    @Test
    void appointmentToATargetOpensAnAppointTodoAndQuitReplacesIt() {
        row("soecadm_araffair", "id", 91L, "ba_cadrecategory", 81L, "ba_postype", 1010L, "ba_company", 61L);

        api.cadmAppRemBakCadreConsumerApi(91L, "2", perInfo(), null);

        List<DynamicObject> open = todos("1");
        assertEquals(1, open.size());
        assertEquals("2", open.get(0).getString("eventsource"));
        assertEquals("1", open.get(0).getString("appointinfo"));
        assertEquals(1020L, open.get(0).getLong("quittype"));

        api.cadmAppRemBakCadreConsumerApi(null, "5", perInfo(), null);

        assertEquals(1, todos("4").size());
        DynamicObject quit = todos("1").get(0);
        assertEquals("5", quit.getString("eventsource"));
        assertEquals("0", quit.getString("appointinfo"));
        assertEquals(1010L, quit.getLong("quittype"));
    }

    @Test
    void otherCompanyGivesAnOtherTodoAndAPartTimePostIsSkipped() {
        row("soecadm_araffair", "id", 92L, "ba_cadrecategory", 82L, "ba_postype", 1020L, "ba_company", 66L);
        api.cadmAppRemBakCadreConsumerApi(92L, "3", perInfo(), null);
        assertEquals(0, EntityStore.rows("soebs_bakcadretodolist").size());

        row("soecadm_araffair", "id", 93L, "ba_cadrecategory", 82L, "ba_postype", 1010L, "ba_company", 66L);
        api.cadmAppRemBakCadreConsumerApi(93L, "3", perInfo(), null);
        DynamicObject todo = todos("1").get(0);
        assertEquals("3", todo.getString("eventsource"));
        assertEquals("0", todo.getString("appointinfo"));
        assertEquals(1030L, todo.getLong("quittype"));
        // The after company and org are 62 and 41, not the affair's company 66.
        assertEquals(62L, todo.getLong("aftercompany.id"));
        assertEquals(41L, todo.getLong("afterorg.id"));
    }

    @Test
    void transferInOutsideTheTargetsUpdatesTheFileOrOpensATodo() {
        assertTrue(api.cadmAppRemBakCadreConsumerApi(null, "7", perInfo(), 82L).isBoolenRes());
        DynamicObject file = EntityStore.find("soebs_bakcadrefile", 100L);
        assertEquals(62L, file.getLong("company.id"));
        assertEquals(51L, file.getLong("empposorgrel.id"));
        assertEquals(3, EntityStore.rows("soebs_bakcadrefile").size());
        assertEquals(0, EntityStore.rows("soebs_bakcadretodolist").size());

        assertTrue(api.cadmAppRemBakCadreConsumerApi(null, "6", perInfo(), 82L).isBoolenRes());
        DynamicObject todo = todos("1").get(0);
        assertEquals("6", todo.getString("eventsource"));
        assertEquals(1030L, todo.getLong("quittype"));
    }
}
