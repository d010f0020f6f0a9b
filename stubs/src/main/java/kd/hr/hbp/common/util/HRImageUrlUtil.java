package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

/** Stand-in for the platform's image url helper: an image path's full url is the stored file's download url. */
public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        return UrlService.getAttachmentFullUrl(path);
    }
}
