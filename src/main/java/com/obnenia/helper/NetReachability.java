/*
 * Reports whether any network of type WIFI or MOBILE is connected, by checking every NetworkInfo
 * the ConnectivityManager lists; names are compared ignoring case, and other network types never
 * count.
 */
package com.obnenia.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetReachability {
	private Context _context;
	public NetReachability(Context context)
	{
		this._context = context;
	}
	public final boolean checkNetwrokRechablity() 
	{
		ConnectivityManager		cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] 			netInfo = cm.getAllNetworkInfo();
		boolean HaveConnectedWifi 		= false;
		boolean HaveConnectedMobile 	= false;

		for (NetworkInfo ni : netInfo) 
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedWifi || HaveConnectedMobile;
	}
}
