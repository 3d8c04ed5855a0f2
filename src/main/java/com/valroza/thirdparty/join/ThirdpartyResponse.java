/*
 * Receives every answer that ThirdpartySupporter.handlePlatformResponse passes on, unchanged.
 */
package com.valroza.thirdparty.join;

/**
 * 第三方应答：接收渠道交给游戏的结果
 */
public interface ThirdpartyResponse {
	void handlePlatformResponse(int requestID, String pText, int pNumber);
}
