/*
 * Shows the user's friends in a searchable list and lets the user remove a friend or pick a user
 * type to browse for more. On creation the fragment reads the user id from the "Image"
 * preferences, sets up the views and, when the network is reachable, sends a friendList request.
 * requestFinished parses the reply into four index-aligned lists (name, image, location, id) that
 * MyAdapter renders. Typing in the search box copies matching entries into a second set of aligned
 * lists and swaps in a new adapter over them. A delete tapped in a row sends a deleteFriend
 * request whose reply returns through the same requestFinished handler and rebuilds the list.
 */
package com.obnenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenia.R;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AppsUserActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;
import com.obnenia.home.PreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FriendListFragment extends Fragment implements RequestReceiver {
	View rootView;
	EditText edtName = null;
	ListView friendListView;
	MyAdapter adapter;
	/**
	 * Selects the branch taken in requestFinished; initData sets it to 1 before each friendList
	 * request.
	 */
	int flag = 1;
	int textlength = 0;
	/**
	 * Four parallel lists with one entry per friend at the same index in each; every add, in
	 * requestFinished and in the filter, appends to all four together so one position always reads
	 * a consistent row.
	 */
	private ArrayList<String> friendname = new ArrayList<String>();
	private ArrayList<String> friendimage = new ArrayList<String>();
	private ArrayList<String> friendsId = new ArrayList<String>();
	ArrayList<String> location = new ArrayList<String>();
	/**
	 * Filtered copies of the four lists above, refilled on every keystroke and kept aligned the
	 * same way.
	 */
	private ArrayList<String> Fnameshort = new ArrayList<String>();
	private ArrayList<String> FimageShort = new ArrayList<String>();
	ArrayList<String> locationsort = new ArrayList<String>();
	private ArrayList<String> idsort = new ArrayList<String>();
	/**
	 * Labels shown in the user-type dialog and, at the same index, the code sent to
	 * AppsUserActivity.
	 */
	ArrayList<String>arrUserType=new ArrayList<String>();
	ArrayList<String>arrUserItemType=new ArrayList<String>();
	RelativeLayout loader = null;
	TextView nouser;
	SharedPreferences prefs = null;
	String strUserId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.freinds_list_screen, container,
				false);
		// Set true here, then false by initData while its request is pending; requestFinished sets
		// it true again once the reply is handled.
		HomeActivity.flag_back_btn=true;
		prefs = getActivity().getSharedPreferences("Image",
				Context.MODE_PRIVATE);
		// Null when no id has been stored; the value is sent as the userid parameter of each
		// request.
		strUserId = prefs.getString("UserId", null);
		initViews();
		initData();

		return rootView;
	}

	public void initViews() {
		friendListView = (ListView) rootView
				.findViewById(R.id.lstFriendsList);
		loader = (RelativeLayout) rootView.findViewById(R.id.lose);

		edtName = (EditText) rootView.findViewById(R.id.edtFreindsSearch);

		nouser = (TextView) rootView.findViewById(R.id.nouser);

		 edtName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					textlength = edtName.getText().length();
					// The filtered lists are emptied first so each keystroke filters the full list
					// afresh rather than the previous result.
					Fnameshort.clear();
					FimageShort.clear();
					locationsort.clear();
					idsort.clear();
					// With empty text every name matches the zero-length prefix below, so the
					// filtered adapter set at the end shows the full list as well.
					if (s.length() == 0) {
						adapter = new MyAdapter(getActivity(),friendname, friendimage,location,friendsId);
						friendListView.setAdapter(adapter);
					}
					// keep entries whose name starts with the typed text
					for (int i = 0; i < friendname.size(); i++) {

						// A name shorter than the typed text cannot match and is skipped, which
						// also keeps subSequence in bounds. Example: typing "jo" takes "Jo" from
						// "John Smith", compares it ignoring case and keeps the row.
						if (textlength <= friendname.get(i).length()) {
							if (edtName
									.getText()
									.toString()
									.equalsIgnoreCase(
											(String) friendname.get(i).subSequence(0, textlength))) {
								Fnameshort.add(friendname.get(i));
								FimageShort.add(friendimage.get(i));
								locationsort.add(location.get(i));
								idsort.add(friendsId.get(i));

							}
						}

					}
					// With no match the label is shown over the emptied list.
					if (Fnameshort.size() == 0) {
						nouser.setVisibility(View.VISIBLE);
					} else {
						nouser.setVisibility(View.GONE);
					}
					// A local adapter over the filtered lists; the adapter field keeps pointing at
					// the full-list adapter.
					MyAdapter adapter = new MyAdapter(getActivity(),Fnameshort,FimageShort,locationsort,idsort);
					friendListView.setAdapter(adapter);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		// The add-friends button belongs to HomeActivity; its listener is set again each time this
		// fragment's view is created.
		HomeActivity.btnAddFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogShow();
			}
		});
	
	}
	public void dialogShow() {
		
		// Both type lists are rebuilt on each call, so opening the dialog repeatedly does not
		// append duplicates.
		arrUserType.clear();
		arrUserItemType.clear();
		arrUserType.add(0, "All app user");
		arrUserType.add(1, "My state user");
		arrUserType.add(2, "Ward user");
		arrUserItemType.add(0, "alluser");
		arrUserItemType.add(1, "stateuser");
		arrUserItemType.add(2, "warduser");
		
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not dismiss the dialog; tapping a list entry dismisses it before
		// AppsUserActivity starts.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.issuestitlelist);
		ListView lstviewIssue = (ListView) dialog.findViewById(R.id.title_issue);
		TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtDailogTitle);
		txtDailogTitle.setText("Select User Type");
		ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items, arrUserType);
		lstviewIssue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstviewIssue.setAdapter(issueAdapter);
		lstviewIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				dialog.dismiss();
				Intent in = new Intent(getActivity(), AppsUserActivity.class);
				// The tapped position indexes the code list, e.g. "Ward user" at position 2 sends
				// "warduser" as FreindsType.
				in.putExtra("FreindsType",arrUserItemType.get(pos).toString());
				startActivity(in);
				getActivity().overridePendingTransition(R.anim.slide_down_in,
						R.anim.slide_down_out);
			}
		});
		dialog.show();
	}
	public void initData() {
		
		NetReachability net = new NetReachability(getActivity());
		boolean netcheck = net.checkNetwrokRechablity();
		// Without a reachable network only the popup activity opens and no request is sent, so the
		// list stays empty.
		if (netcheck == false) {
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
		} else {
		flag = 1;
		HomeActivity.flag_back_btn=false;
		// The helper takes this fragment as its RequestReceiver, so the reply arrives in
		// requestFinished; the URL built from the added parameters is executed.
		WebserviceHelper web = new WebserviceHelper(FriendListFragment.this);
		web.addParam("action", "friendList");
		web.addParam("userid", strUserId);
		web.execute(new String[] { web.buildUrl() });
		}
	}

	@Override
	public void requestFinished(String result) {
		System.out.println(result);
		// The lists are cleared before parsing; MyAdapter holds these same list objects rather
		// than copies, so the current adapter's data empties too.
		friendname.clear();
		friendimage.clear();
		friendsId.clear();
		location.clear();
		try {
			/* Create the object of JSONObject */
			JSONObject jobj = new JSONObject(result);
			// The reply's "W" array holds a status object first and one friend object per later
			// element, so an array of three elements yields two friends.
			JSONArray res = jobj.getJSONArray("W");
			JSONObject statusjobj = res.getJSONObject(0);
			String status = statusjobj.getString("Status");
			

				if (flag == 1) {
					// Status "false" shows the no-friends popup and leaves the lists empty; a
					// status other than "true" or "false" changes neither the list nor the loader.
					if (status.equals("false")) {
						loader.setVisibility(View.GONE);
						HomeActivity.flag_back_btn = true;
						showss();
					} else if (status.equals("true")) {
						for (int i = 1; i < res.length(); i++) {
							JSONObject json_data = res.getJSONObject(i);
							// Name and last name are joined with a space, and city and state with
							// a comma and space, e.g. "A" and "B" give "A B".
							friendname.add(json_data.getString("name")
									+ " "
									+ json_data.getString("lastname"));
							friendimage.add(json_data.getString("image_url"));
							location.add(json_data.getString("city") + ", "
									+ json_data.getString("state"));
							friendsId.add(json_data.getString("id"));

						}

						adapter = new MyAdapter(getActivity(), friendname,
								friendimage, location, friendsId);
						friendListView.setAdapter(adapter);
						HomeActivity.flag_back_btn = true;
						loader.setVisibility(View.GONE);
					}
				} else if (flag == 2) {
					if (status.equals("false")) {
						loader.setVisibility(View.GONE);
						HomeActivity.flag_back_btn = true;
						showss();
					} else if (status.equals("true")) {
						for (int i = 1; i < res.length(); i++) {
							JSONObject json_data = res.getJSONObject(i);
							friendname.add(json_data.getString("name")
									+ " "
									+ json_data.getString("lastname"));
							friendimage.add(json_data.getString("image_url"));
							location.add(json_data.getString("city") + ", "
									+ json_data.getString("state"));
							friendsId.add(json_data.getString("id"));
						}
						adapter = new MyAdapter(getActivity(), friendname,
								friendimage, location, friendsId);
						friendListView.setAdapter(adapter);
						loader.setVisibility(View.GONE);
						HomeActivity.flag_back_btn = true;
					}
				}
				// setText notifies the TextWatcher above, which rebuilds the adapter over the full
				// list; with an empty list the no-user label becomes visible.
				edtName.setText("");
			
		} catch (JSONException e) {
			loader.setVisibility(View.GONE);
			HomeActivity.flag_back_btn = true;
			edtName.setText("");
			Log.e("Social Issue =", "Error parsing data " + e.toString());
		} catch (Exception e) {
			loader.setVisibility(View.GONE);
			HomeActivity.flag_back_btn = true;
			edtName.setText("");
			Log.e("Social Issue =", "Error in MyAccount. " + e.getMessage());
		}
	}

	/**
	 * Informational popup with a single OK button that dismisses it.
	 */
	public void showss() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.userpopup);
		TextView txtsms = (TextView) dialog.findViewById(R.id.txtmsg);
		TextView txtutilitytitle = (TextView) dialog
				.findViewById(R.id.txtutilitytitle);
		txtutilitytitle.setText("Friends");
		txtsms.setText("You have no friend yet");

		Button btnok = (Button) dialog.findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

/**
 * Renders rows by reading the passed-in lists by position; it keeps references to the caller's
 * lists, so later clears or adds to those lists change what it shows.
 */
public class MyAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater li;
		private ArrayList<String> Fname = new ArrayList<String>();
		private ArrayList<String> Fimage = new ArrayList<String>();
		private ArrayList<String> Flocation = new ArrayList<String>();
		private ArrayList<String> Fid;

		public MyAdapter(Context ctx, ArrayList<String> fnameList,
				ArrayList<String> fimageList,ArrayList<String> locationList,ArrayList<String> idList) {

			// These clears only touch the empty lists made by the field initialisers, which are
			// then replaced by the caller's lists.
			Fname.clear();
			Fimage.clear();
			Flocation.clear();
			Fname = fnameList;
			Fimage = fimageList;
			Flocation=locationList;
			Fid=idList;
			this.context = ctx;
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return Fname.size();
		}

		/**
		 * Rows are looked up by position only; the friend id for a row comes from Fid.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A fresh row is inflated on every call rather than reusing the view passed in.
			View row = ((Activity) context).getLayoutInflater().inflate(
					R.layout.friendlistitem, null);
			ImageView imgFreind = (ImageView) row
					.findViewById(R.id.imgfreindsetting);
			ImageView imgDelete = (ImageView) row
					.findViewById(R.id.imgfreindsdelete);

			TextView txtFreind = (TextView) row
					.findViewById(R.id.txtfreindsetting);
			TextView location=(TextView)row
					.findViewById(R.id.location);

			String label = Fname.get(position);
			location.setText(Flocation.get(position));
			 txtFreind.setText(label);

			// An image list shorter than the name list leaves the row without a picture instead of
			// failing.
			try {

				com.obnenia.helper.ImageLoader imageLoader = new com.obnenia.helper.ImageLoader(
						getActivity().getApplicationContext());
				System.out.println("imageeeee" + Fimage.get(position));
				imageLoader.DisplayImage(Fimage.get(position), imgFreind, "",
					null);

			} catch (IndexOutOfBoundsException e) {
			}
			// Tapping the picture opens PreviewActivity with this row's image URL.
			imgFreind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(getActivity(), PreviewActivity.class);
					i.putExtra("previewtype", "image");
					i.putExtra("url", Fimage.get(position));
					startActivity(i);
					}
			});
			imgDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The same reachability check as initData; without a network only the popup
					// opens and no confirmation is shown.
					NetReachability net = new NetReachability(getActivity());
					boolean netcheck = net.checkNetwrokRechablity();
					if (netcheck == false) {
						Intent i = new Intent(getActivity(),
								NetworkPopupActivity.class);
						startActivity(i);
					} else {

						final Dialog confirmDialog = new Dialog(getActivity());
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.setContentView(R.layout.exit_xml);

						Button btncancel = (Button) confirmDialog
								.findViewById(R.id.btnexitcancel);
						Button btnRemove = (Button) confirmDialog
								.findViewById(R.id.btnexitDone);
						TextView txtTitle = (TextView) confirmDialog
								.findViewById(R.id.txtTitle);

						TextView txtexit = (TextView) confirmDialog
								.findViewById(R.id.txtexit);
						txtTitle.setText("Remove Friend");
						txtexit.setText("Are you sure you want to remove this friend");
						btnRemove.setText("Yes");

						btncancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								confirmDialog.dismiss();
							}
						});

						btnRemove
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										confirmDialog.dismiss();
										// loader is made visible for the delete request and hidden
										// again in requestFinished when the status is "true" or
										// "false" or parsing fails.
										loader.setVisibility(View.VISIBLE);
										HomeActivity.flag_back_btn = false;
										WebserviceHelper web = new WebserviceHelper(
												FriendListFragment.this);
										web.addParam("action", "deleteFriend");
										web.addParam("userid", strUserId);
										// The id is read from the list this adapter was built
										// with, so in a filtered view it is the id of the tapped
										// row, not of the same position in the full list.
										web.addParam("id", Fid.get(position));
										// The reply comes back to requestFinished, which, with
										// flag still 1, rebuilds the list from the returned array.
										web.execute(new String[] { web
												.buildUrl() });

									}
								});
						confirmDialog.show();
					}
				}
			});
			return row;
		}
	}
}
