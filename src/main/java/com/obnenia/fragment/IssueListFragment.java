/*
 * Shows a paged list of issues fetched from a web service and lets the user vote, comment, edit
 * their own comments, share, hand a row to FacebookHandler and accept friend requests. Every
 * request goes through WebserviceHelper with a receiver from reply(kind), which sets flag before
 * requestFinished branches on it, so each reply is parsed as the kind of request that produced it.
 * Startup runs initViews, which asks for the request count. That reply resets paging and calls
 * initData, whose replies fill issuelistarray page by page as the list scrolls, advancing
 * startlimit by ten each time. Row actions store the row index under "pos" in the "Image"
 * preferences before sending, and their replies rebuild that row's map and the list adapter.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.FacebookHandler;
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

/**
 * Keeps the issue list, the dialogs opened from its rows and the friend-request dialog in one
 * fragment that is the RequestReceiver for all of them. The lint suppressions cover MyAdapter1,
 * which inflates a fresh row with a null parent on every getView call instead of reusing a view
 * holder.
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class IssueListFragment extends Fragment implements RequestReceiver {
	// Tells requestFinished what the pending reply is. 1 issue page, 2 comment posted, 3 vote
	// toggled, 4 voter list, 5 comment list, 6 shared with friends, 7 shared publicly, 8 friend
	// requests, 9 friend accepted, 10 request count, 11 comment edited. A new request overwrites
	// it; reply() sets it back to the sent kind when that request's reply arrives.
	private int flag = 1;
	private View rootView = null;
	// createIssueList is the main list in the fragment layout; friendRequestList exists only once
	// shows() has built its dialog.
	private ListView createIssueList = null, friendRequestList = null;
	// listvoteloader is the spinner inside whichever voter or comment dialog was opened last, and
	// shareloader the one inside the share dialog; both stay null until such a dialog is opened,
	// which is why the catch blocks test them.
	private RelativeLayout listvoteloader = null, shareloader = null;
	private Dialog commentDialog = null, shares = null;
	private RelativeLayout sendcommentloader = null, moredata = null;
	// These, like countVote, countComment, shareCount and faceBookPostImageButton, are overwritten
	// by SpecialAdapter.getView for every row it renders, so they hold the most recently rendered
	// row's views; the click handlers act on their own captured position, not on these fields.
	private Button like = null, comment = null;
	private RelativeLayout below = null;
	private Button ubdate = null;
	private EditText edtupdate = null;
	private Button btnAddFriend = null;
	private RelativeLayout addfriendloader = null;
	// issuelistarray holds one map per issue row, keyed by names such as issue_id, userlike, share
	// and the display strings; every SpecialAdapter is built over this same list object, so
	// clearing it and calling notifyDataSetChanged empties the visible list. issuelikes holds the
	// rows of the open voter or comment dialog and is shared by the flag 4, 5 and 11 handlers.
	private ArrayList<HashMap<String, String>> issuelistarray, issuelikes;
	// Scratch map for the row being built or rebuilt; each handler assigns a new map before
	// filling it, so maps already stored in issuelistarray are replaced whole, not edited.
	private HashMap<String, String> issueMap;
	private ListView listvote = null;
	private TextView noissues = null;
	private TextView countVote = null, countComment = null;
	private TextView shareCount = null;
	private ImageButton faceBookPostImageButton;
	private View footerView = null;

	private RelativeLayout loadings = null;
	// Offset sent to the server as startlimit; it starts at 0 and grows by 10 after every page
	// reply that carries rows, so the second request asks from 10 and the third from 20.
	private int startlimit = 0;
	private boolean addFooter = false;
	// Copy of startlimit taken when a page reply arrives; the scroll listener loads more only
	// while the two differ, so a reply that does not advance startlimit stops further paging.
	private int startcheck = 0;
	// True from the moment the scroll listener sends a page request until a page with rows has
	// been handled, which stops repeated onScroll callbacks from sending the same offset twice.
	private boolean flag_loading = false;
	private SharedPreferences pref = null, prefs = null;
	private SharedPreferences.Editor editor = null;
	private SpecialAdapter adapter = null;
	// selecttoadd, friendid, friendname and friendimage are parallel lists indexed by
	// friend-request row and filled together by the flag 8 reply; selecttoadd holds the text
	// "true" or "false" for each tick box, and addfriend holds the ids currently ticked, in tick
	// order.
	private ArrayList<String> selecttoadd = new ArrayList<String>(),
			addfriend = new ArrayList<String>(),
			friendid = new ArrayList<String>(),
			friendname = new ArrayList<String>(),
			friendimage = new ArrayList<String>();
	private Dialog friendRequestDialog;

	// Empty while more pages may exist; set to "no" once the server reports the end of a non-empty
	// list, which blocks the scroll listener until a count reply resets it.
	private String nomorestr = "";
	// Number of pending friend requests as text, derived from the count reply's array length.
	private String strRequestCount = "";
	// titles set to "Vote List" switches SpecialAdapter2 into voter mode; any other value means
	// comment mode. state, city and legislative come from the stored profile and are sent only
	// with user issue requests.
	private String state = "", city = "", legislative = "", titles = "";
	private String strUserId = "", UserType = "", leader_id = "";
	private String refreshdata = "";
	private String wardno = "";

	// pos is the row a vote, comment or share reply applies to, reloaded from the "pos" preference
	// because SpecialAdapter.getView rewrites the field for every rendered row; selectedRow is
	// where showissueList scrolls after rebuilding the adapter.
	private int pos = 0, selectedRow = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view can be rebuilt on the same fragment instance, for example when it returns from
		// the back stack, so paging and end-of-list state are reset here rather than left to the
		// field initializers.
		flag = 1;
		nomorestr = "";
		addFooter = false;
		HomeActivity.flag_back_btn = true;
		// Resetting "pos" to 0 makes the first page land on row 0 instead of a row index left from
		// an earlier visit. The clear() after commit only marks removals on an editor that is not
		// committed again, so stored keys are kept; the same pattern recurs below.
		pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putInt("pos", 0);
		editor.commit();
		editor.clear();
		rootView = inflater.inflate(R.layout.issue_screen, container, false);
		startlimit = 0;
		startcheck = 0;
		flag_loading = false;
		prefs = getActivity()
				.getSharedPreferences("Image", Context.MODE_PRIVATE);
		// The "Image" preferences hold the signed-in user's id, area and role; strUserId is sent
		// with most requests, and UserType picks the issue action in initData.
		strUserId = prefs.getString("UserId", "");
		legislative = prefs.getString("legislative_id", "");
		createIssueList = (ListView) rootView.findViewById(R.id.create_issue_list);
		leader_id = prefs.getString("leader_id", "");
		state = prefs.getString("State", "");
		city = prefs.getString("City", "");
		wardno = prefs.getString("WardNumber", "");

		UserType = prefs.getString("UserType", "");
		// The refresh button stays disabled until the count reply or initData enables it, so the
		// friend-request dialog cannot be requested while the first count is pending.
		HomeActivity.btnRefresh.setEnabled(false);

		// initViews sends only the request-count call; the issue list is loaded from that reply,
		// which calls initData.
		initViews();
		// A page is requested only when the last row is on screen, nomorestr is empty, no page
		// request is pending, flag is not 10 (a pending count reply would clear the list and
		// restart from 0) and startcheck differs from startlimit. Example: after a first page of
		// 10 rows startcheck is 0 and startlimit 10, so reaching the bottom sends startlimit 10; a
		// reply without rows sets startcheck equal to startlimit and paging stops.
		createIssueList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the last row is visible
				if (((firstVisibleItem + visibleItemCount) == totalItemCount)
						&& nomorestr.equals("") && !flag_loading
						&& flag != 10 && !(startcheck == startlimit)) {
					// Storing totalItemCount as "pos" makes showissueList select the first row of
					// the new page. Example: 10 rows on screen give pos 10, the next page adds
					// rows 10 to 19, and the list is scrolled to row 10.
					pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
					editor = pref.edit();
					editor.putInt("pos", totalItemCount);
					editor.commit();
					editor.clear();
					flag_loading = true;

					// moredata is the bottom indicator for later pages; showissueList and the
					// end-of-list branches hide it again.
					moredata.setVisibility(View.VISIBLE);
					initData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

		});

		// The refresh button opens the friend-request dialog; it is re-enabled on each path that
		// sends nothing, and by the flag 8 reply, shows() or the catch blocks otherwise.
		HomeActivity.btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HomeActivity.btnRefresh.setEnabled(false);
				// A count reply that reports no requests sets the badge text to ""; in that case a
				// toast appears instead of the list call.
				if (HomeActivity.requestcount.getText().equals("")) {

					HomeActivity.btnRefresh.setEnabled(true);
					Toast.makeText(getActivity(), "No Request is available",
							Toast.LENGTH_SHORT).show();
				} else {
					NetReachability net = new NetReachability(getActivity());
					boolean netcheck = net.checkNetwrokRechablity();
					if (netcheck == false) {
						HomeActivity.btnRefresh.setEnabled(true);
						Intent i = new Intent(getActivity(),
								NetworkPopupActivity.class);
						startActivity(i);
					} else {

						// flag 8 sends the same listRequest action as the count call; only the
						// flag differs, so this reply fills the friend lists and opens the dialog
						// instead of updating the badge.
						flag = 8;
						WebserviceHelper helper = new WebserviceHelper(
								reply(flag));
						helper.addParam("action", "listRequest");
						helper.addParam("userid", strUserId);
						helper.execute(helper.buildUrl());
					}
				}
			}
		});

		// The notification button is a static view of HomeActivity, so this listener replaces
		// whichever one was set on it before.
		HomeActivity.btnNotification
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "Notification",
								Toast.LENGTH_SHORT).show();
						Intent notificationIntent = new Intent(getActivity(),
								NotificationActivity.class);
						startActivity(notificationIntent);
					}
				});

		return rootView;
	}

	// Shows the full-screen loader, starts with empty row lists and asks for the request count;
	// every branch ends in showCountOnRequest, whose reply starts the issue load.
	private void initViews() {

		loadings = (RelativeLayout) rootView.findViewById(R.id.loadings);
		moredata = (RelativeLayout) rootView.findViewById(R.id.moredata);
		loadings.setVisibility(View.VISIBLE);
		noissues = (TextView) rootView.findViewById(R.id.noissues);
		issuelistarray = new ArrayList<HashMap<String, String>>();
		issuelikes = new ArrayList<HashMap<String, String>>();

		if (HomeActivity.countPosition == 1) {
			showCountOnRequest();
		} else {

			prefs = getActivity().getSharedPreferences("SocialIssue",
					Context.MODE_PRIVATE);
			refreshdata = prefs.getString("RefreshService", "");

			if (refreshdata.equals("RefreshService")) {
				showCountOnRequest();
			} else {
				showCountOnRequest();
			}
		}
	}

	// Sends listRequest under flag 10; its reply sets the badge, clears the list, resets paging
	// and calls initData, so calling this method also reloads the issue list from the first page.
	// Offline only the network popup opens and nothing is reloaded.
	public void showCountOnRequest() {
		// The badge stays hidden until the count reply shows it.
		HomeActivity.requestcount.setVisibility(View.GONE);
		NetReachability net = new NetReachability(getActivity());
		boolean netcheck = net.checkNetwrokRechablity();
		if (netcheck == false) {
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);

		} else {

			// Setting flag to 10 also pauses scroll paging until the count reply runs initData,
			// which sets flag to 1 when it sends the page request.
			flag = 10;
			WebserviceHelper helper = new WebserviceHelper(reply(flag));
			helper.addParam("action", "listRequest");
			helper.addParam("userid", strUserId);
			helper.execute(helper.buildUrl());
		}
	}

	// Builds the friend-request dialog from the lists the flag 8 reply has just filled; ticking
	// rows in MyAdapter1 fills addfriend, and the add button sends those ids under flag 9. The
	// lists must be filled before this runs, since MyAdapter1 reads selecttoadd and friendimage by
	// row.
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
				// Disabled against a second tap while the accept request is in flight; each path
				// that sends nothing, the flag 9 reply and the catch blocks enable it again.
				btnAddFriend.setEnabled(false);
				
				try {
					String id = "", str_id;
					System.out.println("friendss string   "
							+ addfriend.size());
					if (addfriend.size() == 0) {
						btnAddFriend.setEnabled(true);
						Toast.makeText(getActivity(),
								"Please selct at least one friend",
								Toast.LENGTH_SHORT).show();
					} else {
						// Joins the ticked ids with commas and drops the trailing one. Example:
						// addfriend ["12", "40"] builds "12,40," and the substring yields "12,40".
						for (int i = 0; i <= addfriend.size() - 1; i++) {
							id += addfriend.get(i) + ",";
						}
						str_id = id.substring(0, id.length() - 1);
						System.out.println("final string" + str_id);

						flag = 9;
						NetReachability net = new NetReachability(
								getActivity());
						boolean netcheck = net.checkNetwrokRechablity();
						if (netcheck == false) {

							btnAddFriend.setEnabled(true);
							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						} else {
							// The loader inside the dialog stays up until the flag 9 reply or a
							// catch block hides it.
							addfriendloader.setVisibility(View.VISIBLE);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "acceptFriend");
							helper.addParam("userid", strUserId);
							helper.addParam("friendid", str_id);
							helper.execute(helper.buildUrl());

						}
					}
				}
				catch(StringIndexOutOfBoundsException e) {
					btnAddFriend.setEnabled(true);
				}
				catch(NullPointerException e) {
					btnAddFriend.setEnabled(true);
				}
				
			}

		});
		title_is.setText("Friends Request");
		friendRequestDialog.show();

	}

	// Requests one page of issues at offset startlimit, choosing the action from the stored role:
	// "user" accounts ask by ward, state, city and legislative id, any other role asks by leader
	// id. It also clears the RefreshService marker and re-enables the refresh button; replies go
	// to the flag 1 branch.
	public void initData() {

		prefs = getActivity().getSharedPreferences("SocialIssue", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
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
		NetReachability net = new NetReachability(getActivity());
		boolean netcheck = net.checkNetwrokRechablity();
		if (netcheck == false) {
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);

		} else if (UserType.equals("user")){
			flag = 1;
			// The empty-list text depends on the role; flag 1 replies make it visible only when
			// issuelistarray is still empty.
			noissues.setText("No issues found !");
			HomeActivity.flag_back_btn = false;
			WebserviceHelper helper = new WebserviceHelper(reply(flag));
			helper.addParam("action", "listIssue");
			helper.addParam("userid", strUserId);
			helper.addParam("wardno",wardno);
			helper.addParam("state",state);
			helper.addParam("city",city);
			// Example: the third page request sends startlimit as the text "20".
			helper.addParam("startlimit", "" + startlimit);
			helper.addParam("legitativeid", legislative);
			helper.execute(helper.buildUrl());
		}else {
			flag = 1;
			HomeActivity.flag_back_btn = false;
			noissues.setText("No views found !");
			
			WebserviceHelper helper = new WebserviceHelper(reply(flag));
			helper.addParam("action", "listIssueToLeader");
			helper.addParam("userid", strUserId);
			helper.addParam("leaderid", leader_id);
			helper.addParam("startlimit", "" + startlimit);
			// Leader requests pass ward "0" and none of the area fields the user branch sends.
			helper.addParam("ward","0");
			helper.execute(helper.buildUrl());
			
			
		}
	}

	private void setListeners() {
	}

	// The receiver of one request: its reply is read as the kind the request was sent as, even when
	// a newer request has changed flag meanwhile.
	private RequestReceiver reply(final int kind) {
		return new RequestReceiver() {
			@Override
			public void requestFinished(String result) {
				flag = kind;
				IssueListFragment.this.requestFinished(result);
			}
		};
	}

	// Handles every web reply, branching on flag, which reply(kind) has just set to the sender's
	// kind. Each reply is parsed as an object whose array "W" holds a status object at index 0,
	// with "Status" as the text "true" or "false", and data entries from index 1; a status with
	// any other text changes nothing. JSON errors and other exceptions undo loaders and dialogs in
	// the catch blocks at the end.
	@Override
	public void requestFinished(String result) {
		System.out.println("REqstfinidh" + result);
		try {

			if (flag == 1) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				// startcheck takes the offset of the page just answered, before the success path
				// adds 10. Example: the reply to the request sent at 20 sets startcheck to 20, and
				// only a reply with rows moves startlimit on to 30.
				startcheck = startlimit;

				// "false" means the server has no rows at this offset: an empty list shows the
				// empty message, a non-empty one gets the end footer.
				if (status.equals("false")) {

					loadings.setVisibility(RelativeLayout.GONE);
					HomeActivity.flag_back_btn = true;
					if (issuelistarray.size() == 0) {
						noissues.setVisibility(RelativeLayout.VISIBLE);
						moredata.setVisibility(View.GONE);

					} else {
						nomorestr = "no";
						noissues.setVisibility(RelativeLayout.GONE);
						moredata.setVisibility(View.GONE);
						// addFooter is set and tested at once, so this block always runs; it
						// inflates the end footer, attaches it and rebinds the list to a new
						// adapter over the same rows.
						addFooter = true;
						if (addFooter == true) {
							addFooter = false;

							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							footerView = inflater.inflate(
									R.layout.footer, null, false);

							createIssueList.addFooterView(footerView);
							adapter = new SpecialAdapter(
									getActivity(),
									issuelistarray,
									R.layout.txtissuesetting,
									new String[] { "person_name",
											"issue_time", "category_name",
											"asined_to", "ward_no",
											"issue_title", "issue_description",
											"issue_like_count", "issue_comment_count" },
									new int[] {
											R.id.txtListPersonName,
											R.id.txtListIssueTime,
											R.id.txtCatagoryIssue,
											R.id.asignedto,
											R.id.ward,
											R.id.txttitleIssue,
											R.id.txtListIssue,
											R.id.txtListLike,
											R.id.txtListComment

									});

							createIssueList.setAdapter(adapter);
							// Selecting index issuelistarray.size() scrolls to the first position
							// after the rows, which is the footer just added.
							createIssueList.setSelection(issuelistarray.size());

						}
					}

				} else if (status.equals("true")) {

					// Records the offset of this page under "tot" before the rows are parsed.
					pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
					editor = prefs.edit();
					editor.putInt("tot", startlimit);
					editor.commit();
					editor.clear();
					// Index 0 is the status object, so a length above 1 means at least one issue
					// row came back.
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
							issueMap.put(
									"ward_no",
									"Ward No:-" + json_data.getString("ward_no"));
							issueMap.put("User_Image",
									json_data.getString("user_image"));
							issueMap.put(
									"person_name",
									json_data.getString("name") + " "
											+ json_data.getString("lastname"));
							issueMap.put("issue_state",
									json_data.getString("status"));

							issueMap.put("video_url",
									json_data.getString("video_url"));

							// org.json's getString turns a JSON null into the text "null", so this
							// picks "Assigned To:-" when leader_type is null and "View Created
							// by:-" with the leader type otherwise.
							if (json_data.getString("leader_type").equals(
									"null")) {
								issueMap.put(
										"asined_to",
										"Assigned To:-"
												+ json_data.getString("assignto"));
							} else {
								issueMap.put(
										"asined_to",
										"View Created by:-"
												+ json_data.getString("leader_type"));
							}

							issueMap.put("Issue_Image",
									json_data.getString("image_url"));

							// Counts are stored as display text, e.g. likes "3" becomes "3 Vote";
							// the count click handlers later test the first character of this text
							// for '0'.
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
								issueMap.put("issue_comment_count",
										json_data.getString("comments")
												+ " Comment");
							}

							if (json_data.getString("share").equals("0")) {
								issueMap.put("issue_share_count", "0 share");
							} else {
								issueMap.put("issue_share_count",
										json_data.getString("share") + " share");
							}

							// userlike "1" marks issues the user has voted on and share "1" those
							// already shared; getView picks the button images from them, and the
							// share button opens no dialog for shared rows.
							issueMap.put("userlike",
									json_data.getString("userlike"));

							issueMap.put("share", json_data.getString("share"));

							System.out.println("data--" + issueMap);

							// showissueList runs once per parsed row, rebuilding the adapter each
							// time; the state after the last row is what remains on screen.
							issuelistarray.add(issueMap);
							HomeActivity.flag_back_btn = true;
							showissueList();

						}
						
						// The offset grows by 10 whatever the row count. Example: a page of 7 rows
						// after startlimit 20 still moves it to 30, so the next request starts at
						// 30.
						startlimit += 10;
						// Only a page with rows clears flag_loading; every other page outcome also
						// sets nomorestr or leaves startcheck equal to startlimit, so the scroll
						// listener stays blocked anyway.
						flag_loading = false;

					} else {

						// A "true" status without rows is handled like "false": the empty message
						// for an empty list, otherwise the end footer.
						if (issuelistarray.size() == 0) {
							loadings.setVisibility(RelativeLayout.GONE);
							noissues.setVisibility(RelativeLayout.VISIBLE);
							moredata.setVisibility(View.GONE);
						} else {
							nomorestr = "no";
							addFooter = true;
							if (addFooter == true) {
								addFooter = false;
								LayoutInflater inflater = (LayoutInflater) getActivity()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);

								footerView = inflater.inflate(R.layout.footer, null, false);

								createIssueList.addFooterView(footerView);

								adapter = new SpecialAdapter(
										getActivity(),
										issuelistarray,
										R.layout.txtissuesetting,
										new String[] {

										"person_name", "issue_time",
												"category_name", "asined_to",
												"ward_no", "issue_title",
												"issue_description", "issue_like_count",
												"issue_comment_count",
												"issue_share_count" },
										new int[] { R.id.txtListPersonName,
												R.id.txtListIssueTime,
												R.id.txtCatagoryIssue,
												R.id.asignedto, R.id.ward,

												R.id.txttitleIssue,
												R.id.txtListIssue,
												R.id.txtListLike,
												R.id.txtListComment

										});

								createIssueList.setAdapter(adapter);
								createIssueList.setSelection(issuelistarray
										.size());

							}
							startcheck = startlimit;
							noissues.setVisibility(RelativeLayout.GONE);
							moredata.setVisibility(View.GONE);
						}

					}

				}

			} else if (flag == 2) {

				// The comment reply carries the new comment count at index 1 under "num"; only
				// that field of the row changes.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					loadings.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {
					issueMap = new HashMap<String, String>();
					// pref is assigned in onCreateView, so this reads the row index the send
					// button stored; the pos field alone would hold the last row getView rendered.
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					// The row is copied field by field into a new map, then stored back at the
					// same index, so the order of rows is unchanged.
					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("category_name",
							issuelistarray.get(pos).get("category_name"));
					issueMap.put("issue_time",
							issuelistarray.get(pos).get("issue_time"));
					issueMap.put("issue_title",
							issuelistarray.get(pos).get("issue_title"));
					issueMap.put("issue_description",
							issuelistarray.get(pos).get("issue_description"));
					issueMap.put("ward_no",
							issuelistarray.get(pos).get("ward_no"));
					issueMap.put("User_Image",
							issuelistarray.get(pos).get("User_Image"));
					issueMap.put("person_name",
							issuelistarray.get(pos).get("person_name"));
					issueMap.put("issue_state",
							issuelistarray.get(pos).get("issue_state"));
					issueMap.put("video_url",
							issuelistarray.get(pos).get("video_url"));
					issueMap.put("asined_to",
							issuelistarray.get(pos).get("asined_to"));
					issueMap.put("Issue_Image",
							issuelistarray.get(pos).get("Issue_Image"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));

					issueMap.put("userlike",
							issuelistarray.get(pos).get("userlike"));

					issueMap.put("share", issuelistarray.get(pos).get("share"));
					issueMap.put("issue_share_count", issuelistarray.get(pos).get("issue_share_count"));

					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));
					// Example: num "5" becomes "5 Comment".
					issueMap.put("issue_comment_count",
							res.getJSONObject(1).getString("num") + " Comment");

					issuelistarray.set(pos, issueMap);
					// This adapter maps no share view, but SpecialAdapter.getView sets the share
					// count text itself, so the count still shows.
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name",
									"issue_time", "category_name",
									"asined_to", "ward_no", "issue_title",
									"issue_description", "issue_like_count",
									"issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward,

									R.id.txttitleIssue, R.id.txtListIssue,
									R.id.txtListLike, R.id.txtListComment

							});

					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					// commentDialog is non-null only while the dialog opened from a row is still
					// up.
					if (commentDialog != null) {
						loadings.setVisibility(View.GONE);
						sendcommentloader.setVisibility(RelativeLayout.GONE);
						commentDialog.dismiss();
						commentDialog = null;

					}

				}
			} else if (flag == 3) {
				// The vote reply returns the new total under "nums" at index 1; userlike is
				// flipped locally rather than read from the reply.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					loadings.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {

					issueMap = new HashMap<String, String>();
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image",
								Context.MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("category_name",
							issuelistarray.get(pos).get("category_name"));
					issueMap.put("issue_time",
							issuelistarray.get(pos).get("issue_time"));
					issueMap.put("issue_title",
							issuelistarray.get(pos).get("issue_title"));
					issueMap.put("issue_description",
							issuelistarray.get(pos).get("issue_description"));
					issueMap.put("ward_no",
							issuelistarray.get(pos).get("ward_no"));
					issueMap.put("User_Image",
							issuelistarray.get(pos).get("User_Image"));
					issueMap.put("person_name",
							issuelistarray.get(pos).get("person_name"));
					issueMap.put("issue_state",
							issuelistarray.get(pos).get("issue_state"));
					issueMap.put("video_url",
							issuelistarray.get(pos).get("video_url"));
					issueMap.put("asined_to",
							issuelistarray.get(pos).get("asined_to"));
					issueMap.put("Issue_Image",
							issuelistarray.get(pos).get("Issue_Image"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));

					// Example: a row with userlike "0" that was just voted for becomes "1", and
					// getView then shows the unvote image for it.
					if ((issuelistarray.get(pos).get("userlike")).equals("0")) {
						issueMap.put("userlike", "1");
					} else {
						issueMap.put("userlike", "0");
					}

					issueMap.put("share", issuelistarray.get(pos).get("share"));
					issueMap.put("issue_share_count", issuelistarray.get(pos).get("issue_share_count"));

					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					// Example: nums "4" becomes "4 Vote".
					issueMap.put("issue_like_count", res.getJSONObject(1)
							.getString("nums") + " Vote");
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(getActivity(),
							issuelistarray, R.layout.txtissuesetting,
							new String[] { "person_name",
									"issue_time", "category_name",
									"asined_to", "ward_no", "issue_title",
									"issue_description", "issue_like_count",
									"issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward,

									R.id.txttitleIssue, R.id.txtListIssue,
									R.id.txtListLike, R.id.txtListComment

							});
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					// loadings was shown by the like click that sent this request.
					loadings.setVisibility(View.GONE);
				}
			} else if (flag == 4) {
				// issuelikes is cleared on entry, so even a "false" reply leaves the voter list
				// empty.
				issuelikes.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				if (status.equals("false")) {
					listvoteloader.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {
					System.out.println("res =" + res.length());
					// Each entry after the status object becomes one voter row with full name,
					// date and image URL.
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);
						issuelike.put(
								"name",
								json_data.getString("name") + " "
										+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_on"));
						issuelike.put("image_url",
								json_data.getString("image_url"));
						issuelikes.add(issuelike);
					}

					// The comment view is not mapped here; SpecialAdapter2 hides it because titles
					// is "Vote List" for this dialog.
					SpecialAdapter2 adapter2 = new SpecialAdapter2(getActivity(), issuelikes, R.layout.commentitem,
									new String[] { "name", "created_on" },
									new int[] { R.id.username, R.id.datetime });
					listvote.setAdapter(adapter2);
					listvoteloader.setVisibility(RelativeLayout.GONE);

				}

			} else if (flag == 5) {
				// Comment rows also keep userid, which decides whether the edit button shows, and
				// commentid, which updateComment sends.
				issuelikes.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					listvoteloader.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);
						issuelike.put(
								"name",
								json_data.getString("name") + " "
										+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_date"));
						issuelike.put("userid", json_data.getString("userid"));

						issuelike.put("commentid", json_data.getString("id"));
						issuelike.put("comment", json_data.getString("comment"));
						issuelike.put("image_url",
								json_data.getString("image_url"));

						issuelikes.add(issuelike);
					}

					SpecialAdapter2 adapter2 = new SpecialAdapter2(getActivity(), issuelikes,
							R.layout.commentitem, new String[] { "name",
									"created_on", "comment" }, new int[] {
									R.id.username, R.id.datetime,
									R.id.txt_comment });
					listvote.setAdapter(adapter2);
					listvoteloader.setVisibility(RelativeLayout.GONE);

				}
			} else if (flag == 6) {
				// A "false" reply hides the loader and opens the alert popup asking the user to
				// add friends; the row is left unchanged.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					shareloader.setVisibility(RelativeLayout.GONE);
					Intent i = new Intent(getActivity(), AlertPopupActivity.class);
					i.putExtra("utilityTitle", "Share Friends !!");
					i.putExtra("utilityMessage", "Please add friend, than share !");
					startActivity(i);

				} else if (status.equals("true")) {

					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}

					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("category_name",
							issuelistarray.get(pos).get("category_name"));
					issueMap.put("issue_time",
							issuelistarray.get(pos).get("issue_time"));
					issueMap.put("issue_title",
							issuelistarray.get(pos).get("issue_title"));
					issueMap.put("issue_description",
							issuelistarray.get(pos).get("issue_description"));
					issueMap.put("ward_no",
							issuelistarray.get(pos).get("ward_no"));
					issueMap.put("User_Image",
							issuelistarray.get(pos).get("User_Image"));
					issueMap.put("person_name",
							issuelistarray.get(pos).get("person_name"));
					issueMap.put("issue_state",
							issuelistarray.get(pos).get("issue_state"));
					issueMap.put("video_url",
							issuelistarray.get(pos).get("video_url"));
					issueMap.put("asined_to",
							issuelistarray.get(pos).get("asined_to"));
					issueMap.put("Issue_Image",
							issuelistarray.get(pos).get("Issue_Image"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));

					issueMap.put("userlike",
							issuelistarray.get(pos).get("userlike"));

					// share "1" turns the row's share button blue, and the share click then opens
					// no dialog for that row.
					issueMap.put("share", "1");
					issueMap.put("issue_share_count", issuelistarray.get(pos).get("issue_share_count"));

					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					issuelistarray.set(pos, issueMap);

					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name",
									"issue_time", "category_name",
									"asined_to", "ward_no", "issue_title",
									"issue_description", "issue_like_count",
									"issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward,

									R.id.txttitleIssue, R.id.txtListIssue,
									R.id.txtListLike, R.id.txtListComment

							});
					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					// Dismissing and nulling shares keeps showissueList and the catch blocks from
					// acting on a closed dialog.
					if (shares != null) {

						shareloader.setVisibility(RelativeLayout.GONE);
						shares.dismiss();
						shares = null;

					}
				}
			} else if (flag == 7) {

				// Public sharing is handled like flag 6, except that a "false" reply only hides
				// the loader.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				if (status.equals("false")) {
					shareloader.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {
					if (pref != null) {
						pref = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
						pos = pref.getInt("pos", 0);
					}
					issueMap = new HashMap<String, String>();
					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("category_name",
							issuelistarray.get(pos).get("category_name"));
					issueMap.put("issue_time",
							issuelistarray.get(pos).get("issue_time"));
					issueMap.put("issue_title",
							issuelistarray.get(pos).get("issue_title"));
					issueMap.put("issue_description",
							issuelistarray.get(pos).get("issue_description"));
					issueMap.put("ward_no",
							issuelistarray.get(pos).get("ward_no"));
					issueMap.put("User_Image",
							issuelistarray.get(pos).get("User_Image"));
					issueMap.put("person_name",
							issuelistarray.get(pos).get("person_name"));
					issueMap.put("issue_state",
							issuelistarray.get(pos).get("issue_state"));
					issueMap.put("video_url",
							issuelistarray.get(pos).get("video_url"));
					issueMap.put("asined_to",
							issuelistarray.get(pos).get("asined_to"));
					issueMap.put("Issue_Image",
							issuelistarray.get(pos).get("Issue_Image"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));

					issueMap.put("userlike",
							issuelistarray.get(pos).get("userlike"));

					issueMap.put("share", "1");
					issueMap.put("issue_share_count", issuelistarray.get(pos).get("issue_share_count"));

					issueMap.put("issue_id",
							issuelistarray.get(pos).get("issue_id"));
					issueMap.put("issue_like_count",
							issuelistarray.get(pos).get("issue_like_count"));
					issueMap.put("issue_comment_count", issuelistarray.get(pos)
							.get("issue_comment_count"));
					issuelistarray.set(pos, issueMap);
					adapter = new SpecialAdapter(
							getActivity(),
							issuelistarray,
							R.layout.txtissuesetting,
							new String[] { "person_name",
									"issue_time", "category_name",
									"asined_to", "ward_no", "issue_title",
									"issue_description", "issue_like_count",
									"issue_comment_count" },
							new int[] { R.id.txtListPersonName,
									R.id.txtListIssueTime,
									R.id.txtCatagoryIssue, R.id.asignedto,
									R.id.ward,

									R.id.txttitleIssue, R.id.txtListIssue,
									R.id.txtListLike, R.id.txtListComment

							});

					createIssueList.setAdapter(adapter);
					createIssueList.setSelection(pos);
					if (shares != null) {
						shareloader.setVisibility(RelativeLayout.GONE);
						shares.dismiss();
						shares = null;

					}

				}
			} else if (flag == 8) {

				// The friend lists and ticks are emptied before parsing, so a "false" reply leaves
				// nothing ticked and a "true" reply starts from row 0.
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

					// Each entry becomes one row across friendname, friendimage and friendid, with
					// an unticked "false" in selecttoadd, keeping the four lists the same length.
					for (int i = 1; i < res.length(); i++) {

						JSONObject json_data = res.getJSONObject(i);
						friendname.add(json_data.getString("name") + " "
								+ json_data.getString("lastname"));
						friendimage.add(json_data.getString("image_url"));

						friendid.add(json_data.getString("user_id"));
						selecttoadd.add("false");

					}
					shows();

				}

			} else if (flag == 9) {

				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");

				// The open dialog shows these lists, so they are kept for a retry when the accept
				// fails.
				if (status.equals("false")) {
					btnAddFriend.setEnabled(true);
					addfriendloader.setVisibility(RelativeLayout.GONE);
					HomeActivity.btnRefresh.setEnabled(true);
				} else if (status.equals("true")) {
					// After an accept succeeds the lists and ticks are emptied and the dialog
					// closed; showCountOnRequest then refreshes the badge and reloads the issue
					// list from the first page.
					friendname.clear();
					friendimage.clear();
					friendid.clear();
					selecttoadd.clear();

					addfriend.clear();

					friendimage.clear();

					HomeActivity.btnRefresh.setEnabled(true); 
					Toast.makeText(getActivity(),
							"friend request has been accepted !!",
							Toast.LENGTH_SHORT).show();
					friendRequestDialog.dismiss();
					addfriendloader.setVisibility(RelativeLayout.GONE);
					btnAddFriend.setEnabled(true);
					showCountOnRequest();

				}
			} else if (flag == 10) {

				// Both outcomes clear the list, reset paging and call initData; they differ only
				// in what the badge shows.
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
					pref = getActivity().getSharedPreferences("Image",
							Context.MODE_PRIVATE);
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
					// The count is the number of entries after the status object. Example: an
					// array of 4 entries shows a badge of "3".
					strRequestCount = String.valueOf(res.length() - 1);
					if (strRequestCount.length() > 0) {
						HomeActivity.requestcount.setText(strRequestCount);
						HomeActivity.requestcount.setVisibility(View.VISIBLE);
						issuelistarray.clear();
						createIssueList.removeFooterView(footerView);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						pref = getActivity().getSharedPreferences("Image",
								Context.MODE_PRIVATE);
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

			else if (flag == 11) {

				// Only the status of the edit reply is read; on "true" the row takes the text
				// still in edtupdate.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray res = jsonObject.getJSONArray("W");
				String status = res.getJSONObject(0).getString("Status");
				System.out.println("status1 =" + status);
				int commentRow = 0;
				if (pref != null) {
					pref = getActivity().getSharedPreferences("Image",
							Context.MODE_PRIVATE);
					// "posi" holds the comment row whose edit button was used, stored by the
					// update button before sending.
					commentRow = pref.getInt("posi", 0);
				}
				if (status.equals("false")) {
					listvoteloader.setVisibility(RelativeLayout.GONE);

				} else if (status.equals("true")) {

					HashMap<String, String> issuelike = new HashMap<String, String>();

					issuelike.put("name", issuelikes.get(commentRow).get("name"));
					issuelike.put("created_on",
							issuelikes.get(commentRow).get("created_on"));
					issuelike.put("userid", issuelikes.get(commentRow).get("userid"));

					issuelike.put("commentid",
							issuelikes.get(commentRow).get("commentid"));
					issuelike.put("comment", edtupdate.getText().toString());
					issuelike.put("image_url",
							issuelikes.get(commentRow).get("image_url"));

					issuelikes.set(commentRow, issuelike);
					SpecialAdapter2 adapter2 = new SpecialAdapter2(getActivity(), issuelikes,
							R.layout.commentitem, new String[] { "name",
									"created_on", "comment" }, new int[] {
									R.id.username, R.id.datetime,
									R.id.txt_comment });
					listvote.setAdapter(adapter2);
					listvote.setSelection(commentRow);
					// below is the edit panel opened by a row's edit button; hiding it ends the
					// edit.
					below.setVisibility(RelativeLayout.GONE);
					listvoteloader.setVisibility(RelativeLayout.GONE);

				}

			}

		} catch (JSONException e) {

			// Each dialog and its views exist only once the user has opened that dialog.
			if (btnAddFriend != null)
				btnAddFriend.setEnabled(true);
			HomeActivity.btnRefresh.setEnabled(true);
			if (sendcommentloader != null)
				sendcommentloader.setVisibility(RelativeLayout.GONE);
			if (shares != null)
				shares.dismiss();
			if (addfriendloader != null)
				addfriendloader.setVisibility(RelativeLayout.GONE);
			shares = null;

			if (friendRequestDialog != null)
				friendRequestDialog.dismiss();
			if (shareloader != null)
				shareloader.setVisibility(RelativeLayout.GONE);
			// loadings needs no null test: initViews assigns it before the first request is sent.
			loadings.setVisibility(RelativeLayout.GONE);
			if (listvoteloader != null)
				listvoteloader.setVisibility(RelativeLayout.GONE);

		}

		catch (Exception e) {
			// Any other failure in a reply handler, such as a row index outside issuelistarray or
			// a missing view, lands here; it undoes the same loaders and dialogs and then opens
			// the network popup.
			if (btnAddFriend != null)
				btnAddFriend.setEnabled(true);
			if (sendcommentloader != null)
				sendcommentloader.setVisibility(RelativeLayout.GONE);
			if (shares != null)
				shares.dismiss();
			shares = null;
			if (friendRequestDialog != null)
				friendRequestDialog.dismiss();
			if (addfriendloader != null)
				addfriendloader.setVisibility(RelativeLayout.GONE);
			if (shareloader != null)
				shareloader.setVisibility(RelativeLayout.GONE);
			loadings.setVisibility(RelativeLayout.GONE);
			if (listvoteloader != null)
				listvoteloader.setVisibility(RelativeLayout.GONE);
			HomeActivity.btnRefresh.setEnabled(true);
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);

		}
	}

	// Rebuilds the issue adapter with all ten mapped fields, closes any share or comment dialog
	// still open, hides the loaders and scrolls to the row stored under "pos". The flag 1 handler
	// calls it after each parsed row.
	public void showissueList() {

		adapter = new SpecialAdapter(getActivity(), issuelistarray,
				R.layout.txtissuesetting,
				new String[] { "person_name", "issue_time",
						"category_name", "asined_to", "ward_no", "issue_title",
						"issue_description", "issue_like_count", "issue_comment_count",
						"issue_share_count" },

				new int[] { R.id.txtListPersonName, R.id.txtListIssueTime,
						R.id.txtCatagoryIssue, R.id.asignedto, R.id.ward,

						R.id.txttitleIssue, R.id.txtListIssue, R.id.txtListLike,
						R.id.txtListComment, R.id.txtListShare

				});

		// pref is non-null once onCreateView has run, so the row comes from "pos": 0 on a fresh
		// view, the old row count after a scroll load, or the row of the last vote, comment or
		// share.
		if (pref != null) {
			pref = getActivity().getSharedPreferences("Image",
					Context.MODE_PRIVATE);
			selectedRow = pref.getInt("pos", 0);
		}

		if (shares != null) {

			shareloader.setVisibility(RelativeLayout.GONE);
			shares.dismiss();
			shares = null;

		}

		if (commentDialog != null) {
			sendcommentloader.setVisibility(RelativeLayout.GONE);
			commentDialog.dismiss();
			commentDialog = null;
		} else {
			loadings.setVisibility(RelativeLayout.GONE);
		}
		moredata.setVisibility(RelativeLayout.GONE);
		createIssueList.setAdapter(adapter);
		createIssueList.setSelection(selectedRow);
		loadings.setVisibility(RelativeLayout.GONE);
		System.out.println("position----" + issuelistarray);

	}

	// Lists pending friend requests with a tick box per row. The ticked state lives in the
	// fragment's selecttoadd and the ticked ids in addfriend, both tied to friendname's row order,
	// so the adapter keeps no selection of its own.
	public class MyAdapter1 extends BaseAdapter {

		private ArrayList<String> stringArray;
		private Context context;
		LayoutInflater li;
		List<String> arrayList;
		List<String> mOriginalValues;

		ImageLoader mImageLoader = new ImageLoader(getActivity()
				.getApplicationContext());
		/**
		 * Counts ticks and is reset to 0 when the first id is added; it serves only as that insert
		 * index.
		 */
		int lastTickedIndex;

		/**
		 * stringArray is the fragment's friendname list itself, so getCount follows later changes
		 * to it, while arrayList and mOriginalValues are separate lists filled here.
		 */
		public MyAdapter1(Context _context, ArrayList<String> arr) {
			stringArray = arr;
			context = _context;
			arrayList = new ArrayList<String>();
			arrayList.addAll(arr);
			mOriginalValues = new ArrayList<String>();
			mOriginalValues.addAll(arr);

			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return stringArray.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem reads the list filled in the constructor, so it keeps the names as they were
			// when the dialog opened even after friendname is cleared.
			return mOriginalValues.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A new row is inflated on every call and the recycled view is ignored, so each row's
			// listener captures its own position and tick image.
			View row = ((Activity) context).getLayoutInflater().inflate(
					R.layout.txtappusersetting, null);
			ImageView imgFreind = (ImageView) row
					.findViewById(R.id.imgappusersetting);
			final ImageView imgAdd = (ImageView) row
					.findViewById(R.id.imgbtnappuseradd);
			TextView txtFreind = (TextView) row
					.findViewById(R.id.txtappusersetting);

			// Any text other than "false" shows the ticked image.
			if (selecttoadd.get(position).equals("false")) {
				imgAdd.setImageResource(R.drawable.cheack_box_blanck);
			} else {
				imgAdd.setImageResource(R.drawable.cheack_box_right);
			}

			String label = stringArray.get(position);
			txtFreind.setText(label);
			try {
				// An image list shorter than the name list only leaves that row without a picture;
				// the exception is swallowed.
				mImageLoader.DisplayImage(friendimage.get(position), imgFreind, "", null);
			} catch (ArrayIndexOutOfBoundsException e) {
			} catch (IndexOutOfBoundsException e) {
			}catch (NullPointerException e) {
			}
			imgAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Unticking removes the friend's id; ticking appends it, so addfriend
						// lists ids in the order they were ticked.
						if (!selecttoadd.get(position).equals("false")) {
							selecttoadd.set(position, "false");
							imgAdd.setImageResource(R.drawable.cheack_box_blanck);
							System.out.println("pos" + position);

							// remove with a String argument resolves to remove(Object), so the
							// first equal id is dropped rather than an index.
							addfriend.remove(friendid.get(position));
							System.out.println("pos  "
									+ String.valueOf(addfriend));
							lastTickedIndex--;

						} else {
							selecttoadd.set(position, "true");
							if (addfriend.size() == 0) {
								lastTickedIndex = 0;
								imgAdd.setImageResource(R.drawable.cheack_box_right);
								addfriend.add(lastTickedIndex, friendid.get(position));
								System.out.println("iddddd"
										+ String.valueOf(addfriend));
							} else {
								try {
									lastTickedIndex++;
									imgAdd.setImageResource(R.drawable.cheack_box_right);

									addfriend.add(friendid.get(position));
									System.out.println("idddddsssss"
											+ String.valueOf(friendid));
								} catch (IndexOutOfBoundsException e) {
								}
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}
			});

			return row;
		}
	}

	// Binds issue rows to R.layout.txtissuesetting and wires each row's buttons: image preview,
	// FacebookHandler post, share dialog, voter and comment lists, vote toggle and new comment.
	// Each handler captures the row's position and reads issuelistarray when clicked, and actions
	// that wait for a reply first store that position under "pos".
	public class SpecialAdapter extends SimpleAdapter {
		ImageLoader imageLoader = new ImageLoader(getActivity()
				.getApplicationContext());

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// SimpleAdapter fills the mapped text views and reuses convertView; the rest of this
			// method fills views the from/to arrays may not cover.
			View view = super.getView(position, convertView, parent);
			ImageView imgListPerson = (ImageView) view
					.findViewById(R.id.imgListPerson);

			countVote = (TextView) view.findViewById(R.id.txtListLike);
			countComment = (TextView) view.findViewById(R.id.txtListComment);
			// The counts are set from the row map directly, so they show even with adapters whose
			// from/to arrays omit them, as several handlers omit the share count.
			countVote.setText(issuelistarray.get(position).get(
					"issue_like_count"));
			countComment.setText(issuelistarray.get(position).get(
					"issue_comment_count"));

			shareCount = (TextView) view.findViewById(R.id.txtListShare);
			shareCount.setText(issuelistarray.get(position).get(
					"issue_share_count"));

			faceBookPostImageButton = (ImageButton) view
					.findViewById(R.id.imgFacebook);

			ImageView imgIssueList = (ImageView) view
					.findViewById(R.id.imgIssueList);
			ImageView imgPlayButton = (ImageView) view
					.findViewById(R.id.imgPlayButton);
			like = (Button) view.findViewById(R.id.btnListlike);
			comment = (Button) view.findViewById(R.id.btnListCommnet);
			Button share = (Button) view.findViewById(R.id.share);
			Button status = (Button) view.findViewById(R.id.btnlistOpen);
			status.setText(issuelistarray.get(position).get("issue_state"));
			status.setTextColor(Color.RED);
			final String personimagepath = issuelistarray.get(
					position).get("User_Image");
			final String issueimagepath = issuelistarray.get(position)
					.get("Issue_Image");
			System.out.println("hello 8888888888888888888 " + position
					+ " 88888888888" + issueimagepath);

			// pos is rewritten on every rendered row, which is why reply handlers reload the
			// clicked row from the "pos" preference instead of using this field.
			pos = position;

			try {
				// userlike "1" shows the unvote image; a missing key throws NullPointerException
				// before either background is set, and the row keeps whatever images its view had.
				if ((issuelistarray.get(position).get("userlike")).equals("1")) {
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
				e.printStackTrace();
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

			// Online, the static _postToWall switch is set before startFB receives the row's
			// title, description, image path, user id and issue id; offline only a toast appears.
			faceBookPostImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String title = issuelistarray.get(position).get(
							"issue_title");
					String description = issuelistarray.get(position).get(
							"issue_description");
					String imageUrl = issueimagepath;

					NetReachability net = new NetReachability(getActivity());
					boolean netcheck = net.checkNetwrokRechablity();
					if (netcheck == true) {

						FacebookHandler._postToWall = true;
						FacebookHandler.getInstance().startFB(getActivity(),
								title, description, imageUrl, strUserId,
								issuelistarray.get(position).get("issue_id"));

					} else {
						Toast.makeText(getActivity(),
								"Please Check Internet Connection",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Only an unshared row opens the share dialog; once share is "1" the click
						// does nothing.
						if (!(issuelistarray.get(position).get("share")
								.equals("1"))) {
							shares = new Dialog(getActivity());
							shares.requestWindowFeature(Window.FEATURE_NO_TITLE);
							shares.setCanceledOnTouchOutside(false);
							shares.setContentView(R.layout.share_issue);
							shareloader = (RelativeLayout) shares
									.findViewById(R.id.shareloader);
							// The list order fixes the choice numbers: 0 shares with friends under
							// flag 6, 1 shares with all app users under flag 7.
							ArrayList<String> shareCatagory = new ArrayList<String>();
							shareCatagory.add("Share with friend");
							shareCatagory.add("Share with all app user");

							final ListView title_issue = (ListView) shares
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

											NetReachability net = new NetReachability(
													getActivity());
											boolean netcheck = net
													.checkNetwrokRechablity();
											if (netcheck == false) {
												Intent i = new Intent(
														getActivity(),
														NetworkPopupActivity.class);
												startActivity(i);
											} else {
												switch (choice) {
												case 0:

													if (!(issuelistarray.get(
															position).get(
															"share")
															.equals(1))) {
														int i = position;

														// The row index goes to "pos" before sending,
														// because the reply handler reads the row from
														// there.
														pref = getActivity()
																.getSharedPreferences(
																		"Image",
																		Context.MODE_PRIVATE);
														editor = pref.edit();
														editor.putInt("pos", i);
														editor.commit();
														editor.clear();
														System.out
																.println("poss  "
																		+ i);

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

													} else {
														flag = 6;
													}
													break;

												case 1:
													if (!(issuelistarray.get(
															position).get(
															"share")
															.equals(1))) {
														int i = position;

														pref = getActivity()
																.getSharedPreferences(
																		"Image",
																		Context.MODE_PRIVATE);
														editor = pref.edit();
														editor.putInt("pos", i);
														editor.commit();
														editor.clear();
														System.out
																.println("poss  "
																		+ i);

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
											}

										}
									});

							shares.show();

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});

			// Opens the voter dialog for the row unless it has no votes.
			countVote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The test reads the first character of the display text. Example: "0 Vote"
					// shows the toast, "12 Vote" opens the list.
					if ((issuelistarray.get(position).get("issue_like_count"))
							.charAt(0) == '0') {
						Toast.makeText(getActivity(), "Not Voted yet",
								Toast.LENGTH_SHORT).show();
					} else {
						issuelikes.clear();
						pos = position;
						Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(R.layout.listvote);

						// listvoteloader and listvote point at this dialog's views, so a later
						// voter or comment dialog takes them over and the flag 4 reply fills
						// whichever list was opened last.
						listvoteloader = (RelativeLayout) dialog.findViewById(R.id.ppp);
						listvoteloader.setVisibility(View.VISIBLE);

						listvote = (ListView) dialog.findViewById(R.id.title_issue);

						TextView title_is = (TextView) dialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Voter List");
						// "Vote List" makes SpecialAdapter2 hide each row's comment text and cap
						// its picture at 50 by 50.
						titles = "Vote List";

						NetReachability net = new NetReachability(
								getActivity());
						boolean netcheck = net.checkNetwrokRechablity();
						if (netcheck == false) {

							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						} else {
							flag = 4;
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "listLikeById");
							helper.addParam("id",
									issuelistarray.get(position).get("issue_id"));
							helper.execute(helper.buildUrl());

						}
						dialog.show();

					}
				}
			});

			// Opens the comment dialog for the row unless its comment count text starts with '0';
			// the dialog's edit panel, update button and text box are kept in fields for
			// SpecialAdapter2's edit buttons.
			countComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if ((issuelistarray.get(position).get("issue_comment_count"))
							.charAt(0) == '0') {
						Toast.makeText(getActivity(), "Not Commented yet",
								Toast.LENGTH_SHORT).show();

					} else {
						issuelikes.clear();
						pos = position;
						Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(R.layout.listvote);
						titles = " ";
						below = (RelativeLayout) dialog.findViewById(R.id.below);
						ubdate = (Button) dialog.findViewById(R.id.update);
						edtupdate = (EditText) dialog.findViewById(R.id.comment);

						listvoteloader = (RelativeLayout) dialog.findViewById(R.id.ppp);
						listvoteloader.setVisibility(View.VISIBLE);

						listvote = (ListView) dialog.findViewById(R.id.title_issue);

						TextView title_is = (TextView) dialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Comments");

						NetReachability net = new NetReachability(
								getActivity());
						boolean netcheck = net.checkNetwrokRechablity();
						if (netcheck == false) {

							Intent i = new Intent(getActivity(),
									NetworkPopupActivity.class);
							startActivity(i);
						} else {
							flag = 5;
							getActivity().showDialog(0);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							helper.addParam("action", "listCommentById");
							helper.addParam("id",
									issuelistarray.get(position).get("issue_id"));
							helper.execute(helper.buildUrl());

						}
						dialog.show();

					}
				}
			});

			// Sends the opposite of the current vote: userlike "1" sends like "0", anything else
			// like "1"; the flag 3 reply then flips userlike and shows the server's total.
			like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					try {

						if ((issuelistarray.get(position).get("userlike"))
								.equals("1")) {
							pos = position;

							pref = getActivity().getSharedPreferences("Image",
									Context.MODE_PRIVATE);
							editor = pref.edit();
							editor.putInt("pos", pos);
							editor.commit();
							editor.clear();
							System.out.println("poss  " + pos);

							loadings.setVisibility(View.VISIBLE);
							flag = 3;
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							System.out.println("userid--" + strUserId
									+ "--issueis---"
									+ issuelistarray.get(position)
											.get("issue_id") + "---");
							helper.addParam("action", "likeIssue");
							helper.addParam("userid", strUserId);
							helper.addParam("issueid",
									issuelistarray.get(position).get("issue_id"));
							helper.addParam("like", "0");
							helper.execute(helper.buildUrl());
						} else {
							pos = position;
							pref = getActivity().getSharedPreferences("Image",
									Context.MODE_PRIVATE);
							editor = pref.edit();
							editor.putInt("pos", pos);
							editor.commit();
							editor.clear();

							flag = 3;
							System.out.println("poss  " + pos);
							loadings.setVisibility(View.VISIBLE);
							WebserviceHelper helper = new WebserviceHelper(
									reply(flag));
							System.out.println("userid--" + strUserId
									+ "--issueis---"
									+ issuelistarray.get(position)
											.get("issue_id") + "---");
							helper.addParam("action", "likeIssue");
							helper.addParam("userid", strUserId);
							helper.addParam("issueid",
									issuelistarray.get(position).get("issue_id"));
							helper.addParam("like", "1");
							helper.execute(helper.buildUrl());

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			});

			// Opens the new-comment dialog; commentDialog stays set until the flag 2 reply or
			// showissueList dismisses it, while cancel only dismisses it.
			comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						pos = position;

						commentDialog = new Dialog(getActivity());
						commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						commentDialog.setCanceledOnTouchOutside(false);
						commentDialog.setContentView(R.layout.commentdialog);
						sendcommentloader = (RelativeLayout) commentDialog
								.findViewById(R.id.sendcommentloader);
						Button btncancel = (Button) commentDialog
								.findViewById(R.id.btncancel);
						Button btnsendcomment = (Button) commentDialog
								.findViewById(R.id.btnsendcomment);

						final EditText edtComment = (EditText) commentDialog
								.findViewById(R.id.edtProfileChangeLastName);

						TextView title_is = (TextView) commentDialog
								.findViewById(R.id.txtDailogTitle);
						title_is.setText("Enter Comment");

						btncancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								InputMethodManager manager = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								manager.hideSoftInputFromWindow(
										getActivity().getCurrentFocus()
												.getWindowToken(), 0);
								commentDialog.dismiss();
							}
						});
						btnsendcomment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Stored before validation, so even a rejected empty comment
								// updates "pos".
								pos = position;
								pref = getActivity().getSharedPreferences("Image",
										Context.MODE_PRIVATE);
								editor = pref.edit();
								editor.putInt("pos", pos);
								editor.commit();
								editor.clear();

								String string_comments = edtComment
										.getText().toString();

								// The check runs on the untrimmed text, so input of only spaces
								// passes it and is sent trimmed, as an empty comment.
								if (string_comments.equals(""))
									edtComment
											.setError(Html
													.fromHtml("<font color='black'>Please enter comment</font>"));

								else {
									NetReachability net = new NetReachability(
											getActivity());
									boolean netcheck = net
											.checkNetwrokRechablity();
									if (netcheck == false) {

										Intent i = new Intent(getActivity(),
												NetworkPopupActivity.class);
										startActivity(i);
									} else {

										flag = 2;
										sendcommentloader = (RelativeLayout) commentDialog
												.findViewById(R.id.sendcommentloader);
										sendcommentloader
												.setVisibility(View.VISIBLE);
										InputMethodManager manager = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										manager.hideSoftInputFromWindow(
												getActivity()
														.getCurrentFocus()
														.getWindowToken(), 0);
										WebserviceHelper helper = new WebserviceHelper(
												reply(flag));
										System.out.println("userid--"
												+ strUserId
												+ "--issueis---"
												+ issuelistarray.get(position)
														.get("issue_id")
												+ "---"
												+ string_comments);
										helper.addParam("action",
												"commentIssue");
										helper.addParam("userid", strUserId);
										helper.addParam("issueid",
												issuelistarray.get(position)
														.get("issue_id"));
										helper.addParam("comment",
												string_comments.trim());
										helper.execute(helper.buildUrl());

									}
								}

							}
						});
						commentDialog.show();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			});

			// Picks the issue picture: none for an empty path, a thumbnail with a play overlay for
			// a path ending in "mp4", the path itself otherwise; ImageLoader also receives the
			// person image path and view to fill.
			try {
				try {
					if (issueimagepath.equals("")) {
						imgPlayButton.setVisibility(RelativeLayout.GONE);
						imgIssueList.setVisibility(RelativeLayout.GONE);
						imageLoader.DisplayImage("noimage.gif", imgIssueList,
								personimagepath, imgListPerson);
					} else {

						// Example: "clip.mp4" has length 8 and substring(5, 8) is "mp4". A path
						// shorter than three characters throws StringIndexOutOfBoundsException,
						// which the inner catch swallows, leaving the row's image views as they
						// were.
						int len = issueimagepath.length();
						System.out.println("1111" + personimagepath + "----"
								+ issueimagepath.substring(len - 3, len));
						if ((issueimagepath.substring(len - 3, len))
								.equals("mp4")) {
							imgPlayButton.setVisibility(RelativeLayout.VISIBLE);
							imgIssueList.setVisibility(RelativeLayout.VISIBLE);

							String videoUrl = issuelistarray.get(
									position).get("video_url");
							// video_url is null when the row map lacks it; it then counts as empty
							// and the issue path itself is shown.
							if (videoUrl == null) {
								videoUrl = "";
							}
							if (!(videoUrl.equals(""))) {

								System.out.println("tttttttttttttttttttttttt"
										+ videoUrl.length());
								imageLoader.DisplayImage(videoUrl,
										imgIssueList, personimagepath,
										imgListPerson);

							} else {

								System.out.println("ppppppppppppppppppp"
										+ videoUrl.length());
								imageLoader.DisplayImage(issueimagepath,
										imgIssueList, personimagepath,
										imgListPerson);
							}

						}

						else {
							imgPlayButton.setVisibility(RelativeLayout.GONE);
							imgIssueList.setVisibility(RelativeLayout.VISIBLE);

							imageLoader.DisplayImage(issueimagepath,
									imgIssueList, personimagepath, imgListPerson);
						}
					}
				} catch (StringIndexOutOfBoundsException e) {
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			imgIssueList.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					try {
						// Same suffix test as the display code: "mp4" paths open with an app that
						// accepts video types, other paths in PreviewActivity.
						int len = issueimagepath.length();
						if ((issueimagepath.substring(len - 3, len))
								.equals("mp4")) {
							Intent videoIntent = new Intent(Intent.ACTION_VIEW);
							videoIntent.setDataAndType(Uri.parse(issueimagepath),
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
						e.printStackTrace();
					}

				}
			});

			return view;
		}

	}

	// Binds voter and comment rows for the dialog opened from an issue row, reading issuelikes. In
	// comment mode it shows an edit button on the user's own comments, which opens the dialog's
	// edit panel and sends updateComment under flag 11.
	public class SpecialAdapter2 extends SimpleAdapter {

		public SpecialAdapter2(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		ImageLoader imageLoader = new ImageLoader(getActivity()
				.getApplicationContext());

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView comment = (TextView) view.findViewById(R.id.txt_comment);

			ImageView userimage = (ImageView) view
					.findViewById(R.id.userimage);
			ImageButton edit = (ImageButton) view.findViewById(R.id.edit);
			if (titles.equals("Vote List")) {
				userimage.setMaxWidth(50);
				userimage.setMaxHeight(50);
				comment.setVisibility(View.GONE);
			} else {
				// A comment whose userid equals strUserId is the user's own and gets the edit
				// button.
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
					below.setVisibility(RelativeLayout.VISIBLE);
					edtupdate.setText(issuelikes.get(position).get("comment"));
					// Each tap on an edit button replaces the update button's listener, so the
					// last edit tapped decides which comment row is sent.
					ubdate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							String string_comments = edtupdate.getText()
									.toString();

							if (string_comments.equals(""))
								edtupdate
										.setError(Html
												.fromHtml("<font color='black'>Please enter comment</font>"));

							else {
								NetReachability net = new NetReachability(
										getActivity());
								boolean netcheck = net.checkNetwrokRechablity();
								if (netcheck == false) {

									Intent i = new Intent(getActivity(),
											NetworkPopupActivity.class);
									startActivity(i);
								} else {

									pref = getActivity()
											.getSharedPreferences(
													"Image",
													Context.MODE_PRIVATE);
									editor = pref.edit();
									// The row index goes to "posi", separate from the issue row in
									// "pos", so the flag 11 reply can update issuelikes without
									// touching the issue selection.
									editor.putInt("posi", position);

									editor.commit();
									editor.clear();

									flag = 11;

									// listvoteloader points at the dialog opened last, which is
									// the one holding this list.
									listvoteloader.setVisibility(RelativeLayout.VISIBLE);
									InputMethodManager manager = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									manager.hideSoftInputFromWindow(
											getActivity().getCurrentFocus()
													.getWindowToken(), 0);
									WebserviceHelper helper = new WebserviceHelper(
											reply(flag));
									helper.addParam("action", "updateComment");
									helper.addParam(
											"commentid",
											issuelikes.get(position).get(
													"commentid"));
									helper.addParam("comment", string_comments);
									helper.addParam("comment",
											string_comments.trim());
									helper.execute(helper.buildUrl());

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

	// Downloads a URL and decodes it into a Bitmap, returning null when opening, reading or
	// decoding fails. It blocks the calling thread for the whole download.
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedInputStream buf = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.connect();
			in = conn.getInputStream();
			// An 8 KiB buffer (8 * 1024 bytes) sits between the connection stream and the decoder.
			buf = new BufferedInputStream(in, (8 * 1024));
			bitmap = BitmapFactory.decodeStream(buf);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The buffered stream is closed before the underlying one; each close has its own try,
			// so a failing close still lets the other run.
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// decodeStream also returns null for data it cannot decode, so callers get null for both
		// network and format failures.
		return bitmap;
	}
}
