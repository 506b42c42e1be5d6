/*
 * Serializable user account record. Every field is a string: ids, password and display password,
 * MAC addresses, client code, device and registration type, and the last-login and creation times.
 * The fields are public and also have plain getters and setters that touch the same values.
 * Because the times are kept unparsed, any ordering or arithmetic on them needs the caller to
 * parse them.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

public class User implements Serializable{
	/**
	 * Fixed so that serialized users written earlier still deserialize; changing it breaks reading
	 * them back.
	 */
	private static final long serialVersionUID = -2041600054802121465L;
	public String id;
	public String huanid;
	public String pwd;
	public String displaypwd;
	public String macs;
	public String clientcode;
	public String devicetype;
	public String registertype;
	public String lastlogintime;
	public String createtime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}	
	public String getHuanid() {
		return huanid;
	}
	public void setHuanid(String huanid) {
		this.huanid = huanid;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getDisplaypwd() {
		return displaypwd;
	}
	public void setDisplaypwd(String displaypwd) {
		this.displaypwd = displaypwd;
	}
	public String getMacs() {
		return macs;
	}
	public void setMacs(String macs) {
		this.macs = macs;
	}
	public String getClientcode() {
		return clientcode;
	}
	public void setClientcode(String clientcode) {
		this.clientcode = clientcode;
	}
	public String getDevicetype() {
		return devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	public String getRegistertype() {
		return registertype;
	}
	public void setRegistertype(String registertype) {
		this.registertype = registertype;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
