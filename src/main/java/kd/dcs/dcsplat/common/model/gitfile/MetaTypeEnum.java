/*
 * Kinds of Git entries, each paired with a lowercase text code.
 */
package kd.dcs.dcsplat.common.model.gitfile;

/**
 * @Description 文件类型
 */
public enum MetaTypeEnum {

    METADATA("metadata"),
    CLOUD("cloud"),
    APP("app"),
    SQL("sql"),
    KSC("ksc"),
    BUR("bur"),
    CR("cr");

    private String metaType;

    MetaTypeEnum(String metaType) {
        this.metaType = metaType;
    }

    public String getMetaType() {
        return metaType;
    }

    /**
     * Changes the code on the single shared constant, so every user of that constant sees the new
     * value.
     */
    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }
}
