package kd.hr.hbp.business.util;

/** Stand-in for the platform's org service: the stand-in tenant has one root org for HR and admin trees. */
public class OrgServiceUtil {
    public static final long ROOT_ORG_ID = 100000L;

    public static Long getHRRootOrgId() {
        return ROOT_ORG_ID;
    }

    public static Long getAdminRootOrgId() {
        return ROOT_ORG_ID;
    }
}
