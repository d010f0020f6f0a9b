package kd.bos.attachment;

/**
 * Stand-in for the platform's parameter of a download link: the url of the file, the bill
 * (entity number and id) it is given for, and a file name to show (null keeps the url's name).
 */
public class DisposableUrlParam {
    private final String url;
    private final String entityNum;
    private final Long pkId;
    private final String fileName;

    public DisposableUrlParam(String url, String entityNum, Long pkId, String fileName) {
        this.url = url;
        this.entityNum = entityNum;
        this.pkId = pkId;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public Long getPkId() {
        return pkId;
    }

    public String getFileName() {
        return fileName;
    }
}
