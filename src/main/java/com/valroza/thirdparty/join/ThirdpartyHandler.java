/*
 * Registered with ThirdpartySupporter.create and returned by getThirdpartyHandler; GameActivity
 * implements it.
 */
package com.valroza.thirdparty.join;

/**
 * 第三方消息：让游戏在主线程处理消息
 */
public interface ThirdpartyHandler {
	void sendMessage(int what);
}
