/*
 * Base Git entry for metadata that adds a Long version and an owning AppGroupInfo to GitlabFile.
 */
package kd.dcs.dcsplat.common.model.gitfile;

public class MetaDataGitInfo extends GitlabFile {

    private Long version;

    private AppGroupInfo appGroupInfo;

    public AppGroupInfo getAppGroupInfo() {
        return appGroupInfo;
    }

    public void setAppGroupInfo(AppGroupInfo appGroupInfo) {
        this.appGroupInfo = appGroupInfo;
    }

    public MetaDataGitInfo(){
        // Default tag; subclasses call setMetaType again to overwrite it.
        this.setMetaType(MetaTypeEnum.METADATA);
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
