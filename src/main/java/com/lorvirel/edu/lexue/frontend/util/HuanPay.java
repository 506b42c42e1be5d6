/*
 * Places an order on the server for a Product and then starts a HuanPayManager payment for the
 * returned order number. The public getOrderId chains the two steps: the package-level getOrderId
 * posts the order form through GlobalMethod.loadData and, only when the response succeeds and its
 * nested info holds an order, passes orderNum to an OnOrderListener, which here calls
 * connect2HuanPay. connect2HuanPay builds the pay parameter string, hands it to the manager and
 * reports back through the caller's Handler. A progress dialog is shown while the order request
 * runs and is cancelled on each response path.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.bean.OrderProduct;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import tv.huan.sdk.pay2.jar.HuanCallback;
import tv.huan.sdk.pay2.jar.HuanPayManager;

public class HuanPay {

    /**
     * Chains ordering and payment: the listener below runs only after a successful order response,
     * so the payment never starts when ordering fails, when orderPro is null or when the response
     * carries no order.
     */
    public static void getOrderId(final Activity activity, final HuanPayManager mHuanPayManager, final Handler mHandler, final Product orderPro) {
        getOrderId(activity, orderPro, new OnOrderListener() {
            @Override
            public void onOrder(String orderNum) {
                connect2HuanPay(activity, mHuanPayManager, mHandler, orderNum, orderPro);
            }
        });
    }

    /** 下单拿到订单号后交给listener支付（欢付或阿里TV支付） */
    interface OnOrderListener {
        /**
         * Receives the orderNum field of the OrderProduct parsed from the order response; it is
         * called from the request callback, at most once per order request.
         */
        void onOrder(String orderNum);
    }

    /**
     * Posts the order form to GET_ORDER_NUMBER; when orderPro is null nothing is sent and the
     * listener is never called.
     */
    static void getOrderId(final Activity activity, final Product orderPro, final OnOrderListener listener) {
        if (orderPro != null) {
            RequestParams orderParams = new RequestParams();
            orderParams.addBodyParameter("pid", orderPro.pid);
            orderParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
            orderParams.addBodyParameter(Param.Key.price, String.valueOf(orderPro.getPrice()));
            orderParams.addBodyParameter(Param.Key.clientCode, Param.Value.clientCode_standard);
            orderParams.addBodyParameter(Param.Key.paymode, orderPro.getPaymode());
            // A mediaProperty of zone, matched ignoring case, sends buyType class; anything else,
            // including a null mediaProperty, sends buyType product.
            if (orderPro.getMediaProperty() != null && Param.Value.mediaProperty_zone.equalsIgnoreCase(orderPro.getMediaProperty())) {
                orderParams.addBodyParameter(Param.Key.buyType, Param.Value.buyType_class);
            } else {
                orderParams.addBodyParameter(Param.Key.buyType, Param.Value.buyType);
            }
            // Fixed paging values sent with every order request: first page, up to 1000 rows.
            orderParams.addBodyParameter(Param.Key.pageNo, "1");
            orderParams.addBodyParameter(Param.Key.pageSize, "1000");
            orderParams.addBodyParameter(Param.Key.channel, UpdateTagSingleton.getUPDATE_TAG(activity));
            orderParams.addBodyParameter(Param.Key.version, UpdateTagSingleton.getEDU_VERSIONS());

            // Logs the same values in the form of a query URL for tracing; the request itself
            // carries them as body parameters.
            LogUtils.i("getOrderId request==" + Param.Url.GET_ORDER_NUMBER + "?pid=" + orderPro.pid + "&huanId=" + ConstantUtil.HUAN_ID +
                    "&" + Param.Key.price + "=" + String.valueOf(orderPro.getPrice()) + "&" + Param.Key.clientCode + "=" + Param.Value.clientCode_standard +
                    "&" + Param.Key.paymode + "=" + orderPro.getPaymode() + "&pageNo=1&pageSize=1000&" + Param.Key.channel + "=" + UpdateTagSingleton.getUPDATE_TAG(activity) +
                    "&" + Param.Key.version + "=" + UpdateTagSingleton.getEDU_VERSIONS());
            GlobalMethod.loadData(Param.Url.GET_ORDER_NUMBER, orderParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    DialogUtil.showProgressDialog(activity);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On a network failure the dialog is cancelled and an order-failed toast is
                    // shown; the listener is not called.
                    DialogUtil.cancelProgressDialog();
                    GlobalMethod.showToast(activity, activity.getResources().getString(R.string.orderFail));
                }

                @Override
                public void onSuccess(ResponseInfo<String> order) {
                    String orderIds = order.result;
                    LogUtils.i("orderIds=" + orderIds);
                    // A response that fails this check only has its progress dialog cancelled
                    // below, with no toast and no listener call.
                    if (GlobalMethod.isSucceedForHttpResponse(orderIds)) {
                        DialogUtil.cancelProgressDialog();
                        DialogUtil.cancelDialog();
                        // The order sits two levels deep: the outer info field holds JSON text
                        // whose own info field is the order object, so info is read twice, and
                        // either level being empty ends the flow with an order-failed toast.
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
                        // Maps the inner JSON onto OrderProduct and hands its orderNum to the
                        // listener, which for the public entry point starts the payment.
                        OrderProduct orders = JSON.parseObject(orderIds, OrderProduct.class);
                        listener.onOrder(orders.orderNum);
                    }
                    DialogUtil.cancelProgressDialog();
                }
            });
        }

    }

    /**
     * Builds the payment request for orderNo and pkg and passes it to mHuanPayManager; any
     * exception while building or starting it is caught and shown as an online-payment-failed
     * toast.
     */
    public static void connect2HuanPay(final Activity activity, HuanPayManager mHuanPayManager, final Handler handler, String orderNo, final Product pkg) {
        try {
            String appPayKey = "YOUR_APP_PAY_KEY";

            // The serial number sent as appSerialNo is the order number plus the suffix from
            // get5RandomNo, while the bare order number is sent unchanged as extension.
            String mOrderNo = orderNo + GlobalMethod.get5RandomNo();
            // productPrice is sent in cents
            String payParameter = "appSerialNo=" + mOrderNo +
                    "&appPayKey=" + appPayKey +
                    "&productName=" + pkg.getPname() +
                    "&productCount=1" +
                    "&productDescribe=" +
                    "&productPrice=" + Float.valueOf(pkg.getPrice() * 100).intValue() +
                    "&orderType=rmb" +
                    "&paymentType=03|02|01" +
                    "&productDetailURL=" +
                    "&noticeUrl=" + Param.Url.ONLINE_PAY_NOTICE_URL +
                    "&extension=" + orderNo +
                    "&validateType=HUAN001" +
                    "&accountID=" + ConstantUtil.HUAN_ID +
                    "&validateParam=" + ConstantUtil.HUAN_ID +
                    "&termUnitParam=" + UpdateTagSingleton.getUPDATE_TAG(activity) +
                    "";
            // The price term multiplies by 100 and truncates with intValue, so a price of 12.5
            // becomes 1250; paymentType lists three codes separated by pipes, and productDescribe
            // and productDetailURL are sent empty.
            LogUtils.i("payParameter==" + payParameter);
            // The callback's state is checked only for 1, which is treated as success.
            mHuanPayManager.pay(payParameter, new HuanCallback() {
                @Override
                public void callback(int state, String log) {
                    LogUtils.i("state=" + state + "\t log=" + log);
                    // On success a toast is shown and a buyNumber analytics event carrying the
                    // product name and price is sent.
                    if (1 == state) {
                        GlobalMethod.showToast(activity, "支付成功！");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", pkg.getPname());
                        map.put("price", pkg.getPrice() + "");
                        MobclickAgent.onEvent(activity, "buyNumber", map);
                        LogUtils.i("支付成功友盟上报：：：：name：" + pkg.getPname() + "&&&price=" + pkg.getPrice());
                    }
                    // Sent after every callback, success or not, so the caller's Handler receives
                    // 1000 for both outcomes and cannot tell them apart from the message alone.
                    handler.sendEmptyMessage(1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            GlobalMethod.showToast(activity, "在线支付失败，请稍后重试！");
        }
    }

}
