/*
 * Request for building a project: RelateProject's context plus a branch name and a build-code
 * flag. It can only be created by copying an existing RelateProject, after which the two build
 * fields are set separately.
 */
package kd.dcs.dcsplat.common.request;

public class BuildProject extends RelateProject {

    private String branch;
    /**
     * Boxed Boolean, so it is null until set, as it is right after the constructor runs.
     */
    private Boolean buildCode;
    public Boolean getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(Boolean buildCode) {
        this.buildCode = buildCode;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Copies the project id and eleven context values from relateProject one setter at a time,
     * after the implicit no-arg RelateProject constructor; branch and buildCode stay null. A null
     * argument throws NullPointerException on the first getter call.
     */
    public BuildProject(RelateProject relateProject){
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
