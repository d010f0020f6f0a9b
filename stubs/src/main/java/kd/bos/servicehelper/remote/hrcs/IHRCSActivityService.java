package kd.bos.servicehelper.remote.hrcs;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the hrcs activity service of the HR platform. The activity scheme of a bill's
 * workflow is read from its running process instance, a "wf_processinstance" row (see
 * IHRCSActivityWfQueryService).
 */
public class IHRCSActivityService {

    /** The asked properties (comma-separated) of the bill's running process instance; empty when it has none. */
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill, String properties) {
        Map<String, Object> out = new LinkedHashMap<>();
        Long instanceId = IHRCSActivityWfQueryService.instanceId(bill);
        if (instanceId != null) {
            DynamicObject instance = EntityStore.find("wf_processinstance", instanceId);
            for (String property : properties.split(",")) {
                out.put(property.trim(), instance.get(property.trim()));
            }
        }
        return out;
    }
}
