// Stand-in for the 360 game-center SDK's callback: a 360 screen answers through it.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
