package kd.bos.license.api;

/** Stand-in for the platform's licence check result: this host holds no licence, so it never has one. */
public class LicenseCheckResult {
    private final String group;

    public LicenseCheckResult(String group) {
        this.group = group;
    }

    public Boolean getHasLicense() {
        return Boolean.FALSE;
    }

    @Override
    public String toString() {
        return "LicenseCheckResult{group=" + group + ", hasLicense=false}";
    }
}
