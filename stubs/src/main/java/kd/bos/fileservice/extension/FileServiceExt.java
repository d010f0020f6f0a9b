package kd.bos.fileservice.extension;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform's attachment file service extension: turns a download url or a path
 * into the storage path. Paths are not encrypted here, so a plain path is its own storage path;
 * a url gives the value of its "path" parameter.
 */
public class FileServiceExt {
    public String getRealPath(String url) {
        if (url == null) {
            return null;
        }
        int at = url.indexOf("path=");
        if (at < 0 || (at > 0 && url.charAt(at - 1) != '?' && url.charAt(at - 1) != '&')) {
            return url;
        }
        String value = url.substring(at + 5);
        int end = value.indexOf('&');
        return URLDecoder.decode(end < 0 ? value : value.substring(0, end), StandardCharsets.UTF_8);
    }
}
