/*
 * Lets the user choose a constituency and a leader category in a modal dialog, fetch the matching
 * leaders from a web service, check some of them in a list with a prefix search, and send a follow
 * request with flag "f" or "d" for the checked ids. onCreateView builds the dialog, which loads
 * the cities of the state stored at login. Send calls initData, and requestFinished parses the
 * reply into parallel lists that share one index per leader. The field flag records which request
 * is pending, so the single callback knows how to treat the reply. FinalChecks holds the "0"/"1"
 * selection for the full list, and the search writes filtered copies plus an index map back into
 * it.
 */
package com.obnenia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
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
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;
import com.obnenia.home.PreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing RequestReceiver lets each WebserviceHelper hand its response to requestFinished, so
 * the listing request and both follow requests share one callback and are told apart only by flag.
 */
@SuppressLint("InflateParams")
public class FollowLeadersFragment extends Fragment implements RequestReceiver {

	private View rootView;
	private MyAdapter adapter = null;
	private SharedPreferences prefs = null;
	private SharedPreferences prefsState = null;
	/**
	 * The two id fields start as "" and keep that value in every request until a state is read
	 * from prefs and a constituency is picked in SetCitydata.
	 */
	private String strUserId = null, strState = null, strStateId = "",
			strCity = null, strCategory = null, strCityId = "";
	/**
	 * leaderlist shows the leaders on the main screen, while title_issue_city is the list inside
	 * the constituency picker dialog.
	 */
	private ListView leaderlist = null, title_issue_city;
	private EditText edtleaderSearch = null;
	private Button follow = null, dislike = null;
	/**
	 * Set to 1 before the listLeader request and to 2 before a followLeader request, then read by
	 * requestFinished to choose the parsing branch.
	 */
	private int flag = 1;
	private RelativeLayout leadersloader = null, dialogLoader = null;
	private TextView noleader;
	/**
	 * dialog holds whichever picker is open, city or category; followleaderss is the mandatory
	 * selection dialog and is set to null once a reply closes it.
	 */
	private Dialog dialog = null, followleaderss = null;
	/**
	 * Length of the search text, used as the prefix length when matching names.
	 */
	private int textlength = 0;
	private ArrayAdapter<String> issueAdapter = null;
	/**
	 * asigntolist holds the category labels added in onCreateView; arrCityList holds city names in
	 * database order.
	 */
	private ArrayList<String> arrCityList = new ArrayList<String>(),
			asigntolist = new ArrayList<String>();
	/**
	 * arrCityId lines up with arrCityList by position; the leader lists are filled together in
	 * requestFinished, so index i in each refers to the same leader.
	 */
	private ArrayList<String> arrCityId = new ArrayList<String>(),
			
			leadersname = new ArrayList<String>(),
			leaderstype = new ArrayList<String>(),
			leaderstype1 = new ArrayList<String>(),
			leaderurl = new ArrayList<String>(),
			Leaderid = new ArrayList<String>();
			
	/**
	 * The sort lists and lselect are the filtered copies rebuilt on each search edit; FinalChecks
	 * keeps one "0" or "1" per leader of the full list.
	 */
	private ArrayList<String> followleaderlist = new ArrayList<String>(),followleadertype = new ArrayList<String>(),
						FinalChecks = new ArrayList<String>(),Lsortname = new ArrayList<String>(),
						Lsortadd = new ArrayList<String>(),lsorurl = new ArrayList<String>(),
						lselect = new ArrayList<String>();
	/**
	 * Maps each filtered row to its index in the full lists, e.g. full names [Alpha, Anchor, Beta]
	 * and search "a" give rows Alpha and Anchor with lsortindex [0, 1], while "b" gives [2].
	 */
	private ArrayList<Integer> lsortindex = new ArrayList<Integer>();
	private TextView txtFollowState = null, txtFollowCity = null,
			txtFollowCategory = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.follow_leaders, container, false);
		// The shared back flag is set true while the screen is idle and false while any request is
		// pending; every request path and every reply path here toggles it.
		HomeActivity.flag_back_btn=true;
		// UserId is read from the "Image" prefs and is null when absent.
		prefs = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
		strUserId = prefs.getString("UserId", null);
		// These exact labels are compared in requestFinished to pick how each leader's second line
		// is built.
		asigntolist.add("MLA");
		asigntolist.add("MP");
		asigntolist.add("PARSHAD");
		// The dialog only fires a request after user taps, so initViews has finished wiring
		// leaderlist and the search box before any reply can reach requestFinished.
		dialogDataShow();
		initViews();
		setListeners();
		return rootView;
	}

	public void dialogDataShow() {
		followleaderss = new Dialog(getActivity());
		followleaderss.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be dismissed with back; it closes only through Cancel, which leaves
		// the screen, or when a listing reply arrives.
		followleaderss.setCancelable(false);
		followleaderss.setContentView(R.layout.dailogfollwers);
		dialogLoader = (RelativeLayout) followleaderss.findViewById(R.id.lose);
		txtFollowState = (TextView) followleaderss
				.findViewById(R.id.txtFollowState);
		txtFollowCity = (TextView) followleaderss
				.findViewById(R.id.txtFollowCity);
		txtFollowCategory = (TextView) followleaderss
				.findViewById(R.id.txtFollowCategory);
		Button btnFollwerSend = (Button) followleaderss
				.findViewById(R.id.btnFollwerSend);
		Button btnFollwerCancel = (Button) followleaderss
				.findViewById(R.id.btnFollwerCancel);
		prefsState = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		// The state is not chosen here: its name and id come from the "LoginData" prefs,
		// defaulting to "".
		strState = prefsState.getString("State", "");
		strStateId = prefsState.getString("StateId", "");
		txtFollowState.setText(strState);
		showCityList(strStateId);
		txtFollowCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The placeholder is detected by comparing the visible text, and a state text of
				// one character or less makes the tap do nothing.
				strState = txtFollowState.getText().toString();
				if (strState.equals("Select State")) {
					Toast.makeText(getActivity(), "Please select state",
							Toast.LENGTH_SHORT).show();
				} else if (strState.length() > 1) {
					if (arrCityList.size() == 0) {
						Toast.makeText(getActivity(),
								"No constituency for state", Toast.LENGTH_SHORT)
								.show();
					} else
						dialogCityList();
				}
			}
		});
		txtFollowCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFollwersCategory();
			}
		});
		// Each picker replaces its placeholder text with the chosen label, so initData runs only
		// after the constituency and category have both been picked.
		btnFollwerSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtFollowState.getText().toString().equals("Select State"))
					Toast.makeText(getActivity(), "Select state",
							Toast.LENGTH_SHORT).show();
				else if (txtFollowCity.getText().toString()
						.equals("Select Constituency"))
					Toast.makeText(getActivity(), "Select constituency",
							Toast.LENGTH_SHORT).show();
				else if (txtFollowCategory.getText().toString()
						.equals("Select Category"))
					Toast.makeText(getActivity(), "Select category",
							Toast.LENGTH_SHORT).show();
				else
					initData();
			}
		});
		// Cancel starts HomeActivity and finishes the host activity rather than just closing the
		// dialog.
		btnFollwerCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				followleaderss.dismiss();
				Intent i = new Intent(getActivity(), HomeActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		});
		followleaderss.show();
	}

	private void initViews() {
		leadersloader = (RelativeLayout) rootView.findViewById(R.id.leadersloader);
		// Hidden until a follow request is sent; requestFinished hides it again.
		leadersloader.setVisibility(View.GONE);
		noleader = (TextView) rootView.findViewById(R.id.nouser);
	
		
			leaderlist = (ListView) rootView.findViewById(R.id.followLeadersList);
			leaderlist.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			follow = (Button) rootView.findViewById(R.id.follow);
			dislike = (Button) rootView.findViewById(R.id.dislike);
		edtleaderSearch = (EditText) rootView.findViewById(R.id.edtleaderSearch);
		edtleaderSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds every filtered list from scratch on each edit, so earlier matches never
				// linger.
				textlength = edtleaderSearch.getText().length();
				Lsortname.clear();
                Lsortadd.clear();
                lsorurl.clear();
                lselect.clear();
                lsortindex.clear();
                // With empty text the loop below still matches every name through a zero-length
                // prefix, so the adapter finally shown is a filtered copy of all rows whose
                // lsortindex maps each row to itself.
                if (s.length() == 0) 
                {
                    adapter = new MyAdapter(getActivity(), leadersname, leaderstype, leaderurl, FinalChecks);
                    leaderlist.setAdapter(adapter);
                }
                for ( int i = 0; i < leadersname.size(); i++)
                {
                    // Names shorter than the typed text are skipped, which keeps subSequence
                    // within range; matching is case-insensitive, e.g. typing "al" matches "Alpha"
                    // through the prefix "Al".
                    if (textlength <= leadersname.get(i).length()) 
                    {
                        if (edtleaderSearch.getText().toString().equalsIgnoreCase((String)leadersname.get(i).subSequence(0, textlength))) 
                        {
                        	Lsortname.add(leadersname.get(i));
                     		lsorurl.add(leaderurl.get(i));
                     		Lsortadd.add(leaderstype.get(i));
                     		// The current "0"/"1" is copied so filtered rows show their state, and
                     		// later toggles are written back to FinalChecks through lsortindex.
                     		lselect.add(FinalChecks.get(i));
                     		lsortindex.add(i);
                       }
              }
  }
  // When nothing matches, the emptied list shows behind the "no leader" text.
  if( Lsortname.size() == 0) {
      noleader.setVisibility(View.VISIBLE);
  }
  else{
      noleader.setVisibility(View.GONE);
  }
  // A new adapter is set on every keystroke, so the filtered lists passed in are the ones the rows
  // toggle.
  adapter = new MyAdapter(getActivity(),  Lsortname, Lsortadd, lsorurl, lselect);
  leaderlist.setAdapter(adapter);

				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
	}

	private void setListeners() {
		
		// Both buttons share one listener that branches on the clicked view id.
		follow.setOnClickListener(layoutListener);
		dislike.setOnClickListener(layoutListener);
	}

	OnClickListener layoutListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.follow:
					// Joins the ids of checked leaders, e.g. FinalChecks ["1","0","1"] with
					// Leaderid ["7","9","12"] gives "7,12" once the trailing comma is dropped.
					String tosent="";
					for(int i=0;i<FinalChecks.size();i++)
					{
						// Only entries equal to exactly "1" add an id; "0" and any other value are
						// skipped.
						if(!FinalChecks.get(i).equals("0"))
						{
							if(FinalChecks.get(i).equals("1"))
							{
								System.out.println("GGGGGGGGGGG"+Leaderid.get(i));
								tosent=tosent+Leaderid.get(i)+",";
								System.out.println("GGGGGGGGGGG tosent ="+tosent);
							}
						}
					}
				
					// drop the trailing comma
					if(tosent.length()>0)
						tosent=tosent.substring(0, tosent.length()-1);
					System.out.println("GGGGGGGGGGG==== tosent ="+tosent);
					// An empty string means no leader is checked, so no request is sent.
					if(tosent.equals(""))
					{
						Toast.makeText(getActivity(), "Please select at least one leader", Toast.LENGTH_SHORT).show();
					}
					else
					{
						NetReachability net = new NetReachability(getActivity());
						boolean netcheck = net.checkNetwrokRechablity();
						if (netcheck) {
							// flag 2 makes requestFinished treat the reply as a refreshed leader
							// list and hide leadersloader.
							flag = 2;
	                        leadersloader.setVisibility(View.VISIBLE);
	                        HomeActivity.flag_back_btn=false;
	                        WebserviceHelper helper = new WebserviceHelper(
	                                FollowLeadersFragment.this);
	    					// The request repeats the current state, city and category along with
	    					// the selected ids, and "f" marks this as the follow action.
	    					helper.addParam("action", "followLeader");
	    					helper.addParam("leaderid",tosent);
	    					helper.addParam("userid", strUserId);
	    					helper.addParam("cityid", strCityId);
	    					helper.addParam("stateid", strStateId);
	    					helper.addParam("type", strCategory);
	    					helper.addParam("follow", "f");
	    					helper.execute(helper.buildUrl());
							
						}else { 
							Toast.makeText(getActivity(), "Check your network settings",Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.dislike:
					// Mirrors the follow branch: it builds the same id list from FinalChecks and
					// sends the same action, differing only in the follow parameter.
					String tosent1="";
					for(int i=0;i<FinalChecks.size();i++)
					{
						if(!FinalChecks.get(i).equals("0"))
						{
							if(FinalChecks.get(i).equals("1"))
							{
								System.out.println("GGGGGGGGGGG"+Leaderid.get(i));
								tosent1=tosent1+Leaderid.get(i)+",";
								System.out.println("GGGG dislike tosent ="+tosent1);
							}
						}
					}
					// drop the trailing comma
					if(tosent1.length()>0)
						tosent1=tosent1.substring(0, tosent1.length()-1);
					System.out.println("GGGGGGGGG dislike ==tosent ="+tosent1);
		if(tosent1.equals(""))
		{
			Toast.makeText(getActivity(), "Please select at least one leader", Toast.LENGTH_SHORT).show();
		}
		else
		{
        NetReachability net = new NetReachability(
                getActivity());
        boolean netcheck = net.checkNetwrokRechablity();
        if (netcheck) {
            flag = 2;
            System.out.println("YYYYYYYYYYYY"+tosent1);
            leadersloader.setVisibility(View.VISIBLE);
            HomeActivity.flag_back_btn=false;
        WebserviceHelper helper = new WebserviceHelper(
            FollowLeadersFragment.this);
        	helper.addParam("action", "followLeader");
			helper.addParam("leaderid", tosent1);
			helper.addParam("userid", strUserId);
			helper.addParam("cityid", strCityId);
			helper.addParam("stateid", strStateId);
			helper.addParam("type", strCategory);
			// "d" is the only parameter that differs from the follow request.
			helper.addParam("follow", "d");
			helper.execute(helper.buildUrl());
        }else { 
			Toast.makeText(getActivity(), "Check your network settings",Toast.LENGTH_SHORT).show();
		    }			
             }
				

	 break;
				default:
					break;
				}
			} catch (StringIndexOutOfBoundsException ex) {
			} catch (NullPointerException nex) {
			}
		}
	};
	// ------------ state cities --------------
		private void showCityList(String strSelectState) {
			// Names and ids are appended in the same cursor order, so a name's position in
			// arrCityList finds its id at the same index in arrCityId.
			arrCityList.clear();

			DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());

			// The helper must create and open the database before getCities is queried.
			mDbHelper.createDatabase();
			mDbHelper.open();
			try {
				Cursor c = mDbHelper.getCities(strSelectState);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							arrCityList.add(c.getString(c
									.getColumnIndex("city_name")));
							arrCityId.add(c.getString(c
									.getColumnIndex("city_id")));
						} while (c.moveToNext());
					}
					c.close();
				}
			} catch (SQLiteException e) {
				// On a database error the lists keep whatever rows were read before it.
				Log.e(getClass().getSimpleName(),
						"Could not create or Open database");
			} finally {
				// Runs whether or not the query failed, so the helper is closed on every path.
				mDbHelper.close();
			}
		}

		public void dialogCityList() {
			// Each call builds a new dialog and stores it in the shared dialog field, which the
			// item click later dismisses.
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.state_search_list);

			title_issue_city = (ListView) dialog.findViewById(R.id.lstCitySearchList);
			EditText search_box = (EditText) dialog
					.findViewById(R.id.search_box_city);
			search_box.setHint("search constituency");
			search_box.addTextChangedListener(filterTextWatcher);

			TextView txtDailogCityTitle = (TextView) dialog
					.findViewById(R.id.txtSearchCityTitle);
			txtDailogCityTitle.setText("Select Constituency");
			// Must run after title_issue_city is looked up, since SetCitydata sets the adapter on
			// that list.
			SetCitydata();
			dialog.show();

		}

		// ----------on item select from title listview--------------
		public void SetCitydata() {
			// The adapter wraps arrCityList, and filterTextWatcher filters it while the user types
			// in the search box.
			issueAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.create_issue_items, arrCityList);
			title_issue_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			title_issue_city.setAdapter(issueAdapter);
			title_issue_city
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {
							dialog.dismiss();
							// The clicked name is read from the shown, possibly filtered list,
							// then looked up in the full arrCityList to find its id, so a
							// constituency shown at position 0 after filtering still maps to its
							// full-list index; duplicate names resolve to the first one.
							strCity = title_issue_city.getItemAtPosition(pos).toString();
							System.out.println("111111111 arrCityList ="+strCity+"="+arrCityList+"="+arrCityId);
							strCityId = arrCityId.get(arrCityList.indexOf(strCity));
							txtFollowCity.setText(strCity);
						}
					});
		}

		private TextWatcher filterTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text runs the ArrayAdapter filter; clearing the text rebuilds the
				// adapter from arrCityList so the full list returns.
				if (s.length() > 0) {
					issueAdapter.getFilter().filter(s);
				} else if (s.length() == 0) {
					SetCitydata();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};	// ----------create follwers category constituency mla ,mp etc--------------
		public void dialogFollwersCategory() {
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.issuestitlelist);
			final ListView title_issue = (ListView) dialog
					.findViewById(R.id.title_issue);
			TextView txtDailogTitle = (TextView) dialog
					.findViewById(R.id.txtDailogTitle);
			txtDailogTitle.setText("Select Category");
			// A local adapter over asigntolist, separate from the field used for cities.
			ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.create_issue_items, asigntolist);
			title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			title_issue.setAdapter(issueAdapter);
			title_issue
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {
							// strCategory gets one of the asigntolist labels, which
							// requestFinished compares to format each leader's second line.
							strCategory = title_issue.getItemAtPosition(pos)
									.toString();
							txtFollowCategory.setText(strCategory);
							dialog.dismiss();
						}
					});
			dialog.show();
		}

	private void initData() {

		NetReachability net = new NetReachability(getActivity());
		boolean netcheck = net.checkNetwrokRechablity();
		if (netcheck) {
			// flag 1 routes the reply to the listing branch; the loader shown is the one inside
			// the selection dialog.
			flag = 1;
			HomeActivity.flag_back_btn=false;
			dialogLoader.setVisibility(View.VISIBLE);
			WebserviceHelper helper = new WebserviceHelper(
					FollowLeadersFragment.this);
			helper.addParam("action", "listLeader");
			helper.addParam("stateid", strStateId);
			helper.addParam("userid", strUserId);
			helper.addParam("cityid", strCityId);
			helper.addParam("type", strCategory);
			helper.execute(helper.buildUrl());
		} else {
			// Without a network the selection dialog stays open and a popup activity is started
			// instead.
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
		}
	}

	/*-------reading data from server,from url----------*/
	
	
	@Override
	public void requestFinished(String result) {
		// The reply is an object whose array "W" holds a status object at index 0 and one leader
		// per later element; all lists are cleared first, so a failed parse leaves them empty.
		System.out.println(result);
		leadersname.clear();
		leaderstype.clear();
		
		Leaderid.clear();
	
		leaderurl.clear();
		leaderstype1.clear();
		FinalChecks.clear();
		followleadertype.clear();
		followleaderlist.clear();
		try {
	         JSONObject jOutPut = new JSONObject(result);
	         JSONArray res = jOutPut.getJSONArray("W");
		
				String status = res.getJSONObject(0).getString("Status");
				// For a listing with status "false", the selection dialog is closed for good and
				// showss offers only a return to home.
				if (flag == 1) {
					if (status.equals("false")) {
					HomeActivity.flag_back_btn=true;
						leadersloader.setVisibility(View.GONE);
						followleaderss.dismiss();
						followleaderss=null;
						showss();

					} else if (status.equals("true")) {
						// Starts at 1 to skip the status element; the second line depends on the
						// category, e.g. for PARSHAD, mobile_no "X" and ward_no "4" give "X,
						// ward:-4", while MP uses the chosen constituency name.
						for (int i = 1; i < res.length(); i++) {
							JSONObject json_data = res.getJSONObject(i);
							leadersname.add(json_data.getString("leadername"));
							if(strCategory.equals("MLA"))
							{
							
								leaderstype.add(json_data.getString("mobile_no")+", "+json_data.getString("district_name"));
							}
							else if(strCategory.equals("MP"))
							{
								leaderstype.add(json_data.getString("mobile_no")+", "+strCity);
							}
							else
							{
								leaderstype.add(json_data.getString("mobile_no")+", ward:-"+json_data.getString("ward_no"));
							}
							leaderstype1.add(json_data.getString("leader_type"));
							Leaderid.add(json_data.getString("id"));
							
							
							leaderurl.add(json_data.getString("image_url"));
							// Every leader starts unchecked, which keeps FinalChecks the same
							// length as the other lists, as the follow loop and lsortindex need.
							FinalChecks.add("0");
							
						}
						// The adapter wraps these lists directly, so row toggles write straight
						// into FinalChecks.
						adapter = new MyAdapter(getActivity(), leadersname,
								leaderstype, leaderurl, FinalChecks);
						leaderlist.setAdapter(adapter);
						dialogLoader.setVisibility(View.GONE);
						HomeActivity.flag_back_btn=true;
						// The dialog may already be null, so it is dismissed only if still set.
						if(followleaderss!=null)
						{
							followleaderss.dismiss();
							followleaderss=null;
						}
					}
				} else if (flag == 2) {
					// After a follow request the server sends the list again, so the lists are
					// rebuilt with every leader unchecked.
					leadersname.clear();
					leaderstype.clear();
					
					leaderstype1.clear();
					Leaderid.clear();
					
					leaderurl.clear();
					FinalChecks.clear();
					followleadertype.clear();
					followleaderlist.clear();
					if (status.equals("false")) {
						HomeActivity.flag_back_btn=true;
						leadersloader.setVisibility(View.GONE);
						showss();

					} else if (status.equals("true")) {
						for (int i = 1; i < res.length(); i++) {
							JSONObject json_data = res.getJSONObject(i);
							leadersname.add(json_data.getString("leadername"));
					
							if(strCategory.equals("MLA")){
								leaderstype.add(json_data.getString("mobile_no")+", "+json_data.getString("district_name"));
							}
							else if(strCategory.equals("MP"))
							{
							
								leaderstype.add(json_data.getString("mobile_no")+", "+strCity);
							}	
							else
							{
								leaderstype.add(json_data.getString("mobile_no")+", ward:-"+json_data.getString("ward_no"));
								
							}
							// Leaderid and leaderstype1 are added in the opposite order to the
							// listing branch, but each still gets one entry per leader, so indexes
							// stay aligned.
							Leaderid.add(json_data.getString("id"));
							leaderstype1.add(json_data.getString("leader_type"));
							
							leaderurl.add(json_data.getString("image_url"));
							FinalChecks.add("0");
						
						}
							leadersloader.setVisibility(View.GONE);
							adapter = new MyAdapter(getActivity(), leadersname,
								leaderstype, leaderurl, FinalChecks);
							leaderlist.setAdapter(adapter);
							HomeActivity.flag_back_btn=true;
							
						}
				// Clears any search prefix so the box no longer filters the refreshed list.
				edtleaderSearch.setText("");
				}
		} catch (JSONException e) 
		{
			// On a parse error both loaders are hidden, the selection dialog is closed if open,
			// and the network popup is shown.
			HomeActivity.flag_back_btn=true;
			dialogLoader.setVisibility(View.GONE);
			leadersloader.setVisibility(View.GONE);
			if(followleaderss!=null)
			{
				followleaderss.dismiss();
				followleaderss=null;
			}
			edtleaderSearch.setText("");
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
			Log.e("Social Issue =", "Error parsing data " + e.toString());
		} catch (Exception e) {
			// Any other failure, such as a missing view or a null category during parsing, gets
			// the same cleanup as a parse error.
			HomeActivity.flag_back_btn=true;
			dialogLoader.setVisibility(View.GONE);
			leadersloader.setVisibility(View.GONE);
			if(followleaderss!=null)
			{
				followleaderss.dismiss();
				followleaderss=null;
			}
			edtleaderSearch.setText("");
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);
			Log.e("Social Issue =", "Error in MyAccount. " + e.getMessage());
		}
	}

	public void showss() {
		// Popup for an empty result; its OK button returns to HomeActivity and finishes the host
		// activity.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.userpopup);
		TextView txtsms = (TextView) dialog.findViewById(R.id.txtmsg);
		TextView txtutilitytitle=(TextView)dialog.findViewById(R.id.txtutilitytitle);
		txtutilitytitle.setText("Follow leaders");
		txtsms.setText("No Leader found");
		Button btnok = (Button) dialog.findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent i = new Intent(getActivity(), HomeActivity.class);
				startActivity(i);
				getActivity().finish();
			}

		});
		dialog.show();
	}

	/**
	 * Binds rows from four parallel lists it holds by reference, so a toggle changes the caller's
	 * list, which is FinalChecks or lselect.
	 */
	public class MyAdapter extends BaseAdapter
	{

		private ArrayList<String> Lname = new ArrayList<String>();
		private ArrayList<String> LAddr = new ArrayList<String>();
		private ArrayList<String> Lurl = new ArrayList<String>();
		private ArrayList<String> Checks = new ArrayList<String>();
		LayoutInflater li;
		private Context context;

		public MyAdapter(Context _context, ArrayList<String> Lname1,
				ArrayList<String> LAddr1, ArrayList<String> Lurl1,ArrayList<String> select) {
			Lname.clear();
			LAddr.clear();
			Lurl.clear();
			Checks.clear();
			Lname = Lname1;
			LAddr = LAddr1;
			Lurl = Lurl1;
			Checks=select;
			context = _context;
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count comes from the names, so the other three lists must be at least as
			// long.
			return Lname.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in the lists instead of through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {

			View view = convertview;
			// Recycled views are rebound in full, and their listeners are set again so they
			// capture the current position.
			if (convertview == null) {
				view = li.inflate(R.layout.followleadersitem, null);
			}
			ImageView imgFreind = (ImageView) view
					.findViewById(R.id.imgappusersetting);
			final	ImageView imgAdd = (ImageView) view.findViewById(R.id.imgbtnappuseradd);
			TextView txtName = (TextView) view
					.findViewById(R.id.leadername);
			final TextView type = (TextView) view
					.findViewById(R.id.leadertype);
			String label = Lname.get(position);
			
			txtName.setText(label);
			type.setText(LAddr.get(position));
			
			System.out.println("RRRRRRR"+LAddr.get(position));
			// The checkbox image follows the stored "0" or "1" for this row.
			if(Checks.get(position).equals("0"))
			{
				imgAdd.setImageResource(R.drawable.cheack_box_blanck);
			}
			else if(Checks.get(position).equals("1"))
			{
				imgAdd.setImageResource(R.drawable.cheack_box_right);
			}
			ImageLoader imageLoader = new ImageLoader(getActivity());


			try {
				// An index error here is ignored, so the row still shows without a picture.
				imageLoader.DisplayImage( Lurl.get(position),imgFreind,"",null);
				}
				catch (IndexOutOfBoundsException aiobe) {
				}
			
			// Tapping the photo opens PreviewActivity with this row's image url.
			imgFreind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							PreviewActivity.class);
					i.putExtra("previewtype", "image");
					i.putExtra("url", Lurl.get(position));
					startActivity(i);
				}
			});
			imgAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					System.out.println("QQQQ---"+position+"--="+Checks.get(position));
					
					// Toggles the row's own entry and the matching FinalChecks entry, e.g. with
					// lsortindex [2, 5], tapping filtered row 1 sets lselect[1] and FinalChecks[5]
					// to "1".
					if (Checks.get(position).equals("0")) 
					{
						
						Checks.set(position,"1");
						imgAdd.setImageResource(R.drawable.cheack_box_right);
						System.out.println("QQQQQQ111111"+position);
						String name1=Lname.get(position);
						System.out.println("PPPPPPPP"+name1);
						// When filtered, position counts within Lsortname, so the row's index in
						// the full list comes from lsortindex.
						int fullIndex = Checks == FinalChecks ? position : lsortindex.get(position);
						FinalChecks.set(fullIndex, "1");
						System.out.println("PPPPP111111"+fullIndex);
						
					} 
					else if (Checks.get(position).equals("1")) 
					{
						// Unchecking mirrors checking: the row entry and its FinalChecks entry
						// both go back to "0".
						Checks.set(position,"0");
						System.out.println("QQQQQQ222222"+position);
						imgAdd.setImageResource(R.drawable.cheack_box_blanck);
						String name2 = Lname.get(position);
						System.out.println("PPPPPPPP11"+name2);
						int fullIndex = Checks == FinalChecks ? position : lsortindex.get(position);
						FinalChecks.set(fullIndex, "0");
					}
					
				}
			});
			return view;
		}

	}

}
