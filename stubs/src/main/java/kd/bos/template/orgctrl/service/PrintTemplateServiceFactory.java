package kd.bos.template.orgctrl.service;

/** Stand-in for the platform's print template service factory: the one in-memory print template service. */
public class PrintTemplateServiceFactory {
    private static final PrintTemplateService SERVICE = new PrintTemplateService();

    public static PrintTemplateService getService() {
        return SERVICE;
    }
}
