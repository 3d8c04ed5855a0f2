/*
 * Keeps one process-wide channel. create stores the context and the three game callbacks and makes
 * this instance the one that getSupporter returns; the static getters give null before any create.
 * A subclass overrides the request and lifecycle methods, and its answers go back through the
 * stored ThirdpartyResponse.
 */
package com.valroza.thirdparty.join;

import android.content.Context;
import android.content.Intent;

/**
 * 渠道支持的基类：create 时登记，游戏的请求和生命周期都交给登记的渠道
 */
public class ThirdpartySupporter {
	/**
	 * Holds the last instance that called create; a later create replaces it.
	 */
	private static ThirdpartySupporter sSupporter = null;

	private Context mContext;
	private ThirdpartyResponse mThirdpartyResponse;
	private ThirdpartyHandler mThirdpartyHandler;
	private ThirdpartyHelper mThirdpartyHelper;

	public void create(Context context, ThirdpartyResponse thirdpartyResponse, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
		mContext = context;
		mThirdpartyResponse = thirdpartyResponse;
		mThirdpartyHandler = thirdpartyHandler;
		mThirdpartyHelper = thirdpartyHelper;
		sSupporter = this;
	}

	public static ThirdpartySupporter getSupporter() {
		return sSupporter;
	}

	public static ThirdpartyHandler getThirdpartyHandler() {
		return sSupporter == null ? null : sSupporter.mThirdpartyHandler;
	}

	public static ThirdpartyHelper getThirdpartyHelper() {
		return sSupporter == null ? null : sSupporter.mThirdpartyHelper;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 渠道不处理的请求原样交回游戏
	 */
	public void handlePlatformRequest(int platform, int request, String data) {
		// platform is ignored; the answer carries request as its id, the data unchanged and result
		// 0.
		handlePlatformResponse(request, data, 0);
	}

	public void handlePlatformResponse(int requestID, String pText, int pNumber) {
		// create must run first, or the response field is still null.
		mThirdpartyResponse.handlePlatformResponse(requestID, pText, pNumber);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
	}
}
