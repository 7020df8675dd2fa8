/*
 * Data holder for one app entry in a Git-backed metadata tree: it is itself a MetaDataGitInfo
 * tagged APP, and it groups the app's child items into separate lists by kind, plus a load flag
 * and the path of the app XML. Every list starts null and is filled only by its setter, so callers
 * must null-check before iterating.
 */
package kd.dcs.dcsplat.common.model.gitfile;

import java.util.List;

public class AppGitInfo extends MetaDataGitInfo {

    private List<MetaDataGitInfo> metaDataInfoList;
    private List<AppGroupInfo> appGroupInfoList;
    private List<SqlGitInfo> sqlInfoList;

    private List<KscGitInfo> kscInfoList;
    private List<BurGitInfo> burInfoList;
    private List<CrGitInfo> crInfoList;

    /**
     * Plain flag read by isLoad and written by setLoad; nothing in this class sets it, so it stays
     * false until a caller does.
     */
    private boolean IsLoad;

    private String appXmlPath;

    public AppGitInfo(){
        // Runs after the MetaDataGitInfo constructor has set METADATA, so this call replaces it
        // and the final type is APP.
        this.setMetaType(MetaTypeEnum.APP);
    }

    public List<MetaDataGitInfo> getMetaDataInfoList() {
        return metaDataInfoList;
    }

    public void setMetaDataInfoList(List<MetaDataGitInfo> metaDataInfoList) {
        this.metaDataInfoList = metaDataInfoList;
    }

    public List<AppGroupInfo> getAppGroupInfoList() {
        return appGroupInfoList;
    }

    public void setAppGroupInfoList(List<AppGroupInfo> appGroupInfoList) {
        this.appGroupInfoList = appGroupInfoList;
    }

    public List<SqlGitInfo> getSqlInfoList() {
        return sqlInfoList;
    }

    public void setSqlInfoList(List<SqlGitInfo> sqlInfoList) {
        this.sqlInfoList = sqlInfoList;
    }


    public boolean isLoad() {
        return IsLoad;
    }

    public void setLoad(boolean load) {
        IsLoad = load;
    }

    public String getAppXmlPath() {
        return appXmlPath;
    }

    public void setAppXmlPath(String appXmlPath) {
        this.appXmlPath = appXmlPath;
    }

    public List<KscGitInfo> getKscInfoList() {
        return kscInfoList;
    }

    public void setKscInfoList(List<KscGitInfo> kscInfoList) {
        this.kscInfoList = kscInfoList;
    }

    public List<BurGitInfo> getBurInfoList() {
        return burInfoList;
    }

    public void setBurInfoList(List<BurGitInfo> burInfoList) {
        this.burInfoList = burInfoList;
    }

    public List<CrGitInfo> getCrInfoList() {
        return crInfoList;
    }

    public void setCrInfoList(List<CrGitInfo> crInfoList) {
        this.crInfoList = crInfoList;
    }
}
