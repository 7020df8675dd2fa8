/*
 * Extends GitlabFile directly, so it lacks the version and group fields; tagged KSC.
 */
package kd.dcs.dcsplat.common.model.gitfile;

/**
 *  会计准则
 */
public class KscGitInfo  extends GitlabFile {
    public KscGitInfo(){
        this.setMetaType(MetaTypeEnum.KSC);
    }
}
