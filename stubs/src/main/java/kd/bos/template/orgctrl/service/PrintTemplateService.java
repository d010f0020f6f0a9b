package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's print template service. Templates are rows of "bos_printtemplate" in
 * the in-memory store (form, number, name, enable); the current user may use every enabled
 * template of a form.
 */
public class PrintTemplateService {
    /** The enabled templates of the form, as maps (id, number, name). */
    public List<Map<String, Object>> getUserPermPrintTemplateList(String formId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject tpl : EntityStore.select("bos_printtemplate", new QFilter[]{
                new QFilter("form", "=", formId), new QFilter("enable", "=", "1")})) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", tpl.getPkValue());
            item.put("number", tpl.getString("number"));
            item.put("name", tpl.getString("name"));
            out.add(item);
        }
        return out;
    }
}
