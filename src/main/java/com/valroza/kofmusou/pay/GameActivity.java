/*
 * Connects a Cocos2d-x game activity to a third-party layer for login, logout, recharge, pause and
 * exit. Script-side requests arrive as sendMessage codes, become handler messages, and are
 * forwarded as numbered requests to ThirdpartySupporter.getSupporter(). Results return through
 * thirdpartyPlatformResponse into Cocos2dxHelper.handlePlatformResponse. Lifecycle callbacks are
 * passed to the same supporter, and the exit paths end the process.
 */
package com.valroza.kofmusou.pay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import com.valroza.support.ThirdpartyResponseSupporter;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartySupporter;
import com.testin.agent.TestinAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 演示如何支持第三方(计费、广告等)
 */
public class GameActivity extends Cocos2dxActivity implements ThirdpartyHandler, ThirdpartyHelper {
	/**
	 * 自定义类
	 * 登录
	 */
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGIN = 0x04;
	/**
	 * 自定义类
	 * 登出
	 */
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGOUT = 0x05;
	/**
	 * 自定义类
	 * 充值
	 */
	public static final int HANDLER_PLATFORM_PLATFORMRECHARGE = 0x06;
	/**
	 * 自定义类
	 * 强制退出
	 */
	public static final int HANDLER_PLATFORM_EXIT = 0x07;
	
	/**
	 * Message code for pause; handleMessage turns it into request 325.
	 */
	public static final int HANDLER_PLATFORM_PAUSE = 0x08;
	
	static {
		// Runs once when the class is initialized, so the native library is loaded before onCreate
		// or any other method of the activity.
		System.loadLibrary("jt");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is passed as handler, helper and context, with the app name as the only
		// extra argument; later methods reach this layer through
		// ThirdpartySupporter.getSupporter().
		new ThirdpartyResponseSupporter(this, this, this, new String[]{getContext().getResources().getString(R.string.app_name)});
		
		TestinAgent.init(this, "TESTIN_APP_KEY_PLACEHOLDER");
		TestinAgent.setUserInfo("TESTIN_USER_INFO_PLACEHOLDER");
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);

		// Arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface with
		// no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThirdpartySupporter.getSupporter().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThirdpartySupporter.getSupporter().pause();
		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThirdpartySupporter.getSupporter().destroy();
	}
	
	@Override
	public void toBack(boolean killProcess) {
		super.toBack(killProcess);
		// Code 210 goes to the script side before the process is killed on the next line, so
		// nothing runs after it.
		Cocos2dxHelper.handlePlatformResponse(210, "", 0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The supporter sees the result before the framework's own handling.
		ThirdpartySupporter.getSupporter().activityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 强制退出时,通知第三方进行相应处理
	 */
	@Override
	public void destory() {
		// Request -200 reaches the third-party layer before the framework teardown runs.
		handlePlatformRequest(0, -200, "");

		super.destory();

		try {
			// A 500 ms pause comes before the package restart and VM exit; an interruption only
			// prints the trace, and the exit still follows.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
		System.exit(0);
	}
	
	@Override
	public void finish() {
		super.finish();
		// finish always continues into destory, so a normal finish also ends the process through
		// System.exit.
		destory();
	}

	/**
	 * 游戏异常退出时的处理
	 * 一般情况下无需处理
	 * 如果需要可在该方法中添加相关代码
	 */
	@Override
	public void handleUncaughtException(Thread thread, Throwable ex) {
		super.handleUncaughtException(thread, ex);
	}
	
	
	//给lua的回调处理*********************************************************************************
	@Override
	public void handlePlatformRequest(int requestSource, int requestId,
			String param) {
		ThirdpartySupporter.getSupporter().handlePlatformRequest(requestSource, requestId,param);
	}
	
	@Override
	public void handleOpenURL(String url){
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Maps message codes to request ids with source 0 and a null parameter: login 10, logout
		// 20, recharge 40, pause 325. Exit kills the process directly, and unknown codes go to the
		// superclass.
		switch (msg.what) {
			case HANDLER_PLATFORM_ACCOUNT_LOGIN://登录*********************************************
				handlePlatformRequest(0, 10, null);
				break;
			case HANDLER_PLATFORM_ACCOUNT_LOGOUT://退出登录**********************************************
				handlePlatformRequest(0, 20, null);
				break;
			case HANDLER_PLATFORM_PLATFORMRECHARGE://充值**************************************************************
				handlePlatformRequest(0, 40, null);
				break;
			case HANDLER_PLATFORM_PAUSE:
				handlePlatformRequest(0, 325, null);
				break;
			case HANDLER_PLATFORM_EXIT:
				android.os.Process.killProcess(android.os.Process.myPid()); 
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	@Override
	public void sendMessage(int what){
		// Codes 0 to 4 map to login, logout, recharge, exit and pause. Any other value is ignored.
		// Each message carries an empty AlertDialogMessage and is posted through the inherited
		// sendMessage(Message) overload.
		switch (what) {
			case 0:
				Message msg1 = new Message();
				msg1.what = HANDLER_PLATFORM_ACCOUNT_LOGIN;
				msg1.obj = new Cocos2dxHandler.AlertDialogMessage("","", "","");
				sendMessage(msg1);
				break;
			case 1:
				Message msg2 = new Message();
				msg2.what = HANDLER_PLATFORM_ACCOUNT_LOGOUT;
				msg2.obj = new Cocos2dxHandler.AlertDialogMessage("","", "","");
				sendMessage(msg2);
				break;
			case 2:
				Message msg3 = new Message();
				msg3.what = HANDLER_PLATFORM_PLATFORMRECHARGE;
				msg3.obj = new Cocos2dxHandler.AlertDialogMessage("","", "","");
				sendMessage(msg3);
				break;
			case 3:
				Message msg4 = new Message();
				msg4.what = HANDLER_PLATFORM_EXIT;
				msg4.obj = new Cocos2dxHandler.AlertDialogMessage("","", "","");
				sendMessage(msg4);
				break;
			case 4:
				Message msg5 = new Message();
				msg5.what = HANDLER_PLATFORM_PAUSE;
				msg5.obj = new Cocos2dxHandler.AlertDialogMessage("","", "","");
				sendMessage(msg5);
				break;
		}
	}
	
	@Override
	public void showExitDialog(){
		// The exit dialog is delegated as request 326 instead of being built here.
		handlePlatformRequest(0, 326, "");
	}
	
	
	//第三方响应或交互*********************************************************************************
	
	@Override
	public void thirdpartyPlatformResponse(int sid, String pText, int responseResult) {
		Cocos2dxHelper.handlePlatformResponse(sid, pText, responseResult);
	}
	
	//自定义方法*****************************************************************************************
	/**
	 * 获取设备信息
	 */
	public String getApplicationName() {
		return Cocos2dxHelper.SystemInfoHelper.getApplicationName();
	}
	
	/**
	 * 获取设备信息
	 */
	public String getDisplayMetrics() {
		return Cocos2dxHelper.SystemInfoHelper.getDisplayMetrics();
	}
	
	/**
	 * 获取设备信息
	 */
	public String getIMEI() {
		return Cocos2dxHelper.SystemInfoHelper.getIMEI();
	}
	
	/**
	 * 获取设备信息
	 */
	public String[] getVersion() {
		return Cocos2dxHelper.SystemInfoHelper.getVersion();
	}
	
	public static void showPrivateKey(){
		// The secret comes first and the key second, joined by '#'; swapping them changes the
		// digest.
		String appKey = "APP_KEY_PLACEHOLDER";
		String appSecret = "APP_SECRET_PLACEHOLDER";
		//privateKey by order
		String privateKey = getHash(appSecret + "#" + appKey);
		System.out.println(privateKey);
	}
	
	/*
	 * MD5 hex digest of the given string
	 */
	public static String getHash(String uri) {
		// If the platform has no MD5, the trace is printed and the input string is returned
		// unchanged.
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(uri.getBytes());
			byte[] d = mDigest.digest();
			// An MD5 digest is 16 bytes, so a successful result is always 32 lowercase hex
			// characters.
			uri = toHexString(d);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return uri;
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The high nibble is masked before the unsigned shift. For byte 0xAF (-81), 0xA0 >>> 4
			// = 10 gives 'a' and 0xAF & 0xF = 15 gives 'f', so the output is "af".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Lowercase digits, indexed by nibble values 0 to 15.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
