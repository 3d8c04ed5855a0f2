// Stand-in for the cocos2d-x engine's handler: it hands each message on the main thread to the activity.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Cocos2dxHandler extends Handler {
	private final Cocos2dxActivity mActivity;

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.handleMessage(msg);
	}

	public static class AlertDialogMessage {
		public AlertDialogMessage(String title, String message, String positiveButton, String negativeButton) {
		}
	}
}
