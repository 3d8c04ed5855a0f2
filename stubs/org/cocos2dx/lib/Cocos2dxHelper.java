// Stand-in for the cocos2d-x engine's helper: the game's scripts would receive each platform response here, so it
// logs it; SystemInfoHelper reads the device's values from Android.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

public class Cocos2dxHelper {
	public static void handlePlatformResponse(int requestId, String text, int result) {
		Log.i("Cocos2dxHelper", requestId + " " + text + " " + result);
	}

	public static class SystemInfoHelper {
		public static String getApplicationName() {
			Context context = Cocos2dxActivity.getContext();
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}

		public static String getDisplayMetrics() {
			DisplayMetrics metrics = Cocos2dxActivity.getContext().getResources().getDisplayMetrics();
			return metrics.widthPixels + "*" + metrics.heightPixels;
		}

		public static String getIMEI() {
			return Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		/** The application's version name, the system's version and the device's model. */
		public static String[] getVersion() {
			Context context = Cocos2dxActivity.getContext();
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return new String[]{versionName, Build.VERSION.RELEASE, Build.MODEL};
		}
	}
}
