/*
 * Runs the signed-in home screen: a left navigation drawer built from the stored profile, and a
 * content frame whose fragment selectItem swaps. onCreate reads the "Image" preferences and picks
 * one of two menus depending on whether the stored user type is "user". It shows entry 1 on a
 * fresh start and starts GetXMLTask to download the profile picture. When the download finishes,
 * the picture is scaled, stored as base64 under "can", and the drawer adapter is rebuilt so the
 * header shows it. Drawer clicks either call selectItem or leave the screen (share, help, email,
 * logout), and onResume reopens a screen while default preferences hold a pending "last_activity".
 */
package com.obnenia.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenia.BaseActivity;
import com.obnenia.R;
import com.obnenia.fragment.CreateIssueFragment;
import com.obnenia.fragment.FollowLeadersFragment;
import com.obnenia.fragment.FriendListFragment;
import com.obnenia.fragment.IssueListFragment;
import com.obnenia.fragment.LeadersListFragment;
import com.obnenia.fragment.MyIssueListFragment;
import com.obnenia.fragment.SettingsFragment;
import com.obnenia.fragment.UserProfileFragment;
import com.obnenia.help.HelpMeActivity;
import com.obnenia.helper.PhotoCaptureSuport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {
	public static String strUrl = "";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Static fields, so they point at the views of the most recently created HomeActivity;
	 * selectItem sets their visibility for each screen.
	 */
	public static TextView txtNotificationCount,requestcount;
	public static ImageButton btnNotification;
	private TextView textitle;
	public static ImageButton btnRefresh;
	public static Button btnAddFriends;
	private ImageButton btnBack;
	/**
	 * Stays null until the adapter builds its first row, and each built row reassigns it;
	 * onPostExecute writes to it inside a NullPointerException catch.
	 */
	ImageView imgProfile = null;
	ImageButton handle = null;
	boolean ekbarchalna = true;
	/**
	 * When true, back shows the exit dialog; when false, onBackPressed does nothing, because it
	 * never calls the superclass method.
	 */
	public  static boolean flag_back_btn = true;
	ImageButton btnArrow = null;
	/**
	 * Set by encodeTobase64 to the 200x200 scaled download; the drawer header falls back to it
	 * when UserProfileFragment.userCaptureBitmap is null.
	 */
	Bitmap userBitmap = null;
	/**
	 * Base64 JPEG of the scaled profile picture; it keeps its previous value ("" at first) when
	 * encoding throws.
	 */
	String imageEncoded="";
	SharedPreferences pref = null;
	SharedPreferences activityPrefs = null;

	SharedPreferences.Editor editor=null;
	SharedPreferences.Editor activityEditor=null;
	/**
	 * The "Image" store holding the profile fields (names, id, email, picture URL, user type) and
	 * the login fields that logout blanks.
	 */
	SharedPreferences prefs;
	String firstname = null;
	String lastname = null;
	String email = null;
	String userImage = null;
	/**
	 * Static record of the drawer position last handled by the click listener, set for entry 1,
	 * logout and the default branches, not for share, help or feedback.
	 */
	public static int countPosition;
String strUserId=null;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * A label's index is the position used by DrawerItemClickListener, selectItem and
	 * MyAdapter1.getView, so inserting or reordering an entry means updating all three.
	 */
	private ArrayList<String> mDrawerLabels;
	/**
	 * Must be present in the "Image" store before this activity runs, since UserType.equals(...)
	 * is called on it in several places; "user" selects the 13-entry menu and any other value the
	 * 10-entry one.
	 */
	String UserType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_CUSTOM_TITLE has to be requested before setContentView and the title layout set
		// after it, which is why the title widgets are looked up only afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.home_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);



		// Loads the profile fields that the header row and the menu choice depend on; onResume
		// re-reads the same keys.
		prefs = getSharedPreferences("Image", Context.MODE_PRIVATE);
		firstname = prefs.getString("FirstName", null);
		lastname = prefs.getString("LastName", null);
		strUserId = prefs.getString("UserId",null);
		email = prefs.getString("Email", null);
		userImage = prefs.getString("User_Image", null);
		UserType = prefs.getString("UserType", null);
		handle = (ImageButton) findViewById(R.id.handles);
		// These title widgets live in the custom title layout installed on the window, not in
		// home_screen.
		textitle = (TextView) getWindow().findViewById(R.id.txttillte);
		btnBack = (ImageButton) getWindow().findViewById(R.id.imgbuttontitle);
		btnRefresh = (ImageButton) getWindow().findViewById(R.id.btnRefresh);
		txtNotificationCount = (TextView) findViewById(R.id.btnNotificationCount);
		btnNotification = (ImageButton) getWindow().findViewById(R.id.btnNotification);
		btnAddFriends = (Button) getWindow().findViewById(R.id.btnAddFriends);
		requestcount = (TextView) getWindow().findViewById(R.id.requestcount);

		// Both start as the activity's own title; the overridden setTitle later replaces mTitle
		// with the current screen name.
		mTitle = mDrawerTitle = getTitle();


		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);


		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerLabels = new ArrayList<String>();
		// The two menus number the same screens differently; for example "Create Issue" is
		// position 4 for users and "Create Views" is position 3 otherwise, and both open
		// CreateIssueFragment.
		if (UserType.equals("user")) {

			// Position 0 is the profile header; string concatenation turns a missing first or last
			// name into the text "null".
			mDrawerLabels.add(" " + firstname + " " + lastname); // 0
			mDrawerLabels.add("Issues List"); // 1
			mDrawerLabels.add("My Issues"); // 2
			mDrawerLabels.add("Edit Profile"); // 3
			mDrawerLabels.add("Create Issue"); // 4
			mDrawerLabels.add("My Friends"); // 5
			mDrawerLabels.add("Follow Leaders"); // 6
			mDrawerLabels.add("Leader Rating"); //7
			mDrawerLabels.add("Settings"); //8
			mDrawerLabels.add("Share Janta Choupal with friends"); //9
			mDrawerLabels.add("Help"); //10
			mDrawerLabels.add("FeedBack"); //11
			mDrawerLabels.add("Logout"); //12
		} else {
			mDrawerLabels.add(" " + firstname + " " + lastname); // 0
			mDrawerLabels.add("View List"); // 1
			mDrawerLabels.add("My Views"); // 2
			mDrawerLabels.add("Create Views"); // 3
			mDrawerLabels.add("My Friends"); // 4
			mDrawerLabels.add("Leader Rating"); //5
			mDrawerLabels.add("Settings"); //6
			mDrawerLabels.add("Share Janta Choupal with friends"); //7
			mDrawerLabels.add("Help"); //8
			mDrawerLabels.add("Logout"); //9
		}
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerList.setAdapter(new MyAdapter1(HomeActivity.this, mDrawerLabels));

		// Only a fresh start opens entry 1; when the activity is recreated, the FragmentManager
		// restores the fragment that was shown before.
		if (savedInstanceState == null) {
			selectItem(1);
		}
		// The handle toggles the drawer and hides itself while the drawer is open, so it does not
		// sit over the menu.
		handle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closing puts the handle back; opening first hides the keyboard and the handle.
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
					handle.setVisibility(View.VISIBLE);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the drawer slides over the content; the drawer
					// layout's window token serves whether or not a view has focus.
					imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
					handle.setVisibility(View.GONE);
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});

		// Shows or hides the handle from where the touch lands relative to half the screen width.
		// For example, on a 1080-pixel-wide screen, a touch at x=700 with the drawer closed is
		// past 540 and hides the handle. Returning false lets the layout go on handling the event.
		mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				float dHeight = displaymetrics.heightPixels;
				float dwidth = displaymetrics.widthPixels;
				float x = event.getX();
				float x1 = v.getX();

				// v.getX() is the drawer layout's own left position, so a layout at 0 always gets
				// its handle shown before the half-width checks.
				if (x1 == 0f)
					handle.setVisibility(View.VISIBLE);

				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					if (x < dwidth / 2) {
						handle.setVisibility(View.VISIBLE);
					}
				} else {
					if (x > dwidth / 2) {
						handle.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});


		// The title back button duplicates the handle's toggle.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					handle.setVisibility(View.VISIBLE);
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
					handle.setVisibility(View.GONE);
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});

		// Only one URL is passed; a null, malformed or unreachable URL makes downloadImage return
		// null instead of throwing.
		GetXMLTask task = new GetXMLTask();
		task.execute(new String[] { userImage});

		// Marks the home screen as the current one in the default preferences; clearDataImage
		// later rewrites this key to "SplashScreen".
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit();
		e.putString("ActivityName", "HomeScreen");

		e.commit();

	}
	@Override
	protected void onResume() {
		super.onResume();

		// Re-read so values changed while the activity was paused are used. mDrawerLabels was
		// built in onCreate, so the header name label is not refreshed here.
		prefs = getSharedPreferences("Image", Context.MODE_PRIVATE);
		firstname = prefs.getString("FirstName", null);
		lastname = prefs.getString("LastName", null);
		strUserId =prefs.getString("UserId",null);
		email = prefs.getString("Email", null);
		userImage = prefs.getString("User_Image", null);
		UserType = prefs.getString("UserType", null);
		// Records "HomeScreen" under "activityss" in the "activitys" store.
		activityPrefs = getSharedPreferences("activitys",Context.MODE_PRIVATE);
		activityEditor = activityPrefs.edit();
		activityEditor.putString("activityss", "HomeScreen");
		activityEditor.commit();
		// Editor.clear() after commit() only marks the editor; with no later commit nothing stored
		// is removed. The same pattern recurs throughout this class.
		activityEditor.clear();

		// A new adapter rebuilds every row, so the header picks up the re-read email and the
		// latest bitmaps.
		mDrawerList.setAdapter(new MyAdapter1(HomeActivity.this, mDrawerLabels));
		// A non-empty "last_activity" reopens a screen. A user with flags "CreateIssue" gets
		// selectItem(4) (Create Issue), a user with any other flag gets selectItem(3) (Edit
		// Profile), and other user types are reopened only for "CreateIssue", via selectItem(3)
		// (Create Views).
		String lastActivity = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("last_activity", "");

		String lastActivityFlags = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("flags", "");


		// Drawer clicks call clearDataImage, which empties these keys, so the reopening repeats on
		// each resume only until another entry is picked.
		if (lastActivity.length()!=0) {
			if (UserType.equals("user")) {
				if (lastActivityFlags.equals("CreateIssue")) {
					selectItem(4);
				} else {
					selectItem(3);
				}
			} else {
				if (lastActivityFlags.equals("CreateIssue")) {
					selectItem(3);
				}
			}
		}


	}



	/**
	 * Builds a share chooser limited to text/plain send targets whose package name contains
	 * "whatsapp" or "mms". With three matches, the first becomes the chooser's main intent and the
	 * other two go in as EXTRA_INITIAL_INTENTS. With no match, nothing is started and the user
	 * sees nothing.
	 */
	public void onShareClick(String str) {

		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
				shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				Log.i("Package Name", packageName);
				if (packageName.contains("whatsapp")
						|| packageName.contains("mms")) {
					Intent intent = new Intent();
					// Each target is pinned by both component and package, so the chooser lists
					// exactly these activities rather than every app that handles text/plain.
					intent.setComponent(new ComponentName(packageName,
							resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");

					intent.putExtra(android.content.Intent.EXTRA_TEXT, str);

					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Subject");
					intent.setPackage(packageName);

					targetShareIntents.add(intent);
				}
			}
			if (!targetShareIntents.isEmpty()) {
				// remove(0) takes the first target out of the list, so it is not offered twice
				// when the rest are added as initial intents.
				Intent chooserIntent = Intent.createChooser(
						targetShareIntents.remove(0), "Choose app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
			return;

		}
	}

	/**
	 * Maps a tapped position to a screen or an action according to UserType. Every click first
	 * resets the shared photo state and the pending-reopen keys, and shows the handle again.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			clearDataImage();
			handle.setVisibility(View.VISIBLE);

			if (UserType.equals("user")) {
				// User menu: 9 shares the app text, 10 opens help, 11 starts a feedback email, 12
				// asks to log out, and every other position goes to selectItem.
				if (position == 1) {
					countPosition = position;
					selectItem(position);
				} else if (position == 10) {

					Intent in = new Intent(HomeActivity.this, HelpMeActivity.class);
					startActivity(in);
					overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
				}
				else if (position == 9) {
					String val = "Checkout exciting mobile application Janta Choupal for raising and managing issues in your ward download it from this link \nhttps://play.google.com/store/apps/details?id=com.obnenia";

					onShareClick(val);
				}
				else if (position == 11) {
					// A mailto URI with ACTION_SENDTO limits the chooser to email apps; only the
					// subject is prefilled.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto",
							"feedback@app.example", null));

					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
					startActivity(Intent.createChooser(emailIntent, "Send email..."));

				}

				else if(position==12)
				{

					countPosition = position;
					// The logout dialog cannot be dismissed by touching outside it, so the user
					// has to pick one of its two buttons.
					final Dialog dialog = new Dialog(HomeActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.logout_screen);
					dialog.setCanceledOnTouchOutside(false);
					Button btn_ok=(Button)dialog.findViewById(R.id.btnLogoutDone);
					Button btn_cancel=(Button)dialog.findViewById(R.id.btnLogoutcancel);
					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Logout blanks only the stored login email and password in the
							// "Image" store; the other profile keys remain.
							pref = getSharedPreferences("Image",Context.MODE_PRIVATE);
							editor = prefs.edit();
							editor.putString("LoginEmail", "");
							editor.putString("LoginPassword", "");
							editor.commit();
							editor.clear();
							Intent welcomeIntent = new Intent(HomeActivity.this, BaseActivity.class);
							// CLEAR_TOP finishes any activities above an existing BaseActivity in
							// the task, and finish() then removes this one.
							welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(welcomeIntent);
							dialog.dismiss();
							finish();

						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

				else {
					countPosition = position;
					selectItem(position);
				}
			} else {
				// Other menu: 7 opens an SMS share, 8 opens help, 9 asks to log out, and every
				// other position goes to selectItem.
				if (position == 1) {
					countPosition = position;
					selectItem(position);
				} else if (position == 7) {
					String val = "Checkout exciting mobile application Janta Choupal for raising and managing issues in your ward download it from this link \nhttp://www.app.example";

					// An ACTION_VIEW intent with the mms-sms type and an "sms_body" extra hands
					// the text to whatever messaging app handles that type.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", val);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				}else if (position == 8) {
					Intent in = new Intent(HomeActivity.this, HelpMeActivity.class);

					startActivity(in);
					overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);

				}

				else if (position == 9) {
					countPosition = position;

					final Dialog dialog = new Dialog(HomeActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setContentView(R.layout.logout_screen);
					Button btn_ok=(Button)dialog.findViewById(R.id.btnLogoutDone);
					Button btn_cancel=(Button)dialog.findViewById(R.id.btnLogoutcancel);
					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							pref = getSharedPreferences("Image",Context.MODE_PRIVATE);
							editor = prefs.edit();
							editor.putString("LoginEmail", "");
							editor.putString("LoginPassword", "");
							editor.commit();
							editor.clear();
							Intent welcomeIntent = new Intent(HomeActivity.this, BaseActivity.class);
							welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(welcomeIntent);
							dialog.dismiss();

							finish();

						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					countPosition = position;
					selectItem(position);
				}
			}

		}
	}

	/**
	 * Each case writes the "issues" key in the "issue" store ("" for the two list screens, "o" for
	 * the rest), picks a fragment and title, and sets the five title-bar widgets. Only list
	 * screens show refresh and notifications, only the friends screen shows add-friends, and
	 * requestcount is always hidden. A case with no fragment (user 10 and 11, other 8, default)
	 * still changes the title and widgets but leaves the content and the drawer as they were.
	 */
	private void selectItem(int position) {
		// update the main content by replacing the fragments
		Fragment fragment = null;
		SharedPreferences issuePrefs = getSharedPreferences("issue",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = issuePrefs.edit();
		if (UserType.equals("user")) {
			switch (position) {
				// Issue List
				case 1:
					// The list screens clear the photo holder again, so a half-made attachment
					// does not survive into them even when reached through onCreate or onResume.
					clearDataImage();
					editor.putString("issues", "");
					editor.commit();
					editor.clear();
					fragment = new IssueListFragment();
					setTitle("Issue List");

					btnNotification.setVisibility(View.VISIBLE);
					txtNotificationCount.setVisibility(View.VISIBLE);
					btnRefresh.setVisibility(View.VISIBLE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// My Issue List
				case 2:
					clearDataImage();
					editor.putString("issues", "");
					editor.commit();
					editor.clear();
					fragment = new MyIssueListFragment();
					setTitle("My Issue List");
					btnRefresh.setVisibility(View.VISIBLE);
					btnNotification.setVisibility(View.VISIBLE);
					txtNotificationCount.setVisibility(View.VISIBLE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// Edit Profile
				case 3:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new UserProfileFragment();
					setTitle("Edit Profile");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// Create Issue
				case 4:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new CreateIssueFragment();
					setTitle("Create Issue");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// My Friend List
				case 5:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new FriendListFragment();
					setTitle("Friend List");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.VISIBLE);
					requestcount.setVisibility(View.GONE);
					break;
				// Follow Leader
				case 6:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new FollowLeadersFragment();
					setTitle("Follow Leaders");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				case 7:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new LeadersListFragment();
					setTitle("Leader Rating");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;


				case 8:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new SettingsFragment();
					setTitle("Settings");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;

				// Position 9 opens SettingsFragment under the title "Share".
				case 9:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new SettingsFragment();
					setTitle("Share");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;


				// No fragment is assigned here, so the method ends in the error-log branch below
				// after the title has already changed to "Help".
				case 10:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					setTitle("Help");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;

				case 11:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					setTitle("Feed");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		} else {
			switch (position) {
				// Issue List
				case 1:
					clearDataImage();
					editor.putString("issues", "");
					editor.commit();
					editor.clear();
					fragment = new IssueListFragment();
					setTitle("View List");
					btnRefresh.setVisibility(View.VISIBLE);
					btnNotification.setVisibility(View.VISIBLE);
					txtNotificationCount.setVisibility(View.VISIBLE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);

					break;
				// My Issue List
				case 2:
					clearDataImage();
					editor.putString("issues", "");
					editor.commit();
					editor.clear();
					fragment = new MyIssueListFragment();
					setTitle("My Views List");
					btnRefresh.setVisibility(View.VISIBLE);
					btnNotification.setVisibility(View.VISIBLE);
					txtNotificationCount.setVisibility(View.VISIBLE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// Create Issue
				case 3:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new CreateIssueFragment();
					setTitle("Create Views");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;
				// My Friend List
				case 4:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new FriendListFragment();
					setTitle("Friend List");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.VISIBLE);
					requestcount.setVisibility(View.GONE);
					break;

				case 5:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new LeadersListFragment();
					setTitle("Leader Rating");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;


				case 6:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new SettingsFragment();
					setTitle("Settings");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;


				case 7:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					fragment = new SettingsFragment();
					setTitle("Share");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;


				case 8:
					editor.putString("issues", "o");
					editor.commit();
					editor.clear();
					setTitle("Help");
					btnRefresh.setVisibility(View.GONE);
					btnNotification.setVisibility(View.GONE);
					txtNotificationCount.setVisibility(View.GONE);
					btnAddFriends.setVisibility(View.GONE);
					requestcount.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		}

		if (fragment != null) {

			FragmentManager fragmentManager = getFragmentManager();
			// replace() drops whatever fragment was in content_frame. The commit is carried out
			// asynchronously, after this method returns.
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

			// update selected item, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}
	/**
	 * Resets the shared PhotoCaptureSuport video path and images to null, and empties
	 * "last_activity" and "flags", which stops onResume from reopening a screen. "ActivityName" is
	 * set to "SplashScreen".
	 */
	public void clearDataImage()
	{
		PhotoCaptureSuport.getInstance().setVideoPath(null);
		PhotoCaptureSuport.getInstance().setImageCreateIssue(null);
		PhotoCaptureSuport.getInstance().setImage(null);

		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit();
		e.putString("last_activity", "");
		e.putString("ActivityName", "SplashScreen");
		e.putString("flags", "");
		e.commit();
		e.clear();
	}
	/**
	 * Writes into the custom title TextView instead of calling the superclass method; textitle
	 * must already be found, which onCreate does before its first selectItem.
	 */
	@Override
	public void setTitle(CharSequence title) {

		mTitle = title;

		textitle.setText(mTitle);
	}

	/**
	 * Inflates a new row for every call (convertView is ignored) and gives every item id 0.
	 * Position 0 is the header with picture, email and divider; every other row shows only its
	 * label, with the header widgets hidden. Padding depends on screen size: above 1200 pixels
	 * high and 700 wide, for example 720x1280, rows get 20/30 padding, while a 480x800 screen gets
	 * 0/15.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private Context context;
		private ArrayList<String> stringArray;
		LayoutInflater li;

		public MyAdapter1(Context _context, ArrayList<String> arr) {
			stringArray = arr;
			context = _context;
			li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return stringArray.size();
		}

		@Override
		public Object getItem(int position) {
			return stringArray.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// Each call also reassigns the activity field imgProfile, so that field ends up
			// pointing at the image of the row built last.
			View view = ((Activity) context).getLayoutInflater().inflate(R.layout.drawer_list_item, null);
			String label = stringArray.get(position);

			TextView menuitem = (TextView) view.findViewById(R.id.txt_person_name);
			TextView menuemail = (TextView) view.findViewById(R.id.txt_person_email);
			View viewlistitem = (View) view.findViewById(R.id.viewlistitem);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int dHeight = displaymetrics.heightPixels;
			int dwidth = displaymetrics.widthPixels;
			imgProfile = (ImageView) view.findViewById(R.id.imag);
			// The image opens PreviewActivity with the stored picture URL; it is hidden on every
			// row but the header, so only the header's image can be tapped.
			imgProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent i = new Intent(HomeActivity.this,
							PreviewActivity.class);
					i.putExtra("previewtype", "image");
					i.putExtra("url", userImage);
					startActivity(i);
					overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);

				}

			});
			if (UserType.equals("user")) {
				// Raw pixel sizes decide the layout; on the large branch the label is set up
				// front, before the per-position blocks.
				if (dHeight > 1200 && dwidth > 700) {
					menuitem.setText(label);

					if (position == 0) {
						imgProfile
								.setScaleType(ImageView.ScaleType.FIT_XY);
						viewlistitem.setVisibility(View.VISIBLE);
						menuitem.getText().toString().split(" ");
						menuemail.setText(" " + email);
						menuitem.setText(label);
						// setTextSize with a bare float uses scaled pixels, so the header name is
						// 14sp.
						menuitem.setTextSize(14);
						// Picture priority: the bitmap captured in UserProfileFragment first, then
						// the downloaded userBitmap, then the loading drawable while the download
						// is pending or failed.
						if ((UserProfileFragment.userCaptureBitmap == null)) {
							if ((userBitmap == null)) {
								imgProfile
										.setImageResource(R.drawable.loading);
							} else {
								imgProfile.setImageBitmap(userBitmap);

							}

						} else {
							imgProfile
									.setImageBitmap(UserProfileFragment.userCaptureBitmap);
						}

					}

					if (position == 1) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);

						imgProfile.setVisibility(View.GONE);
						menuitem.setText(label);

					}

					if (position == 2) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 3) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 4) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 5) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 6) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 7) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 8) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 9) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 10) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 11) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 12) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);

						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
				}

				else {
					if (position == 0) {
						imgProfile
								.setScaleType(ImageView.ScaleType.FIT_XY);
						if ((UserProfileFragment.userCaptureBitmap == null)) {
							if ((userBitmap == null)) {
								imgProfile
										.setImageResource(R.drawable.loading);
							} else {
								imgProfile.setImageBitmap(userBitmap);

							}

						} else {
							imgProfile
									.setImageBitmap(UserProfileFragment.userCaptureBitmap);
						}
						menuitem.getText().toString().split(" ");
						menuemail.setText(" " + email);
						menuitem.setText(label);
						viewlistitem.setVisibility(View.VISIBLE);
						menuitem.setTextSize(14);
					}

					if (position == 1) {
						menuitem.setPadding(0, 15, 0, 15);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);

						imgProfile.setVisibility(View.GONE);
						menuitem.setText(label);
					}
					if (position == 2) {

						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 3) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 4) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 5) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 6) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 7) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 8) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 9) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 10) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 11) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 12) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
				}
			} else {
				// The non-user menu has only positions 0 to 9, so no blocks beyond 9 are needed
				// here.
				if (dHeight > 1200 && dwidth > 700) {
					menuitem.setText(label);

					if (position == 0) {
						imgProfile
								.setScaleType(ImageView.ScaleType.FIT_XY);
						if ((UserProfileFragment.userCaptureBitmap == null)) {
							if ((userBitmap == null)) {
								imgProfile
										.setImageResource(R.drawable.loading);
							} else {
								imgProfile.setImageBitmap(userBitmap);

							}

						} else {
							imgProfile
									.setImageBitmap(UserProfileFragment.userCaptureBitmap);
						}
						menuitem.getText().toString().split(" ");
						menuemail.setText(" " + email);
						viewlistitem.setVisibility(View.VISIBLE);
						menuitem.setText(label);
						menuitem.setTextSize(14);
					}

					if (position == 1) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);


						imgProfile.setVisibility(View.GONE);
						menuitem.setText(label);
					}

					if (position == 2) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 3) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 4) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 5) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);

						menuitem.setText(label);
						viewlistitem.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
					}

					if (position == 6) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);

						menuitem.setText(label);
						viewlistitem.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 7) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);

						menuitem.setText(label);
						viewlistitem.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 8) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);

						menuitem.setText(label);
						viewlistitem.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 9) {
						menuitem.setPadding(20, 30, 20, 30);
						menuemail.setVisibility(View.GONE);

						menuitem.setText(label);
						viewlistitem.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
					}
				}

				else {
					if (position == 0) {
						imgProfile
								.setScaleType(ImageView.ScaleType.FIT_XY);
						if ((UserProfileFragment.userCaptureBitmap == null)) {
							if ((userBitmap == null)) {
								imgProfile
										.setImageResource(R.drawable.loading);
							} else {
								imgProfile.setImageBitmap(userBitmap);

							}

						} else {
							imgProfile
									.setImageBitmap(UserProfileFragment.userCaptureBitmap);
						}
						menuitem.getText().toString().split(" ");
						menuemail.setText(" " + email);
						viewlistitem.setVisibility(View.VISIBLE);
						menuitem.setText(label);
						menuitem.setTextSize(14);
					}

					if (position == 1) {
						menuitem.setPadding(0, 15, 0, 15);
						menuemail.setVisibility(View.GONE);
						imgProfile.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setText(label);
					}
					if (position == 2) {

						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 3) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 4) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 5) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}


					if (position == 6) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}

					if (position == 7) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}

					if (position == 8) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
					if (position == 9) {
						menuemail.setVisibility(View.GONE);
						viewlistitem.setVisibility(View.GONE);
						menuitem.setPadding(0, 15, 0, 15);
						menuitem.setText(label);
						imgProfile.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

	}



	/**
	 * Back never leaves directly: with flag_back_btn set, the user confirms in a dialog first.
	 */
	@Override
	public void onBackPressed() {
		if (HomeActivity.flag_back_btn == true) {

			final Dialog dialog = new Dialog(HomeActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.exit_xml);


			Button btncancel = (Button) dialog.findViewById(R.id.btnexitcancel);
			Button btnExitDone = (Button) dialog.findViewById(R.id.btnexitDone);

			btncancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			btnExitDone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					// ACTION_MAIN with CATEGORY_HOME brings the launcher forward, and finish()
					// then closes this activity.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

			dialog.show();

		}
	}

	/**
	 * Downloads the profile picture off the main thread and installs it on the main thread. When
	 * given several URLs, it returns only the last one's bitmap.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;

			for (String url : urls) {
				bitmap = downloadImage(url);
			}
			return bitmap;


		}

		// Sets the Bitmap returned by doInBackground
		@Override
		protected void onPostExecute(Bitmap bitresult) {

			// If imgProfile is still null because no row has been built, the NullPointerException
			// skips the storing and the adapter rebuild as well.
			try {
				imgProfile.setImageBitmap(bitresult);
				imageEncoded = encodeTobase64(bitresult);

				// Saves the base64 picture under "user" in the "can" store.
				SharedPreferences pref = getSharedPreferences("can", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("user",imageEncoded);
				editor.commit();
				editor.clear();
				// The adapter is rebuilt because imgProfile may not be the header's image. The
				// new header reads userBitmap, which encodeTobase64 has just set.
				mDrawerList.setAdapter(new MyAdapter1(HomeActivity.this, mDrawerLabels));
			}catch (NullPointerException ne){

			}
		}

		/**
		 * Stretches the image to exactly 200x200 whatever its aspect ratio; an 800x600 image is
		 * squeezed horizontally. It compresses to JPEG at quality 100 and base64-encodes with
		 * DEFAULT flags, which insert line breaks. A null image throws inside the try and returns
		 * the previous imageEncoded unchanged.
		 */
		public String encodeTobase64(Bitmap image)
		{
			Bitmap scaled = image;
			try {
				scaled = Bitmap.createScaledBitmap(scaled, 200, 200, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				userBitmap = scaled;
				byte[] b = baos.toByteArray();
				imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

			}catch (NullPointerException ne){

			}


			return imageEncoded;
		}
		/**
		 * Base64.DEFAULT matches the encoder. Running out of memory or a null input
		 * gives null, and decodeByteArray also returns null for bytes that are not an image.
		 */
		public Bitmap decodeBase64(String input)
		{
			Bitmap bitmap=null;
			try {
				byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
			} catch(OutOfMemoryError | NullPointerException error)
			{
				bitmap=null;
			}
			return bitmap;
		}
		/**
		 * inSampleSize 4 decodes at a quarter of each dimension, so a 1600x1200 image arrives as
		 * 400x300. When getHttpConnection returns null, decoding yields null and the
		 * NullPointerException from close() is caught, leaving the result null.
		 */
		public Bitmap downloadImage(String url) {
			Bitmap bitmap=null;
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();

			bmOptions.inSampleSize = 4;
			try {
				InputStream stream = getHttpConnection(url);
				try {
					bitmap = BitmapFactory.decodeStream(stream,null,bmOptions);
				} finally {
					stream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}catch(OutOfMemoryError | NullPointerException ne){

			}
			return bitmap;
		}
		/**
		 * Returns the body stream only for HTTP 200; any other code disconnects and returns null.
		 * A URL that is not HTTP fails the cast, and any error after opening is printed and also
		 * gives null. Errors from new URL or openConnection propagate as IOException to
		 * downloadImage.
		 */
		private InputStream getHttpConnection(String urlString)
				throws IOException {
			InputStream stream = null;
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();

			try {
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
				} else {
					httpConnection.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return stream;
		}
	}

}
