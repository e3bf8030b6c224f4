/*
 * Connects the PayInterFace entry points to the SQwanCore SDK: SDK start-up, login with
 * server-side token check, payment, logout, role reporting and activation codes. Each result
 * becomes a JSON bean and goes to the caller's TWCallback. Slow work runs on new threads, which
 * store the JSON in a field and then post a message to the handler; the handler passes that field
 * to the callback. The fields are shared across flows: paySetBean is loaded once, userId comes
 * from login and is later sent with orders and activation requests, and orderSerial runs through
 * the whole pay chain. That chain is sdkPay, then the order-server request, then message 100, then
 * the SDK payment, then the order status query, then PAY_EVENT.
 */
package com.tw.FenreVex.SdkMeizu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;
import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.Net.HttpDataNet;
import com.tw.FenreVex.PayInterFace;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.GameRoleBean;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.LoginResultBean;
import com.tw.FenreVex.bean.PayResultBean;
import com.tw.FenreVex.bean.PaySetBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.MoblieSignTools;
import com.tw.FenreVex.tools.Tools;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PayToolMeizu implements PayInterFace {
	/**
	 * Every entry method that takes a TWCallback replaces this field, except pauseGame. Results
	 * that arrive later, from threads or SDK listeners, go to whichever callback was stored last.
	 */
	private  TWCallback callback;
	private Context context;
	/**
	 * These three result fields are each written just before the matching event message is sent,
	 * so the handler reads the JSON that belongs to that message.
	 */
	private String loginResult;
	private String payResult;
	private String activateResult;
	private PaySetBean paySetBean;
	private boolean isLandScape;
	/**
	 * Set by doBuyInfo from the pay intent. It is reused as the order id in the SDK payment and in
	 * the status query, so a new pay call replaces it for any flow still running.
	 */
	private String orderSerial;
	/**
	 * Holds the SDK login userid first. It is then replaced by the server's userId once the token
	 * check succeeds, and it is sent with order and activation requests.
	 */
	private String userId;
	/**
	 * The "result" JSON from the order server. Only message 100 reads it.
	 */
	private String orderStr;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds this object; every handler-routed callback runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is a private message, not a PayTool event. It parses the good's name and a price
			// string such as "6.00" into 6.0f, then starts the SDK payment with server id "S1".
			case 100:
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					String goodName = jsonObject.getString("goodName");
					float goodMoney = Float.parseFloat(jsonObject
							.getString("goodMoney"));
					doMeizuPay(goodName, goodMoney, "S1");
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing goodName or goodMoney key ends the pay flow with code "04".
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.code = "04";
					payResult = Tools.ToJson(payResultBean);
					// Sent from inside the handler, so the PAY_EVENT callback runs only after this
					// message has finished.
					handler.sendEmptyMessage(PayTool.PAY_EVENT);
				}
				break;
			case PayTool.LOGIN_EVENT:
				callback.responseData(PayTool.LOGIN_EVENT, loginResult);
				break;
			case PayTool.PAY_EVENT:
				callback.responseData(PayTool.PAY_EVENT,
						payResult);
				break;
			case PayTool.ACTIVATE_EVENT:
				callback.responseData(PayTool.ACTIVATE_EVENT,
						activateResult);
				break;
			}
		};
	};

	/**
	 * Loads the config only while paySetBean is null. Only the first call's settings override the
	 * app id and key. If another entry method runs before initSdk, that first call passes null,
	 * and the settings later given to initSdk are never applied.
	 */
	public void setPaySetBean(Context context, TWPaySettings settings) {
		// 创建参数类
		if (paySetBean == null) {
			// 加载assets中的xml文件并读取数据到xmlBean
			paySetBean = Tools.getFromAssets(context,
					"twonlinepay.xml");
			if (settings != null) {
				paySetBean.setTwAppId(settings.getAppId());
				paySetBean.setTwAppKey(settings.getAppKey());
			}
		}
	}

	@Override
	public void initSdk(Activity activity, TWPaySettings settings,
			boolean isLandscape, TWCallback twCallback) {
		// The callback and config must be stored before initMeizuSdk, because the init listener
		// reads both.
		this.isLandScape = isLandscape;
		this.callback = twCallback;
		context = activity;
		// 加载配置xml
		setPaySetBean(activity, settings);
		initMeizuSdk();

	}

	@Override
	public void loginSdk(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		// 魅族登录interface
		loginMeizuSdk();
	}

	@Override
	public void sdkPay(Context context, Intent intent,
			TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		payMeizuSdk(intent);
	}

	@Override
	public void logoutSdk(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		logoutMeizuSdk();
	}

	@Override
	public boolean isSendUserMsgExist() {
		// True because sendUserMsg really submits role data to the SDK.
		return true;
	}

	@Override
	public void sendUserMsg(Context context, Intent intent,
			TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		sendUserMsgMeizu(intent);
	}

	@Override
	public boolean isUserCenterExist() {
		// No user center exists; showUserCenter answers code "03" at once without any SDK call.
		return false;
	}

	@Override
	public void showUserCenter(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		// "03" is the reply used by every feature this channel lacks: user center, bbs, suspend
		// and pause.
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isBbsLogo() {
		return false;
	}

	@Override
	public void showBbs(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public void showSuspend(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback pauseTwCallback,
			TWCallback returnTwCallback) {
		// pauseGame leaves this.callback unchanged. Both given callbacks receive the same "03"
		// result right away.
		this.context = context;
		// 加载配置xml
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseTwCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		returnTwCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isChannelLogoExist() {

		return false;
	}

	@Override
	public void activateCode(Context context, Intent intent,
			TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		// Delegates to the private activateCode(Intent) overload.
		activateCode(intent);
	}

	@Override
	public void onSdkResume() {
		// Each lifecycle hook only forwards to the matching SDK method.
		SQwanCore.getInstance().onResume();

	}

	@Override
	public void onSdkPause() {
		SQwanCore.getInstance().onPause();

	}

	@Override
	public void onSdkStop() {
		SQwanCore.getInstance().onStop();

	}

	@Override
	public void onSdkDestroy() {
		SQwanCore.getInstance().onDestroy();

	}

	@Override
	public void onSdkNewIntent(Intent intent) {

	}

	/**
	 * 先初始化SDK
	 */
	private void initMeizuSdk() {

		// Starts the SDK with the appkey from the config. The listener calls the callback
		// directly, not through the handler, with "01" on success and "02" on failure. Both carry
		// the TwAppServerId value as channelId.
		SQwanCore.getInstance().init(
				context,
				paySetBean.getAppkey(),
				new SQResultListener() {

					@Override
					public void onSuccess(Bundle bundle) {
						InitResultBean initResultBean = new InitResultBean();
						initResultBean.code = "01";
						initResultBean.channelId = paySetBean.getTwAppServerId();
						callback.responseData(PayTool.INIT_EVENT,
								Tools.ToJson(initResultBean));
					}

					@Override
					public void onFailture(int code, String msg) {
						InitResultBean initResultBean = new InitResultBean();
						initResultBean.code = "02";
						initResultBean.channelId = paySetBean.getTwAppServerId();
						callback.responseData(PayTool.INIT_EVENT,
								Tools.ToJson(initResultBean));
					}

				});

		/**
		 * 设置用户切换账号监听器（必须接入）
		 */
		SQwanCore.getInstance().setSwitchAccountListener(
				new SQResultListener() {
					// A successful account switch runs the same token check as a normal login, so
					// the game receives it as a LOGIN_EVENT.
					@Override
					public void onSuccess(Bundle bundle) {
						// 游戏方可从这里获取到token，通过服务端接口提供给游戏方来验证登陆的有效性
						String token = bundle.getString("token");
						userId = bundle.getString("userid");
						String userName = bundle.getString("username");
						doSendLoginMsg(token, userId, userName);
					}

					@Override
					public void onFailture(int code, String msg) {
						// A failed switch is reported as a login with code "04" and the channel
						// SDK id.
						LoginResultBean loginResultBean = new LoginResultBean();
						loginResultBean.code = "04";
						loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						loginResult = Tools
								.ToJson(loginResultBean);
						handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
					}
				});

	}

	/**
	 * 登录
	 */
	private void loginMeizuSdk() {
		// On success the SDK token and ids go to the server check. On failure the SDK's message is
		// shown as a toast and login code "04" is posted.
		SQwanCore.getInstance().login(context, new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				// 游戏方可从这里获取到token，通过服务端接口提供给游戏方来验证登陆的有效性
				String token = bundle.getString("token");
				userId = bundle.getString("userid");
				String userName = bundle.getString("username");
				doSendLoginMsg(token, userId, userName);
			}

			@Override
			public void onFailture(int code, String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				LoginResultBean loginResultBean = new LoginResultBean();
				loginResultBean.code = "04";
				loginResultBean.channelId = paySetBean.getTwChannelSdkId();
				loginResult = Tools.ToJson(loginResultBean);
				handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
			}

		});
	}

	/**
	 * Checks the SDK session token with the server on a new thread. The reply is decrypted;
	 * resultCode "0000" gives code "01" with the sessionCheckId, the server userId and the SDK
	 * userName. A null or empty reply, any other resultCode, or any exception (network, decrypt,
	 * missing key) gives "04". Every path ends with exactly one LOGIN_EVENT.
	 */
	private void doSendLoginMsg(final String sessionId, final String id,
			final String userName) {
		new Thread() {
			@Override
			public void run() {
				LoginResultBean bean = new LoginResultBean();
				bean.channelId = paySetBean.getTwChannelSdkId();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("appKey", paySetBean.getTwAppKey());
					jsonObject.put("appVersionCode",
							paySetBean.getTwChannelSdkVersion());
					jsonObject.put("channelId",
							paySetBean.getTwChannelSdkId());
					jsonObject.put("uid", id);
					jsonObject.put("imei",
							MoblieSignTools.getMoblieImei(context));
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());
					jsonObject.put("sessionId", sessionId);
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());

					HttpDataNet dataNet = new HttpDataNet();
					String response = dataNet.sendLoginMsg(context,
							jsonObject);
					response = EncryptionTools.decrypt(response);
					if (response == null || response.equals("")) {
						bean.code = "04";
					} else {
						System.out.println("登陆验证：" + response);
						JSONObject responseJson = new JSONObject(response);
						if (responseJson.getString("resultCode").equals("0000")) {
							bean.code = "01";
							bean.sessionId = responseJson
									.getString("sessionCheckId");
							// From here on the server's userId is the one sent in order,
							// activation and pay-result data.
							userId = responseJson.getString("userId");
							bean.userId =userId;
							bean.userName = userName;
							bean.channelId = paySetBean.getTwChannelSdkId();
						} else {
							bean.code = "04";
						}
					}
				} catch (Exception e) {
					bean.code = "04";
					e.printStackTrace();
				}
				// Written after the try block, so success and every failure path share this single
				// send.
				loginResult = Tools.ToJson(bean);
				handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
			};
		}.start();
	}

	/**
	 * 魅族支付
	 */
	private void payMeizuSdk(Intent intent) {
		// Payment always starts by asking the server for the good's details; the SDK is not called
		// until that request succeeds.
		doBuyInfo(intent);
	}

	/**
	 * Order flow: ask the server for the good's name and price. Only resultCode "0000"
	 * continues to the SDK payment, through message 100. Every other outcome ends with pay code
	 * "04".
	 */
	private void doBuyInfo(Intent intent) {
		// Stored in the field, not a local, because doMeizuPay and queryOrderInfo read it later on
		// other threads.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
			@Override
			public void run() {

				PayResultBean bean = new PayResultBean();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("goodId", goodId);
					jsonObject.put("orderCode", orderSerial);
					// Sends the userId from the last successful login check; it stays null if no
					// login has completed.
					jsonObject.put("userId", userId);
					jsonObject.put("channelId",
							paySetBean.getTwChannelSdkId());
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					jsonObject.put("appGoodVersion",
							paySetBean.getTwGoodsVersion());
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());

					HttpDataNet dataNet = new HttpDataNet();
					String response = dataNet.getOrderMsg(context,
							jsonObject);
					response = EncryptionTools.decrypt(response);
					if (response == null || response.equals("")) {
						bean.code = "04";
						payResult = Tools.ToJson(bean);
						handler.sendEmptyMessage(PayTool.PAY_EVENT);
					} else {
						System.out.println(response);
						JSONObject responseJson = new JSONObject(response);
						if (responseJson.getString("resultCode").equals("0000")) {
							// Saved before message 100, so the handler parses the order details on
							// its own thread.
							orderStr = responseJson.getString("result");
							handler.sendEmptyMessage(100);
						} else {
							bean.code = "04";
							payResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.PAY_EVENT);
						}
					}
				} catch (Exception e) {
					bean.code = "04";
					payResult = Tools.ToJson(bean);
					handler.sendEmptyMessage(PayTool.PAY_EVENT);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The SDK success callback does not report "01" by itself; the order status query on the
	 * server decides the final pay code. An SDK failure posts "04" at once.
	 */
	private void doMeizuPay(String goodName, float goodMoney, String serverId) {

		SQwanCore
				.getInstance()
				.pay(context, orderSerial, goodName, null, serverId, null,
						orderSerial, null, null, 0, goodMoney, 10,
						new SQResultListener() {

							@Override
							public void onSuccess(Bundle bundle) {
								System.out.println(1);
								// 充值成功
								queryOrderInfo();
							}

							@Override
							public void onFailture(int code, String msg) {
								// 充值失败
								System.out.println(2);
								PayResultBean payResultBean = new PayResultBean();
								payResultBean.code = "04";
								payResult = Tools.ToJson(payResultBean);
								handler.sendEmptyMessage(PayTool.PAY_EVENT);
							}

						});
	}

	/**
	 * 注销账户
	 */
	private void logoutMeizuSdk() {
		SQwanCore.getInstance().logout(context, new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				PayResultBean payResultBean = new PayResultBean();
				payResultBean.code = "01";
				callback.responseData(PayTool.LOGOUT_EVENT,
						Tools.ToJson(payResultBean));
			}

			@Override
			public void onFailture(int code, String msg) {
				PayResultBean payResultBean = new PayResultBean();
				payResultBean.code = "02";
				callback.responseData(PayTool.LOGOUT_EVENT,
						Tools.ToJson(payResultBean));
			}
		});
	}

	/**
	 * 向服务器查询订单支付结果
	 */
	private void queryOrderInfo() {
		// The query URL is read on the calling thread before the worker starts. getDateFromAssets
		// gives null if the tag or the file is missing, and the query then answers "03".
		String queryPayInfoUrl = getDateFromAssets(context,
				"onlinePayUrl.xml",
				"SdkQueryPayInfo");
		// The query runs on a new thread. It posts PAY_EVENT exactly once, after resultCode and
		// payResult have been mapped.
		new Thread() {
			@Override
			public void run() {
				PayResultBean resultBean = new PayResultBean();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("orderid", orderSerial);
					jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());

					HttpDataNet dataNet = new HttpDataNet();
					String response = dataNet.queryOrderInfo(context,
							jsonObject.toString(), queryPayInfoUrl);
					System.out.println("zhifu查询：" + response);
					// A null or empty reply gives "03". The reply is parsed as plain JSON and is
					// not decrypted, unlike the login and order replies.
					if (response == null || response.equals("")) {
						resultBean.code = "03";
					} else {
						JSONObject responseJson = new JSONObject(response);
						if (responseJson.getString("resultCode").equals("0000")) {
							// With resultCode "0000", payResult "03" maps to "06" and "01" maps to
							// "01" plus channel, order and user ids. Any other value is passed on
							// as is, so "02" stays "02". Any other resultCode gives "04".
							if (responseJson.getString("payResult").equals("03")) {
								resultBean.code = "06";
							} else if (responseJson.getString("payResult")
									.equals("01")) {
								resultBean.code = "01";
								resultBean.channelId = paySetBean.getTwChannelSdkId();
								resultBean.orderId = orderSerial;
								resultBean.userId =userId;
							} else {
								resultBean.code = responseJson
										.getString("payResult");
							}
						} else if (responseJson.getString("resultCode").equals(
								"0003")) {
							resultBean.code = "04";
						} else {
							resultBean.code = "04";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultBean.code = "04";
				}
				payResult = Tools.ToJson(resultBean);
				handler.sendEmptyMessage(PayTool.PAY_EVENT);
			};
		}.start();
	}

	// 获取assets xml中的状态值
	public String getDateFromAssets(Context context, String configName,
			String configChildName) {
		String name = null;
		// 加载assets中的xml文件并读取数据到xmlBean
		try (InputStream in = context.getResources().getAssets()
					.open(configName)) {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (configChildName.equals(pullParser.getName())) {
						// nextText moves the parser onto the element's end tag; the next() at the
						// bottom of the loop then moves past it.
						name = pullParser.nextText();
					}
					break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name == null ? null : name.trim();
	}

	/**
	 * 上报角色信息
	 */
	private void sendUserMsgMeizu(Intent intent) {
		// A null intent gives "02" with no SDK call. Otherwise the role fields are submitted and
		// "01" is returned at once, on the caller's thread, without waiting for any SDK result.
		InitResultBean initResultBean = new InitResultBean();
		if (intent != null) {
			GameRoleBean roleBean = new GameRoleBean(intent);
			HashMap<String, String> roleInfo = new HashMap<String, String>();
			roleInfo.put("serverId", roleBean.getServerId());
			roleInfo.put("serverName", roleBean.getServerName());
			roleInfo.put("roleId", roleBean.getRoleId());
			roleInfo.put("roleName", roleBean.getRoleName());
			roleInfo.put("roleLevel", roleBean.getRoleLevel());
			roleInfo.put("balance", roleBean.getBalance());
			roleInfo.put("partyName", roleBean.getPartyName());
			roleInfo.put("vipLevel", roleBean.getVipLevel());
			SQwanCore.getInstance().submitRoleInfo(roleInfo);
			initResultBean.code = "01";
		} else {
			initResultBean.code = "02";
		}
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 激活码兑换
	 */
	private void activateCode(final Intent intent) {
		// HttpDataNet returns the finished result string, which is stored and posted unchanged as
		// ACTIVATE_EVENT. It uses the userId from the last successful login check.
		new Thread() {
			public void run() {
				HttpDataNet dataNet = new HttpDataNet();
				activateResult = dataNet
						.activateCode(context, intent, paySetBean.getTwAppId(),
								"1",userId);
				handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
			}
		}.start();
	}

	@Override
	public void logoutAccount(Context context, TWCallback twCallback) {
		this.context = context;  
		this.callback = twCallback;
		// 加载配置xml
		setPaySetBean(context, null);
		logoutAccountCallBack();
	}
	
	/**
	 * Uses the same SDK logout as logoutSdk, but reports LOGOUT_ACCOUNT_EVENT with an
	 * InitResultBean. The listener gives "01" or "02"; an exception thrown by the logout call
	 * itself gives "03".
	 */
	private void logoutAccountCallBack() {
		try {
			SQwanCore.getInstance().logout(context, new SQResultListener() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					logoutCallback("01");
				}
				
				@Override
				public void onFailture(int code, String msg) {
					logoutCallback("02");
				}
			});
		} catch (Exception e) {
		    e.printStackTrace();
		    logoutCallback("03");
		}
	}
	
	/**
	 * Runs on whichever thread calls it, either the SDK listener's or the caller's, because it
	 * does not go through the handler.
	 */
	private void logoutCallback(String code) {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT,
				Tools.ToJson(initResultBean));
	}
}
