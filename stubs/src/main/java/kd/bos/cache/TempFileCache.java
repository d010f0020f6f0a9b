package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

/**
 * Stand-in for the platform's temporary file cache: keeps each saved file's name and bytes in
 * memory under a url ("tempfile/download.do?id=..&name=..") until its timeout (seconds) has
 * passed, and reads them back by that url. A url of UrlService.getAttachmentFullUrl reads the
 * stored attachment through the attachment file service.
 */
public class TempFileCache {
    private static final String TEMP_PATH = "tempfile/download.do";

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private static final class Entry {
        final String name;
        final byte[] bytes;
        final long expiresAt;

        Entry(String name, byte[] bytes, int timeoutSeconds) {
            this.name = name;
            this.bytes = bytes;
            this.expiresAt = System.currentTimeMillis() + timeoutSeconds * 1000L;
        }
    }

    /** Saves the stream's bytes and returns the url relative to the host. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            return save(name, in.readAllBytes(), timeout);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves the bytes and returns the full url. */
    public String saveAsFullUrl(String name, byte[] bytes, int timeout) {
        return UrlService.getDomainContextUrl() + "/" + save(name, bytes.clone(), timeout);
    }

    /** Zips the files of the given urls (one entry each, by file name) into a new file; returns its full url. */
    public String compress(String zipName, String[] urls, int timeout) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String url : urls) {
                String name = param(url, "name");
                if (name == null) {
                    name = String.valueOf(param(url, "path"));
                    name = name.substring(name.lastIndexOf('/') + 1);
                }
                String entryName = name;
                for (int n = 1; !names.add(entryName); n++) {
                    entryName = "(" + n + ")" + name;
                }
                zip.putNextEntry(new ZipEntry(entryName));
                try (InputStream in = getInputStream(url)) {
                    in.transferTo(zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return UrlService.getDomainContextUrl() + "/" + save(zipName, out.toByteArray(), timeout);
    }

    /** The bytes behind a url of this cache or an attachment download url. */
    public InputStream getInputStream(String url) {
        String id = param(url, "id");
        if (id != null && url.contains(TEMP_PATH)) {
            Entry entry = entries.get(id);
            if (entry != null && entry.expiresAt < System.currentTimeMillis()) {
                entries.remove(id);
                entry = null;
            }
            if (entry == null) {
                throw new KDBizException("temporary file not found or expired: " + url);
            }
            return new ByteArrayInputStream(entry.bytes);
        }
        String path = param(url, "path");
        if (path != null) {
            return FileServiceFactory.getAttachmentFileService().getInputStream(path);
        }
        throw new KDBizException("temporary file not found: " + url);
    }

    private String save(String name, byte[] bytes, int timeout) {
        String id = UUID.randomUUID().toString().replace("-", "");
        entries.put(id, new Entry(name, bytes, timeout));
        return TEMP_PATH + "?id=" + id + "&name=" + URLEncoder.encode(String.valueOf(name), StandardCharsets.UTF_8);
    }

    private static String param(String url, String key) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
