/*
 * Base for the standard appointment-experience splicing in the cadre file report. Subclasses
 * supply the property path of each field, and the getExt paths may be null when the
 * irregular-appointment entity has no such field. Only filterAppRemInEffect has a body here.
 */
package kd.sdk.sihc.soebs.business.internal;

/**
 * 干部档案报表标准【任免职经历】拼接服务
 * 子类给出任免记录各字段的属性路径；未安装扩展插件时，报表按本类的标准实现取任免记录
 */
public abstract class AbstractStdCadreFileReportAppRemSplicingService {

    /**
     * 标准实现只取生效的任免记录
     *
     * @return true
     */
    public boolean filterAppRemInEffect() {
        // Returns a constant; a plugin implementing ICadreAppRemSpliceExtPlugin answers the method
        // of the same name for itself.
        return true;
    }

    /**
     * @return 【任免职】经历公司名称属性路径
     */
    public abstract String getCompanyName();

    /**
     * @return 【任免职】经历公司ID属性路径
     */
    public abstract String getCompanyId();

    /**
     * @return 【任免职】经历行政组织名称属性路径
     */
    public abstract String getAdminOrgName();

    /**
     * @return 【任免职】经历行政组织ID属性路径
     */
    public abstract String getAdminOrgId();

    /**
     * @return 【任免职】经历岗位名称属性路径
     */
    public abstract String getPositionName();

    /**
     * @return 【任免职】经历职位名称属性路径
     */
    public abstract String getJobName();

    /**
     * @return 【非常规任免】经历公司名称属性路径，无则为 null
     */
    public abstract String getExtCompanyName();

    /**
     * @return 【非常规任免】经历公司ID属性路径，无则为 null
     */
    public abstract String getExtCompanyId();

    /**
     * @return 【非常规任免】经历行政组织名称属性路径，无则为 null
     */
    public abstract String getExtAdminOrgName();

    /**
     * @return 【非常规任免】经历行政组织ID属性路径，无则为 null
     */
    public abstract String getExtAdminOrgId();

    /**
     * @return 【非常规任免】经历岗位名称属性路径，无则为 null
     */
    public abstract String getExtPositionName();

    /**
     * @return 【非常规任免】经历职位名称属性路径，无则为 null
     */
    public abstract String getExtJobName();
}
