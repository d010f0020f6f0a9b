package kd.bos.permission.cache.util;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/** Stand-in for the platform's permission utility: the app id of an app number, from the app metadata stand-in. */
public class PermCommonUtil {
    public static String getAppIdFromSuspectedAppNum(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        return app == null ? null : app.getId();
    }
}
