package kd.sihc.soebs.business.infrastructure.utils;

/**
 * HR各个领域基础元数据id信息
 *
 */
public interface MainDataMetaConstants {

	/**
	 * 基础管理：职务
	 */
	public static final String META_JOB = "hbjm_jobhr";
	
	/**
	 * 基础管理：职务级别
	 */
	public static final String META_JOB_LEVEL = "hbjm_joblevelhr";
	
	/**
	 * 职位管理：职务等级
	 */
	public static final String META_JOB_GRADE = "hbjm_jobgradehr";
	
	/**
	 * 基础管理：职务类型
	 */
	public static final String META_JOB_CLASSSCM = "hbjm_jobclassscm";
	
	/**
	 * 基础管理：职务序列
	 */
	public static final String META_JOB_SCM = "hbjm_jobscmhr";

	/**
	 * 人员信息：员工
	 */
	public static final String META_EMPLOYEE = "hrpi_employee";

	/**
	 * 人员信息：学历教育经历
	 */
	public static final String META_EMPLOYEE_EDUCATION = "hrpi_pereduexp";

	/**
	 * 人员信息：联系信息
	 */
	public static final String META_EMPLOYEE_PERCONTACT = "hrpi_percontact";

	/**
	 * 人员信息：培训信息
	 */
	public static final String META_EMPLOYEE_EMPTRAINFILE = "hrpi_emptrainfile";

	/**
	 * 人员信息：工作经历
	 */
	public static final String META_EMPLOYEE_PREWORKEXP = "hrpi_preworkexp";

	/**
	 * 人员信息：地址
	 */
	public static final String META_EMPLOYEE_PREADDRESS = "hrpi_peraddress";

	/**
	 * 人员信息：地区
	 */
	public static final String META_EMPLOYEE_PERREGION = "hrpi_perregion";

	/**
	 * 人员信息：个人证书或资格信息
	 */
	public static final String META_EMPLOYEE_PERCRE = "hrpi_percre";

	/**
	 * 人员信息：奖惩
	 */
	public static final String META_EMPLOYEE_PERRPRECORD = "hrpi_perrprecord";

	/**
	 * 人员信息：家庭成员信息
	 */
	public static final String META_EMPLOYEE_FAMILYMEMB = "hrpi_familymemb";

	/**
	 * 任职经历
	 */
	public static final String META_ASSIGNMENT = "hrpi_assignment";

	/**
	 * 现任职信息
	 */
	public static final String META_EMPENTREL = "hrpi_empentrel";

	/**
	 * 职位信息
	 */
	public static final String META_EMPJOBREL = "hrpi_empjobrel";
	
	/**
     * 岗位信息
     */
    public static final String META_EMPCADRE = "hrpi_empcadre";
    
    /**
     * 职务信息
     */
    public static final String META_EMPPOSORGREL = "hrpi_empposorgrel";
    
    /**
     * 新任免信息
     */
    public static final String META_APPOINTREMOVEREL = "hrpi_appointremoverel";
    
    /**
     * 干部类别
     */
    public static final String META_CADRECATEGORY = "hbss_cadrecategory";

    /**
     * 工龄记录
     */
    public static final String META_PERSERLEN = "hrpi_perserlen";
    
    /**
     * 人员信息：任职资格信息
     */
    public static final String META_PERPROTITLE = "hrpi_perprotitle";

	/**
	 * 组织：行政组织HR
	 */
	public static final String META_ADMINORG = "haos_adminorghrf7";
}
