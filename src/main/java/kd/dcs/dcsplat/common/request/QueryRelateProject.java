/*
 * Request carrying the common RequestBody fields and a list of project ids; the list is stored as
 * given, with no copy and no check for null or duplicates.
 */
package kd.dcs.dcsplat.common.request;

import java.io.Serializable;
import java.util.List;

/**
 * 查询关联项目
 */
public class QueryRelateProject extends RequestBody implements Serializable {

    /**
     * 项目id列表
     */
    private List<Long> projectIds;

    public List<Long> getProjectIds() {
        return projectIds;
    }

    public void setProjectIds(List<Long> projectIds) {
        this.projectIds = projectIds;
    }
}
