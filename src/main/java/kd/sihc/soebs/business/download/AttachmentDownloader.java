/*
 * Builds a single download link for a set of attachments. One attachment yields its direct full
 * URL. Several are each read from the attachment file service into a fresh temporary directory,
 * zipped, and stored in the temp file cache, whose URL is returned. download owns both
 * temporaries: the zip file and then the directory are always removed in its finally blocks, after
 * the cache has consumed the stream. Any failure is logged and turns into an empty string rather
 * than an exception.
 */
package kd.sihc.soebs.business.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.url.UrlService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentDownloader {
  private static final Logger log = LoggerFactory.getLogger(AttachmentDownloader.class);
  private static final String CHARSET_UTF8 = "UTF-8";
  private static final String DOWNLOAD = "Download.zip";
  private static final String ZIP = ".zip";
  private static final String EMPTY = "";
  private static final int BUFFER_SIZE = 4096;
  /**
   * Prefix for the temporary directory that download creates and deleteDirectories removes.
   */
  String MULTI_FILE_ZIPPER = "multi-file-zipper";
  /**
   * Map key under which each attachment carries its URL-encoded relative path; the "name" key
   * carries the file name used inside the zip.
   */
  String RELATIVE_URL = "relativeUrl";

  /**
   * Returns "" for an empty map, for an IO failure while reading the zip, or for a failure
   * creating the temporary directory. The group keys of the map are ignored; only the flattened
   * attachment list matters.
   */
  public String download(Map<String, List<Map<String, Object>>> downloadAttachments) {
    if (downloadAttachments.isEmpty()) {
      return EMPTY;
    }
    List<Map<String, Object>> list =
        downloadAttachments.values().stream()
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    // A single attachment across all groups skips zipping entirely, so no temporary files are
    // created.
    if (list.size() == 1) {
      return UrlService.getAttachmentFullUrl(
          getRealPath((String) list.get(0).get(RELATIVE_URL)));
    }
    Path baseDir = null;
    try {
      baseDir = Files.createTempDirectory(MULTI_FILE_ZIPPER);
      Path zipFile = packDirectories(baseDir, list);
      // The stream must stay open until saveAsUrl has read it, which is why the zip file is
      // deleted only in the inner finally.
      try (InputStream compressedStream = Files.newInputStream(zipFile)) {
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // The zip is named after the first attachment. Names with fewer than three underscores
        // make getZipNameByFileName throw, and the default Download.zip is kept.
        String fileName = (String) list.get(0).get("name");
        String zipName = DOWNLOAD;
        try {
          zipName = getZipNameByFileName(fileName);
        } catch (Exception exception) {
          logError(exception, "[download] Failed to create temporary directory");
        }
        return tempFileCache.saveAsUrl(zipName, compressedStream, 180);
      } catch (IOException exception) {
        logError(exception, "[download] Error downloading attachments");
        return EMPTY;
      } finally {
        zipFile.toFile().delete();
      }
    } catch (IOException exception) {
      logError(exception, "[download] Failed to create temporary directory");
      return EMPTY;
    } finally {
      if (baseDir != null) {
        deleteDirectories(baseDir);
      }
    }
  }

  // Drops the segment between the third-last and the second-last underscore and swaps the extension for .zip
  private String getZipNameByFileName(String fileName) {
    // Example "rpt_x_y_z.pdf": kdzIdx points at "_y", ogIdx at "_x", giving "rpt_y_z.pdf" and then
    // "rpt_y_z.zip". With too few underscores an index becomes -1 and substring throws.
    int kdzIdx = fileName.lastIndexOf("_", fileName.lastIndexOf("_") - 1);
    int ogIdx = fileName.lastIndexOf("_", kdzIdx - 1);
    String zipName = fileName.substring(0, ogIdx) + fileName.substring(kdzIdx);
    String pre = zipName.substring(0, zipName.lastIndexOf("."));
    return pre + ZIP;
  }

  /**
   * Each attachment's path goes through getRealPath and then the file service extension's
   * getRealPath again before being opened. Every stream is fully copied to disk before any zipping
   * starts.
   */
  private Path packDirectories(Path baseDir, List<Map<String, Object>> downloadAttachments)
      throws IOException {
    Path zipFile = Files.createTempFile("packed_folders", ZIP);
    for (Map<String, Object> attachmentRealDown : downloadAttachments) {
      String url = (String) attachmentRealDown.get(RELATIVE_URL);
      String attachmentName = (String) attachmentRealDown.get("name");
      String attach =
          FileServiceExtFactory.getAttachFileServiceExt().getRealPath(getRealPath(url));
      try (InputStream inputStream =
          FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
        classifyAndSaveFile(inputStream, attachmentName, baseDir);
      }
    }
    try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(zipFile))) {
      try (Stream<Path> walk = Files.walk(baseDir)) {
        // Entries are written from a parallel stream, but ZipOutputStream accepts only one open
        // entry at a time, so each put/copy/close sequence is serialized on zipOut. A file that
        // fails is logged and left out, while the rest are still zipped.
        walk.filter(Files::isRegularFile).parallel()
            .forEach(
                file -> {
                  try {
                    String entryName = baseDir.relativize(file).toString();
                    synchronized (zipOut) {
                      zipOut.putNextEntry(new ZipEntry(entryName));
                      Files.copy(file, zipOut);
                      zipOut.closeEntry();
                    }
                  } catch (IOException exception) {
                    logError(exception, "[packDirectories] Error packaging files");
                  }
                });
      }
    }

    return zipFile;
  }

  /**
   * Decodes the URL and, when the attachment service reports encrypted paths, resolves it through
   * the extension. On an exception it returns what it had so far: "" if decoding failed, or the
   * decoded path if resolution failed.
   */
  private String getRealPath(String url) {
    boolean encrptyPath = new AttachmentServiceImpl().isEncrptyPath();
    String realPathOriginal = EMPTY;
    try {
      realPathOriginal = URLDecoder.decode(url, CHARSET_UTF8);
      if (encrptyPath) {
        realPathOriginal =
            FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
      }
    } catch (Exception exception) {
      logError(exception, "[getRealPatch] Error url decode");
    }
    return realPathOriginal;
  }

  private void classifyAndSaveFile(InputStream inputStream, String fileName, Path baseDir)
      throws IOException {
    // The normalized target must lie strictly inside baseDir. Names such as "../a.pdf" or "." are
    // rejected with an IOException, which aborts the whole packDirectories call.
    Path filePath = getUniqueFilePath(baseDir, fileName);
    Path normalizedBase = baseDir.normalize();
    if (!filePath.startsWith(normalizedBase) || filePath.equals(normalizedBase)) {
      throw new IOException("Invalid attachment name: " + fileName);
    }

    try (OutputStream outputStream = Files.newOutputStream(filePath)) {
      byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    }
  }

  /**
   * On a collision, "_" plus four characters of a random UUID is inserted before the extension,
   * for example "a.pdf" becomes "a_3f9c.pdf". The loop keeps appending until the path is free. A
   * leading dot, as in ".cfg", counts as no extension.
   */
  private Path getUniqueFilePath(Path baseDir, String fileName) {
    Path filePath = baseDir.resolve(fileName).normalize();
    while (Files.exists(filePath)) {
      String extension = EMPTY;
      int lastDotIndex = fileName.lastIndexOf('.');
      if (lastDotIndex > 0) {
        extension = fileName.substring(lastDotIndex);
        fileName = fileName.substring(0, lastDotIndex);
      }
      fileName = fileName + '_' + UUID.randomUUID().toString().substring(0, 4) + extension;
      filePath = baseDir.resolve(fileName).normalize();
    }
    return filePath;
  }

  /**
   * Paths are deleted deepest first (reverse sort), so each directory is empty when its turn
   * comes. Results of File.delete are ignored. A symlink or plain file is deleted directly. IO
   * errors are rethrown unchecked.
   */
  private void deleteDirectories(Path baseDir) {
    if (Files.isDirectory(baseDir, LinkOption.NOFOLLOW_LINKS)) {
      try (Stream<Path> walk = Files.walk(baseDir)) {
        walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      } catch (IOException e) {
        logError(e, "[deleteDirectories] Error deleting directory");
        throw new RuntimeException(e);
      }
    } else {
      try {
        Files.delete(baseDir);
      } catch (IOException e) {
        logError(e, "[deleteDirectories] Error deleting file");
        throw new RuntimeException(e);
      }
    }
  }

  private void logError(Exception exception, String message) {
    log.error(String.format("%s: %s", message, exception.getMessage()), exception);
  }
}
