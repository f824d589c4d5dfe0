/*
 * Base class for the app's Robolectric tests. Before each test it starts the MediaPortalStandIn
 * service, grants location and phone-state permissions, sets the device id from that service and
 * gives the GPS provider a last known location. After each test it stops the service. Tests call
 * start() and then move through screens with loaded(), open() and openBusiness(), which rely on
 * waitUntil() to run the main looper while background requests finish.
 */
package com.midetia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaPortalStandIn;

/**
 * Runs the app under Robolectric against the web-service stand-in, on a phone that has the
 * stand-in's device id and a last known location.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MediaPortalStandIn service;
	protected MainActivity activity;

	@Before
	public void startService() throws Exception {
		service = MediaPortalStandIn.start();
		service.useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(service.device());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.80);
		here.setLongitude(-89.65);
		here.setTime(System.currentTimeMillis());
		// GPS is enabled and given a location so GPSTracker's constructor finds one on its first
		// provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Leaves the phone with no active network. */
	protected void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Webservices.CheckInternet answer false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Taps a row of the side menu. */
	protected void openMenuRow(int position) {
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		// performItemClick calls the list's item click listener directly, with the position also
		// used as the row id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	protected MainActivity start() throws Exception {
		// setup() drives the activity through create, start and resume, so its first screen's
		// fragment is added.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs callbacks that background requests have posted; the 20
			// ms sleep gives those threads time between checks, and after 10 s the wait fails with
			// an AssertionError.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected void idle() throws Exception {
		// Ten rounds of idling with 20 ms sleeps, about 200 ms, for work whose end no condition
		// can observe.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	protected <T extends View> T find(int id) {
		// The cast is unchecked: a wrong type fails with ClassCastException where the caller uses
		// the result.
		return (T) screen().getView().findViewById(id);
	}

	/** Waits for a list of the current screen to show rows, and answers it. */
	protected AdapterView<?> loaded(final int listId) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment's view can still be null just after a transaction, and that counts
				// as not loaded.
				AdapterView<?> list = screen().getView() == null ? null
						: (AdapterView<?>) screen().getView().findViewById(listId);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return find(listId);
	}

	/** Taps a row of the current list, then waits until the screen of the given class shows. */
	protected void open(AdapterView<?> list, int position, final Class<?> screenClass) throws Exception {
		// Clicks the new row view itself, so the row's own click listener runs, not the list's
		// item click listener.
		row(list, position).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screenClass.isInstance(screen()) && screen().getView() != null;
			}
		});
	}

	/** From the start, Categories, then a category, then one of its businesses' profile. */
	protected void openBusiness(int category, int business) throws Exception {
		start();
		open(loaded(R.id.list_category), category, Business_activity.class);
		open(loaded(R.id.list_category), business, Profile_activity.class);
	}

	/** Touches a rating bar a width of 100 across at x, so that it sends (int)(x / 20) + 1 stars. */
	protected void rate(RatingBar bar, float x) {
		// Laying the bar out 100 wide fixes the formula's scale: x = 30 gives (int)1.5 + 1 = 2
		// stars, and y = 10 is mid-height.
		bar.layout(0, 0, 100, 20);
		long now = android.os.SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** A row of a list as its adapter makes it. */
	protected View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new view, which is not the one shown on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of one view in every row of a list. */
	protected List<String> texts(AdapterView<?> list, int textId) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row must hold a TextView with textId, or this throws.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
