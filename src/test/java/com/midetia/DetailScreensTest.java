/*
 * Follows the app from its start screen to a business profile, opens one of its content lists,
 * taps an item and checks the detail screen it leads to. The checks cover the texts and rating
 * shown, the activity or WebView URL that its controls open, and for videos the playlist
 * afterwards. Favourites are reached by putting their fragments straight into the frame container
 * instead of going through the menu. Expected strings match the data of the MediaPortalStandIn
 * service set up by AppTest.
 */
package com.midetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each list's item opens its detail screen on the item that was tapped.
 */
public class DetailScreensTest extends AppTest {

	/**
	 * Throws when id is not a TextView inside parent.
	 */
	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The page that the pager of the current screen shows. */
	private View page(int pagerId) {
		ViewPager pager = find(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// A ViewPager keeps neighbouring pages as children too; the shown one sits at
			// currentItem × width, e.g. left 480 for item 1 in a 480-wide pager. Passing the child
			// as its own object assumes the adapter's page objects are the views themselves.
			if (pager.getAdapter().isViewFromObject(child, child)
					&& child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return child;
			}
		}
		// Reached when no child matches, e.g. with an adapter whose page objects are not its
		// views.
		throw new AssertionError("no page");
	}

	@Test
	public void videoDetailsShowTheVideoAndAddItToThePlaylist() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_video).performClick();
		AdapterView<?> videos = loaded(R.id.list_video);
		// The detail button inside row 1 opens the detail screen, not a tap on the whole row.
		row(videos, 1).findViewById(R.id.videoDetailBtn).performClick();
		idle();
		assertTrue(screen() instanceof Video_detailsactivity);
		assertEquals("Carlo's Pizza on Vimeo", text(screen().getView(), R.id.videoDetailName));
		assertEquals("A tour.", text(screen().getView(), R.id.videoDetailDescription));
		assertEquals(3.0f, ((RatingBar) find(R.id.videoDetailRatingBar)).getRating(), 0.01);
		find(R.id.btn_video_play_detail).performClick();
		// The play button starts an activity viewing the video's player URL instead of changing
		// fragments.
		assertEquals("http://player.vimeo.com/video/711",
				shadowOf(activity).getNextStartedActivity().getData().toString());

		find(R.id.addPlayListBtn).performClick();
		idle();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("Video added to playlist", message.getText().toString());
		// The playlist is opened by replacing the fragment directly; the video just added shows
		// last, after the two already there.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new Playlist_activity()).commit();
		assertEquals(Arrays.asList("Carlo's Pizza on YouTube", "Carlo's Pizza clip", "Carlo's Pizza on Vimeo"),
				texts(loaded(R.id.list_playlist), R.id.videoTextName));
	}

	@Test
	public void videoListPlaysUploadsAndYouTube() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_video).performClick();
		// Row 0 is an uploaded file played in the app's own VideoView; row 2, used after going
		// back, is shown as an embed page in a WebView.
		row(loaded(R.id.list_video), 0).findViewById(R.id.btn_video_play).performClick();
		idle();
		assertTrue(screen() instanceof ScratchVideoview);
		assertEquals("http://mediaportal.example/front_media/content_videos/clip11.mp4",
				shadowOf((VideoView) find(R.id.video)).getVideoPath());
		// Back pops the player so that the video list is the current screen again before row 2 is
		// used.
		activity.onBackPressed();
		row(loaded(R.id.list_video), 2).findViewById(R.id.btn_video_play).performClick();
		idle();
		assertTrue(screen() instanceof Activity_webview);
		assertTrue(shadowOf((android.webkit.WebView) find(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("src=\"http://www.youtube.com/embed/yt11?fs=0\""));
	}

	@Test
	public void textPostDetailsShowThePost() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_text_status).performClick();
		open(loaded(R.id.list_text_status), 1, Text_status_details.class);
		View view = screen().getView();
		assertEquals("News", text(view, R.id.textDetailName));
		assertEquals("New opening hours at Carlo's Pizza.", text(view, R.id.txt_textstaus));
		assertEquals("We now open at 8.", text(view, R.id.textDetailDescription));
	}

	@Test
	public void imageOpensLargeAndFullScreen() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_image).performClick();
		open(loaded(R.id.main_grid), 1, Image_largebusiness.class);
		idle();
		View page = page(R.id.image_viewpager);
		assertEquals("Carlo's Pizza front", text(page, R.id.imageDetailName));
		assertEquals("www.photos.example/11", text(page, R.id.urlLinkText));
		page.findViewById(R.id.imageImageDetail).performClick();
		// Tapping the image starts FullViewActivity with the image's full URL in the Image_path
		// extra.
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("http://mediaportal.example/front_media/images/content_images/photo1.png",
				full.getStringExtra("Image_path"));
		page.findViewById(R.id.urlLinkText).performClick();
		idle();
		assertTrue(screen() instanceof Activity_webview);
		assertEquals("https://www.photos.example/11",
				shadowOf((android.webkit.WebView) find(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void couponOpensInThePager() throws Exception {
		openBusiness(0, 0);
		find(R.id.btn_coupan).performClick();
		AdapterView<?> coupons = loaded(R.id.list_coupan);
		row(coupons, 1).findViewById(R.id.couponDetailBtn).performClick();
		idle();
		assertTrue(screen() instanceof Coupan_view_pager);
		// The pager opens on the tapped coupon, so its current page shows row 1's name.
		View page = page(R.id.pager);
		assertEquals("10% off", text(page, R.id.txt_coupn_name));
		// Tapping the large coupon image loads the deal's URL in a WebView screen.
		page.findViewById(R.id.largecoupan_image).performClick();
		idle();
		assertEquals("http://deals.example/11",
				shadowOf((android.webkit.WebView) find(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void favouritesOpenTheirViewersOnTheTappedItem() throws Exception {
		start();
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new FavCoupons()).commit();
		// Each favourites list opens its own viewer on row 0; the coupon and gallery viewers are
		// pagers, so their text is read from the current page after idling.
		open(loaded(R.id.favList), 0, Fav_Coupon_Viewer.class);
		idle();
		assertEquals("Show this coupon at Carlo's Pizza.", text(page(R.id.pager), R.id.txt_coupn_desc));

		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new FavFeeds()).commit();
		open(loaded(R.id.favList), 0, FavFeedsViewer.class);
		assertEquals("New opening hours at Carlo's Pizza.", text(screen().getView(), R.id.txt_textstaus));

		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new FavGallery()).commit();
		open(loaded(R.id.favList), 0, FavGalleryImageViewer.class);
		idle();
		assertEquals("Carlo's Pizza front", text(page(R.id.image_viewpager), R.id.imageDetailName));
	}
}
