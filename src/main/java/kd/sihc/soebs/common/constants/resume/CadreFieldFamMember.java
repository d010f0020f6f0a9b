/*
 * Mutable bean for one family-member row of a cadre résumé, holding the relationship as both
 * display text and id, plus name, workplace and job, political status id and birth date.
 */
package kd.sihc.soebs.common.constants.resume;

import java.util.Date;

/**
 * 干部履历家庭成员
 */
public class CadreFieldFamMember {

    /**
     * 家庭成员id
     */
    private String id;

    /**
     * 家庭成员关系
     */
    private String familyMemShip;

    /**
     * 家庭成员关系id
     */
    private Long familyMemShipId;

    /**
     * 姓名
     */
    private String name;

    /**
     * 工作单位及职务
     */
    private String workJob;

    /**
     * 政治面貌id
     */
    private Long politicalStatus;

    /**
     * 出生日期
     */
    private Date birthday;

    /**
     * Unlike the other ids here, the member id is a String, not a Long.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyMemShip() {
        return familyMemShip;
    }

    public void setFamilyMemShip(String familyMemShip) {
        this.familyMemShip = familyMemShip;
    }

    /**
     * Setting the relationship id leaves the familyMemShip text as it was; the two are set
     * separately.
     */
    public void setFamilyMemShipId(Long familyMemShipId) {
        this.familyMemShipId = familyMemShipId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkJob() {
        return workJob;
    }

    public void setWorkJob(String workJob) {
        this.workJob = workJob;
    }

    public Long getPoliticalStatus() {
        return politicalStatus;
    }

    public void setPoliticalStatus(Long politicalStatus) {
        this.politicalStatus = politicalStatus;
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * Stores the caller's Date object itself, and getBirthday returns that same instance, so
     * changing it afterwards changes this member's birthday.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
}
