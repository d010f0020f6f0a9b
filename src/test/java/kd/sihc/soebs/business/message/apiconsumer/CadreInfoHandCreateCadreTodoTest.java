/*
 * Checks that hand-creating cadre to-dos yields a new file to-do only for an employee who has a
 * current cadre record and no effective cadre file. Employee 101 has a cadre record, an
 * appointment relation and an open to-do. Employee 102 has a cadre record but also an effective
 * file, and 103 has neither. Results are read in the order of the business objects passed in. The
 * store is cleared before each test, so row counts start from the seed.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.dto.request.HandCreateCadreTodoDTO;
import kd.sihc.soebs.common.constants.dto.request.NewCreateFileTodoBO;

class CadreInfoHandCreateCadreTodoTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        for (long id = 101L; id <= 103L; id++) {
            // Each global person id is the employee id plus 900, so employee 101 maps to 1001, the
            // value the new to-do is checked for.
            row("hrpi_employee", "id", id, "globalperson", id + 900L, "iscurrentversion", "1", "datastatus", "1");
        }
        row("hbss_cadrecategory", "id", 301L);
        row("haos_adminorghrf7", "id", 701L);
        row("haos_adminorghrf7", "id", 702L);
        row("hrpi_empcadre", "id", 201L, "employee", 101L, "cadretype", 301L, "appremoverel", 401L,
                "empposorgrel", 501L, "enddate", monthsFromNow(12), "iscurrentdata", true);
        row("hrpi_empcadre", "id", 202L, "employee", 102L, "cadretype", 301L, "appremoverel", 401L,
                "empposorgrel", 502L, "enddate", monthsFromNow(12), "iscurrentdata", true);
        row("hrpi_appointremoverel", "id", 401L, "employee", 101L, "assignment", 601L, "adminorg", 701L, "company", 702L);
        row("hrpi_empentrel", "id", 651L, "employee", 101L, "iscurrentdata", "1", "laborreltype", 901L, "laborrelstatus", 902L);
        row("soebs_cadrefile", "id", 2002L, "employee", 102L, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        // An earlier pending to-do for 101 from another event source; the test expects its
        // operatestatus to become 4 once the new to-do is made.
        row("soebs_cadretodolist", "id", 3001L, "employee", 101L, "operatestatus", "1", "eventsource", "3");
    }

    private static NewCreateFileTodoBO bo(long employeeId) {
        NewCreateFileTodoBO bo = new NewCreateFileTodoBO();
        bo.setEmployeeId(employeeId);
        // Every business object shares relation 401 (assignment 601) and orgs 701 and 702, so only
        // the employee id differs between them.
        bo.setAppRemRelDO(EntityStore.find("hrpi_appointremoverel", 401L));
        bo.setOrgDO(EntityStore.find("haos_adminorghrf7", 701L));
        bo.setManageOrgDO(EntityStore.find("haos_adminorghrf7", 702L));
        return bo;
    }

    @Test
    void createsNewFileTodoOnlyForCurrentCadresWithoutEffectiveFile() {
        List<HandCreateCadreTodoDTO> result = CadreInfoHandCreateCadreTodo.creatHandCreateCadreTodo(
                Arrays.asList(bo(101L), bo(102L), bo(103L)));

        assertEquals(Boolean.TRUE, result.get(0).isCreateCadreTodoSuccess());
        assertEquals(Boolean.FALSE, result.get(1).isCreateCadreTodoSuccess());
        assertEquals(Boolean.FALSE, result.get(2).isCreateCadreTodoSuccess());
        // Seeded to-do 3001 is read back after the call to see the status change, not the state
        // from the seed.
        assertEquals("4", EntityStore.find("soebs_cadretodolist", 3001L).getString("operatestatus"));
        List<DynamicObject> todos = EntityStore.rows("soebs_cadretodolist");
        assertEquals(2, todos.size());
        // The test takes the second row, after seeded 3001, as the to-do the call added, so two
        // rows in total means exactly one was created.
        DynamicObject todo = todos.get(1);
        assertEquals("10", todo.getString("eventsource"));
        assertEquals("1", todo.getString("todotype"));
        assertEquals("1", todo.getString("operatestatus"));
        assertEquals(1001L, todo.getLong("employee.globalperson.id"));
        assertEquals(702L, todo.getLong("manageorg.id"));
        assertEquals(601L, todo.getLong("assignment"));
    }
}
