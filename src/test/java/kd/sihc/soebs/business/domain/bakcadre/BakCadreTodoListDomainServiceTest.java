package kd.sihc.soebs.business.domain.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreSeed;

class BakCadreTodoListDomainServiceTest {

    private final BakCadreTodoListDomainService service = BakCadreTodoListDomainService.getInstance();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        BakCadreSeed.person();
    }

    private DynamicObject create(String eventSource) {
        // Employee 11, global person 21 and position relation 51 all come from
        // BakCadreSeed.person.
        HRBaseServiceHelper rel = HRBaseServiceHelper.create("hrpi_empposorgrel");
        Map<String, Object> param = new HashMap<>();
        param.put("globalPersonId", 21L);
        param.put("employee", HRBaseServiceHelper.create("hrpi_employee").loadSingle(11L));
        param.put("eventsource", eventSource);
        param.put("aftercompany", rel.loadSingle(51L).getDynamicObject("company"));
        param.put("afterempposorgrel", rel.loadSingle(51L));
        param.put("unknownfield", "skipped");
        service.create(List.of(param));
        return HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObject(new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("operatestatus", "=", "1")});
    }

    @Test
    void aNewTodoReplacesTheOpenOneAndIgnoringItMovesTheFile() {
        DynamicObject first = create("2");
        DynamicObject second = create("5");
        assertEquals("4", EntityStore.find("soebs_bakcadretodolist", first.getPkValue()).getString("operatestatus"));
        assertEquals("5", second.getString("eventsource"));
        assertEquals(null, second.get("unknownfield"));

        // Ignoring stores the reason, sets status 3 and moves bak cadre file 100 to the
        // after-company 62, which leaves three file rows in the store.
        service.ignoreTodo(new DynamicObject[]{second}, "已调整");

        DynamicObject ignored = EntityStore.find("soebs_bakcadretodolist", second.getPkValue());
        assertEquals("3", ignored.getString("operatestatus"));
        assertEquals("已调整", ignored.getString("ignorereason"));
        DynamicObject file = EntityStore.find("soebs_bakcadrefile", 100L);
        assertEquals(62L, file.getLong("company.id"));
        assertEquals(3, EntityStore.rows("soebs_bakcadrefile").size());
    }

    @Test
    void finishingAndInvalidatingCloseTheOpenTodo() {
        DynamicObject todo = create("2");
        service.finishTodo(List.of(21L), 1020L, "1");
        DynamicObject finished = EntityStore.find("soebs_bakcadretodolist", todo.getPkValue());
        assertEquals("2", finished.getString("operatestatus"));
        assertEquals(1020L, finished.getLong("quittype"));

        DynamicObject other = create("6");
        service.invalidTodo(List.of(21L));
        assertEquals("4", EntityStore.find("soebs_bakcadretodolist", other.getPkValue()).getString("operatestatus"));
    }
}
