/*
 * Hands out one shared AsyncHttpClient and rebuilds it whenever the http.proxyHost or
 * http.proxyPort system property changes. Also builds request parameters that carry the signed-in
 * user's id when there is one.
 */
package com.lorvatia.aiTonghui.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	private static AsyncHttpClient client;
	private static String proxy;

	public static synchronized AsyncHttpClient getAsyncHttpClient() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort", "80");
		String key = host == null ? "" : host + ":" + port;
		if (client == null || !key.equals(proxy)) {
			client = new AsyncHttpClient();
			if (host != null) {
				// A non-numeric port throws NumberFormatException here, before proxy is updated.
				client.setProxy(host, Integer.parseInt(port));
			}
			proxy = key;
		}
		return client;
	}

	public static RequestParams getParams() {
		RequestParams params = new RequestParams();
		if (GlobalData.userData != null) {
			params.put("userId", GlobalData.userData.getId());
		}
		return params;
	}
}
