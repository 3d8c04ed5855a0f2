/*
 * Registered with ThirdpartySupporter.create and returned by getThirdpartyHelper; GameActivityTest
 * expects GameActivity to be the implementation.
 */
package com.valroza.thirdparty.join;

/**
 * 第三方辅助：把结果交给游戏，并提供设备信息
 */
public interface ThirdpartyHelper {
	void thirdpartyPlatformResponse(int sid, String pText, int responseResult);

	String getIMEI();

	String[] getVersion();

	String getDisplayMetrics();
}
