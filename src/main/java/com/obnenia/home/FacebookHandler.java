/*
 * Shares an issue to the user's Facebook wall through the Facebook Android SDK's dialog flow.
 * startFB keeps the issue details in fields and restores a saved token from private
 * SharedPreferences. It then either starts authorization, after which LoginDialogListener saves
 * the token and posts, or posts at once on a valid session when _postToWall is set. postToWall
 * builds the post parameters on a worker thread and opens the stream.publish dialog on the UI
 * thread. When a post id comes back, WallPostDialogListener sends a notification request with the
 * stored user and issue ids, so startFB must run before the other methods that read _activity.
 */
package com.obnenia.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler implements RequestReceiver {

	/** App Id of the Facebook application */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * Name of the SharedPreferences file; TOKEN and EXPIRES are the keys inside it, shared by
	 * saveCredentials and restoreCredentials.
	 */
	private static final String KEY = "facebook-credentials";
	Context mContext;

	/** Be sure to use the correct permissions depending on what you want to do*/
	private static final String[] PERMISSIONS =
		new String[] {"publish_stream"};
	private static FacebookHandler instance = null;
	/**
	 * Gates posting in both paths: after a successful login and when a restored session is already
	 * valid; when false, startFB only logs in.
	 */
	public static boolean _postToWall=false;
	private ProgressDialog _progressDialog;
	private Activity _activity;
	private String _mTitle;
	private String _mDescription;
	private String _mUserId;
	private String _mIssueId;
	private String _mImagesUrl;
	/**
	 * Lazily creates the shared handler on the first call and returns that same object on every
	 * later call, so the fields set by startFB carry over between uses.
	 */
	public static FacebookHandler getInstance()
	{
		if(instance == null)
		{
			instance = new FacebookHandler();
		}
		return instance;
	}
	
	/** The Facebook object is what you will use to make all your requests to
	 * Facebook. */
	private Facebook facebook = new Facebook(APP_ID);
	private String messageToPost = null;
	/**
	 * Passed to authorize as the activity code; with a negative code the SDK skips single sign-on
	 * and uses its web login dialog.
	 */
	private int actcode = -1 ;
	
	/**
	 * Persist credentials
	 */
	public boolean saveCredentials(Facebook facebook) {
		// Needs _activity set by startFB; commit writes synchronously and returns whether the
		// write succeeded.
		SharedPreferences.Editor editor =
			_activity.getApplicationContext()
			.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}
	
	/**
	 * Restore credentials
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences =
			_activity.getApplicationContext()
			.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry 0, so isSessionValid returns false
		// and startFB goes to login.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	
	public void startFB(Activity context,String title,String desc,String images_path,String user_id,String issue_id) {
		
		_activity=context;
		mContext=context;
		_mTitle=title;
		_mDescription=desc;
		_mImagesUrl=images_path;
		_mUserId=user_id;
		_mIssueId=issue_id;

		// The returned flag is not used; validity is checked again directly on the Facebook object
		// below.
		restoreCredentials(facebook);
			if(!facebook.isSessionValid()) 
			{
				 loginAndDecideRoadMap();
			}
			
			else
				if(_postToWall)
			{
				postToWall(_mTitle,_mDescription,_mImagesUrl);
			}
	}
	
	
  public void postToWall(final String title,
		  final String descrptn,
		  final String imageURL) {
	// post on user's wall.
	  _progressDialog=ProgressDialog.show(_activity, "", "Sharing on Facebook. Please wait.");
	  // The parameters are built off the UI thread, but the SDK dialog must be shown on it, hence
	  // the runOnUiThread call below.
	  Thread t=new Thread(new Runnable() {
		
		@Override
		public void run() {
			 try {
				  
					 facebook.getAccessToken();
		final Bundle parameters = new Bundle();
		parameters.putString("name", title);
		parameters.putString("caption", "");
		parameters.putString("link", "http://www.civicportal.example");
		// An empty URL adds neither a description nor a picture, so only name, caption and link
		// are sent.
		if(!imageURL.equalsIgnoreCase("")){
			
			int len = imageURL.length();
			// The last three characters decide the media type: "clip.mp4" gives "mp4" and the URL
			// is appended to the description, while "photo.jpg" gives "jpg" and the URL becomes
			// the picture.
			String ext = imageURL.substring(len - 3, len);
			// videos are appended as a link to the description instead of shown as a picture
			if(ext.equals("mp4")){
			parameters.putString("description", descrptn+" \n\n"+imageURL);	
			}else{
				parameters.putString("description", descrptn);
				parameters.putString("picture", imageURL);
			}
			
			
		}
		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				facebook.dialog(_activity, "stream.publish",parameters,new WallPostDialogListener());
				
			}
		});
		  _progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	});
	  
	  t.start();
		
	}

	private void showToast(String message) {
		Toast.makeText(_activity, message,Toast.LENGTH_LONG).show();
	}

	public void logoutFromFB(Context context)
	{
		 // Logout only runs for a valid session; network errors thrown by logout are caught and
		 // ignored.
		 if(facebook.isSessionValid()){
        	try {
        		
				facebook.logout(context);
				
				
			} catch (MalformedURLException e) {
				
			} catch (IOException e) {
				
			}
        }
	}
	
	private ProgressDialog dialog = null;
	public int toast = 0;
	public String resultData = null;
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 0 builds a dialog, which is also stored in the dialog field; any other id
		// returns null.
		switch(id)
		{
			case 0:
				this.dialog = new ProgressDialog(_activity);
				this.dialog.setMessage("Please wait while Registering user !!!");
				this.dialog.setIndeterminate(true);
				this.dialog.setCancelable(true);
				
				dialog = this.dialog;
				break;
		}
		return dialog;
	}
	
	public void loginAndDecideRoadMap() {
		// The outcome arrives in LoginDialogListener, not as a return value.
		facebook.authorize(_activity, PERMISSIONS, actcode, new LoginDialogListener());
	}
	public void decideRoadMap() {
	}
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			
			// The token is persisted before posting, so a later startFB can restore it without
			// logging in again.
			saveCredentials(facebook);
			if(_postToWall)
			{
				postToWall(_mTitle,_mDescription,_mImagesUrl);
			}
		}
		
		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
		}
		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
		}
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
		}
	}
	
	public void postTextToWall(String message)
	{
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		facebook.dialog(_activity, "stream.publish",parameters,new WallPostDialogListener());
	}
	
	class WallPostDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// post_id is present only when the user actually published; its absence is reported
			// like a cancel.
			final String postId = values.getString("post_id");
			if (postId != null) {
				showToast("Message posted to your facebook wall!");
				
				
				// Tells the app's web service which issue was shared and by whom, using the ids
				// captured in startFB.
				WebserviceHelper helper =new WebserviceHelper();
				
				helper.addParam("action", "send_other_notification");
				helper.addParam("userid", _mUserId);
				helper.addParam("issueid", _mIssueId);
				helper.execute(helper.buildUrl());
			}
			else{
				showToast("Wall post cancelled!");
				
			}
		}
		public void onFacebookError(FacebookError e) {			
			showToast("Failed to post to wall!");
			e.printStackTrace();
		}
		public void onError(DialogError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
		}
		public void onCancel() {			
			showToast("Wall post cancelled!");
		}
	}
	
	/**
	 * Requests the user's profile and reads its id.
	 */
	public void fetchUserInfo()
	{
		try {
			// A synchronous Graph API call that blocks the calling thread until the reply arrives;
			// a reply without "id" throws JSONException, which is printed.
			String response = facebook.request("me");
			
			JSONObject jsonObj=new JSONObject(response);
			
			jsonObj.getString("id");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

	}
	@Override
	public void requestFinished(String result) {
		
	}
}
