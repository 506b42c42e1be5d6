/*
 * Serializable holder for one product: ids and display text, price and pay mode, discount and sale
 * type, purchase state and a hit count.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

/**
 * 产品（单个课程包）；公有字段和getter/setter读写同一个值
 */
public class Product implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable; changing it breaks
	 * their deserialization.
	 */
	private static final long serialVersionUID = 8924178539203115617L;
	public String pid;
	public String pname;
	public String poster;
	public String icon;
	public String summary;
	public String note;
	/**
	 * GlobalMethod.setPayMode shows any price of 0 or less as free, whatever paymode says.
	 */
	public float price;
	/** 付费方式：month、season、halfyear、year、forever、free */
	public String paymode;
	public String payType;
	/** 折扣，百分比，如 "80" */
	public String discount;
	/** 活动类型：isFree、isDiscount、isGivePackage、isGiveTime */
	public String saletype;
	public String mediaProperty;
	/** "true" 表示已购买 */
	public String deal;
	public int hits;

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getPoster() {
		return poster;
	}
	public String getNote() {
		return note;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getPaymode() {
		return paymode;
	}
	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}
	/**
	 * Returns the string as stored; unlike the int PackageInfo.discount, it needs parsing before
	 * any arithmetic.
	 */
	public String getDiscount() {
		return discount;
	}
	public String getSaletype() {
		return saletype;
	}
	public String getMediaProperty() {
		return mediaProperty;
	}
	public void setMediaProperty(String mediaProperty) {
		this.mediaProperty = mediaProperty;
	}
}
