/*
 * Application subclass that holds shared in-memory state, an image path and a list of issue maps,
 * plus static helpers that store and read string settings in the private preferences file
 * PREFS_NAME.
 */
package com.obnenia.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant extends Application 
{
	public static final int fbRoadMap = 0;
	public static int NOTIFICATION_ID = 1000;
	public static String GCM_API_KEY="YOUR_GCM_SENDER_ID";
	public String storeImagePath=null;
	
	public String imagePath=null;
	/**
	 * Each setIssueNames call appends one map, and entries pile up until arrayclear runs;
	 * getIssueNames hands out this same list, so a caller's edits change it.
	 */
	public ArrayList<HashMap<String, String>> issueList =  new ArrayList<HashMap<String,String>>();
	public void arrayclear()
	{
		issueList.clear();
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setIssueNames(HashMap<String, String> map)
	{
		issueList.add(map);
	}

	public ArrayList<HashMap<String, String>> getIssueNames()
	{
		return issueList;
	}


	public static void setApplicationPreferences(Context context,String key_name,String value) 
	{
		SharedPreferences settings = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key_name,value);
		// commit writes synchronously and returns a success flag, which is dropped here.
		editor.commit();
	}


	public static String getApplicationPreferences(Context context,String key_name) 
	{
		SharedPreferences settings = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
	 // A missing key yields the four-letter text "null" rather than a Java null, so callers must
	 // compare against that string.
	 return	settings.getString(key_name,"null");
	}

}
