/*
 * Input bean for creating a cadre to-do by hand: a person id plus the appointment-removal
 * relation, organization and cadre management organization records, each set and read
 * independently.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 手工创建干部待办入参
 */
public class NewCreateFileTodoBO {

    /**
     * 人员id
     */
    private Long employeeId;

    /**
     * 任免关系
     */
    private DynamicObject appRemRelDO;

    /**
     * 组织
     */
    private DynamicObject orgDO;

    /**
     * 干部管理组织
     */
    private DynamicObject manageOrgDO;

    /**
     * Boxed Long, so an input built without setEmployeeId carries null here rather than zero; the
     * three DynamicObject fields likewise default to null.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public DynamicObject getAppRemRelDO() {
        return appRemRelDO;
    }

    public void setAppRemRelDO(DynamicObject appRemRelDO) {
        this.appRemRelDO = appRemRelDO;
    }

    public DynamicObject getOrgDO() {
        return orgDO;
    }

    public void setOrgDO(DynamicObject orgDO) {
        this.orgDO = orgDO;
    }

    public DynamicObject getManageOrgDO() {
        return manageOrgDO;
    }

    public void setManageOrgDO(DynamicObject manageOrgDO) {
        this.manageOrgDO = manageOrgDO;
    }
}
