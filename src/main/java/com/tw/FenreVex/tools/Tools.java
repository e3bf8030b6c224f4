/*
 * Static helpers for the SDK layer: a reflection-based JSON writer for the result beans, a flat
 * XML reader for config files in assets, and small queries for network state, version code, app
 * label, package name and a timestamp. Each assets getter parses the whole file again on every
 * call, and getFromAssets copies a fixed set of tag names onto a PaySetBean.
 */
package com.tw.FenreVex.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import com.tw.FenreVex.bean.PaySetBean;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Tools {

	/**
	 * 结果对象转成json，字段名即key；值为null的字段也保留（回调方按key读取）
	 */
	public static String ToJson(Object bean) {
		JSONObject json = new JSONObject();
		try {
			// getFields lists public fields, inherited ones included, in no guaranteed order, so
			// the key order in the JSON may vary.
			for (Field field : bean.getClass().getFields()) {
				Object value = field.get(bean);
				// JSONObject.NULL keeps the key, whereas put with a plain null removes the
				// mapping.
				json.put(field.getName(), value == null ? JSONObject.NULL : value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 读取assets下的配置文件，每个标签名对应一个值
	 */
	private static HashMap<String, String> readAssets(Context context, String name) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			// A missing asset throws here and the method returns an empty map, so every lookup
			// then gives null.
			InputStream in = context.getResources().getAssets().open(name);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A depth above 1 skips the root element, so each nested tag maps its trimmed text
				// to its name. For example, <config><appid>X</appid></config> gives appid → "X",
				// and a repeated tag keeps its last value.
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() > 1) {
					// nextText leaves the parser on the end tag, so next() continues after the
					// element. A tag with child elements makes it throw, which ends the parse with
					// the entries read so far.
					values.put(parser.getName(), parser.nextText().trim());
				}
				eventType = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	public static PaySetBean getFromAssets(Context context, String name) {
		HashMap<String, String> values = readAssets(context, name);
		PaySetBean bean = new PaySetBean();
		bean.setTwAppId(values.get("twAppId"));
		bean.setTwAppKey(values.get("twAppKey"));
		bean.setTwAppSdkVersion(values.get("twAppSdkVersion"));
		bean.setTwChannelSdkVersion(values.get("twChannelSdkVersion"));
		bean.setTwChannelSdkId(values.get("twChannelSdkId"));
		bean.setTwGoodsVersion(values.get("twGoodsVersion"));
		bean.setTwAppServerId(values.get("twAppServerId"));
		bean.setChannelClass(values.get("channelClass"));
		bean.setAppid(values.get("appid"));
		bean.setAppkey(values.get("appkey"));
		bean.setLandScape(values.get("landScape"));
		bean.setNotifyUrl(values.get("NotifyUrl"));
		return bean;
	}

	public static String getChannelFromAssets(Context context, String name) {
		return readAssets(context, name).get("channelClass");
	}

	public static String getValueFromAssetsByParamName(Context context, String name, String paramName) {
		return readAssets(context, name).get(paramName);
	}

	public static String getDate() {
		// Formatted in the device's default time zone as 14 digits with no separators.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getProgramName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(pm.getApplicationLabel(info));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 在主线程显示，调用方可能在SDK回调线程
	 */
	public static void showToast(final Context context, final String msg) {
		// Because the toast is posted to the main looper even when called from the main thread, it
		// shows after this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
