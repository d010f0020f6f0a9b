/*
 * Plain bean describing one résumé display configuration: its id, the résumé version code and the
 * name of the class that joins fields for display.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

/**
 * 干部履历显示配置
 */
public class ViewConfResDTO {

    /**
     * 显示配置id
     */
    private Long viewConfId;

    /**
     * 履历版本（0 99版，1 15版）
     */
    private String version;

    /**
     * 字段拼接处理类（全类名）
     */
    private String handleClass;

    public Long getViewConfId() {
        return viewConfId;
    }

    public void setViewConfId(Long viewConfId) {
        this.viewConfId = viewConfId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The version is kept as a String code, so it must be matched as text such as "0", not as an
     * int.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getHandleClass() {
        return handleClass;
    }

    public void setHandleClass(String handleClass) {
        this.handleClass = handleClass;
    }
}
