/*
 * Holds the access_token read from a login result's JSON. isValid is false when the key is absent,
 * because optString then returns the null fallback, and also when the token is empty.
 */
package com.valroza.support.paysdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果中的授权信息
 */
public class TokenInfo {
	private String mAccessToken;

	/**
	 * 解析登录回调的 data，不是 JSON 对象时抛出 JSONException
	 */
	public static TokenInfo parseJson(String data) throws JSONException {
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.mAccessToken = new JSONObject(data).optString("access_token", null);
		return tokenInfo;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(mAccessToken);
	}
}
