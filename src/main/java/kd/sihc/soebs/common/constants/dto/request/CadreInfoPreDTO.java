/*
 * Carries one person's cadre-related identifiers and records as a mutable bean that callers fill
 * through setters and read back through getters; the class itself does no loading, checking or
 * computing. Several facts come in two forms, an id and the matching DynamicObject (appRemoverelId
 * with appRemRelDO, empposorgrelId with empposorgrelDO), and nothing here keeps each pair
 * consistent. Every field is a reference type, so an unset value reads as null rather than zero or
 * false.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部信息预处理数据：人员、任职与干部档案相关信息
 */
public class CadreInfoPreDTO {

    /**
     * 人员id
     */
    private Long employeeId;

    /**
     * 全局人员id
     */
    private Long globalPersonId;

    /**
     * 是否干部
     */
    private Boolean cadreOrNot;

    /**
     * 干部任职信息id
     */
    private Long empcadreId;

    /**
     * 任免关系id
     */
    private Long appRemoverelId;

    /**
     * 任免关系
     */
    private DynamicObject appRemRelDO;

    /**
     * 任职经历id
     */
    private Long empposorgrelId;

    /**
     * 任职经历
     */
    private DynamicObject empposorgrelDO;

    /**
     * 组织分配id
     */
    private Long assignmentId;

    /**
     * 干部类别id
     */
    private Long cadrecategory;

    /**
     * 人员姓名
     */
    private String employeenName;

    /**
     * 行政组织id
     */
    private Long admOrgId;

    /**
     * 干部管理组织id
     */
    private Long manageOrg;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getGlobalPersonId() {
        return globalPersonId;
    }

    public void setGlobalPersonId(Long globalPersonId) {
        this.globalPersonId = globalPersonId;
    }

    /**
     * Returns a boxed Boolean that stays null until setCadreOrNot is called; using it directly in
     * a condition unboxes it and throws a NullPointerException in that case, so null has to be
     * handled as its own state.
     */
    public Boolean getCadreOrNot() {
        return cadreOrNot;
    }

    public void setCadreOrNot(Boolean cadreOrNot) {
        this.cadreOrNot = cadreOrNot;
    }

    public Long getEmpcadreId() {
        return empcadreId;
    }

    public void setEmpcadreId(Long empcadreId) {
        this.empcadreId = empcadreId;
    }

    public Long getAppRemoverelId() {
        return appRemoverelId;
    }

    public void setAppRemoverelId(Long appRemoverelId) {
        this.appRemoverelId = appRemoverelId;
    }

    public DynamicObject getAppRemRelDO() {
        return appRemRelDO;
    }

    /**
     * Stores only the reference; appRemoverelId is not derived from it, so replacing the object
     * needs a matching setAppRemoverelId call to keep the two in step.
     */
    public void setAppRemRelDO(DynamicObject appRemRelDO) {
        this.appRemRelDO = appRemRelDO;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public DynamicObject getEmpposorgrelDO() {
        return empposorgrelDO;
    }

    /**
     * Like setAppRemRelDO, this leaves empposorgrelId untouched, so the id and the object can
     * drift apart if only one is updated.
     */
    public void setEmpposorgrelDO(DynamicObject empposorgrelDO) {
        this.empposorgrelDO = empposorgrelDO;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Long getCadrecategory() {
        return cadrecategory;
    }

    public void setCadrecategory(Long cadrecategory) {
        this.cadrecategory = cadrecategory;
    }

    public String getEmployeenName() {
        return employeenName;
    }

    public void setEmployeenName(String employeenName) {
        this.employeenName = employeenName;
    }

    public Long getAdmOrgId() {
        return admOrgId;
    }

    public void setAdmOrgId(Long admOrgId) {
        this.admOrgId = admOrgId;
    }

    public Long getManageOrg() {
        return manageOrg;
    }

    public void setManageOrg(Long manageOrg) {
        this.manageOrg = manageOrg;
    }
}
