package com.midetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.midetia.imageloader.ImageLoader;
import com.quaviza.DownloadImageTask;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registers AddressBook for every test here, so each Geocoder answers with the same single
 * address.
 */
@Config(shadows = MapAndImageTest.AddressBook.class)
public class MapAndImageTest extends AppTest {
	private static final String IMAGE = "http://mediaportal.example/front_media/images/content_images/photo1.png";
	/** 400 x 300, so that both image tasks decode it at half size. */
	private static final String POSTER = "http://mediaportal.example/front_media/images/content_images/poster.png";

	/** A geocoder that knows one address, wherever it is asked. */
	@Implements(Geocoder.class)
	public static class AddressBook {
		/**
		 * Static and only ever ORed into, so one main-thread call keeps it true; a test resets it
		 * before use.
		 */
		static boolean askedOnMainThread;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			askedOnMainThread |= android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "12 Main Street");
			address.setFeatureName("12");
			address.setLocality("Springfield");
			address.setAdminArea("Illinois");
			address.setCountryName("United States");
			return Arrays.asList(address);
		}
	}

	private GoogleMap openMap() throws Exception {
		// Coordinates go in as strings under the keys latitude and longtitude, the same keys
		// ProfileTest expects the address button to send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectionMap.class)
				.putExtra("latitude", "39.7817").putExtra("longtitude", "-89.6501");
		final DirectionMap map = Robolectric.buildActivity(DirectionMap.class, intent).setup().get();
		// Polls until DirectionMap sets mapView, then checks that it is the very map the stub
		// fragment in R.id.map hands out.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map.mapView != null;
			}
		});
		assertTrue(map.mapView == ((SupportMapFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap());
		return map.mapView;
	}

	@Test
	public void mapWithALocationShowsBothMarkersAndTheLine() throws Exception {
		AddressBook.askedOnMainThread = false;
		GoogleMap map = openMap();
		// Geocoding must run off the main looper.
		assertFalse(AddressBook.askedOnMainThread);
		assertEquals(2, map.getMarkers().size());
		MarkerOptions you = map.getMarkers().get(0);
		assertEquals("Your Location!", you.getTitle());
		// The two snippets draw on different fields: this one on address line, locality and
		// country; the business's on feature name, locality, admin area and country.
		assertEquals("12 Main Street, Springfield, United States", you.getSnippet());
		MarkerOptions business = map.getMarkers().get(1);
		assertEquals("Business Location!", business.getTitle());
		assertEquals("12, Springfield, Illinois,United States", business.getSnippet());
		assertEquals(-89.6501, business.getPosition().longitude, 1e-9);
		assertEquals(1, map.getPolylines().size());
		assertEquals(39.80, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
		assertEquals(39.7817, map.getCamera().target.latitude, 1e-9);
	}

	@Test
	public void mapWithoutALocationShowsTheBusinessAlone() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off before the map opens, only the business marker is added and no line is
		// drawn.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GoogleMap map = openMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals("Business Location!", map.getMarkers().get(0).getTitle());
		assertEquals(0, map.getPolylines().size());
	}

	@Test
	public void fullViewShowsTheImageAndClosesOnTheCross() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullViewActivity.class)
				.putExtra("Image_path", POSTER);
		final FullViewActivity full = Robolectric.buildActivity(FullViewActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) full.findViewById(R.id.simple)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// The image starts fitted inside the view and centred.
		ImageView image = (ImageView) full.findViewById(R.id.simple);
		// The 400-pixel-wide poster, decoded at half size, gives 200.
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		RectF bounds = new RectF(image.getDrawable().getBounds());
		// Mapping the drawable's bounds through the image matrix gives the drawn rectangle in view
		// coordinates; the checks below need it inside the view, spanning one axis to within half
		// a pixel, with equal margins.
		image.getImageMatrix().mapRect(bounds);
		assertTrue(image.getWidth() > 0 && new RectF(0, 0, image.getWidth(), image.getHeight()).contains(bounds));
		assertTrue(bounds.left < 0.5 && bounds.right > image.getWidth() - 0.5
				|| bounds.top < 0.5 && bounds.bottom > image.getHeight() - 0.5);
		assertEquals(bounds.left, image.getWidth() - bounds.right, 0.5);
		assertEquals(bounds.top, image.getHeight() - bounds.bottom, 0.5);
		// One finger moves the image.
		long now = android.os.SystemClock.uptimeMillis();
		// Down at (10, 10) and a move to (30, 50) is a drag of (20, 40), which the drawn rectangle
		// must follow exactly.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 50, 0));
		RectF moved = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(moved);
		assertEquals(20f, moved.left - bounds.left, 0.01);
		assertEquals(40f, moved.top - bounds.top, 0.01);
		full.findViewById(R.id.cross).performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void imageLoaderKeepsARecycledViewOnItsNewerImage() throws Exception {
		start();
		final ImageView shown = new ImageView(activity);
		final ImageView recycled = new ImageView(activity);
		ImageLoader loader = new ImageLoader(activity);
		loader.DisplayImage(IMAGE, activity, shown, null, R.drawable.profile_img_01);
		loader.DisplayImage(IMAGE, activity, recycled, null, R.drawable.profile_img_01);
		// The recycled view is asked again for a missing image with another placeholder, so its
		// earlier request for IMAGE is superseded.
		loader.DisplayImage(IMAGE + "-missing", activity, recycled, null, R.drawable.profile_img_big2x);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A drawable made from a resource records its id in Robolectric; a decoded bitmap
				// does not carry this one, so this turns true once the download lands.
				return shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.profile_img_01;
			}
		});
		// idle() runs queued main-looper work, so a late result for recycled is applied before the
		// check; the view must still show the newer request's fallback.
		idle();
		assertEquals(R.drawable.profile_img_big2x, shadowOf(recycled.getDrawable()).getCreatedFromResId());
		ImageView cached = new ImageView(activity);
		loader.DisplayImage(IMAGE, activity, cached, null, R.drawable.profile_img_01);
		// A loaded image shows at once from memory.
		assertTrue(shadowOf(cached.getDrawable()).getCreatedFromResId() != R.drawable.profile_img_01);
		// Asking the same view for an empty url must replace the cached bitmap with the
		// placeholder at once.
		loader.DisplayImage("", activity, cached, null, R.drawable.profile_img_01);
		assertEquals(R.drawable.profile_img_01, shadowOf(cached.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadImageTaskPutsTheImageInItsView() throws Exception {
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new DownloadImageTask(view).execute(POSTER);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The 300-pixel-high poster at half size gives 150.
		assertEquals(150, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
	}
}
