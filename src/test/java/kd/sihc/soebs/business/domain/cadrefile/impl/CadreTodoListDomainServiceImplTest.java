/*
 * Exercises the cadre to-do lifecycle: create, ignore, invalidate, finish transfer and finish
 * quit, each judged by the operatestatus left in the store. The assertions show "1" for open, "2"
 * for finished, "3" for ignored and "4" for invalid. Each operation picks its rows by person,
 * event source or to-do type and leaves all other rows alone.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class CadreTodoListDomainServiceImplTest {

    private final CadreTodoListDomainServiceImpl service = new CadreTodoListDomainServiceImpl();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 101L, "globalperson", 1001L);
        row("hrpi_employee", "id", 102L, "globalperson", 1002L);
        // To-dos 1 to 3 belong to employee 101 (global person 1001) with different sources, types
        // and statuses; to-do 4 belongs to employee 102.
        row("soebs_cadretodolist", "id", 1L, "employee", 101L, "operatestatus", "1", "eventsource", "3", "todotype", "1");
        row("soebs_cadretodolist", "id", 2L, "employee", 101L, "operatestatus", "1", "eventsource", "1", "todotype", "2");
        row("soebs_cadretodolist", "id", 3L, "employee", 101L, "operatestatus", "2", "eventsource", "3", "todotype", "3");
        row("soebs_cadretodolist", "id", 4L, "employee", 102L, "operatestatus", "1", "eventsource", "5", "todotype", "3");
    }

    private static String status(long id) {
        return EntityStore.find("soebs_cadretodolist", id).getString("operatestatus");
    }

    private static DynamicObject[] load(long... ids) {
        // Hands the service detached copies, so the status checks below read only what the service
        // saved back.
        return Arrays.stream(ids).mapToObj(id -> EntityStore.copy(EntityStore.find("soebs_cadretodolist", id), null))
                .toArray(DynamicObject[]::new);
    }

    @Test
    void createInvalidatesOnlyOpenTodosOfTheSamePersonAndSource() {
        Map<String, Object> param = new HashMap<>();
        param.put("employee", 101L);
        param.put("globalPersonId", 1001L);
        param.put("eventsource", "3");
        param.put("todotype", "1");
        // A key that is not a field is dropped when the row is built.
        param.put("notafield", "x");
        service.create(Collections.singletonList(param));

        // Only to-do 1 is open with the same person and source, so only it becomes invalid. To-do
        // 2 has another source, and to-do 3 is already finished.
        assertEquals("4", status(1L));
        assertEquals("1", status(2L));
        assertEquals("2", status(3L));
        // The new row follows the four seeded ones and starts open.
        DynamicObject created = EntityStore.rows("soebs_cadretodolist").get(4);
        assertEquals("1", created.getString("operatestatus"));
        // The employee reference resolves through to the global person given in the param.
        assertEquals(1001L, created.getLong("employee.globalperson.id"));
        assertEquals(null, created.get("notafield"));
    }

    @Test
    void ignoreAndInvalidateSetTheirStatus() {
        service.ignoreTodo(load(1L), "duplicate");
        assertEquals("3", status(1L));
        assertEquals("duplicate", EntityStore.find("soebs_cadretodolist", 1L).getString("ignorereason"));

        // Invalidating by global person moves only open rows: to-do 2 becomes invalid, the ignored
        // to-do 1 and the finished to-do 3 keep their status, and to-do 4 belongs to person 1002.
        service.invalidTodo(Collections.singletonList(1001L));
        assertEquals("3", status(1L));
        assertEquals("4", status(2L));
        assertEquals("2", status(3L));
        assertEquals("1", status(4L));
    }

    @Test
    void finishTransferAndFinishQuitCloseOnlyTheirTodoType() {
        Map<Long, Long> target = new HashMap<>();
        target.put(1001L, 1302L);
        // Closes open transfer to-dos (type "2") of person 1001 and writes the target org 1302
        // onto them.
        service.finishTransmitTodo(target);
        List<Long> pids = Arrays.asList(1001L, 1002L);
        // Closes open quit to-dos (type "3"). To-do 3 is already finished, so only to-do 4
        // changes, while type "1" to-do 1 stays open.
        service.finishQuitTodo(pids);

        assertEquals("1", status(1L));
        assertEquals("2", status(2L));
        assertEquals(1302L, EntityStore.find("soebs_cadretodolist", 2L).getLong("targetmanageorg"));
        assertEquals("2", status(4L));
    }
}
