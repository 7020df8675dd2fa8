/*
 * Carries the id, name and number of one linked PCS project, and RelatedProjectInfo keeps a list
 * of these. The id is a String, unlike the Long project id in RelatedProjectInfo, and nothing here
 * converts between the two.
 */
package kd.dcs.dcsplat.common.model;

public class LinkPcsInfo {

    private String pcsProjectId;
    private String pcsProjectName;
    private String pcsProjectNumber;

    public String getPcsProjectId() {
        return pcsProjectId;
    }

    public void setPcsProjectId(String pcsProjectId) {
        this.pcsProjectId = pcsProjectId;
    }

    public String getPcsProjectName() {
        return pcsProjectName;
    }

    public void setPcsProjectName(String pcsProjectName) {
        this.pcsProjectName = pcsProjectName;
    }

    public String getPcsProjectNumber() {
        return pcsProjectNumber;
    }

    public void setPcsProjectNumber(String pcsProjectNumber) {
        this.pcsProjectNumber = pcsProjectNumber;
    }
}
