package kd.bos.util;

/** Stand-in for the platform's configuration reader: hands on to the JVM's system properties. */
public class ConfigurationUtil {
    public static String getString(String key) {
        return System.getProperty(key);
    }
}
