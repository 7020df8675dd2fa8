/*
 * Request carrying a new branch name for a project, on top of RelateProject's context.
 */
package kd.dcs.dcsplat.common.request;

public class ModifyProjectBranchRequst extends RelateProject {

    /**
     * Declares its own projectId, hiding RelateProject's; the overridden getProjectId and
     * setProjectId use this field, so RelateProject's private field is never written through them.
     */
    private Long projectId;

    /**
     * 修改后的分支名称
     */
    private String branchName;

    @Override
    public Long getProjectId() {
        return projectId;
    }

    @Override
    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public ModifyProjectBranchRequst() {
    }

    /**
     * Copies the same eleven context values as RelateProject(RequestBody), but by hand after the
     * implicit no-arg super constructor; projectId and branchName stay null.
     */
    public ModifyProjectBranchRequst(RequestBody requestBody) {
        this.setDbName(requestBody.getDbName());
        this.setDbId(requestBody.getDbId());
        this.setDomain(requestBody.getDomain());
        this.setDbUniqueId(requestBody.getDbUniqueId());
        this.setGitAccount(requestBody.getGitAccount());
        this.setGitPassword(requestBody.getGitPassword());
        this.setIsvCode(requestBody.getIsvCode());
        this.setTenant(requestBody.getTenant());
        this.setUserId(requestBody.getUserId());
        this.setUserName(requestBody.getUserName());
        this.setProductType(requestBody.getProductType());
    }


}
