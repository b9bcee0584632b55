/*
 * Shows and edits a user profile stored in the "Image" shared preferences, and sends changes to a
 * web service. onCreateView inflates the layout, initViews fills the fields from preferences and
 * turns the stored state, city and legislative ids into names through DataBaseAdapter, and
 * setListeners attaches one click listener to every tappable view. Tapping the city, legislative
 * or ward label runs a local database lookup and opens a picker dialog, and a city or legislative
 * pick clears the fields that depend on it. The update button runs initData, which checks the
 * input and sends an updateProfile request; requestFinished handles the reply, saves the new
 * values and goes back to HomeActivity. The id fields strStateId, strCityId and strLegislativeId
 * are shared by the lookups, the dialogs and the request.
 */
package com.obnenia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.CallBackReceiver;
import com.obnenia.helper.DataBaseAdapter;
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
 * Implements both receiver interfaces: requestFinished gets the profile update reply from
 * WebserviceHelper, and requestFinish gets the ImageUpload reply.
 */
@SuppressLint("ValidFragment")
public class UserProfileFragment extends Fragment implements CallBackReceiver, RequestReceiver {
	
	private View rootView=null;
	/**
	 * These six date and time parts are filled by initData from the current Calendar and read by
	 * DateFormate, so initData must set them before it calls DateFormate.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	/**
	 * Holds the last Base64 string built by encodeTobase64, which returns it even when encoding
	 * throws.
	 */
	private String imageEncoded="";
	private SharedPreferences prefs;
	private RelativeLayout lylLodingView;
	/**
	 * Static, so it outlives this fragment. requestFinished sets it to imgbm after a successful
	 * update, which is null if no photo was captured during this visit.
	 */
	public static Bitmap userCaptureBitmap=null;
	private ImageView imgProfilePerson=null;
	private Button btnEditFirstName=null,btnEditLastName=null,btnEditEmailId=null,btnEditAge=null,btnProfileUpdate=null;
	private EditText edtProfileChangeFirstName=null,edtProfileChangeLastName=null,edtProfileChangeEmailId=null,edtProfileChangeAge=null;
	private TextView txtCountry=null,txtState=null,txtCity=null,txtProfileChangeLegislative=null,txtProfileChangeWardno=null;
	private ListView lstViewCity,lstViewWardList;
	/**
	 * Base URL prefix; after a successful upload it is joined with imgName and saved as
	 * "User_Image".
	 */
	private String userimages=WebserviceHelper.WEBSERVICE_URL+"imagesuploaded/";
	/**
	 * imagePath stays null until a captured photo is found in onResume, and initData turns null
	 * into "" before the request is sent. The Id fields hold database keys, and the name fields
	 * hold display text.
	 */
	private String strUserId=null,strFirstName=null,strLastName=null,strEmailId=null,strAge=null
			,strWardNumber=null,strCity=null,strState=null,strLegislative=null,strCityId=null,strStateId=null
			,strLegislativeId=null,imgName=null,imagePath=null,userImage=null,currentDateTime=null;
	private Bitmap userbitmap=null;
	private Dialog dialog;
	private PowerManager.WakeLock wakeLock;
	private String strMobileNumber=null;
	/**
	 * One adapter field serves both the city and the ward dialogs, so each TextWatcher filters
	 * whichever adapter SetCitydata or SetWardData built last.
	 */
	private ArrayAdapter<String> issueAdapter;
	private ArrayList<String> arrWardList=new ArrayList<String>();
	
	/**
	 * arrCityList and arrCityId are filled together row by row in showCityList, so a name's index
	 * in arrCityList is the index of its id in arrCityId.
	 */
	private ArrayList<String> arrCityList=new ArrayList<String>();
	private ArrayList<String> arrCityId=new ArrayList<String>();
	/**
	 * Parallel lists filled row by row in getLegislativeData; dialogLegislative uses the clicked
	 * position directly as an index into arrLegislativeId.
	 */
	private ArrayList<String> arrLegislativeList=new ArrayList<String>();
	private ArrayList<String> arrLegislativeId=new ArrayList<String>();
	/**
	 * Newly captured photo from onResume, kept so a successful update can publish it through
	 * userCaptureBitmap.
	 */
	private Bitmap imgbm=null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.profile_screen, container, false);
		// Set back to true here; initData sets it to false while a request is pending, and
		// requestFinished sets it to true again.
		HomeActivity.flag_back_btn=true;
		initViews();
		// Stores "cancels" under "cancel" in the "can" preferences. Calling clear() after commit()
		// only affects later commits from this editor, so the stored value stays.
		SharedPreferences canPrefs = getActivity().getSharedPreferences("can", Context.MODE_PRIVATE);
		Editor canEditor = canPrefs.edit();
		canEditor.putString("cancel", "cancels");
		canEditor.commit();
		canEditor.clear();
		// Must run after initViews, because the listeners are attached to views that initViews
		// looks up.
		setListeners();
		
		
		return rootView;
	}
	
	/**
	 * Returns null if decoding runs out of memory or the input is null. BitmapFactory also gives
	 * null for bytes it cannot decode. Malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public  Bitmap decodeBase64(String input) { 
		Bitmap bitmap = null;
		try {
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			bitmap=BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
			
		} catch (OutOfMemoryError e) {
			bitmap=null;
		}catch (NullPointerException e) {
			bitmap=null;

		}
		return bitmap;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The "user" key in the "can" preferences holds a Base64 image. When it is present, it is
		// decoded into userbitmap, which is shown below if no new photo exists.
		final SharedPreferences canPrefs = getActivity().getSharedPreferences("can", Context.MODE_PRIVATE);
		String value=canPrefs.getString("user", null);
		try {
			if(value!=null){
				userbitmap=decodeBase64(value);
			}
			
		} catch (OutOfMemoryError e) {
			
		}catch (NullPointerException e) {

		}
		try {
			// A non-null path means a photo was captured through CapturePhotoActivity, which is
			// launched from the profile image click.
			imagePath=PhotoCaptureSuport.getInstance().getPath();
				if(imagePath==null){
					// userImage comes from the "User_Image" preference. If it is null, length()
					// throws and the catch below leaves the image view unchanged.
					if(userImage.length()>0){
						// A stored image exists: show the decoded bitmap, or the loading drawable
						// when decoding gave nothing.
						imgProfilePerson.setScaleType(ScaleType.FIT_XY);
						if(userbitmap==null){
							imgProfilePerson.setImageResource(R.drawable.loading);
						}else{
							imgProfilePerson.setImageBitmap(userbitmap);
						}
						
						
					}else{
						imgProfilePerson.setImageResource(R.drawable.tap_to_capture_camera);
					}
					
				}else{
					// A new capture takes priority over the stored image and is kept in imgbm so
					// requestFinished can publish it.
					Bitmap bitImage=PhotoCaptureSuport.getInstance().getImage();
					System.out.println("imagepath form entryform bitImage ="+bitImage);
					imgProfilePerson.setImageBitmap(bitImage);
					imgbm=bitImage;
					
				}
		} catch (Exception e) {
		
		}
		
		
		
	}
	
	

	/**
	 * Looks up all views, fills the fields from the "Image" preferences, resolves the stored ids
	 * to display names, sets up the wake lock and keyboard actions, and preloads the city list for
	 * the stored state.
	 */
	public void initViews(){
		lylLodingView = (RelativeLayout) rootView.findViewById(R.id.lylLodingView);
		lylLodingView.setVisibility(View.GONE);
		
		imgProfilePerson=(ImageView)rootView.findViewById(R.id.imgprofileperson);
		
		edtProfileChangeFirstName=(EditText)rootView.findViewById(R.id.edtProfileChangeFirstName);
		edtProfileChangeLastName=(EditText)rootView.findViewById(R.id.edtProfileChangeLastName);
		edtProfileChangeEmailId=(EditText)rootView.findViewById(R.id.edtProfileChangeEmailId);
		edtProfileChangeAge=(EditText)rootView.findViewById(R.id.edtProfileChangeAge);
		txtProfileChangeWardno=(TextView) rootView.findViewById(R.id.edtProfileChangeWardno);
		txtProfileChangeLegislative=(TextView)rootView.findViewById(R.id.txtProfileLegislative);
		txtCity=(TextView) rootView.findViewById(R.id.txtProfileCity);
		txtState=(TextView) rootView.findViewById(R.id.txtProfileState);
		txtCountry=(TextView) rootView.findViewById(R.id.txtProfileCountry);
		txtCountry.setText("India");
		
		btnEditFirstName=(Button)rootView.findViewById(R.id.btnEditFirstName);
		btnEditLastName=(Button)rootView.findViewById(R.id.btnEditLastName);
		btnEditEmailId=(Button)rootView.findViewById(R.id.btnEditEmailId);
		btnEditAge=(Button)rootView.findViewById(R.id.btnEditAge);
		btnProfileUpdate=(Button)rootView.findViewById(R.id.btnProfileUpdate);
		
		// All of these preference reads default to null, so a missing key shows an empty field.
		prefs = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
		strUserId=prefs.getString("UserId", null);
		edtProfileChangeEmailId.setText(prefs.getString("Email", null));
		edtProfileChangeFirstName.setText(prefs.getString("FirstName", null));
		edtProfileChangeLastName.setText(prefs.getString("LastName", null));
		txtProfileChangeWardno.setText(prefs.getString("WardNumber", null));
		edtProfileChangeAge.setText(prefs.getString("Age", null));
		strMobileNumber=prefs.getString("MobileNumber", null);
		userImage=prefs.getString("User_Image", null);
		strStateId=prefs.getString("State", null);
		strCityId=prefs.getString("City", null);
		strLegislativeId=prefs.getString("legislative_id", null);
		// These locals hide the fields of the same names, so the fields stay null until initData
		// or a picker sets them.
		String strLegislative,strCity,strState;
		
	
		// createDatabase and then open must run before any query; the finally block closes the
		// cursors and the helper on every path.
		DataBaseAdapter  mDbHelper=new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		Cursor stateCursor=null,cityCursor=null,legislativeCursor=null;
		try {
			stateCursor=mDbHelper.getStateIdToName(strStateId);
			cityCursor=mDbHelper.getCityIdToName1(strCityId,strStateId);
			legislativeCursor=mDbHelper.getLegislativeIdToName1(strLegislativeId,strCityId,strStateId);
				// Reads the current row of each cursor without moving it. All three reads come
				// before any setText, so if any cursor has no current row, the
				// CursorIndexOutOfBoundsException skips every label update.
				strState=stateCursor.getString(stateCursor.getColumnIndex("state_name"));
				strCity=cityCursor.getString(cityCursor.getColumnIndex("city_name"));
				strLegislative=legislativeCursor.getString(legislativeCursor.getColumnIndex("legislative_area"));
				
				txtState.setText(strState);
				txtCity.setText(strCity);
				txtProfileChangeLegislative.setText(strLegislative);
		} catch (CursorIndexOutOfBoundsException e) {
			
		} finally {
			if(stateCursor!=null)stateCursor.close();
			if(cityCursor!=null)cityCursor.close();
			if(legislativeCursor!=null)legislativeCursor.close();
			mDbHelper.close();
		}
		// The wake lock is created here, acquired in initData just before the request, and
		// released in requestFinished.
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		// Ending an edit with Next reverses the edit button click: it hides the keyboard, disables
		// the field and shows its edit button again. Returning true consumes every editor action,
		// not only Next.
		edtProfileChangeFirstName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
					edtProfileChangeFirstName.setEnabled(false);
					btnEditFirstName.setVisibility(View.VISIBLE);
					edtProfileChangeFirstName.clearFocus();
					edtProfileChangeFirstName.setError(null);
				}
				return true;
			}
		});
		edtProfileChangeLastName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
					edtProfileChangeLastName.setEnabled(false);
					btnEditLastName.setVisibility(View.VISIBLE);
					edtProfileChangeLastName.clearFocus();
					edtProfileChangeLastName.setError(null);
				}
				return true;
			}
		});
		
		edtProfileChangeEmailId.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
					edtProfileChangeEmailId.setEnabled(false);
					btnEditEmailId.setVisibility(View.VISIBLE);
					edtProfileChangeEmailId.clearFocus();
					edtProfileChangeEmailId.setError(null);
				}
				return true;
			}
		});
		
		// The age field ends with Done rather than Next, because it is the last editable field.
		edtProfileChangeAge.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id,KeyEvent event) {
				if (id == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
					edtProfileChangeAge.setEnabled(false);
					btnEditAge.setVisibility(View.VISIBLE);
					edtProfileChangeAge.clearFocus();
					edtProfileChangeAge.setError(null);
				}
				return true;
			}
		});
		// Fills arrCityList ahead of time for the stored state.
		showCityList(strStateId);
	}
	
	/**
	 * Reads the current field values, builds a timestamp for the image file name, and checks the
	 * fields in a fixed order. Only the first failed check is reported, and the request is sent
	 * only when every check passes.
	 */
	public void initData(){
		strFirstName=edtProfileChangeFirstName.getText().toString();
		strLastName=edtProfileChangeLastName.getText().toString();
		strEmailId=edtProfileChangeEmailId.getText().toString();
		strAge=edtProfileChangeAge.getText().toString();
		strWardNumber=txtProfileChangeWardno.getText().toString();
		strLegislative=txtProfileChangeLegislative.getText().toString();
		strCity=txtCity.getText().toString();
		strState=txtState.getText().toString();
		
		// Calendar months start at zero; DateFormate adds one when it builds the string.
		Calendar c = Calendar.getInstance(); 
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour=c.get(Calendar.HOUR_OF_DAY);
		minute=c.get(Calendar.MINUTE);
		second=c.get(Calendar.SECOND);
		
		
		// DateFormate returns "year-month-day hour:minute:second". The split on space, "-" and ":"
		// yields the parts, which are joined as yyyyMMdd_hms. Hour, minute and second are not
		// padded, so 9:05:07 gives "957".
		currentDateTime=DateFormate();
		
		String[] strdatetime = currentDateTime.split(" ");   
		String date = strdatetime[0]; 
		String time = strdatetime[1];
		
		String[] strdate = date.split("-");   
		String yy = strdate[0]; 
		String mmm = strdate[1];
		String dd = strdate[2];
		
		String[] strtime = time.split(":");
		String hh = strtime[0]; 
		String mm = strtime[1];
		String ss = strtime[2];
		
		String seprateDate=yy+mmm+dd+"_"+hh+mm+ss;
		System.out.println("seprateDate print ="+seprateDate);
		
		if(strFirstName.length()==0){
        	edtProfileChangeFirstName.setError(Html.fromHtml("<font color='black'>Please enter first name</font>"));
        	
        }else if(strLastName.length()==0){
        	edtProfileChangeLastName.setError(Html.fromHtml("<font color='black'>Please enter last name</font>"));
        	
        }else if(strEmailId.length()==0){
        	edtProfileChangeEmailId.setError(Html.fromHtml("<font color='black'>Please enter email</font>"));
        	
        }else if(!isValidEmail(strEmailId)){
        	// An invalid address is cleared from the field before the error is shown.
        	edtProfileChangeEmailId.setText("");
        	edtProfileChangeEmailId.setError(Html.fromHtml("<font color='black'>Please enter valid email address</font>"));
	        	
		}else if(strAge.length()==0){
        	edtProfileChangeAge.setError(Html.fromHtml("<font color='black'>Please enter age</font>"));
        	
        }else if(Double.valueOf(strAge)<18){
        	edtProfileChangeAge.setError(Html.fromHtml("<font color='black'>Age must be 18+</font>"));
        }
        else if(strState.length()==0){
	        	Toast.makeText(getActivity(), "Please select state", Toast.LENGTH_SHORT).show();
			}else if(strCity.length()==0){
			   Toast.makeText(getActivity(), "Please select constituency", Toast.LENGTH_SHORT).show();
			}else if(strLegislative.length()==0){
			   Toast.makeText(getActivity(), "Please select legislative", Toast.LENGTH_SHORT).show();
			}else if(strWardNumber.length()==0){
	        	Toast.makeText(getActivity(), "Please select ward number", Toast.LENGTH_SHORT).show();
	      }else{
			
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
			edtProfileChangeFirstName.setError(null);
			edtProfileChangeLastName.setError(null);
			edtProfileChangeEmailId.setError(null);
			edtProfileChangeAge.setError(null);
			
			// With no network, only the popup is shown: the wake lock is not acquired and nothing
			// is sent.
			NetReachability net=new NetReachability(getActivity());
			boolean netcheck=net.checkNetwrokRechablity(); 
			if(!netcheck){
				networkPopup();
			}else{
				// The wake lock is held only once the request is actually sent. requestFinished
				// releases it on every path.
				wakeLock.acquire();
				// An empty string stands for "no new photo", so the length checks here and in
				// requestFinished can run without a null check.
				if(imagePath==null){
					imagePath="";
				}
				// The upload is named userId_timestamp.jpg. ImageUpload gets this fragment as
				// receiver, and the profile request below is built right after execute returns.
				if(imagePath.length()>0){
					imgName=strUserId+"_"+seprateDate+".jpg";
					System.out.println("globle path ="+imgName);
					ImageUpload upload=new ImageUpload(this);
					upload.execute(imagePath,imgName,"image");
				}
				if(imgName==null){
					imgName="noimage.gif";
				}
				// Blocks the back flag and shows the loading overlay until requestFinished clears
				// both.
				HomeActivity.flag_back_btn=false;
				lylLodingView.setVisibility(View.VISIBLE);
				System.out.println("user id show on edit profile =");
				// WebserviceHelper receives this fragment and returns the reply through
				// requestFinished. The location is sent as ids, not as the displayed names.
				WebserviceHelper helper=new WebserviceHelper(this);
				helper.addParam("action", "updateProfile");
				helper.addParam("userid", strUserId);
				helper.addParam("name", strFirstName);
				helper.addParam("lastname", strLastName);
				helper.addParam("email", strEmailId);
				helper.addParam("age", strAge);
				helper.addParam("lid", strLegislativeId);
				helper.addParam("mobileno", strMobileNumber);
				helper.addParam("wardno", strWardNumber);
				// Without a new photo, the image name stored under "ImageName" is sent again
				// instead of imgName.
				if(imagePath.length()==0){
					helper.addParam("imageurl", prefs.getString("ImageName", null));
				}else{
					helper.addParam("imageurl", imgName);
				}
				helper.addParam("city", strCityId);
				helper.addParam("state", strStateId);
				helper.execute(helper.buildUrl());
			}
			
        }
	}
	
	/**
	 * Expects a JSON object whose "W" array holds {"Status"} first and, on failure, {"Result"}
	 * second. "false" shows the result text in AlertPopupActivity; "true" saves the edited values
	 * to the "Image" preferences and restarts HomeActivity.
	 */
	@Override
	public void requestFinished(String result) {
		System.out.println("Service result show ="+result);
		try {
		
		JSONObject main = new JSONObject(result);
		JSONArray res = main.getJSONArray("W");
		String status = res.getJSONObject(0).getString("Status");
		if(status.equals("false")){
			HomeActivity.flag_back_btn=true;
			Intent i = new Intent(getActivity(), AlertPopupActivity.class);
			i.putExtra("utilityTitle", "Edit Profile !!");
			i.putExtra("utilityMessage", res.getJSONObject(1).getString("Result"));
			startActivity(i);
			lylLodingView.setVisibility(View.GONE);
			wakeLock.release();
		}else if(status.equals("true")){
			Toast.makeText(getActivity(), "Profile updated successfully !", Toast.LENGTH_SHORT).show();
			prefs = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			// imagePath is non-null here because initData replaced null with "" before sending.
			if(imagePath.length()==0){
				editor.putString("User_Image", userImage);
			}else{
				// Saves the full URL of the uploaded image, for example userimages followed by
				// 42_..._957.jpg.
				editor.putString("User_Image", userimages+imgName);
			}
			editor.putString("Email", strEmailId);
			editor.putString("FirstName", strFirstName);
			editor.putString("LastName", strLastName);
			editor.putString("WardNumber",strWardNumber);
			editor.putString("Age", strAge);
			editor.putString("State", strStateId);
			editor.putString("City", strCityId);
			editor.putString("legislative_id", strLegislativeId);
			editor.commit();
			editor.clear();
			HomeActivity.flag_back_btn=true;
			// The activity is finished after HomeActivity starts, so this screen does not stay
			// behind it in the back stack.
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			startActivity(intent);
			getActivity().finish();
			lylLodingView.setVisibility(View.GONE);
			userCaptureBitmap=imgbm;
			wakeLock.release();
		}
		
		} catch (JSONException e) {
			wakeLock.release();
			HomeActivity.flag_back_btn=true;
			lylLodingView.setVisibility(View.GONE);
            Log.e("Social issue", "Error parsing data " + e.toString());
		}catch (Exception e) {
			wakeLock.release();
			HomeActivity.flag_back_btn=true;
			lylLodingView.setVisibility(View.GONE);
			networkPopup();
			Log.e("Social issue", "Error in MyAccount. " + e.getMessage());
		}
		
	}
	
	/**
	 * One shared listener handles every tappable view and branches on the view id.
	 */
	public void setListeners(){
		imgProfilePerson.setOnClickListener(layoutListener);
		txtCity.setOnClickListener(layoutListener);
		txtProfileChangeLegislative.setOnClickListener(layoutListener);
		txtProfileChangeWardno.setOnClickListener(layoutListener);
		btnEditFirstName.setOnClickListener(layoutListener);
		btnEditLastName.setOnClickListener(layoutListener);
		btnEditEmailId.setOnClickListener(layoutListener);
		btnEditAge.setOnClickListener(layoutListener);
		btnProfileUpdate.setOnClickListener(layoutListener);
	}
	
	/**
	 * Each edit button hides itself and shows the other three, so at most one edit button is
	 * hidden at a time. It then enables and focuses its field and toggles the soft keyboard.
	 */
	View.OnClickListener layoutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final SharedPreferences defaultPrefs;
			final Editor defaultEditor;
			switch (v.getId()) {
			// Both preference values are committed before startActivity, so they are stored when
			// CapturePhotoActivity starts. The captured path is read back from PhotoCaptureSuport
			// in onResume.
			case R.id.imgprofileperson:
				 defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				 defaultEditor = defaultPrefs.edit();
				defaultEditor.putString("flags", "EditProfile");
				defaultEditor.commit();
				defaultEditor.clear();
				prefs = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
				Editor editor=prefs.edit();
				editor.putString("ClassName", "EditProfile");
				editor.commit();
				Intent in=new Intent(getActivity(), CapturePhotoActivity.class);
				startActivity(in);
				getActivity().overridePendingTransition( R.anim.slide_up_in,  R.anim.slide_up_out);
				break;
			case R.id.btnEditFirstName:
				btnEditFirstName.setVisibility(View.GONE);
				btnEditLastName.setVisibility(View.VISIBLE);
				btnEditEmailId.setVisibility(View.VISIBLE);
				btnEditAge.setVisibility(View.VISIBLE);
				
				edtProfileChangeFirstName.setEnabled(true);
				edtProfileChangeFirstName.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
				break;
			case R.id.btnEditLastName:
				btnEditFirstName.setVisibility(View.VISIBLE);
				btnEditLastName.setVisibility(View.GONE);
				btnEditEmailId.setVisibility(View.VISIBLE);
				btnEditAge.setVisibility(View.VISIBLE);
				
				edtProfileChangeLastName.setEnabled(true);
				edtProfileChangeLastName.requestFocus();
				edtProfileChangeFirstName.clearFocus();
				 imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
				break;
			case R.id.btnEditEmailId:
				btnEditFirstName.setVisibility(View.VISIBLE);
				btnEditLastName.setVisibility(View.VISIBLE);
				btnEditEmailId.setVisibility(View.GONE);
				btnEditAge.setVisibility(View.VISIBLE);
				
				edtProfileChangeEmailId.setEnabled(true);
				edtProfileChangeEmailId.requestFocus();
				edtProfileChangeLastName.clearFocus();
				imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
				break;
			case R.id.btnEditAge:
				btnEditFirstName.setVisibility(View.VISIBLE);
				btnEditLastName.setVisibility(View.VISIBLE);
				btnEditEmailId.setVisibility(View.VISIBLE);
				btnEditAge.setVisibility(View.GONE);
				
				edtProfileChangeAge.setEnabled(true);
				edtProfileChangeAge.requestFocus();
				edtProfileChangeEmailId.clearFocus();
				imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
				break;
				
			// Needs a state name first. A one-character name matches neither branch, so nothing
			// happens. The city list is reloaded before the dialog opens, so an empty result shows
			// a toast instead.
			case R.id.txtProfileCity:
				strState=txtState.getText().toString();
                if(strState.equals("")){
                	Toast.makeText(getActivity(), "Please select state", Toast.LENGTH_SHORT).show();
                }else if(strState.length()>1){
                	showCityList(strStateId);
					if(arrCityList.size()==0){
						Toast.makeText(getActivity(), "No constituency for state", Toast.LENGTH_SHORT).show();
					}else{
						dialogCityList();
					}
                	
                }
				
				break;
			// Same pattern one level down: a constituency must be shown before the legislative
			// list is loaded from strCityId and strStateId.
			case R.id.txtProfileLegislative:
				strCity=txtCity.getText().toString();
				if(strCity==null)strCity="";
                if(strCity.equals("")){
                	Toast.makeText(getActivity(), "Please select constituncy", Toast.LENGTH_SHORT).show();
                }else if(strCity.length()>1){
                	getLegislativeData();
					if(arrLegislativeList.size()==0){
						Toast.makeText(getActivity(), "No legislative for constituency", Toast.LENGTH_SHORT).show();
					}else{
						dialogLegislative();
					}
                }
				break;
			// Ward selection needs a legislative area, and the wards are loaded from all three
			// stored ids.
			case R.id.edtProfileChangeWardno:
				strLegislative=txtProfileChangeLegislative.getText().toString();
				if(strLegislative==null)strLegislative="";
                if(strLegislative.equals("")){
                	Toast.makeText(getActivity(), "Please select legislative", Toast.LENGTH_SHORT).show();
                }else if(strLegislative.length()>1){
                	getWard();
					if(arrWardList.size()==0){
						Toast.makeText(getActivity(), "No ward for legislative", Toast.LENGTH_SHORT).show();
					}else{
						dialogWardList();
					}
                }
				break;
			case R.id.btnProfileUpdate:
				initData();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Adds each city of the given state to arrCityList and arrCityId in row order. A
	 * SQLiteException is logged, and the lists keep any rows added before it.
	 */
	private void showCityList(String strSelectStateId) {
		 
		arrCityList.clear();
		DataBaseAdapter  mDbHelper=new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c=mDbHelper.getCities(strSelectStateId);
			if(c!=null && c.moveToFirst()){
				do{
					
					arrCityList.add(c.getString(c.getColumnIndex("city_name")));
					arrCityId.add(c.getString(c.getColumnIndex("city_id")));
					
				}while(c.moveToNext());
			}
			if(c!=null)c.close();
			
		}catch (SQLiteException s) {
			
			Log.e(getClass().getSimpleName(), "Could not create or Open database");
		}
		finally {
			if(mDbHelper !=null)
				mDbHelper.close();
		}
	}

	/**
	 * Opens an untitled picker with a search box. It cannot be dismissed by touching outside, so
	 * only a pick closes it.
	 */
	public void dialogCityList(){
		if(arrCityList.size()==0){
			Toast.makeText(getActivity(), "No constituency for state", Toast.LENGTH_SHORT).show();
		}else{
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.state_search_list);
			
			lstViewCity=(ListView)dialog.findViewById(R.id.lstCitySearchList);
			EditText search_box=(EditText)dialog.findViewById(R.id.search_box_city);
			search_box.setHint("search constituency");
			search_box.addTextChangedListener(filterTextWatcherCity);
			TextView txtSearchCityTitle=(TextView)dialog.findViewById(R.id.txtSearchCityTitle);
			txtSearchCityTitle.setText("Select Constituency");
		
			SetCitydata();
			dialog.show();		
		}
	}
	/**
	 * Typing filters the current adapter. Clearing the text rebuilds the adapter from the full
	 * city list instead of filtering on an empty string.
	 */
	private TextWatcher filterTextWatcherCity = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    	
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	    public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	if(s.length() > 0){
	        		issueAdapter.getFilter().filter(s);
	        	}
	        	else if(s.length() == 0){
	        		SetCitydata();
	        	}
	    }

	};
	private TextWatcher filterTextWatcherWard = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    	
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	    public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	if(s.length() > 0){
	        		issueAdapter.getFilter().filter(s);
	        	}
	        	else if(s.length() == 0){
	        		SetWardData();
	        	}
	    }

	};

	/**
	 * The clicked position refers to the filtered list, so the id is found by name. For example,
	 * if a search leaves one city at position 0 and that city is at index 5 in arrCityList,
	 * indexOf returns 5 and arrCityId.get(5) is used. With duplicate names, the first one wins.
	 */
	public void SetCitydata(){
		
		issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items,arrCityList);
		
		lstViewCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewCity.setAdapter(issueAdapter);
		
		lstViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> perent, View v, int pos,long id) {
		    	dialog.dismiss();
		    	strCity = lstViewCity.getItemAtPosition(pos).toString();
		    	strCityId=arrCityId.get(arrCityList.indexOf(strCity)).toString();
		    	txtCity.setText(strCity);
				// A new constituency makes the old legislative area and ward invalid, so both are
				// cleared and the legislative list is reloaded for the new city.
				txtProfileChangeWardno.setText("");
				txtProfileChangeLegislative.setText("");
				getLegislativeData();
		    	
		    }
		});
	}
	
	/**
	 * Rebuilds both legislative lists for the current strCityId and strStateId, clearing them
	 * first so an empty query leaves them empty.
	 */
	public void getLegislativeData(){

		arrLegislativeId.clear();
		arrLegislativeList.clear();
		DataBaseAdapter  mDbHelper=new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c=mDbHelper.getLegislativeList(strCityId,strStateId);
			if(c!=null && c.moveToFirst()){
				do{
					arrLegislativeId.add(c.getString(c.getColumnIndex("legislative_id")));
					arrLegislativeList.add(c.getString(c.getColumnIndex("legislative_area")));
				}while(c.moveToNext());
			}
			if(c!=null)c.close();
			
		}catch (SQLiteException s) {
			
			Log.e(getClass().getSimpleName(), "Could not create or Open database");
		}finally {
			if(mDbHelper !=null)
				mDbHelper.close();
		}
	
	}
	
	
	/**
	 * This dialog has no search box, so the list is never filtered and the clicked position
	 * indexes arrLegislativeId directly.
	 */
	public void dialogLegislative(){
		if(arrLegislativeList.size()==0){
			Toast.makeText(getActivity(), "No legislative for constituency", Toast.LENGTH_SHORT).show();
		}else{
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.issuestitlelist);
			
			final ListView title_issue=(ListView)dialog.findViewById(R.id.title_issue);
			TextView txtDailogTitle=(TextView)dialog.findViewById(R.id.txtDailogTitle);
			txtDailogTitle.setText("Select Legislative");
			
			final ArrayAdapter<String> legislativeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items,arrLegislativeList);
			title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			title_issue.setAdapter(legislativeAdapter);
			
			title_issue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
			    	strLegislativeId=arrLegislativeId.get(pos);
			    	txtProfileChangeLegislative.setText(title_issue.getItemAtPosition(pos).toString());
			    	dialog.dismiss();
					// Changing the legislative area makes the chosen ward invalid, so the ward is
					// cleared and the ward list is reloaded.
					txtProfileChangeWardno.setText("");
			    	getWard();  	
			    }
			});
			dialog.show();
		}
	}
	
	/**
	 * Ward ids are collected as display values, so the ward label shows the id.
	 */
	private void getWard() {
		
		arrWardList.clear();
		DataBaseAdapter  mDbHelper=new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c=mDbHelper.getWardList(strCityId,strStateId,strLegislativeId);
			if(c!=null && c.moveToFirst()){
				do{
					arrWardList.add(c.getString(c.getColumnIndex("ward_id")));
				}while(c.moveToNext());
			}
			if(c!=null)c.close();
		}catch (SQLiteException s) {
			
			Log.e(getClass().getSimpleName(), "Could not create or Open database");
		}finally {
			if(mDbHelper !=null)
				mDbHelper.close();
		}
	}
	
	/**
	 * Reuses the searchable city dialog layout, with the ward watcher and a ward title.
	 */
	public void dialogWardList(){
		if(arrWardList.size()==0){
			Toast.makeText(getActivity(), "No ward for legislative area", Toast.LENGTH_SHORT).show();
		}else{
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.state_search_list);
			
			lstViewWardList=(ListView)dialog.findViewById(R.id.lstCitySearchList);
			EditText search_box=(EditText)dialog.findViewById(R.id.search_box_city);
			search_box.setHint("search ward");
			search_box.addTextChangedListener(filterTextWatcherWard);
			TextView txtSearchCityTitle=(TextView)dialog.findViewById(R.id.txtSearchCityTitle);
			txtSearchCityTitle.setText("Select Ward");
			
			SetWardData();
			dialog.show();		
		}
	}
	/**
	 * The click reads the displayed text at the clicked position, so it stays correct when a
	 * search has filtered the list.
	 */
	public void SetWardData(){
		
		issueAdapter = new ArrayAdapter<String>(getActivity(), R.layout.create_issue_items,arrWardList);
		
		lstViewWardList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewWardList.setAdapter(issueAdapter);
		
		lstViewWardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
		    	dialog.dismiss();
				strWardNumber = lstViewWardList.getItemAtPosition(pos).toString();
				txtProfileChangeWardno.setText(strWardNumber);
		    	
		    	
		    }
		});
	}

	/**
	 * Upload replies are only logged; a success or a failure does not change what the profile
	 * request sends.
	 */
	@Override
	public void requestFinish(String result) {
		System.out.println("image uplaod result show ="+result);
	}
	/**
	 * Null is rejected. Otherwise the whole text must match the Patterns.EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    }else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * Zero-pads day and month, but not the time parts. The four checks cover each case: month
	 * index 2 and day 5 give "-03-05", month index 10 and day 5 give "-11-05", and month index 10
	 * and day 12 give "-11-12".
	 */
	public String DateFormate() {
		
		if (day<=9) {
			currentDateTime=year+"-"+(month+1)+"-0"+day +" "+hour+":"+ minute+":" +second ;
		}
		if (month<9) {
			currentDateTime=year+"-0"+(month+1)+"-"+day +" "+hour+":"+ minute+":" +second ;
		}
		if (day<=9 && month<9 ) {
			currentDateTime=year+"-0"+(month+1)+"-0"+day +" "+hour+":"+ minute+":" +second ;
		}else if (day>9 && month>=9) {
			currentDateTime=(year)+"-"+(month+1)+"-"+day +" "+hour+":"+ minute+":" +second ;	
		}
		
		System.out.println("get currentDateTime ="+currentDateTime);
		return currentDateTime;
	}
	
	/**
	 * Shown when the network check fails in initData and when requestFinished hits an unexpected
	 * exception.
	 */
	public void networkPopup(){
		Intent i=new Intent(getActivity(), NetworkPopupActivity.class);
		startActivity(i);
	}
	
	/**
	 * Scales to 200 by 200 whatever the aspect ratio, compresses as JPEG at quality 100 and
	 * encodes with Base64.DEFAULT, which inserts line breaks. A null image is caught, and the
	 * string from the previous call is returned.
	 */
	public String encodeTobase64(Bitmap image){
		Bitmap scaled=null;
		try {
		 scaled=Bitmap.createScaledBitmap(image, 200, 200, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		byte[] b = baos.toByteArray();
		 imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
		}catch (NullPointerException e) {
			
		}
		return imageEncoded;
	}
}
