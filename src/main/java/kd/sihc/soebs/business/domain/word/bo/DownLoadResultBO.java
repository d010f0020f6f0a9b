/*
 * Carries the outcome of exporting one bill: its id and number, plus the stored file's path,
 * extension and size in bytes. There are no setters, so the values are fixed by whichever
 * constructor is used.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.Serializable;

/**
 * 模板导出结果
 */
public class DownLoadResultBO implements Serializable {
    // 序列化
    private static final long serialVersionUID = 1L;
    /**
     * 单据ID
     */
    private Long billId;
    /**
     * 单据编号
     */
    private String billNumber;
    /**
     * 生成文件的存储路径
     */
    private String path;
    /**
     * 文件扩展名
     */
    private String ext;
    /**
     * 文件大小（字节）
     */
    private int size;

    public DownLoadResultBO() {
        super();
    }

    /**
     * Leaves path and ext null and size 0.
     */
    public DownLoadResultBO(Long billId, String billNumber) {
        super();
        this.billId = billId;
        this.billNumber = billNumber;
    }

    public DownLoadResultBO(Long billId, String billNumber, String path, String ext, int size) {
        super();
        this.billId = billId;
        this.billNumber = billNumber;
        this.path = path;
        this.ext = ext;
        this.size = size;
    }

    public Long getBillId() {
        return billId;
    }

    public String getPath() {
        return path;
    }

    public String getExt() {
        return ext;
    }

    public int getSize() {
        return size;
    }
}
