/*
 * Plain bean for one app upgrade record: the app name, the version name, a numeric id and the
 * update notes. The force-update and needs-update flags are held as Strings, not booleans, so
 * callers must compare string values.
 */
package com.melnolix.upgrade.model;

public class AppVersion {
	private String appname;//APP名称
	private String appversionname;//APP版本
	private String isforce;//强制更新
	/**
	 * Unlike the String fields, which start as null, this id starts at 0 until it is set.
	 */
	private int appversionid;//升级APPID
	private String isupdate;//是否需要更新
	private String remark;//更新说明
	public String getAppname() {
		return appname;
	}
	public int getAppversionid() {
		return appversionid;
	}
	public String getAppversionname() {
		return appversionname;
	}
	public String getIsforce() {
		return isforce;
	}
	public String getIsupdate() {
		return isupdate;
	}
	public String getRemark() {
		return remark;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public void setAppversionid(int appversionid) {
		this.appversionid = appversionid;
	}
	public void setAppversionname(String appversionname) {
		this.appversionname = appversionname;
	}
	public void setIsforce(String isforce) {
		this.isforce = isforce;
	}
	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	 
}
