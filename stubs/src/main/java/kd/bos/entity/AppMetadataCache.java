package kd.bos.entity;

/** Stand-in for the platform's app metadata cache: every app number is known, its id is derived from the number. */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        return appNumber == null ? null : new AppInfo(appNumber.toUpperCase() + "_APPID", appNumber);
    }
}
