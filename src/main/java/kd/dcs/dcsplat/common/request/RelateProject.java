/*
 * Base request adding a project id to RequestBody's context; several requests here extend it, and
 * some copy its values in their constructors.
 */
package kd.dcs.dcsplat.common.request;

/**
 * 关联项目的Body
 */
public class RelateProject extends RequestBody {

    /**
     * 项目id
     */
    private Long projectId;

    public RelateProject() {
    }

    /**
     * Copies eleven context values from requestBody; projectId is left null because the argument
     * is only a RequestBody. AcknowledgeApiRequest reuses this constructor through super.
     */
    public RelateProject(RequestBody requestBody) {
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

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
