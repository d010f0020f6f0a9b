package kd.bos.service.attachment;

/** Stand-in for the platform's attachment service: the stand-in stores attachment paths in plain form, not encrypted. */
public class AttachmentServiceImpl {
    public boolean isEncrptyPath() {
        return false;
    }
}
