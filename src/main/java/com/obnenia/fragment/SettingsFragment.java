/*
 * Shows a settings screen with three buttons that share one click listener: one opens a user-type
 * picker and then the user list, one opens the password screen, and one refreshes local data. The
 * refresh is a chain of up to five web requests driven by the stage field. initData sends the
 * first request. Each reply that comes back through requestFinished replaces one DataBaseAdapter
 * table and then sends the next request. While the chain runs, the loading overlay is visible and
 * HomeActivity.flag_back_btn is false; a "false" status, any exception or the last stage hides the
 * overlay and sets the flag back to true.
 */
package com.obnenia.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AppsUserActivity;
import com.obnenia.home.ChangePasswordActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements RequestReceiver
{
	//Global Variables
	private View rootView = null;
	private Button btnMyFreinds = null,btnChangePassword = null, btnAllUpdateLocalData = null;
	/**
	 * These are parallel lists: the label at index n in arrUserType goes with the request key at
	 * the same index in arrUserItemType.
	 */
	private ArrayList<String> arrUserType = new ArrayList<String>(),arrUserItemType = new ArrayList<String>();
	private RelativeLayout lylLodingView = null;
	/**
	 * Tells requestFinished which reply it is handling. A value of 1 to 4 picks that branch, and
	 * any other value, including the initial 0, falls into the final ward branch.
	 */
	private int stage=0;
	private NetReachability net = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.settings_screen, container, false);
		// Stops the soft keyboard from resizing or panning this layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		HomeActivity.requestcount.setVisibility(View.GONE);
		// Entering the screen allows back navigation; it stays blocked only while a refresh is
		// running.
		HomeActivity.flag_back_btn = true;
		initViews();
		setListeners();
		return rootView;
	}

	private void initViews() 
	{
		net = new NetReachability(getActivity());
		// The overlay starts hidden and is shown only by initData.
		lylLodingView = (RelativeLayout)rootView.findViewById(R.id.lylLodingView); lylLodingView.setVisibility(View.GONE);
		btnMyFreinds = (Button)rootView.findViewById(R.id.btnMyFreinds);
		btnChangePassword = (Button)rootView.findViewById(R.id.btnChangePassword);
		btnAllUpdateLocalData = (Button)rootView.findViewById(R.id.btnAllUpdateLocalData);
	}
	
	//---------------Method for init localData Updation Here----------------------
	private void initData()
	{
		// When offline, only the popup is started: stage, overlay and the back flag are left
		// untouched.
		if(!net.checkNetwrokRechablity()) 
		{
		  Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
		  startActivity(i);
		}
		else
		{
			// The overlay and the blocked back flag are undone by requestFinished on its end,
			// failure and exception paths.
			lylLodingView.setVisibility(View.VISIBLE);
			HomeActivity.flag_back_btn = false;
			// The refresh chain begins with the state stage, so its reply goes to the stage 1
			// branch.
			stage = 1;
			WebserviceHelper helper = new WebserviceHelper(this);
			helper.addParam("action", "getallstate");
			helper.execute(helper.buildUrl());
		}
	}
	
	@Override
	public void requestFinished(String result) 
	{
		System.out.println("Service result show ="+result);
		try
		{
		// The reply must be an object whose "W" array has the status at element 0 and data rows
		// from element 1 on. That is why every loop below starts at 1: for example, a four-element
		// array gives three rows.
		JSONArray res = new JSONObject(result).getJSONArray("W");
		String status = res.getJSONObject(0).getString("Status"); 
		// A Status that is neither "true" nor "false" matches no branch, so the overlay stays up,
		// the back flag stays false and no further request is sent.
		if(stage == 1)
		{	if(status.equals("false"))
			{
				HomeActivity.flag_back_btn = true;
				lylLodingView.setVisibility(View.GONE);	
			}
			else if(status.equals("true"))
			{
				//state list
				DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
				// createDatabase and open must come before the delete and the inserts. Clearing
				// the table first makes the refresh replace the rows instead of appending; a reply
				// holding only the status element leaves the table empty.
				mDbHelper.createDatabase();
				mDbHelper.open();
				mDbHelper.deleteAllSate();
				for(int i = 1;i<res.length();i++){
					JSONObject json_data = res.getJSONObject(i);
					ContentValues cv = new ContentValues();
					cv.put("state_id", json_data.getString("id"));
					cv.put("state_name", json_data.getString("name"));
					mDbHelper.saveStateName(cv);
				}
				// The helper is closed before the next request so that no connection stays open
				// across the asynchronous wait.
				mDbHelper.close();
				// The stage must change before the next request goes out, because its reply also
				// lands in this method.
				stage = 2;
				WebserviceHelper helper = new WebserviceHelper(this);
				helper.addParam("action", "getalldistrict");
				helper.execute(helper.buildUrl());
			}
		}
		
		else if(stage == 2)
				{
					if(status.equals("false"))
					 {
						lylLodingView.setVisibility(View.GONE);
						HomeActivity.flag_back_btn = true;
					 }
							else if(status.equals("true"))
							{
								//city list
								DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
								mDbHelper.createDatabase();
								mDbHelper.open();
								mDbHelper.deleteAllCity();
								// City rows keep the state_id from the reply alongside the c_id
								// and c_name fields, which are stored as city_id and city_name.
								for(int i = 1;i<res.length();i++){
									JSONObject json_data = res.getJSONObject(i);
									ContentValues cv = new ContentValues();
									cv.put("state_id", json_data.getString("state_id"));
									cv.put("city_id", json_data.getString("c_id"));
									cv.put("city_name", json_data.getString("c_name"));
									mDbHelper.saveCityName(cv);
								}
								mDbHelper.close();
								// As in stage 1, the stage must change before the request is sent.
								stage = 3;
								WebserviceHelper helper = new WebserviceHelper(this);
								helper.addParam("action", "issueCategoryList");
								helper.execute(helper.buildUrl());
						}
					}
				
			else if(stage == 3)
		    {
				if(status.equals("false"))
					{
					   lylLodingView.setVisibility(View.GONE);
					   HomeActivity.flag_back_btn = true;
					}
							else if(status.equals("true"))
							{
								//category list
								DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
								mDbHelper.createDatabase();
								mDbHelper.open();
								mDbHelper.deleteCategoryList();
								for(int i = 1;i<res.length();i++){
									JSONObject json_data = res.getJSONObject(i);
									ContentValues cv = new ContentValues();
									cv.put("cat_id", json_data.getString("id"));
									cv.put("cat_name", json_data.getString("name"));
									mDbHelper.saveCategoryList(cv);
								}
								mDbHelper.close();
							    stage = 4;
								WebserviceHelper helper = new WebserviceHelper(this);
								helper.addParam("action", "listLegitative");
								helper.execute(helper.buildUrl());
					}
				}
			
		else if(stage == 4)
				{
				if(status.equals("false"))
					{
					  lylLodingView.setVisibility(View.GONE);
					  HomeActivity.flag_back_btn = true;
					}
						else if(status.equals("true"))
						{
							//legislative list
							DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
							mDbHelper.createDatabase();
							mDbHelper.open();
							mDbHelper.deleteLegislativeList();
							// Legislative rows store l_id with its area and the city and state ids
							// from the same reply object.
							for(int i = 1;i<res.length();i++){
								JSONObject json_data = res.getJSONObject(i);
								ContentValues cv = new ContentValues();
								cv.put("legislative_id", json_data.getString("l_id"));
								cv.put("legislative_area", json_data.getString("leader_area"));
								cv.put("city_id", json_data.getString("c_id"));
								cv.put("state_id", json_data.getString("state_id"));
								mDbHelper.saveLegislativeList(cv);
							}
							mDbHelper.close();
							stage = 5;
							WebserviceHelper helper = new WebserviceHelper(this);
							helper.addParam("action", "getWardCityState");
							helper.execute(helper.buildUrl());
					
					}
				}
		else  //stage==5
			{
				if(status.equals("false"))
				{
					lylLodingView.setVisibility(View.GONE);
					HomeActivity.flag_back_btn = true;
				}
				else if(status.equals("true"))
				{
					DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
					mDbHelper.createDatabase();
					mDbHelper.open();
					mDbHelper.deleteWardList();
					for(int i = 1;i<res.length();i++){
						JSONObject json_data = res.getJSONObject(i);
						ContentValues cv = new ContentValues();
						cv.put("city_id", json_data.getString("c_id"));
						cv.put("state_id", json_data.getString("state_id"));
						cv.put("legislative_id", json_data.getString("l_id"));
						cv.put("ward_id", json_data.getString("ward_id"));
						// The ward name comes from the reply's "leader_area" key, the same key the
						// legislative stage stores as its area.
						cv.put("ward_name", json_data.getString("leader_area"));
						mDbHelper.saveWardList(cv);
					}
					mDbHelper.close();
					// Only after the ward rows are saved are the overlay hidden and back
					// navigation allowed again.
					lylLodingView.setVisibility(View.GONE);
					HomeActivity.flag_back_btn = true;
					// This is the only place that reports success. It is reached only after all stages
					// from 1 to 5 have run.
					Toast.makeText(getActivity(),"New application data updated !",Toast.LENGTH_SHORT).show();
				}
				}
	      } 
		      
	catch (JSONException e)
		{
		HomeActivity.flag_back_btn = true;
		lylLodingView.setVisibility(View.GONE);
		Log.e("Social issue", "Error parsing data " + e.toString());
		}
	catch (Exception e)
	   {
		HomeActivity.flag_back_btn = true;
		lylLodingView.setVisibility(View.GONE);
		Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
		startActivity(i);
	   }
	}

	//Listeners Added here
	private void setListeners() 
	{
		// All three buttons use one listener, which tells them apart by view id.
		btnMyFreinds.setOnClickListener(layoutListener);
		btnChangePassword.setOnClickListener(layoutListener);
		btnAllUpdateLocalData.setOnClickListener(layoutListener);
	}
	
	//Layout listener
	private View.OnClickListener layoutListener = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
			case R.id.btnMyFreinds:
				dialogShow();
				break;
				
			case R.id.btnChangePassword:
				Intent in=new Intent(getActivity(),ChangePasswordActivity.class);
				startActivity(in);
				// Replaces the default activity transition with the slide-down pair.
				getActivity().overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
				break;
			
			case R.id.btnAllUpdateLocalData:
				initData();
				break;
			}			
		}
	};

	//DialogBox show 
		private void dialogShow() 
		{
			// Both lists are cleared and refilled on each call, so opening the dialog again does
			// not duplicate entries.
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
			// A touch outside the dialog does not close it; picking an item dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.issuestitlelist);
			ListView lstviewIssue = (ListView) dialog.findViewById(R.id.title_issue);
			TextView txtDailogTitle=(TextView) dialog.findViewById(R.id.txtDailogTitle);
			txtDailogTitle.setText("Select User Type");
			ArrayAdapter<String> issueAdapter;
			issueAdapter = new ArrayAdapter<String>(getActivity(),R.layout.create_issue_items, arrUserType);
			lstviewIssue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lstviewIssue.setAdapter(issueAdapter);
			lstviewIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3)
				{
					dialog.dismiss();
					Intent in=new Intent(getActivity(),AppsUserActivity.class);
					// pos is the index of the tapped label and picks the key at the same index.
					// For example, tapping "My state user" (pos 1) sends "stateuser" under the
					// extra "FreindsType".
					in.putExtra("FreindsType",arrUserItemType.get(pos).toString());
					startActivity(in);
					getActivity().overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
				}
			});
			dialog.show();
		}
}
