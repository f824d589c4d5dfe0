/*
 * Takes a one-time snapshot of the last known location in its constructor, trying GPS before the
 * network provider, and answers coordinates and Geocoder address parts from it. Nothing updates
 * the location afterwards, so a fresh reading needs a new instance.
 */
package com.quaviza;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The phone's last known location from an enabled provider, and its address from Geocoder.
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			try {
				// Once GPS gives a location the network provider is skipped; an enabled provider
				// with no stored location returns null, and the next one is tried.
				if (location == null && manager.isProviderEnabled(provider)) {
					location = manager.getLastKnownLocation(provider);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 when there is no location, which is also a valid coordinate, so check canGetLocation()
		// first.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	private Address getAddress(Context context) {
		if (location == null) {
			return null;
		}
		try {
			// Each address getter makes a new Geocoder lookup for the first match; no result is
			// kept between calls.
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	public String getAddressLine(Context context) {
		Address address = getAddress(context);
		return address == null ? null : address.getAddressLine(0);
	}

	public String getLocality(Context context) {
		Address address = getAddress(context);
		return address == null ? null : address.getLocality();
	}

	public String getCountryName(Context context) {
		Address address = getAddress(context);
		return address == null ? null : address.getCountryName();
	}
}
