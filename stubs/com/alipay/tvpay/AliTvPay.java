/*
 * Stand-in for the Alipay TV payment that util/AliPay pays through (ALITV and INPHIC builds).
 * The real payment is billing and can't be had here: this class charges nothing. It always answers
 * unpaid, asynchronously on the main thread, as a payment screen returning to the app would.
 */
package com.alipay.tvpay;

import android.os.Handler;
import android.os.Looper;

public class AliTvPay {

	/** 支付结果回调 */
	public interface PayCallback {
		void onPayResult(boolean isPaid, String orderNo);
	}

	/**
	 * Pays one order: orderNo, what is bought, its price in yuan, and the URL the payment would
	 * notify the server at.
	 */
	public static void pay(final String orderNo, String subject, float price, String noticeUrl,
			final PayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(false, orderNo);
			}
		});
	}
}
