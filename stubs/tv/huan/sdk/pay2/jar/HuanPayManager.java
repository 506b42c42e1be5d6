// Stand-in for the Huan pay SDK's HuanPayManager (not served; billing): there is no pay screen, and pay() answers
// "not paid" (state 0) on the main thread afterwards, as the SDK does once its pay screen closes.
package tv.huan.sdk.pay2.jar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HuanPayManager {

	private static final String TAG = "HuanPayManager";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static HuanPayManager getInstance(Activity activity, Handler handler) {
		return new HuanPayManager();
	}

	public void pay(String payParameter, final HuanCallback callback) {
		Log.i(TAG, "pay: " + payParameter);
		mainHandler.post(() -> callback.callback(0, "not paid"));
	}

	public void destory() {
		mainHandler.removeCallbacksAndMessages(null);
	}
}
