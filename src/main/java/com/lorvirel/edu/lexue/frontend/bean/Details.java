/*
 * Serializable detail record made of two strings, one Product under packageInfo, a list of related
 * Products and a list of Media items. Serializing a Details only succeeds if any non-null Product
 * and Media values it holds are Serializable too.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Details implements Serializable {
	private static final long serialVersionUID = 2427796884277812769L;
	public String enshrine;
	public String deal;
	public Product packageInfo;
	public ArrayList<Product> boundPackageInfo;
	public ArrayList<Media> info;

	public String getEnshrine() {
		return enshrine;
	}
	public void setEnshrine(String enshrine) {
		this.enshrine = enshrine;
	}	
	public String getDeal() {
		return deal;
	}
	public void setDeal(String deal) {
		this.deal = deal;
	}
	public Product getPackageInfo() {
		return packageInfo;
	}
	public void setPackageInfo(Product packageInfo) {
		this.packageInfo = packageInfo;
	}
	public ArrayList<Product> getBoundPackageInfo() {
		return boundPackageInfo;
	}
	public void setBoundPackageInfo(ArrayList<Product> boundPackageInfo) {
		this.boundPackageInfo = boundPackageInfo;
	}
	public ArrayList<Media> getInfo() {
		return info;
	}
	public void setInfo(ArrayList<Media> info) {
		this.info = info;
	}
}
