/*
 * Serializable description of an app group by id, number and name with plain accessors. Every
 * field stays null until its setter runs, and no field is checked against another.
 */
package kd.dcs.dcsplat.common.model.gitfile;

import java.io.Serializable;

/**
 * 应用分组（功能分组）
 */
public class AppGroupInfo implements Serializable {

    /**
     * 分组id
     */
    private String appGroupId;

    /**
     * 分组编码
     */
    private String appGroupNumber;

    /**
     * 分组名称
     */
    private String appGroupName;

    public String getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(String appGroupId) {
        this.appGroupId = appGroupId;
    }

    public String getAppGroupNumber() {
        return appGroupNumber;
    }

    public void setAppGroupNumber(String appGroupNumber) {
        this.appGroupNumber = appGroupNumber;
    }

    public String getAppGroupName() {
        return appGroupName;
    }

    public void setAppGroupName(String appGroupName) {
        this.appGroupName = appGroupName;
    }
}
