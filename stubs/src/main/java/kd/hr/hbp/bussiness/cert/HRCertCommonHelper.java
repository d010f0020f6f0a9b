package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's licence (certificate) helper. The stand-in host grants no licence:
 * every check and every use of licence points is refused (infoType "forbidden", with a message
 * to show), and no business object belongs to a licence group. No key, setting or date changes
 * this.
 */
public class HRCertCommonHelper {
    private static Map<String, String> refuse(String subject) {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", "forbidden");
        result.put("showMessage", "true");
        result.put("message", "No licence is granted for " + subject + ".");
        return result;
    }

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        return refuse(bizAppID + "/" + bizObjID);
    }

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        return refuse(bizAppID + "/" + bizObjID + " (" + num + ")");
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return refuse("group " + groupId);
    }

    public static Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, int num) {
        return refuse(bizAppID + "/" + bizObjID + " (" + num + ")");
    }

    /** No licence group exists for any business object, so there is none to name. */
    public static String getGroupIdByBizObjID(String bizAppID, String bizObjID) {
        return null;
    }
}
