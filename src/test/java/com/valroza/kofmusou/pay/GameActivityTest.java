/*
 * Each test calls handlePlatformRequest or sendMessage and then idles the main looper. It then
 * reads the function_code of the last screen Matrix opened, the lines that Cocos2dxHelper logged,
 * and whether the process was killed. Matrix keeps only the newest callback, so an answer reaches
 * the newest screen unless a test holds an older one. Delayed steps run on real time, so those
 * tests sleep or poll.
 */
package com.valroza.kofmusou.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.valroza.support.paysdk.ValroZaSupport360PaySDK;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's jobs through GameActivity, launched as the start launches it. The test plays the 360 user by answering
 * the callback that the Matrix stand-in keeps, and reads what the game gets in the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Fields are split on '|'. The recharge test expects o1, gem, p1, name, uid and qid as order,
	 * product, product id, user name, user id and 360 user id, the last field as notify_uri, and
	 * the 6 as amount 600 with rate 10.
	 */
	private static final String RECORD = "o1|6|gem|-|p1|name|uid|qid|-|http://notify";

	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void launch() {
		// Matrix's fields are static and would otherwise still hold an earlier test's screen.
		Matrix.lastIntent = null;
		Matrix.lastCallback = null;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchShowsTheGameViewAndRegistersThe360Supporter() {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof LuaGLSurfaceView);
		// GLSurfaceView keeps its config chooser private, so the sizes are read by reflection, in
		// the order of the names in sizes.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		String[] sizes = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
		int[] expected = {5, 6, 5, 0, 16, 8};
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], expected[i], (int) ReflectionHelpers.getField(chooser, sizes[i]));
		}
		// The registered supporter must be the 360 one, or this cast throws.
		ValroZaSupport360PaySDK supporter = (ValroZaSupport360PaySDK) ThirdpartySupporter.getSupporter();
		assertTrue(supporter.isInitSDK);
		assertEquals("死神", supporter.initData[0]);
		assertEquals(activity, ThirdpartySupporter.getThirdpartyHandler());
		assertEquals(activity, ThirdpartySupporter.getThirdpartyHelper());
	}

	@Test
	public void destroyEndsThe360Sdk() {
		request(10, "");
		controller.pause().stop().destroy();
		// Only Matrix.destroy nulls lastCallback, so the activity must have called it while being
		// destroyed.
		assertNull(Matrix.lastCallback);
	}

	@Test
	public void loginAnswersTheTokenOnlyForErrorCodeZero() {
		request(10, "");
		assertEquals(257, opened());
		// A failed code, text that is not JSON and a success without a token must each leave the
		// game unanswered.
		answer("{\"error_code\":-1}");
		answer("not json");
		answer("{\"error_code\":0}");
		assertEquals(List.of(), responses());
		answer("{\"error_code\":0,\"data\":{\"access_token\":\"t\"}}");
		// Each logged line is "requestId text result": id 11, the token followed by "!1.0.4", and
		// result 0.
		assertEquals(List.of("11 t!1.0.4 0"), responses());
	}

	@Test
	public void switchAccountAnswers21ThenTheNewLogin() {
		request(30, "");
		assertEquals(258, opened());
		// Cleared so the next check shows that request 20 opens screen 258 by itself.
		Matrix.lastIntent = null;
		request(20, "");
		assertEquals(258, opened());
		// This answers request 20's screen. The expected 21 has empty text, which gives the two
		// spaces.
		answer("{\"error_code\":0,\"data\":{\"access_token\":\"s\"}}");
		assertEquals(List.of("21  0", "11 s!1.0.4 0"), responses());
	}

	@Test
	public void rechargeOpensThePayScreenWithTheRecordAndAnswers40() {
		login("t");
		request(40, RECORD);
		Bundle extras = Matrix.lastIntent.getExtras();
		assertEquals(1025, extras.getInt("function_code"));
		String[] expected = {"amount", "600", "rate", "10", "access_token", "t", "app_order_id", "o1",
				"product_name", "gem", "product_id", "p1", "app_user_name", "name", "app_user_id", "uid",
				"qihoo_user_id", "qid", "notify_uri", "http://notify"};
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], extras.getString(expected[i]));
		}
		// Success answers the order id; cancel and failure put error_msg ahead of it, joined by
		// '|'.
		answer("{\"error_code\":0}");
		answer("{\"error_code\":-1,\"error_msg\":\"cancel\"}");
		answer("{\"error_code\":1,\"error_msg\":\"fail\"}");
		assertEquals(List.of("11 t!1.0.4 0", "40 o1 0", "40 cancel|o1 0", "40 fail|o1 0"), responses());
	}

	@Test
	public void expiredTokenStopsRechargesUntilCodeMinus2OrALogin() {
		login("t");
		request(40, RECORD);
		// Kept because each later request replaces Matrix.lastCallback.
		IDispatcherCallback pay = Matrix.lastCallback;
		// 4010201 blocks recharges: the next one opens no screen, so opened() gives -1.
		pay.onFinished("{\"error_code\":4010201}");
		assertEquals(-1, rechargeOpens());
		// -2 lifts the block without a new login.
		pay.onFinished("{\"error_code\":-2}");
		assertEquals(1025, rechargeOpens());
		pay.onFinished("{\"error_code\":4010201}");
		assertEquals(-1, rechargeOpens());
		login("u");
		assertEquals(1025, rechargeOpens());
		assertEquals("u", Matrix.lastIntent.getStringExtra("access_token"));
	}

	@Test
	public void exitDialogExitsASecondLaterUnlessWhichIsZero() throws InterruptedException {
		activity.showExitDialog();
		assertEquals(2050, opened());
		// which 0 must never end the process, even after a 1.2 s wait that outlasts the delay.
		answer("{\"which\":0}");
		Thread.sleep(1200);
		idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// which 1 ends the process only after the delay, so it is still alive right after the
		// answer.
		answer("{\"which\":1}");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void antiAddictionQueryAnswersTheStatusAndOpensRegistrationForNoData() {
		// The param splits at '|' into the 360 user id and the access token for screen 2052.
		request(349, "u|t");
		assertEquals(2052, opened());
		assertEquals("u", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
		assertEquals("t", Matrix.lastIntent.getStringExtra("access_token"));
		// Status 1 and 2 answer their text with "|1" and "|2". A code-0 answer without content
		// gives the error text instead.
		answer(status(1));
		answer(status(2));
		answer("{\"error_code\":0}");
		// Status 0 answers "|0" and also opens registration screen 260 for the same user.
		answer(status(0));
		assertEquals(List.of("349 查询结果:未成年|1 0", "349 查询结果:已成年|2 0", "349 查询出现异常 0",
				"349 查询结果:无此用户数据|0 0"), responses());
		assertEquals(260, opened());
		assertEquals("u", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void realNameRegistrationOpens260() {
		request(60, "q");
		assertEquals(260, opened());
		assertEquals("q", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void loginAgainOpensAccountSwitchingAfter900ms() throws InterruptedException {
		long start = System.currentTimeMillis();
		// Request 14 opens nothing at once; screen 258 follows after at least 900 ms of real time.
		request(14, "");
		assertEquals(-1, opened());
		waitFor(() -> opened() == 258);
		assertTrue(System.currentTimeMillis() - start >= 900);
	}

	@Test
	public void accountManagerOpensTheSettingsScreen() {
		request(170, "");
		assertEquals(2053, opened());
	}

	@Test
	public void platformExtrasAnswer160WithTheDeviceLines() {
		ShadowBuild.setModel("Mi 9");
		request(160, "");
		// Worked case: "Mi 9" becomes "Mi&nbsp;9". The answer is eight lines, each ending in \r\n,
		// built from the activity's own helper values.
		String lines = "360\r\n360\r\nAndroid\r\n" + activity.getIMEI() + "\r\nMi&nbsp;9\r\n"
				+ activity.getDisplayMetrics() + "\r\n" + activity.getVersion()[1] + "\r\nAndroidMacNil\r\n";
		assertEquals(List.of("160 " + lines + " 0"), responses());
	}

	@Test
	public void otherRequestsAreAnsweredStraightBackBut220() {
		request(325, "p");
		// 220 gets no answer, unlike 325 and 999, which come back unchanged with result 0.
		request(220, "x");
		request(999, "y");
		assertEquals(List.of("325 p 0", "999 y 0"), responses());
	}

	@Test
	public void handlerMessagesMapToLoginLogoutRechargeExitAndPause() {
		login("t");
		// Between them, messages 5 and 4 add a single answer: 325 with null text.
		activity.sendMessage(5);
		activity.sendMessage(4);
		idle();
		assertEquals(List.of("11 t!1.0.4 0", "325 null 0"), responses());
		activity.sendMessage(0);
		idle();
		assertEquals(257, opened());
		activity.sendMessage(1);
		idle();
		assertEquals(258, opened());
		// Message 2 hands the recharge no record, which getPayIntent cannot split.
		activity.sendMessage(2);
		// idle() rethrows the exception raised while the message was handled.
		assertThrows(NullPointerException.class, GameActivityTest::idle);
		activity.sendMessage(3);
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void toBackAnswers210AndEndsTheProcess() {
		activity.toBack(true);
		assertEquals(List.of("210  0"), responses());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void privateKeyIsTheMd5OfSecretHashKey() {
		// Output is captured to read the printed key and restored in finally, even if
		// showPrivateKey throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GameActivity.showPrivateKey();
		} finally {
			System.setOut(out);
		}
		assertEquals(GameActivity.getHash("APP_SECRET_PLACEHOLDER#APP_KEY_PLACEHOLDER"), printed.toString().trim());
		// getHash gives MD5 as lowercase hex, checked on abc; an empty byte array gives an empty
		// string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", GameActivity.getHash("abc"));
		assertEquals("", GameActivity.toHexString(new byte[0]));
	}

	private void request(int requestId, String param) {
		activity.handlePlatformRequest(0, requestId, param);
		idle();
	}

	private void login(String token) {
		request(10, "");
		answer("{\"error_code\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
	}

	/**
	 * Clears the last intent first, so -1 means the recharge opened no screen.
	 */
	private int rechargeOpens() {
		Matrix.lastIntent = null;
		request(40, RECORD);
		return opened();
	}

	private static String status(int status) {
		return "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + status + "}]}}";
	}

	/**
	 * Throws NullPointerException if no screen has been opened since launch.
	 */
	private static void answer(String data) {
		Matrix.lastCallback.onFinished(data);
		idle();
	}

	/**
	 * Gives -1 when no intent is kept or it has no function_code.
	 */
	private static int opened() {
		return Matrix.lastIntent == null ? -1 : Matrix.lastIntent.getIntExtra("function_code", -1);
	}

	private static List<String> responses() {
		return ShadowLog.getLogsForTag("Cocos2dxHelper").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for about three seconds of real time, 60 rounds of 50 ms, idling between checks. It
	 * fails if the condition still does not hold.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
