/*
 * Serializable record of one file in the repository: the metadata's id, number, name in the
 * current language and type, the cloud and app it belongs to, and three forms of its path.
 * Language files are further GitlabFile objects in langFileList, so a main file and its language
 * files share one shape. load marks whether the file has been loaded.
 */
package kd.dcs.dcsplat.common.model.gitfile;

import java.io.Serializable;
import java.util.List;

/**
 * 仓库中的文件，各类文件信息的基类
 */
public class GitlabFile implements Serializable {

    /**
     * 元数据id
     */
    private String id;

    /**
     * 编码
     */
    private String number;

    /**
     * 当前语言的名称
     */
    private String name;

    /**
     * 文件类型
     */
    private MetaTypeEnum metaType;

    /**
     * 所属云编码
     */
    private String cloudNumber;

    /**
     * 所属云名称
     */
    private String cloudName;

    /**
     * 所属应用编码
     */
    private String appNumber;

    /**
     * 所属应用名称
     */
    private String appName;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件全路径
     */
    private String fullFileName;

    /**
     * 相对仓库的路径
     */
    private String relativeFileName;

    /**
     * 多语言文件
     */
    private List<GitlabFile> langFileList;

    /**
     * 是否已加载
     */
    private boolean load;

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

    /**
     * metaType is a MetaTypeEnum rather than text, so only that enum's values can be stored.
     */
    public MetaTypeEnum getMetaType() {
        return metaType;
    }

    public void setMetaType(MetaTypeEnum metaType) {
        this.metaType = metaType;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * fullFileName holds the whole path and relativeFileName the path from the repository root;
     * each is set on its own, so nothing keeps them consistent.
     */
    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public String getRelativeFileName() {
        return relativeFileName;
    }

    public void setRelativeFileName(String relativeFileName) {
        this.relativeFileName = relativeFileName;
    }

    /**
     * Returns the stored list itself, so adding to it changes this file; it is null until
     * setLangFileList runs.
     */
    public List<GitlabFile> getLangFileList() {
        return langFileList;
    }

    public void setLangFileList(List<GitlabFile> langFileList) {
        this.langFileList = langFileList;
    }

    /**
     * False until setLoad(true), since the field is a primitive boolean.
     */
    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
