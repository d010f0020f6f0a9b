package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's app registry: the apps of a cloud are rows of "bos_devportal_bizapp"
 * in the in-memory store (id, number, name, bizcloud); each is handed back as a JSON text with
 * its id, number and name.
 */
public class BizAppServiceHelp {
    public static List<String> getRuntimeMainConsoleInfoByCloudId(String cloudId) {
        List<String> out = new ArrayList<>();
        for (DynamicObject app : EntityStore.select("bos_devportal_bizapp", new QFilter[]{new QFilter("bizcloud", "=", cloudId)})) {
            JSONObject json = new JSONObject(true);
            json.put("id", String.valueOf(app.getPkValue()));
            json.put("number", app.getString("number"));
            json.put("name", app.getString("name"));
            out.add(json.toJSONString());
        }
        return out;
    }
}
