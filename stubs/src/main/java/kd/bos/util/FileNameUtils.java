package kd.bos.util;

/** Stand-in for the platform's attachment path builder: joins the parts into "/part/part/.../fileName". */
public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, Object pkId, String fileName) {
        return join(tenantId, accountId, pkId, fileName);
    }

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String billNumber,
                                               Object pkId, String fileName) {
        return join(tenantId, accountId, appId, billNumber, pkId, fileName);
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append('/').append(part);
        }
        return sb.toString();
    }
}
