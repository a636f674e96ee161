/*
 * Stand-in for the Play Services class that the app looks up by name to tell that the ads SDK is
 * present.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {

	/**
	 * This class has no methods, unlike the Play Services class.
	 */
	private GooglePlayServicesUtil() {}
}
