/*
 * Request for building a version of a project, holding a version label, build content and branch
 * on top of RelateProject's context. It is built from an existing RelateProject, then the three
 * build fields are set separately.
 */
package kd.dcs.dcsplat.common.request;

public class BuildVersionRequest extends RelateProject {

    /**
     * 构建版本
     */
    private String buildVersion;

    /**
     * 构建内容
     */
    private String buildContent;

    /**
     * 分支名称
     */
    private String branch;

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getBuildContent() {
        return buildContent;
    }

    public void setBuildContent(String buildContent) {
        this.buildContent = buildContent;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Copies the project id and eleven context values field by field, leaving buildVersion,
     * buildContent and branch null. This is the only constructor, so every instance starts from an
     * existing RelateProject, and a null argument throws NullPointerException.
     */
    public BuildVersionRequest(RelateProject relateProject){
        this.setProjectId(relateProject.getProjectId());
        this.setDbName(relateProject.getDbName());
        this.setDbId(relateProject.getDbId());
        this.setDomain(relateProject.getDomain());
        this.setDbUniqueId(relateProject.getDbUniqueId());
        this.setGitAccount(relateProject.getGitAccount());
        this.setGitPassword(relateProject.getGitPassword());
        this.setIsvCode(relateProject.getIsvCode());
        this.setTenant(relateProject.getTenant());
        this.setUserId(relateProject.getUserId());
        this.setUserName(relateProject.getUserName());
        this.setProductType(relateProject.getProductType());
    }

}
