package kd.bos.fileservice.extension;

/** Stand-in for the platform's file service extension factory: the one attachment extension. */
public class FileServiceExtFactory {
    private static final FileServiceExt ATTACH = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }
}
