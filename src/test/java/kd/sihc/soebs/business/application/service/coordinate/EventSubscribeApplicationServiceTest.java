/*
 * Checks the event-subscription service against the in-memory store. Before each test, three
 * events for one business type and scene are saved. Each test then marks, fails or queries them
 * and reads the stored rows back by business key. Going by what the assertions expect, status "0"
 * is pending, "1" finished and "2" failed.
 */
package kd.sihc.soebs.business.application.service.coordinate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.common.enums.SubBusinessSceneEnum;
import kd.sihc.soebs.common.enums.SubBusinessTypeEnum;

class EventSubscribeApplicationServiceTest {

    private static final SubBusinessTypeEnum TYPE = SubBusinessTypeEnum.CHG_RECORD;
    private static final SubBusinessSceneEnum SCENE = SubBusinessSceneEnum.APPOINT_REMOVE_REL;

    private final EventSubscribeApplicationService service = new EventSubscribeApplicationService();

    /**
     * Every test starts from keys 11, 12 and 13, all pending, built from the service's empty
     * object and saved through the service.
     */
    @BeforeEach
    void seed() {
        EntityStore.clear();
        List<DynamicObject> events = new ArrayList<>();
        for (long key : new long[]{11L, 12L, 13L}) {
            DynamicObject event = service.generateEmptyDynamicObject();
            event.set("businesskey", key);
            event.set("subbusinesstype", TYPE.getCode());
            event.set("subscene", SCENE.getCode());
            event.set("eventstatus", "0");
            events.add(event);
        }
        service.saveEvents(events);
    }

    /**
     * get(0) throws when no row has the key, so this is only called with keys seeded above.
     */
    private static DynamicObject stored(long businessKey) {
        return EntityStore.select("soebs_evtsubscription", new QFilter("businesskey", "=", businessKey).toArray()).get(0);
    }

    @Test
    void logsEventsAndMarksThemFinished() {
        DynamicObject chgRecord = new DynamicObject(EntityStore.type("hpfs_chgrecord"));
        chgRecord.set("id", 11L);

        // The change record's id 11 is matched to the event's business key, so only event 11 moves
        // to "1" and 12 stays pending.
        service.updateEventStatus(new DynamicObject[]{chgRecord}, TYPE, SCENE);

        assertEquals("1", stored(11L).getString("eventstatus"));
        assertEquals("0", stored(12L).getString("eventstatus"));
        assertTrue(service.isExistFinishEventLogWithBusinessKey(11L, TYPE, SCENE));
        assertFalse(service.isExistFinishEventLogWithBusinessKey(12L, TYPE, SCENE));
        // Key 14 has no event and is left out, and sorting makes the check independent of the
        // order the service returns rows in.
        long[] keys = Arrays.stream(service.queryEventLogWithBusinessKey(Arrays.asList(12L, 13L, 14L), TYPE, SCENE))
                .mapToLong(event -> event.getLong("businesskey")).sorted().toArray();
        assertArrayEquals(new long[]{12L, 13L}, keys);
    }

    @Test
    void failedEventKeepsItsCauseCutTo500Characters() {
        service.saveEventLogWithErrorStatus(12L, "timeout", TYPE, SCENE);
        String longCause = "x".repeat(600);
        // A 600-character cause is stored cut to its first 500 characters, while a short cause is
        // kept whole.
        service.saveEventLogWithErrorStatus(13L, longCause, TYPE, SCENE);

        assertEquals("2", stored(12L).getString("eventstatus"));
        assertEquals("timeout", stored(12L).getString("failcause"));
        assertEquals(500, stored(13L).getString("failcause").length());
        // A failed event never counts as a finished log.
        assertFalse(service.isExistFinishEventLogWithBusinessKey(12L, TYPE, SCENE));
    }
}
