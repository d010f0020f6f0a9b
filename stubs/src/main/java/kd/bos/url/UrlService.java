package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform's url service: the host's base url and the download url of a stored
 * attachment. Such a url carries the storage path in its "path" parameter, and
 * TempFileCache.getInputStream reads the attachment's bytes back through it. Nothing is served
 * at the base url; it only names the host.
 */
public class UrlService {
    /**
     * A fixed host here; the platform returns the url configured for its environment.
     */
    private static final String DOMAIN_CONTEXT_URL = "http://localhost/ierp";

    public static String getDomainContextUrl() {
        return DOMAIN_CONTEXT_URL;
    }

    public static String getAttachmentFullUrl(String path) {
        return DOMAIN_CONTEXT_URL + "/attachment/download.do?path=" + URLEncoder.encode(String.valueOf(path), StandardCharsets.UTF_8);
    }
}
