/*
 * Holds one resume entry, whether a post held, an education record or a work record. It keeps both
 * display strings (yyyy.MM periods, company, department, description) and parsed dates, along with
 * type codes, source flags and nested maps describing concurrent posts and education within the
 * period. It is a plain holder: constructors fill the common text fields, and everything else is
 * set through setters by whoever builds the resume, so any field not set stays null.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 履历经历：一段任职、教育或工作经历
 */
public class Experience {

    /**
     * 经历id
     */
    private String id;

    /**
     * 开始时间（yyyy.MM）
     */
    private String startDateTime;

    /**
     * 结束时间（yyyy.MM）
     */
    private String endDateTime;

    /**
     * 开始日期
     */
    private Date startDate;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 单位
     */
    private String company;

    /**
     * 部门
     */
    private String department;

    /**
     * 经历描述
     */
    private String sinExperience;

    /**
     * 经历类型（任职类型 1010、1020，教育经历 1030，工作经历 1040）
     */
    private String expType;

    /**
     * 来源类型（0 教育经历，1 工作经历，2 任职经历）
     */
    private String conType;

    /**
     * 数据类型（0 任职经历，1 任免经历）
     */
    private String dataType;

    /**
     * 是否主任职
     */
    private String isprimappoint;

    /**
     * 任职序号
     */
    private String orgRelSeq;

    /**
     * 学历性质
     */
    private String eduNature;

    /**
     * 证明人
     */
    private String certifier;

    /**
     * 毕业情况
     */
    private String graduation;

    /**
     * 数据来源
     */
    private String dataSource;

    /**
     * 是否至今（1 是，0 否）
     */
    private String upToNow;

    /**
     * 任职/任免原始数据
     */
    private Map<String, String> appEmpMap;

    /**
     * 任职经历：单位 -> 部门 -> 职务
     */
    private Map<String, Map<String, String>> appointExp;

    /**
     * 其间兼任经历：时间段 -> 单位部门 -> 职务
     */
    private LinkedHashMap<String, Map<String, String>> partAppointExp;

    /**
     * 其间教育经历
     */
    private List<String> eduExp;

    /**
     * Leaves every field null; callers fill only what they need through setters.
     */
    public Experience() {
    }

    /**
     * The base constructor the others delegate to; company, department and the original data map
     * stay null.
     */
    public Experience(String startDateTime, String endDateTime, String sinExperience, String expType) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.sinExperience = sinExperience;
        this.expType = expType;
    }

    /**
     * Same as the four-field constructor plus the certifier; company, department and the data map
     * stay null.
     */
    public Experience(String startDateTime, String endDateTime, String sinExperience, String expType,
                      String certifier) {
        this(startDateTime, endDateTime, sinExperience, expType);
        this.certifier = certifier;
    }

    /**
     * Sets the four core fields through the base constructor first, then company, department and
     * the original post data. These two text fields have no setters, so this constructor is the
     * only place in the class that assigns them.
     */
    public Experience(String startDateTime, String endDateTime, String company, String department,
                      String sinExperience, String expType, Map<String, String> appEmpMap) {
        this(startDateTime, endDateTime, sinExperience, expType);
        this.company = company;
        this.department = department;
        this.appEmpMap = appEmpMap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * The text period and the Date fields are stored independently, and setting one does not
     * update the other, so a caller changing the period must set both.
     */
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
    }

    public String getExpType() {
        return expType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getIsprimappoint() {
        return isprimappoint;
    }

    public void setIsprimappoint(String isprimappoint) {
        this.isprimappoint = isprimappoint;
    }

    public String getOrgRelSeq() {
        return orgRelSeq;
    }

    public void setOrgRelSeq(String orgRelSeq) {
        this.orgRelSeq = orgRelSeq;
    }

    public String getEduNature() {
        return eduNature;
    }

    public void setEduNature(String eduNature) {
        this.eduNature = eduNature;
    }

    public String getCertifier() {
        return certifier;
    }

    public void setCertifier(String certifier) {
        this.certifier = certifier;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setUpToNow(String upToNow) {
        this.upToNow = upToNow;
    }

    /**
     * Returns the stored map itself, so edits through it change this entry.
     */
    public Map<String, String> getAppEmpMap() {
        return appEmpMap;
    }

    /**
     * Returns the stored map itself; callers that add posts change this entry directly.
     */
    public Map<String, Map<String, String>> getAppointExp() {
        return appointExp;
    }

    public void setAppointExp(Map<String, Map<String, String>> appointExp) {
        this.appointExp = appointExp;
    }

    /**
     * The LinkedHashMap type keeps period keys in insertion order, so concurrent posts come out in
     * the order they were added.
     */
    public LinkedHashMap<String, Map<String, String>> getPartAppointExp() {
        return partAppointExp;
    }

    public void setPartAppointExp(LinkedHashMap<String, Map<String, String>> partAppointExp) {
        this.partAppointExp = partAppointExp;
    }

    /**
     * Returns the stored list itself, which is null until setEduExp is called.
     */
    public List<String> getEduExp() {
        return eduExp;
    }

    public void setEduExp(List<String> eduExp) {
        this.eduExp = eduExp;
    }
}
