/*
 * Plain stand-in for the Facebook SDK's Facebook class, with only the members FacebookHandler
 * uses. It talks to no Facebook service: authorize grants a local token at once, dialog reports a
 * local post id, and request("me") answers a small JSON object with an "id".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	/** Lifetime of a token granted by authorize: one hour. */
	private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) 
	{
		this.appId = appId;
	}

	public String getAccessToken() 
	{
		return accessToken;
	}

	public long getAccessExpires() 
	{
		return accessExpires;
	}

	public void setAccessToken(String token) 
	{
		this.accessToken = token;
	}

	public void setAccessExpires(long time) 
	{
		this.accessExpires = time;
	}

	/**
	 * A zero expiry is invalid here; the SDK treats zero as never expiring.
	 */
	public boolean isSessionValid() 
	{
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) 
	{
		accessToken = "local-" + appId + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) 
	{
		Bundle values = new Bundle();
		values.putString("post_id", "local_" + System.currentTimeMillis());
		listener.onComplete(values);
	}

	/**
	 * Only clears token and expiry; the SDK also expires the session remotely.
	 */
	public String logout(Context context) throws MalformedURLException, IOException 
	{
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException 
	{
		return "{\"id\":\"local-user\"}";
	}

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
