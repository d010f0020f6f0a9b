package kd.bos.fileservice;

import java.io.InputStream;

/**
 * Stand-in for the platform's file to upload: the path to store it under and the stream of its
 * bytes. By default an upload to a path that is taken stores the file under a new path.
 */
public class FileItem {
    final String path;
    final InputStream inputStream;
    boolean createNewFileWhenExists = true;

    /** The file name is part of the path already; the stand-in stores under the path. */
    public FileItem(String fileName, String path, InputStream inputStream) {
        this.path = path;
        this.inputStream = inputStream;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
