/*
 * Serializable holder of the current user's GitLab account and password, the object AppCacheUtil
 * stores and returns; it passes both values on unchanged.
 */
package kd.dcs.dcsplat.common.model;

import java.io.Serializable;

/**
 * 当前用户的gitlab登录信息，缓存在应用缓存中
 */
public class GitLabLoginInfo implements Serializable {

    /**
     * gitlab账号
     */
    private String user;

    /**
     * gitlab密码
     */
    private String pwd;

    /**
     * Leaves both fields null; the two-argument form sets them at once.
     */
    public GitLabLoginInfo() {
    }

    public GitLabLoginInfo(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
