package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.tvpay.AliTvPay;
import com.lorvirel.edu.lexue.frontend.bean.OrderProduct;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * 阿里TV支付（ALITV、INPHIC渠道）：先向后台下单得到订单号，再调起支付宝TV支付，
 * 支付返回后发 1000 给 handler，页面重新查询是否已购买
 */
public class AliPay {

	public static void getOrderId(final Activity activity, final Product orderPro, final Handler mHandler) {
		if (orderPro != null) {
			RequestParams orderParams = new RequestParams();
			orderParams.addBodyParameter("pid", orderPro.pid);
			orderParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
			orderParams.addBodyParameter(Param.Key.price, String.valueOf(orderPro.getPrice()));
			orderParams.addBodyParameter(Param.Key.clientCode, Param.Value.clientCode_standard);
			orderParams.addBodyParameter(Param.Key.paymode, orderPro.getPaymode());
			if (orderPro.getMediaProperty() != null && Param.Value.mediaProperty_zone.equalsIgnoreCase(orderPro.getMediaProperty())) {
				orderParams.addBodyParameter(Param.Key.buyType, Param.Value.buyType_class);
			} else {
				orderParams.addBodyParameter(Param.Key.buyType, Param.Value.buyType);
			}
			orderParams.addBodyParameter(Param.Key.pageNo, "1");
			orderParams.addBodyParameter(Param.Key.pageSize, "1000");
			orderParams.addBodyParameter(Param.Key.channel, UpdateTagSingleton.getUPDATE_TAG(activity));
			orderParams.addBodyParameter(Param.Key.version, UpdateTagSingleton.getEDU_VERSIONS());

			LogUtils.i("AliPay getOrderId request==" + Param.Url.GET_ORDER_NUMBER + "?pid=" + orderPro.pid + "&huanId=" + ConstantUtil.HUAN_ID);
			GlobalMethod.loadData(Param.Url.GET_ORDER_NUMBER, orderParams, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					DialogUtil.showProgressDialog(activity);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					DialogUtil.cancelProgressDialog();
					GlobalMethod.showToast(activity, activity.getResources().getString(R.string.orderFail));
				}

				@Override
				public void onSuccess(ResponseInfo<String> order) {
					String orderIds = order.result;
					LogUtils.i("AliPay orderIds=" + orderIds);
					if (GlobalMethod.isSucceedForHttpResponse(orderIds)) {
						DialogUtil.cancelProgressDialog();
						DialogUtil.cancelDialog();
						// 订单号在 info.info.orderNum
						orderIds = JSON.parseObject(orderIds).getString("info");
						if (TextUtils.isEmpty(orderIds)) {
							GlobalMethod.showToast(activity, R.string.orderFail);
							return;
						}
						orderIds = JSON.parseObject(orderIds).getString("info");
						if (TextUtils.isEmpty(orderIds)) {
							GlobalMethod.showToast(activity, R.string.orderFail);
							return;
						}
						OrderProduct orders = JSON.parseObject(orderIds, OrderProduct.class);
						connect2AliPay(activity, mHandler, orders.orderNum, orderPro);
					}
					DialogUtil.cancelProgressDialog();
				}
			});
		}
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
				handler.sendEmptyMessage(1000);
			}
		});
	}
}
