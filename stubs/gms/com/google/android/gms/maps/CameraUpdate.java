/*
 * Stand-in for Google Play services (not served by any registry here): only the members that
 * DirectionMap calls. The map draws nothing; it keeps what it was given so that it can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	/**
	 * The library's CameraUpdate exposes neither field.
	 */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
