/*
 * Hosts a Unity player as a full-screen landscape activity and bridges it to Android services: the
 * orientation sensor, GPS status, the media scanner, device ID, the store page, a payment and
 * login SDK (PayTool), WeChat image sharing and JPush. Lifecycle callbacks forward to the Unity
 * player and JPush, and to PayTool once its initialization has succeeded. Results go back to the
 * game through UnityPlayer.UnitySendMessage calls addressed to the KakaoManager object. The SDK
 * flow runs in order on one shared callback. CallTWInit starts initialization, a successful init
 * triggers a version check, and version-check code "02" triggers login; login and purchase results
 * are then forwarded to Unity.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.LoginResultBean;
import com.tw.FenreVex.bean.PayResultBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener itself, so onResume and onPause can register and unregister this
 * instance for orientation updates.
 */
public class UnityActivity extends Activity implements SensorEventListener
{
	private UnityPlayer mUnityPlayer;

	private View playerView;

	private SensorManager sensorManager;
	private Sensor mySensor;
	/**
	 * Last orientation bucket (0 to 3) reported to Unity. It starts at -1, so the first valid
	 * reading is always sent.
	 */
	int m_nOrientation = -1;
	
	/**
	 * Only assigned in CallTWInit, so CallWeChatShare depends on init having run first.
	 */
	private IWXAPI api;

	/********************* PC OnLineSDK Param **********************/
	private boolean bIsInitSDk = false;
	
	private PayResultBean payResultBean;   									//支付返回数据
	/**
	 * Recreated on every non-empty LOGIN_EVENT, even when the code reports failure. sessionId and
	 * userId are filled only on success.
	 */
	private LoginResultBean loginResultBean;								//登录返回数据

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		
		// Defaults to true when the setting is absent, so the window goes full screen unless the
		// setting is explicitly false.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// gles_mode falls back to 1 when absent. True-colour 8888 is fixed off, and both values
		// are passed to init.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		playerView = mUnityPlayer.getView();
		// The Unity view becomes the whole content and takes focus, so key and touch input reach
		// it.
		setContentView(playerView);
		playerView.requestFocus();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION delivers azimuth, pitch and roll in degrees in values[0..2]. The
		// listener is registered in onResume, not here.
		mySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		// Starts in landscape. Later sensor readings may switch between landscape and reverse
		// landscape.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		/********************* push the service **********************/
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
	}

	//Call PC Initialization Recharge parameters
    private Intent getRechargeIntent(String orderId, String orderSerial) {
		// Builds the extras that PayTool.sdkPay receives: the good ID and an order serial the SDK
		// uses to create a unique order. The intent's explicit target is this activity class.
		Bundle bundle = new Bundle();
		bundle.putString(PayKey.GoodId, orderId);                                    //商户自定义的商品ID
		bundle.putString(PayKey.OrderSerial, orderSerial);                            //供SDK生成唯一订单的订单号（自定义订单号只要唯一就可以）
		Intent intent = new Intent(UnityActivity.this, UnityActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	} 
	
	/**
	 * Maps pitch and roll to four buckets and reports only changes. Pitch in (-135,-45) gives 0,
	 * pitch in (45,135) gives 2, otherwise roll above 45 gives 1 and roll below -45 gives 3;
	 * anything else stays -1 and is ignored. Pitch is tested first, so pitch -90 with roll 60
	 * yields 0.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
    {
		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION)
		{
			int orientation = -1;
			
			float pitch = event.values[1];
			float roll = event.values[2];

			if(pitch < -45 && pitch > -135)
			{
				orientation = 0;
			}
			else if(pitch > 45 && pitch < 135)
			{
				orientation = 2;
			}
			else if(roll > 45)
			{
				orientation = 1;
			}
			else if(roll < -45)
			{
				orientation = 3;
			}
			
			// The current display rotation is sent alongside the bucket, so the game also knows
			// how the screen is actually turned.
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			
			// Filtering on change keeps a steady device from sending Unity a message for every
			// sensor event.
			if( (m_nOrientation != orientation) && (orientation != -1) )
			{
				Log.i("Mgame", "onSensorChanged: orientation:" + orientation);
				m_nOrientation = orientation;
		        // The payload is "orientation,rotation". For example, bucket 1 on a display at
		        // Surface.ROTATION_90 sends "1,1".
		        UnityPlayer.UnitySendMessage("KakaoManager", "SensorChanged", Integer.toString(orientation)+","+Integer.toString(rotation));
		        
		        // Only buckets 1 and 3 force an activity orientation. Buckets 0 and 2 are reported
		        // but leave the screen as it is.
		        if(m_nOrientation==1)
		        {
		        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        }
		        else if( m_nOrientation==3 )
		        {
		        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		        }
			}
		}	
    }

	// Quit Unity
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// PayTool is told to destroy only if bIsInitSDk is set, which happens solely in the
		// INIT_EVENT success branch.
		mUnityPlayer.quit();

		if(bIsInitSDk){
		PayTool.onSdkDestroy();
		}
	}

	// Pause Unity
	public static boolean isForeground = false;

	@Override
	protected void onPause()
	{
		// isForeground is a public static flag visible process-wide. It is cleared here and set
		// again in onResume.
		isForeground = false;
		super.onPause();
		mUnityPlayer.pause();

		if(bIsInitSDk){
		PayTool.onSdkPause();
		}

		// When finishing, Unity is quit here already, and onDestroy calls quit again.
		if (isFinishing()) {
			mUnityPlayer.quit();
		}

		// Unregistering here and re-registering in onResume keeps the sensor off while the
		// activity is in the background.
		if (sensorManager != null) // 取消监听SensorEventListener
		{
			sensorManager.unregisterListener(this);
		}
		
		//The application JPush-related resources released
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(bIsInitSDk){
			PayTool.onSdkStop();
		}
	}

	// Resume Unity
	@Override
	protected void onResume()
	{
		isForeground = true;
		super.onResume();
		mUnityPlayer.resume();

		if(bIsInitSDk){
			PayTool.onSdkResume();
		}

		if (sensorManager != null) // 注册listener，第三个参数是采样频率
		{
			// SENSOR_DELAY_NORMAL is the slowest standard rate, which is enough for coarse
			// orientation buckets.
			sensorManager.registerListener(this, mySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		//Re-acquire the application JPush-related resources
		JPushInterface.onResume(this);
	}


	/**
	 * Every configuration change hands orientation back to the sensor, limited to the two
	 * landscape directions. This overrides any fixed landscape or reverse landscape set in
	 * onSensorChanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		//根据传感器在横屏方向间切换
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Key events go to Unity without calling super, so Unity's return value alone decides whether
	 * the event counts as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * Reports GPS state to KakaoManager.GpsCheckService as a string. It sends "true" when the
	 * allowed-providers setting contains "gps", "check" when it does not, and "exception" when
	 * reading or searching the setting throws.
	 */
	private void CheckGPS()
	{
		try
		{
			String provider = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider.indexOf("gps", 0) < 0)
			{
				UnityPlayer.UnitySendMessage("KakaoManager",
						"GpsCheckService", "check");
			}
			else
			{
				UnityPlayer.UnitySendMessage("KakaoManager",
						"GpsCheckService", "true");
			}
		}
		catch (Exception e)
		{
			UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService",
					"exception");
		}
	}

	// 打开GPS设置
	private void GpsSetting()
	{
		// Opens the system location settings screen. No result comes back to this activity.
		Intent gpsintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsintent);

	}

	// 退至后台并结束进程
	private void ReStart()
	{
		// Hides the task first, then kills its own process. Code after the kill, including
		// onDestroy and the PayTool destroy hook, does not get to run.
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 退至后台并结束进程
	private void AppQuit()
	{
		// Same sequence as ReStart. Nothing here schedules a relaunch, so the process simply ends.
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 加图至相册
	private void GalleryAddPic(String szUrl)
	{
		// A MEDIA_SCANNER_SCAN_FILE broadcast carrying the file URI asks the media scanner to scan
		// that file, so the saved image shows up in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// szUrl must already be a URI string with its scheme, because it is parsed as-is rather
		// than converted from a plain file path.
		Uri contentUri = Uri.parse(szUrl);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * The public Call* methods are thin entry points. This class itself never calls them; they
	 * delegate to the private helpers or to CommonUtilities.
	 */
	public void CallQuitAlter(String msg)
	{
		CommonUtilities.alert(this, msg);
	}

	public void CallResponseAlter(String msg, String response)
	{
		CommonUtilities.alertResponse(this, msg, response);
	}
	
	public void CallResponseAlterOK(String msg, String response)
	{
		CommonUtilities.alertResponseOk(this, msg, response);
	}

	public void CallCheckGps()
	{
		CheckGPS();
	}

	public void CallGpsSetting()
	{
		GpsSetting();
	}

	public void CallReStart()
	{
		ReStart();
	}

	public void CallAppQuit()
	{
		AppQuit();
	}

	public void CallGalleryAddPic(String szUrl)
	{
		GalleryAddPic(szUrl);
	}

	/**
	 * Synchronous counterpart of CallCheckGps. It returns 1 if the allowed-providers setting
	 * contains "gps", otherwise 0, and it does not catch exceptions.
	 */
	public int CallCheckGps2()
	{
		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.indexOf("gps", 0) < 0)
		{
			return 0;
		}

		return 1;
	}

	/**
	 * Function：获取设备唯一号
	 * */
	public String CallDeviceID()
	{
		// 获取设备唯一号
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Prefers the telephony device ID and falls back to Settings.Secure ANDROID_ID when that
		// is null.
		if (tm.getDeviceId() != null)
		{
			return tm.getDeviceId();
		}
		else
		{
			return android.provider.Settings.Secure.getString(
					getApplicationContext().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
	}

	public void launchGooglePlayApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("market://details?id=com.renlalia.princess"));
		// NEW_TASK opens the store page in its own task. CLEAR_WHEN_TASK_RESET drops it from this
		// task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/*------------------------------------------------------------
	*---------------------PC OnLinePayTool Function--------------------------------
	*------------------------------------------------------------*/

	private TWCallback twCallback = new TWCallback() {
	    // One callback is shared by every PayTool call. payEvent selects the branch, and message
	    // is parsed as JSON. Null or empty messages are only logged, except for logout, which
	    // drops them silently. Event types not listed here are ignored.
	    @Override
	    public void responseData(int payEvent, String message) {

		Log.i("Unity", "payEvent:" + payEvent + " message: " + message);

		switch (payEvent) {

		    case PayTool.INIT_EVENT:
			if ((null != message) && (!message.equals(""))) {
			    try {
				JSONObject jres_init = new JSONObject(message);
				// On init, code "02" shows an alert and finishes the activity. Every other code
				// takes the success branch.
				if ((jres_init.getString("code")).equals("02")) {
					CommonUtilities.alert(UnityActivity.this, "请确认网络环境后重新登录游戏。");
					UnityActivity.this.finish();
				} else {
					//保存渠道ID
					CommonUtilities.CHANNEL_ID = jres_init.getString("channelId");
					Log.i("Unity", "response_init: CHANNEL_ID: " + CommonUtilities.CHANNEL_ID + "  APP_ID: " + CommonUtilities.APP_ID);

					//获取当前应用的版本号
					PackageInfo pi = null;
					try {
						pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// Setting this flag enables the PayTool lifecycle hooks in onPause, onStop,
					// onResume and onDestroy.
					bIsInitSDk = true;
					// The version check answers through CHECKCERSION_EVENT on this same callback,
					// which continues the login flow.
					PayTool.checkVersion(UnityActivity.this, pi.versionName, twCallback);
					UnityPlayer.UnitySendMessage("KakaoManager", "SetChannelID", CommonUtilities.CHANNEL_ID);
					// The isUserCenterExit and isBbsExit results reach Unity as the strings "true"
					// or "false".
					UnityPlayer.UnitySendMessage("KakaoManager", "UserCenter", String.valueOf(PayTool.isUserCenterExit()));
					UnityPlayer.UnitySendMessage("KakaoManager", "BBS", String.valueOf(PayTool.isBbsExit()));

				}
			    } catch (JSONException e) {
				Log.i("Unity", "JSONException: " + e);
				e.printStackTrace();
			    }
			} else {
			    Log.i("Unity", "INIT_EVENT else");
			}
			return;
		    case PayTool.LOGIN_EVENT:
			if ((null != message) && (!message.equals(""))) {
			    try {
				loginResultBean = new LoginResultBean();
				JSONObject jres_login = new JSONObject(message);
				String code = jres_login.getString("code");
				// Code "02" and codes "03"/"04" show retry dialogs, whose listeners either log in
				// again or finish. Any other code is treated as a successful login.
				if (code.equals("02")) {
					//登录失败
					MessageUtil.messagebox(UnityActivity.this, "", "用户名或密码错误，请重新输入。",
					 login_result02);
				} else if (code.equals("03") || code.equals("04")) {
					//登录失败
					MessageUtil.messagebox(UnityActivity.this, "", "当前网络不稳定，请重新登录。",
					 login_result0304);
				} else {
					//登录成功
					loginResultBean.sessionId = jres_login.getString("sessionId");
					loginResultBean.userId = jres_login.getString("userId");

					Log.i("Unity", "response_login: " + message);
					// The raw login JSON is forwarded to Unity unchanged.
					UnityPlayer.UnitySendMessage("KakaoManager", "response_login"
						, message);

					if(PayTool.isSuspendExit()) {
						PayTool.showSuspend(UnityActivity.this, twCallback);
					}
				}

			    } catch (JSONException e) {
				Log.i("Unity", "JSONException: " + e);
				e.printStackTrace();
				CommonUtilities.alert(UnityActivity.this, "请重新连接网络");
			    }
			} else {
			    Log.i("Unity", "LOGIN_EVENT else");
			}
			return;
		    case PayTool.PAY_EVENT: {
			if ((null != message) && (!message.equals(""))) {
			    try {
				// Both code and orderId must be present. A missing key throws JSONException, and
				// then nothing is sent to Unity.
				payResultBean = new PayResultBean();
				JSONObject jres = new JSONObject(message);
				payResultBean.code = jres.getString("code");
				payResultBean.orderId = jres.getString("orderId");
				// goodId comes from CommonUtilities.GoodID. It reflects the most recent
				// CallTWPurchseItem call, not a value carried in this response.
				jres.put("goodId", CommonUtilities.GoodID);

				UnityPlayer.UnitySendMessage("KakaoManager", "response_purchase"
					, jres.toString());

			    } catch (JSONException e) {
				Log.i("Unity", "PAY_EVENT JSONException");
				e.printStackTrace();
			    }
			} else {
			    Log.i("Unity", "PAY_EVENT else");
			}
			return;
		    }
		    case PayTool.LOGOUT_EVENT: {
			if ((null != message) && (!message.equals(""))) {
				UnityPlayer.UnitySendMessage("KakaoManager", "response_logout_aos"
			    , message);
			}
			return;
		    }
		    case PayTool.CHECKCERSION_EVENT: {
			    if ((null != message) && (!message.equals(""))) {
				try {
				    JSONObject jres = new JSONObject(message);
				    String code = jres.getString("code");
					// Here "02" continues to login. Any other code goes to Unity's CheckVersion,
					// and CallUpdateAPP offers update, retry login or finish as the follow-up.
					if (code.equals("02")) {
						//检查版本成功
						PayTool.loginSdk(UnityActivity.this, twCallback);
					} else {
						//检查版本失败
						UnityPlayer.UnitySendMessage("KakaoManager", "CheckVersion"
						 , code);
					}
					Log.i("Unity", "CHECKCERSION_EVENT: CODE: " + code);
				} catch (JSONException e) {
				    Log.i("Unity", "CHECKCERSION_EVENT JSONException: " + e);
				    e.printStackTrace();
				}
			    } else {
				Log.i("Unity", "CHECKCERSION_EVENT else");
			    }
			    return;
		    }
		    case PayTool.UPDATEAPP_EVENT: {
			    if ((null != message) && (!message.equals(""))) {
				try {
				    JSONObject jres = new JSONObject(message);
				    String code = jres.getString("code");
				    // The update result is only shown as a toast and logged; Unity is not
				    // notified.
				    Tools.showToast(UnityActivity.this, "UPDATEAPP_EVENT code: " + code);
				    Log.i("Unity", "UPDATEAPP_EVENT: CODE: " + code);
				} catch (JSONException e) {
				    Log.i("Unity", "UPDATEAPP_EVENT JSONException: " + e);
				    e.printStackTrace();
				}
			    } else {
				Log.i("Unity", "UPDATEAPP_EVENT else");
			    }
			    return;
		    }

		}

	    }

	};

	//Login failure dialog listener
	private DialogInterface.OnClickListener login_result02 = new DialogInterface.OnClickListener() {
	    // Positive retries login through the shared callback, negative ends the activity, and
	    // other buttons do nothing.
	    public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		    case DialogInterface.BUTTON_POSITIVE:
			PayTool.loginSdk(UnityActivity.this, twCallback);
			break;
		    case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		    default:
			break;
		}
	    }
	};

	//Failure to log intermittent dialog listeners
	private DialogInterface.OnClickListener login_result0304 = new DialogInterface.OnClickListener() {
	    // Offers the same choices as login_result02, but for login codes "03" and "04".
	    public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		    case DialogInterface.BUTTON_POSITIVE:
			PayTool.loginSdk(UnityActivity.this, twCallback);
			break;
		    case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		    default:
			break;
		}
	    }
	};

	//Pay SDK and WeChat Sharing Initialization
	public void CallTWInit(String szAppId, String szAppKey, String szWeChatAppID)
	{
		Log.i("Unity", "CallTWInit:  szAppId " + szAppId);

		// Keys are stored in CommonUtilities statics before PayTool init, so the init branch's log
		// and later calls can read them.
		CommonUtilities.WECHAT_APP_ID = szWeChatAppID;
		CommonUtilities.APP_KEY = szAppKey;
		CommonUtilities.APP_ID = szAppId;

		//用户设置信息
		TWPaySettings twPaySettings = new TWPaySettings();
		twPaySettings.setAppId(CommonUtilities.APP_ID);
		twPaySettings.setAppKey(CommonUtilities.APP_KEY);
		// 初始化PayTool
		PayTool.initSdk(this, twPaySettings, true, twCallback);


		// Creates and registers the WeChat API object that CallWeChatShare later uses.
		api= WXAPIFactory.createWXAPI(this,CommonUtilities.WECHAT_APP_ID,false);
		api.registerApp(CommonUtilities.WECHAT_APP_ID);
	}

	public void CallTWLogin() {
		PayTool.loginSdk(UnityActivity.this, twCallback);
	}

	public void CallTWLogout() {
		PayTool.logoutSdk(UnityActivity.this, twCallback);
	}

	public void CallTWCheckSeesionID() {

	}

	public void CallTWPurchseItem(String szOrderID) {
		Log.i("Unity", "CallTWPurchseItem:" + szOrderID);
		// GoodID is stored before paying, so PAY_EVENT can add it to the response. The order
		// serial is the current time in milliseconds.
		CommonUtilities.GoodID = szOrderID;
		PayTool.sdkPay(this, getRechargeIntent(szOrderID, String.valueOf(System.currentTimeMillis())), twCallback);
	}

	/**
	 * Shares an image file with a thumbnail. If either path is missing, the method only logs and
	 * returns. moments true sends to the timeline scene; false sends to a chat session.
	 */
	public void CallWeChatShare(String szPath, String szTPath, boolean moments) {
		Log.i("Unity", "CallWeChatShare:" +moments + " szPath: " +szPath);

		try{
			File tfile = new File(szTPath);    
			if (!tfile.exists())    
			{    
				Log.i("Unity", "wechat thumbBmp not exists !!!");
			}
			else
			{
				File file = new File(szPath);
				if (!file.exists())    
				{    
					Log.i("Unity", "wechat Bmp not exists !!!");
				}
				else
				{
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(szPath);
					 
					WXMediaMessage msg = new WXMediaMessage();
					Log.i("Unity", "CallWeChatShare WXMediaMessage Success！");
					msg.mediaObject = imgObj;
					
					// The thumbnail comes from szTPath via CommonUtilities.extractThumbNail with a
					// 150 by 150 target.
					msg.setThumbImage(CommonUtilities.extractThumbNail(szTPath, 150, 150, true));

					Log.i("Unity", "CallWeChatShare bmpToByteArray Success！");


					SendMessageToWX.Req req = new SendMessageToWX.Req();
					Log.i("Unity", "CallWeChatShare SendMessageToWX.Req Success！");

					req.transaction = CommonUtilities.buildTransaction("img");
					req.message = msg;
					req.scene = moments?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

					api.sendReq(req);

					Log.i("Unity", "CallWeChatShare api.sendReq Success:" + moments + " szPath: " +szPath);
				}
			}
		}
		catch(Exception e){
			// Any failure is logged and swallowed, including a null api when CallTWInit has not
			// run.
			Log.i("Unity", "CallWeChatShare Exception: " + e);
			e.printStackTrace();
		}
	}

	public void CallUpdateAPP(int nCode)
	{
		// Codes: 1 starts the app update, 2 retries login and 3 finishes the activity. Any other
		// value does nothing.
		switch(nCode)
		{
			case 1:
				PayTool.updateApp(this, twCallback);
				break;
			case 2:
				PayTool.loginSdk(UnityActivity.this, twCallback);
				break;
			case 3:
				finish();
				break;
			default:
				break;
		}

	}

	public void CallTalkWebSendUserInfo(String szUserId, String szFamilyName, String szRuby) {
		Log.i("Unity", "CallTalkWebSendUserInfo");
		// Sends only when PayTool reports the user-info feature present. Level, server, VIP and
		// party fields are fixed values; only ID, name and balance come from the caller.
		if(PayTool.isSendUserMsgExit()){

			Log.i("Unity", "szUserId: " +szUserId  +  " szFamilyName: " + szFamilyName +
				" szRuby: " + szRuby);

			// 必要字段（请传递准确的值）
			Bundle bundle = new Bundle();
			bundle.putString("roleId", szUserId); // 用户id
			bundle.putString("roleName", szFamilyName); // 用户昵称
			bundle.putString("roleLevel", String.valueOf(0)); // 用户等级
			bundle.putString("serverId", String.valueOf(0)); // 服务器id
			bundle.putString("serverName", "1服"); // 服务器名称
			bundle.putString("vipLevel", String.valueOf(0)); // vip等级
			bundle.putString("balance", szRuby); // 用户余额

			// 如果用户是工会会员，请传正确的值，否则以下两个字段可不传
			bundle.putString("partyId", String.valueOf(0)); // 用户工会id
			bundle.putString("partyName", "none");// 用户工会名称
			Intent intent = new Intent();
			intent.putExtras(bundle);
			PayTool.sendUserMsg(UnityActivity.this, intent, twCallback);
		}
	}

	public void CallNoticeMsgAlter(String szMessage, boolean bShowNotice) {
		Log.i("Unity", "CallNoticeMsgAlter szMessage: " + szMessage + " bShowNotice: " + bShowNotice);
		// True shows a dialog with an extra details button, while false shows one with only a
		// close button.
		if(bShowNotice)
			CommonUtilities.ShowDialog(this, "停服公告", szMessage, "关闭", "详细信息");
		else
			CommonUtilities.ShowMessage(this, "停服公告", szMessage, "关闭");
	}

	//显示用户中心
	public void CallUserCenter() {
		Log.i("Unity", "CallUserCenter");
		PayTool.showUserCenter(UnityActivity.this, twCallback);
	}
	//显示社区中心
	public void CallBBS() {
		Log.i("Unity", "CallBBS");
		PayTool.showBbs(UnityActivity.this, twCallback);
	}
}
