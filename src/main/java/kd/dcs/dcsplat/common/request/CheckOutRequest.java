/*
 * Request describing one check-out: its number, cloud and application numbers, metadata type,
 * project, branch and the list of files involved. It extends RequestBody directly, so projectId
 * here is its own field. The class has no constructor of its own and is filled only through
 * setters, none of which check their input.
 */
package kd.dcs.dcsplat.common.request;

import java.util.List;

public class CheckOutRequest extends RequestBody {
    /**
     * 领出编码
     */
    private String checkOutNumber;

    /**
     * 云领出编码
     */
    private String checkOutCloudNumber;
    /**
     * 领出应用编码
     */
    private String checkOutAppNumber;

    /**
     * 元数据类型
     */
    private String metadataType;

    /**
     * 项目id
     */
    private Long projectId;

    private String branch;

    /**
     * 文件信息
     */
    private List<CheckOutFile> checkOutFileList;

    public String getCheckOutNumber() {
        return checkOutNumber;
    }

    public void setCheckOutNumber(String checkOutNumber) {
        this.checkOutNumber = checkOutNumber;
    }

    public String getCheckOutCloudNumber() {
        return checkOutCloudNumber;
    }

    public void setCheckOutCloudNumber(String checkOutCloudNumber) {
        this.checkOutCloudNumber = checkOutCloudNumber;
    }

    public String getCheckOutAppNumber() {
        return checkOutAppNumber;
    }

    public void setCheckOutAppNumber(String checkOutAppNumber) {
        this.checkOutAppNumber = checkOutAppNumber;
    }

    public String getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(String metadataType) {
        this.metadataType = metadataType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * request; null when never set.
     */
    public List<CheckOutFile> getCheckOutFileList() {
        return checkOutFileList;
    }

    /**
     * Keeps the given reference, so later changes to the caller's list show up here; null and
     * empty lists are accepted as they are.
     */
    public void setCheckOutFileList(List<CheckOutFile> checkOutFileList) {
        this.checkOutFileList = checkOutFileList;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
