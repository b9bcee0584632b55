/*
 * Signs a user in by mobile number and password, and requests a password reset by email, against a
 * remote web service. onCreate fills the fields from the LoginData preferences and wires the
 * listeners. The login button runs initData, which validates input, checks connectivity and sends
 * a login request; the forgot-password dialog sends a reset request. Both replies arrive in
 * requestFinished, the RequestReceiver callback, which uses flag to tell them apart. The
 * remember-me choice is kept as the Flags preference and applied only after a successful login.
 */
package com.obnenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.obnenia.helper.Constant;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements RequestReceiver 
{
	// declaration for view objects
	private Button btnLogin = null, btnloginforgotpassword = null;
	private ImageButton btnBack = null;
	private EditText edtLoginMobileNumber = null, edtLoginPassword = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private RelativeLayout lylLodingView;
	private ImageView imgRemember;
	// declare variable
	private String strMobileNumber = null, strPassword = null, strState = "",
			strStateId = "";
	/**
	 * Tells requestFinished which request is pending: 1 after initData sends a login, 3 after the
	 * forgot-password dialog sends a reset. It starts at 0, so a reply handled before either is
	 * set is parsed but acted on by neither branch.
	 */
	private int flag = 0;
	/**
	 * Current remember-me checkbox state, toggled by the checkbox and overwritten in addRememberMe
	 * from the stored Flags string.
	 */
	private Boolean imgFlag = false;
	/**
	 * True from the moment a login request is sent until requestFinished handles the reply;
	 * meanwhile onBackPressed ignores the back key.
	 */
	private Boolean flagBackPress = false;
	private TextView txtLoginState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		initViews();
		setListeners();
	}

	// method for initialize view objects
	public void initViews() 
	{
		// getting id's from layout...
		lylLodingView = (RelativeLayout) findViewById(R.id.lylLodingView);
		lylLodingView.setVisibility(View.GONE);
		imgRemember = (ImageView) findViewById(R.id.chkrememberme);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnloginforgotpassword = (Button) findViewById(R.id.btnloginforgotpassword);
		edtLoginMobileNumber = (EditText) findViewById(R.id.edtLoginEmailId);
		edtLoginPassword = (EditText) findViewById(R.id.edtLoginPassword);
		txtLoginState = (TextView) findViewById(R.id.txtLoginState);
		// Values saved by addRememberMe are reloaded here; each defaults to an empty string, so a
		// first launch shows blank fields.
		prefs = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		strMobileNumber = prefs.getString("MobileNo", "");
		strPassword = prefs.getString("Password", "");
		strState = prefs.getString("State", "");
		strStateId = prefs.getString("StateId", "");
		// image change from right to blanck according to remember me
		if (strMobileNumber.length() == 0) 
		{
			imgRemember.setImageResource(R.drawable.cheack_box_blanck);
		} 
		else 
		{
			// A saved mobile number means remember-me was on at the last successful login, so the
			// checkbox starts checked; the Flags preference itself is not written here.
			imgFlag = true;
			imgRemember.setImageResource(R.drawable.cheack_box_right);
		}
		edtLoginMobileNumber.setText(strMobileNumber);
		edtLoginPassword.setText(strPassword);
		txtLoginState.setText(strState);

	}

	// method for get edittext value
	public void initData() 
	{
		// getting text value from layout and store in string
		strMobileNumber = edtLoginMobileNumber.getText().toString();
		strPassword = edtLoginPassword.getText().toString();
		strState = txtLoginState.getText().toString();

		// Checks run in order and only the first failure is flagged. For example, "98765" has
		// length 5, so only the valid-number error is set and the password is never checked; any
		// 10 or more characters pass.
		if (strMobileNumber.length() == 0) 
		{
			edtLoginMobileNumber.setError(Html
					.fromHtml("<font color='black'>Please enter mobile number</font>"));
		} 
		else if (strMobileNumber.length() < 10) 
		{
			edtLoginMobileNumber.setError(Html
					.fromHtml("<font color='black'>Please enter valid mobile number</font>"));
		} else if (strPassword.length() == 0) 
		{
			edtLoginPassword.setError(Html
					.fromHtml("<font color='black'>Please enter password</font>"));
		} 
		else 
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the loading view is shown.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			NetReachability net = new NetReachability(LoginActivity.this);
			boolean netcheck = net.checkNetwrokRechablity();
			if (netcheck == false) 
			{
				networkPopup();
			} 
			else 
			{
				// Set before the request goes out, so the back key is ignored until
				// requestFinished clears it.
				flagBackPress = true;
				lylLodingView.setVisibility(View.VISIBLE);
				flag = 1;
				// The state text picks the service name through a static field on
				// WebserviceHelper. Only the exact text "Madhya Pradesh" selects webservices; any
				// other value, including an empty one, selects webservices_mh. The reset request
				// leaves it as last set.
				if (strState.equals("Madhya Pradesh"))
				{
					WebserviceHelper.WEBSERVICE_NAME = "webservices";
				} else 
				{
					WebserviceHelper.WEBSERVICE_NAME = "webservices_mh";
				}
				WebserviceHelper helper = new WebserviceHelper(LoginActivity.this);
				helper.addParam("action", "login");
				helper.addParam("mob", strMobileNumber);
				helper.addParam("password", strPassword);
				// deviceid carries the REGISTRAION_ID application preference read through
				// Constant.
				helper.addParam("deviceid", Constant.getApplicationPreferences(LoginActivity.this, "REGISTRAION_ID"));
				helper.execute(helper.buildUrl());

			}
		}
	}

	// method for set listeners of view
	public void setListeners() 
	{
		btnloginforgotpassword.setOnClickListener(layoutListener);
		// setting listeners...
		btnBack.setOnClickListener(layoutListener);
		btnLogin.setOnClickListener(layoutListener);
		edtLoginPassword.setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int id, KeyEvent event) 
			{
				// Done on the password field only hides the keyboard and does not submit;
				// returning true consumes every editor action.
				if (id == EditorInfo.IME_ACTION_DONE) 
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				return true;
			}
		});
		imgRemember.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each tap flips imgFlag and commits it as the string "true" or "false" under
				// Flags in LoginData, which addRememberMe reads back after the next successful
				// login.
				prefs = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
				editor = prefs.edit();

				if (imgFlag == false) 
				{
					imgFlag = true;
					editor.putString("Flags", "" + imgFlag);
					imgRemember.setImageResource(R.drawable.cheack_box_right);
				} 
				else 
				{
					imgFlag = false;
					editor.putString("Flags", "" + imgFlag);
					imgRemember.setImageResource(R.drawable.cheack_box_blanck);
				}
				editor.commit();
			}
		});
	}

	// method listener for click event of view
	View.OnClickListener layoutListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Dispatches on the clicked view's id, because one listener serves the back, login and
			// forgot-password buttons.
			switch (v.getId()) 
			{
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);
				break;
			case R.id.btnLogin:
				initData();
				break;
			case R.id.btnloginforgotpassword:
				dialogForgotpassword();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void requestFinished(String result)
	{
		// The application object is cast to Constant and its arrays are cleared before every
		// reply, whichever request it answers.
		Constant conArray = (Constant) getApplicationContext();
		conArray.arrayclear();

		try {

			// The reply must be an object whose W array holds a status object at index 0 and,
			// where needed, a data object at index 1; a missing key or index throws JSONException.
			JSONObject jobj = new JSONObject(result);

			JSONArray jarry = jobj.getJSONArray("W");
			String status = jarry.getJSONObject(0).getString("Status");

			if (flag == 1) {
				System.out.println("show result data login status =" + status);
				if (status.equals("false"))
				{
					Intent i = new Intent(LoginActivity.this,
							AlertPopupActivity.class);
					i.putExtra("utilityTitle", "Login Error...!");
					i.putExtra("utilityMessage",
							"Sorry, Mobile number or password does not match");
					startActivity(i);
					lylLodingView.setVisibility(View.GONE);
				}
				else if (status.equals("true")) 
				{
					// On success every user field from the data object goes into the Image
					// preferences, plus the typed mobile number and password as LoginEmail and
					// LoginPassword. A missing field throws before commit, so nothing from this
					// reply is saved.
					JSONObject json_data = jarry.getJSONObject(1);
					prefs = getSharedPreferences("Image", Context.MODE_PRIVATE);
					editor = prefs.edit();
					
					editor.putString("UserId", json_data.getString("id"));
					editor.putString("Email", json_data.getString("email"));
					editor.putString("FirstName", json_data.getString("name"));
					editor.putString("LastName", json_data.getString("lastname"));
					editor.putString("MobileNumber",json_data.getString("mobile_no"));
					editor.putString("Password",json_data.getString("password"));
					editor.putString("UserType",json_data.getString("user_type"));
					editor.putString("leader_type",json_data.getString("leader_type"));
					editor.putString("leader_id",json_data.getString("leader_id"));
					editor.putString("Date",json_data.getString("created_date"));
					editor.putString("User_Image",json_data.getString("image_url"));
					editor.putString("ImageName",json_data.getString("image_name"));
					editor.putString("City",json_data.getString("city"));
					editor.putString("State",json_data.getString("state"));
					editor.putString("legislative_id",json_data.getString("legislative_id"));
					editor.putString("WardNumber",json_data.getString("ward_no"));
					editor.putString("Age",json_data.getString("age"));
					editor.putString("LoginEmail", strMobileNumber);
					editor.putString("LoginPassword", strPassword);
					editor.commit();
					editor.clear();
					// Remember-me is applied only now, so a failed login never changes the saved
					// credentials.
					addRememberMe();
					Toast.makeText(LoginActivity.this, "Successfully login !",	Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
					lylLodingView.setVisibility(View.GONE);

				}
			} 
			else if (flag == 3) 
			{
				// Reset reply: on false the server's Result text from index 1 is shown in an
				// alert, on true a toast asks the user to check their mail.
				lylLodingView.setVisibility(View.GONE);
				if (status.equals("false")) 
				{
					Intent mIntent = new Intent(LoginActivity.this,
							AlertPopupActivity.class);
					mIntent.putExtra("utilityTitle", "Forget Password !!");
					JSONObject json_data = jarry.getJSONObject(1);
					mIntent.putExtra("utilityMessage",
							json_data.getString("Result"));
					startActivity(mIntent);
				} 
				else if (status.equals("true")) 
				{
					Toast.makeText(LoginActivity.this,"Your password is updated, Please check your mail !",Toast.LENGTH_SHORT).show();
				}
			}
			// Re-enables the back key once any reply has been handled.
			flagBackPress = false;

		} catch (JSONException e) 
		{
			// A malformed reply only hides the loader and is logged. JSONException is caught
			// first, so the generic handler below sees only other failures, which it reports as a
			// slow connection.
			flagBackPress = false;
			lylLodingView.setVisibility(View.GONE);
			Log.e("Social issue", "Error parsing data " + e.toString());

		} catch (Exception e) 
		{
			flagBackPress = false;
			lylLodingView.setVisibility(View.GONE);
			networkPopup();
			Toast.makeText(getApplicationContext(), "Internet connection is slow please try again", Toast.LENGTH_LONG).show();
		}

	}

	// method for set value of remember me in preference
	public void addRememberMe() 
	{
		prefs = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// Boolean.valueOf gives true only for the string "true", so a null Flags value (checkbox
		// never tapped) clears the saved number and password.
		imgFlag = Boolean.valueOf(prefs.getString("Flags", null));

		if (imgFlag == true) 
		{
			// Stores the current field text, which initViews reloads on the next launch.
			editor.putString("MobileNo", edtLoginMobileNumber.getText()
					.toString());
			editor.putString("Password", edtLoginPassword.getText().toString());
			editor.putString("Flags", "" + imgFlag);
		} 
		else 
		{
			editor.putString("MobileNo", "");
			editor.putString("Password", "");
			editor.putString("Flags", "" + imgFlag);

		}
		editor.commit();
	}

	// method for open popup window for forgot password
	public void dialogForgotpassword() 
	{
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches are ignored, so the dialog closes only through Cancel or a valid Done.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.forgot_password_screen);

		final EditText edtforgotemail = (EditText) dialog
				.findViewById(R.id.edtforgotemail);
		Button btnForgotPasswordCancel = (Button) dialog
				.findViewById(R.id.btnForgotPasswordCancel);
		Button btnForgotPasswordDone = (Button) dialog
				.findViewById(R.id.btnForgotPasswordDone);

		btnForgotPasswordCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		btnForgotPasswordDone.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Empty input only shows an error. Invalid input is also cleared. Valid input
				// dismisses the dialog before the network check, so a missing connection shows the
				// network popup with the dialog already gone.
				if (edtforgotemail.getText().toString().length() == 0) 
				{
					edtforgotemail.setError(Html.fromHtml("<font color='black'>Please enter email address</font>"));
				} 
				else if (isValidEmail(edtforgotemail.getText().toString()) == false) 
				{
					edtforgotemail.setText("");
					edtforgotemail.setError(Html.fromHtml("<font color='black'>Please enter valid email address</font>"));
				} 
				else 
				{
					dialog.dismiss();
					NetReachability net = new NetReachability(LoginActivity.this);
					boolean netcheck = net.checkNetwrokRechablity();
					if (netcheck == false) 
					{
						networkPopup();

					} 
					else 
					{
						// Routes the reply to the reset branch; flagBackPress stays false, so back
						// remains active during this request.
						flag = 3;
						lylLodingView.setVisibility(View.VISIBLE);
						WebserviceHelper helper = new WebserviceHelper(LoginActivity.this);
						helper.addParam("action", "forgetPassword");
						helper.addParam("email", edtforgotemail.getText().toString());
						helper.execute(helper.buildUrl());
					}
				}
			}
		});
		dialog.show();
	}

	public final static boolean isValidEmail(CharSequence target) 
	{
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	// method for open popup for network if internet connection is not
	// availabel.
	public void networkPopup() {
		// Opens the network popup as a separate activity, leaving this screen underneath.
		Intent i = new Intent(LoginActivity.this, NetworkPopupActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() 
	{
		// While a login request is pending the back key does nothing; otherwise it closes the
		// screen with the same slide-back animation as btnBack.
		if (flagBackPress != true) 
		{
			finish();
			overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);
		}
	}
}
