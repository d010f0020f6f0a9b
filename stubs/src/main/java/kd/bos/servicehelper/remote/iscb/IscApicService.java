package kd.bos.servicehelper.remote.iscb;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the integration cloud's external-API service. No external system is called: each
 * call is kept as an "isc_apicall" row (apinumber, params, invoker) of the in-memory store, and
 * the answer is {success, callId, apiNumber, data}, where data is the parameters the API was
 * given; success is false for an empty API number.
 */
public class IscApicService {

    public Map<String, Object> invokeExternalApi2(String apiNumber, Map<String, Object> params, String invokerKey) {
        DynamicObject call = new DynamicObject(EntityStore.type("isc_apicall"));
        call.set("apinumber", apiNumber);
        call.set("params", params);
        call.set("invoker", invokerKey);
        EntityStore.put("isc_apicall", call);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", apiNumber != null && !apiNumber.isEmpty());
        out.put("callId", call.getPkValue());
        out.put("apiNumber", apiNumber);
        out.put("data", params);
        return out;
    }
}
