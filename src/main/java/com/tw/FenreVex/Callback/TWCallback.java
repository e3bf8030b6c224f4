/*
 * Callback through which SDK operations hand back an event id and a result string.
 */
package com.tw.FenreVex.Callback;

public interface TWCallback {
	void responseData(int eventId, String result);
}
