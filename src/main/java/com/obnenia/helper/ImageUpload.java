/*
 * Sends one local file to the service's upload endpoint as a multipart form: the fields name and
 * type, then the file bytes. doInBackground builds the body with writeField and returns the raw
 * reply text, or null on any error. onPostExecute parses the reply on the UI thread. It calls
 * requestFinish with the kind only when the first element of the array "W" has Status "true". A
 * failed request or an unexpected reply is only logged.
 */
package com.obnenia.helper;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a picture or video to the web service, which keeps it under imagesuploaded/ with the
 * given name. Parameters: local file path, remote file name, and the kind ("image" or "vedio").
 * The callback hears the kind only when the server accepted the file.
 */
public class ImageUpload extends AsyncTask<String, Void, String> {

	protected static final String TAG = "ImageUpload";
	private static final String BOUNDARY = "----ObneNiaUploadBoundary";
	private static final String LINE_END = "\r\n";

	private CallBackReceiver callback;
	/**
	 * The kind is saved in the background step so that onPostExecute can pass it to the callback.
	 */
	private String type = null;

	public ImageUpload(CallBackReceiver callback) 
	{
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... p) 
	{
		type = p[2];
		HttpURLConnection connection = null;
		try 
		{
			// This request goes to "upload" directly under WEBSERVICE_URL, not to the
			// WEBSERVICE_NAME script that WebserviceHelper uses.
			connection = (HttpURLConnection) new URL(WebserviceHelper.WEBSERVICE_URL + "upload").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked streaming sends the body as it is written, so no length has to be known in
			// advance.
			connection.setChunkedStreamingMode(8192);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			writeField(out, "name", p[1]);
			writeField(out, "type", p[2]);
			out.writeBytes("--" + BOUNDARY + LINE_END);
			// The header is written as UTF-8 bytes because writeBytes keeps only the low byte of
			// each character, which would mangle a non-ASCII file name.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + p[1] + "\"" + LINE_END).getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			// readAll closes the file stream once the file has been read to its end.
			out.write(WebserviceHelper.readAll(new FileInputStream(p[0])));
			// The closing boundary carries two trailing dashes, which end the multipart body.
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			return new String(WebserviceHelper.readAll(connection.getInputStream()), "UTF-8");
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "upload failed >>" + e.toString());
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

	private static void writeField(DataOutputStream out, String name, String value) throws java.io.IOException 
	{
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
		// String.valueOf turns a null value into the text "null" instead of failing.
		out.write(String.valueOf(value).getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		try 
		{
			// A null result from a failed request throws here and ends in the catch, so the
			// callback is not called.
			JSONObject status = new JSONObject(result).getJSONArray("W").getJSONObject(0);
			if (status.getString("Status").equals("true")) 
			{
				callback.requestFinish(type);
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "upload reply >>" + String.valueOf(result));
		}
	}
}
