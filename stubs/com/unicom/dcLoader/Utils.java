// Stand-in for China Unicom's billing SDK, which is not part of this project: it logs each call
// and answers every payment at once with flag 3 (failed), unless a test sets another flag.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {

	private static final String TAG = "Utils";
	private static final Utils instance = new Utils();
	private static int flag = 3;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int leftday, String message);
	}

	/** For tests only: the flag that the next payments answer with. */
	public static void setFlag(int payFlag) {
		flag = payFlag;
	}

	public static Utils getInstances() {
		return instance;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + paycode);
		listener.PayResult(paycode, flag, 0, null);
	}

	public void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
