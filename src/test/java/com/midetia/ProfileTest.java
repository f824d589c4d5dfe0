/*
 * Robolectric tests of a business profile reached from its category: they open it with
 * openBusiness, wait for the company name to appear, then read fields, switch tabs and follow the
 * address, website and recommend buttons. Each tab click is followed by loaded(id), so a list is
 * read only once it is there.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ProfileTest extends AppTest {

	/**
	 * Polls business_cmpname until it holds the given company; tests call it before reading the
	 * other fields and after returning to the profile tab.
	 */
	private void waitForProfile(final String company) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return company.equals(((TextView) find(R.id.business_cmpname)).getText().toString());
			}
		});
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	@Test
	public void businessFromItsCategoryShowsItsProfileAndTabs() throws Exception {
		openBusiness(0, 0);
		waitForProfile("Carlo's Pizza");
		assertEquals("Carlo's Pizza", ((TextView) activity.getActionBar().getCustomView()
				.findViewById(R.id.text_action)).getText().toString());
		assertEquals("Carlo Rossi", text(R.id.p_bowner));
		assertEquals("Restaurants", text(R.id.p_btype));
		// Four parts joined with a comma and a space.
		assertEquals("12 Main Street, Springfield, Illinois, 62701", text(R.id.p_address));
		assertEquals("217-555-0101", text(R.id.p_contactno));
		assertEquals("carlo@pizza.example", text(R.id.p_bemailid));
		assertEquals("http://pizza.example/", text(R.id.web_link));
		assertEquals("Wood-fired pizza since 1998.", text(R.id.p_desc));
		// The profile tab is the selected one on arrival.
		assertTrue(find(R.id.btn_user_profile).isSelected());

		find(R.id.btn_video).performClick();
		assertEquals(Arrays.asList("Carlo's Pizza clip", "Carlo's Pizza on Vimeo", "Carlo's Pizza on YouTube"),
				texts(loaded(R.id.list_video), R.id.videoTextName));
		find(R.id.btn_image).performClick();
		assertEquals(2, loaded(R.id.main_grid).getAdapter().getCount());
		find(R.id.btn_text_status).performClick();
		assertEquals(2, loaded(R.id.list_text_status).getAdapter().getCount());
		find(R.id.btn_coupan).performClick();
		assertEquals(2, loaded(R.id.list_coupan).getAdapter().getCount());
		find(R.id.btn_user_profile).performClick();
		// Going back to the profile tab must fill the profile again.
		waitForProfile("Carlo's Pizza");
	}

	@Test
	public void websiteAndAddressOpenTheWebViewAndTheMap() throws Exception {
		openBusiness(0, 0);
		waitForProfile("Carlo's Pizza");
		find(R.id.p_address).performClick();
		// The address starts DirectionMap as an activity, with both coordinates as string extras
		// under the keys that openMap in MapAndImageTest uses.
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(DirectionMap.class.getName(), map.getComponent().getClassName());
		assertEquals("39.7817", map.getStringExtra("latitude"));
		assertEquals("-89.6501", map.getStringExtra("longtitude"));
		find(R.id.web_link).performClick();
		idle();
		// The web link instead replaces the current screen, and Robolectric's WebView shadow must
		// report the url as loaded.
		assertTrue(screen() instanceof Activity_webview);
		assertEquals("http://pizza.example/", shadowOf((android.webkit.WebView) find(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void recommendedBusinessesOfACategoryOpenWithoutTheRecommendButton() throws Exception {
		openBusiness(0, 0);
		waitForProfile("Carlo's Pizza");
		assertEquals(View.VISIBLE, find(R.id.btn_recomanded).getVisibility());
		find(R.id.btn_recomanded).performClick();
		idle();
		// Recommend opens the category list; its first row then lists the recommended businesses.
		assertTrue(screen() instanceof Category_activity);
		open(loaded(R.id.list_category), 0, Business_activity.class);
		AdapterView<?> recommended = loaded(R.id.list_category);
		assertEquals(Arrays.asList("Blue Diner"), texts(recommended, R.id.businessName));
		open(recommended, 0, Profile_activity.class);
		waitForProfile("Blue Diner");
		// A profile opened from the recommended list hides the recommend button.
		assertEquals(View.GONE, find(R.id.btn_recomanded).getVisibility());
		// The address must never show the word null for a missing part.
		assertFalse(text(R.id.p_address).contains("null"));
	}
}
