// Stand-in for China Mobile's billing SDK, which is not part of this project: it logs each call
// and answers every payment at once as failed (result code 2), unless a test sets another code.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface {

	private static final String TAG = "GameInterface";
	private static int resultCode = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	/** For tests only: the result code that the next payments answer with. */
	public static void setResultCode(int code) {
		resultCode = code;
	}

	public static void initializeApp(Activity activity) {
		// Only logs here, where the real SDK initializes its billing for the activity.
		Log.i(TAG, "initializeApp");
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Context context, int isRepeated, int isUseSms, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex);
		callback.onResult(resultCode, billingIndex, null);
	}
}
