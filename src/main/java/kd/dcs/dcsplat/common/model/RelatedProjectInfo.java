/*
 * Gathers what is known about one project. This covers its identity and ISV codes, type and
 * creator, link status, last build and report outcomes, deploy model, control scope, Git
 * repository and branch, and lists of cloud limits, members and linked PCS projects. Those lists
 * hold LimitCloud, MemberInfo and LinkPcsInfo objects, and each LimitCloud in turn holds LimitApp
 * entries, so one instance can describe a whole nested project tree. Every accessor reads or
 * writes its field directly, with no validation or derived values.
 */
package kd.dcs.dcsplat.common.model;

import java.util.Date;
import java.util.List;

public class RelatedProjectInfo {
	private Long projectId;//研发云项目Id
	private String projectNumber;//研发云项目编码
	private String projectName;//研发云项目名称
	private String isvCode;//研发中心项目ISVCode
	/**
	 * This has the same note as isvCode but is a separate field, and nothing here keeps the two in
	 * step, so each must be set on its own.
	 */
	private String isvCodeBack;//研发中心项目ISVCode
	private String projectType;//项目类型
	private String creatorName;//创建者
	/**
	 * Date fields are stored as given, so a caller that later changes the Date object also changes
	 * this record.
	 */
	private Date createTime;//创建时间
	private String linkStatus;//关联状态
	private Date lastBuildTime;//上次构建时间
	private String lastBuildResult;//上次构建结果
	private String lastReportResult;//上次回传结果
	private String deployModel;//部署模式
	/**
	 * controlScope and limitClouds are independent fields, and nothing here ties the scope string
	 * to the contents of the list.
	 */
	private String controlScope;//控制范围
	private List<LimitCloud> limitClouds;
	private String warehouseUrl;//Git仓库地址
	private List<MemberInfo> memberInfoList;//成员集合
	private List<LinkPcsInfo> linkPcsInfoList;//关联PCS项目集合
	private String branchName;//版本分支名称
	/**
	 * This is a primitive boolean, so it reads false when never set, while the object fields stay
	 * null.
	 */
	private boolean openDcsMode;

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getLinkStatus() {
		return linkStatus;
	}

	public void setLinkStatus(String linkStatus) {
		this.linkStatus = linkStatus;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	public void setProjectNumber(String projectNumber) {
		this.projectNumber = projectNumber;
	}

	public String getIsvCode() {
		return isvCode;
	}

	public void setIsvCode(String isvCode) {
		this.isvCode = isvCode;
	}

	public String getIsvCodeBack() {
		return isvCodeBack;
	}

	public void setIsvCodeBack(String isvCodeBack) {
		this.isvCodeBack = isvCodeBack;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastBuildTime() {
		return lastBuildTime;
	}

	public void setLastBuildTime(Date lastBuildTime) {
		this.lastBuildTime = lastBuildTime;
	}

	public String getLastBuildResult() {
		return lastBuildResult;
	}

	public void setLastBuildResult(String lastBuildResult) {
		this.lastBuildResult = lastBuildResult;
	}

	public String getLastReportResult() {
		return lastReportResult;
	}

	public void setLastReportResult(String lastReportResult) {
		this.lastReportResult = lastReportResult;
	}

	public String getControlScope() {
		return controlScope;
	}

	public void setControlScope(String controlScope) {
		this.controlScope = controlScope;
	}

	public List<LimitCloud> getLimitClouds() {
		return limitClouds;
	}

	/**
	 * Each list setter keeps the caller's list itself rather than a copy, and each getter hands
	 * back that same list, so edits made through either side are shared.
	 */
	public void setLimitClouds(List<LimitCloud> limitClouds) {
		this.limitClouds = limitClouds;
	}

	public String getWarehouseUrl() {
		return warehouseUrl;
	}

	public void setWarehouseUrl(String warehouseUrl) {
		this.warehouseUrl = warehouseUrl;
	}

	public String getDeployModel() {
		return deployModel;
	}

	public void setDeployModel(String deployModel) {
		this.deployModel = deployModel;
	}

	public List<MemberInfo> getMemberInfoList() {
		return memberInfoList;
	}

	public void setMemberInfoList(List<MemberInfo> memberInfoList) {
		this.memberInfoList = memberInfoList;
	}

	public List<LinkPcsInfo> getLinkPcsInfoList() {
		return linkPcsInfoList;
	}

	public void setLinkPcsInfoList(List<LinkPcsInfo> linkPcsInfoList) {
		this.linkPcsInfoList = linkPcsInfoList;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public boolean isOpenDcsMode() {
		return openDcsMode;
	}

	public void setOpenDcsMode(boolean openDcsMode) {
		this.openDcsMode = openDcsMode;
	}
}
