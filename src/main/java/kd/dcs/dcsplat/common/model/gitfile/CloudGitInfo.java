/*
 * Top-level node above the apps: a MetaDataGitInfo retagged CLOUD in its constructor that holds
 * the list of AppGitInfo entries and a flag for whether a source file exists.
 */
package kd.dcs.dcsplat.common.model.gitfile;

import java.util.List;

public class CloudGitInfo  extends MetaDataGitInfo {

    private String version;
    private boolean existSourceFile;
    private List<AppGitInfo> appInfoList;

    public CloudGitInfo(){
        this.setMetaType(MetaTypeEnum.CLOUD);
    }

    public List<AppGitInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppGitInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public boolean getExistSourceFile() {
        return existSourceFile;
    }

    public void setExistSourceFile(boolean existSourceFile) {
        this.existSourceFile = existSourceFile;
    }
}
