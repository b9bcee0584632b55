/*
 * Builds a GET url from ordered key/value pairs and runs it as an AsyncTask. A caller fills the
 * parameters with addParam and passes buildUrl's result to execute. doInBackground returns the
 * body decoded as UTF-8, or null on any error, and onPostExecute hands that to the RequestReceiver
 * on the UI thread. readAll is shared with ImageLoader and ImageUpload for draining a stream into
 * bytes.
 */
package com.obnenia.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Calls one action of the web service. Parameters are collected with addParam, buildUrl folds them
 * into a GET url and execute fetches it; the reply body reaches the receiver on the UI thread, or
 * null when the request failed.
 */
public class WebserviceHelper extends AsyncTask<String, Void, String> {

	protected static final String TAG = "WebserviceHelper";

	/**
	 * Script name of the service: "webservices" or "webservices_mh", chosen by the callers.
	 */
	public static String WEBSERVICE_NAME = "webservices";
	/**
	 * Where the web service lives. Requests go to WEBSERVICE_URL + WEBSERVICE_NAME + ".php".
	 */
	public static String WEBSERVICE_URL = "http://localhost:8080/webservice/";

	private RequestReceiver receiver;
	/**
	 * keys and values are parallel lists: the same index pairs a key with its value, and duplicate
	 * keys are all sent.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	public WebserviceHelper(RequestReceiver receiver) 
	{
		this.receiver = receiver;
	}

	/**
	 * No receiver: the reply is dropped.
	 */
	public WebserviceHelper() 
	{
		this.receiver = null;
	}

	/**
	 * Parameters keep their order; a null value is sent as the text "null".
	 */
	public void addParam(String key, String value) 
	{
		keys.add(key);
		values.add(String.valueOf(value));
	}

	public String buildUrl() 
	{
		StringBuilder url = new StringBuilder(WEBSERVICE_URL + WEBSERVICE_NAME + ".php");
		for (int i = 0; i < keys.size(); i++) 
		{
			// Example: the parameters a=1 and b="x y" give webservices.php?a=1&b=x+y, because
			// URLEncoder turns spaces into plus signs.
			url.append(i == 0 ? "?" : "&");
			url.append(encode(keys.get(i))).append("=").append(encode(values.get(i)));
		}
		return url.toString();
	}

	private static String encode(String s) 
	{
		try 
		{
			return URLEncoder.encode(s, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			// The fallback sends the text unencoded.
			return s;
		}
	}

	@Override
	protected String doInBackground(String... urls) 
	{
		HttpURLConnection connection = null;
		try 
		{
			// Only the first argument is used, so execute must be given the url from buildUrl.
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// getInputStream throws for HTTP error statuses, so those also end in the catch and
			// return null.
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "request failed >>" + e.toString());
			return null;
		} 
		finally 
		{
			if (connection != null) 
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads a stream to its end and closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) 
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Override
	protected void onPostExecute(String result) 
	{
		if (receiver != null) 
		{
			// A null result tells the receiver that the request failed.
			receiver.requestFinished(result);
		}
	}
}
