/*
 * Checks the payment activity end to end under Robolectric. Each test launches the app's launcher
 * activity with a chosen subscriber id and places orders through it. It then compares what reached
 * the game, recorded by two shadows into one shared list, and what the SDK stubs logged against
 * the expected carrier behaviour. Each test sets the stubs' static answers, and they are put back
 * to their failing defaults afterwards, so test order does not matter. Dialog and toast checks
 * rely on idling the main looper after each step.
 */
package com.mitatix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Both shadows apply to every test, so no native library is needed and every result lands in the
 * game list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PayActivityTest.ShadowPayActivity.class, PayActivityTest.ShadowAndroidNDKHelper.class })
public class PayActivityTest {

	// Sample subscriber ids for the three carriers the tests exercise; they differ only in the
	// digits right after 460.
	static final String MOBILE = "460001234567890";
	static final String UNICOM = "460011234567890";
	static final String TELECOM = "460031234567890";

	/** What reached the game's native side. */
	static final List<String> game = new ArrayList<String>();

	// Replaces the activity's two static callbacks so that results are recorded as text instead of
	// reaching the game; extending ShadowActivity keeps the usual activity shadow for finishing
	// and dialogs.
	@Implements(PayActivity.class)
	public static class ShadowPayActivity extends ShadowActivity {
		@Implementation
		protected static void callBackForMusic(boolean gamesound) {
			game.add("music " + gamesound);
		}

		@Implementation
		protected static void callBackForBuy(int order, int issuccess) {
			game.add("buy " + order + " " + issuccess);
		}
	}

	@Implements(AndroidNDKHelper.class)
	public static class ShadowAndroidNDKHelper {
		/**
		 * Receives the JSON that SendMessageWithParameters builds, recorded with a "message "
		 * prefix.
		 */
		@Implementation
		protected static void CPPNativeCallHandler(String json) {
			game.add("message " + json);
		}
	}

	/** Refuses System.exit, so that the test run goes on; not instrumented, as its checks run everywhere. */
	@DoNotInstrument
	static class NoExit extends SecurityManager {
		/**
		 * Left empty so that installing and later removing this manager, and every other check,
		 * are allowed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	// Set by each start(); a later start() replaces it, so pause() reaches only the latest
	// activity.
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() {
		// The list is static and outlives each test, so it starts empty here; tests clear it again
		// after start() because a launch already records "music true".
		game.clear();
	}

	// The stubs keep their answers in static fields, so each test's settings are undone here; 2, 3
	// and 2 are the stubs' initial failing values.
	@After
	public void unpaid() {
		GameInterface.setResultCode(2);
		Utils.setFlag(3);
		EgamePay.setAnswer(2);
	}

	/** Launches the manifest's launcher activity with the given IMSI (null: no SIM). */
	private PayActivity start(String imsi) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Null leaves the subscriber id unset, which withoutSimAnOrderAsksForOne uses as the
		// no-SIM case.
		if (imsi != null) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives create, start and resume, so the onResume logs and the music report
		// happen here.
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return (PayActivity) controller.get();
	}

	private void order(PayActivity activity, int id) {
		activity.order(id);
		// Without this, the toasts and dialogs posted by the order would not show yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Needs an exact message match under the given tag.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	private static boolean billed() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Any tag counts: GameInterface logs "doBilling …", while Utils and EgamePay log "pay
			// …", so this is true once any carrier was asked to bill.
			if (item.msg.startsWith("doBilling") || item.msg.startsWith("pay")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startPicksTheCarrierAndReportsTheMusicSetting() throws Exception {
		// A Soft_Jidi launch must not initialise EgamePay; the TELECOM launch below does.
		assertEquals(PayActivity.Soft_Jidi, start("460071234567890").softVersion);
		assertFalse(logged("EgamePay", "init"));
		assertEquals(PayActivity.Soft_Wow, start("460061234567890").softVersion);
		game.clear();

		PayActivity activity = start(TELECOM);
		assertEquals(PayActivity.Soft_Aiyouxi, activity.softVersion);
		// Only the TELECOM launch's music report remains, since the list was cleared after the
		// first two launches.
		assertEquals("[music true]", game.toString());
		assertTrue(logged("EgamePay", "init"));
		assertTrue(logged("CheckTool", "init"));
	}

	@Test
	public void mobileBillsTheCodeAndReportsEachResult() throws Exception {
		PayActivity activity = start(MOBILE);
		game.clear();
		// Result code 1 counts as paid; codes 2 and 4 both report 0 to the game and differ only in
		// the toast.
		GameInterface.setResultCode(1);
		order(activity, 1);
		assertTrue(logged("GameInterface", "doBilling 001"));
		assertEquals("购买金币：[001] 成功！", ShadowToast.getTextOfLatestToast());
		GameInterface.setResultCode(2);
		order(activity, 1);
		assertEquals("购买金币：[001] 失败！", ShadowToast.getTextOfLatestToast());
		GameInterface.setResultCode(4);
		order(activity, 1);
		assertEquals("购买金币：[001] 取消！", ShadowToast.getTextOfLatestToast());
		assertEquals("[buy 1 1, buy 1 0, buy 1 0]", game.toString());
	}

	@Test
	public void unicomReportsFlagOneAsPaidTwoAndThreeAsUnpaidAndNothingElse() throws Exception {
		PayActivity activity = start(UNICOM);
		game.clear();
		// Four flags yield only three entries, so flag 4 sends nothing to the game.
		for (int flag = 1; flag <= 4; flag++) {
			Utils.setFlag(flag);
			order(activity, 5);
		}
		// Order 5 is billed with Unicom paycode 010, as the stub logs it.
		assertTrue(logged("Utils", "pay 010"));
		assertEquals("[buy 5 1, buy 5 0, buy 5 0]", game.toString());
	}

	@Test
	public void telecomPaysByToolAliasAndReportsEachResult() throws Exception {
		PayActivity activity = start(TELECOM);
		game.clear();
		// Answers 1, 2 and 3 are success, failed and cancel, giving "buy 9 1" and then "buy 9 0"
		// twice.
		for (int answer = 1; answer <= 3; answer++) {
			EgamePay.setAnswer(answer);
			order(activity, 9);
		}
		// The stub logs the parameter map, showing that order 9 goes out with SMS priority and
		// tool alias TOOL28.
		assertTrue(logged("EgamePay", "pay {priority=sms, toolsAlias=TOOL28}"));
		assertEquals("[buy 9 1, buy 9 0, buy 9 0]", game.toString());
	}

	@Test
	public void withoutSimAnOrderAsksForOne() throws Exception {
		PayActivity activity = start(null);
		game.clear();
		order(activity, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("请插入电话卡", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The dialog replaces billing entirely, and the game gets no result.
		assertFalse(billed());
		assertEquals("[]", game.toString());
	}

	@Test
	public void telecomCheckAnswersWithoutPayment() throws Exception {
		PayActivity activity = start(TELECOM);
		game.clear();
		// Trace: TELECOM answers 101 as paid without billing; start(MOBILE) adds its own "music
		// true"; MOBILE then answers 101 as unpaid, also without billing.
		order(activity, 101);
		order(start(MOBILE), 101);
		assertEquals("[buy 101 1, music true, buy 101 0]", game.toString());
		assertFalse(billed());
	}

	@Test
	public void idOutsideTheTableStartsNothing() throws Exception {
		// The list is not cleared here, so each of the three launches leaves one "music true", and
		// order 13 adds nothing.
		for (String imsi : new String[] { MOBILE, UNICOM, TELECOM }) {
			order(start(imsi), 13);
		}
		assertFalse(billed());
		assertEquals("[music true, music true, music true]", game.toString());
	}

	@Test
	public void exitDialogCancelsOrEndsTheProcess() throws Exception {
		PayActivity activity = start(MOBILE);
		// deleteFrame is static and acts on the running activity; idling shows its dialog.
		PayActivity.deleteFrame();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// On this dialog the positive button cancels: it closes the dialog and the activity keeps
		// running.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		PayActivity.deleteFrame();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// Installed only around the click so that exit(0) throws instead of ending the test JVM;
		// it is removed in finally for later tests.
		System.setSecurityManager(new NoExit());
		try {
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The activity was already finishing before System.exit was reached.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeAndPauseReachBothSdks() throws Exception {
		start(MOBILE);
		assertTrue(logged("Utils", "onResume"));
		assertTrue(logged("EgameAgent", "onResume"));
		// Works only because start() kept the controller.
		controller.pause();
		assertTrue(logged("Utils", "onPause"));
		assertTrue(logged("EgameAgent", "onPause"));
	}

	@Test
	public void resultGoesByNameWhenCallBackIsSet() throws Exception {
		PayActivity activity = start(MOBILE);
		game.clear();
		// A non-null cCallBack makes the result go through SendMessageWithParameters under that
		// method name, with status 1 for paid, instead of through callBackForBuy.
		activity.cCallBack = "onBuy";
		GameInterface.setResultCode(1);
		order(activity, 1);
		assertEquals("[message {\"method\":\"onBuy\",\"params\":{\"status\":1}}]", game.toString());
	}
}
