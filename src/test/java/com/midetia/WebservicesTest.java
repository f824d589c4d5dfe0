/*
 * Robolectric tests of the static helpers in Webservices, Constant and ServiceHandler, plus the
 * first screen's offline message.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.midetia.common.Constant;
import com.midetia.common.ServiceHandler;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules that the screens rest on.
 */
public class WebservicesTest extends AppTest {

	@Test
	public void hoursAgoOfAServiceDate() {
		// Five hours and a minute back: the pattern drops milliseconds, which can move the stamp
		// up to 999 ms later, and the extra minute keeps the gap above five hours anyway.
		String fiveHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(
				System.currentTimeMillis() - 5 * 3600000L - 60000L));
		assertEquals("5 hours ago", Webservices.get_hours(fiveHoursAgo));
		// Text that is not a date comes back unchanged.
		assertEquals("yesterday", Webservices.get_hours("yesterday"));
	}

	@Test
	public void distanceInKilometres() {
		// London to Paris is about 343.5 km.
		assertEquals(343.5, Constant.getDistance(51.5074, -0.1278, 48.8566, 2.3522), 1.0);
		assertEquals(0.0, Constant.getDistance(39.78, -89.65, 39.78, -89.65), 1e-9);
	}

	@Test
	public void failedRequestsAnswerEmptyText() {
		assertEquals("", Webservices.jsonparse("http://www.youtube.com/oembed?url=x&format=json"));
		assertEquals("", Webservices.Senddata(Urlclass.WS_URL + "iphone/missing.php?", new ArrayList<NameValuePair>()));
		// Changes the JVM-wide proxy port for the rest of this test; the call through it must
		// still come back as an empty string.
		System.setProperty("http.proxyPort", "1");
		assertEquals("", new ServiceHandler().makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
				new ArrayList<NameValuePair>()));
		assertFalse(Webservices.isValidJson(""));
		assertFalse(Webservices.isValidJson("Unauthorized"));
		assertTrue(Webservices.isValidJson("{\"thumbnail_url\":\"x\"}"));
	}

	@Test
	public void listWithoutANetworkSaysSo() throws Exception {
		goOffline();
		start();
		idle();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("Check Internet Connection", message.getText().toString());
	}
}
