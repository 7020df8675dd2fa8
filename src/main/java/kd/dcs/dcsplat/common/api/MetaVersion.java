/*
 * Serializable record of one metadata item's version as it was when inserted: its number, type,
 * cloud, app and timestamp. Every field starts null and is set through its setter without
 * validation, so readers must allow for missing values.
 */
package kd.dcs.dcsplat.common.api;

import java.io.Serializable;

/**
 * 单个元数据的版本信息
 */
public class MetaVersion implements Serializable {

    /**
     * 元数据编码
     */
    private String number;

    /**
     * 元数据类型
     */
    private String metaType;

    /**
     * 插入时的云
     */
    private String cloudNumber;

    /**
     * 插入时的应用
     */
    private String appNumber;

    /**
     * 插入时的元数据中时间戳
     */
    private Long timestamp;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * The timestamp is a boxed Long, so an unset value is null rather than zero, and unboxing it
     * without a null check throws NullPointerException.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
