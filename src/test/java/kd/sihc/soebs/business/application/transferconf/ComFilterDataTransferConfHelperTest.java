/*
 * Checks that ComFilterDataTransferConfHelper moves a common-filter field between environments. On
 * export, it attaches the referred org's key field and key value to each base-data id. On import,
 * it finds the record again by that key, rewrites the id and display name, and reports any row
 * whose record is missing. An anonymous ITransferConfPostMicroService plays the framework's part:
 * it names "number" as the org entity's key field and keeps the error map given to
 * buildReturnData. EntityStore is cleared before each test, so only the rows a test seeds exist.
 */
package kd.sihc.soebs.business.application.transferconf;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

class ComFilterDataTransferConfHelperTest {
    private static final String ORG = "haos_adminorghrf7";

    /** The data-transfer framework's part: the key fields of each entity and the errors it is handed. */
    private final ITransferConfPostMicroService framework = new ITransferConfPostMicroService() {
        @Override
        public Map<String, String> queryEntityKeyFields(Set<String> entityNumbers) {
            // Key fields come back as a comma-wrapped list, and the org entity is answered
            // whatever set of entity numbers is asked for.
            return Collections.singletonMap(ORG, ",number,");
        }

        @Override
        public HRMServiceResult buildReturnData(List<RowDataBean> rows, Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
            // Keeps the error map for the assertions; errors stays null until the helper reaches
            // buildReturnData during import.
            errors = errorMsg;
            return new HRMServiceResult();
        }
    };
    private Map<Object, List<TransferFieldErrPromptBo>> errors;

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    private static RowDataBean filterRow(String orgId, String orgName) {
        // One filter row "r1" on adminorg.name, with the org's display name as its value and the
        // org's id (as a string) as its base-data id.
        String condition = "{\"filterRow\":[{\"id\":\"r1\",\"fieldName\":\"adminorg.name\","
                + "\"value\":[{\"value\":\"" + orgName + "\"}],\"baseDataIds\":[{\"value\":\"" + orgId + "\"}]}]}";
        return new RowDataBean(new ArrayList<>(List.of(new FieldBean("filtercondition", condition))));
    }

    @Test
    void exportPacksTheReferredOrgsAndImportRefindsThemByKeyOrReportsTheRow() {
        row(ORG, "id", 100L, "number", "D01", "name", "研发部");
        row(ORG, "id", 101L, "number", "D09", "name", "旧部门");
        List<RowDataBean> rows = List.of(filterRow("100", "研发部"), filterRow("101", "旧部门"));
        ComFilterDataTransferConfHelper helper = new ComFilterDataTransferConfHelper(framework);

        // Expected result: the field's custom value becomes a map keyed by filter-row id, each
        // entry a list of maps holding the key field name under "uniquekey" and its value under
        // that name, here number "D01".
        helper.specialFieldPackagingForCommonFilter("filtercondition", rows, "soebs_fileviewconfig");
        FieldBean first = rows.get(0).getFieldBeanList().get(0);
        Map<?, ?> packed = (Map<?, ?>) ((List<?>) ((Map<?, ?>) first.getCustomValue()).get("r1")).get(0);
        assertEquals("D01", packed.get("number"));
        assertEquals("number", packed.get("uniquekey"));

        // the framework carries the rows to the target as JSON; there org D01 has another id, D09 is missing
        for (RowDataBean r : rows) {
            FieldBean bean = r.getFieldBeanList().get(0);
            // Sending each custom value through a JSON string and back makes it a parsed
            // JSONObject, as the target receives it, so import does not work on the objects export
            // built.
            bean.setCustomValue(JSON.parseObject(JSON.toJSONString(bean.getCustomValue())));
        }
        // In the target, D01 exists under id 900 with a new name, and D09 does not exist at all.
        EntityStore.clear();
        row(ORG, "id", 900L, "number", "D01", "name", "研发一部");
        helper.validConverDataCommonFilter("filtercondition", rows, "soebs_fileviewconfig");

        // The field value is rewritten as filter JSON: base-data id 100 becomes "900" and the
        // display value becomes the target's name for that org.
        SimpleFilterRow moved = JSON.parseObject((String) first.getFieldValue(), FilterCondition.class).getFilterRow().get(0);
        assertEquals("900", moved.getBaseDataIds().get(0).getValue());
        assertEquals("研发一部", moved.getValue().get(0).getValue());
        // Errors are keyed by the row object: the resolved first row has none, and the second gets
        // one error naming the field and the entity that lacked a match.
        assertNull(errors.get(rows.get(0)));
        List<TransferFieldErrPromptBo> rowErrors = errors.get(rows.get(1));
        assertEquals(1, rowErrors.size());
        assertEquals("filtercondition", rowErrors.get(0).getFieldName());
        assertEquals("目标环境中未找到“haos_adminorghrf7”中与筛选条件对应的数据。", rowErrors.get(0).getErrorMsg());
    }
}
