/*
 * Pays for a product in two asynchronous steps. HuanPay.getOrderId obtains an order number and
 * calls back onOrder, and connect2AliPay then passes that number, the product name and price, and
 * the notice URL to AliTvPay.pay.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.tvpay.AliTvPay;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lidroid.xutils.util.LogUtils;

/**
 * 阿里TV支付（ALITV、INPHIC渠道）：先向后台下单得到订单号，再调起支付宝TV支付，
 * 支付返回后发 1000 给 handler，页面重新查询是否已购买
 */
public class AliPay {

	public static void getOrderId(final Activity activity, final Product orderPro, final Handler mHandler) {
		HuanPay.getOrderId(activity, orderPro, new HuanPay.OnOrderListener() {
			@Override
			public void onOrder(String orderNum) {
				connect2AliPay(activity, mHandler, orderNum, orderPro);
			}
		});
	}

	private static void connect2AliPay(final Activity activity, final Handler handler, String orderNo, Product pkg) {
		LogUtils.i("AliPay pay orderNo==" + orderNo + " noticeUrl==" + Param.Url.ALI_PAY_NOTICE);
		AliTvPay.pay(orderNo, pkg.getPname(), pkg.getPrice(), Param.Url.ALI_PAY_NOTICE, new AliTvPay.PayCallback() {
			@Override
			public void onPayResult(boolean isPaid, String orderNo) {
				LogUtils.i("AliPay isPaid=" + isPaid + " orderNo=" + orderNo);
				if (isPaid) {
					GlobalMethod.showToast(activity, "支付成功！");
				}
				// Sent even when isPaid is false, so the page re-checks purchase state after every
				// payment attempt.
				handler.sendEmptyMessage(1000);
			}
		});
	}
}
