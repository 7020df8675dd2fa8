/*
 * Marker subtype of MetaDataGitInfo whose constructor swaps its type to BUR.
 */
package kd.dcs.dcsplat.common.model.gitfile;

/**
 *  业务单据规则
 */
public class BurGitInfo  extends MetaDataGitInfo {
    public BurGitInfo (){
        this.setMetaType(MetaTypeEnum.BUR);
    }
}
