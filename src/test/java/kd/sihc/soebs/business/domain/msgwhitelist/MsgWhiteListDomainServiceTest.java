/*
 * Seeds two global persons, three employees (22 and 23 both belong to person 12) and three
 * whitelist rows with no cadre file (0). The tests cover setting and clearing the cadre file by
 * global person, the read methods of the service and of WhiteListQueryService, and the
 * operation-log rows written for whitelist actions.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.queryservice.WhiteListQueryService;
import kd.sihc.soebs.test.Rows;

class MsgWhiteListDomainServiceTest {

    private final MsgWhiteListDomainService service = new MsgWhiteListDomainService();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        RequestContext.get().setCurrUserId(7L);
        Rows.row("hrpi_globalperson", "id", 11L);
        Rows.row("hrpi_globalperson", "id", 12L);
        Rows.row("hrpi_employee", "id", 21L, "globalperson", 11L);
        Rows.row("hrpi_employee", "id", 22L, "globalperson", 12L);
        Rows.row("hrpi_employee", "id", 23L, "globalperson", 12L);
        Rows.row("soebs_msgwhitelist", "id", 31L, "employee", 21L, "cadrefile", 0L);
        Rows.row("soebs_msgwhitelist", "id", 32L, "employee", 22L, "cadrefile", 0L);
        Rows.row("soebs_msgwhitelist", "id", 33L, "employee", 23L, "cadrefile", 0L);
    }

    private static long cadreFile(long whiteListId) {
        return EntityStore.find("soebs_msgwhitelist", whiteListId).getLong("cadrefile");
    }

    private static List<Long> ids(DynamicObject[] rows, String field) {
        return Arrays.stream(rows).map(r -> r.getLong(field)).collect(Collectors.toList());
    }

    @Test
    void cadreFileIsSetAndClearedByGlobalPerson() {
        // Person 12 owns employees 22 and 23, so rows 32 and 33 both get file 42.
        service.updateCadreFile(Map.of(12L, 42L));
        assertEquals(List.of(0L, 42L, 42L), List.of(cadreFile(31L), cadreFile(32L), cadreFile(33L)));

        service.updateCadreFile(Map.of(11L, 41L));
        // Clearing person 12 leaves its rows reading 0 again, while person 11's row keeps 41.
        service.updateCadreFileNull(List.of(12L));
        assertEquals(List.of(41L, 0L, 0L), List.of(cadreFile(31L), cadreFile(32L), cadreFile(33L)));
    }

    @Test
    void whiteListReads() {
        assertEquals(List.of(21L, 22L, 23L), ids(service.getMsgWhiteListInfo(), "employee.id"));
        // Looks rows up by employee id: only row 32 belongs to employee 22.
        assertEquals(List.of(32L), ids(service.getMsgWhiteListInfos(List.of(22L)), "id"));

        WhiteListQueryService query = new WhiteListQueryService();
        // Returns the employee ids of all whitelist rows.
        assertEquals(List.of(21L, 22L, 23L), query.getWhiteListPerson());
        // Both filters apply together: person 12's rows are 32 and 33, and excluding 32 leaves 33.
        assertEquals(List.of(33L), ids(query.getWhiteListInfo("id,employee",
                new QFilter[]{new QFilter("employee.globalperson", "=", 12L), new QFilter("id", "!=", 32L)}), "id"));
    }

    @Test
    void logEntriesGoToTheOperationLog() {
        MultiLangEnumBridge added = new MultiLangEnumBridge("新增白名单", "k1", "p");
        MultiLangEnumBridge partly = new MultiLangEnumBridge("共{0}条，{1}成功{2}条，失败{3}条", "k2", "p");
        // Writes one log row with user 7, the app, the entity and operation key addper.
        service.addLogInfo("soebs_msgwhitelist", added);
        // Arguments are total 10, operation name and 7 successes; the service derives the
        // failures.
        service.addPartSucLogInfo("soebs_msgwhitelist", partly, 10, "新增", 7);

        List<DynamicObject> logs = EntityStore.rows("bos_log_operation");
        assertEquals(2, logs.size());
        assertEquals("7|SOEBS_APPID|soebs_msgwhitelist|addper", String.join("|", logs.get(0).getString("user"),
                logs.get(0).getString("bizapp"), logs.get(0).getString("bizobj"), logs.get(0).getString("opkey")));
        assertEquals(added, logs.get(0).get("opdesc"));
        // The failure count is 10 minus 7, giving "3", stored as text next to the given values.
        assertEquals(List.of("10", "新增", "7", "3"), logs.get(1).get("opdescargs"));
    }
}
