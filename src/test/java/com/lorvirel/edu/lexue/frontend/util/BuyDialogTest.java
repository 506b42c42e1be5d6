/*
 * Opens the buy dialog on a plain activity and records the index each button passes to the
 * listener, then switches the right button's text with setOnlineButtonText.
 */
package com.lorvirel.edu.lexue.frontend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.dizi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DialogUtil.showBuyDialog：两个按钮给监听传 0 和 1；setOnlineButtonText 改右按钮的文字
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BuyDialogTest {

	@After
	public void tearDown() {
		// commonDialog is static, so it is cleared after the test.
		DialogUtil.commonDialog = null;
	}

	@Test
	public void showBuyDialog() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<Integer> which = new ArrayList<Integer>();
		Dialog dialog = DialogUtil.showBuyDialog(activity, "<b>buy</b>", "huan", "online", true,
				(d, w) -> which.add(w));
		assertTrue(dialog.isShowing());
		// The content is rendered as HTML, so "<b>buy</b>" reads "buy".
		assertEquals("buy", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		Button right = (Button) dialog.findViewById(R.id.dialog_btn_right);
		dialog.findViewById(R.id.dialog_btn).performClick();
		right.performClick();
		// The left button was clicked first and passes 0; the right one passes 1.
		assertEquals(Arrays.asList(0, 1), which);

		DialogUtil.setOnlineButtonText(true);
		assertEquals("正在确认支付状态,请稍后...", right.getText().toString());
		DialogUtil.setOnlineButtonText(false);
		assertEquals(activity.getString(R.string.pay_online), right.getText().toString());
	}
}
