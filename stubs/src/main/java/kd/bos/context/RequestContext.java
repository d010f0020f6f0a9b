/*
 * Keeps one context per thread, made empty on first get; tenant, language, login IP and client are
 * fixed defaults with no setters.
 */
package kd.bos.context;

/** Stand-in for the platform's request context: the current user, org, account and language, set by the caller. */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId;
    private String userName;
    private long orgId;
    private String accountId;
    private String tenantId = "tenant";
    private kd.bos.lang.Lang lang = kd.bos.lang.Lang.zh_CN;
    private String loginIP = "127.0.0.1";
    private String client = "web";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public kd.bos.lang.Lang getLang() {
        return lang;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getClient() {
        return client;
    }
}
