// Stand-in for the cocos2d-x engine's activity: the native engine and the game's scripts are not rebuilt. It shows
// the view that onCreateView() makes and carries messages through its handler to handleMessage.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private Cocos2dxHandler mHandler;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mHandler = new Cocos2dxHandler(this);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	/** The game's scripts send their platform requests here. */
	public abstract void handlePlatformRequest(int requestSource, int requestId, String param);

	public abstract void handleOpenURL(String url);

	public abstract void showExitDialog();

	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	public void handleMessage(Message msg) {
	}

	public void toBack(boolean killProcess) {
	}

	public void destory() {
		Log.i("Cocos2dxActivity", "engine torn down");
	}

	public void handleUncaughtException(Thread thread, Throwable ex) {
	}
}
