/*
 * Describes one metadata item: its id, name, number and type, its status, last modifier and modify
 * time, the app and cloud it belongs to, its version, model type and an extension marker. Fields
 * are plain values read and written through accessors. There are two constructors: an empty one,
 * and one that fills only id, name, number and type.
 */
package kd.dcs.dcsplat.common.model;

import java.io.Serializable;
import java.util.Date;

public class MetaType implements Serializable {
	/**
	 * Declaring this value means Java serialization compares it instead of one computed from the
	 * class shape, and changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4899288175276899799L;
	private String id;
	private String name;
	private String number;
	private String type;
	private String status;
	private Date	modifydate;
	private String appId;
	private String modifier;
	private String cloudNumber;//云
	private String appNumber;//应用
	private String version;//版本

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public String getCloudNumber() {
		return cloudNumber;
	}

	public void setCloudNumber(String cloudNumber) {
		this.cloudNumber = cloudNumber;
	}

	public String getAppNumber() {
		return appNumber;
	}

	public void setAppNumber(String appNumber) {
		this.appNumber = appNumber;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * The accessors are named ModifyDate while the field is modifydate, and the getter returns the
	 * stored Date object, so changing that object changes this instance.
	 */
	public Date getModifyDate() {
		return modifydate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifydate = modifyDate;
	}

	public MetaType() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	private String cloudName;
	
	public String getModeltype() {
		return modeltype;
	}

	public void setModeltype(String modeltype) {
		this.modeltype = modeltype;
	}

	/**
	 * The getter and setter are named BizObjExt, while the field behind them is isBizObjExt and
	 * holds a String rather than a boolean.
	 */
	public String getBizObjExt() {
		return isBizObjExt;
	}

	public void setBizObjExt(String bizObjExt) {
		isBizObjExt = bizObjExt;
	}

	private String modeltype;
	private String isBizObjExt;
	
	
	/**
	 * Every other field, including the cloud and app data, stays null.
	 */
	public MetaType(String id, String name, String number, String type) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
		this.type = type;
	}
	private String cloudId;

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	
	
}
