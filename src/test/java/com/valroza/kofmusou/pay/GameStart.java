/*
 * Runs as a plain program. main runs the run test under JUnit so that Robolectric supplies the
 * Android sandbox, prints each failure trace and exits 0 only on success. run launches the
 * activity, then feeds it one request per stdin line, idling the main looper after each.
 */
package com.valroza.kofmusou.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): launches GameActivity under Robolectric and plays the engine's part. Each line of standard
 * input, "requestId [param]", goes to handlePlatformRequest(0, requestId, param); at the end of input the game
 * finishes and quits by its own path.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		System.out.println("GameActivity launched: " + activity.getString(R.string.app_name));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			// Trims the line, then splits at the first space only: "40 o1|6|gem" gives id 40 and
			// param "o1|6|gem", and a lone "10" gives param "".
			String[] request = line.trim().split(" ", 2);
			// Blank lines send nothing, but the looper is still idled. An id that is not a number
			// throws NumberFormatException, which fails the run.
			if (!request[0].isEmpty()) {
				activity.handlePlatformRequest(0, Integer.parseInt(request[0]), request.length > 1 ? request[1] : "");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Lets the timers that a request started (login again, exit) run out before the game quits.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		activity.finish();
	}
}
