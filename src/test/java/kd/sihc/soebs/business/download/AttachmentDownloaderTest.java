/*
 * Checks that the attachment downloader hands back the full URL of a lone attachment directly, but
 * packs several attachments into one zip kept in the temporary file cache and returns that cache
 * URL. The upload helper stores text through the attachment file service and builds the
 * per-attachment map the downloader reads.
 */
package kd.sihc.soebs.business.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

class AttachmentDownloaderTest {

    /**
     * Stores the UTF-8 bytes of text under a fixed folder and returns the stored path as
     * relativeUrl next to the display name, the shape each attachment list entry must have.
     */
    private static Map<String, Object> upload(String name, String text) {
        String path = FileServiceFactory.getAttachmentFileService().upload(
                new FileItem(name, "/soebs/att/" + name, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        return Map.of("relativeUrl", path, "name", name);
    }

    @Test
    void oneFileGivesItsUrlSeveralGiveAZipInTheTempCache() throws IOException {
        Map<String, Object> cv = upload("干部履历_张三_20240101_kdz.docx", "cv");
        Map<String, Object> photo = upload("照片.png", "png");
        AttachmentDownloader downloader = new AttachmentDownloader();

        // With one attachment across all groups the answer is the full URL of its stored path and
        // no zip is built.
        assertEquals(UrlService.getAttachmentFullUrl("/soebs/att/照片.png"), downloader.download(Map.of("a", List.of(photo))));

        // A TreeMap fixes the group order to a then b, so the attachment whose name shapes the zip
        // name is known.
        Map<String, List<Map<String, Object>>> both = new TreeMap<>(Map.of("a", List.of(cv), "b", List.of(photo)));
        String url = downloader.download(both);
        // The zip name comes from the first file's name: its second underscore-separated part is
        // dropped and the extension becomes .zip; the URL carries it URL-encoded in the name query
        // parameter.
        assertTrue(url.contains("name=" + java.net.URLEncoder.encode("干部履历_20240101_kdz.zip", StandardCharsets.UTF_8)), url);
        Map<String, String> entries = new TreeMap<>();
        // The returned URL is also the key the temp file cache keeps the zip under; reading every
        // entry back shows both uploads went in with their names and bytes unchanged.
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Map.of("干部履历_张三_20240101_kdz.docx", "cv", "照片.png", "png"), entries);
    }
}
