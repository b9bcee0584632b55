/*
 * Shows the signed-in user's own issues as a paged list with vote, comment, share and delete
 * actions; for user types other than "user" the same list is worded as views. It also keeps the
 * home screen's friend-request badge and request dialog up to date. Every server call builds a
 * WebserviceHelper with a reply(kind) receiver, and requestFinished branches on flag to parse the
 * "W" array: its first element carries Status and the later elements are data rows. Opening the
 * screen asks for the request count first, and that response resets paging and calls initData for
 * the first page; scrolling to the end asks for the next offset. Row actions save the row index in
 * the "Image" preferences under "pos" (or "posi" for comments) before sending, and the matching
 * handler reads it back to rebuild that row.
 */
package com.obnenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obnenia.R;
import com.obnenia.helper.Constant;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;
import com.obnenia.home.NotificationActivity;
import com.obnenia.home.PreviewActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "ViewHolder" })
@SuppressWarnings("unchecked")
public class MyIssueListFragment extends Fragment implements RequestReceiver {
	// The inflated issue_screen layout; every lookup of the list, loaders and the no-issues text
	// goes through it.
	private View rootView;
	// Selects how requestFinished parses a response. Each request sets it just before executing,
	// and reply() sets it back to that kind when the request's response arrives: 1 issue page,
	// 2 comment sent, 3 vote, 4 voters, 5 comments, 6/7 share, 8 friend requests, 9 accept, 10
	// request count, 11 comment edit, 12 delete.
	private int flag = 1;
	// Prefixed to an issue's mp4 path when the video is handed to an external player.
	private String serverurl = "";
	// Scratch map for building one issue row. Each parse or rebuild assigns a new map, so a row
	// already stored in issuelistarray is not edited in place.
	private HashMap<String, String> issueMap;
	// issuelistarray is the list SpecialAdapter binds to, so clearing it and calling
	// notifyDataSetChanged empties the screen. issuelikes holds the rows of whichever voter or
	// comment dialog was opened last, and the edit handlers index into it by position.
	private ArrayList<HashMap<String, String>> issuelistarray,
			issuelikes, issuelistarraymodify;
	private ListView createIssueList = null;
	private ListView friendRequestList = null;
	private RelativeLayout listvoteloader = null;
	private Dialog removeDialog = null;
	private RelativeLayout shareloader = null;
	private String strRequestCount = "";
	private Dialog commentDialog = null;
	private Dialog shares = null;
	private RelativeLayout sendcommentloader = null;
	private RelativeLayout moredata = null;
	// Becomes "no" once a response shows there are no further rows. onScroll only pages while it
	// is empty, and the flag 10 handler empties it again when the list is reset.
	private String nomorestr = "";
	private TextView txtmoredata = null;
	private VideoView videopreview1 = null;
	// pos is overwritten with the row being drawn each time SpecialAdapter.getView runs, so
	// response handlers read the acted-on row from the "pos" preference instead. selectedRow is
	// the row showissueList scrolls to.
	private int pos, selectedRow = 0;
	private Button like = null;
	private Button comment = null;
	private RelativeLayout below = null;
	private Button ubdate = null;
	private EditText edtupdate = null;
	// startlimit is the offset sent with each page request; it grows by 10 for every page that
	// contains rows.
	private int startlimit = 0, count = 1;
	private boolean addFooter = false;
	// Offset of the last page the server answered. onScroll only requests another page while it
	// differs from startlimit.
	private int startcheck = 0;
	// Set when a scroll triggers a page request and cleared when a page with rows arrives. It
	// stops repeated scroll events from sending the same request twice.
	private boolean flag_loading = false;
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	private String state = null;
	private String city = null;
	private String legislative = null;
	private ProgressBar loadingmoredata = null;
	private SpecialAdapter adapter = null;
	// friendid, friendname and friendimage are parallel lists filled by the flag 8 handler and
	// indexed by dialog row. selecttoadd holds "true" or "false" per row for the tick box, and
	// addfriend holds the ids the user has ticked, in the order they were ticked.
	private ArrayList<String> friendid = new ArrayList<String>();
	private ArrayList<String> friendname = new ArrayList<String>();
	private ArrayList<String> friendimage = new ArrayList<String>();
	private ArrayList<String> selecttoadd = new ArrayList<String>();
	private ArrayList<String> addfriend = new ArrayList<String>();
	private int getpos = 0;
	private ArrayList<String> personimage = new ArrayList<String>();
	private ArrayList<String> userimage = new ArrayList<String>();
	private ArrayList<String> issueimage = new ArrayList<String>();
	private String[] Url_Issue_Image = new String[0];
	private String[] Url_person_Image = new String[0];
	private String[] userimages = new String[0];
	// "Vote List" makes SpecialAdapter2 draw voter rows; any other value makes it draw comment
	// rows with an edit button.
	private String titles = "";
	private RelativeLayout addfriendloader = null;
	private ListView listvote = null;
	private TextView noissues = null;
	private TextView countVote = null;
	private TextView countComment = null;
	private RelativeLayout loadings = null;
	private Button btnAddFriend = null;
	private SharedPreferences prefs;
	private String strUserId = null;
	private String usertype = null;
	private String UserType = null;
	private String leader_id = null;
	private String refreshdata = null;
	private Dialog friendRequestDialog;
	private String wardno = null;
	private String requestCountIncDec = "";
	private String strRemoveTitle = "";
	private String strRemoveText = "";
	private String strNoIssue = "";
	private NetReachability net = null;
	// End-of-list footer. It is inflated when the server reports no more rows and removed when the
	// flag 10 handler reloads the list from the start.
	private View footerView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resets paging and end state on each view creation, because the fragment's fields can
		// survive from an earlier view.
		flag = 1;
		nomorestr = "";
		addFooter = false;
		HomeActivity.flag_back_btn = true;
		// Resetting "pos" to 0 makes the first showissueList call scroll to the top rather than to
		// a row stored by an earlier visit.
		pref = getActivity().getSharedPreferences("Image",
				getActivity().MODE_PRIVATE);
		editor = pref.edit();
		editor.putInt("pos", 0);
		editor.commit();
		editor.clear();
		rootView = inflater.inflate(R.layout.issue_screen, container, false);
		startlimit = 0;
		startcheck = 0;
		getpos = 0;
		flag_loading = false;
		/*
		 * SharedPreferences
		 */
		prefs = getActivity().getSharedPreferences("Image",
				getActivity().MODE_PRIVATE);
		// User data comes from the "Image" preferences with "" as the default. initData compares
		// UserType to decide between issue and view wording.
		strUserId = prefs.getString("UserId", "");
		legislative = prefs.getString("legislative_id", "");
		createIssueList = (ListView) rootView
				.findViewById(R.id.create_issue_list);
		leader_id = prefs.getString("leader_id", "");
		state = prefs.getString("State", "");
		city = prefs.getString("City", "");
		wardno = prefs.getString("WardNumber", "");
		UserType = prefs.getString("UserType", "");
		// Refresh stays disabled until initData or a friend-request result re-enables it, so it
		// cannot be pressed before the first count request has been sent.
		HomeActivity.btnRefresh.setEnabled(false);
		net = new NetReachability(getActivity());
		initViews();

		// Load more issues when scrolled to the end of the list
		createIssueList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when firstVisibleItem plus visibleItemCount equals
				// totalItemCount. Paging is skipped while a request is pending, after the end was
				// reached, and while a count request (flag 10) is in flight, because its handler
				// reloads the list from offset 0 anyway.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& nomorestr.equals("") && !flag_loading
						&& flag != 10) {
					// With an empty list all three counts are 0 and both offsets are 0, so nothing
					// is sent before the first page. After a first page, startcheck is 0 and
					// startlimit is 10, so reaching the end requests offset 10.
					if (startcheck != startlimit) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						editor = pref.edit();
						// The current row count is stored as "pos" so showissueList scrolls to it
						// after the next page is appended. With 10 rows shown, the 11th row, the
						// first new one, ends up at the top.
						editor.putInt("pos", totalItemCount);
						editor.commit();
						editor.clear();
						flag_loading = true;
						moredata.setVisibility(View.VISIBLE);
						initData();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		/*
		 * refresh funcationality
		 */
		HomeActivity.btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.btnRefresh.setEnabled(false);
				// On this screen the refresh button loads pending friend requests (flag 8) rather
				// than issues. It only does so when the badge shows a count, and every path that
				// does not open the dialog re-enables the button.
				if (!HomeActivity.requestcount.getText().equals("")) {
					if (net.checkNetwrokRechablity()) {
						flag = 8;
						WebserviceHelper helper = new WebserviceHelper(
								reply(flag));
						helper.addParam("action", "listRequest");
						helper.addParam("userid", strUserId);
						helper.execute(helper.buildUrl());
					} else {
						HomeActivity.btnRefresh.setEnabled(true);
						Intent i = new Intent(getActivity(),
								NetworkPopupActivity.class);
						startActivity(i);
					}
				} else {
					HomeActivity.btnRefresh.setEnabled(true);
					Toast.makeText(getActivity(), "No Request are available",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The bell stays visible here, so it gets the same listener as on the issue list.
		HomeActivity.btnNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Notification", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), NotificationActivity.class));
			}
		});
		return rootView;
	}

	/*
	 * Initialize all view
	 */
	private void initViews() {
		loadings = (RelativeLayout) rootView.findViewById(R.id.loadings);
		moredata = (RelativeLayout) rootView.findViewById(R.id.moredata);
		loadingmoredata = (ProgressBar) rootView
				.findViewById(R.id.loadingmoredata);
		txtmoredata = (TextView) rootView.findViewById(R.id.txtmoredata);
		loadings.setVisibility(View.VISIBLE);
		noissues = (TextView) rootView.findViewById(R.id.noissues);
		issuelistarray = new ArrayList<HashMap<String, String>>();
		issuelikes = new ArrayList<HashMap<String, String>>();
		if (HomeActivity.countPosition == 1) {
			requestCountIncDec = "";
			showCountOnRequest();
		} else {
			prefs = getActivity().getSharedPreferences("SocialIssue",
					getActivity().MODE_PRIVATE);
			refreshdata = prefs.getString("RefreshService", "");
			if (refreshdata.equals("RefreshService")) {
				requestCountIncDec = "";
				showCountOnRequest();
			} else {
				requestCountIncDec = "";
				showCountOnRequest();
			}
		}
	}

	// Hides the badge and asks for the pending request list under flag 10. That handler sets the
	// badge and then reloads the issue list from offset 0. When offline, only the network popup
	// appears and no list is loaded.
	public void showCountOnRequest() {
		HomeActivity.requestcount.setVisibility(View.GONE);
		if (net.checkNetwrokRechablity()) {
			flag = 10;
			WebserviceHelper helper = new WebserviceHelper(
					reply(flag));
			helper.addParam("action", "listRequest");
			helper.addParam("userid", strUserId);
			helper.execute(helper.buildUrl());
		} else {
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
		}

	}

	// Builds a new request dialog on each call over the friend lists the flag 8 handler just
	// filled. MyAdapter1 keeps selecttoadd and addfriend in step with the tick boxes, and Accept
	// sends the ticked ids.
	public void shows() {
		HomeActivity.btnRefresh.setEnabled(true);
		MyAdapter1 adapter2 = new MyAdapter1(getActivity(), friendname);
		friendRequestDialog = new Dialog(getActivity());
		friendRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		friendRequestDialog.setCanceledOnTouchOutside(false);
		friendRequestDialog.setContentView(R.layout.addfriends);
		titles = " ";
		friendRequestList = (ListView) friendRequestDialog.findViewById(R.id.addfriends);
		friendRequestList.setAdapter(adapter2);
		TextView title_is = (TextView) friendRequestDialog.findViewById(R.id.txtDailog);
		btnAddFriend = (Button) friendRequestDialog.findViewById(R.id.btnAddFriend);
		addfriendloader = (RelativeLayout) friendRequestDialog.findViewById(R.id.loo);
		HomeActivity.btnRefresh.setEnabled(true);
		btnAddFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button stays disabled while an accept is in flight. The empty-selection,
				// offline and flag 9 paths turn it back on.
				btnAddFriend.setEnabled(false);
				try {
					if (addfriend.size() != 0) {
						String id = "";
						// The ticked ids are joined with commas and the trailing comma is cut off,
						// so ["4", "9"] becomes "4,9," and then "4,9".
						for (int i = 0; i < addfriend.size(); i++) {
							id += addfriend.get(i) + ",";
						}
						id = id.substring(0, id.length() - 1);
						flag = 9;
						if (net.checkNetwrokRechablity()) {
							addfriendloader.setVisibility(View.VISIBLE);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "acceptFriend");
							helper.addParam("userid", strUserId);
							helper.addParam("friendid", id);
							helper.execute(helper.buildUrl());
						} else {
							btnAddFriend.setEnabled(true);
							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						}
					} else {
						btnAddFriend.setEnabled(true);
						Toast.makeText(getActivity(),
								"Please selct at least one friend",
								Toast.LENGTH_SHORT).show();
					}
				} catch (StringIndexOutOfBoundsException e) {
					btnAddFriend.setEnabled(true);
				} catch (NullPointerException e) {
					btnAddFriend.setEnabled(true);
				}
			}
		});
		title_is.setText("Friends Request");
		friendRequestDialog.show();
	}

	// Requests the page at the current startlimit under flag 1. It is called for the first page
	// from the flag 10 handler and for later pages from onScroll. Both user-type branches send the
	// same request and differ only in dialog and empty-list wording.
	public void initData() {
		prefs = getActivity().getSharedPreferences("SocialIssue",
				getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the "RefreshService" marker that initViews reads from the "SocialIssue"
		// preferences.
		editor.putString("RefreshService", "");
		editor.commit();
		editor.clear();
		if (HomeActivity.requestcount.getText().toString() == null) {
			HomeActivity.requestcount.setText("");
		}
		if (HomeActivity.requestcount.getText().toString().equals("")) {
			HomeActivity.btnRefresh.setEnabled(true);
		} else {
			HomeActivity.btnRefresh.setEnabled(true);
		}
		if (net.checkNetwrokRechablity()) {
			// A UserType of "user" gets issue wording; any other value, including an empty one,
			// gets view wording.
			if (UserType.equals("user")) {
				flag = 1;
				strRemoveTitle = "My Issue !";
				strRemoveText = "Do you want to remove this issue !";
				strNoIssue = "No issues found !";
				noissues.setText(strNoIssue);
				// The home screen's back flag is cleared while a page request is pending; the flag
				// 1 handler sets it back when rows arrive or the end is reported.
				HomeActivity.flag_back_btn = false;
				WebserviceHelper helper = new WebserviceHelper(
						reply(flag));
				helper.addParam("action", "listIssueuser");
				helper.addParam("userid", strUserId);
				helper.addParam("startlimit", "" + startlimit);
				helper.execute(helper.buildUrl());
			} else {
				strRemoveTitle = "My Views !";
				strRemoveText = "Do you want to remove this view !";
				strNoIssue = "No views found !";
				noissues.setText(strNoIssue);
				flag = 1;
				HomeActivity.flag_back_btn = false;
				WebserviceHelper helper = new WebserviceHelper(
						reply(flag));
				helper.addParam("action", "listIssueuser");
				helper.addParam("userid", strUserId);
				helper.addParam("startlimit", "" + startlimit);
				helper.execute(helper.buildUrl());
			}
		} else {
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
		}
	}

	// The receiver of one request: its response is read as the kind the request was sent as, even
	// when a newer request has changed flag meanwhile.
	private RequestReceiver reply(final int kind) {
		return new RequestReceiver() {
			@Override
			public void requestFinished(String result) {
				// requestFinished reads only the field, so it has to be restored to this request's
				// kind before the shared dispatcher runs.
				flag = kind;
				MyIssueListFragment.this.requestFinished(result);
			}
		};
	}

	@Override
	public void requestFinished(String result) {
		System.out.println("My issues list = " + result);
		Constant applicationContext = (Constant) getActivity()
				.getApplicationContext();
		try {
			if (flag == 1) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				// Marks this offset as answered. If no rows follow, startcheck stays equal to
				// startlimit and onScroll stops asking for more.
				startcheck = startlimit;
				// "false" on an empty list shows the no-issues text. On a non-empty list it marks
				// the end, adds the footer and rebinds the whole list, scrolled to its last row.
				if (status.equals("false")) {
					loadings.setVisibility(View.GONE);
					HomeActivity.flag_back_btn = true;
					if (issuelistarray.size() == 0) {
						noissues.setVisibility(View.VISIBLE);
						moredata.setVisibility(View.GONE);
					} else {
						nomorestr = "no";
						getpos = issuelistarray.size();
						noissues.setVisibility(View.GONE);
						moredata.setVisibility(View.GONE);
						addFooter = true;
						if (addFooter == true) {
							addFooter = false;
							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							footerView = inflater.inflate(
									R.layout.footer, null, false);
							// The footer is added before the new adapter is set, the order older
							// ListView versions need for a footer to appear.
							createIssueList.addFooterView(footerView);
							adapter = new SpecialAdapter(
									getActivity(),
									issuelistarray,
									R.layout.txtissuesetting,
									new String[] { "person_name",
											"issue_time", "category_name",
											"asined_to", "ward_no",
											"issue_title", "issue_description",
											"issue_like_count",
											"issue_comment_count" },
									new int[] { R.id.txtListPersonName,
											R.id.txtListIssueTime,
											R.id.txtCatagoryIssue,
											R.id.asignedto, R.id.ward,
											R.id.txttitleIssue,
											R.id.txtListIssue, R.id.txtListLike,
											R.id.txtListComment });
							createIssueList.setAdapter(adapter);
							createIssueList.setSelection(issuelistarray.size());
						}
					}

				} else if (status.equals("true")) {
					// The current offset is saved under "tot" before the rows are parsed.
					pref = getActivity().getSharedPreferences("Image",
							getActivity().MODE_PRIVATE);
					editor = prefs.edit();
					editor.putInt("tot", startlimit);
					editor.commit();
					editor.clear();
					// Element 0 is the status, so a length of 1 means "true" with no rows, which
					// is handled like the end of the list below.
					if (res.length() > 1) {
						nomorestr = "";
						for (int i = 1; i < res.length(); i++) {
							JSONObject json_data = res.getJSONObject(i);
							issueMap = new HashMap<String, String>();
							issueMap.put("issue_id", json_data.getString("id"));
							issueMap.put("category_name",
									json_data.getString("cat"));
							issueMap.put("issue_time",
									json_data.getString("created_date"));
							issueMap.put("issue_title",
									json_data.getString("title"));
							issueMap.put("issue_description",
									json_data.getString("description"));
							issueMap.put("ward_no",
									"Ward No:-"
											+ json_data.getString("ward_no"));
							issueMap.put("User_Image",
									json_data.getString("user_image"));
							issueMap.put("person_name",
									json_data.getString("name") + " "
											+ json_data.getString("lastname"));
							issueMap.put("issue_state",
									json_data.getString("status"));
							issueMap.put("video_url",
									json_data.getString("video_url"));
							// When leader_type is the text "null" the row shows the assignee, for
							// example "Assigned To:-" plus assignto; otherwise it shows "View
							// Created by:-" plus the leader type.
							if (json_data.getString("leader_type").equals(
									"null")) {
								issueMap.put("asined_to",
										"Assigned To:-"
												+ json_data.getString("assignto"));
							} else {
								issueMap.put("asined_to", "View Created by:-"
										+ json_data.getString("leader_type"));
							}

							issueMap.put("Issue_Image",
									json_data.getString("image_url"));
							// Counts are stored with their label, such as "0 Vote" or "7 Vote".
							// The vote and comment click handlers test the first character of this
							// text for '0'.
							if (json_data.getString("likes").equals("0")) {
								issueMap.put("issue_like_count", "0 Vote");
							} else {
								issueMap.put(
										"issue_like_count",
										json_data.getString("likes") + " Vote");
							}
							if (json_data.getString("comments").equals("0")) {
								issueMap.put("issue_comment_count", "0 Comment");
							} else {
								issueMap.put("issue_comment_count", json_data
										.getString("comments") + " Comment");
							}
							issueMap.put("userlike",
									json_data.getString("userlike"));
							issueMap.put("share",
									json_data.getString("share"));
							System.out.println("data--" + issueMap);
							issuelistarray.add(issueMap);
							HomeActivity.flag_back_btn = true;
							// Since this runs for each appended row, the final call leaves the
							// whole page bound and scrolled to the stored "pos" row.
							showissueList();
						}
						// The next scroll asks for the following offset: a first page moves
						// startlimit from 0 to 10, which no longer matches startcheck 0, so paging
						// is allowed again.
						startlimit = startlimit + 10;
						flag_loading = false;
					} else {
						// A "true" reply with no rows ends paging just like "false": the end
						// marker, footer and full rebind, with startcheck kept equal to
						// startlimit.
						if (issuelistarray.size() == 0) {
							noissues.setVisibility(View.VISIBLE);
							moredata.setVisibility(View.GONE);
						} else {
							nomorestr = "no";
							addFooter = true;
							if (addFooter == true) {
								addFooter = false;
								LayoutInflater inflater = (LayoutInflater) getActivity()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								footerView = inflater.inflate(
										R.layout.footer, null, false);
								createIssueList.addFooterView(footerView);
								adapter = new SpecialAdapter(
										getActivity(),
										issuelistarray,
										R.layout.txtissuesetting,
										new String[] {
												"person_name",
												"issue_time",
												"category_name",
												"asined_to",
												"ward_no",
												"issue_title",
												"issue_description",
												"issue_like_count",
												"issue_comment_count" },
										new int[] { R.id.txtListPersonName,
												R.id.txtListIssueTime,
												R.id.txtCatagoryIssue,
												R.id.asignedto, R.id.ward,
												R.id.txttitleIssue,
												R.id.txtListIssue,
												R.id.txtListLike,
												R.id.txtListComment });
								createIssueList.setAdapter(adapter);
								createIssueList.setSelection(issuelistarray
										.size());
							}
							getpos = issuelistarray.size();
							startcheck = startlimit;
							noissues.setVisibility(View.GONE);
							moredata.setVisibility(View.GONE);
						}
					}
				}
			}
			/*
			 * Update comment count after commenting
			 */
			else if (flag == 2) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					loadings.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					issueMap = new HashMap<String, String>();
					// The row comes from the "pos" preference written by the send button. The pos
					// field may already hold another row drawn since then.
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					// The row is rebuilt field by field from the old map, and only the comment
					// count is replaced. A reply whose element 1 has "num" = "4" makes the row
					// read "4 Comment".
					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("category_name", issuelistarray.get(pos).get(
							"category_name"));
					issueMap.put("issue_time", issuelistarray.get(pos).get(
							"issue_time"));
					issueMap.put("issue_title", issuelistarray.get(pos).get(
							"issue_title"));
					issueMap.put("issue_description", issuelistarray.get(pos)
							.get("issue_description"));
					issueMap.put("ward_no", issuelistarray.get(pos).get(
							"ward_no"));
					issueMap.put("User_Image", issuelistarray.get(pos).get(
							"User_Image"));
					issueMap.put("person_name", issuelistarray.get(pos).get(
							"person_name"));
					issueMap.put("issue_state", issuelistarray.get(pos).get(
							"issue_state"));
					issueMap.put("video_url", issuelistarray.get(pos).get(
							"video_url"));
					issueMap.put("asined_to", issuelistarray.get(pos).get(
							"asined_to"));
					issueMap.put("Issue_Image", issuelistarray.get(pos).get(
							"Issue_Image"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("userlike", issuelistarray.get(pos).get(
							"userlike"));
					issueMap.put("share",
							issuelistarray.get(pos).get("share"));
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("issue_comment_count", res.getJSONObject(1)
							.getString("num")
							+ " Comment");
					issuelistarraymodify = new ArrayList<HashMap<String, String>>();
					// Replacing the map and setting a new adapter redraws the row. Selecting pos
					// keeps the commented row in view, and then the comment dialog and its loader
					// are closed.
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name", "issue_time",
									"category_name", "asined_to", "ward_no",
									"issue_title", "issue_description",
									"issue_like_count", "issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward, R.id.txttitleIssue,
									R.id.txtListIssue, R.id.txtListLike,
									R.id.txtListComment });
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					if (commentDialog != null) {
						loadings.setVisibility(View.GONE);
						sendcommentloader.setVisibility(View.GONE);
						commentDialog.dismiss();
						commentDialog = null;
					}

				}
			}
			/*
			 * Update vote count after voting
			 */
			else if (flag == 3) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					loadings.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					issueMap = new HashMap<String, String>();
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("category_name", issuelistarray.get(pos).get(
							"category_name"));
					issueMap.put("issue_time", issuelistarray.get(pos).get(
							"issue_time"));
					issueMap.put("issue_title", issuelistarray.get(pos).get(
							"issue_title"));
					issueMap.put("issue_description", issuelistarray.get(pos)
							.get("issue_description"));
					issueMap.put("ward_no", issuelistarray.get(pos).get(
							"ward_no"));
					issueMap.put("User_Image", issuelistarray.get(pos).get(
							"User_Image"));
					issueMap.put("person_name", issuelistarray.get(pos).get(
							"person_name"));
					issueMap.put("issue_state", issuelistarray.get(pos).get(
							"issue_state"));
					issueMap.put("video_url", issuelistarray.get(pos).get(
							"video_url"));
					issueMap.put("asined_to", issuelistarray.get(pos).get(
							"asined_to"));
					issueMap.put("Issue_Image", issuelistarray.get(pos).get(
							"Issue_Image"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					// The row's own vote flag is flipped locally, "0" to "1" or back, matching the
					// like value the click sent. The total comes from element 1's "nums", so "5"
					// becomes "5 Vote".
					if (issuelistarray.get(pos).get("userlike").equals("0")) {
						issueMap.put("userlike", "1");
					} else {
						issueMap.put("userlike", "0");
					}
					issueMap.put("share",
							issuelistarray.get(pos).get("share"));
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					issueMap.put("issue_like_count", res.getJSONObject(1)
							.getString("nums")
							+ " Vote");
					issuelistarraymodify = new ArrayList<HashMap<String, String>>();
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name", "issue_time",
									"category_name", "asined_to", "ward_no",
									"issue_title", "issue_description",
									"issue_like_count", "issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward, R.id.txttitleIssue,
									R.id.txtListIssue, R.id.txtListLike,
									R.id.txtListComment });
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					loadings.setVisibility(View.GONE);
				}
			}
			/*
			 * Show list of voters
			 */
			else if (flag == 4) {
				// The voter dialog reuses issuelikes: it is cleared and refilled with name, date
				// and picture only, then bound to the listvote view the vote-count click created.
				issuelikes.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				if (status.equals("false")) {
					listvoteloader.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					System.out.println("res =" + res.length());
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);
						issuelike.put("name", json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_on"));
						issuelike.put("image_url",
								json_data.getString("image_url"));
						issuelikes.add(issuelike);
					}
					SpecialAdapter2 adapter2 = new SpecialAdapter2(
							getActivity(), issuelikes, R.layout.commentitem,
							new String[] { "name", "created_on" }, new int[] {
									R.id.username, R.id.datetime });
					listvote.setAdapter(adapter2);
					listvoteloader.setVisibility(View.GONE);
				}
			}
			/*
			 * Show comment list
			 */
			else if (flag == 5) {
				// Comment rows also keep userid and commentid. SpecialAdapter2 compares userid
				// with the signed-in user to show the edit button, and the update request sends
				// commentid.
				issuelikes.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					listvoteloader.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);
						issuelike.put("name", json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_date"));
						issuelike.put("userid", json_data.getString("userid"));
						issuelike.put("commentid", json_data.getString("id"));
						issuelike.put("comment",
								json_data.getString("comment"));
						issuelike.put("image_url",
								json_data.getString("image_url"));
						issuelikes.add(issuelike);
					}
					SpecialAdapter2 adapter2 = new SpecialAdapter2(
							getActivity(), issuelikes, R.layout.commentitem,
							new String[] { "name", "created_on", "comment" },
							new int[] { R.id.username, R.id.datetime,
									R.id.txt_comment });
					listvote.setAdapter(adapter2);
					listvoteloader.setVisibility(View.GONE);
				}
			}
			/*
			 * Share to friends
			 */
			else if (flag == 6) {
				// Sharing with friends: "false" is shown as an alert asking the user to add
				// friends first. "true" sets the row's share to "1", which turns its share button
				// blue and blocks a second share dialog, and then closes the share dialog.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					shareloader.setVisibility(View.GONE);
					Intent i = new Intent(getActivity(),
							AlertPopupActivity.class);
					i.putExtra("utilityTitle", "Share Friends !!");
					i.putExtra("utilityMessage",
							"Please add friend, than share !");
					startActivity(i);
				} else if (status.equals("true")) {
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("category_name", issuelistarray.get(pos).get(
							"category_name"));
					issueMap.put("issue_time", issuelistarray.get(pos).get(
							"issue_time"));
					issueMap.put("issue_title", issuelistarray.get(pos).get(
							"issue_title"));
					issueMap.put("issue_description", issuelistarray.get(pos)
							.get("issue_description"));
					issueMap.put("ward_no", issuelistarray.get(pos).get(
							"ward_no"));
					issueMap.put("User_Image", issuelistarray.get(pos).get(
							"User_Image"));
					issueMap.put("person_name", issuelistarray.get(pos).get(
							"person_name"));
					issueMap.put("issue_state", issuelistarray.get(pos).get(
							"issue_state"));
					issueMap.put("video_url", issuelistarray.get(pos).get(
							"video_url"));
					issueMap.put("asined_to", issuelistarray.get(pos).get(
							"asined_to"));
					issueMap.put("Issue_Image", issuelistarray.get(pos).get(
							"Issue_Image"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("userlike", issuelistarray.get(pos).get(
							"userlike"));
					issueMap.put("share", "1");
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					issuelistarraymodify = new ArrayList<HashMap<String, String>>();
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name", "issue_time",
									"category_name", "asined_to", "ward_no",
									"issue_title", "issue_description",
									"issue_like_count", "issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward, R.id.txttitleIssue,
									R.id.txtListIssue, R.id.txtListLike,
									R.id.txtListComment });
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					if (shares != null) {
						shareloader.setVisibility(View.GONE);
						shares.dismiss();
						shares = null;
					}
				}
			}
			/*
			 * Share to all app users
			 */
			else if (flag == 7) {
				// Sharing with all app users marks the row as shared the same way, but a "false"
				// reply only hides the loader.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					shareloader.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("category_name", issuelistarray.get(pos).get(
							"category_name"));
					issueMap.put("issue_time", issuelistarray.get(pos).get(
							"issue_time"));
					issueMap.put("issue_title", issuelistarray.get(pos).get(
							"issue_title"));
					issueMap.put("issue_description", issuelistarray.get(pos)
							.get("issue_description"));
					issueMap.put("ward_no", issuelistarray.get(pos).get(
							"ward_no"));
					issueMap.put("User_Image", issuelistarray.get(pos).get(
							"User_Image"));
					issueMap.put("person_name", issuelistarray.get(pos).get(
							"person_name"));
					issueMap.put("issue_state", issuelistarray.get(pos).get(
							"issue_state"));
					issueMap.put("video_url", issuelistarray.get(pos).get(
							"video_url"));
					issueMap.put("asined_to", issuelistarray.get(pos).get(
							"asined_to"));
					issueMap.put("Issue_Image", issuelistarray.get(pos).get(
							"Issue_Image"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("userlike", issuelistarray.get(pos).get(
							"userlike"));
					issueMap.put("share", "1");
					issueMap.put("issue_id", issuelistarray.get(pos).get(
							"issue_id"));
					issueMap.put("issue_like_count", issuelistarray.get(pos)
							.get("issue_like_count"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					issuelistarraymodify = new ArrayList<HashMap<String, String>>();
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name", "issue_time",
									"category_name", "asined_to", "ward_no",
									"issue_title", "issue_description",
									"issue_like_count", "issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward, R.id.txttitleIssue,
									R.id.txtListIssue, R.id.txtListLike,
									R.id.txtListComment });
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					if (shares != null) {
						shareloader.setVisibility(View.GONE);
						shares.dismiss();
						shares = null;
					}
				}
			}
			/*
			 * Load pending friend requests
			 */
			else if (flag == 8) {
				// The parallel friend lists are emptied before refilling so their indexes stay
				// aligned. Every new request starts unticked, with "false" in selecttoadd.
				friendname.clear();
				friendid.clear();
				friendimage.clear();
				friendid.clear();
				selecttoadd.clear();
				addfriend.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				if (status.equals("false")) {
					HomeActivity.btnRefresh.setEnabled(true);
					Toast.makeText(getActivity(), "No friend request found",
							Toast.LENGTH_SHORT).show();
				} else if (status.equals("true")) {
					for (int i = 1; i < res.length(); i++) {
						JSONObject json_data = res.getJSONObject(i);
						friendname.add(json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						friendimage.add(json_data.getString("image_url"));
						friendid.add(json_data.getString("user_id"));
						selecttoadd.add("false");
					}
					// The dialog opens only when the server reports "true"; "false" shows a toast
					// and re-enables refresh.
					shows();
				}
			}
			/*
			 * Accept friend request
			 */
			else if (flag == 9) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				// The open dialog shows these lists, so they are kept for a retry when the accept
				// fails.
				if (status.equals("false")) {
					addfriendloader.setVisibility(View.GONE);
					btnAddFriend.setEnabled(true);
					HomeActivity.btnRefresh.setEnabled(true);
				} else if (status.equals("true")) {
					// On success the request lists are emptied and the dialog closed.
					// showCountOnRequest then fetches the new count, and its handler also reloads
					// the issue list from offset 0.
					friendname.clear();
					friendimage.clear();
					friendid.clear();
					selecttoadd.clear();
					addfriend.clear();
					friendimage.clear();
					HomeActivity.btnRefresh.setEnabled(true);
					requestCountIncDec = "RequestDecrease";
					Toast.makeText(getActivity(),
							"friend request has been accepted !!",
							Toast.LENGTH_SHORT).show();
					friendRequestDialog.dismiss();
					addfriendloader.setVisibility(View.GONE);
					btnAddFriend.setEnabled(true);
					showCountOnRequest();
				}
			}
			/*
			 * Show pending request count
			 */

			else if (flag == 10) {
				// The badge count is the number of rows after the status element: a "W" array of 4
				// elements shows "3".
				strRequestCount = "";
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					HomeActivity.requestcount.setText("");
					HomeActivity.requestcount.setVisibility(View.GONE);
					HomeActivity.btnRefresh.setEnabled(true);
					issuelistarray.clear();
					// The list shows issuelistarray itself: it is told of the clear, and the old
					// end footer goes until the end is reached again.
					createIssueList.removeFooterView(footerView);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					// Paging restarts from the first page: the end marker is cleared, offsets and
					// "pos" go back to 0, and initData requests offset 0.
					pref = getActivity().getSharedPreferences("Image",
							getActivity().MODE_PRIVATE);
					editor = pref.edit();
					nomorestr = "";
					addFooter = false;
					editor.putInt("pos", 0);
					editor.commit();
					editor.clear();
					startlimit = 0;
					startcheck = 0;
					initData();
				} else if (status.equals("true")) {
					// Both outcomes reset the list and reload; "true" also shows the count on the
					// badge.
					strRequestCount = String.valueOf(res.length() - 1);
					if (strRequestCount.length() > 0) {
						HomeActivity.requestcount.setText(strRequestCount);
						HomeActivity.requestcount.setVisibility(View.VISIBLE);
						issuelistarray.clear();
						createIssueList.removeFooterView(footerView);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						editor = pref.edit();
						editor.putInt("pos", 0);
						nomorestr = "";
						addFooter = false;
						editor.commit();
						editor.clear();
						startlimit = 0;
						startcheck = 0;
						initData();
					}
				}
			}
			/*
			 * Update an edited comment
			 */
			else if (flag == 11) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				// The edited comment's row comes from the "posi" preference written by the update
				// button, kept apart from the issue-row key "pos".
				int commentRow = 0;
				if (pref != null) {
					pref = getActivity().getSharedPreferences("Image",
							getActivity().MODE_PRIVATE);
					commentRow = pref.getInt("posi", 0);
				}

				if (status.equals("false")) {
					listvoteloader.setVisibility(View.GONE);
				} else if (status.equals("true")) {

					HashMap<String, String> issuelike = new HashMap<String, String>();
					issuelike.put("name", issuelikes.get(commentRow).get("name"));
					issuelike.put("created_on", issuelikes.get(commentRow).get(
							"created_on"));
					issuelike.put("userid", issuelikes.get(commentRow)
							.get("userid"));
					issuelike.put("commentid", issuelikes.get(commentRow).get(
							"commentid"));
					// The new text is read from the edit box when the reply arrives, not from what
					// was sent, so the box's contents at that moment are what the row shows.
					issuelike.put("comment", edtupdate.getText().toString());
					issuelike.put("image_url", issuelikes.get(commentRow).get(
							"image_url"));
					issuelikes.set(commentRow, issuelike);
					SpecialAdapter2 adapter2 = new SpecialAdapter2(
							getActivity(),
							issuelikes,
							R.layout.commentitem,
							new String[] { "name", "created_on", "comment" },
							new int[] { R.id.username, R.id.datetime,
									R.id.txt_comment });
					listvote.setAdapter(adapter2);
					// After rebinding, the list scrolls to the edited comment and the edit bar is
					// hidden again.
					listvote.setSelection(commentRow);
					below.setVisibility(View.GONE);
					listvoteloader.setVisibility(View.GONE);
				}
			}

			/*
			 * Remove the issue
			 */
			else if (flag == 12) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					loadings.setVisibility(View.GONE);
				} else if (status.equals("true")) {
					// The deleted row is the one the confirm button saved as "pos".
					int intPos = 0;
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								getActivity().MODE_PRIVATE);
						intPos = pref.getInt("pos", 0);
					}
					issuelistarray.remove(intPos);
					// The server's rows after it move up by one, so the pages start one sooner.
					startlimit--;
					// Both offsets move together, so the end state is kept: 20 and 20 become 19
					// and 19 and paging stays stopped, while 10 and 20 become 9 and 19 and paging
					// stays possible.
					startcheck--;
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name", "issue_time",
									"category_name", "asined_to", "ward_no",
									"issue_title", "issue_description",
									"issue_like_count", "issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward, R.id.txttitleIssue,
									R.id.txtListIssue, R.id.txtListLike,
									R.id.txtListComment });
					createIssueList.setAdapter(adapter);
					// Selection is skipped when the last row was deleted, since there is no row to
					// scroll to.
					if (issuelistarray.size() != 0) {
						createIssueList.setSelection(intPos);
					}
					loadings.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// Each dialog and its views exist only once the user has opened that dialog.
			if (removeDialog != null)
				removeDialog.dismiss();
			HomeActivity.btnRefresh.setEnabled(true);
			if (sendcommentloader != null)
				sendcommentloader.setVisibility(View.GONE);
			if (shares != null)
				shares.dismiss();
			if (addfriendloader != null)
				addfriendloader.setVisibility(View.GONE);
			shares = null;
			if (friendRequestDialog != null)
				friendRequestDialog.dismiss();
			if (shareloader != null)
				shareloader.setVisibility(View.GONE);
			loadings.setVisibility(View.GONE);
			if (listvoteloader != null)
				listvoteloader.setVisibility(View.GONE);
		} catch (Exception e) {
			if (removeDialog != null)
				removeDialog.dismiss();
			if (sendcommentloader != null)
				sendcommentloader.setVisibility(View.GONE);
			if (shares != null)
				shares.dismiss();
			shares = null;
			if (friendRequestDialog != null)
				friendRequestDialog.dismiss();
			if (addfriendloader != null)
				addfriendloader.setVisibility(View.GONE);
			if (shareloader != null)
				shareloader.setVisibility(View.GONE);
			loadings.setVisibility(View.GONE);
			if (listvoteloader != null)
				listvoteloader.setVisibility(View.GONE);
			HomeActivity.btnRefresh.setEnabled(true);
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
		}
	}

	/*
	 * Show list of issues
	 */
	public void showissueList() {
		// Binds a new adapter over the full issuelistarray, closes any open share or comment
		// dialog and scrolls to the row stored as "pos". That row is the first new one after
		// paging, or the row last acted on.
		adapter = new SpecialAdapter(getActivity(),
				issuelistarray,
				R.layout.txtissuesetting,
				new String[] { "person_name", "issue_time", "category_name",
						"asined_to", "ward_no", "issue_title",
						"issue_description", "issue_like_count",
						"issue_comment_count" },
				new int[] { R.id.txtListPersonName, R.id.txtListIssueTime,
						R.id.txtCatagoryIssue, R.id.asignedto, R.id.ward,
						R.id.txttitleIssue, R.id.txtListIssue,
						R.id.txtListLike, R.id.txtListComment });
		if (pref != null) {
			pref = getActivity().getSharedPreferences("Image",
					getActivity().MODE_PRIVATE);
			selectedRow = pref.getInt("pos", 0);
		}
		if (shares != null) {
			shareloader.setVisibility(View.GONE);
			shares.dismiss();
			shares = null;
		}
		if (commentDialog != null) {
			sendcommentloader.setVisibility(View.GONE);
			commentDialog.dismiss();
			commentDialog = null;
		} else {
			loadings.setVisibility(View.GONE);
		}
		moredata.setVisibility(View.GONE);
		createIssueList.setAdapter(adapter);
		createIssueList.setSelection(selectedRow);
		loadings.setVisibility(View.GONE);
	}

	// Downloads a URL and decodes it into a Bitmap through an 8192-byte buffer on the caller's
	// thread. Any failure is printed and returns null, and both streams are closed whether or not
	// decoding worked.
	public Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 8192);
			bm = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	// SimpleAdapter binds the nine text keys to their views, and getView adds the per-row parts:
	// vote and share state, images and the click listeners. Each listener captures its row's
	// position.
	public class SpecialAdapter extends SimpleAdapter {
		ImageLoader imageLoader = new ImageLoader(getActivity()
				.getApplicationContext());

		public SpecialAdapter(
				Context context,
				List<HashMap<String, String>> items,
				int resource,
				String[] from,
				int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// super.getView binds the text fields; the lookups below add what SimpleAdapter cannot
			// bind.
			View view = super.getView(position, convertView, parent);
			ImageButton btnRemove = (ImageButton) view.findViewById(R.id.editissue);
			btnRemove.setVisibility(View.VISIBLE);
			final ImageView imgListPerson = (ImageView) view
					.findViewById(R.id.imgListPerson);
			// These fields end up holding the views of the row drawn most recently, not of any
			// particular issue.
			countVote = (TextView) view.findViewById(R.id.txtListLike);
			countComment = (TextView) view.findViewById(R.id.txtListComment);
			final ImageView imgIssueList = (ImageView) view
					.findViewById(R.id.imgIssueList);
			ImageView imgPlayButton = (ImageView) view
					.findViewById(R.id.imgPlayButton);
			like = (Button) view.findViewById(R.id.btnListlike);
			comment = (Button) view.findViewById(R.id.btnListCommnet);
			Button share = (Button) view.findViewById(R.id.share);
			Button status = (Button) view.findViewById(R.id.btnlistOpen);
			countVote.setText(issuelistarray.get(position).get(
					"issue_like_count"));
			countComment
					.setText(issuelistarray.get(position).get(
							"issue_comment_count"));
			status.setText(issuelistarray.get(position).get("issue_state"));
			status.setTextColor(Color.RED);
			final String personimagepath = issuelistarray.get(position).get(
					"User_Image");
			final String issueimagepath = issuelistarray.get(position).get(
					"Issue_Image");
			pos = position;
			try {
				// A stored userlike of "1" shows the unvote graphic, and a share of "1" shows the
				// blue share button. A row missing either key keeps the layout's backgrounds
				// because the exception is ignored.
				if (issuelistarray.get(position).get("userlike").equals("1")) {
					like.setBackgroundResource(R.drawable.unvote);
				} else {
					like.setBackgroundResource(R.drawable.vote_button);
				}
				if (issuelistarray.get(position).get("share").equals("1")) {
					share.setBackgroundResource(R.drawable.share_button_blue);
				} else {
					share.setBackgroundResource(R.drawable.share_button);
				}
			} catch (NullPointerException e) {
			}
			imgListPerson.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(getActivity(), PreviewActivity.class);
					i.putExtra("previewtype", "image");
					i.putExtra("url", personimagepath);
					startActivity(i);
				}
			});
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// The share dialog only opens for rows not yet shared; a shared row's
						// button does nothing.
						if (!issuelistarray.get(position).get("share")
								.equals("1")) {
							shares = new Dialog(getActivity());
							shares.requestWindowFeature(Window.FEATURE_NO_TITLE);
							shares.setCanceledOnTouchOutside(false);
							shares.setContentView(R.layout.share_issue);
							shareloader = (RelativeLayout) shares
									.findViewById(R.id.shareloader);
							ArrayList<String> shareCatagory = new ArrayList<String>();
							shareCatagory.add("Share with friend");
							shareCatagory.add("Share with all app user");
							ListView title_issue = (ListView) shares
									.findViewById(R.id.title_issue);
							ArrayAdapter<String> shareAdapter = new ArrayAdapter<String>(
									getActivity(), R.layout.create_issue_items,
									shareCatagory);
							title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							title_issue.setAdapter(shareAdapter);
							title_issue
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int choice, long arg3) {
											if (net.checkNetwrokRechablity()) {
												switch (choice) {
												case 0:
													if (issuelistarray.get(
															position).get(
															"share")
															.equals(1)) {
														flag = 6;
													} else {
														// The row index is saved as "pos" before sending, so
														// the flag 6 handler can mark this row as shared and
														// scroll back to it.
														int i = position;
														pref = getActivity()
																.getSharedPreferences(
																		"Image",
																		getActivity().MODE_PRIVATE);
														editor = pref.edit();
														editor.putInt("pos", i);
														editor.commit();
														editor.clear();
														System.out.println(
																"poss  " + i);
														flag = 6;
														shareloader = (RelativeLayout) shares
																.findViewById(R.id.shareloader);
														shareloader
																.setVisibility(View.VISIBLE);
														WebserviceHelper helper = new WebserviceHelper(
																reply(flag));
														helper.addParam(
																"action",
																"shareIssue");
														helper.addParam(
																"userid",
																strUserId);
														helper.addParam(
																"issueid",
																issuelistarray
																		.get(position)
																		.get("issue_id"));
														helper.addParam(
																"shareto",
																"friends");
														helper.execute(helper
																.buildUrl());
													}
													break;
												case 1:
													if (!issuelistarray.get(
															position).get(
															"share")
															.equals(1)) {
														// Choice 1 shares with all app users under flag 7,
														// saving the row index for its handler in the same
														// way.
														int i = position;
														pref = getActivity()
																.getSharedPreferences(
																		"Image",
																		getActivity().MODE_PRIVATE);
														editor = pref.edit();
														editor.putInt("pos", i);
														editor.commit();
														editor.clear();
														System.out.println("poss  " + i);
														flag = 7;
														shareloader = (RelativeLayout) shares
																.findViewById(R.id.shareloader);
														shareloader
																.setVisibility(View.VISIBLE);
														WebserviceHelper helper = new WebserviceHelper(
																reply(flag));
														helper.addParam(
																"action",
																"shareIssue");
														helper.addParam(
																"userid",
																strUserId);
														helper.addParam(
																"issueid",
																issuelistarray
																		.get(position)
																		.get("issue_id"));
														helper.addParam(
																"shareto",
																"public");
														helper.execute(helper
																.buildUrl());
													}
													break;
												}
											} else {
												Intent i = new Intent(
														getActivity(),
														NetworkPopupActivity.class);
												startActivity(i);
											}
										}
									});
							shares.show();
						}
					} catch (NullPointerException e) {
					}
				}
			});
			btnRemove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete goes through a confirmation dialog that carries this row's position.
					setDataSharePrefrence(position);
				}
			});
			countVote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the first character is tested: "0 Vote" shows a toast, while "12 Vote"
					// opens the voter dialog.
					if (issuelistarray.get(position).get("issue_like_count")
							.charAt(0) == '0') {
						Toast.makeText(getActivity(), "Not Voted yet",
								Toast.LENGTH_SHORT).show();
					} else {
						issuelikes.clear();
						pos = position;
						// The dialog and its loader are shown before the reply arrives, and the
						// flag 4 handler fills listvote. titles is set to "Vote List" so
						// SpecialAdapter2 draws voter rows.
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(R.layout.listvote);
						listvoteloader = (RelativeLayout) dialog.findViewById(R.id.ppp);
						listvoteloader.setVisibility(View.VISIBLE);
						listvote = (ListView) dialog
								.findViewById(R.id.title_issue);
						TextView title_is = (TextView) dialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Voter List");
						titles = "Vote List";
						if (net.checkNetwrokRechablity()) {
							flag = 4;
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "listLikeById");
							helper.addParam("id", issuelistarray.get(position)
									.get("issue_id"));
							helper.execute(helper.buildUrl());
						} else {
							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						}
						dialog.show();
					}
				}
			});
			countComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The comment list opens the same dialog layout with titles set to " ". That
					// makes SpecialAdapter2 draw comment rows, and the edit bar views are kept in
					// fields for the update flow.
					if (issuelistarray.get(position)
							.get("issue_comment_count").charAt(0) == '0') {
						Toast.makeText(getActivity(), "Not Commented yet",
								Toast.LENGTH_SHORT).show();
					} else {
						issuelikes.clear();
						pos = position;
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(R.layout.listvote);
						titles = " ";
						below = (RelativeLayout) dialog.findViewById(R.id.below);
						ubdate = (Button) dialog.findViewById(R.id.update);
						edtupdate = (EditText) dialog.findViewById(R.id.comment);
						listvoteloader = (RelativeLayout) dialog.findViewById(R.id.ppp);
						listvoteloader.setVisibility(View.VISIBLE);
						listvote = (ListView) dialog
								.findViewById(R.id.title_issue);
						TextView title_is = (TextView) dialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Comments");
						if (net.checkNetwrokRechablity()) {
							flag = 5;
							getActivity().showDialog(0);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "listCommentById");
							helper.addParam("id", issuelistarray.get(position)
									.get("issue_id"));
							helper.execute(helper.buildUrl());
						} else {
							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						}
						dialog.show();
					}
				}
			});
			like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// The like value sent is the opposite of the stored state: a row with
						// userlike "1" sends "0" and the reverse. The flag 3 handler then flips
						// the stored state.
						if (issuelistarray.get(position).get("userlike")
								.equals("1")) {
							pos = position;
							pref = getActivity().getSharedPreferences("Image",
									getActivity().MODE_PRIVATE);
							editor = pref.edit();
							editor.putInt("pos", pos);
							editor.commit();
							editor.clear();
							loadings.setVisibility(View.VISIBLE);
							flag = 3;
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "likeIssue");
							helper.addParam("userid", strUserId);
							helper.addParam("issueid",
									issuelistarray.get(position).get("issue_id"));
							helper.addParam("like", "0");
							helper.execute(helper.buildUrl());
						} else {
							pos = position;
							pref = getActivity().getSharedPreferences("Image",
									getActivity().MODE_PRIVATE);
							editor = pref.edit();
							editor.putInt("pos", pos);
							editor.commit();
							editor.clear();
							flag = 3;
							loadings.setVisibility(View.VISIBLE);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "likeIssue");
							helper.addParam("userid", strUserId);
							helper.addParam("issueid",
									issuelistarray.get(position).get("issue_id"));
							helper.addParam("like", "1");
							helper.execute(helper.buildUrl());
						}
					} catch (NullPointerException e) {
					}
				}
			});
			comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						pos = position;
						// Keeping the dialog in commentDialog lets the flag 2 handler and
						// showissueList close it and hide its loader once the comment is saved.
						commentDialog = new Dialog(getActivity());
						commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						commentDialog.setCanceledOnTouchOutside(false);
						commentDialog.setContentView(R.layout.commentdialog);
						sendcommentloader = (RelativeLayout) commentDialog
								.findViewById(R.id.sendcommentloader);
						final Button btncancel = (Button) commentDialog
								.findViewById(R.id.btncancel);
						final Button btnsendcomment = (Button) commentDialog
								.findViewById(R.id.btnsendcomment);
						final EditText edtComment = (EditText) commentDialog
								.findViewById(R.id.edtProfileChangeLastName);
						TextView title_is = (TextView) commentDialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Enter Comment");
						btncancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								InputMethodManager inputManager = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										getActivity().getCurrentFocus()
												.getWindowToken(), 0);
								commentDialog.dismiss();
							}
						});
						btnsendcomment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The row index is saved when Send is pressed, so the flag 2
								// handler updates the commented row even if other rows were drawn
								// in between.
								pos = position;
								pref = getActivity().getSharedPreferences(
										"Image", getActivity().MODE_PRIVATE);
								editor = pref.edit();
								editor.putInt("pos", pos);
								editor.commit();
								editor.clear();
								String string_comments = edtComment
										.getText().toString();
								// Only a completely empty box is rejected. The text is trimmed
								// when sent, so "  hi " goes out as "hi".
								if (string_comments.equals("")) {
									edtComment
											.setError(Html
													.fromHtml("<font color='black'>Please enter comment</font>"));
								} else {
									if (net.checkNetwrokRechablity()) {
										flag = 2;
										sendcommentloader = (RelativeLayout) commentDialog
												.findViewById(R.id.sendcommentloader);
										sendcommentloader
												.setVisibility(View.VISIBLE);
										InputMethodManager inputManager = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										inputManager
												.hideSoftInputFromWindow(
														getActivity()
																.getCurrentFocus()
																.getWindowToken(),
														0);
										WebserviceHelper helper = new WebserviceHelper(
												reply(flag));
										helper.addParam("action",
												"commentIssue");
										helper.addParam("userid", strUserId);
										helper.addParam("issueid",
												issuelistarray.get(position)
														.get("issue_id"));
										helper.addParam("comment",
												string_comments.trim());
										helper.execute(helper.buildUrl());
									} else {
										Intent i = new Intent(getActivity(),
												NetworkPopupActivity.class);
										startActivity(i);
									}
								}
							}
						});
						commentDialog.show();
					} catch (NullPointerException e) {
					}
				}
			});
			try {
				// With no issue image the picture and play icon are hidden, and the loader is
				// still called so the poster's picture is set. Otherwise the last three characters
				// decide: "clip.mp4" has length 8, substring(5, 8) is "mp4", and the play icon is
				// shown.
				if (issueimagepath.equals("")) {
					imgPlayButton.setVisibility(View.GONE);
					imgIssueList.setVisibility(View.GONE);
					imageLoader.DisplayImage("noimage.gif", imgIssueList,
							personimagepath, imgListPerson);
				} else {
					int len = issueimagepath.length();
					if (issueimagepath.substring(len - 3, len).equals("mp4")) {
						imgPlayButton.setVisibility(View.VISIBLE);
						imgIssueList.setVisibility(View.VISIBLE);
						String videoUrl = issuelistarray.get(position).get(
								"video_url");
						// For a video the thumbnail comes from video_url when it is present and
						// non-empty, and from the mp4 path otherwise.
						if (videoUrl == null) {
							videoUrl = "";
						}
						if (!videoUrl.equals("")) {
							imageLoader.DisplayImage(videoUrl, imgIssueList,
									personimagepath, imgListPerson);
						} else {
							imageLoader.DisplayImage(issueimagepath,
									imgIssueList, personimagepath,
									imgListPerson);
						}
					} else {
						imgPlayButton.setVisibility(View.GONE);
						imgIssueList.setVisibility(View.VISIBLE);
						imageLoader.DisplayImage(issueimagepath, imgIssueList,
								personimagepath, imgListPerson);
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
			} catch (NullPointerException e) {
			}
			imgIssueList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						int len = issueimagepath.length();
						if (issueimagepath.substring(len - 3, len).equals(
								"mp4")) {
							Intent videoIntent = new Intent(
									android.content.Intent.ACTION_VIEW);
							videoIntent.setDataAndType(
									Uri.parse(serverurl + issueimagepath),
									"video/*");
							startActivity(videoIntent);
						} else {
							Intent i = new Intent(getActivity(),
									PreviewActivity.class);
							i.putExtra("previewtype", "image");
							i.putExtra("url", issueimagepath);
							startActivity(i);
						}
					} catch (StringIndexOutOfBoundsException e) {
					}
				}
			});
			return view;
		}
	}

	// List adapter for the friend-request dialog. Rows are drawn from the live friendname list,
	// and the tick boxes read and write the fragment's selecttoadd and addfriend, so Accept sees
	// exactly what is ticked.
	public class MyAdapter1 extends BaseAdapter {
		private ArrayList<String> stringArray;
		private Context context;
		private List<String> arrayList;
		private List<String> mOriginalValues;
		private int lastTickedIndex;
		private LayoutInflater li;
		private ImageLoader mImageLoader = new ImageLoader(getActivity()
				.getApplicationContext());

		public MyAdapter1(Context _context, ArrayList<String> arr) {
			super();
			this.stringArray = arr;
			context = _context;
			this.arrayList = new ArrayList<String>();
			arrayList.addAll(arr);
			mOriginalValues = new ArrayList<String>();
			mOriginalValues.addAll(arr);
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count follows the live friendname list, while getItem reads the copy taken in
			// the constructor.
			return stringArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mOriginalValues.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new row view is inflated on every call instead of reusing view, so each tick box
			// is freshly set from selecttoadd.
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.txtappusersetting, null);
			final ImageView imgFreind = (ImageView) view
					.findViewById(R.id.imgappusersetting);
			final ImageView imgAdd = (ImageView) view
					.findViewById(R.id.imgbtnappuseradd);
			final TextView txtFreind = (TextView) view
					.findViewById(R.id.txtappusersetting);
			if (selecttoadd.get(position).equals("false")) {
				imgAdd.setImageResource(R.drawable.cheack_box_blanck);
			} else {
				imgAdd.setImageResource(R.drawable.cheack_box_right);
			}
			String label = stringArray.get(position);
			txtFreind.setText(label);
			try {
				// Picture lookup errors are ignored, leaving the layout's default image.
				mImageLoader.DisplayImage(friendimage.get(position), imgFreind,
						"", null);
			} catch (ArrayIndexOutOfBoundsException e) {
			} catch (IndexOutOfBoundsException e) {
			} catch (NullPointerException e) {
			}
			imgAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Ticking marks the row "true" and appends its id, with index 0 for the
						// first id, which is the same as appending to an empty list. Unticking
						// marks it "false" and removes that id by value.
						if (selecttoadd.get(position).equals("false")) {
							selecttoadd.set(position, "true");
							if (addfriend.size() == 0) {
								lastTickedIndex = 0;
								imgAdd.setImageResource(R.drawable.cheack_box_right);
								addfriend.add(lastTickedIndex, friendid.get(position));
							} else {
								lastTickedIndex++;
								imgAdd.setImageResource(R.drawable.cheack_box_right);
								addfriend.add(friendid.get(position));
							}
						} else {
							selecttoadd.set(position, "false");
							imgAdd.setImageResource(R.drawable.cheack_box_blanck);
							System.out.println("pos" + position);
							addfriend.remove(friendid.get(position));
							System.out.println("pos  "
									+ String.valueOf(addfriend));
							lastTickedIndex--;
						}
					} catch (IndexOutOfBoundsException e) {
					}
				}
			});
			return view;
		}
	}

	// Adapter for the voter and comment dialog over issuelikes. The titles field picks voter mode
	// or comment mode, and in comment mode the edit button starts the flag 11 update for that row.
	public class SpecialAdapter2 extends SimpleAdapter {
		ImageLoader imageLoader = new ImageLoader(getActivity()
				.getApplicationContext());

		public SpecialAdapter2(
				Context context,
				List<HashMap<String, String>> items,
				int resource,
				String[] from,
				int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final TextView comment = (TextView) view
					.findViewById(R.id.txt_comment);
			final ImageView userimage = (ImageView) view
					.findViewById(R.id.userimage);
			final ImageButton edit = (ImageButton) view.findViewById(R.id.edit);
			// Voter rows hide the comment text and cap the picture at 50 by 50 pixels.
			if (titles.equals("Vote List")) {
				userimage.setMaxWidth(50);
				userimage.setMaxHeight(50);
				comment.setVisibility(View.GONE);
			} else {
				// The edit button appears only on comments whose userid matches the signed-in
				// user.
				if (strUserId.equals(issuelikes.get(position).get("userid"))) {
					edit.setVisibility(View.VISIBLE);
				} else {
					edit.setVisibility(View.GONE);
				}
				comment.setVisibility(View.VISIBLE);
			}
			edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Edit shows the bottom bar filled with the current text and replaces the
					// update button's listener, so the last row whose edit was tapped is the one
					// that gets updated.
					below.setVisibility(View.VISIBLE);
					edtupdate.setText(issuelikes.get(position).get("comment"));
					ubdate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String string_comments = edtupdate.getText()
									.toString();
							if (string_comments.equals("")) {
								edtupdate
										.setError(Html
												.fromHtml("<font color='black'>Please enter comment</font>"));
							} else {
								if (net.checkNetwrokRechablity()) {
									pref = getActivity().getSharedPreferences(
											"Image",
											getActivity().MODE_PRIVATE);
									editor = pref.edit();
									// The comment row goes under "posi" so the flag 11 handler can
									// find it without disturbing the issue-row "pos".
									editor.putInt("posi", position);
									editor.commit();
									editor.clear();
									flag = 11;
									listvoteloader.setVisibility(View.VISIBLE);
									InputMethodManager inputManager = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											getActivity().getCurrentFocus()
													.getWindowToken(), 0);
									WebserviceHelper helper = new WebserviceHelper(
											reply(flag));
									helper.addParam("action", "updateComment");
									helper.addParam("commentid", issuelikes
											.get(position).get("commentid"));
									helper.addParam("comment", string_comments);
									helper.addParam("comment",
											string_comments.trim());
									helper.execute(helper.buildUrl());
								} else {
									Intent i = new Intent(getActivity(),
											NetworkPopupActivity.class);
									startActivity(i);
								}
							}
						}
					});
				}
			});
			imageLoader.DisplayImage(issuelikes.get(position).get("image_url"),
					userimage, "", null);
			return view;
		}
	}

	// Shows a confirmation dialog whose texts were chosen by initData for the user type.
	// Confirming while online saves posLocal as "pos" and sends the delete under flag 12, whose
	// handler removes that row and shifts the paging offsets.
	public void setDataSharePrefrence(final int posLocal) {
		removeDialog = new Dialog(getActivity());
		removeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		removeDialog.setCanceledOnTouchOutside(false);
		removeDialog.setContentView(R.layout.exit_xml);
		TextView txtTitle = (TextView) removeDialog.findViewById(R.id.txtTitle);
		txtTitle.setText(strRemoveTitle);
		final TextView txtexit = (TextView) removeDialog.findViewById(R.id.txtexit);
		txtexit.setText(strRemoveText);
		final Button btncancel = (Button) removeDialog
				.findViewById(R.id.btnexitcancel);
		Button btnDone = (Button) removeDialog
				.findViewById(R.id.btnexitDone);
		btncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog.dismiss();
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (net.checkNetwrokRechablity()) {
					removeDialog.dismiss();
					loadings.setVisibility(View.VISIBLE);
					pref = getActivity().getSharedPreferences("Image",
							getActivity().MODE_PRIVATE);
					editor = pref.edit();
					// The handler removes the row stored here, so the position has to be written
					// before the request is sent.
					editor.putInt("pos", posLocal);
					editor.commit();
					editor.clear();
					flag = 12;
					loadings.setVisibility(View.VISIBLE);
					WebserviceHelper helper = new WebserviceHelper(
							reply(flag));
					helper.addParam("action", "deleteissue");
					helper.addParam("issueid",
							issuelistarray.get(posLocal).get("issue_id"));
					helper.execute(helper.buildUrl());
				} else {
					Intent i = new Intent(getActivity(),
							NetworkPopupActivity.class);
					startActivity(i);
				}
			}
		});
		removeDialog.show();
	}
}
