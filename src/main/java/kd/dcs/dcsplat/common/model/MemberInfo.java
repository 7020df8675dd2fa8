/*
 * Describes one project member by email and name, with the member's roles, two permission flags
 * and whether the account is active. RelatedProjectInfo collects these in its member list.
 */
package kd.dcs.dcsplat.common.model;

public class MemberInfo {
	private String memberEMail;
	private String memberName;
	private String userRole;//用户在研发中心的角色
	/**
	 * This is held separately from userRole, so a member's Git role and centre role can differ.
	 */
	private String gitRole;
	/**
	 * The permission flags are Strings rather than booleans, so each value means whatever callers
	 * write and compare, and nothing here normalizes them.
	 */
	private String patchPushPermission;//是否有补丁推送权限
	private String testRptPermission;//该用户是否有测试报告和更新信息提交管理权限
	private String userCheckStatus;//用户状态：有效、禁用

	public String getMemberEMail() {
		return memberEMail;
	}

	public void setMemberEMail(String memberEMail) {
		this.memberEMail = memberEMail;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getGitRole() {
		return gitRole;
	}

	public void setGitRole(String gitRole) {
		this.gitRole = gitRole;
	}

	public String getPatchPushPermission() {
		return patchPushPermission;
	}

	public void setPatchPushPermission(String patchPushPermission) {
		this.patchPushPermission = patchPushPermission;
	}

	public String getTestRptPermission() {
		return testRptPermission;
	}

	public void setTestRptPermission(String testRptPermission) {
		this.testRptPermission = testRptPermission;
	}

	public String getUserCheckStatus() {
		return userCheckStatus;
	}

	public void setUserCheckStatus(String userCheckStatus) {
		this.userCheckStatus = userCheckStatus;
	}
}
