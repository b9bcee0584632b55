/*
 * Returns the best location the device has cached from its GPS and network providers. getLocation
 * asks both providers in a fixed order, skips disabled ones, and keeps whichever fix isBetter
 * prefers. No listener is registered, so the result is only as recent as the last fix any app
 * obtained.
 */
package com.obnenia.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Gives the best position the device already knows from its GPS and network providers, without
 * waiting for a new fix.
 */
public class GPSTracker {

	protected static final String TAG = "GPSTracker";
	private final Context mContext;

	public GPSTracker(Context context) 
	{
		this.mContext = context;
	}

	/**
	 * Null when no provider has a fix, the providers are off or location permission is missing.
	 * Of two fixes, the more accurate one wins unless it is more than two minutes older.
	 */
	public Location getLocation() 
	{
		Location best = null;
		try 
		{
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) 
			{
				if (!locationManager.isProviderEnabled(provider)) 
				{
					continue;
				}
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && isBetter(location, best)) 
				{
					best = location;
				}
			}
		} 
		catch (SecurityException e) 
		{
			Log.e(TAG, "no location permission >>" + e.toString());
			return null;
		}
		return best;
	}

	private static boolean isBetter(Location location, Location current) 
	{
		if (current == null) 
		{
			return true;
		}
		// A positive age means the kept fix is newer. Example: the kept fix has time 300000 ms and
		// the candidate 0 ms, so age is 300000, past the 120000 ms window, and the candidate loses
		// whatever its accuracy.
		long age = current.getTime() - location.getTime();
		if (age > 2 * 60 * 1000) 
		{
			return false;
		}
		if (age < -2 * 60 * 1000) 
		{
			return true;
		}
		// Within two minutes either way, the smaller accuracy radius wins; equal radii keep the
		// current fix.
		return location.getAccuracy() < current.getAccuracy();
	}
}
