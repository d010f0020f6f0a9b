package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource manager: hands back the given text. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
