/*
 * Serializable holder for a payment query result, with two status strings that have getters only;
 * the fixed serialVersionUID keeps serialized copies readable.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

/**
 * 扫码支付查询结果：支付状态（00成功 01未上报 02处理中 03超时）和二维码状态
 */
public class QueryQrInfo implements Serializable {
	private static final long serialVersionUID = -3620771519248562043L;
	public String payStatus;
	public String qrcodeStatus;

	public String getPayStatus() {
		return payStatus;
	}
	public String getQrcodeStatus() {
		return qrcodeStatus;
	}
}
