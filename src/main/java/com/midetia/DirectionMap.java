/*
 * Shows a business on a Google map from coordinates passed in the intent, plus a marker for the
 * device and a straight line to the business when a location fix exists. onCreate reads the
 * coordinates and starts a worker thread. configureMap resolves both addresses on that thread
 * through GPSTracker and Geocoder, then posts the drawing to the UI thread after checking Play
 * Services. loadMapPointer is an AsyncTask that does the same lookups and drawing at a closer
 * zoom. The map, the coordinates and businessCountry are shared between the worker thread, the UI
 * runnables and the task.
 */
package com.midetia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaviza.GPSTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DirectionMap extends FragmentActivity implements
		OnClickListener {
	/**
	 * Set on the UI thread in configureMap; it stays null until then, and also when Play Services
	 * are missing.
	 */
	GoogleMap mapView;
	/**
	 * Destination coordinates from the intent, written in onCreate before the worker thread
	 * starts, so that thread sees them.
	 */
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	/**
	 * origin is set only when a fix exists; dest is rebuilt from mLatitude and mLongitude on every
	 * draw.
	 */
	LatLng origin, dest;
	GPSTracker gps;
	/**
	 * Written by locationNameMethod, off the UI thread, only when the geocoder finds an address.
	 */
	String businessCountry = "";
	Location location;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direction_map);
		try {

			// permitAll keeps StrictMode from throwing on network work; configureMap does its
			// Geocoder and GPSTracker address lookups on its own thread.
			if (android.os.Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		} catch (Exception e) {
			// relaxing the thread policy is optional
		}

		Intent i = getIntent();
		// Both extras arrive as strings: a missing one makes parseDouble throw a
		// NullPointerException and a non-numeric one a NumberFormatException. The key "longtitude"
		// must match the sender's spelling exactly.
		mLatitude = Double.parseDouble(i.getStringExtra("latitude"));
		mLongitude = Double.parseDouble(i.getStringExtra("longtitude"));
		Button close = (Button) findViewById(R.id.map_cross);
		close.setOnClickListener(this);
		// Created before the thread starts, because yourAddress and the UI runnable both read gps.
		gps = new GPSTracker(this);
		// This thread does configureMap's address lookups, then posts the map drawing to the UI
		// thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				configureMap();
			}
		});
		t.start();
	}

	private void configureMap() {
		// The lookups block on the network, so they run here and not on the UI thread.
		final String yourAddress = yourAddress();
		// Both strings are computed here and held in final locals, so the UI runnable can use them
		// without blocking.
		final String businessAddress = locationNameMethod(mLatitude, mLongitude);
		runOnUiThread(new Runnable() {
			public void run() {

				// The Play Services check runs inside the UI runnable because the error dialog it
				// may show has to be shown from there.
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getBaseContext());

				if (status != ConnectionResult.SUCCESS) { // Google Play Services
															// are not available

					int requestCode = 10;
					// The request code 10 comes back to onActivityResult if the user acts on the
					// Play Services dialog.
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
							status, DirectionMap.this, requestCode);
					// getErrorDialog returns null when the status cannot be resolved by the user,
					// so there may be nothing to show.
					if (dialog != null) {
						dialog.show();
					}

				} else { // Google Play Services are available

					// Getting reference to the SupportMapFragment of
					// direction_map.xml
					SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map);
					// Getting GoogleMap object from the fragment
					mapView = fm.getMap();
					// dest is set on the UI thread just before the line and the business marker
					// use it.
					dest = new LatLng(mLatitude, mLongitude);
					mapView.getUiSettings().setZoomControlsEnabled(true);
					mapView.getUiSettings().setCompassEnabled(true);
					mapView.getUiSettings().setRotateGesturesEnabled(true);
					mapView.getUiSettings().setMyLocationButtonEnabled(true);
					// The origin marker and line appear only with a location fix. The line is a
					// straight segment from the device to the business, not a route.
					if (gps.canGetLocation() == true) {
						origin = new LatLng(gps.getLatitude(), gps.getLongitude());
						mapView.addMarker(new MarkerOptions()
								.position(origin)
								.title("Your Location!")
								.snippet(yourAddress)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.business_pin)));
						// The line joins origin and dest, so it is drawn only inside the fix
						// branch where origin has been set.
						mapView.addPolyline(new PolylineOptions()
								.add(origin, dest)
								.width(5)
								.color(Color.parseColor("#63AB9F")));
					}

					// The business marker is always added, with or without a fix, so the map shows
					// at least the destination.
					mapView.addMarker(new MarkerOptions()
							.position(dest)
							.title("Business Location!")
							.snippet(businessAddress)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.business_pin)));
					// Zoom 8 centres on the business; loadMapPointer draws the same markers but
					// zooms to 10.
					CameraUpdate cmUpdate = CameraUpdateFactory.newLatLngZoom(
							new LatLng(mLatitude, mLongitude), 8);
					mapView.animateCamera(cmUpdate);

				}
			}
		});

	}

	/**
	 * doInBackground looks up the addresses, and onPostExecute redraws on the main thread. It
	 * needs mapView to be set already.
	 */
	public class loadMapPointer extends AsyncTask<Void, Void, Void> {
		String url;
		String yourAddress, businessAddress;

		@Override
		protected Void doInBackground(Void... params) {
			// These lookups run on the task's background thread, and their results go into the
			// task's own fields, not into configureMap's locals.
			yourAddress = yourAddress();
			businessAddress = locationNameMethod(mLatitude, mLongitude);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			dest = new LatLng(mLatitude, mLongitude);
			// for calling main thread for ui updation
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// for enabling zoom control
					mapView.getUiSettings().setZoomControlsEnabled(true);

					// for enabling compass
					mapView.getUiSettings().setCompassEnabled(true);

					// for rotate gesture on map
					mapView.getUiSettings().setRotateGesturesEnabled(true);

					// for setting my current location icon at bottom right of
					// the map
					mapView.getUiSettings().setMyLocationButtonEnabled(true);

					// Markers and lines are only added, never cleared, so each run adds to
					// whatever the map already shows.
					if (gps.canGetLocation() == true) {	
						
						origin = new LatLng(gps.getLatitude(), gps.getLongitude());
						mapView.addMarker(new MarkerOptions()
								.position(origin)
								.title("Your Location!")
								.snippet(yourAddress)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.business_pin)));
							
						mapView.addPolyline(new PolylineOptions()
								.add(origin, dest)
								.width(5)
								.color(Color.parseColor("#63AB9F")));
					
						
					}


					// for business point

					mapView.addMarker(new MarkerOptions()
							.position(dest)
							.title("Business Location!")
							.snippet(businessAddress)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.business_pin)));
					CameraUpdate cmUpdate = CameraUpdateFactory.newLatLngZoom(
							new LatLng(mLatitude, mLongitude), 10);
					mapView.animateCamera(cmUpdate);

				}
			});
		}

	}

	/**
	 * The device's address for its marker, or null without a location fix. It blocks on the
	 * network.
	 */
	private String yourAddress() {
		return gps.canGetLocation() ? gps.getAddressLine(this) + ", " + gps.getLocality(this)
				+ ", " + gps.getCountryName(this) : null;
	}

	/**
	 * Returns "Waiting for Location" when the geocoder finds nothing and "Cannot get Address!" on
	 * an IOException. A found address also sets businessCountry. Null address fields are
	 * concatenated as the text "null".
	 */
	private String locationNameMethod(double latitude, double longitude) {
		String nameLocation = null;
		try {
			Geocoder geo = new Geocoder(getApplicationContext(),
					Locale.getDefault());
			// Asks for at most one result, so only the first address is used.
			List<Address> addresses = geo.getFromLocation(latitude,
					longitude,
					1);
			if (addresses == null || addresses.isEmpty()) {
				nameLocation = "Waiting for Location";
			} else {
				if (addresses.size() > 0) {
					// Example: feature "12", locality "Springfield", admin area "IL" and country
					// "United States" give "12, Springfield, IL,United States", with no space
					// before the country.
					nameLocation = addresses.get(0).getFeatureName() + ", "
							+ addresses.get(0).getLocality() + ", "
							+ addresses.get(0).getAdminArea() + ","
							+ addresses.get(0).getCountryName();

					businessCountry = addresses.get(0).getCountryName();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException is caught here; an IllegalArgumentException from out-of-range
			// coordinates is not caught and reaches the caller.
			nameLocation = "Cannot get Address!";
		}

		return nameLocation;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_cross:
			// The close button leaves the map as the back key would.
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
