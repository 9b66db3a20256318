package com.pelderex.traps.service;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Requests to the chat server.
 */
public class getHttp {

	/**
	 * One GET of url with the pairs as its query string. BasicResponseHandler reads a body whose
	 * content type names no charset as ISO-8859-1, so the server's "²|" arrives as "Â²|".
	 */
	public static String excuteGet(ArrayList<NameValuePair> params, String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		return httpclient.execute(httpget, new BasicResponseHandler());
	}
}
