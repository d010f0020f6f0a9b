/*
 * Holds the inputs for creating a cadre file snapshot: creation source, quit reason and type, exit
 * date, assessment text and the new managing organization. It has plain fields with setters and
 * getters and no checks, so null is allowed for every value.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import java.util.Date;

/**
 * 干部档案快照生成入参
 */
public class CadreFileSnapBO {

    /**
     * 创建来源（1 档案转移，2 离任/退出）
     */
    private String createSource;

    /**
     * 离任原因
     */
    private Object quitReason;

    /**
     * 离任类型ID
     */
    private Long quitTypeId;

    /**
     * 退出日期
     */
    private Date exitDate;

    /**
     * 考核情况
     */
    private String appSituation;

    /**
     * 新管理组织ID
     */
    private Long newManagerOrgId;

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    public Object getQuitReason() {
        return quitReason;
    }

    /**
     * Any object is accepted and kept as given, so callers must agree on its actual type.
     */
    public void setQuitReason(Object quitReason) {
        this.quitReason = quitReason;
    }

    public Long getQuitTypeId() {
        return quitTypeId;
    }

    public void setQuitTypeId(Long quitTypeId) {
        this.quitTypeId = quitTypeId;
    }

    public Date getExitDate() {
        return exitDate;
    }

    /**
     * Stores the caller's Date reference, so later changes to that Date object show through
     * getExitDate.
     */
    public void setExitDate(Date exitDate) {
        this.exitDate = exitDate;
    }

    public void setAppSituation(String appSituation) {
        this.appSituation = appSituation;
    }

    public Long getNewManagerOrgId() {
        return newManagerOrgId;
    }

    /**
     * A Long, so null is possible and callers reading it as a long must check first.
     */
    public void setNewManagerOrgId(Long newManagerOrgId) {
        this.newManagerOrgId = newManagerOrgId;
    }
}
