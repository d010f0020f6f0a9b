/*
 * Reports whether the tenant is licensed for the OCR group, choosing the group number from the
 * tenant type.
 */
package kd.sihc.soebs.business.cadre.file.ocr;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * HR云 OCR校验相关API类
 */
@Deprecated
public final class HROcrValidateServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(HROcrValidateServiceHelper.class);
    private static final String PRI_GROUP = "PROCVPR";
    private static final String PUB_GROUP = "PROCVPRN";

    private HROcrValidateServiceHelper() {
    }

    public static boolean checkOcrLicenseGroup() {
        String pubTenantType = LicenseServiceHelper.getPubTenantType();
        LOGGER.info("checkOcrLicenseGroup pubtype {}", pubTenantType);
        // Only the exact string "true" selects PUB_GROUP; null or any other value selects
        // PRI_GROUP.
        String checkGroupNumber = "true".equals(pubTenantType) ? PUB_GROUP : PRI_GROUP;
        LicenseCheckResult checkResult = LicenseServiceHelper.checkPerformGroup(checkGroupNumber);
        LOGGER.info("checkOcrLicenseGroup checkResult {}", checkResult);
        // A null result counts as unlicensed.
        return checkResult != null && checkResult.getHasLicense();
    }
}
