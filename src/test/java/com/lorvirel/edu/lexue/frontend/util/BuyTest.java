/*
 * Runs purchase flows from the package list and the details screen against the backend: buy dialog
 * periods, QR orders with polling, online pay per channel, and the purchase re-check afterwards.
 * Results are read from the server's orders and request log, from toasts, and from log lines
 * captured by ShadowLog. tearDown stops polling and clears the QRCodePay singleton by reflection,
 * along with the static dialogs, user ID and channel, because they outlive a single test.
 */
package com.lorvirel.edu.lexue.frontend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.activity.DetailsActivity;
import com.lorvirel.edu.lexue.frontend.activity.PrefecturePackageListActivity;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * 购买：购买框（付费周期、折扣、买送），扫码支付（下单、二维码、轮询），在线支付（欢付/支付宝替身），支付后的重新查询。
 * 扫码轮询是后台线程里每轮 Thread.sleep(5000)，Robolectric 的时钟推不动它：这里等真实的一轮，超时用轮数 time 推进。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BuyTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
		TestSupport.setChannel(null);
	}

	@After
	public void tearDown() throws Exception {
		QRCodePay.getInstance().isQuery = false;// 结束上一个轮询线程
		// Clearing the private singleton makes the next test start with a new QRCodePay, with its
		// round counter and dialog reset.
		Field instance = QRCodePay.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DialogUtil.cancelProgressDialog();
		DialogUtil.commonDialog = null;
		ConstantUtil.HUAN_ID = "";
		TestSupport.setChannel(null);
		server.stop();
	}

	private PrefecturePackageListActivity launcher() {
		PrefecturePackageListActivity a = Robolectric.buildActivity(PrefecturePackageListActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.child_gridView);
		// More than one item is required because the priced product is at position 1.
		assertTrue(TestSupport.waitFor(() -> grid.getChildCount() > 1, 20000));
		return a;
	}

	/** 点综合包里的收费产品（趣味识字）：打开购买框 */
	private Dialog clickPricedProduct(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.child_gridView);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// A fixed 100 ms pause, since the condition is always false, so the dialog can open before
		// it is read.
		TestSupport.waitFor(() -> false, 100);
		Dialog d = DialogUtil.commonDialog;
		assertTrue(d.isShowing());
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static boolean logged(String msg) {
		// Log lines are matched by prefix, so trailing details in a message do not matter.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(msg));
	}

	/** 扫码支付框出现，二维码图片下载完成 */
	private static QRCodePay waitQrDialog() {
		QRCodePay qr = QRCodePay.getInstance();
		assertTrue(TestSupport.waitFor(() -> qr.isShow() && ((BitmapDrawable) ((ImageView) qr.qrDialog
				.findViewById(R.id.qrcode_images)).getDrawable()).getBitmap().getWidth() == 64, 10000));
		return qr;
	}

	@Test
	public void buyDialogPeriodsPickAndPaidQrOrder() {
		PrefecturePackageListActivity a = launcher();
		Dialog buy = clickPricedProduct(a);
		GridView gv = (GridView) buy.findViewById(R.id.gv_discount);
		// Four periods are listed in the order year, half year, season, month, and the first is
		// checked by default.
		assertEquals(4, gv.getCount());
		String[] types = { "包年", "半年", "包季", "包月" };
		String[] totals = { "128.0元", "75.0元", "40.0元", "15.0元" };
		for (int i = 0; i < 4; i++) {
			View item = gv.getChildAt(i);
			assertEquals(types[i], text(item, R.id.tv_sale_type));
			assertEquals(totals[i], text(item, R.id.tv_total));
			assertEquals(i == 0, ((RadioButton) item.findViewById(R.id.btn_sale_type)).isChecked());
		}
		// Picking the season period must move the check from the first item to this one.
		gv.performItemClick(gv.getChildAt(2), 2, 2);
		TestSupport.waitFor(() -> false, 100);
		assertTrue(((RadioButton) gv.getChildAt(2).findViewById(R.id.btn_sale_type)).isChecked());
		assertFalse(((RadioButton) gv.getChildAt(0).findViewById(R.id.btn_sale_type)).isChecked());

		click(buy, R.id.dialog_btn);// 扫码支付
		QRCodePay qr = waitQrDialog();
		Map<String, String> order = server.getOrders().get(0);
		assertEquals("4209", order.get("entityId"));
		assertEquals("season", order.get("paymode"));
		// The order carries the chosen period, "season", and its total, 40.0.
		assertEquals("40.0", order.get("price"));
		assertEquals(order.get("orderNum"), text(qr.qrDialog.getWindow().getDecorView(), R.id.orderId));
		// The QR image is fetched from a path built from the order number.
		assertTrue(server.getRequestLog().contains("/qrcode/" + order.get("orderNum") + ".png"));

		server.markPaid(order.get("orderNum"));
		// Polling runs every 5 seconds, so 8 seconds allows one more round to see the paid order.
		assertTrue(TestSupport.waitFor(() -> !qr.isShow(), 8000));// 下一轮查询得到已支付
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// After the dialog closes the page queries again, and a logged isBuyFlag of 0 marks the
		// product as bought.
		assertTrue(TestSupport.waitFor(() -> logged("isBuyFlag=0"), 5000));
		// 重新查询后已购买：再点产品直接进详情
		GridView grid = (GridView) a.findViewById(R.id.child_gridView);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(DetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidQrOrderPaidButtonRechecks() {
		PrefecturePackageListActivity a = launcher();
		Dialog buy = clickPricedProduct(a);
		click(buy, R.id.dialog_btn);
		QRCodePay qr = waitQrDialog();
		// The manual "paid" button stays hidden while polling runs.
		assertEquals(View.GONE, qr.qrCodePayBut.getVisibility());
		// 第一轮查询：未支付，框还在
		assertTrue(TestSupport.waitFor(() -> qr.time >= 2, 8000));
		assertTrue(qr.isShow());
		// At 5 seconds a round, 36 rounds make 180 seconds.
		qr.time = 36;// 推到180秒：这一轮后超时，停止轮询并显示“支付完成”按钮
		assertTrue(TestSupport.waitFor(() -> qr.qrCodePayBut.getVisibility() == View.VISIBLE, 8000));
		assertEquals("尚未扫码，请用手机扫描二维码支付", text(qr.qrDialog.getWindow().getDecorView(), R.id.qrcode_hint));

		qr.qrCodePayBut.performClick();
		assertTrue(TestSupport.waitFor(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A manual check of an unpaid order only toasts; the server's order stays unpaid.
		assertEquals("false", server.getOrders().get(0).get("paid"));
		// 关闭二维码框：页面重新查询，仍未购买，再次显示购买框
		click(qr.qrDialog, R.id.qrcode_cancel_button);
		// The re-check after closing opens a new buy dialog, which is a different object from the
		// first one.
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog != buy && DialogUtil.commonDialog.isShowing(), 5000));
		assertTrue(logged("isBuyFlag=-1"));
	}

	@Test
	public void onlinePayHuanUnpaidRechecks() {
		PrefecturePackageListActivity a = launcher();
		Dialog buy = clickPricedProduct(a);
		click(buy, R.id.dialog_btn_right);// 在线支付
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog != buy && DialogUtil.commonDialog.isShowing(), 8000));
		List<Map<String, String>> orders = server.getOrders();
		assertEquals(1, orders.size());
		assertEquals("4209", orders.get(0).get("pid"));
		// With no period picked, online pay orders the first period, "year".
		assertEquals("year", orders.get(0).get("paymode"));
		// The pay handler logs the received order number, which proves this order was handed to
		// it.
		assertTrue(logged("pay: appSerialNo=" + orders.get(0).get("orderNum")));// 欢付替身收到这个订单
		assertTrue(logged("isBuyFlag=-1"));
	}

	@Test
	public void channelsAliTvPaysByAlipayMiuiHidesOnline() throws Exception {
		TestSupport.setChannel("ALITV");
		PrefecturePackageListActivity a = launcher();
		Dialog buy = clickPricedProduct(a);
		// On this channel the QR button is hidden and only online pay remains.
		assertEquals(View.GONE, buy.findViewById(R.id.dialog_btn).getVisibility());
		click(buy, R.id.dialog_btn_right);
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog != buy && DialogUtil.commonDialog.isShowing(), 8000));
		String orderNum = server.getOrders().get(0).get("orderNum");
		// The channel-specific unpaid log line appears, and the appSerialNo line of the default
		// path does not.
		assertTrue(logged("AliPay isPaid=false orderNo=" + orderNum));
		assertFalse(logged("pay: appSerialNo="));
		assertTrue(logged("isBuyFlag=-1"));

		TestSupport.setChannel("MIUI");
		// The channel is read again on each click, so the same page now shows a dialog with only
		// the QR button.
		Dialog miui = clickPricedProduct(a);
		assertEquals(View.GONE, miui.findViewById(R.id.dialog_btn_right).getVisibility());
		assertEquals(View.VISIBLE, miui.findViewById(R.id.dialog_btn).getVisibility());
	}

	private Dialog detailsBuyDialog(String pid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("pid", pid);
		DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		Button buy = (Button) d.findViewById(R.id.buy_but);
		TextView name = (TextView) d.findViewById(R.id.detail_titles_tv);
		// Clicking is safe only after the details have loaded and the button reads "购买".
		assertTrue(TestSupport.waitFor(() -> name.getText().length() > 0 && "购买".contentEquals(buy.getText()), 20000));
		buy.performClick();
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog != null && DialogUtil.commonDialog.isShowing(), 5000));
		return DialogUtil.commonDialog;
	}

	@Test
	public void detailsBuyDialogDiscountAndGivePackage() {
		Dialog discount = detailsBuyDialog("5003");// 经典儿歌：包季20元，八折
		View item = ((GridView) discount.findViewById(R.id.gv_discount)).getChildAt(0);
		assertEquals("包季", text(item, R.id.tv_sale_type));
		assertEquals("原价：20.0元", text(item, R.id.tv_cost_price));
		// Example: a season price of 20.0 at eighty percent gives 16.0; the total line is hidden
		// for a discounted item.
		assertEquals("现价：16.0元", text(item, R.id.tv_price));
		assertEquals(View.GONE, item.findViewById(R.id.tv_total).getVisibility());

		Dialog give = detailsBuyDialog("5004");// 一年级数学：买就送一年级语文
		// A product that comes with a gift shows the gift row and hides the period grid.
		assertEquals(View.VISIBLE, give.findViewById(R.id.ll_give).getVisibility());
		assertEquals(View.GONE, give.findViewById(R.id.gv_discount).getVisibility());
		assertEquals("一年级数学", text(give.getWindow().getDecorView(), R.id.tv_name1));
		// The gift's name loads asynchronously, so it is polled.
		assertTrue(TestSupport.waitFor(() -> "一年级语文".equals(text(give.getWindow().getDecorView(), R.id.tv_givename)), 5000));
	}

	@Test
	public void emptyQrUrlAndFailedOrderToast() throws Exception {
		PrefecturePackageListActivity a = launcher();
		Product unknown = new Product();// 后台没有的产品：应答里没有二维码
		unknown.setPid("9999");
		unknown.setPname("不存在");
		unknown.setPaymode("month");
		// Calls QRPay directly for a pid the backend lacks, so the answer has no QR URL.
		QRCodePay.getInstance().QRPay(a, unknown, ConstantUtil.HUAN_ID, null);
		assertTrue(TestSupport.waitFor(() -> "二维码获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(QRCodePay.getInstance().isShow());

		Dialog buy = clickPricedProduct(a);
		// The failing proxy starts after the buy dialog is open, so only the order request fails.
		HttpServer failing = TestSupport.failingProxy();// 下单请求失败
		click(buy, R.id.dialog_btn_right);
		assertTrue(TestSupport.waitFor(() -> "订单生成失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		failing.stop(0);
	}
}
