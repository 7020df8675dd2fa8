/*
 * Marker subtype of MetaDataGitInfo; its constructor replaces METADATA with CR.
 */
package kd.dcs.dcsplat.common.model.gitfile;

/**
 *  转换规则
 */
public class CrGitInfo  extends MetaDataGitInfo {
    public CrGitInfo(){
        this.setMetaType(MetaTypeEnum.CR);
    }
}
