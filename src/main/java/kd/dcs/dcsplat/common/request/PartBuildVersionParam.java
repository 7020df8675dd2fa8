/*
 * Request for building a version from part of a project: the project id, branch, a list of
 * metadata file descriptions, plus version label and build content. It extends RequestBody
 * directly, keeping its own projectId, and is filled only through setters.
 */
package kd.dcs.dcsplat.common.request;

import java.util.List;

import kd.dcs.dcsplat.common.model.MetaDataFileInfo;

public class PartBuildVersionParam extends RequestBody {

    /**
     * 项目id
     */
    private Long projectId;

    /**
     * 分支名称
     */
    private String branch;

    /**
     * 取出文件信息
     */
    private List<MetaDataFileInfo> metadataFileInfoList;

    /**
     * 构建版本
     */
    private String buildVersion;

    /**
     * 构建内容
     */
    private String buildContent;

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getBuildContent() {
        return buildContent;
    }

    public void setBuildContent(String buildContent) {
        this.buildContent = buildContent;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }


    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Returns the stored list itself, not a copy; null when never set.
     */
    public List<MetaDataFileInfo> getMetadataFileInfoList() {
        return metadataFileInfoList;
    }

    /**
     * Stores the caller's list reference in metadataFileInfoList; the parameter name differs from
     * the field, but both hold the same list.
     */
    public void setMetadataFileInfoList(List<MetaDataFileInfo> metadataFileList) {
        this.metadataFileInfoList = metadataFileList;
    }
}
