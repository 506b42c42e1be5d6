/*
 * Serializable record describing one installable app as plain strings: ids, poster, title, APK
 * package name, launch activity, version name and code, two URLs and a summary. Each field is
 * public and also has a plain getter and setter, so direct field access and the accessors read and
 * write the same value.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

public class AppInfo implements Serializable{
	/**
	 * Fixed so Java serialization can still read back instances written earlier; changing it makes
	 * those saved streams fail to deserialize.
	 */
	private static final long serialVersionUID = -7467729896933997188L;
	public String appid;
	public String pid;
	public String poster;
	public String title;
	public String apkpkgname;
	public String mainactivity;
	public String apkvername;
	/**
	 * The version code is kept as a string, so any numeric comparison has to parse it first.
	 */
	public String apkvercode;
	public String appurl;
	public String otturl;
	public String summary;
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getApkpkgname() {
		return apkpkgname;
	}
	public void setApkpkgname(String apkpkgname) {
		this.apkpkgname = apkpkgname;
	}
	public String getMainactivity() {
		return mainactivity;
	}
	public void setMainactivity(String mainactivity) {
		this.mainactivity = mainactivity;
	}
	public String getApkvername() {
		return apkvername;
	}
	public void setApkvername(String apkvername) {
		this.apkvername = apkvername;
	}
	public String getApkvercode() {
		return apkvercode;
	}
	public void setApkvercode(String apkvercode) {
		this.apkvercode = apkvercode;
	}
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public String getOtturl() {
		return otturl;
	}
	public void setOtturl(String otturl) {
		this.otturl = otturl;
	}	
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
