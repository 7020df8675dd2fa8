/*
 * Bundles a metadata file name with the names of the app and cloud it belongs to.
 */
package kd.dcs.dcsplat.common.model;

public class MetaDataFileInfo {
    private String fileName;
    private String appName;
    private String cloudName;

    public MetaDataFileInfo() {
    }

    /**
     * Sets all three fields at once, in the order file, app, cloud, while the no-argument
     * constructor leaves every field null to be filled through the setters.
     */
    public MetaDataFileInfo(String fileName, String appName, String cloudName) {
        this.fileName = fileName;
        this.appName = appName;
        this.cloudName = cloudName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
