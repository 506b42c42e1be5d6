/*
 * Mutable holder for one pay option in the purchase dialog: its type label, pay mode, price and
 * whether it is the selected option. Each accessor reads or writes the public field of the same
 * name.
 */
package com.lorvirel.edu.lexue.frontend.bean;

/**
 * 购买对话框中的一种付费方式（包年、半年、包季、包月）
 */
public class PayTypeInfo {
	public String payType;
	public String paymode;
	public float price;
	public boolean selected;

	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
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
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
