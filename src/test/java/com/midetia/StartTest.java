/*
 * Robolectric tests of navigation: the first screen, the slider menu's eight rows, Back, and taps
 * made while a load is held up. screen() names the current screen, and back() checks that Back
 * leaves exactly one view in frame_container. The last test holds the service's monitor so that
 * requests stall, acts on the screen meanwhile, then releases it and lets the loads finish.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void opensOnCategoriesFromTheService() throws Exception {
		start();
		AdapterView<?> list = loaded(R.id.list_category);
		assertTrue(screen() instanceof Category_activity);
		assertEquals(Arrays.asList("Restaurants", "Fitness", "Salons"), texts(list, R.id.catText));
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		start();
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		// The slider menu stays hidden until the action bar's home item is clicked.
		assertEquals(View.GONE, menu.getVisibility());
		org.robolectric.Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Menu row i opens screens[i]; other tests pick rows by this order.
		Class<?>[] screens = { Category_activity.class, Business_activity.class, Playlist_activity.class,
				FavBusinesses.class, FavCoupons.class, FavFeeds.class, FavGallery.class, App_info_activity.class };
		for (int i = 0; i < screens.length; i++) {
			openMenuRow(i);
			idle();
			assertEquals(screens[i], screen().getClass());
			assertEquals(View.GONE, menu.getVisibility());
		}
		idle();
	}

	@Test
	public void backAfterARecommendedListOrAMenuRowLeavesOneScreen() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_recomanded).performClick();
		open(loaded(R.id.list_category), 0, Business_activity.class);
		back(Category_activity.class);
		// The categories load again; Back waits for them, as a user who sees them does.
		loaded(R.id.list_category);
		back(Profile_activity.class);

		openMenuRow(1);
		open(loaded(R.id.list_category), 0, Profile_activity.class);
		// Only the playlist loads: the business list under the profile does not come back.
		int dialogs = ShadowDialog.getShownDialogs().size();
		openMenuRow(2);
		back(Playlist_activity.class);
		// Exactly one new dialog appears between opening row 2 and Back.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		// Back from the playlist ends the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCategoriesTakeTapsWhileTheyLoadAndListsMayBeLeftMidLoad() throws Exception {
		// Requests that synchronize on service wait until this block ends; the poll below spots
		// one as a BLOCKED thread whose top frame is a method named handle.
		synchronized (service) {
			start();
			// The categories' request now waits on the service.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
						if (thread.getKey().getState() == Thread.State.BLOCKED && thread.getValue().length > 0
								&& thread.getValue()[0].getMethodName().equals("handle")) {
							return true;
						}
					}
					return false;
				}
			});
			// Sorting, touching and typing into search happen before the categories arrive, and
			// must not fail.
			find(R.id.sortLike).performClick();
			EditText search = find(R.id.searchEdt);
			long now = android.os.SystemClock.uptimeMillis();
			search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			search.setText("R");
			// Favourite posts' load waits behind the categories' and is left before it runs.
			openMenuRow(5);
			idle();
			openMenuRow(6);
			idle();
		}
		// Leaving the block lets the held requests finish; the last row opened, FavGallery, must
		// be the screen once its list loads.
		loaded(R.id.favList);
		idle();
		assertEquals(FavGallery.class, screen().getClass());
	}

	private void back(Class<?> screenClass) throws Exception {
		idle();
		activity.onBackPressed();
		idle();
		// Exactly one child: the new screen replaced the old one rather than being added above it.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());
		assertEquals(screenClass, screen().getClass());
	}
}
