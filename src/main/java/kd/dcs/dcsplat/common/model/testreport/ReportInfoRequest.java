/*
 * Serializable request body that names a project and one of its build results by id; both ids are
 * boxed Longs and stay null until set.
 */
package kd.dcs.dcsplat.common.model.testreport;

import java.io.Serializable;

import kd.dcs.dcsplat.common.request.RequestBody;

public class ReportInfoRequest extends RequestBody implements Serializable {

    private Long projectId;
    private Long buildResultId;
    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getBuildResultId() {
        return buildResultId;
    }

    public void setBuildResultId(Long buildResultId) {
        this.buildResultId = buildResultId;
    }

}
