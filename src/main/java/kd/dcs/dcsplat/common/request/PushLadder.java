/*
 * Request to push a build record to a target domain, carrying the build id and that domain on top
 * of RelateProject's context. It is created either empty or by copying an existing RelateProject,
 * then buildId and pushDomain are set.
 */
package kd.dcs.dcsplat.common.request;

public class PushLadder extends RelateProject {

    /**
     * 打包记录id
     */
    private Long buildId;

    /**
     * 推送目标梯子的域名
     */
    private String pushDomain;

    public PushLadder() {
    }

    /**
     * Copies the project id and eleven context values from relateProject; buildId and pushDomain
     * stay null. A null argument throws NullPointerException.
     */
    public PushLadder(RelateProject relateProject) {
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

    public String getPushDomain() {
        return pushDomain;
    }

    public void setPushDomain(String pushDomain) {
        this.pushDomain = pushDomain;
    }

    public Long getBuildId() {
        return buildId;
    }

    public void setBuildId(Long buildId) {
        this.buildId = buildId;
    }
}
