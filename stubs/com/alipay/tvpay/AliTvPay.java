/*
 * Stand-in for the Alipay TV payment that util/AliPay pays through (ALITV and INPHIC builds).
 * The real payment is billing and can't be had here: this class charges nothing. It answers
 * unpaid unless a test's own call to setPaid(true) sets it, and it answers asynchronously on the
 * main thread, as a payment screen returning to the app would.
 */
package com.alipay.tvpay;

import android.os.Handler;
import android.os.Looper;

public class AliTvPay {

	/** 支付结果回调 */
	public interface PayCallback {
		void onPayResult(boolean isPaid, String orderNo);
	}

	private static boolean sPaid = false;

	/** Only a test calls this; the default answer is unpaid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Pays one order: orderNo, what is bought, its price in yuan, and the URL the payment would
	 * notify the server at.
	 */
	public static void pay(final String orderNo, String subject, float price, String noticeUrl,
			final PayCallback callback) {
		final boolean paid = sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid, orderNo);
			}
		});
	}
}
