/*
 * Shows the app users returned by a "serachFriend" request for the friend type named in the
 * launching intent, lets the user tick rows, and sends the ticked ids in a "friendRequest" call.
 * Both requests answer through requestFinished, and the flag field tells it which one is pending:
 * 2 for the first search, 1 after Done. Names, ids, image URLs and check marks sit in parallel
 * lists that share one index. The search box builds prefix-filtered copies plus arrIndexSort,
 * which maps each filtered row back to its full-list index so that ticks made while filtering
 * still reach arrFinalChecks.
 */
package com.obnenia.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsUserActivity extends Activity implements RequestReceiver {

	Button btnAppsUserDone = null;
	MyAdapter adapter;
	EditText edtAppsUserSearch = null;
	ListView lstAppsUserList;

	String strSearch = null, strUserId = null;

	ImageView btnBack;

	int checkposward;

	SharedPreferences prefs;

	/**
	 * Length of the search text at the last change, used as the prefix length that each name is
	 * compared on.
	 */
	int textlength = 0;

	TextView txtNoUser = null;
	RelativeLayout loader = null;

	/**
	 * Filtered copies rebuilt on each search change. Entry k of each list describes the same row,
	 * and arrIndexSort holds that row's position in the full lists.
	 */
	ArrayList<String> arrFriendsListSort = new ArrayList<String>();
	ArrayList<String> arrImageListSort = new ArrayList<String>();
	ArrayList<String> arrSelectedSort = new ArrayList<String>();
	ArrayList<Integer> arrIndexSort = new ArrayList<Integer>();

	ArrayList<String> arrAppsUser = new ArrayList<String>();
	/**
	 * Parallel lists filled from the last successful reply, where entry i of each list is the same
	 * user. arrFinalChecks holds "1" for ticked and "0" for unticked, and Done reads it.
	 */
	ArrayList<String> arrFriendsList = new ArrayList<String>();
	ArrayList<String> arrSelectedFriends = new ArrayList<String>();
	ArrayList<String> arrFriendsid = new ArrayList<String>();
	ArrayList<String> arrImageList = new ArrayList<String>();
	ArrayList<String> arrFinalChecks = new ArrayList<String>();

	/**
	 * Tells requestFinished which request the next reply answers: 2 for the initial search, 1 for
	 * a friend request. It is set before each request is sent.
	 */
	int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_user_screen);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The user id comes from the "Image" preferences under "UserId". It is sent with every
		// request and is null if it was never stored.
		prefs = getSharedPreferences("Image", MODE_PRIVATE);
		strUserId = prefs.getString("UserId", null);

		// Views are found before initData, because the reply handler writes into the list and the
		// search box.
		initViews();
		initData();
		setListeners();
	}

	public void initViews() {

		txtNoUser = (TextView) findViewById(R.id.nouser);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		lstAppsUserList = (ListView) findViewById(R.id.lstAppsUserList);
		edtAppsUserSearch = (EditText) findViewById(R.id.edtAppsUserSearch);
		btnAppsUserDone = (Button) findViewById(R.id.btnAppsUserDone);
	}

	/**
	 * When offline, only the network popup opens and no search is sent, so the list stays empty.
	 */
	public void initData() {
		NetReachability net = new NetReachability(AppsUserActivity.this);
		boolean netcheck = net.checkNetwrokRechablity();
		if (netcheck == false) {
			Intent i = new Intent(AppsUserActivity.this,
					NetworkPopupActivity.class);
			startActivity(i);
		} else {
			strSearch = getIntent().getStringExtra("FreindsType");

			// Marks the coming reply as the search result, so that requestFinished fills the list
			// instead of treating the reply as a friend-request answer.
			flag = 2;

			loader = (RelativeLayout) findViewById(R.id.loa);
			loader.setVisibility(View.VISIBLE);
			WebserviceHelper helper = new WebserviceHelper(
					AppsUserActivity.this);
			helper.addParam("action", "serachFriend");
			helper.addParam("userid", strUserId);
			helper.addParam("type", strSearch);
			helper.execute(new String[] { helper.buildUrl() });
		}
	}

	public void setListeners() {
		for (int i = 0; i < arrAppsUser.size(); i++) {
			arrFriendsList.add(arrAppsUser.get(i));
		}

		btnAppsUserDone.setOnClickListener(layoutListener);
		btnBack.setOnClickListener(layoutListener);
		edtAppsUserSearch.addTextChangedListener(searchWatcher);
	}

	OnClickListener layoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				AppsUserActivity.this.finish();
				AppsUserActivity.this.overridePendingTransition(
						R.anim.slide_back_in, R.anim.slide_back_out);
				break;

			case R.id.btnAppsUserDone:

				// Set before any check, so the next reply is read as the friend-request answer.
				flag = 1;
				String friendIds = "";

				// Joins the ticked ids, each followed by a comma. For example, checks "1","0","1"
				// with ids 7, 9 and 12 give "7,12,".
				for (int j = 0; j < arrFriendsList.size(); j++) {
					if (arrFinalChecks.get(j).equals("1")) {
						friendIds = friendIds + arrFriendsid.get(j) + ",";
					}
				}

				if (friendIds.equals("")) {
					Toast.makeText(AppsUserActivity.this,
							"Please select friends", Toast.LENGTH_SHORT)
							.show();
				} else {
					NetReachability net = new NetReachability(
							AppsUserActivity.this);
					boolean netcheck = net.checkNetwrokRechablity();
					if (netcheck == false) {
						Intent i = new Intent(AppsUserActivity.this,
								NetworkPopupActivity.class);
						startActivity(i);

					} else {
						// Drops the last comma, so "7,12," is sent as "7,12". This branch is
						// reached only when at least one id was added, so the string is never
						// empty here.
						friendIds = friendIds.substring(0, friendIds.length() - 1);

						loader.setVisibility(View.VISIBLE);
						WebserviceHelper helper = new WebserviceHelper(
								AppsUserActivity.this);

						helper.addParam("action", "friendRequest");
						helper.addParam("userid", strUserId);
						helper.addParam("friendid", friendIds);
						helper.addParam("type", strSearch);
						helper.execute(new String[] { helper.buildUrl() });
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void requestFinished(String result) {
		System.out.println(result);

		// Runs before parsing, so even a reply that fails to parse empties the name list that the
		// current adapter shares.
		arrFriendsList.clear();

		try {

			JSONObject jsonObj = new JSONObject(result);
			// Element 0 of "W" carries Status. Any users follow from index 1, and each has name,
			// lastname, id and image_url.
			JSONArray res = jsonObj.getJSONArray("W");

			// After a friend request, a "false" status shows a no-users alert. A "true" status
			// reloads the list from the reply's users, with every tick reset to "0".
			if (flag == 1) {

				arrFriendsList.clear();
				arrFriendsid.clear();
				arrImageList.clear();
				arrFinalChecks.clear();
				arrSelectedFriends.clear();

				String status = res.getJSONObject(0).getString("Status");

				if (status.equals("false")) {
					loader.setVisibility(View.GONE);
					Intent i = new Intent(AppsUserActivity.this,
							AlertPopupActivity.class);
					i.putExtra("utilityTitle", "Add friends");
					i.putExtra("utilityMessage", "No users found");
					startActivity(i);
				} else if (status.equals("true")) {

					for (int i = 1; i < res.length(); i++) {
						JSONObject json_data = res.getJSONObject(i);
						arrFriendsList.add(json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						arrFriendsid.add(json_data.getString("id"));
						arrImageList.add(json_data.getString("image_url"));
						arrFinalChecks.add("0");
					}
					adapter = new MyAdapter(AppsUserActivity.this,
							arrFriendsList, arrImageList, arrFinalChecks);
					lstAppsUserList.setAdapter(adapter);
					loader.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							"Request send successfully ", Toast.LENGTH_SHORT)
							.show();
				}
			}

			else if (flag == 2) {

				// For the first search, a "false" status opens the no-users dialog, which closes
				// the screen. A "true" status fills the lists the same way the friend-request
				// branch does.
				arrFriendsList.clear();
				arrFriendsid.clear();
				arrImageList.clear();
				arrFinalChecks.clear();
				arrSelectedFriends.clear();

				String status = res.getJSONObject(0).getString("Status");

				if (status.equals("false")) {
					loader.setVisibility(View.GONE);
					showUsers();
				} else if (status.equals("true")) {

					for (int i = 1; i < res.length(); i++) {
						JSONObject json_data = res.getJSONObject(i);
						arrFriendsList.add(json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						arrFriendsid.add(json_data.getString("id"));
						arrImageList.add(json_data.getString("image_url"));
						arrFinalChecks.add("0");
					}
					adapter = new MyAdapter(AppsUserActivity.this,
							arrFriendsList, arrImageList, arrFinalChecks);
					lstAppsUserList.setAdapter(adapter);
					loader.setVisibility(View.GONE);
				}
			}

			// Clearing the search box runs the search watcher, which rebuilds the shown rows from
			// the fresh lists and drops any filter typed while the request was pending.
			edtAppsUserSearch.setText("");

		} catch (JSONException e) {

			// A reply that is not JSON, or that lacks "W" or "Status", opens the network popup and
			// hides the loader.
			Log.e("Social Issue =", "Error parsing data " + e.toString());
			startActivity(new Intent(AppsUserActivity.this, NetworkPopupActivity.class));
			loader.setVisibility(View.GONE);

		}

		catch (Exception e) {

			// Any other exception gets the same popup and also hides the loader.
			Intent i = new Intent(AppsUserActivity.this,
					NetworkPopupActivity.class);
			startActivity(i);

			Log.e("Social Issue =", "Error in MyAccount. " + e.getMessage());
			loader.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog cannot be cancelled with back, so its OK button is the only way out, and that
	 * button also closes this screen with the slide-back animation.
	 */
	public void showUsers() {

		final Dialog dialog = new Dialog(AppsUserActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.userpopup);

		TextView txtsms = (TextView) dialog.findViewById(R.id.txtmsg);
		TextView txtsmstitle = (TextView) dialog
				.findViewById(R.id.txtutilitytitle);
		txtsmstitle.setText("App Users !!");
		txtsms.setText("No user found !");

		Button btnok = (Button) dialog.findViewById(R.id.btnok);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppsUserActivity.this.finish();
				AppsUserActivity.this.overridePendingTransition(
						R.anim.slide_back_in, R.anim.slide_back_out);
			}
		});

		dialog.show();

	}

	/**
	 * Shows one row per name with an image and a check box. The lists it is given are used
	 * directly, so a tick written through NameListselects changes the caller's list.
	 */
	public class MyAdapter extends BaseAdapter {

		ArrayList<String> NameList = new ArrayList<String>();
		ArrayList<String> NameListID = new ArrayList<String>();
		ArrayList<String> NameListimage = new ArrayList<String>();
		ArrayList<String> NameListselects = new ArrayList<String>();

		private Context context;
		LayoutInflater li;
		int posii;

		public MyAdapter(Context _context, ArrayList<String> names,
				ArrayList<String> imageLists, ArrayList<String> select) {
			// These calls clear the adapter's own new, empty lists before the fields are pointed
			// at the caller's lists, so nothing the caller passed is emptied.
			NameList.clear();
			NameListID.clear();
			NameListimage.clear();
			NameListselects.clear();
			context = _context;
			NameList = names;
			NameListimage = imageLists;
			NameListselects = select;
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return NameList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		public View getView(final int position, View view, ViewGroup parent) {

			// A fresh row is inflated on each call and the recycled view is ignored, so the check
			// image is always set from the current list value.
			View itemView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.txtappusersetting, null);

			ImageView imgFreind = (ImageView) itemView
					.findViewById(R.id.imgappusersetting);

			final ImageView imgAdd = (ImageView) itemView
					.findViewById(R.id.imgbtnappuseradd);
			TextView txtFreind = (TextView) itemView
					.findViewById(R.id.txtappusersetting);

			// Values other than "0" and "1" leave the layout's own image in place.
			if (NameListselects.get(position).equals("0")) {
				imgAdd.setImageResource(R.drawable.cheack_box_blanck);

			} else if (NameListselects.get(position).equals("1")) {
				imgAdd.setImageResource(R.drawable.cheack_box_right);

			}

			String label = NameList.get(position);
			txtFreind.setText(label);

			ImageLoader imageLoader = new ImageLoader(
					getApplicationContext());
			imageLoader.DisplayImage(NameListimage.get(position), imgFreind, "", null);

			// The row may belong to a filtered list, so the matching full-list entry is found
			// through arrIndexSort; in the full list it is the row itself.
			imgAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (NameListselects.get(position).equals("0")) {
						NameListselects.set(position, "1");
						imgAdd.setImageResource(R.drawable.cheack_box_right);
						// Identity, not equality, decides filtered mode. For example, if full rows
						// 2 and 5 match the search, filtered row 1 writes to arrFinalChecks index
						// 5. arrSelectedSort holds only copies of the strings, which is why this
						// second write is needed.
						int fullIndex = NameList == arrFriendsListSort ? arrIndexSort.get(position) : position;
						arrFinalChecks.set(fullIndex, "1");

					} else if (NameListselects.get(position).equals("1")) {
						NameListselects.set(position, "0");
						imgAdd.setImageResource(R.drawable.cheack_box_blanck);
						int fullIndex = NameList == arrFriendsListSort ? arrIndexSort.get(position) : position;
						arrFinalChecks.set(fullIndex, "0");
					}
				}
			});
			return itemView;
		}
	}

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A name matches when its first textlength characters equal the typed text, ignoring
			// case. For example, "jo" matches "John Smith" but not "Bob Jones", and a name shorter
			// than the text is skipped.
			textlength = edtAppsUserSearch.getText().length();
			arrFriendsListSort.clear();
			arrImageListSort.clear();
			arrSelectedSort.clear();
			arrIndexSort.clear();

			// With empty text the full adapter is set first, but the loop below then matches every
			// name on the empty prefix. A filtered adapter holding all names, with arrIndexSort 0,
			// 1, 2 and so on, therefore replaces it.
			if (s.length() == 0) {

				adapter = new MyAdapter(AppsUserActivity.this, arrFriendsList,
						arrImageList, arrFinalChecks);
				lstAppsUserList.setAdapter(adapter);

			}
			for (int i = 0; i < arrFriendsList.size(); i++) {
				if (textlength <= arrFriendsList.get(i).length()) {
					if (edtAppsUserSearch.getText().toString()
							.equalsIgnoreCase(
									(String) arrFriendsList.get(i).subSequence(
											0, textlength))) {
						arrFriendsListSort.add(arrFriendsList.get(i));
						arrImageListSort.add(arrImageList.get(i));
						arrSelectedSort.add(arrFinalChecks.get(i));
						arrIndexSort.add(i);
					}
				}
			}

			// When nothing matches, the previous adapter stays in place under the message; told
			// of the change, a filtered one shows its now empty lists.
			if (arrFriendsListSort.size() == 0) {
				txtNoUser.setVisibility(View.VISIBLE);
				if (lstAppsUserList.getAdapter() != null)
					((BaseAdapter) lstAppsUserList.getAdapter()).notifyDataSetChanged();

			} else {

				txtNoUser.setVisibility(View.GONE);
				lstAppsUserList.setAdapter(new MyAdapter(AppsUserActivity.this,
						arrFriendsListSort, arrImageListSort, arrSelectedSort));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
