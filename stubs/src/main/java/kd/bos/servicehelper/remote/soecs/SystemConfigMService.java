package kd.bos.servicehelper.remote.soecs;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Stand-in for the cadre-system app's (soecs) system configuration service. getIfEndStatus reads
 * the soecs app parameter "ifendstatus" (rows of "bos_appparam", see SystemParamServiceHelper):
 * true when it is set to true, "true" or "1", false when it is unset or anything else.
 */
public class SystemConfigMService {

    public Boolean getIfEndStatus() {
        AppParam appParam = new AppParam();
        appParam.setAppId(AppMetadataCache.getAppInfo("soecs").getId());
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "ifendstatus");
        return value != null && ("1".equals(String.valueOf(value)) || Boolean.parseBoolean(String.valueOf(value)));
    }
}
