/*
 * Base of the request types, holding the fields every call to the platform carries: data centre,
 * tenant domain, GitLab account, ISV, tenant, current user and deployment mode. Subclasses add
 * their own fields. The tests fill these common fields through
 * MetaDataOperationUtil.getRequestBody before sending.
 */
package kd.dcs.dcsplat.common.request;

import java.io.Serializable;

/**
 * 请求体公共字段：数据中心、gitlab账号、ISV、租户与当前用户
 */
public class RequestBody implements Serializable {

    /**
     * 数据中心编码
     */
    private String dbNumber;

    /**
     * 数据中心id
     */
    private String dbId;

    /**
     * 数据中心名称
     */
    private String dbName;

    /**
     * 数据中心唯一id
     */
    private String dbUniqueId;

    /**
     * 租户域名
     */
    private String domain;

    /**
     * gitlab账号
     */
    private String gitAccount;

    /**
     * gitlab密码
     */
    private String gitPassword;

    /**
     * ISV编码
     */
    private String isvCode;

    /**
     * 租户id
     */
    private String tenant;

    /**
     * 当前用户id
     */
    private Long userId;

    /**
     * 当前用户名
     */
    private String userName;

    /**
     * 部署模式类型
     */
    private String productType;

    public String getDbNumber() {
        return dbNumber;
    }

    public void setDbNumber(String dbNumber) {
        this.dbNumber = dbNumber;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbUniqueId() {
        return dbUniqueId;
    }

    public void setDbUniqueId(String dbUniqueId) {
        this.dbUniqueId = dbUniqueId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGitAccount() {
        return gitAccount;
    }

    public void setGitAccount(String gitAccount) {
        this.gitAccount = gitAccount;
    }

    /**
     * The password goes in the body of every request that sets it, and gitLogin's answer follows
     * it, as the test with a wrong password shows.
     */
    public String getGitPassword() {
        return gitPassword;
    }

    public void setGitPassword(String gitPassword) {
        this.gitPassword = gitPassword;
    }

    public String getIsvCode() {
        return isvCode;
    }

    public void setIsvCode(String isvCode) {
        this.isvCode = isvCode;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    /**
     * userId is a boxed Long, so a body built without a user keeps null here rather than 0.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * productType is free text; nothing here limits it to known deployment modes.
     */
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
