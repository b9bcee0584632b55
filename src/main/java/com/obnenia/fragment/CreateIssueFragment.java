/*
 * Builds and posts a new issue report. The report holds a category and a constituency, legislative
 * area and ward, each picked from local database lists shown in dialogs, plus a title, a
 * description, an optional photo or video, and the device location. The draft is mirrored into the
 * "Image" shared preferences on each keystroke, on each selection and before the camera screen
 * opens, and onResumeData reads it back, so the form survives a trip to CapturePhotoActivity. The
 * selections cascade: choosing a constituency resets the legislative and ward fields and reloads
 * the legislative list, and choosing a legislative area resets the ward and reloads the ward list.
 * Placeholder texts such as "Select State" double as "not chosen" markers that createIssue checks
 * before posting. callService sets a posting guard and takes a wake lock, and requestFinished
 * releases both.
 */
package com.obnenia.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.CallBackReceiver;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.GPSTracker;
import com.obnenia.helper.ImageUpload;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.PhotoCaptureSuport;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.CapturePhotoActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both receiver interfaces so the fragment can pass itself as the receiver to
 * WebserviceHelper and ImageUpload in callService.
 */
public class CreateIssueFragment extends Fragment implements RequestReceiver,CallBackReceiver
{

	private View rootView = null;
	/**
	 * Filled from a Calendar in callService just before DateFormate reads them, so DateFormate
	 * must not be called before they are set.
	 */
	private int year,month,hour,day,minute,second;
	private TextView txtCreateIssueCategory = null,txtCreateIssueCity = null,txtCreateIssuelegislative = null,txtCreateIssueWardNo = null;
	private ImageView VideoPreviewPlayButton = null,imgCreateIssueVedio = null;;
	private TextView txtCreateIssueState = null;
	private EditText edtCreateIssueDecription = null,edtCreateIssueTitle = null;
	private ListView lstViewCity;
	private ArrayAdapter<String> issueAdapter;
	/**
	 * imagePath is the captured media path, or "" once createIssue has normalised a null.
	 * strEncoding is set only for a video, to the base64 JPEG of its thumbnail, and is sent as
	 * video_url.
	 */
	private String imagePath = "",imageName = "",strCatagroyId = "",strEncoding = "";

	/**
	 * Working copies of the form values, refreshed from the views in createIssue. The id fields
	 * are what the request sends, while the name fields feed the placeholder checks.
	 */
	private String issueTitles = "",issuesDiscription = "",issueCategory = "",currentDateTime = "",issueUserId = "",
				   issueState = "",issueCity = "",issueCurrentLongitute = "",issueUserType = "",issueLeaderType = "",
	               issueStateId = "",issueCityId = "",issueType = "",issueLegislativeId = "",issueCurrentLatitute = "",
	               issueWardNumber = "",issueLegislative = "";
	
	/**
	 * Lists come in index-aligned pairs: category names with category ids, city names with city
	 * ids, and legislative names with legislative ids. arrWardList holds single "id, name" strings
	 * instead.
	 */
	private ArrayList<String> arrWardList = new ArrayList<String>(),arrIssuesCategory = new ArrayList<String>(),
							  arrCatagoryId = new ArrayList<String>(),arrCityList = new ArrayList<String>(),arrCityId = new ArrayList<String>(),legilativelist = new ArrayList<String>(),
							  legilativelistid = new ArrayList<String>();

	private Dialog dialog;
	private Button btnCreateIssue;
	private RelativeLayout lylLodingView;
	private Location location;
	private PowerManager.WakeLock wakeLock;
	private SharedPreferences prefs,prefsState;
	 /**
	  * Guards against double submission: callService sets it true, and every branch of
	  * requestFinished sets it back to false.
	  */
	 private Boolean _isIssuePost = false;
	 private String strStateId = "",strState="";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.create_screen, container,false);
		// The static HomeActivity flag is true while the form is idle and is set false only while
		// a post is in flight.
		HomeActivity.flag_back_btn=true;
		_isIssuePost = false;
		// initViews must run before clearData below, because clearData and onResumeData write into
		// the views it binds.
		initViews();
		setListeners();
		getIssueCategory();
		GetLatLong();
		String last_activity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("last_activity", "");
		// An empty "last_activity" preference resets the draft. Otherwise the values saved in the
		// "Image" preferences are kept and shown again by onResume.
		if (last_activity.length() == 0) 
		{
			clearData();
		}
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		onResumeData();
	}

	/**
	 * Restores the draft from the "Image" preferences, fills placeholders for unset fields, and
	 * turns the saved state, city and legislative ids into names through the database. It then
	 * picks which media preview to show.
	 */
	public void onResumeData()
	{
		prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
		
		issueStateId = prefs.getString("State", "");
		issueCityId = prefs.getString("City", "");
		issueLegislativeId = prefs.getString("legislative_id", "");
		issueWardNumber = prefs.getString("WardNumber", "");
		issueCategory = prefs.getString("Category", "");
		strCatagroyId = prefs.getString("Categoryid", "");
		issueTitles = prefs.getString("Title", "");
		issuesDiscription = prefs.getString("Discription", "");
		
		// issueUserType comes from initViews. Users get the "Select Issue Category" placeholder
		// and everyone else gets "View Issue Category", and createIssue checks for the matching
		// text.
		if(issueUserType.equals("user"))
		{
			if(issueCategory.length() == 0)
			{
				issueCategory = "Select Issue Category";
			}
		}
		else
		{
			if(issueCategory.length() == 0)
			{
				issueCategory = "View Issue Category";
			}
		}
		// Unlike the ids, these name fields are not read from preferences, so they keep their
		// current values and are empty only before the first selection or createIssue.
		if(issueState.length() == 0)
			issueState = "Select State";

		if(issueCity.length() == 0)
			issueCity = "Select Constituency";

		if(issueLegislative.length() == 0)
			issueLegislative = "Select Legislative";

		if(issueWardNumber.length() == 0)
			issueWardNumber = "Select Ward";

		if(issueTitles.length() == 0)
			issueTitles = "";

		if(issuesDiscription.length()==0)
			issuesDiscription = "";

		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		Cursor stateCursor = null, cityCursor = null, legislativeCursor = null;
		try
		{
			stateCursor = mDbHelper.getStateIdToName(issueStateId);
			cityCursor = mDbHelper.getCityIdToName1(issueCityId,issueStateId);
			legislativeCursor = mDbHelper.getLegislativeIdToName1(issueLegislativeId,issueCityId,issueStateId);
			
			// If any lookup has no current row, getString throws CursorIndexOutOfBoundsException,
			// which is swallowed. Every setText after the failing one in this block, including the
			// ward, is then skipped, and those views keep their previous text.
			txtCreateIssueState.setText(stateCursor.getString(stateCursor.getColumnIndex("state_name")));
			txtCreateIssueCity.setText(cityCursor.getString(cityCursor.getColumnIndex("city_name")));
			txtCreateIssuelegislative.setText(legislativeCursor.getString(legislativeCursor.getColumnIndex("legislative_area")));
			txtCreateIssueWardNo.setText(issueWardNumber);
		} catch (CursorIndexOutOfBoundsException e) {}
		finally
		{
			// Each cursor is closed only if it was obtained, because an earlier lookup may have
			// thrown before the later ones ran.
			if (stateCursor != null) stateCursor.close();
			if (cityCursor != null) cityCursor.close();
			if (legislativeCursor != null) legislativeCursor.close();
			mDbHelper.close();
		}

		txtCreateIssueCategory.setText(issueCategory);
		edtCreateIssueTitle.setText(issueTitles);
		edtCreateIssueDecription.setText(issuesDiscription);
		try
		{			
			// A stored video path takes precedence over the photo path, so after a video capture
			// the preview and upload treat the media as a video.
			if(PhotoCaptureSuport.getInstance().getVideoPath()==null)
			{
				imagePath = PhotoCaptureSuport.getInstance().getPathCraeteIssue();
			}
			else
			{
				imagePath = PhotoCaptureSuport.getInstance().getVideoPath();
			}
			

			if(imagePath == null)
			{
				imgCreateIssueVedio.setImageResource(R.drawable.tap_to_capture);
			}
			else if(imagePath.substring(imagePath.length()-3,imagePath.length()).equals("mp4"))
			{
				VideoPreviewPlayButton.setVisibility(View.VISIBLE);
				// The micro thumbnail gets 6-pixel rounded corners and is then encoded at JPEG
				// quality 70 into strEncoding, which is later sent as video_url.
				Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
				bmThumbnail = getRoundedRectBitmap(bmThumbnail, 6);
				imgCreateIssueVedio.setImageBitmap(bmThumbnail);
				strEncoding = encodeTobase64(bmThumbnail);
			}
			else
			{
				VideoPreviewPlayButton.setVisibility(View.GONE);
				// The photo branch displays the bitmap kept by the PhotoCaptureSuport singleton
				// and leaves strEncoding unchanged.
				Bitmap bitImage = PhotoCaptureSuport.getInstance().getImageCreateIssue();
				String base64 = encodeToBase64(bitImage);
				System.out.println("++++++++++ Base64 ++++" + base64);
				imgCreateIssueVedio.setImageBitmap(bitImage);
			}
		}
		catch (Exception e)
		{
			Log.e("Images", e.toString());
		}
	}
	
	/**
	 * Static JPEG-at-quality-100 encoder. Base64.DEFAULT wraps the output with line breaks, unlike
	 * the NO_WRAP flag.
	 */
	public static String encodeToBase64(Bitmap image) {
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		   String imageEncoded = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

		   return imageEncoded;
	}
	

	/**
	 * Binds the views and reads the user id, leader type and user type that createIssue and
	 * callService need. The state name is fixed from the "LoginData" preferences and preloads the
	 * city list for that state id.
	 */
	private void initViews()
	{
		try
		{
			prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
			issueUserId = prefs.getString("UserId", "");
			issueLeaderType = prefs.getString("leader_type", "");
			issueUserType = prefs.getString("UserType", "");
			
			lylLodingView = (RelativeLayout)rootView.findViewById(R.id.lylLodingView);
			lylLodingView.setVisibility(View.GONE);

			txtCreateIssueCategory = (TextView)rootView.findViewById(R.id.txtCreateIssueCategory);
			txtCreateIssueState = (TextView)rootView.findViewById(R.id.txtCreateIssueState);
			txtCreateIssueCity = (TextView)rootView.findViewById(R.id.txtCreateIssueCity);
			txtCreateIssueCity = (TextView)rootView.findViewById(R.id.txtCreateIssueCity);
			edtCreateIssueTitle = (EditText)rootView.findViewById(R.id.txtCreateIssueTitle);
			txtCreateIssueWardNo = (TextView)rootView.findViewById(R.id.txtCreateIssueWardNo);
			txtCreateIssuelegislative = (TextView)rootView.findViewById(R.id.txtCreateIssueLegislative);
			VideoPreviewPlayButton = (ImageView)rootView.findViewById(R.id.imgPlayButton);
			edtCreateIssueDecription = (EditText)rootView.findViewById(R.id.txtCreateIssueDescription);
			imgCreateIssueVedio = (ImageView)rootView.findViewById(R.id.imgCreateIssueVedio);
			btnCreateIssue = (Button)rootView.findViewById(R.id.btnCreateIssue);
			// The watchers persist the title and description on each edit, so typed text survives
			// leaving the screen without pressing submit.
			edtCreateIssueTitle.addTextChangedListener(filterTextWatcherTitle);
			edtCreateIssueDecription.addTextChangedListener(filterTextWatcherDescription);

			// Only created here. callService acquires it when a post starts and requestFinished
			// releases it.
			wakeLock = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		}
		catch (NullPointerException e) {}
		prefsState = getActivity().getSharedPreferences("LoginData",getActivity().MODE_PRIVATE);
		strState = prefsState.getString("State", "");
		strStateId = prefsState.getString("StateId", "");
		// The state view receives no click listener in setListeners, so users cannot change the
		// state on this screen.
		txtCreateIssueState.setText(strState);
		showCityList(strStateId);
	}

	/**
	 * All clickable fields share one listener that dispatches on the view id.
	 */
	private void setListeners() 
	{
		txtCreateIssueCategory.setOnClickListener(layoutListener);
		txtCreateIssueCity.setOnClickListener(layoutListener);
		imgCreateIssueVedio.setOnClickListener(layoutListener);
		txtCreateIssueWardNo.setOnClickListener(layoutListener);
		txtCreateIssuelegislative.setOnClickListener(layoutListener);
		btnCreateIssue.setOnClickListener(layoutListener);
	}      
	
	/**
	 * Commits the whole title on every change instead of using apply, so each keystroke performs a
	 * synchronous preference write.
	 */
	private TextWatcher filterTextWatcherTitle = new TextWatcher() 
	{
        public void afterTextChanged(Editable s) 
        {
        	prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
     		SharedPreferences.Editor editor = prefs.edit();
     		editor.putString("Title", edtCreateIssueTitle.getText().toString());
     		editor.commit();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
         public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
    
    private TextWatcher filterTextWatcherDescription = new TextWatcher() 
	{
        public void afterTextChanged(Editable s) 
        {
        	prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
     		SharedPreferences.Editor editor = prefs.edit();
     		editor.putString("Discription", edtCreateIssueDecription.getText().toString());
     		editor.commit();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
         public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
	 
     View.OnClickListener layoutListener = new View.OnClickListener()
 	{
 		@Override
 		public void onClick(View v) 
 		{
 			switch (v.getId()) 
 			{
 			
 			 	case R.id.btnCreateIssue:
					// Ignores taps while a post is in flight, so a second tap cannot send a
					// duplicate request.
					if(!_isIssuePost)
					{
						createIssue();
					}
					break;
				 				
				case R.id.txtCreateIssueCategory:
					
					
					// The list is filled synchronously by getIssueCategory in onCreateView, so it
					// is empty only if the query returned no rows or failed.
					if(arrIssuesCategory.size() == 0)
					{
						Toast.makeText(getActivity(), "Please wait list is loading", Toast.LENGTH_SHORT).show();
					}
					else
					{
						dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(R.layout.issuestitlelist);
						final ListView title_issue = (ListView) dialog.findViewById(R.id.title_issue);
						TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtDailogTitle);
						txtDailogTitle.setText("Select Category");
						final ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items, arrIssuesCategory);
						title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						title_issue.setAdapter(issueAdapter);
						title_issue.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int pos, long id) 
							{
								// The adapter is never filtered, so the tapped position indexes
								// arrCatagoryId directly. For example, position 2 gives the third
								// id loaded.
								strCatagroyId = arrCatagoryId.get(pos);
								txtCreateIssueCategory.setText(title_issue.getItemAtPosition(pos).toString());
								dialog.dismiss();
								setDataSharePrefrence();
							}
							
						});
						dialog.show();
					}
					break;
					
				case R.id.txtCreateIssueCity:
					
					issueState = txtCreateIssueState.getText().toString();
					if(issueState == null)
					{
						issueState = "Select State";
					}
					// Until a state name has been loaded into the view, the placeholder blocks the
					// constituency dialog.
					if(issueState.equals("Select State"))
					{
						Toast.makeText(getActivity(),"Please select state", Toast.LENGTH_SHORT).show();
					}
					else
					{
						
						// Reloads the cities using issueStateId from the "Image" preferences, not
						// strStateId from the login data used in initViews.
						showCityList(issueStateId);
						
						if(arrCityList.size() == 0) 
						{
							Toast.makeText(getActivity(),"No constituency for state", Toast.LENGTH_SHORT).show();
						}
						else
						{
							dialogCityList();
							// This saves the draft when the dialog opens, before any pick. The
							// pick handler in SetCitydata does not call it itself.
							setDataSharePrefrence();
						}
					}
					break;
					
				case R.id.txtCreateIssueLegislative:
					issueCity = txtCreateIssueCity.getText().toString();
					if(issueCity == null)
					{
						issueCity = "Select Constituency";
					}
					if(issueCity.equals("Select Constituency"))
					{
						Toast.makeText(getActivity(),"Please select Constituency", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Reloads using the current issueCityId, so the list follows the last
						// constituency picked.
						getLegislativeData();
						if(legilativelist.size() == 0) 
						{
							Toast.makeText(getActivity(),"No legislative for constituency", Toast.LENGTH_SHORT).show();
						}
						else
						{
							dialogLegislative();
							setDataSharePrefrence();
						}
					}
					break;
					
				case R.id.txtCreateIssueWardNo:
					// Saves the draft before the legislative check, so the ward text is saved even
					// if the dialog is refused.
					setDataSharePrefrence();
					issueLegislative = txtCreateIssuelegislative.getText().toString();
					if(issueLegislative == null)
					{
						issueLegislative = "Select Legislative";
					}
					if(issueLegislative.equals("Select Legislative"))
					{
						Toast.makeText(getActivity(),"Please select issueLegislative", Toast.LENGTH_SHORT).show();
					}
					else
					{
						getWard();
						if(arrWardList.size() == 0)
						{
							Toast.makeText(getActivity(),"No ward for legislative area", Toast.LENGTH_SHORT).show();
						}
						else
						{
							dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setContentView(R.layout.issuestitlelist);
							final ListView title_issue = (ListView) dialog.findViewById(R.id.title_issue);
							TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtDailogTitle);
							txtDailogTitle.setText("Select Ward Number");
							final ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items, arrWardList);
							title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							title_issue.setAdapter(issueAdapter);
							title_issue.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							{
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int pos, long id) 
								{
									String strWardno = title_issue.getItemAtPosition(pos).toString();
									// Ward rows look like "id, name", so splitting on ", " keeps
									// the id. For example, "12, North" becomes "12", which is
									// later sent as ward_no.
									strWardno = strWardno.split(", ")[0];
									txtCreateIssueWardNo.setText(strWardno);
									dialog.dismiss();
									setDataSharePrefrence();
								}
							});
							dialog.show();
						}	
					}
					break;
				case R.id.imgCreateIssueVedio:
						
					// Saves the draft first because the camera activity replaces this screen, and
					// onResume later restores the draft from these preferences.
					setDataSharePrefrence();
					Intent in = new Intent(getActivity(),CapturePhotoActivity.class);
					startActivity(in);
					getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
					break;
				default:
				break;
 			}
 		}
 	};
 	
 	/**
 	 * Filters the constituency list as the user types. Clearing the box rebuilds the adapter
 	 * through SetCitydata to show the full list again.
 	 */
 	private TextWatcher filterTextWatcherCity = new TextWatcher() 
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
			if (s.length() > 0) 
			{
				issueAdapter.getFilter().filter(s);
			}
			else if (s.length() == 0) 
			{
				SetCitydata();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};
    /**
     * Copies the view texts into the fields and validates them in a fixed order, showing a toast
     * only for the first field that fails. On success it hides the keyboard and posts with type
     * "issue" for users or "view" for everyone else.
     */
    public void createIssue()
    {
    	try
    	{
    		
    		issueCategory = txtCreateIssueCategory.getText().toString();
    		issueState = txtCreateIssueState.getText().toString();
    		issueCity = txtCreateIssueCity.getText().toString();
    		issueLegislative = txtCreateIssuelegislative.getText().toString();
    		issueWardNumber = txtCreateIssueWardNo.getText().toString();
    		issueTitles = edtCreateIssueTitle.getText().toString();
    		issuesDiscription = edtCreateIssueDecription.getText().toString();
     		
			// Retries the location only when an earlier attempt left either coordinate empty.
			// callService reads the location field again in any case.
			if(issueCurrentLatitute.length() == 0 || issueCurrentLongitute.length() == 0)
    		{
				GetLatLong();
			}
			

    		if(issueUserType.equals("user"))
        	{
        		// Normalises a null path to "" so that callService's length check skips the upload
        		// instead of throwing.
        		if(imagePath == null)
        		{
        			imagePath = "";
        		}

        		if(issueState.equals("Select State"))
        		{
        			Toast.makeText(getActivity(),"Please select state", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueCity.equals("Select Constituency"))
        		{
					Toast.makeText(getActivity(),"Please select constituency", Toast.LENGTH_SHORT).show();
				}
        		else if(issueLegislative.equals("Select Legislative"))
        		{
        			Toast.makeText(getActivity(),"Please select legislative", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueWardNumber.equals("Select Ward"))
        		{
        			Toast.makeText(getActivity(),"Please select ward number", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueCategory.equals("Select Issue Category"))
        		{
        			Toast.makeText(getActivity(),"Please select issue catagory", Toast.LENGTH_SHORT).show();
        		}
    			else if(issueTitles.length() == 0)
        		{
        			Toast.makeText(getActivity(),"Please enter issue title", Toast.LENGTH_SHORT).show();
        		}
        		else if(issuesDiscription.equals(""))
        		{
        			Toast.makeText(getActivity(),"Please enter issue description", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			issueType = "issue";
        			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        			callService();
        		}	
        	}
        	else
        	{
        		if(imagePath == null)
        		{
        			imagePath = "";
        		}

        		if(issueState.equals("Select State"))
        		{
        			Toast.makeText(getActivity(),"Please select state", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueCity.equals("Select Constituency"))
        		{
					Toast.makeText(getActivity(),"Please select constituency", Toast.LENGTH_SHORT).show();
				}
        		else if(issueLegislative.equals("Select Legislative"))
        		{
        			Toast.makeText(getActivity(),"Please select legislative", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueWardNumber.equals("Select Ward"))
        		{
        			Toast.makeText(getActivity(),"Please select ward number", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueCategory.equals("View Issue Category"))
        		{
        			Toast.makeText(getActivity(),"Please select view issue category", Toast.LENGTH_SHORT).show();
        		}
        		else if(issueTitles.length() == 0)
        		{
        			Toast.makeText(getActivity(),"Please enter issue title", Toast.LENGTH_SHORT).show();
        		}
    			else if(issuesDiscription.equals(""))
        		{
        			Toast.makeText(getActivity(),"Please enter issue description", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			issueType = "view";
        			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        			callService();
        		}	
        	}
    	}
    	catch (NullPointerException e)
		{
		}
    	
    }
    
    /**
     * Sends the issue when the network is reachable. If it is not, only the popup is shown and
     * _isIssuePost stays false, so the user can retry.
     */
    public void callService()
    {
    	
    	NetReachability net = new NetReachability(getActivity());
    	
    	if(!net.checkNetwrokRechablity())
		{
			Intent i = new Intent(getActivity(),NetworkPopupActivity.class);
			startActivity(i);
		}
		else 
		{
			// The guard, the wake lock and the "flagBackPress" preference mark a post as in
			// progress until requestFinished undoes them.
			_isIssuePost = true;
			wakeLock.acquire();
			prefs = getActivity().getSharedPreferences("SocialIssue", getActivity().MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("flagBackPress", "true");
    		editor.commit();
	    	Calendar c = Calendar.getInstance(); 
			// These fields must be set before DateFormate runs, because it reads them rather than
			// taking arguments.
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute  = c.get(Calendar.MINUTE);
			second = c.get(Calendar.SECOND);
			String date="",time="";
			String[] strdatetime,strdate,strtime;
			String yy="",mmm="",dd="";
			String hh="",mm="",ss="";
			String seprateDate;
			currentDateTime = DateFormate();
			// DateFormate produces "year-MM-DD h:m:s". For example, day 5 of month index 2 at
			// 9:07:03 splits into "03", "05", "9", "7" and "3", and seprateDate becomes the year
			// followed by "0305_973".
			strdatetime = currentDateTime.split(" ");
			date = strdatetime[0];
			time = strdatetime[1];


			strdate = date.split("-");
			yy = strdate[0];
			mmm = strdate[1];
			dd = strdate[2];

			strtime =time.split(":");
			hh = strtime[0];
			mm = strtime[1];
			ss = strtime[2];

			seprateDate=yy+mmm+dd+"_"+hh+mm+ss;

			// The upload is started before the issue request is sent and nothing here waits for
			// it. The file name is the user id plus the timestamp, ending in .mp4 or .jpg.
			if (imagePath.length() > 0) 
			{
				if(imagePath.substring(imagePath.length()-3,imagePath.length()).equals("mp4"))
				{
					imageName = issueUserId+"_"+seprateDate+".mp4";
					ImageUpload upload = new ImageUpload(this);
					upload.execute(new String[] {imagePath, imageName,"vedio"});
				}
				else
				{
					imageName = issueUserId +"_"+ seprateDate + ".jpg";
					ImageUpload upload = new ImageUpload(this);
					upload.execute(new String[] {imagePath, imageName,"image"});
				}
			} 
			// Without a fix the coordinates are sent as "0.0". Otherwise they are re-read from the last fix.
			if(location == null) 
			{
				issueCurrentLatitute = "0.0";
			}
			else
			{
				issueCurrentLatitute = String.valueOf(location.getLatitude());
			}
			if(location == null) 
			{
				issueCurrentLongitute = "0.0";
			}
			else
			{
				issueCurrentLongitute = String.valueOf(location.getLongitude());
			}
			if(imageName == null)
			{
				imageName = "";
			}
			
			// Shows the loading overlay and clears the HomeActivity flag until requestFinished
			// restores it.
			HomeActivity.flag_back_btn = false;
			lylLodingView.setVisibility(View.VISIBLE);
			WebserviceHelper helper=new WebserviceHelper(this);
			
			helper.addParam("action","createIssue");
			helper.addParam("user_id",issueUserId);
			// Sends the category id, not the displayed name. Likewise, lid is the legislative id
			// and ward_no is the ward id kept by the split in the ward dialog.
			helper.addParam("category",strCatagroyId);
			helper.addParam("title",issueTitles.trim());
			helper.addParam("stateid",issueStateId);
			helper.addParam("cityid",issueCityId);
			helper.addParam("lat",issueCurrentLatitute);
			helper.addParam("long",issueCurrentLongitute);
			helper.addParam("createdby",issueLeaderType);
			helper.addParam("ward_no",issueWardNumber);
			helper.addParam("lid",issueLegislativeId);
			helper.addParam("description",issuesDiscription.trim());
			helper.addParam("image_url", imageName);
			// Carries the base64 video thumbnail, or whatever strEncoding last held when a photo
			// or no media is attached.
			helper.addParam("video_url",strEncoding);
			helper.addParam("type",issueType);
			
			// The helper received this fragment as its receiver, and requestFinished parses the
			// JSON reply.
			helper.execute(new String[]{helper.buildUrl()});
		} 
    }

    /**
     * Instance encoder at JPEG quality 70, which gives a smaller payload than the quality-100
     * static encodeToBase64 above.
     */
    public String encodeTobase64(Bitmap image)
    {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
	 
	    byte[] b = baos.toByteArray();
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
	     
	    return imageEncoded;
    }

	/**
	 * Expects a JSON object whose "W" array has a "Status" string at index 0 and, on success, a
	 * "Result" message at index 1.
	 */
	@Override
	public void requestFinished(String result) 
	{
		try 
		{
			JSONObject json = new JSONObject(result);
			JSONArray res = json.getJSONArray("W");
			String status = res.getJSONObject(0).getString("Status");
			// On failure an alert popup is shown and the draft is kept, so the user can submit
			// again.
			if(status.equals("false"))
			{
				HomeActivity.flag_back_btn=true;
				_isIssuePost = false;
				Intent in = new Intent(getActivity(),AlertPopupActivity.class);
				in.putExtra("utilityTitle", "Create Issue !!");
				in.putExtra("utilityMessage", "Error in creating issue !");
				startActivity(in);
			}
			else if (status.equals("true")) 
			{
				// On success the draft is reset, the server's message is toasted and a new
				// HomeActivity replaces the host activity. The cleanup below still runs after
				// finish().
				clearData();
				_isIssuePost = false;
				HomeActivity.flag_back_btn=true;
				Toast.makeText(getActivity(), res.getJSONObject(1).getString("Result"), Toast.LENGTH_SHORT).show();
				Intent i = new Intent(getActivity(),HomeActivity.class);
				startActivity(i);
				getActivity().finish(); 
			}
			// Reached for both "true" and "false" statuses and also for any other status value, so
			// the overlay, flag and lock are always cleared when parsing succeeds.
			lylLodingView.setVisibility(View.GONE);
			prefs = getActivity().getSharedPreferences("SocialIssue", getActivity().MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("flagBackPress", "");
    		editor.commit();
			// Release the lock taken in callService once the request is done
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}catch(JSONException e)
		{
			// Malformed JSON resets the posting state without telling the user.
			_isIssuePost = false;
			HomeActivity.flag_back_btn=true;
			lylLodingView.setVisibility(View.GONE);
			wakeLock.release();
		}catch (Exception e) 
		{
			_isIssuePost = false;
			lylLodingView.setVisibility(View.GONE);
			wakeLock.release();
			HomeActivity.flag_back_btn=true;
			Intent i = new Intent(getActivity(),NetworkPopupActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Resets the category placeholder, category id, title and description and sets
	 * "RefreshService", while the saved state, city, legislative and ward ids are left untouched.
	 * It then clears the singleton's media and redraws the form through onResumeData.
	 */
	public void clearData() 
	{
		prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(issueUserType.equals("user"))
		{
			editor.putString("Category", "Select Issue Category");
		}
		else
		{
			editor.putString("Category", "View Issue Category");
		}
		editor.putString("Categoryid", "");
		editor.putString("Title", "");
		editor.putString("Discription", "");
		editor.putString("RefreshService", "RefreshService");
		editor.commit();
		editor.clear();
		PhotoCaptureSuport.getInstance().setImageCreateIssue(null);
		PhotoCaptureSuport.getInstance().setVideoPath(null);
		VideoPreviewPlayButton.setVisibility(View.GONE);
		onResumeData();
	}
	/**
	 * Saves the current ids and view texts to the "Image" preferences and tags both preference
	 * files with "CreateIssue". Callers must set the ids before calling it, because it saves the
	 * fields as they stand.
	 */
	public void setDataSharePrefrence() 
	{
		SharedPreferences.Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		defaultEditor.putString("flags","CreateIssue");
		defaultEditor.commit(); defaultEditor.clear();
		
		prefs = getActivity().getSharedPreferences("Image", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ClassName", "CreateIssue");
		editor.putString("State", issueStateId);
		editor.putString("City",issueCityId);
		editor.putString("legislative_id", issueLegislativeId);
		editor.putString("WardNumber", txtCreateIssueWardNo.getText().toString());
		editor.putString("Category", txtCreateIssueCategory.getText().toString());
		editor.putString("Categoryid", strCatagroyId);
		editor.putString("Title", edtCreateIssueTitle.getText().toString());
		editor.putString("Discription", edtCreateIssueDecription.getText().toString());
		editor.commit();
	}

	/**
	 * Each list is cleared first so repeated calls do not duplicate entries. On SQLiteException
	 * the error is logged and the lists stay empty, which the category click treats as still
	 * loading.
	 */
	public void getIssueCategory()
	{
		arrIssuesCategory.clear();
		arrCatagoryId.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try 
		{
			Cursor c = mDbHelper.getCategoryList();

			if (c != null && c.moveToFirst()) 
			{
				
				do
				{
						arrIssuesCategory.add(c.getString(c.getColumnIndex("cat_name")));
						arrCatagoryId.add(c.getString(c.getColumnIndex("cat_id")));
					
				} while (c.moveToNext());
			}
			if (c != null) c.close();
			System.out.println("category show =" + arrIssuesCategory + "=" + arrCatagoryId);
		} catch (SQLiteException e)
		{
			Log.e(getClass().getSimpleName(),"Could not create or Open database");
		}
		finally
		{
			mDbHelper.close();
		}
	}
	
    /**
     * Fills the index-aligned city name and id lists for the given state. An unknown or empty
     * state id yields empty lists, which the constituency click reports with a toast.
     */
    private void showCityList(String strSelectStateId)
	{
		arrCityList.clear();
		arrCityId.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try 
		{
			Cursor c = mDbHelper.getCities(strSelectStateId);
			
			if (c != null && c.moveToFirst()) 
			{
				
				do
				{
					arrCityList.add(c.getString(c.getColumnIndex("city_name")));
					arrCityId.add(c.getString(c.getColumnIndex("city_id")));
				} while (c.moveToNext());
			}
			if (c != null) c.close();
		} catch (SQLiteException e)
		{
			Log.e(getClass().getSimpleName(),"Could not create or Open database");
		}
		finally
		{
			mDbHelper.close();
		}
		
	}

	/**
	 * Sets the shared dialog, lstViewCity and issueAdapter fields that filterTextWatcherCity and
	 * SetCitydata rely on, so it must run before the search box can fire.
	 */
	public void dialogCityList()
	{
		 dialog=new Dialog(getActivity());
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setContentView(R.layout.state_search_list);
		 lstViewCity = (ListView)dialog.findViewById(R.id.lstCitySearchList);
		
		
		 EditText	search_box=(EditText)dialog.findViewById(R.id.search_box_city);
		 
		 search_box.addTextChangedListener(filterTextWatcherCity);
		
		 
		 TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtSearchCityTitle);
		 txtDailogTitle.setText("Select Constituency");
		
		
			SetCitydata();
		 dialog.show();
	}
	/**
	 * Builds a new unfiltered adapter on each call and attaches the selection handler.
	 */
	public void SetCitydata()
		
	{
		issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items, arrCityList);
		lstViewCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewCity.setAdapter(issueAdapter);
		lstViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int pos, long id) 
			{
				dialog.dismiss();
				issueCity = lstViewCity.getItemAtPosition(pos).toString();
				// Filtering shifts positions, so the city id is found by name through indexOf
				// instead of by position. With duplicate names the first match's id is used.
				issueCityId = arrCityId.get(arrCityList.indexOf(issueCity));
				txtCreateIssueCity.setText(issueCity);
				// Picking a constituency invalidates the lower levels, so their placeholders come
				// back and the legislative list is reloaded for the new city.
				txtCreateIssuelegislative.setText("Select Legislative");
				txtCreateIssueWardNo.setText("Select Ward");
				getLegislativeData();
			}
			
		});
	}
	/**
	 * Queries by the current city and state ids and fills the id and name lists in the same row
	 * order, which keeps positions aligned for dialogLegislative.
	 */
	public void getLegislativeData()
	{
		legilativelist.clear();
		legilativelistid.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try 
		{
			Cursor c = mDbHelper.getLegislativeList(issueCityId,issueStateId);
			
			if (c != null && c.moveToFirst()) 
			{
				
				do
				{
					legilativelistid.add(c.getString(c.getColumnIndex("legislative_id")));
					legilativelist.add(c.getString(c.getColumnIndex("legislative_area")));
					
				} while (c.moveToNext());
			}
			if (c != null) c.close();
		} catch (SQLiteException e)
		{
			Log.e(getClass().getSimpleName(),"Could not create or Open database");
		}
		finally
		{
			mDbHelper.close();
		}

	}
	/**
	 * The list is not filterable here, so a tapped position maps straight to legilativelistid. A
	 * pick resets the ward and reloads the ward list for the new area.
	 */
	public void dialogLegislative()
	{
		dialog=new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.issuestitlelist);
		final ListView title_issue = (ListView) dialog.findViewById(R.id.title_issue);
		TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtDailogTitle);
		txtDailogTitle.setText("Select Legislative");
		final ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items, legilativelist);
		title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		title_issue.setAdapter(issueAdapter);
		title_issue.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int pos, long id) 
			{
				issueLegislativeId = legilativelistid.get(pos);
				txtCreateIssuelegislative.setText(title_issue.getItemAtPosition(pos).toString());
				dialog.dismiss();
				txtCreateIssueWardNo.setText("Select Ward");
				getWard();
			}
			
		});
		dialog.show();
	}
	/**
	 * Each ward row becomes one "id, name" string, and the ward dialog later splits the id back
	 * out.
	 */
	public void getWard()
	{
		arrWardList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try 
		{
			Cursor c = mDbHelper.getWardList(issueCityId, issueStateId,issueLegislativeId);
			if (c != null && c.moveToFirst()) 
			{
				
				do
				{
					arrWardList.add(c.getString(c.getColumnIndex("ward_id")) + ", " + c.getString(c.getColumnIndex("ward_name")));
					
				} while (c.moveToNext());
			}
			if (c != null) c.close();
		} catch (SQLiteException e)
		{
			Log.e(getClass().getSimpleName(),"Could not create or Open database");
		}
		finally
		{
			mDbHelper.close();
		}

	}

		/**
		 * Draws an opaque rounded rectangle with the given corner radius into a new transparent
		 * ARGB bitmap, then paints the source with SRC_IN. Source pixels survive only where the
		 * rectangle was drawn, which leaves the corners transparent.
		 */
		public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels)
		{
		    Bitmap result = null;
		    result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(result);

		    int color = 0xff424242;
		    Paint paint = new Paint();
		    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		    RectF rectF = new RectF(rect);
		    float roundPx = pixels;
		    paint.setAntiAlias(true);
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setColor(color);


		    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    canvas.drawBitmap(bitmap, rect, rect, paint);

		    return result;
		}

 /**
  * Month is zero-based, so month + 1 is shown, and day and month get a leading zero below 10 while
  * hour, minute and second do not. For example, month index 10 with day 5 gives "-11-05" from the
  * first branch alone, and month index 2 with day 15 gives "-03-15" from the second.
  */
 public String DateFormate()
	{
		
		if(day <= 9)
		{
			currentDateTime = year+"-"+(month+1)+"-0"+day+" "+hour+":"+minute+":"+second;
		}
		
		if(month < 9)
		{
			currentDateTime = year+"-0"+(month+1)+"-"+day+" "+hour+":"+minute+":"+second;
		}
		
		if(day <= 9 && month < 9)
		{
				currentDateTime = year+"-0"+(month+1)+"-0"+day+" "+hour+":"+minute+":"+second;
		}
		else if(day > 9 && month >= 9)
		{
			currentDateTime = year+"-"+(month+1)+"-"+day+" "+hour+":"+minute+":"+second;
		}
		
		
		System.out.println("VVVVVVBBBBB currentDateTime ="+currentDateTime);
		return currentDateTime;
	}
	/**
	 * Overwrites the coordinate strings only when a location is returned, so a failed lookup keeps
	 * the previous values.
	 */
	public void GetLatLong() 
	{
		GPSTracker track = new GPSTracker(getActivity());
		location = track.getLocation();
		System.out.println("location ="+location);

		if (location != null) 
		{
			issueCurrentLatitute = String.valueOf(location.getLatitude());
			issueCurrentLongitute = String.valueOf(location.getLongitude());
			System.out.println("get current latlong =" + issueCurrentLatitute + "=" + issueCurrentLongitute);
		}
	}

	/**
	 * Shows the upload toast whatever the result string contains.
	 */
	@Override
	public void requestFinish(String result)
	{
		System.out.println("image uplaod result show =" + result);
		Toast.makeText(rootView.getContext().getApplicationContext(), "Image/Video Uploaded.", Toast.LENGTH_LONG).show();
		

	}

}
