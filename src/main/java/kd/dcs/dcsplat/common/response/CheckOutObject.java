/*
 * Holds the five values that describe one checked-out item: its number, the numbers of its app and
 * cloud, its metadata type and the id of its project. Each has a plain getter and setter with no
 * checks, so any value may be null.
 */
package kd.dcs.dcsplat.common.response;

/**
 * 签出信息描述对象
 *
 * Description of a checked-out object
 **/
public class CheckOutObject {

    // 编码
    // number
    private String number;

    // 应用编码
    // app number
    private String appNumber;

    // 云编码
    // cloud number
    private String cloudNumber;

    // 元数据类型
    // metatype
    private String metaType;

    // 工程id
    // projectId
    private Long projectId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    /**
     * Returns a boxed Long, so callers that unbox it must handle the null left when setProjectId
     * was never called.
     */
    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

}
