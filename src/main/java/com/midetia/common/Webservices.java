/*
 * Holds the app's network helpers: a connectivity check, a one-button alert, and HTTP calls that
 * all go through request(). GET callers pass a full URL, while POST callers pass name/value pairs
 * that encode() turns into a form body. Either way the reply's body comes back as a UTF-8 string,
 * or "" on any I/O error or non-2xx status. It also tests whether text parses as JSON and turns a
 * timestamp into an hours-ago label.
 */
package com.midetia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network helpers shared by every screen. Requests go through HttpURLConnection and answer ""
 * (never null) when they fail or the status is not 2xx.
 */
public class Webservices {

	public boolean CheckInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo() is null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}

	public void showdailog(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}

	public static String jsonparse(String url) {
		return request(url, null);
	}

	/**
	 * Sends the pairs as a form POST and answers the reply's body.
	 */
	public static String Senddata(String url, List<NameValuePair> params) {
		return request(url, encode(params));
	}

	/**
	 * Joins pairs as name=value with '&', each side URL-encoded in UTF-8 so spaces become '+'; a
	 * null value sends an empty value, and a null or empty list gives "".
	 */
	static String encode(List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				try {
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Java always supports UTF-8, so this is not expected to be reached.
					throw new IllegalStateException(e);
				}
			}
		}
		return body.toString();
	}

	/**
	 * A null body makes a GET, any other a form POST.
	 */
	static String request(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division accepts any 2xx: 204 / 100 = 2 reads the empty body, while 404 or
			// 500 answers "".
			if (connection.getResponseCode() / 100 != 2) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks to end of stream, then decodes the whole reply at once so
			// multi-byte characters split across chunks stay intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean isValidJson(String text) {
		try {
			// Tries an object first, then an array; anything else, including "", answers false.
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			try {
				new JSONArray(text);
				return true;
			} catch (JSONException e2) {
				return false;
			}
		}
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" date was, in whole hours; other text is answered as
	 * it is.
	 */
	public static String get_hours(String content_date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			// The date is read in the device's time zone and the difference truncated: 90 minutes
			// ago gives "1 hours ago", and a date over an hour ahead gives a negative count.
			long hours = (System.currentTimeMillis() - format.parse(content_date).getTime()) / 3600000L;
			return hours + " hours ago";
		} catch (ParseException e) {
			return content_date;
		}
	}
}
