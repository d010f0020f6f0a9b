package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

/**
 * Stand-in for the platform's licence service: it always refuses. No group, key, setting or date
 * gives a licence; the tenant is not a public-cloud tenant.
 */
public class LicenseServiceHelper {
    public static String getPubTenantType() {
        return "false";
    }

    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        return new LicenseCheckResult(groupNumber);
    }
}
