/*
 * Robolectric tests that drive the list screens through AppTest's helpers: loaded(id) yields an
 * AdapterView, and texts(list, id) reads one TextView from each row, in row order. Recycling is
 * tested by handing one item's row view to the adapter's getView for another item, then reading
 * that same view.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Likes sort as numbers, recycled rows show what their item has, and favourite coupons load
 * without a network.
 */
public class ListRowsTest extends AppTest {

	@Test
	public void likeSortsAreNumeric() throws Exception {
		start();
		loaded(R.id.list_category);
		find(R.id.sortLike).performClick();
		// Descending numeric order; the same texts sorted as strings would run 9, 100, 10.
		assertEquals(Arrays.asList("100", "10", "9"), texts(find(R.id.list_category), R.id.catgoryLikeText));

		Business_activity all = new Business_activity();
		Bundle bundle = new Bundle();
		bundle.putString("category_id", "");
		all.setArguments(bundle);
		// replace() removes the category fragment from frame_container, so list_category now means
		// this fragment's list.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, all).commit();
		loaded(R.id.list_category);
		find(R.id.sortLike).performClick();
		assertEquals(Arrays.asList("12", "4", "2", "0"), texts(find(R.id.list_category), R.id.businessLikeText));
	}

	@Test
	public void reusedRowsShowTheLinesTheirItemHas() throws Exception {
		openBusiness(0, 0);
		activity.onBackPressed();
		AdapterView<?> businesses = loaded(R.id.list_category);
		// The phone stands about 2 km (1.26 miles) from Carlo's Pizza.
		assertEquals("1.26 Miles", texts(businesses, R.id.milesDistence).get(0));
		View reused = row(businesses, 1);
		TextView city = (TextView) reused.findViewById(R.id.businessCity);
		assertEquals(View.GONE, city.getVisibility());
		// The return value is ignored and reused is read instead, so this passes only if the
		// adapter rebinds the convertView it is given, showing the city that the second item hid.
		businesses.getAdapter().getView(0, reused, businesses);
		assertEquals(View.VISIBLE, city.getVisibility());
		assertEquals("Springfield", city.getText().toString());

		openBusiness(0, 0);
		find(R.id.btn_coupan).performClick();
		AdapterView<?> coupons = loaded(R.id.list_coupan);
		reused = row(coupons, 0);
		TextView name = (TextView) reused.findViewById(R.id.couponTextName);
		assertEquals(View.GONE, name.getVisibility());
		// The reverse case: the first coupon's row hides its name, and binding the second coupon
		// into it must show both name and line again.
		coupons.getAdapter().getView(1, reused, coupons);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.couponTextLine).getVisibility());
		assertEquals("10% off", name.getText().toString());
	}

	@Test
	public void textPostWithoutANameShowsItsBusiness() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_text_status).performClick();
		AdapterView<?> posts = loaded(R.id.list_text_status);
		assertEquals(Arrays.asList("Thank you for visiting!", "New opening hours at Carlo's Pizza."),
				texts(posts, R.id.textTextLine));
		assertEquals(Arrays.asList("Carlo's Pizza", "Carlo's Pizza"), texts(posts, R.id.textNameText));
	}

	@Test
	public void favouriteCouponsWithoutANetworkShowTheDialogAndEmptyText() throws Exception {
		goOffline();
		// category_array is static and outlives a single test; nulling it keeps earlier tests'
		// data out of this run.
		FavCoupons.category_array = null;
		start();
		// Row 4 is FavCoupons in the menu order that StartTest checks.
		openMenuRow(4);
		idle();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("Check internet connection", message.getText().toString());
		assertEquals(View.VISIBLE, find(R.id.text_empty).getVisibility());
	}
}
