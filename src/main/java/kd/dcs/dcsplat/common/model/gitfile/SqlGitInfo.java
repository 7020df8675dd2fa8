/*
 * Database script entry built on GitlabFile, not MetaDataGitInfo, and tagged SQL.
 */
package kd.dcs.dcsplat.common.model.gitfile;

/**
 *  数据库脚本
 */
public class SqlGitInfo  extends GitlabFile {
    public SqlGitInfo(){
        this.setMetaType(MetaTypeEnum.SQL);
    }
}
