/*
 * Sends SDK requests to server URLs and returns the response bodies as strings. Most paths come
 * from ServerPath, which start as empty strings until ServerPath.setUrl fills them, so that has to
 * run first; queryOrderInfo takes its path as an argument instead. Most public methods pass a JSON
 * or plain string to postDataNoKey, which encrypts it, posts it as the request body and returns
 * null on any failure. Of these, queryOrderInfo and activateCode also decrypt the reply, while the
 * others return it as received. getDownUrl encrypts the message itself and posts through
 * postDataNoKeyUpApp, which sends the given text unchanged with shorter timeouts.
 */
package com.tw.FenreVex.Net;

import android.content.Context;
import android.content.Intent;

import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.bean.ActivateResultBean;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDataNet {

	/**
	 * Only sendLoginMsg, activateCode and getOrderMsg use this gate; the other public methods post
	 * without checking.
	 */
	private boolean checkNet(Context context) {
		return Tools.isNetworkAvailable(context);
	}
	
	public String sendLoginMsg(Context context,JSONObject msgJo){
		String result = null;
		// With no network this returns null, the same value as a failed post, so callers cannot
		// tell the two apart.
		if(!checkNet(context)){
			return null;
		}else{			
			String msg = msgJo.toString();
		    // The reply is returned as received, without decrypting.
		    result = postDataNoKey(ServerPath.Send_Login_Info_Path,msg);
		}
		return result;
	}
	
	/**
	 * Posts the order id to the given path and decrypts the reply, retrying while the result is
	 * null or empty; exceptions are printed and leave result as it was.
	 */
	public String queryOrderInfo(Context context,String twOrderId, String sdkQueryPayInfo_Path) {
		String result = null;
		try {
			result = EncryptionTools.decrypt(postDataNoKey(
					sdkQueryPayInfo_Path, twOrderId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Makes at most three attempts in all: the one above plus i = 1 and i = 2. Example: if the
		// first two replies are empty and the third is not, the call waits 3 s twice and returns
		// the third; if every attempt fails, the last value is returned.
		for (int i = 1; i < 3 && (result == null || result.equals("")); i++) {
			try {
				// Blocks the calling thread for 3 s before each retry.
				Thread.sleep(3000);
				result = EncryptionTools.decrypt(postDataNoKey(
						sdkQueryPayInfo_Path, twOrderId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}
	
	/**
	 * Login and register return the reply as received, without decryption, and return null when
	 * postDataNoKey fails.
	 */
	public String Login(String loginMsg){
		return postDataNoKey(ServerPath.Login_Path, loginMsg);
	}
	
	public String register(String registerMsg){
		return postDataNoKey(ServerPath.Register_Path, registerMsg);
	}

	/**
	 * Result holder for activateCode; it is replaced by a new instance at the start of each call
	 * and serialized into that call's return value.
	 */
	private ActivateResultBean bean;
	/**
	 * Every path returns Tools.ToJson of the bean. Code "05" with empty content covers no network,
	 * an empty reply, an unknown server code and any exception.
	 */
	public String activateCode(Context context,Intent intent,String appId,String channelId,String userId){
		bean = new ActivateResultBean();
		String result = null;
		if(!checkNet(context)){
			bean.code = "05";
			bean.resultContent = "";
			result = Tools.ToJson(bean);
		}else{
			// Extras are read under the PayKey names; a missing extra comes back as null, and
			// org.json's put with a null value leaves that field out of the request.
			String gameRoleId = intent.getStringExtra(PayKey.GameRoleId);//角色id
			String activityId = intent.getStringExtra(PayKey.ActivityId);//活动id
			String activityCode = intent.getStringExtra(PayKey.ActivityCode);//激活码
			try {
				JSONObject jsonJo = new JSONObject();
				jsonJo.put("appId", appId);
				jsonJo.put("channelId", channelId);
				jsonJo.put("userId", userId);
				jsonJo.put("game_role_id", gameRoleId);
				jsonJo.put("activity_id", activityId);
				jsonJo.put("activity_code", activityCode);
				String msg = jsonJo.toString();
				String jsonStr = postDataNoKey(ServerPath.ActivateCode_Path, msg);
				// A null or empty reply, which postDataNoKey gives on timeout, non-200 status or
				// encryption failure, falls to code 05 in the else below.
				if (jsonStr!=null && !jsonStr.equals("")) {
					jsonStr = EncryptionTools.decrypt(jsonStr);
					System.out.println("激活验证："+jsonStr);
					JSONObject jsonjo = new JSONObject(jsonStr);
					// Maps the server resultCode to the bean code: 0000 to 01, 0051 to 02, 0052 to
					// 03, 0053 to 04, 0054 to 06, 0055 to 07, anything else to 05. If resultCode
					// is missing, getString throws and the catch sets 05.
					if (jsonjo.getString("resultCode").equals("0000")) {
						bean.code = "01";
						// The resultContent field arrives as a string that holds a JSON array, so
						// it is read with getString and then parsed again.
						JSONArray json = new JSONArray(jsonjo.getString("resultContent"));
						JSONArray jsons = new JSONArray();
						// Copies each item and renames itemContent to itemName. Example:
						// {"itemNum":2,"itemContent":"Gold","itemId":"a1"} becomes
						// {"itemNum":2,"itemName":"Gold","itemId":"a1"}. A missing key throws, and
						// the catch turns the already-set 01 into 05.
						for (int i = 0; i < json.length(); i++) {
							// jsonjo is reused for each item; the resultCode branch has already
							// been chosen, so this does not change it.
							jsonjo = json.getJSONObject(i);
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("itemNum", jsonjo.getInt("itemNum"));
							jsonObj.put("itemName", jsonjo.getString("itemContent"));
							jsonObj.put("itemId", jsonjo.getString("itemId"));
							jsons.put(i, jsonObj);
						}
						bean.resultContent = jsons.toString();
					}else if (jsonjo.getString("resultCode").equals("0051")) {
						bean.code = "02";
						// For the codes other than 0000, the server's resultContent is passed
						// through unchanged.
						bean.resultContent = jsonjo.getString("resultContent");
					}else if (jsonjo.getString("resultCode").equals("0052")) {
						bean.code = "03";
						bean.resultContent = jsonjo.getString("resultContent");
					}else if (jsonjo.getString("resultCode").equals("0053")) {
						bean.code = "04";
						bean.resultContent = jsonjo.getString("resultContent");
					}else if (jsonjo.getString("resultCode").equals("0054")) {
						bean.code = "06";
						bean.resultContent = jsonjo.getString("resultContent");
					}else if (jsonjo.getString("resultCode").equals("0055")) {
						bean.code = "07";
						bean.resultContent = jsonjo.getString("resultContent");
					} else {
						bean.code = "05";
						bean.resultContent = "";
					}
				} else {
					bean.code = "05";
					bean.resultContent = "";
				}
			} catch (Exception e) {
				// Any decrypt or JSON error lands here and overwrites a partly filled bean with
				// code 05.
				e.printStackTrace();
				bean.code = "05";
				bean.resultContent = "";
			}
			result = Tools.ToJson(bean);
		}
		return result;
	}
	
	//app下载接口
	public String getDownUrl(Context context,JSONObject msgJo){
		// Encrypts the message here because postDataNoKeyUpApp sends its body unchanged. No
		// network check is made, and a failed post returns null.
		String result = null;
			String msg = null;
			try {
				msg = EncryptionTools.encrypt(msgJo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(msgJo.toString()+",,,,"+ServerPath.Server_GetDownUrl_Path);
			result = postDataNoKeyUpApp(ServerPath.Server_GetDownUrl_Path,msg);
		return result;
	}
	
	/**
	 * Same flow as sendLoginMsg against the order path: null without network or on a failed post,
	 * otherwise the reply as received.
	 */
	public String getOrderMsg(Context context,JSONObject msgJo){
		String result = null;
		if(!checkNet(context)){
			return null;
		}else{			
			String msg = msgJo.toString();
		    result = postDataNoKey(ServerPath.Get_Order_Msg_Path,msg);
		}
		return result;
	}
	
	/**
	 * Posts msg as a URL-encoded form field named message, using a default client with no timeouts
	 * set. It returns the body on HTTP 200, and null on any other status or on I/O failure.
	 */
	private String postData(String httpUrl,String msg) {
		String strResult = null;
		// 实例化HttpPost对象
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 添加要传递的参数
		params.add(new BasicNameValuePair("message", msg));
		try {
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			// 设置参数实体
			httpRequest.setEntity(httpentity);
			// 获取HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 获取HttpResponse实例
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断是否请求成功
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				// 获得返回的结果
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else {
				strResult = null;
			}
		} catch (ClientProtocolException e) {
			strResult = null;
			e.printStackTrace();
		} catch (IOException e) {
			strResult = null;
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Encrypts msg, posts it as a UTF-8 JSON body with 10 s connect and read timeouts, and returns
	 * the body on HTTP 200. Every failure, including encryption errors, timeouts and a non-200
	 * status, is caught below and becomes null.
	 */
	private String postDataNoKey(String httpUrl,String msg) {
		String result = null;
		System.out.println(httpUrl);
		try {
			// Encryption happens inside this method, so callers pass plain text.
			msg = EncryptionTools.encrypt(msg);
			System.out.println(",加密后,"+msg);
			HttpParams httpParameters = new BasicHttpParams();
	        // Set the timeout in milliseconds until a connection is established.
	        int timeoutConnection = 10*1000; 
	        httpParameters.setParameter("charset", "utf-8");
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 10*1000; 
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        HttpClient httpclient = new DefaultHttpClient(httpParameters); 
	        HttpPost httppost = new HttpPost(httpUrl); 
	        httppost.addHeader("Content-Type", "application/json");
	        httppost.addHeader("charset", "utf-8");
	        StringEntity entity = new StringEntity(msg, "utf-8");
	        httppost.setEntity(entity);
	        HttpResponse response = httpclient.execute(httppost);	
	        int code = response.getStatusLine().getStatusCode();
	        // A non-200 status is turned into an exception so it shares the catch path and yields
	        // null. The connection manager is shut down first, because the throw skips the else
	        // branch.
	        if(code != HttpURLConnection.HTTP_OK){
	        	httpclient.getConnectionManager().shutdown();
				throw new Exception("Http Response StatusCode Error,Code["+code+"]");
	        }else{
	        	// The body is read before shutdown, because shutting down the manager releases the
	        	// connection the entity is read from.
	        	result = EntityUtils.toString(response.getEntity());
	        	httpclient.getConnectionManager().shutdown();
				
			}
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	//下载有关方法
	private String postDataNoKeyUpApp(String httpUrl,String msg) {
		// Same as postDataNoKey, but msg is sent without encryption and both timeouts are 5 s.
		// Returns the body on HTTP 200 and null on any failure.
		String result = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
	        // Set the timeout in milliseconds until a connection is established.
	        int timeoutConnection = 5*1000; 
	        httpParameters.setParameter("charset", "utf-8");
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 5*1000; 
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        HttpClient httpclient = new DefaultHttpClient(httpParameters); 
	        HttpPost httppost = new HttpPost(httpUrl); 
	        httppost.addHeader("Content-Type", "application/json");
	        httppost.addHeader("charset", "utf-8");
	        StringEntity entity = new StringEntity(msg, "utf-8");
	        httppost.setEntity(entity);
	        HttpResponse response = httpclient.execute(httppost);	
	        int code = response.getStatusLine().getStatusCode();
	        if(code != HttpURLConnection.HTTP_OK){
	        	httpclient.getConnectionManager().shutdown();
				throw new Exception("Http Response StatusCode Error,Code["+code+"]");
	        }else{
	        	result = EntityUtils.toString(response.getEntity());
	        	httpclient.getConnectionManager().shutdown();
			}
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}

	private String getData(String data) {
		String strResult = null;
		try {
			HttpGet httpRequest = new HttpGet("httpUrl");
			// 获取HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 获取HttpResponse实例
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				// 获得返回的结果
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
}
