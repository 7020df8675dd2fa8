/*
 * Request asking whether a check-out exists for an application in a project; it extends
 * RequestBody directly and keeps its own projectId instead of inheriting one from RelateProject.
 */
package kd.dcs.dcsplat.common.request;

import java.io.Serializable;

public class CheckOutExistByAppRequest extends RequestBody implements Serializable {
    /**
     * 项目ID
     */
    private Long projectId;
    /**
     * 领出应用编码
     */
    private String appNumber;

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }
}
