/*
 * Request for an environment's version: RequestBody's context plus a project id.
 */
package kd.dcs.dcsplat.common.request;

public class GetEnvVersionRequest extends RequestBody{

    private Long projectId;

    public GetEnvVersionRequest() {
    }

    /**
     * Copies eleven context values from requestBody one by one; projectId is not copied and stays
     * null until setProjectId is called. A null requestBody throws NullPointerException.
     */
    public GetEnvVersionRequest(RequestBody requestBody) {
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
