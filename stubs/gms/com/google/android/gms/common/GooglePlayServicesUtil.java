/*
 * Stand-in for Google Play services (not served by any registry here): only the members that
 * DirectionMap calls. The map draws nothing; it keeps what it was given so that it can be read.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * Always SUCCESS here; the library checks the installed services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setPositiveButton("OK", null).create();
	}
}
