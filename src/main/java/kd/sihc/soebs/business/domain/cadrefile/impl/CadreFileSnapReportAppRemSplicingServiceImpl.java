/*
 * Snapshot variant of the appointment/removal splicing paths: the plain getters read fields of
 * soebs_appointremoverel, and all six Ext getters return null, so no second record source is
 * named.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.AbstractStdCadreFileReportAppRemSplicingService;

/**
 * 干部档案快照标准【任免职经历】拼接
 */
public class CadreFileSnapReportAppRemSplicingServiceImpl extends AbstractStdCadreFileReportAppRemSplicingService implements ICadreSnapAppRemSpliceExtPlugin {

    @Override
    public String getCompanyName() {
        return "soebs_appointremoverel.company.name";
    }

    @Override
    public String getCompanyId() {
        return "soebs_appointremoverel.company.id";
    }

    /**
     * Admin org, position and job are read through the "vid" references (adminorgvid, positionvid,
     * jobvid), while company is read through plain "company".
     */
    @Override
    public String getAdminOrgName() {
        return "soebs_appointremoverel.adminorgvid.name";
    }

    @Override
    public String getAdminOrgId() {
        return "soebs_appointremoverel.adminorgvid.id";
    }

    @Override
    public String getPositionName() {
        return "soebs_appointremoverel.positionvid.name";
    }

    @Override
    public String getJobName() {
        return "soebs_appointremoverel.jobvid.name";
    }

    /**
     * The Ext paths are null here rather than strings; any caller that builds property lists from
     * them must handle null.
     */
    @Override
    public String getExtCompanyName() {
        return null;
    }

    @Override
    public String getExtCompanyId() {
        return null;
    }

    @Override
    public String getExtAdminOrgName() {
        return null;
    }

    @Override
    public String getExtAdminOrgId() {
        return null;
    }

    @Override
    public String getExtPositionName() {
        return null;
    }

    @Override
    public String getExtJobName() {
        return null;
    }
}
