// Stand-in for the Huan pay SDK's HuanCallback (not served): the pay answer, state 1 = paid.
package tv.huan.sdk.pay2.jar;

public interface HuanCallback {
	void callback(int state, String log);
}
