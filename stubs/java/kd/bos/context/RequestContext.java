/* Stand-in for the host platform: the current request's user, tenant and data centre, set by the caller. Not the host's code. */
package kd.bos.context;

public class RequestContext {
    private static RequestContext current;
    private long currUserId;
    private String userName;
    private String tenantId;
    private String tenantCode;
    private String traceId;
    private String accountId;
    private String clientUrl;

    public static RequestContext get() {
        return current;
    }

    /** The host's part: makes this the current request. */
    public static void set(RequestContext rc) {
        current = rc;
    }

    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long currUserId) { this.currUserId = currUserId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTenantCode() { return tenantCode; }
    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
    public String getTraceId() { return traceId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getClientUrl() { return clientUrl; }
    public void setClientUrl(String clientUrl) { this.clientUrl = clientUrl; }
}
