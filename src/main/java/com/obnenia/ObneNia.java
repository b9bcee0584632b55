/*
 * Runs the splash screen, which waits two seconds and then takes one of two paths: a first-run
 * state selection, or an automatic login with credentials kept in shared preferences. It then
 * keeps the local database's lookup tables in step with the server before opening the next screen.
 * Every server call goes through WebserviceHelper, and its response lands in requestFinished,
 * where the shared flagService value tells which request the text answers and which one to send
 * next. The usual chains are state list → selection popup → counts, or login → counts. When any
 * local table size differs from the server count, district, category, legislative and ward lists
 * are fetched in that order, and each one replaces its table. A missing network at any decision
 * point hands off to NetworkPopupActivity and ends this activity.
 */
package com.obnenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.obnenia.helper.Constant;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.PhotoCaptureSuport;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RequestReceiver, so every helper response arrives in requestFinished and can
 * only be told apart by flagService. The next request is issued only from the previous response's
 * handler, which keeps one request in flight at a time.
 */
public class ObneNia extends Activity implements RequestReceiver{

	/**
	 * Delay in milliseconds before the startup logic runs, so the layout stays visible for 2000
	 * ms, which is 2 seconds.
	 */
	private static final int SPLASH_TIME = 2000;
	
	/**
	 * Step marker read by requestFinished: 1 is counts after state choice, 2 is login, 3 is counts
	 * after login, 4 is the state list, 5 is districts, 6 is categories and 7 is legislative
	 * areas. Any other value, in practice 8, is treated as the ward list. It must be set before
	 * each execute call, because the response carries no tag of its own.
	 */
	private int flagService = 0;
	
	private SharedPreferences.Editor activityEditor = null;
	
	private SharedPreferences.Editor editor = null;
	
	/**
	 * Totals reported by the server in a counts response, compared against row counts of the
	 * matching local tables to decide whether a full refresh is needed.
	 */
	private int countCity = 0;
	private int countWard = 0;
	private int countLegislative = 0;
	private int countCategory = 0;
	
	/**
	 * Cursors kept only so their row counts can be read for that comparison.
	 */
	private Cursor cCity = null;
	private Cursor cWardNo = null;
	private Cursor cLegislative = null;
	private Cursor cCategory = null;
	
	private NetReachability net = null;
	
	private RelativeLayout lylLodingView;
	private ListView lstViewState = null;
	
	/**
	 * Parallel lists filled by showStateList: the name at index i goes with the id at index i,
	 * which is how a picked name is turned back into its id.
	 */
	private ArrayList<String> arrStateList = new ArrayList<String>();
	private ArrayList<String> arrStateId = new ArrayList<String>();
	
	private ArrayAdapter<String> stateAdapter = null;
	
	private Dialog dialog = null;
	
	/**
	 * prefs is the "Image" file holding saved credentials and the login profile; prefsSate is the
	 * "LoginData" file holding the chosen State and StateId.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences prefsSate = null;
	private SharedPreferences activityPrefs = null;
	
	private String strMobileNo = "";
	private String strPassword = "";
	private String strStateId = "";
	private String strState = "";
	
	/**
	 * Label inside the state popup; assigned in displayAlertSingle and written by the list click
	 * handler.
	 */
	private TextView txtState = null;
	
	private Activity mActivity = null;
	
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.janta_choupal);
	        
	        this.mActivity = this;
	        
	        // Reachability is checked here for GCM registration, again inside the delayed task,
	        // and before each request started from the OK button.
	        net=new NetReachability(this);
	        
	        //Register cloud to message
			if(!net.checkNetwrokRechablity())
			{
				// When offline, GCM registration is skipped and the user is sent to the network
				// screen.
				networkPopup();
			}
			else
			{
				GCMRegistrar.checkDevice(ObneNia.this);
		        GCMRegistrar.checkManifest(ObneNia.this);
		        String regId = GCMRegistrar.getRegistrationId(ObneNia.this);
		        // An empty registration ID means the device has not registered yet, so
		        // registration is requested; a stored ID is left as it is.
		        if (regId.equals("")) {
		            GCMRegistrar.register(ObneNia.this, Constant.GCM_API_KEY);
		        }	
			}
			
	        
	        try {
	                // After SPLASH_TIME the task resets stored screen markers, reads the saved
	                // credentials and state, and starts either the state-list request (flag 4) or
	                // the login (flag 2).
	                new Handler().postDelayed(new Runnable() {
	                    public void run() {
	                    	clearDataImage();
	                    	
	                    	lylLodingView = (RelativeLayout)findViewById(R.id.lylLodingView);
	                    	lylLodingView.setVisibility(View.GONE);
	                    	
	                    	prefs= getSharedPreferences("Image",Context.MODE_PRIVATE);  
		    				strMobileNo=prefs.getString("LoginEmail","");
		    				strPassword=prefs.getString("LoginPassword","");
		    				
		    				prefsSate= getSharedPreferences("LoginData",Context.MODE_PRIVATE);
		    				strState=prefsSate.getString("State","");
		    				strStateId=prefsSate.getString("StateId","");
		    				
	                    	// Only when both State and StateId are empty is this treated as a
	                    	// first run; if just one is empty, the login path is taken.
	                    	if(strState.length() == 0 && strStateId.length() == 0)
		    				{
		    					if(!net.checkNetwrokRechablity())
		    					{
		    						networkPopup();
		    					}
		    					else
		    					{
		    						lylLodingView.setVisibility(View.VISIBLE);
		    						
		    						flagService = 4;//State Data
			    					// WEBSERVICE_NAME is a static field on WebserviceHelper, set
			    					// before the helper is built; the state list is always fetched
			    					// from "webservices".
			    					WebserviceHelper.WEBSERVICE_NAME = "webservices";
		    						
		    						WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
		    						helper.addParam("action","getallstate");
		    						helper.execute(new String[]{helper.buildUrl()});
		    					}
		    				}
		    				else
		    				{
		    					if(!net.checkNetwrokRechablity())
		    					{
		    						networkPopup();
		    					}
		    					else
		    					{
		    						lylLodingView.setVisibility(View.VISIBLE);
			    					
			    					flagService = 2;//Login
			    					
			    					// The saved name picks the service: exactly "Madhya Pradesh"
			    					// selects "webservices", and any other name, including a
			    					// different spelling or case, selects "webservices_mh". Later
			    					// requests in the chain never reset this field, so they keep
			    					// the value chosen here.
			    					if(strState.equals("Madhya Pradesh"))
			    					{
			    						WebserviceHelper.WEBSERVICE_NAME = "webservices";
			    					}
			    					else
			    					{
			    						WebserviceHelper.WEBSERVICE_NAME = "webservices_mh";
			    					}
			    					
				    				WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
				    				helper.addParam("action","login");
				    				helper.addParam("mob",strMobileNo);
				    				helper.addParam("password",strPassword);
				    				// deviceid comes from the REGISTRAION_ID application
				    				// preference through Constant, not from the regId read above.
				    				helper.addParam("deviceid",Constant.getApplicationPreferences(ObneNia.this,"REGISTRAION_ID"));
				    				helper.execute(new String[] { helper.buildUrl() });
		    					}
		    				}
		                }
		        }, SPLASH_TIME);
		        
		        
	                new Handler().postDelayed(new Runnable() {
	                      public void run() {
	                      }
	              }, SPLASH_TIME);
	        }
	        catch (Exception e) {
	        }
	        
	      
	}
	/**
	 * Resets navigation markers before the flow starts. It records SplashScreen in the "activitys"
	 * file and as ActivityName in default preferences, blanks last_activity and flags, and empties
	 * the video path, issue image and image held by the PhotoCaptureSuport singleton.
	 */
	public void clearDataImage()
	{
		activityPrefs =getSharedPreferences("activitys",Context.MODE_PRIVATE);
		activityEditor=activityPrefs.edit() ;
		activityEditor.putString("activityss","SplashScreen");
		activityEditor.commit();
		activityEditor.clear();
		
		SharedPreferences.Editor  editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("last_activity", "");
		editor.putString("flags", "");
		editor.putString("ActivityName", "SplashScreen");
		
		editor.commit();
		
		PhotoCaptureSuport.getInstance().setVideoPath("");
		PhotoCaptureSuport.getInstance().setImageCreateIssue("");
		PhotoCaptureSuport.getInstance().setImage("");
	}
	/**
	 * Reads array "W" from the JSON object, takes Status from element 0, and branches on
	 * flagService. Count replies hold numcity, numward, numLid and numIssueCat at indexes 2 to 5,
	 * login data sits at index 1, and list replies carry their rows from index 1 onward. In
	 * branches 1 to 7, a status other than "true" or "false" does nothing; the last branch never
	 * reads status.
	 */
	@Override
	public void requestFinished(String result) {
		// The login response carries the user's password, so it is not printed
		if(flagService != 2)
			System.out.println("Service result show ="+result);
		// The application object is cast to Constant, and arrayclear is run on it before any
		// response is parsed.
		Constant conArray = (Constant)getApplicationContext();
		conArray.arrayclear();
		try {
			JSONArray res=new JSONObject(result).getJSONArray("W");
			String status = res.getJSONObject(0).getString("Status");
			
			if(flagService == 1)
			{
				if(status.equals("false"))
				{
					lylLodingView.setVisibility(View.GONE);
				}
				else if(status.equals("true"))
				{
					countCity = Integer.parseInt(res.getJSONObject(2).getString("numcity").toString());
					countWard = Integer.parseInt(res.getJSONObject(3).getString("numward").toString());
					countLegislative = Integer.parseInt(res.getJSONObject(4).getString("numLid").toString());
					countCategory = Integer.parseInt(res.getJSONObject(5).getString("numIssueCat").toString());
					
					System.out.println("all shareprefrencde value count show ="+countCity+" ="+countWard+" ="+countLegislative+" ="+countCategory);
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					
					cCity = mDbHelper.getAllCity();
					cWardNo = mDbHelper.getWardList();
					cLegislative = mDbHelper.getLegislativeList();
					cCategory = mDbHelper.getCategoryList();
					
					mDbHelper.close();
					
					System.out.println("all local value count show City ="+ cCity.getCount()+" ward ="+cWardNo.getCount() +" Legislative ="+ cLegislative.getCount()+" Cat ="+cCategory.getCount());
					
					
					// Example: server counts 50, 400, 30 and 12 against local row counts of 50,
					// 400, 30 and 12 open BaseActivity. If the ward table held 398 rows instead,
					// the refresh chain starting at flag 5 would run.
					if(countCity == cCity.getCount() && countWard == cWardNo.getCount() && countLegislative == cLegislative.getCount() && countCategory == cCategory.getCount())
					{
						
						Intent intent = new Intent(this,BaseActivity.class);
						startActivity(intent);
						finish(); 
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						
						lylLodingView.setVisibility(View.GONE);
					}
					else
					{
						flagService = 5;//District data
						WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
						helper.addParam("action","getalldistrict");
						helper.execute(new String[]{helper.buildUrl()});
					}
				}
			}
			else if(flagService == 2)
			{
				// A failed login still moves on to BaseActivity, without any table refresh.
				if(status.equals("false"))
				{
					Intent intent = new Intent(this,BaseActivity.class);
					startActivity(intent);
					finish(); 
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					
					lylLodingView.setVisibility(View.GONE);
				}
				else if(status.equals("true"))
				{
					// Element 1 holds the user record; each field is copied into the "Image" file
					// under its own key. This profile State is stored apart from the State in
					// "LoginData".
					JSONObject json_data = res.getJSONObject(1);
					
					prefs= getSharedPreferences("Image",Context.MODE_PRIVATE);  
			        editor=prefs.edit();  
			        
					editor.putString("UserId",json_data.getString("id").toString());
					editor.putString("Email",json_data.getString("email").toString());
					editor.putString("FirstName",json_data.getString("name").toString());
					editor.putString("LastName",json_data.getString("lastname").toString());
					editor.putString("MobileNumber",json_data.getString("mobile_no").toString());
					editor.putString("WardNumber",json_data.getString("ward_no").toString());
					editor.putString("Password",json_data.getString("password").toString());
					editor.putString("UserType",json_data.getString("user_type").toString());
					editor.putString("leader_type",json_data.getString("leader_type").toString());
					editor.putString("leader_id",json_data.getString("leader_id").toString());
					editor.putString("Date",json_data.getString("created_date").toString());
					editor.putString("User_Image",json_data.getString("image_url").toString());
					editor.putString("ImageName",json_data.getString("image_name").toString());
					editor.putString("City",json_data.getString("city").toString());
					editor.putString("State",json_data.getString("state").toString());
					editor.putString("Age",json_data.getString("age").toString());
					
					editor.putString("legislative_id",json_data.getString("legislative_id").toString());
					
					editor.commit();
					
					// Login succeeded, so the counts are checked next under flag 3, which ends at
					// HomeActivity rather than BaseActivity when the tables match.
					flagService = 3;
					WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
					helper.addParam("action","getallcounts");
					helper.execute(new String[]{helper.buildUrl()});
				}
			}
			
			else if(flagService == 3)
			{
				if(status.equals("true"))
				{
					countCity = Integer.parseInt(res.getJSONObject(2).getString("numcity").toString());
					countWard = Integer.parseInt(res.getJSONObject(3).getString("numward").toString());
					countLegislative = Integer.parseInt(res.getJSONObject(4).getString("numLid").toString());
					countCategory = Integer.parseInt(res.getJSONObject(5).getString("numIssueCat").toString());
					
					System.out.println("all shareprefrencde value count show ="+countCity+"="+countWard+"="+countCategory);
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					
					cCity = mDbHelper.getAllCity();
					cWardNo = mDbHelper.getWardList();
					cLegislative = mDbHelper.getLegislativeList();
					cCategory = mDbHelper.getCategoryList();
					
					mDbHelper.close();
					
					System.out.println("all local value count show City ="+ cCity.getCount()+"ward ="+cWardNo.getCount() +"Cat ="+cCategory.getCount());
					
					// A mismatch in any single table triggers the full refresh of all four tables;
					// nothing is refreshed per table.
					if(countCity != cCity.getCount() || countWard != cWardNo.getCount() || countLegislative != cLegislative.getCount() || countCategory != cCategory.getCount())
					{
						flagService = 5;//District data
						WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
						helper.addParam("action","getalldistrict");
						helper.execute(new String[]{helper.buildUrl()});
					}
					else
					{
						Intent intent = new Intent(this,HomeActivity.class);
						startActivity(intent);
						finish(); 
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
				else if(status.equals("false"))
				{
					
				}
			}
			else if(flagService == 4)
			{
				// The loader is hidden up front, because the next step here is the state popup
				// rather than another request.
				lylLodingView.setVisibility(View.GONE);
				
				if(status.equals("false"))
				{
					
				}
				else if(status.equals("true"))
				{
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					// The state table is emptied first, so the list replaces earlier rows rather
					// than adding to them. A reply holding only the status element (length 1)
					// leaves the table empty.
					mDbHelper.deleteAllSate();
					for(int i=1;i<res.length();i++)
					{
						JSONObject json_data = res.getJSONObject(i);	
						
						ContentValues cv = new ContentValues();
						cv.put("state_id",json_data.getString("id").toString());
						cv.put("state_name",json_data.getString("name").toString());
						
						mDbHelper.saveStateName(cv);
					}
					mDbHelper.close();
					
					// Builds the name and id lists from the table just written, then opens the
					// state popup.
					showStateList();
				}
			}
			else if(flagService == 5)
			{
				if(status.equals("false"))
				{
					lylLodingView.setVisibility(View.GONE);
				}
				else if(status.equals("true"))
				{
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					
					// Deletes all cities before inserting, so this step fully replaces its table;
					// the category, legislative and ward steps follow the same delete-then-insert
					// pattern.
					mDbHelper.deleteAllCity();
					
					for(int i=1;i<res.length();i++)
					{
						JSONObject json_data = res.getJSONObject(i);		
						ContentValues cv = new ContentValues();
						cv.put("state_id",json_data.getString("state_id"));
						cv.put("city_id",json_data.getString("c_id"));
						cv.put("city_name",json_data.getString("c_name"));
						
						mDbHelper.saveCityName(cv);
					}
					mDbHelper.close();
					
					// Each successful step queues the next one: categories, then legislative
					// areas, then wards.
					flagService = 6;
					WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
					helper.addParam("action","issueCategoryList");
					helper.execute(new String[] { helper.buildUrl() });
				}
			}
			else if(flagService == 6)
			{
				if(status.equals("false"))
				{
					lylLodingView.setVisibility(View.GONE);
				}
				else if(status.equals("true"))
				{
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					
					mDbHelper.deleteCategoryList();
					
					for(int i=1;i<res.length();i++)
					{
						JSONObject json_data = res.getJSONObject(i);
						
						ContentValues cv = new ContentValues();
						cv.put("cat_id",json_data.getString("id"));
						cv.put("cat_name",json_data.getString("name"));
				
						mDbHelper.saveCategoryList(cv);
					}
					mDbHelper.close();
					
					flagService = 7;
					WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
					helper.addParam("action","listLegitative");
					helper.execute(new String[] { helper.buildUrl() });
				}
			}
			else if(flagService == 7)
			{
				if(status.equals("false"))
				{
					lylLodingView.setVisibility(View.GONE);
				}
				else if(status.equals("true"))
				{
					DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					
					mDbHelper.deleteLegislativeList();
					
					for(int i=1;i<res.length();i++)
					{
						JSONObject json_data = res.getJSONObject(i);
						
						ContentValues cv = new ContentValues();
						cv.put("legislative_id",json_data.getString("l_id"));
						// legislative_area is filled from the reply's leader_area field.
						cv.put("legislative_area",json_data.getString("leader_area"));
						cv.put("city_id",json_data.getString("c_id"));
						cv.put("state_id",json_data.getString("state_id"));
				
						mDbHelper.saveLegislativeList(cv);
					}
					mDbHelper.close();
					
					flagService = 8;
					WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
					helper.addParam("action","getWardCityState");
					helper.execute(new String[] { helper.buildUrl() });
				}
			}
			else
			{
				// Reached for flag 8 and for any value not handled above. It does not check
				// status, so any reply with parsable rows replaces the ward table.
				DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
				mDbHelper.createDatabase();
				mDbHelper.open();
				
				mDbHelper.deleteWardList();
				
				for(int i=1;i<res.length();i++)
				{
					JSONObject json_data = res.getJSONObject(i);
					
					ContentValues cv = new ContentValues();
					cv.put("city_id",json_data.getString("c_id"));
					cv.put("state_id",json_data.getString("state_id"));
					cv.put("legislative_id",json_data.getString("l_id"));
					cv.put("ward_id",json_data.getString("ward_id"));
					// ward_name is also taken from leader_area, as legislative_area is in step 7.
					cv.put("ward_name",json_data.getString("leader_area"));
			
					mDbHelper.saveWardList(cv);
				}
				mDbHelper.close();
				
				// A saved mobile number means the login path led here, so HomeActivity opens. On a
				// first run strMobileNo is still "", so BaseActivity opens.
				Intent intent = new Intent(this,strMobileNo.length() > 0 ? HomeActivity.class : BaseActivity.class);
				startActivity(intent);
				finish(); 
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				
				lylLodingView.setVisibility(View.GONE);
			}
		} 
		catch (JSONException e) {
			lylLodingView.setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			networkPopup();
			lylLodingView.setVisibility(View.GONE);
		}
			
	}
	/**
	 * Show state data
	 */
	private void showStateList()
	{
		arrStateList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		
		try
		{
			Cursor c = mDbHelper.getAllStates();

			// moveToFirst returns false on an empty table, so no rows are added and the popup
			// opens with an empty list.
			if (c != null && c.moveToFirst()) {

				do {
					arrStateList.add(c.getString(c.getColumnIndex("state_name")));
					arrStateId.add(c.getString(c.getColumnIndex("state_id")));
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		}
		catch(SQLiteException ex)
		{	
			Log.e(getClass().getSimpleName(),"Could not create or Open database");
		}	
		finally
		{	
			mDbHelper.close();
		}
		
		displayAlertSingle(mActivity,"Message","");
	}
			/**
			 * Opens a searchable list of states over the popup; the label passed in receives the
			 * chosen name. The list dialog is kept in the dialog field so that the click handler
			 * can dismiss it.
			 */
			public void dialogStateList(final TextView txtState)
			{
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.city_search_list);
			    dialog.setCanceledOnTouchOutside(false); 
	
			    lstViewState=(ListView)dialog.findViewById(R.id.lstCitySearchList);
			    EditText search_box=(EditText)dialog.findViewById(R.id.search_box_city);
			    search_box.setHint("search state");
				search_box.addTextChangedListener(filterTextWatcher);
				
				TextView txtSearchCityTitle=(TextView)dialog.findViewById(R.id.txtSearchCityTitle);
				txtSearchCityTitle.setText("Select State");
				
				// The adapter and click listener are attached before show, so the list is already
				// filled when it appears.
				SetStatedata();
				dialog.show();
			}
			
			/**Set all states in the state list view*/
			public void SetStatedata()
			{
				stateAdapter=new ArrayAdapter<String>(this, R.layout.create_issue_items,arrStateList);
				lstViewState.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lstViewState.setAdapter(stateAdapter);
				lstViewState.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			    {
					@Override
			        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			        {			        	
						dialog.dismiss();
						
						// Reading the item through the list view gives the name shown at that
						// position, which after filtering can differ from arrStateList.get(pos).
						// The name is then looked up in the full list to find its id, so duplicate
						// names resolve to the first match.
						strState=lstViewState.getItemAtPosition(pos).toString();
						
						if(txtState!=null)
			    			txtState.setText(strState);
						
						strStateId = arrStateId.get(arrStateList.indexOf(strState)).toString();
						
						System.out.println("get state name ="+strState +" StateId ="+strStateId);
						
						// The choice is written to "LoginData" at once, so on a later launch the
						// login path is taken even if OK was never pressed.
						SharedPreferences.Editor editor=prefsSate.edit();
						editor.putString("State",strState);
						editor.putString("StateId",strStateId);
						editor.commit();
			        }
			    });
			}
			
			/**
			 * Filters the state adapter as the search text changes; clearing the box rebuilds the
			 * adapter rather than filtering with an empty string.
			 */
			private TextWatcher filterTextWatcher = new TextWatcher() {

		        @Override
		        public void afterTextChanged(Editable s) {
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {
		        }

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before,
		                int count) {
		        	
		        	if (s.length() > 0) {
		            	stateAdapter.getFilter().filter(s);

		           } else if (s.length() == 0) { 		 
		               SetStatedata();
		            }
		        }
		    };
			
		//Network Pop-Up
		public void networkPopup()
			{
				// Opens NetworkPopupActivity and finishes this activity, so every caller's flow
				// stops at this point.
				Intent i = new Intent(this,NetworkPopupActivity.class);
				startActivity(i);
				finish();
			}
		
	//State selection dialog
		public void displayAlertSingle(Context mContext, String strTitle,String strSMS)
		{
			// This local dialog shadows the dialog field, so the dismiss calls below close the
			// popup, while the list dialog is closed through the field.
			final Dialog dialog=new Dialog(mContext, android.R.style.Theme_Panel);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.state_verification_popup);
			// Back cannot close it, so the popup stays until OK succeeds or the network screen
			// takes over.
			dialog.setCancelable(false); 
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
			wmlp.width=WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height=WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(wmlp);

			TextView txtTitle=(TextView)dialog.findViewById(R.id.Popup_Title_Txt);
			txtTitle.setText(strTitle);
			
			// Kept in the field so that the list's click handler can write the selected name into
			// this label.
			txtState = (TextView)dialog.findViewById(R.id.Popup_State_Txt);
			
			txtState.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogStateList(txtState);
				}
			});
			
			Button btnOk=(Button)dialog.findViewById(R.id.Popup_Next_Btn);
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if(!net.checkNetwrokRechablity())
					{
						dialog.dismiss();
						networkPopup();
					}
					else
					{
						// On this path strState starts empty and is set only by a list selection,
						// so pressing OK without a choice shows a toast and keeps the popup open.
						if(strState.length() > 0)
						{
							dialog.dismiss();
							
							if(strState.equals("Madhya Pradesh"))
		    					WebserviceHelper.WEBSERVICE_NAME = "webservices";
		    				else
		    					WebserviceHelper.WEBSERVICE_NAME = "webservices_mh";
							
							// The counts reply under flag 1 decides between opening BaseActivity
							// and running the refresh chain.
							flagService = 1;//Counts
							lylLodingView.setVisibility(View.VISIBLE);
							
							WebserviceHelper helper = new WebserviceHelper(ObneNia.this);
							helper.addParam("action","getallcounts");
							helper.execute(new String[]{helper.buildUrl()});
						}
						else
		    			{
		    				Toast.makeText(ObneNia.this, "Please select your state.", Toast.LENGTH_SHORT).show();
		    			}
					}
						
				}
			});
			
			if(!dialog.isShowing())
			dialog.show();
		}
}
