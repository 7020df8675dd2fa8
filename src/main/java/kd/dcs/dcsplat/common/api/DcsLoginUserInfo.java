/*
 * Serializable holder for the logged-in user's GitLab email and data center name. Both fields
 * start null and are set and read through plain accessors with no checks.
 */
package kd.dcs.dcsplat.common.api;

import java.io.Serializable;

/**
 * 记录用户登录的用户信息
 */
public class DcsLoginUserInfo implements Serializable {

    /**
     * gitlab邮箱
     */
    private String gitEmail;

    /**
     * 数据中心名字
     */
    private String dcsName;


    public String getGitEmail() {
        return gitEmail;
    }

    public void setGitEmail(String gitEmail) {
        this.gitEmail = gitEmail;
    }

    public String getDcsName() {
        return dcsName;
    }

    public void setDcsName(String dcsName) {
        this.dcsName = dcsName;
    }
}
