/*
 * Collects the field keys used to read HR person and employee data as plain strings, plus one Long
 * value, PSOTYPR_MAIN_VALUE, for the main type. Two keys for the employee id exist: EMPLOYEEID is
 * the dotted path "employee.id" and EMPLOYEE_ID is "employee_id". They are different strings, so
 * each must match the form the target query or data package expects. Every member is implicitly
 * public static final because the type is an interface.
 */
package kd.sihc.soebs.business.init.cadrefile;

/**
 * Description: HRPI word的静态信息
 * 
 */
public interface HRPIFieldConstants {

	/**
	 * 人员
	 */
	public static final String PERSON = "person";

	/**
	 * 员工表号
	 */
	public static final String EMPNUMBER = "empnumber";

	/**
	 * 员工
	 */
	public static final String EMPLOYEE = "employee";

	/**
	 * 岗位任职情况 职务信息 工作经历
	 */
	public static final String CMPEMP = "cmpemp";

	/**
	 * 任职经历
	 */
	public static final String DEPEMP = "depemp";

	/**
	 * NUMBER
	 */
	public static final String NUMBER = "number";

	/**
	 * 员工
	 */
	public static final String EMPLOYEEID = "employee.id";

	/**
	 * 员工id
	 */
	public static final String EMPLOYEE_ID = "employee_id";
	/**
	 * 业务状态
	 */
	public static final String BUSINESSSTATUS = "businessstatus";

	/**
	 * STATUS and BUSINESSSTATUS are distinct keys, "status" and "businessstatus", and cannot stand
	 * in for one another.
	 */
	public static final String STATUS = "status";

	/**
	 * 开始日期
	 */
	public static final String STARTDATE = "startdate";

	/**
	 * 结束日期
	 */
	public static final String ENDDATE = "enddate";

	/**
	 * 履历
	 */
	public static final String DESCRIPTION = "description";

	/**
	 * 行政组织
	 */
	public static final String ADMINORG = "adminorg";

	/**
	 * 任职信息
	 */
	public static final String POSITION = "position";

	/**
	 * 职位信息
	 */
	public static final String JOB = "job";

	/**
	 * 出生日期
	 */
	public static final String BIRTHDAY = "birthday";
	/**
	 *档案 头像数据包
	 */
	public static final String HEADSCULPTURE = "headsculpture";

	/**
	 *档案 图片字段
	 */
	public static final String PICTUREFIELD = "picturefield";

	/**
	 * 性别
	 */
	public static final String GENDER = "gender";
	/**
	 * 电话
	 */
	public static final String PHONE = "phone";

	/**
	 * 岗位类型
	 */
	public static final String APOSITIONTYPE = "apositiontype";

	/**
	 * 用户
	 */
	public static final String USER = "user";

	/**
	 * 档案单位
	 */
	public static final String ORG = "org";

	/**
	 *主类型
	 */
	public static final Long PSOTYPR_MAIN_VALUE = (1010L);

	/**
	 * 初始化状态
	 */
	public static final String INITSTATUS = "initstatus";

	/**
	 * 全局主键id
	 */
	public static final String BOID = "boid";
	
	/**
	 * Like the other keys, COMPANY is a bare field name. Nested access such as the company id
	 * needs the dotted form built by the caller.
	 */
	public static final String COMPANY = "company";


}
