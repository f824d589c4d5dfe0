/*
 * Stand-in for Google Play services (not served by any registry here): only the members that
 * DirectionMap calls. The map draws nothing; it keeps what it was given so that it can be read.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
