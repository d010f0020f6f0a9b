/*
 * Collects what is known about one person before a reserve cadre record is processed. It holds
 * global person, employee and assignment ids, the primary post record, the organization and any
 * existing reserve cadre file, plus name, event source, post description and exit type. It is a
 * plain holder whose fields all start null and are filled step by step through setters, so readers
 * must expect nulls for whatever was not found.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 后备干部信息预处理数据：人员、主任职、组织与后备干部档案
 */
public class BakCadreInfoPreDTO {

    /**
     * 全局人员id
     */
    private Long globalPersonId;

    /**
     * 人员id
     */
    private Long employeeId;

    /**
     * 组织分配id
     */
    private Long assignmentId;

    /**
     * 主任职经历
     */
    private DynamicObject empposorgrelInfo;

    /**
     * 组织
     */
    private DynamicObject org;

    /**
     * 后备干部档案
     */
    private DynamicObject bakCadreFile;

    /**
     * 人员姓名
     */
    private String employeeName;

    /**
     * 事件来源
     */
    private String eventsource;

    /**
     * 任职情况
     */
    private String appointinfo;

    /**
     * 退出类型id
     */
    private Long quittype;

    public Long getGlobalPersonId() {
        return globalPersonId;
    }

    public void setGlobalPersonId(Long globalPersonId) {
        this.globalPersonId = globalPersonId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    /**
     * DynamicObject values are kept as the references given, so changes made to them later show
     * through these getters.
     */
    public DynamicObject getEmpposorgrelInfo() {
        return empposorgrelInfo;
    }

    public void setEmpposorgrelInfo(DynamicObject empposorgrelInfo) {
        this.empposorgrelInfo = empposorgrelInfo;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public DynamicObject getBakCadreFile() {
        return bakCadreFile;
    }

    public void setBakCadreFile(DynamicObject bakCadreFile) {
        this.bakCadreFile = bakCadreFile;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEventsource() {
        return eventsource;
    }

    public void setEventsource(String eventsource) {
        this.eventsource = eventsource;
    }

    public String getAppointinfo() {
        return appointinfo;
    }

    public void setAppointinfo(String appointinfo) {
        this.appointinfo = appointinfo;
    }

    /**
     * This is a boxed Long, so compare it with equals. Values such as 1010 lie outside the range
     * -128 to 127 that Long.valueOf caches, and == between two separately boxed 1010s can be
     * false.
     */
    public Long getQuittype() {
        return quittype;
    }

    public void setQuittype(Long quittype) {
        this.quittype = quittype;
    }
}
