/*
 * Data holder whose single public field carries the order number of a placed order.
 */
package com.lorvirel.edu.lexue.frontend.bean;

/**
 * 下单结果：订单号
 */
public class OrderProduct {
	public String orderNum;
}
