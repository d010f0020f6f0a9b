package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/** Stand-in for the platform's permission item lookup: the name of a "perm_permitem" row in the in-memory store, else the id. */
public class PermItemHelper {
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = permItemId == null ? null : EntityStore.find("perm_permitem", permItemId);
        return item == null || item.getString("name") == null ? permItemId : item.getString("name");
    }
}
