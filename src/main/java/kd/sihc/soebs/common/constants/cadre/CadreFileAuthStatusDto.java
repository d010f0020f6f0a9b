/*
 * Carries, for one employee, the cadre file id, the assignment id, the file's business status and
 * whether the current user has data rights to it. Every field is a boxed type, so null means not
 * filled rather than zero or false.
 */
package kd.sihc.soebs.common.constants.cadre;

/**
 * 人员干部档案状态及权限
 */
public class CadreFileAuthStatusDto {

    /**
     * 人员id
     */
    private Long employeeId;

    /**
     * 干部档案id
     */
    private Long cadreFielId;

    /**
     * 组织分配id
     */
    private Long depempId;

    /**
     * 档案业务状态
     */
    private String businesssSatus;

    /**
     * 是否有数据权限
     */
    private Boolean haveAuth;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCadreFielId() {
        return cadreFielId;
    }

    public void setCadreFielId(Long cadreFielId) {
        this.cadreFielId = cadreFielId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public String getBusinesssSatus() {
        return businesssSatus;
    }

    public void setBusinesssSatus(String businesssSatus) {
        this.businesssSatus = businesssSatus;
    }

    /**
     * This is a Boolean, not a boolean: assigning a null result to a boolean variable throws
     * NullPointerException, so test it with Boolean.TRUE.equals.
     */
    public Boolean getHaveAuth() {
        return haveAuth;
    }

    public void setHaveAuth(Boolean haveAuth) {
        this.haveAuth = haveAuth;
    }
}
