/*
 * Sends a request through Webservices: POST sends the pairs as a form body, and any other method
 * value sends them as a GET query string.
 */
package com.midetia.common;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the web service with GET or POST; the reply's body, "" on failure.
 */
public class ServiceHandler {
	public final static int GET = 1;
	public final static int POST = 2;

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		if (method == POST) {
			return Webservices.Senddata(url, params);
		}
		String query = Webservices.encode(params);
		// With no pairs the URL is used unchanged, with no trailing '?'.
		return Webservices.jsonparse(query.length() > 0 ? url + "?" + query : url);
	}
}
