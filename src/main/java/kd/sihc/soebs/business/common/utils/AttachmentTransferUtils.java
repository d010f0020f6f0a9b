/*
 * Copies attachments from an attachment panel of one form record to a panel of another.
 * attachmentTransfer reads the source attachments and clones each entry. It clears lastModified,
 * replaces the download URL with the decoded storage path from getPathfromDownloadUrl, and uploads
 * the list to the target. attachmentTransfer4ToInPool repeats this for a fixed list of panel keys
 * from a researcher to a pool-candidate record.
 */
package kd.sihc.soebs.business.common.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 附件转移工具类
 *
 */
public class AttachmentTransferUtils {

    /**
     * 下载地址中文件路径参数
     */
    private static final String PATH_PARAM = "path=";

    /**
     * 下载地址中参数分隔符
     */
    private static final String PARAM_SEPARATORS = "?&";

    /**
     * 调研人员转入拟入池人员的附件面板，两边同名
     */
    private static final String[] RESEARCHER_ATTACH_KEYS = {"partyattachment",
        "remeetattachment", "talkattachment",
        "reviewattachment", "appattachment",
        "formattachment", "reportattachment"};

    /**
     * 将源单据某附件面板的附件复制到目标单据的附件面板
     *
     * @param srcFormId    源单据标识
     * @param tgtFormId    目标单据标识
     * @param srcPkId      源单据ID
     * @param tgtPkId      目标单据ID
     * @param srcAttachKey 源附件面板标识
     * @param tgtAttachKey 目标附件面板标识
     */
    public static void attachmentTransfer(String srcFormId, String tgtFormId, Long srcPkId, Long tgtPkId,
                                          String srcAttachKey, String tgtAttachKey) {
        // No attachments means nothing is uploaded and the target panel is left untouched.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(srcFormId, srcPkId, srcAttachKey);
        if (attachments.isEmpty()) {
            return;
        }
        List<Map<String, Object>> attachmentData = new ArrayList<>(attachments.size());
        for (Map<String, Object> attachment : attachments) {
            // Each entry is copied into a new map, so the source maps are not changed when
            // lastModified and url are replaced.
            Map<String, Object> attachmentDatum = new HashMap<>(attachment);
            attachmentDatum.put("lastModified", null);
            // 先取出path参数再解码，路径中的&等字符不会截断路径
            attachmentDatum.put("url", URLDecoder.decode(getPathfromDownloadUrl(String.valueOf(attachment.get("url"))), StandardCharsets.UTF_8));
            attachmentData.add(attachmentDatum);
        }
        AttachmentServiceHelper.upload(tgtFormId, tgtPkId, tgtAttachKey, attachmentData);
    }

    /**
     * 将调研人员的附件复制到拟入池人员
     *
     * @param researcherId 调研人员ID（soebs_researchernew）
     * @param poolId       拟入池人员ID
     * @param formId       拟入池人员单据标识
     */
    public static void attachmentTransfer4ToInPool(long researcherId, long poolId, String formId) {
        for (String attachKey : RESEARCHER_ATTACH_KEYS) {
            // The source form is always soebs_researchernew, and the same key is used on both
            // sides; each panel is a separate read and upload.
            attachmentTransfer("soebs_researchernew", formId, researcherId, poolId, attachKey, attachKey);
        }
    }

    /**
     * 从下载地址中取出文件存储路径（path参数的值），无path参数时原样返回
     *
     * @param url 下载地址
     * @return 文件存储路径
     */
    public static String getPathfromDownloadUrl(String url) {
        // Returns the raw value after path= without decoding; for
        // "/download?xpath=1&path=a%26b&t=2" it skips xpath= and returns "a%26b".
        int index = url.indexOf(PATH_PARAM);
        // A match counts only when it directly follows '?' or '&', so a parameter whose name
        // merely ends in path, such as xpath=, is skipped and the search resumes one character
        // further.
        while (index > 0 && PARAM_SEPARATORS.indexOf(url.charAt(index - 1)) < 0) {
            index = url.indexOf(PATH_PARAM, index + 1);
        }
        // Index 0 is treated as not found, so a string that begins with path= is returned
        // unchanged, just as when no parameter matches.
        if (index <= 0) {
            return url;
        }
        String path = url.substring(index + PATH_PARAM.length());
        // The value ends at the next '&'; without one, the rest of the string is the path.
        int end = path.indexOf('&');
        return end < 0 ? path : path.substring(0, end);
    }
}
