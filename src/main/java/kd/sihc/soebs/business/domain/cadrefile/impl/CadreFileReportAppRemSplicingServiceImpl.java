/*
 * Supplies the shared appointment/removal splicing logic inherited from
 * AbstractStdCadreFileReportAppRemSplicingService with the property paths it reads, each written
 * as entity, field and sub-field joined by dots. Two sets of paths are given: the plain getters
 * point at fields of hrpi_appointremoverel, and the "Ext" getters point at the same fields of
 * soebs_rosterapprel. Every getter only returns one of the public constants below, so the paths
 * can be read from the constants or through the interface.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.extpoint.report.ICadreAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.AbstractStdCadreFileReportAppRemSplicingService;

/**
 * 干部档案标准任免职经历拼接
 */
public class CadreFileReportAppRemSplicingServiceImpl extends AbstractStdCadreFileReportAppRemSplicingService implements ICadreAppRemSpliceExtPlugin {

    /**
     * 【任免职】经历
     */
    public final static String COMPANY_NAME = "hrpi_appointremoverel.company.name";
    /**
     * Company, admin org and their ids come in name/id pairs; position and job are exposed by name
     * only.
     */
    public final static String COMPANY_ID = "hrpi_appointremoverel.company.id";
    public final static String ADMINORG_NAME = "hrpi_appointremoverel.adminorg.name";
    public final static String ADMINORG_ID = "hrpi_appointremoverel.adminorg.id";
    public final static String POSITION_NAME = "hrpi_appointremoverel.position.name";
    public final static String JOB_NAME = "hrpi_appointremoverel.job.name";

    /**
     * 【非常规任免】经历
     */
    public final static String EXT_COMPANY_NAME = "soebs_rosterapprel.company.name";
    /**
     * Same field layout as the block above but on soebs_rosterapprel, so each Ext getter lines up
     * one-to-one with its plain counterpart.
     */
    public final static String EXT_COMPANY_ID = "soebs_rosterapprel.company.id";
    public final static String EXT_ADMINORG_NAME = "soebs_rosterapprel.adminorg.name";
    public final static String EXT_ADMINORG_ID = "soebs_rosterapprel.adminorg.id";
    public final static String EXT_POSITION_NAME = "soebs_rosterapprel.position.name";
    public final static String EXT_JOB_NAME = "soebs_rosterapprel.job.name";

    /**
     * Each override returns its constant unchanged; to read a different field, change the
     * constant, since the getter and the public field share the value.
     */
    @Override
    public String getCompanyName() {
        return COMPANY_NAME;
    }

    @Override
    public String getCompanyId() {
        return COMPANY_ID;
    }

    @Override
    public String getAdminOrgName() {
        return ADMINORG_NAME;
    }

    @Override
    public String getAdminOrgId() {
        return ADMINORG_ID;
    }

    @Override
    public String getPositionName() {
        return POSITION_NAME;
    }

    @Override
    public String getJobName() {
        return JOB_NAME;
    }

    @Override
    public String getExtCompanyName() {
        return EXT_COMPANY_NAME;
    }

    @Override
    public String getExtCompanyId() {
        return EXT_COMPANY_ID;
    }

    @Override
    public String getExtAdminOrgName() {
        return EXT_ADMINORG_NAME;
    }

    @Override
    public String getExtAdminOrgId() {
        return EXT_ADMINORG_ID;
    }

    @Override
    public String getExtPositionName() {
        return EXT_POSITION_NAME;
    }

    @Override
    public String getExtJobName() {
        return EXT_JOB_NAME;
    }
}
