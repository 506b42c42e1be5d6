/*
 * Holder for a QR-code order response; the fields are public, but each has only a getter.
 */
package com.lorvirel.edu.lexue.frontend.bean;

/**
 * 二维码支付下单结果：状态码、二维码状态、二维码图片地址和订单号
 */
public class QrcodeInfo {
	public String code;
	public String status;
	public String qrcode;
	public String orderNum;

	public String getCode() {
		return code;
	}
	public String getStatus() {
		return status;
	}
	public String getQrcode() {
		return qrcode;
	}
	public String getOrderNum() {
		return orderNum;
	}
}
