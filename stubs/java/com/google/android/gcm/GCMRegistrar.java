/*
 * Plain stand-in for the GCM client library's GCMRegistrar, which is not available to this build.
 * There is no push service here: the checks do nothing, no registration is ever made, and the
 * registration id is always "" (never registered).
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() 
	{
	}

	/**
	 * Never throws, unlike the library, which rejects devices that cannot use GCM.
	 */
	public static void checkDevice(Context context) 
	{
	}

	public static void checkManifest(Context context) 
	{
	}

	public static String getRegistrationId(Context context) 
	{
		return "";
	}

	public static void register(Context context, String... senderIds) 
	{
	}
}
