/*
 * Taps like, rating and delete controls in lists, then waits for the reloaded list to show the
 * service's new counts or the shortened list. Each check goes through waitForText, since the reply
 * arrives on a background thread and the list is rebuilt afterwards.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Likes, ratings and deletions sent from the lists change what the service lists next.
 */
public class LikeRatingTest extends AppTest {

	/**
	 * The one-element array lets the callable swap in the list's current view on each check, and
	 * hands the caller the newest list once the row shows the text; a missing row counts as not
	 * yet.
	 */
	private void waitForText(final AdapterView<?>[] list, final int listId, final int row, final int textId,
			final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				list[0] = find(listId);
				return list[0].getAdapter() != null && list[0].getAdapter().getCount() > row
						&& text.equals(((TextView) row(list[0], row).findViewById(textId)).getText().toString());
			}
		});
	}

	@Test
	public void categoryLikeAndRatingShowInTheReloadedList() throws Exception {
		start();
		AdapterView<?>[] list = { loaded(R.id.list_category) };
		assertEquals("9", texts(list[0], R.id.catgoryLikeText).get(0));
		// Tapping the like count itself sends the like; the reloaded first category goes from 9 to
		// 10.
		row(list[0], 0).findViewById(R.id.catgoryLikeText).performClick();
		waitForText(list, R.id.list_category, 0, R.id.catgoryLikeText, "10");
		// Restaurants had 4 and 5 stars; the device adds 2: (4 + 5 + 2) / 3.
		rate((RatingBar) row(list[0], 0).findViewById(R.id.catgoryItemRating), 30);
		// x = 30 gives (int)(30 / 20) + 1 = 2 stars, and 11 / 3 ≈ 3.67 shows as 3.7.
		waitForText(list, R.id.list_category, 0, R.id.catgoryRatingText, "3.7");
	}

	@Test
	public void contentLikeAndRatingShowInTheReloadedCoupons() throws Exception {
		// Works on row 1; by the comments below, its average becomes (2 + 5) / 2 = 3.5.
		openBusiness(0, 0);
		find(R.id.btn_coupan).performClick();
		AdapterView<?>[] list = { loaded(R.id.list_coupan) };
		// The like count is read from the list rather than fixed, so the test only relies on it
		// rising by one.
		String likes = texts(list[0], R.id.couponLikeText).get(1);
		row(list[0], 1).findViewById(R.id.couponLikeText).performClick();
		waitForText(list, R.id.list_coupan, 1, R.id.couponLikeText, String.valueOf(Integer.parseInt(likes) + 1));
		// Lifted past the bar's right end.
		rate((RatingBar) row(list[0], 1).findViewById(R.id.couponItemRating), 120);
		// The coupon had 2 stars; the device adds 5.
		waitForText(list, R.id.list_coupan, 1, R.id.couponRatingText, "3.5");
	}

	@Test
	public void deletedFavouriteAndPlaylistRowsGo() throws Exception {
		start();
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new FavBusinesses()).commit();
		AdapterView<?>[] list = { loaded(R.id.favList) };
		assertEquals(Arrays.asList("Carlo's Pizza", "Iron Gym"), texts(list[0], R.id.businessName));
		row(list[0], 0).findViewById(R.id.businessListDelete).performClick();
		// Deleting the first favourite moves Iron Gym up to row 0, leaving a single row.
		waitForText(list, R.id.favList, 0, R.id.businessName, "Iron Gym");
		assertEquals(1, list[0].getAdapter().getCount());

		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new Playlist_activity()).commit();
		list[0] = loaded(R.id.list_playlist);
		assertEquals(Arrays.asList("Carlo's Pizza on YouTube", "Carlo's Pizza clip"),
				texts(list[0], R.id.videoTextName));
		row(list[0], 0).findViewById(R.id.videoDetailBtn).performClick();
		// Deleting the first playlist video likewise leaves only the clip.
		waitForText(list, R.id.list_playlist, 0, R.id.videoTextName, "Carlo's Pizza clip");
		assertEquals(1, list[0].getAdapter().getCount());
	}
}
