/*
 * Loads the detail entry rows (detailshowentity) of one soebs_displayplan record and turns them
 * into maps keyed by shownodeid. getField maps each key to the display alias, and getConfigs maps
 * each key to the whole entry row. Both call getPlan once, so each call performs one load.
 */
package kd.sihc.soebs.business.domain.roster;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReportDisplayDomainService {
    private static final HRBaseServiceHelper DISPLAY_PLAN_HELPER = new HRBaseServiceHelper("soebs_displayplan");

    /**
     * 获取id作为key，显示别名作为value的map
     */
    public static Map<String, String> getField(Long id) {
        DynamicObjectCollection entity = getPlan(id);
        // When the plan is missing, 16 is used only as the expected map size. The linked map keeps
        // entry order, and a repeated shownodeid overwrites the earlier alias while keeping its
        // first position.
        int size = entity == null ? 16 : entity.size();
        Map<String, String> fields = Maps.newLinkedHashMapWithExpectedSize(size);
        if (entity != null && entity.size() > 0) {
            for (DynamicObject rocord : entity) {
                fields.put(rocord.getString("shownodeid"), rocord.getString("displayalias"));
            }
        }
        return fields;
    }

    /**
     * 获取id作为key，体配置信息作为value的map
     */
    public static Map<String, DynamicObject> getConfigs(Long id) {
        DynamicObjectCollection entity = getPlan(id);
        int size = entity == null ? 16 : entity.size();
        Map<String, DynamicObject> fields = Maps.newLinkedHashMapWithExpectedSize(size);
        if (entity != null) {
            entity.forEach(item -> fields.put(item.getString("shownodeid"), item));
        }
        return fields;
    }

    public static DynamicObjectCollection getPlan(Long id) {
        String select = "id,shownodeid,displayalias,columnwidth,aligntype,systemalias,freeze";
        // Only the listed fields are requested. A missing plan yields a null collection rather
        // than an empty one, which both map builders turn into an empty map.
        DynamicObject obj = DISPLAY_PLAN_HELPER.loadOne(select, id);
        DynamicObjectCollection entity = null;
        if (obj != null) {
            entity = obj.getDynamicObjectCollection("detailshowentity");
        }
        return entity;
    }
}
