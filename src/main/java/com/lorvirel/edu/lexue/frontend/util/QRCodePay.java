/*
 * Requests a payment QR code for a product from the server, shows it in a dialog, and polls the
 * server for the order's payment status until the payment succeeds, fails, times out or is
 * cancelled. QRPay posts the order fields. When the reply carries a QR URL, QRPay either starts a
 * background polling thread (if the code is still waiting for a scan) or puts the dialog straight
 * into confirm mode, and then builds the dialog. Each status reply is parsed and posted to
 * mHandler as a QueRen message, where the pay status decides the toast and whether the dialog
 * closes or polling stops. The flags isQuery, isVisiblePay and time are shared by the polling
 * thread, the network callbacks and the dialog. QRPay must run first, because every later method
 * reads context, orderPro and qrCode.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.bean.QrcodeInfo;
import com.lorvirel.edu.lexue.frontend.bean.QueryQrInfo;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 此类只包含扫码查询，显示二维码
 * 
 * @ClassName: QRCodePay
 */
public class QRCodePay {
	Product orderPro;// 当前订单
	private QrcodeInfo qrCode;// 二维码url,订单信息
	private QueryQrInfo queryQrInfo;// 扫码查询支付结果
	public Dialog qrDialog;// 二维码Dialog
	private TextView qrHint;
	public Button qrCodePayBut;
	/**
	 * When true, the polling loop exits, and PAY_01 or PAY_02 replies stop polling and show the
	 * confirm button instead of being ignored.
	 */
	boolean isVisiblePay = false;// 是否显示支付按钮，此按钮是否可见
	/**
	 * Both the polling loop and queryHuanQRstatus check this flag, and replies that arrive after
	 * it is cleared are dropped. stopQuery and the dialog's cancel listener clear it.
	 */
	boolean isQuery = true;// 控制是否查询订单支付状态
	/**
	 * Counts 5-second sleeps. It is reset to 0 only in QRPay, just before a new polling loop
	 * starts.
	 */
	int time = 0;// 二维码过期时间为180s，所以查询36次
	Context context;
	Handler handler;
	final int MESSAGE_FALID = -2000;// 查询失败
	final int QueRen = 10000;// 确认消息
	/**
	 * 10000 + 10000 = 20000, which keeps it distinct from the other message codes handled in
	 * mHandler's switch (QueRen, MESSAGE_FALID and 5).
	 */
	final int TIMEOUT = QueRen + 10000;// 超过180秒没有扫码，并轮询查询返回
	String WAIT_SCAN_CODE = "WAIT_SCAN_CODE";// 微信等待扫码
	String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";// 等待用户付款
	String TRADE_CLOSED = "TRADE_CLOSED";// 二维码关闭

	private final String ORDER_STATUS_CLOSE = "close";// 订单关闭
	private final String ORDER_STATUS_OPEN = "open";// 订单未关闭

	/**
	 * mHandler compares these codes with QueryQrInfo.getPayStatus(). PAY_01 is also compared with
	 * the code in the QR reply.
	 */
	private final String PAY_00 = "00";// 00表示成功
	private final String PAY_01 = "01";// 01未上传（扫码操作）
	private final String PAY_02 = "02";// 02处理中
	private final String PAY_03 = "03";// 03时间失效

	/**
	 * Created on the first call and then shared, so a later QRPay reuses the same fields,
	 * including qrDialog and the flags.
	 */
	private static QRCodePay instance = null;
	private String paymode;// 支付方式

	/** 单例 */
	public static QRCodePay getInstance() {
		if (instance == null) {
			instance = new QRCodePay();
		}
		return instance;
	}

	boolean isClickPayButton = false;

	/**
	 * Stores the context, product and caller's handler for the later steps, then posts the order
	 * to request a QR code. The caller's handler is sent message 1000 when the dialog is
	 * cancelled.
	 */
	public void QRPay(Context context, Product pro, String mHuanId, Handler handler) {

		this.context = context;
		this.orderPro = pro;
		this.handler = handler;

		RequestParams params = new RequestParams();
		params.addBodyParameter("huanId", mHuanId);
		params.addBodyParameter("entityName", orderPro.getPname());

		// buyType is "class" when the media property equals "zone" ignoring case, and "product"
		// otherwise. entityId is the product id in both cases.
		if ((pro.getMediaProperty() != null) && "zone".equalsIgnoreCase(pro.getMediaProperty())) {

			params.addBodyParameter("entityId", orderPro.getPid());
			params.addBodyParameter("buyType", "class");

			LogUtils.i("二维码支付获取二维码requst==" + Param.Url.GET_ERWEIMACODE + "huanId=" + mHuanId + "&" + "entityId=" + orderPro.getPid() + "&"
					+ "entityName=" + orderPro.getPname() + "&" + "buyType=class&" + "price=" + orderPro.getPrice() + "&" + "paymode=" + paymode
					+ "&clientCode=standard");
		} else {

			params.addBodyParameter("entityId", orderPro.getPid());
			params.addBodyParameter("buyType", "product");

			LogUtils.i("二维码支付获取二维码requst==" + Param.Url.GET_ERWEIMACODE + "huanId=" + mHuanId + "&" + "entityId=" + orderPro.getPid() + "&"
					+ "entityName=" + orderPro.getPname() + "&" + "buyType=product&" + "price=" + orderPro.getPrice() + "&" + "paymode=" + paymode
					+ "&clientCode=standard");
		}

		params.addBodyParameter("price", orderPro.getPrice() + "");
		// Example: with no UMENG_CHANNEL meta-data, the channel is "OTT3_DIZI_STANDARD".
		params.addBodyParameter("channel", UpdateTagSingleton.getUPDATE_TAG(context));
		params.addBodyParameter("version", GlobalMethod.getVersionName(context));

		paymode = orderPro.getPaymode();

		// Falls back to payType when the product's paymode is null or the literal text "null".
		if ((paymode == null) || paymode.equals("null")) {
			paymode = orderPro.payType;
		}
		params.addBodyParameter("paymode", paymode);
		params.addBodyParameter("clientCode", "standard");

		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, Param.Url.GET_ERWEIMACODE, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

				LogUtils.i("二维码支付获取二维码result==" + msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.i("二维码支付获取二维码result==" + response.result);

				qrCode = JSON.parseObject(response.result, QrcodeInfo.class);
				LogUtils.i("二维码支付获取二维码判断==" + "code:" + qrCode.getCode() + "status:" + qrCode.getStatus());

				if (!TextUtils.isEmpty(qrCode.getQrcode())) {

					// Polling starts when the code is "01" or the literal "null", or when the
					// status is WAIT_SCAN_CODE. Any other reply opens the dialog in confirm mode
					// without polling.
					if (qrCode.getCode().equals(PAY_01) || qrCode.getCode().equals("null") || qrCode.getStatus().equals(WAIT_SCAN_CODE)) {
						isVisiblePay = false;
						time = 0;
						startLunXun();

					} else {
						isVisiblePay = true;
					}

					// The dialog is shown in both branches; only the button state differs.
					showQRCodeDialog();

				} else {
					LogUtils.i("QR URL IS NULL");
					showToastCenter(R.string.qr_url_null);
				}
			}
		});

	}

	/** 显示二维码 */
	private void showQRCodeDialog() {
		DialogUtil.cancelDialog();
		if (qrDialog == null) {

			qrDialog = new Dialog(context, R.style.common_dialog);
			qrDialog.setContentView(R.layout.dialog_pay_qrcode);

			BitmapUtils bitmap = new BitmapUtils(context);

			ImageView qrCodeImage = (ImageView) qrDialog.findViewById(R.id.qrcode_images);
			bitmap.display(qrCodeImage, qrCode.getQrcode());
			// Runs on every cancel: the back key, the cancel button, or closeQRCodeDialog. It
			// stops polling and sends message 1000 to the caller. stopQuery(null) here only
			// dismisses the progress dialog and clears isQuery.
			qrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					qrDialog = null;
					isQuery = false;
					if (handler != null) {
						handler.sendEmptyMessage(1000);
					}
					stopQuery(null);
				}
			});
			qrHint = (TextView) qrDialog.findViewById(R.id.qrcode_hint);// 扫码后的提示
			qrCodePayBut = (Button) qrDialog.findViewById(R.id.qrcode_pay);// 支付完成按钮

			TextView qrOrderId = (TextView) qrDialog.findViewById(R.id.orderId);
			qrOrderId.setText(qrCode.getOrderNum());

			if (isVisiblePay) {
				qrCodePayBut.setVisibility(View.VISIBLE);
				qrHint.setText(R.string.have_pay_order);
				qrCodePayBut.requestFocus();
				qrCodePayBut.requestFocusFromTouch();
			} else {
				qrCodePayBut.setVisibility(View.GONE);
				qrHint.setText(R.string.qrcode_hint);
			}

			// Sets isQuery back to true so a single query can still run after polling has stopped.
			// The progress dialog casts context, so context must be an Activity.
			qrCodePayBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					LogUtils.i("正在确认中，请稍后……");
					if (qrCode != null) {
						isQuery = true;
						isClickPayButton = true;
						queryHuanQRstatus(qrCode.getOrderNum());
						DialogUtil.showProgressDialog((Activity) context);
					}
				}
			});

			// cancel() triggers the cancel listener above, which already clears qrDialog.
			qrDialog.findViewById(R.id.qrcode_cancel_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qrDialog.cancel();
					qrDialog = null;

				}
			});

			qrDialog.show();
		}
	}

	/** 开启轮训二维码状态线程方法 */
	private void startLunXun() {
		isQuery = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isQuery && time <= 36) {
					if (!isVisiblePay) {
						if (time == 36) {
							mHandler.sendEmptyMessage(TIMEOUT);
							break;
						}
						whatOption();
						queryHuanQRstatus(qrCode.getOrderNum());// 该方法在判断如果返回成功时自行关闭线程
					} else {
						break;
					}

				}
			}
		}).start();
	}

	/** 查询当前二维码状态 */
	private void queryHuanQRstatus(String orderNum) {

		if ((orderNum == null) || TextUtils.isEmpty(orderNum) || !isQuery) {
			return;
		}

		RequestParams queryParams = new RequestParams();
		queryParams.addBodyParameter("orderNum", orderNum);

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, Param.Url.QUERY_PAYSTATUS, queryParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("QR Status Error==" + msg);
				mHandler.sendEmptyMessage(MESSAGE_FALID);

			}

			@Override
			public void onSuccess(ResponseInfo<String> status) {
				LogUtils.i("QR Status onSuccess==" + status.result);
				String payStatus = status.result;

				if (!TextUtils.isEmpty(payStatus)) {

					// queryQrInfo is updated even when the reply is then dropped. The TIMEOUT,
					// MESSAGE_FALID and case 5 branches read this last value.
					queryQrInfo = JSON.parseObject(status.result, QueryQrInfo.class);
					if ((queryQrInfo == null) || !isQuery) {
						return;
					}

					Message mes = new Message();
					mes.what = QueRen;
					Bundle bundle = new Bundle();
					bundle.putSerializable("queryQrInfo", queryQrInfo);
					mes.setData(bundle);
					mHandler.sendMessage(mes);

				}
			}
		});

	}

	/** 一个轮询时间 */
	private void whatOption() {
		try {
			time++;
			Thread.sleep(5000);// 设置暂停的时间 5 秒
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the singleton.
	 * Messages posted from the polling thread are therefore handled there, where the dialog views
	 * are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("pay handler what=" + msg.what);

			switch (msg.what) {
			case QueRen:
				QueryQrInfo query = (QueryQrInfo) msg.getData().get("queryQrInfo");
				// On success, the dialog is closed (which also stops polling through its cancel
				// listener) and a "buyNumber" analytics event is sent with the product name and
				// price.
				if (query.getPayStatus().equals(PAY_00)) {// 成功
					showToastCenter(R.string.success_pay);
					closeQRCodeDialog();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", orderPro.getPname());
					map.put("price", orderPro.getPrice() + "");
					MobclickAgent.onEvent(context, "buyNumber", map);
					LogUtils.i("支付成功友盟上报：：：：" + "name：" + orderPro.getPname() + "&&&" + "price=" + orderPro.getPrice());
				} else {

					// While the first polling run is in progress, isVisiblePay is false and this
					// status is ignored, so polling continues. After the confirm button is active,
					// it stops polling and shows "not paid".
					if (query.getPayStatus().equals(PAY_01)) {// 未上报
						if (isVisiblePay) {
							showToastCenter(R.string.no_pay);
							stopQuery(query);
						}
					} else if (query.getPayStatus().equals(PAY_02)) {// 处理中

						if (isVisiblePay) {
							showToastCenter(R.string.no_pay);
							stopQuery(query);
						} else {
							// During polling, a processing status shows a wait dialog but keeps
							// polling. Pay statuses not listed here change nothing.
							LogUtils.i("正在支付中，请稍后……");
							DialogUtil.showProgressDialog((Activity) context, mHandler, context.getString(R.string.please_wait_pay));
						}
					} else if (query.getPayStatus().equals(PAY_03)) {// 超时
						showToastCenter(R.string.order_time_out);
						closeQRCodeDialog();
					}
				}
				break;
			default:
				break;
			// Stops polling in the same way as TIMEOUT.
			case 5:
				stopQuery(queryQrInfo);
				break;

			case MESSAGE_FALID:
				stopQuery(queryQrInfo);
				showToastCenter(R.string.data_is_notaviable);
				break;
			// If a reply has arrived and the dialog is still showing, stopQuery switches it to
			// confirm mode. If no reply ever arrived, only polling stops.
			case TIMEOUT:
				stopQuery(queryQrInfo);
			}
		};
	};

	/**
	 * Takes any string resource id, despite the parameter name.
	 */
	private void showToastCenter(int successPay) {

		Toast toast = Toast.makeText(context, successPay, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	/**
	 * Always dismisses the progress dialog. With a reply and a showing dialog, it switches to
	 * confirm mode: the hint follows the QR status, other statuses keep the current hint, and the
	 * button is shown and focused. mHandler is set at construction, so isQuery is cleared on every
	 * call.
	 */
	private void stopQuery(QueryQrInfo queryQrInfo) {
		DialogUtil.cancelProgressDialog();
		if ((queryQrInfo != null) && (qrDialog != null) && qrDialog.isShowing()) {
			isVisiblePay = true;
			if (WAIT_BUYER_PAY.equals(queryQrInfo.getQrcodeStatus())) {
				qrHint.setText(R.string.have_pay_order);
			} else if (WAIT_SCAN_CODE.equals(queryQrInfo.getQrcodeStatus())) {
				qrHint.setText(R.string.qrcode_wait_pay);
			}
			qrCodePayBut.setVisibility(View.VISIBLE);
			qrCodePayBut.requestFocus();
			qrCodePayBut.requestFocusFromTouch();
		}
		if (mHandler != null) {
			LogUtils.i("Stop query or exit");
			isQuery = false;
		}
	}

	/**
	 * Uses cancel rather than dismiss, so the cancel listener runs: polling stops and the caller's
	 * handler receives message 1000.
	 */
	public void closeQRCodeDialog() {
		if ((qrDialog != null) && qrDialog.isShowing()) {
			qrDialog.cancel();
			qrDialog = null;
		}
	}

	public boolean isShow() {
		return (qrDialog != null) && qrDialog.isShowing();
	}

}
