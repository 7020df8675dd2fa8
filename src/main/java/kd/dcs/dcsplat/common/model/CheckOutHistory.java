/*
 * Holds one check-out and check-in record for a development item: its app, cloud and designer
 * type, its project, who checked it out and in, when, and on which branch each step happened.
 * Every field is a plain value that is set and read through a matching getter and setter, with no
 * validation or derived state. Each field is a String or a Long, so default Java serialization can
 * write the whole object.
 */
package kd.dcs.dcsplat.common.model;

import java.io.Serializable;

public class CheckOutHistory implements Serializable {
	private String number;
	private String appNumber;//开发体所在的应用编码。
	private String cloudNumber;//云分类类型
	private String metaType;//设计器mode类型
	/**
	 * This is a boxed Long, so an unset project id reads back as null rather than zero.
	 */
	private Long projectId;
	/**
	 * This is free text, and the class does not limit it to the two states in the note, so callers
	 * must agree on the exact strings.
	 */
	private String checkStatus;//检出状态：未检出/已检出
	private String checkOutUserEmail;//检出用户E-mail
	private String checkOutUserName;//检出用户名称
	/**
	 * Dates are kept as strings, so their format is whatever the caller writes, and nothing here
	 * parses them or checks them against the check-in date.
	 */
	private String checkOutDate;//检出日期
	private String checkInUserEmail;//检入用户E-mail
	private String checkInUserName;//检入用户名称
	private String checkInDate;//检入日期
	private String checkOutBranch;//检出时所在版本
	private String checkInBranch;//检入时所在版本

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAppNumber() {
		return appNumber;
	}

	public void setAppNumber(String appNumber) {
		this.appNumber = appNumber;
	}

	public String getCloudNumber() {
		return cloudNumber;
	}

	public void setCloudNumber(String cloudNumber) {
		this.cloudNumber = cloudNumber;
	}

	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCheckOutUserEmail() {
		return checkOutUserEmail;
	}

	public void setCheckOutUserEmail(String checkOutUserEmail) {
		this.checkOutUserEmail = checkOutUserEmail;
	}

	public String getCheckOutUserName() {
		return checkOutUserName;
	}

	public void setCheckOutUserName(String checkOutUserName) {
		this.checkOutUserName = checkOutUserName;
	}

	public String getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(String checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	public String getCheckInUserEmail() {
		return checkInUserEmail;
	}

	public void setCheckInUserEmail(String checkInUserEmail) {
		this.checkInUserEmail = checkInUserEmail;
	}

	public String getCheckInUserName() {
		return checkInUserName;
	}

	public void setCheckInUserName(String checkInUserName) {
		this.checkInUserName = checkInUserName;
	}

	public String getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(String checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getCheckOutBranch() {
		return checkOutBranch;
	}

	public void setCheckOutBranch(String checkOutBranch) {
		this.checkOutBranch = checkOutBranch;
	}

	public String getCheckInBranch() {
		return checkInBranch;
	}

	public void setCheckInBranch(String checkInBranch) {
		this.checkInBranch = checkInBranch;
	}
}
