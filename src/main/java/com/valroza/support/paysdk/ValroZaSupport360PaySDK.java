/*
 * Turns numeric platform requests into Matrix SDK screens (login, account switch, payment, quit,
 * settings, real-name registration) and an anti-addiction query. Each screen is opened with a
 * ContainerActivity intent that carries a function_code, and each result comes back to an
 * IDispatcherCallback that parses JSON and reports to the game through handlePlatformResponse.
 * Shared state links the steps: a successful login parse stores accessToken, getPayIntent reads it
 * and records orderNo, and the pay callback tags its reply with orderNo. The static
 * isAccessTokenValid decides whether a recharge opens at all. create must run first, because it
 * initialises Matrix and requires an Activity context.
 */
package com.valroza.support.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;
import com.qihoo.gamead.QihooAdAgent;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360登录、支付接入
 */
public class ValroZaSupport360PaySDK extends ThirdpartySupporter {

	
    protected static final String RESPONSE_TYPE_CODE = "code";

    /**
     * platformRechargeInfo keeps the last "|"-separated recharge request; orderNo is its first
     * field, set in getPayIntent.
     */
    String orderNo = null, platformRechargeInfo = null, gameName = null;
    public boolean isInitSDK = false;
	public String[] initData;
	private boolean mShouldGameKillProcessExit = false;
	public boolean isLoginPlatformAccount = false;
	int currentMessageCode = -1;
	/**
	 * This value is both the incoming request code and the response code for every query outcome.
	 */
	final int ANTI_ADDICTION_QUERY = 349;
	/**
	 * Set by parseAuthorizationCode after login and placed in the pay intent; it stays null until
	 * a login succeeds.
	 */
	String accessToken = null;
	
    @Override
	public void handlePlatformRequest(int platform, int request, String data) {
		// Requests 20 and 30 both open the account switch, 220 is accepted and ignored, and
		// unknown codes go to the base class.
		switch (request) {
		case 60:
			platformRegister(data);
			break;
		case 10:
			platformAccountLogin();
			break;
		case 40:
			platformRecharge(data);
			break;
		case 20:
		case 30:
			platformAccountLogout();
			break;
		case 326:
			platformApplicationExit();
			break;
		case ANTI_ADDICTION_QUERY:
			platformAntiAddictionQuery(data);
			break;
		case 14:
			platformAccountAgainLogin();
			break;
		case 220:
			break;
		case 170:
			platformAccountManager();
			break;
		default:
			super.handlePlatformRequest(platform, request, data);
			break;
		}
	}
	
    @Override
	public void create(Context context, ThirdpartyResponse thirdpartyResponse, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
    	// super.create runs first so that getContext and handlePlatformResponse have their
    	// targets; initPlatformSDK then casts context to Activity and reads data[0].
    	super.create(context, thirdpartyResponse, thirdpartyHandler, thirdpartyHelper, data);
    	initPlatformSDK(context, data);
    	initData = data;
    	QihooAdAgent.init(getContext());
	}

	/**
     * 登录入口
     */
    private void platformAccountLogin() {
        // The result goes to mLoginCallback, which extracts the token and reports response 11.
        Intent intent = getLoginIntent(false, true);
        Matrix.invokeActivity(getContext(), intent, mLoginCallback);
    }
    
    private void platformAccountManager() {
        // The settings screen reuses mRealNameRegisterCallback, whose body is empty, so its result
        // is discarded.
        Intent intent = getSettingIntent(false);
        Matrix.invokeActivity(getContext(), intent, mRealNameRegisterCallback);
    }
    
    /**
     * 构建支付Intent，platformRechargeInfo 以 "|" 分隔
     */
    protected Intent getPayIntent(boolean isLandscape, boolean isExit) {
    	// Indices read: 0 order id, 1 amount, 2 product name, 4 product id, 5 user name, 6 user
    	// id, 7 qihoo user id, 9 notify uri. The string needs at least ten fields; 3 and 8 are not
    	// read.
    	String[] arrData = platformRechargeInfo.split("\\|");
    	String guid = arrData[0];
    	orderNo = guid;
    	// The amount is scaled by 100 before it is sent, so a field of "6" becomes "600"; a
    	// non-numeric field makes parseInt throw NumberFormatException.
    	int amountInt = Integer.parseInt(arrData[1]);
    	
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", arrData[7]);
        bundle.putString("amount", (amountInt * 100) + "");
        bundle.putString("rate", "10");
        bundle.putString("product_name", arrData[2]);
        bundle.putString("product_id", arrData[4]);
        bundle.putString("notify_uri", arrData[9]);
        bundle.putString("app_name", "死神");
        bundle.putString("app_user_name", arrData[5]);
        bundle.putString("app_user_id", arrData[6]);
        bundle.putString("app_order_id", guid);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 切换账号
     */
    private void platformAccountLogout() {
    	// The result goes to mAccountSwitchCallback, which reports 21 and then parses the login
    	// data of the newly chosen account.
    	Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 258);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(getContext(), intent, mAccountSwitchCallback);
    }
    
    /**
     * 应用退出
     */
    private void platformApplicationExit() {
        Intent intent = getQuitIntent(false);
        Matrix.invokeActivity(getContext(), intent, mQuitCallback);
    }

    /**
     * 防沉迷查询，参数格式为 "用户ID|access_token"
     */
    private void platformAntiAddictionQuery(String userIdAndToken) {
    	// Expects "userId|token"; without a "|", reading index 1 throws before any intent is
    	// built.
    	String[] arrData = userIdAndToken.split("\\|");
        Intent intent = getAntiAddictionIntent(arrData[0], arrData[1]);
        Matrix.execute(getContext(), intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                    
                // Null or empty data leaves errorCode at -1, and nothing is reported.
                boolean isCallbackParseOk = !TextUtils.isEmpty(data);
                int errorCode = -1;
                JSONObject jsonRes = null;

                try {
                    if (isCallbackParseOk) {
                        jsonRes = new JSONObject(data);
                        errorCode = jsonRes.getInt("error_code");
                        // Only error_code 0 is examined, using status from the first element of
                        // content.ret; other codes and statuses outside 0 to 2 send no response.
                        if (errorCode == 0) {
                            JSONObject content = jsonRes.getJSONObject("content");
                            JSONArray retArray = content.getJSONArray("ret");
                            JSONObject ret = retArray.getJSONObject(0);
                            int status = ret.getInt("status");
                            
                            if (status == 0) {
                            	Toast.makeText(getContext(), "查询结果:无此用户数据", Toast.LENGTH_LONG).show();
                            	
                            	handlePlatformResponse(ANTI_ADDICTION_QUERY, "查询结果:无此用户数据|"+status, 0);
                            	// Status 0 reports first, then opens real-name registration for
                            	// the queried user id.
                            	platformRegister(arrData[0]);
                            } else if (status == 1){

                            	Toast.makeText(getContext(), "查询结果:未成年", Toast.LENGTH_LONG).show();
                            	handlePlatformResponse(ANTI_ADDICTION_QUERY, "查询结果:未成年|"+status, 0);
                            } else if (status == 2) {

                            	Toast.makeText(getContext(), "查询结果:已成年", Toast.LENGTH_LONG).show();
                            	handlePlatformResponse(ANTI_ADDICTION_QUERY, "查询结果:已成年|"+status, 0);
                            }
                        }
                        
                    }
                } catch (JSONException e) {
                	// Missing keys also land here, because getInt, getJSONObject and getJSONArray
                	// throw JSONException instead of returning defaults.
                	Toast.makeText(getContext(), "查询出现异常", Toast.LENGTH_LONG).show();
                	handlePlatformResponse(ANTI_ADDICTION_QUERY, "查询出现异常", 0);
                    e.printStackTrace();
                }
            }

        });
    }
	
    private void platformRegister(String qihooUserId) {
    	Intent intent = getRealNameRegisterIntent(false, true, qihooUserId);
    	Matrix.invokeActivity(getContext(), intent, mRealNameRegisterCallback);
	}

	private void platformAccountAgainLogin() {
		// The task runs once after 900 ms and then cancels its own timer, so the 2000000 ms period
		// never repeats.
		Timer timer = new Timer();
		timer.schedule(new LogoutTask(timer), 900, 2000000);
	}

	/**
     * 初始化
     */
    public void initPlatformSDK(Context context, String[] data) {
		Activity activity = (Activity) context;
		// Matrix.init needs an Activity, so a plain Context passed to create fails at this cast;
		// gameName comes from data[0].
		Matrix.init(activity);
		//游戏名
		gameName = data[0];
		isInitSDK = true;
	}
    
    @Override
    public void resume(){
    	super.resume();
    }
    
    @Override
    public void pause(){
    	super.pause();
    }
    
    @Override
    public void destroy(){
    	super.destroy();
    	// Matrix is torn down after the base class has finished its own destroy.
    	Matrix.destroy(getContext());
    }
    
    /**
     * 登录
     */
    private Intent getLoginIntent(boolean isLandscape, boolean isExit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("ui_background_pictrue", "");
        // The same ContainerActivity serves every screen; function_code alone selects which one
        // opens.
        bundle.putInt("function_code", 257);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    
    /**
     * 设置
     */
    private Intent getSettingIntent(boolean isLandscape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putInt("function_code", 2053);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
        	parseAuthorizationCode(data);
        }
    };

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // Null or empty data is ignored with no response.
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonRes = new JSONObject(data);
                    int errorCode = jsonRes.optInt("error_code");
                    String errorMsg = jsonRes.optString("error_msg");

                    System.out.println("errorCode====" + errorCode);
                    // 0 reports orderNo alone; -1 and 1 report "msg|orderNo", e.g. msg "x" and
                    // order "g1" give "x|g1". -2 and 4010201 only set isAccessTokenValid, which
                    // gates the next recharge; other codes do nothing.
                    switch (errorCode) {
                        case 0:
                        	handlePlatformResponse(40, orderNo, 0);
                            break;
                        case -1:
                        	handlePlatformResponse(40, errorMsg+"|"+orderNo, 0);
                            break;
                        case 1:
                        	handlePlatformResponse(40, errorMsg+"|"+orderNo, 0);
                            break;
                        case -2:
                            isAccessTokenValid = true;
                            break;
    					case 4010201:
    						isAccessTokenValid = false;
    						break;
						default:
							break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
        	// Response 21 is sent and the login flag cleared before parsing, so a successful
        	// switch sends 21 first and then 11.
        	handlePlatformResponse(21, "", 0);
        	isLoginPlatformAccount = false;
        	parseAuthorizationCode(data);
        }
    };

    /**
     * 支付方法
     */
    private void platformRecharge(String pText) {
    	// The request is stored even when the token is flagged invalid; in that case no screen
    	// opens and no response is sent.
    	platformRechargeInfo = pText;
    	if (isAccessTokenValid) {
            Intent intent = getPayIntent(false, true);
            // These extras are added on top of the bundle copied into the intent by getPayIntent.
            intent.putExtra("function_code", 1025);
            intent.putExtra("ui_background_pictrue", "");
            Matrix.invokeActivity(getContext(), intent, mPayCallback);

        }
    }
    
    /**
     * 应用退出
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {

            int which = -1;
            try {
                JSONObject json = new JSONObject(data);
                // A which of 0 does nothing; any other value, including a missing key that
                // defaults to -1, schedules the exit.
                which = json.optInt("which", -1);

                switch (which) {
                    case 0:
                    	break;
                    default:
                    	// 延时通知游戏退出
                    	mShouldGameKillProcessExit = true;
                    	Timer timer = new Timer();
            			// ExitTask fires once after 1000 ms and cancels its timer, so the period
            			// is never used.
            			timer.schedule(new ExitTask(timer), 1000, 2000000);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    
    private Intent getQuitIntent(boolean isLandscape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    public class ExitTask extends TimerTask {

		Timer timer;
		
		public ExitTask(Timer timer) {
			super();
			this.timer = timer;
		}

		@Override
		public void run() {
			// Runs on the Timer thread and sends message 3 through the shared handler before
			// stopping the timer.
			ThirdpartySupporter.getThirdpartyHandler().sendMessage(3);
			
			timer.cancel();
		}
	}
    
    public class CheckLoginTask extends TimerTask {

		Timer timer;
		
		public CheckLoginTask(Timer timer) {
			super();
			this.timer = timer;
		}

		@Override
		public void run() {
			// Login opens only while isLoginPlatformAccount is false; the timer is cancelled after
			// this single run either way.
			if (!isLoginPlatformAccount) {
				platformAccountLogin();
			}
			timer.cancel();
		}
	}
    
    public class LogoutTask extends TimerTask {

		Timer timer;
		
		public LogoutTask(Timer timer) {
			super();
			this.timer = timer;
		}

		@Override
		public void run() {
			// The account switch is opened from the Timer thread, 900 ms after
			// platformAccountAgainLogin scheduled it.
			platformAccountLogout();
			timer.cancel();
		}
	}
    
    private Intent getAntiAddictionIntent(String userId, String accessToken) {
    	System.out.println("防沉迷查询");
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", userId);
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
        	
        }
    };
    
    /**
     * Opened with the qihoo user id, either from request 60 or after an anti-addiction query
     * returns status 0.
     */
    private Intent getRealNameRegisterIntent(boolean isLandscape, boolean isExit, String qihooUserId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 260);
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    
    /**
     * Being static, the flag is shared by all instances; it starts true, so a recharge proceeds
     * before any login has set a token.
     */
    protected static boolean isAccessTokenValid = true;
    
	/**
	 * Called only when the parsed token reports itself valid; the body is empty.
	 */
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		
	}

	private Handler mHandler = new Handler();
	
	/**
     * 解析登录结果，获取授权信息
     * 
     * @param output 登录回调返回的数据
     */
	private void parseAuthorizationCode(String output) {

        // Null or empty output is skipped without any response.
        if (!TextUtils.isEmpty(output)) {
            try {
                JSONObject jsonRes = new JSONObject(output);
                int errorCode = jsonRes.optInt("error_code");
                String data = jsonRes.optString("data");
                switch (errorCode) {
                case 0:
        			// A null parse result breaks out before any response is sent or the float is
        			// enabled.
        			TokenInfo tokenInfo = TokenInfo.parseJson(data);
        			if (tokenInfo == null) {
        				break;
        			}
        			// The token is stored even when isValid is false, so the next pay intent
        			// carries it.
        			accessToken = tokenInfo.getAccessToken();
                	if (tokenInfo.isValid()) {
                		isAccessTokenValid = true;
                		onGotTokenInfo(tokenInfo);
                	}
                	// Response 11 carries the token followed by "!1.0.4", whether or not the token
                	// was valid. Unparsable data, code -1 and all other codes send nothing.
                	handlePlatformResponse(11, tokenInfo.getAccessToken()+"!1.0.4", 0);
                	// The ad float is enabled after each successful login parse, including after
                	// an account switch.
                	QihooAdAgent.enableFloat(getContext());
                    break;
                case -1:
                	break;
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
