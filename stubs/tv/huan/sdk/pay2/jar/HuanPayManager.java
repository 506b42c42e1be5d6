// Stand-in for the Huan pay SDK's HuanPayManager (not served; billing): there is no pay screen, and pay() answers
// "not paid" (state 0) on the main thread afterwards, as the SDK does once its pay screen closes. Only a test's own
// setPaid(true) makes it answer paid (state 1).
package tv.huan.sdk.pay2.jar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HuanPayManager {

	private static final String TAG = "HuanPayManager";
	private static volatile boolean paid;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static HuanPayManager getInstance(Activity activity, Handler handler) {
		return new HuanPayManager();
	}

	/** For tests only: the answer later pay() calls give. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void pay(String payParameter, final HuanCallback callback) {
		Log.i(TAG, "pay: " + payParameter);
		final boolean answer = paid;
		mainHandler.post(() -> callback.callback(answer ? 1 : 0, answer ? "paid" : "not paid"));
	}

	public void destory() {
		mainHandler.removeCallbacksAndMessages(null);
	}
}
