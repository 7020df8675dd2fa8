/*
 * Names one application by its identifier and display name, and LimitCloud groups these in its app
 * list.
 */
package kd.dcs.dcsplat.common.model;

public class LimitApp {
	private String limitAppNumber;//应用标识
	private String limitAppName;//应用名称

	public String getLimitAppNumber() {
		return limitAppNumber;
	}

	public void setLimitAppNumber(String limitAppNumber) {
		this.limitAppNumber = limitAppNumber;
	}

	public String getLimitAppName() {
		return limitAppName;
	}

	public void setLimitAppName(String limitAppName) {
		this.limitAppName = limitAppName;
	}
}
