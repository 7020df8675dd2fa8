/*
 * Serializable record of one conversion rule: its id, number, name, owning app id, modify date,
 * modifier id, enabled flag, ISV and version. Every field but version is text, so dates and the
 * enabled flag keep whatever string form they were given.
 */
package kd.dcs.dcsplat.common.model;

import java.io.Serializable;

/**
 * 转换规则
 */
public class CrDataInfo implements Serializable {

    /**
     * 规则id
     */
    private String id;

    /**
     * 编码：源单_目标单_id
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 所属应用id
     */
    private String bizAppId;

    /**
     * 修改时间
     */
    private String modifyDate;

    /**
     * 修改人id
     */
    private String modifierId;

    /**
     * 是否启用
     */
    private String enabled;

    /**
     * ISV
     */
    private String isv;

    /**
     * 版本
     */
    private long version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    /**
     * Enabled is kept as a String, so callers compare its text rather than test a boolean.
     */
    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * The version is a primitive long, so a rule whose version was never set reports 0 rather than
     * null.
     */
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
