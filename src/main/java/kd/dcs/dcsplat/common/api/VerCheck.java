/*
 * Mutable carrier for one version check that names a metadata item by project, cloud, app, number
 * and type, plus an integer result. Unlike MetaVersion it is not Serializable, and nothing here
 * validates the fields or ties them together.
 */
package kd.dcs.dcsplat.common.api;

public class VerCheck {

    private String projectNumber;

    private String cloudNumber;

    private String appNumber;

    private String number;

    private String metaType;

    /**
     * A primitive int, so an unset result reads as 0 and cannot be told apart from a stored 0;
     * what each value means is decided by the callers.
     */
    private int versionResult;

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public int getVersionResult() {
        return versionResult;
    }

    public void setVersionResult(int versionResult) {
        this.versionResult = versionResult;
    }
}
