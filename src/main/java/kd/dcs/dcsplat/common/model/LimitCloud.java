/*
 * Describes one cloud with its operation category and the applications under it, and
 * RelatedProjectInfo holds a list of these.
 */
package kd.dcs.dcsplat.common.model;

import java.util.List;

public class LimitCloud {
	private String limitCloudNumber;//云标识
	private String limitCloudName;//云名称
	private String limitType;//操作类别
	private List<LimitApp> limitAppList;//应用列表

	public String getLimitCloudNumber() {
		return limitCloudNumber;
	}

	public void setLimitCloudNumber(String limitCloudNumber) {
		this.limitCloudNumber = limitCloudNumber;
	}

	public String getLimitCloudName() {
		return limitCloudName;
	}

	public void setLimitCloudName(String limitCloudName) {
		this.limitCloudName = limitCloudName;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

	public List<LimitApp> getLimitAppList() {
		return limitAppList;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getLimitAppList, and a null list is kept as null.
	 */
	public void setLimitAppList(List<LimitApp> limitAppList) {
		this.limitAppList = limitAppList;
	}
}
