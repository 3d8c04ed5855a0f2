// Stand-in for the 360 game-center SDK: sign-in and billing are not rebuilt. It opens no real screen: it logs the
// function_code of each screen opened and keeps the intent and the callback of the last one, where whoever plays the
// 360 user reads the intent and answers the callback. It never answers by itself.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	public static volatile Intent lastIntent;
	public static volatile IDispatcherCallback lastCallback;

	public static void init(Activity activity) {
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Log.i("Matrix", "360 screen opened: function_code " + intent.getIntExtra("function_code", -1) + " " + intent.getExtras());
		lastIntent = intent;
		lastCallback = callback;
	}

	/** Ends the SDK: the screen that was open is gone. */
	public static void destroy(Context context) {
		lastIntent = null;
		lastCallback = null;
	}
}
