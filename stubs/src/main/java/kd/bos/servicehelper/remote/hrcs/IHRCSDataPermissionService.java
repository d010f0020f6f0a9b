package kd.bos.servicehelper.remote.hrcs;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the hrcs data-permission service of the HR platform. The stand-in host has no data
 * rules and lets the current user do all: every row of the entity that passes the given filters
 * is matched (true), keyed by its id; rows that do not exist are not in the result.
 */
public class IHRCSDataPermissionService {

    public Map<Long, Boolean> matchDataRule(Long userId, String appId, String entityNumber, String permItemId,
                                            QFilter[] filters, Map<String, Object> params) {
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.select(entityNumber, filters)) {
            result.put((Long) EntityStore.key(row.getPkValue()), Boolean.TRUE);
        }
        return result;
    }

    /** The user's data rule on the entity: the stand-in host has none, so no filter (null). */
    public QFilter getDataRule(Long userId, String appId, String entityNumber, String permItemId, Map<String, Object> params) {
        return null;
    }
}
