/*
 * Runs as a Robolectric test but serves as a manual driver: it starts the app's real launch path
 * with an optional subscriber id, then replays a scripted list of orders. For each step it reports
 * only the toast and dialog that the step newly produced. Nothing is asserted; everything is
 * printed, the Android log included, so the output is the result.
 */
package com.mitatix.classes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's and the game's part. Sets the SIM's IMSI from -Dimsi (none: no SIM),
 * launches the manifest's launcher activity, then sends each id of -Dorder (comma separated) as
 * the game does, order(id), or deleteFrame() for "exit", and prints the toast and dialog it shows.
 * Run: mvn -q test -Dtest=Launcher -Dimsi=460001234567890 -Dorder=1,101,exit
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Log lines from the app and the SDK stubs go to stdout, interleaved with the printed
		// steps.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		String imsi = System.getProperty("imsi");
		// An absent or empty -Dimsi leaves the subscriber id unset, which the activity treats as
		// no SIM.
		if (imsi != null && !imsi.isEmpty()) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("启动 " + intent.getComponent().getClassName() + " IMSI:" + imsi);
		// The launcher activity must be a PayActivity, or the cast throws; setup() takes it
		// through create, start and resume.
		PayActivity activity = (PayActivity) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("softVersion:" + activity.softVersion);
		for (String item : System.getProperty("order", "").split(",")) {
			if (item.trim().isEmpty()) {
				continue;
			}
			System.out.println("== " + item.trim());
			// Counts taken before the step mean only what the step itself shows is printed: a
			// toast count of 2 that rises to 3 prints the latest toast.
			int toasts = ShadowToast.shownToastCount();
			AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
			if (item.trim().equals("exit")) {
				PayActivity.deleteFrame();
			} else {
				activity.order(Integer.parseInt(item.trim()));
			}
			// Runs whatever the step posted to the main thread, so its toast or dialog exists
			// before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The same object as before means the step opened no new dialog.
			if (dialog != null && dialog != before) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
						+ " / " + buttons(dialog));
			}
		}
	}

	/**
	 * Lists the visible buttons in positive, neutral, negative order, each in brackets: a dialog
	 * with only a positive button labelled OK gives "[OK]", and one with no buttons gives an empty
	 * string.
	 */
	private static String buttons(AlertDialog dialog) {
		String text = "";
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == Button.VISIBLE) {
				text += "[" + button.getText() + "]";
			}
		}
		return text;
	}
}
