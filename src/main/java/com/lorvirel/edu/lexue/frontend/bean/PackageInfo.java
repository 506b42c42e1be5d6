/*
 * Serializable data holder for one package: category ids and name, display text and poster, free
 * and media flags, a pay mode, a base price and four period prices, a discount and a purchased
 * flag. Every getter and setter reads or writes the public field of the same name, so both kinds
 * of access see one value.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

/**
 * 综合包信息：各付费周期的价格、折扣、是否已购买等，可通过Intent传递
 */
public class PackageInfo implements Serializable {
	/**
	 * A fixed serialVersionUID; changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1208538017337645523L;
	/**
	 * class_id has a getter but no setter, so it can be written only through the public field.
	 */
	public String class_id;
	public String class_key_id;
	public String class_name;
	public String pname;
	public String poster;
	public String introduce;
	/** isFree 免费，isGivePackage 买送 */
	public String is_free;
	public String mediaProperty;
	public String paymode;
	/**
	 * The prices are float, so a value such as 19.9 is held only approximately and prints with
	 * float formatting when it is concatenated into text.
	 */
	public float price;
	public float month_price;
	public float season_price;
	public float halfyear_price;
	public float year_price;
	/** 折扣，百分比；0 和 100 都表示原价 */
	public int discount;
	/** 是否已购买 */
	public boolean deal;

	public String getClass_id() {
		return class_id;
	}
	public String getClass_key_id() {
		return class_key_id;
	}
	public void setClass_key_id(String class_key_id) {
		this.class_key_id = class_key_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getPname() {
		return pname;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getIs_free() {
		return is_free;
	}
	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}
	public String getMediaProperty() {
		return mediaProperty;
	}
	public void setMediaProperty(String mediaProperty) {
		this.mediaProperty = mediaProperty;
	}
	public String getPaymode() {
		return paymode;
	}
	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getMonth_price() {
		return month_price;
	}
	public void setMonth_price(float month_price) {
		this.month_price = month_price;
	}
	public float getSeason_price() {
		return season_price;
	}
	public void setSeason_price(float season_price) {
		this.season_price = season_price;
	}
	public float getHalfyear_price() {
		return halfyear_price;
	}
	public void setHalfyear_price(float halfyear_price) {
		this.halfyear_price = halfyear_price;
	}
	public float getYear_price() {
		return year_price;
	}
	public void setYear_price(float year_price) {
		this.year_price = year_price;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public boolean getDeal() {
		return deal;
	}
	public void setDeal(boolean deal) {
		this.deal = deal;
	}
}
