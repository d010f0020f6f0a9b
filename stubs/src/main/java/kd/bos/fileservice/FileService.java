package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform's file service: keeps the bytes of each uploaded file in memory under
 * its path and hands them back by that path.
 */
public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Stores the item's bytes and returns the path they are stored under. */
    public synchronized String upload(FileItem item) {
        byte[] bytes;
        try (InputStream in = item.inputStream) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String path = item.path;
        if (item.createNewFileWhenExists) {
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            String stem = dot > slash ? path.substring(0, dot) : path;
            String ext = dot > slash ? path.substring(dot) : "";
            for (int n = 1; files.containsKey(path); n++) {
                path = stem + "(" + n + ")" + ext;
            }
        }
        files.put(path, bytes);
        return path;
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = path == null ? null : files.get(path);
        if (bytes == null) {
            throw new KDBizException("file not found: " + path);
        }
        return new ByteArrayInputStream(bytes);
    }
}
