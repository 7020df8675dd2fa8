/*
 * Same shape as QueryRelateProject except that the id list is named projectIdList, so the two
 * serialize their ids under different field names.
 */
package kd.dcs.dcsplat.common.request;

import java.io.Serializable;
import java.util.List;

/**
 * 按项目id列表查询
 */
public class RelateProjectListRequest extends RequestBody implements Serializable {

    /**
     * 项目id列表
     */
    private List<Long> projectIdList;

    public List<Long> getProjectIdList() {
        return projectIdList;
    }

    public void setProjectIdList(List<Long> projectIdList) {
        this.projectIdList = projectIdList;
    }
}
