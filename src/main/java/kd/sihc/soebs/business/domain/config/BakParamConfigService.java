/*
 * Reads one boolean application parameter, movepoolstatus, for the soebs app at the HR root
 * organisation through the platform parameter cache.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

/**
 * @description 后备干部参数配置Service：读取本应用（soebs）在HR根组织上的后备干部参数
 */
public class BakParamConfigService {

    /**
     * 呈报通过后人员是否先移入拟入池（参数 movepoolstatus）：为true时保留入池人员、不直接生成后备干部档案
     *
     * @return 参数值，未配置时为false
     */
    public boolean getMovePoolStatus() {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo("soebs").getId(), OrgServiceUtil.getHRRootOrgId());
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "movepoolstatus");
        // Any non-null value is parsed from its string form, so only the text true (in any letter
        // case) gives true, and anything else gives false.
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
