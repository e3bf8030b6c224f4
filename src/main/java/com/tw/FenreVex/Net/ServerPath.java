/*
 * Holds server URLs as static strings, each starting empty, and fills them from an XML file in the
 * app's assets. HttpDataNet reads these fields when posting, so setUrl has to run first;
 * PayTool.initSdk calls it with onlinePayUrl.xml.
 */
package com.tw.FenreVex.Net;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ServerPath {
	/**
	 * Stays empty until setUrl finds the matching tag; if the file lacks that tag, the field stays
	 * empty.
	 */
	public static String Check_Login_Path = "";
	public static String Send_Login_Info_Path = "";
	public static String Get_Order_Msg_Path = "";
	public static String Login_Path = "";
	public static String Register_Path = "";
	public static String ActivateCode_Path = "";
	
	public static String Server_GetDownUrl_Path = "";
	
	
	/**
	 * Walks the XML with a pull parser and, for each start tag whose name is one of the known
	 * names, stores that tag's text in the matching field; other tags are skipped. A later
	 * duplicate tag overwrites an earlier one. Errors are only printed, so fields set before a
	 * failure keep their values.
	 */
	public static void setUrl(Context context,String fileName){
		InputStream in;
		try {
			in = context.getResources().getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
	        parser.setInput(in, "UTF-8"); 
	        int eventType = parser.getEventType();  
	        while (eventType != XmlPullParser.END_DOCUMENT) {      
	            switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:
	                 break;  
	            case XmlPullParser.START_TAG:  
	                 // After nextText the parser sits on the matching end tag, so the remaining
	                 // name checks in this case fail and next() below moves past it.
	                 if("CheckLoginUrl".equals(parser.getName()))
	                     Check_Login_Path = parser.nextText();
	                 if("SendLoginInfoUrl".equals(parser.getName()))
	                     Send_Login_Info_Path = parser.nextText();
	                 if("GetOrderMsgUrl".equals(parser.getName()))
	                     Get_Order_Msg_Path = parser.nextText();
	                 if("LoginUrl".equals(parser.getName()))
	                     Login_Path = parser.nextText();
	                 if("RegisterUrl".equals(parser.getName()))
	                     Register_Path = parser.nextText();
	                 if("ActivateCode".equals(parser.getName()))
	                     ActivateCode_Path = parser.nextText();
	                 if("GetDownUrl".equals(parser.getName()))
	                     Server_GetDownUrl_Path = parser.nextText();
	                 break;
	            case XmlPullParser.END_TAG:  
	                 break;  
	            }  
	            eventType = parser.next();  
	        }
	        in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
