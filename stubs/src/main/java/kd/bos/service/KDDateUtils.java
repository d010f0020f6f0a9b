package kd.bos.service;

import java.util.TimeZone;

/** Stand-in for the platform's date utility: the system time zone is the JVM's default. */
public class KDDateUtils {
    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
