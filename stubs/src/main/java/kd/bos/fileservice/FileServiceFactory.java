package kd.bos.fileservice;

/** Stand-in for the platform's file service factory: one in-memory file service for attachments, one for images. */
public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService();
    private static final FileService IMAGE = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
