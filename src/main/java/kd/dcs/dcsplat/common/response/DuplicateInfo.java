/*
 * Serializable report of one metadata object whose number is already in use. It gives the project,
 * cloud and app holding that object, each by number and name, and the object's own number and
 * name. It holds values only and checks none of them.
 */
package kd.dcs.dcsplat.common.response;

import java.io.Serializable;

/**
 * 编码重复的元数据所在的项目、云、应用
 */
public class DuplicateInfo implements Serializable {

    /**
     * 项目编码
     */
    private String projectNumber;

    /**
     * 项目名称
     */
    private String projectName;

    /**
     * 云编码
     */
    private String cloudNumber;

    /**
     * 云名称
     */
    private String cloudName;

    /**
     * 应用编码
     */
    private String appNumber;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 元数据编码
     */
    private String metaNumber;

    /**
     * 元数据名称
     */
    private String metaName;

    /**
     * Each location is kept as a number and name pair, so a caller can show where the object lives
     * without a further lookup.
     */
    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMetaNumber() {
        return metaNumber;
    }

    public void setMetaNumber(String metaNumber) {
        this.metaNumber = metaNumber;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }
}
