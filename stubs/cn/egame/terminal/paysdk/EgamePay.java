// Stand-in for China Telecom's billing SDK, which is not part of this project: it logs each call
// and answers every payment at once with payFailed, unless a test sets another answer.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {

	private static final String TAG = "EgamePay";
	private static int answer = 2;

	/** For tests only: the next payments answer success (1), failed (2) or cancel (3). */
	public static void setAnswer(int payAnswer) {
		answer = payAnswer;
	}

	public static void init(Activity activity) {
		// Only logs here, where the real init prepares the SDK before any payment.
		Log.i(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> payParams, EgamePayListener listener) {
		Log.i(TAG, "pay " + payParams);
		if (answer == 1) {
			listener.paySuccess(payParams);
		} else if (answer == 3) {
			listener.payCancel(payParams);
		} else {
			listener.payFailed(payParams, -1);
		}
	}
}
