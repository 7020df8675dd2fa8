/*
 * Request that pairs a checked-out number with the new number to replace it, along with its
 * metadata type and project id. It extends RequestBody directly and is filled only through
 * setters; no field is checked, so any of them may be null.
 */
package kd.dcs.dcsplat.common.request;

public class ModifyNumberRequest extends RequestBody {
    /**
     * 领出编码
     */
    private String checkOutNumber;

    /**
     * 修改后编码
     */
    private String newNumber;

    /**
     * 元数据类型
     */
    private String metadataType;

    /**
     * 项目id
     */
    private Long projectId;

    public String getCheckOutNumber() {
        return checkOutNumber;
    }

    public void setCheckOutNumber(String checkOutNumber) {
        this.checkOutNumber = checkOutNumber;
    }

    public String getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(String newNumber) {
        this.newNumber = newNumber;
    }

    public String getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(String metadataType) {
        this.metadataType = metadataType;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
