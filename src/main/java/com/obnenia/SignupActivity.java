/*
 * Runs the signup screen: the user types personal details, picks a constituency, legislative area
 * and ward from a local database (narrowed by the state saved in preferences), and confirms a
 * mobile code before the account is created. Each picker fills the next one's list and clears the
 * choices below it. The signup button validates the form first. When validation passes, initData
 * sends a mobileVerification request. requestFinished then opens the code dialog, and a matching
 * code triggers SignupProsess, whose reply leads to the login screen. callServiceFlag tells
 * requestFinished which request answered, and flagBackPress blocks the back key while a request is
 * pending.
 */
package com.obnenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.obnenia.helper.Constant;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.NetworkPopupActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity implements RequestReceiver {
	private Button btnSignup = null;
	private ImageButton btnBack = null;
	/**
	 * The state picker is a plain TextView filled from preferences; the city, legislative and ward
	 * TextViews open list dialogs instead of taking typed input.
	 */
	private EditText edtSignupPersonFirstName = null, edtSignupPersonLastName = null, edtSignupEmailId = null, edtSignupPhoneNo = null, edtSignupAge = null, edtSignupPassword = null, edtSignupConfirmPassword = null;
	private TextView txtSignupState = null, txtSignupCity = null, txtSignupLegislative = null, txtSignupWardno = null;
	private SharedPreferences prefs;

	private String strFirstName = null;
	private String strLastName = null;
	private String strEmailId = null;
	private String strPhoneno = null;
	private String strWardno = null;
	private String strAge = null;
	/**
	 * Starts as empty strings rather than null, so the length checks in checkVailidation and the
	 * city click handler work before initViews reads preferences.
	 */
	private String strState="", strStateId="";
	private String strCity = null;
	private String strCityId = null;
	private String strLegislative = null;
	private String strLegislativeId = null;
	private String strPassword = null;
	/**
	 * Code returned by the mobileVerification reply; the dialog compares the typed code against it
	 * locally, without another request.
	 */
	private String strVerifyCode = null;
	/**
	 * Shared by every dialog this screen opens; each item click handler dismisses whatever dialog
	 * was stored here last.
	 */
	private Dialog dialog;
	private ListView lstViewCity, lstViewWard;

	/**
	 * arrCityList and arrCityId are parallel lists, so a city name's index is also the index of
	 * its id; the same holds for arrLegislativeList and arrLegislativeId.
	 */
	private ArrayList<String> arrCityList = new ArrayList<String>();
	private ArrayList<String> arrCityId = new ArrayList<String>();
	private ArrayList<String> arrLegislativeList = new ArrayList<String>();
	private ArrayList<String> arrLegislativeId = new ArrayList<String>();
	private ArrayList<String> arrWardList = new ArrayList<String>();
	/**
	 * Rebuilt by SetCitydata or SetWardData each time, so both search boxes filter whichever list
	 * was shown most recently.
	 */
	private ArrayAdapter<String> searchAdapter;
	/**
	 * Result of the last checkVailidation run; true only when every field passed.
	 */
	private Boolean serviceFlag = false;
	private Boolean flagBackPress = false;
	/**
	 * 1 while the verification request is outstanding, 2 for the signup request; requestFinished
	 * branches on it.
	 */
	private int callServiceFlag = 0;

	private NetReachability mNetReachability = null;
	private RelativeLayout lylSignupLodingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		initViews();
		setListeners();
	}

	/**
	 * Wires the views, reads the saved state name and id from the "LoginData" preferences, clears
	 * the dependent pickers, and loads the city list straight away, so the constituency dialog can
	 * open without a further query.
	 */
	public void initViews() {
		mNetReachability = new NetReachability(this);
		lylSignupLodingView = (RelativeLayout) findViewById(R.id.lylSignupLodingView);
		lylSignupLodingView.setVisibility(View.GONE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		edtSignupPersonFirstName = (EditText) findViewById(R.id.edtSignupPersonName);
		edtSignupPersonLastName = (EditText) findViewById(R.id.edtSignupPersonLastName);
		edtSignupEmailId = (EditText) findViewById(R.id.edtSignupEmailId);
		edtSignupPhoneNo = (EditText) findViewById(R.id.edtSignupPhoneNo);
		edtSignupAge = (EditText) findViewById(R.id.edtSignupAge);
		txtSignupState = (TextView) findViewById(R.id.txtSignupState);
		txtSignupCity = (TextView) findViewById(R.id.txtSignupCity);
		txtSignupLegislative = (TextView) findViewById(R.id.txtSignupLegislative);
		txtSignupWardno = (TextView) findViewById(R.id.edtSignupWardNo);
		edtSignupPassword = (EditText) findViewById(R.id.edtSignupPassword);
		edtSignupConfirmPassword = (EditText) findViewById(R.id.edtSignupConfirmPassword);
		btnSignup = (Button) findViewById(R.id.btnSignup);
		prefs = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		strState = prefs.getString("State", "");
		strStateId = prefs.getString("StateId", "");
		txtSignupState.setText(strState);
		txtSignupCity.setText("");
		txtSignupWardno.setText("");
		txtSignupLegislative.setText("");
		showCityList(strStateId);
	}

	/**
	 * Copies the form into the string fields that SignupProsess later sends, so it must run before
	 * the code dialog can lead to signup. It then asks the server to verify the mobile number and
	 * email.
	 */
	public void initData() {
		strFirstName = edtSignupPersonFirstName.getText().toString();
		strLastName = edtSignupPersonLastName.getText().toString();
		strEmailId = edtSignupEmailId.getText().toString();
		strPhoneno = edtSignupPhoneNo.getText().toString();
		strAge = edtSignupAge.getText().toString();
		strState = txtSignupState.getText().toString();
		strCity = txtSignupCity.getText().toString();
		strLegislative = txtSignupLegislative.getText().toString();
		strWardno = txtSignupWardno.getText().toString();
		strPassword = edtSignupPassword.getText().toString();

		// Each state is served by its own web service
		if(strState.equals("Madhya Pradesh")){
			WebserviceHelper.WEBSERVICE_NAME = "webservices";
		}else{
			WebserviceHelper.WEBSERVICE_NAME = "webservices_mh";
		}
		try {
			if (!mNetReachability.checkNetwrokRechablity()) {
				networkPopup();
			} else {
				// Back is blocked and the loader shown until requestFinished resets both.
				flagBackPress = true;
				lylSignupLodingView.setVisibility(View.VISIBLE);
				callServiceFlag = 1;
				WebserviceHelper helper = new WebserviceHelper(SignupActivity.this);
				helper.addParam("action", "mobileVerification");
				helper.addParam("mobileno", strPhoneno);
				helper.addParam("email", strEmailId);
				helper.execute(new String[] { helper.buildUrl() });
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Sends the signup request using the fields captured by initData and the ids picked in the
	 * dialogs. It is reached only from a matching verification code, after the first round trip
	 * has finished.
	 */
	public void SignupProsess() {
		if (!mNetReachability.checkNetwrokRechablity()) {
			networkPopup();
		} else {
			flagBackPress = true;
			lylSignupLodingView.setVisibility(View.VISIBLE);
			callServiceFlag = 2;
			WebserviceHelper helper = new WebserviceHelper(SignupActivity.this);
			helper.addParam("action", "signup");
			helper.addParam("name", strFirstName);
			helper.addParam("lastname", strLastName);
			helper.addParam("email", strEmailId);
			helper.addParam("mobileno", strPhoneno);
			helper.addParam("age", strAge);
			helper.addParam("wardno", strWardno);
			helper.addParam("lid", strLegislativeId);
			helper.addParam("state", strStateId);
			helper.addParam("city", strCityId);
			helper.addParam("password", strPassword);
			// The device id is read from application preferences under "REGISTRAION_ID" at send
			// time, not stored on this screen.
			helper.addParam("deviceid", Constant.getApplicationPreferences(this, "REGISTRAION_ID"));
			helper.execute(new String[] { helper.buildUrl() });
		}
	}

	/**
	 * Handles replies to both requests. The reply is read as {"W":[{"Status":...},{...}]}: element
	 * 0 holds the status, and element 1 holds either "Result" (a message) or "code". A status
	 * other than "true" or "false" only hides the loader.
	 */
	@Override
	public void requestFinished(String result) {
		System.out.println("Service result show =" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray res = jsonObject.getJSONArray("W");

			String status = res.getJSONObject(0).getString("Status");
			// Verification reply: "false" shows the server message in AlertPopupActivity; "true"
			// stores the code and opens the code dialog.
			if (callServiceFlag == 1) {
				if (status.equals("false")) {
					Intent in = new Intent(SignupActivity.this, AlertPopupActivity.class);
					in.putExtra("utilityTitle", "Signup !!");
					in.putExtra("utilityMessage", res.getJSONObject(1).getString("Result"));
					startActivity(in);
				} else if (status.equals("true")) {
					strVerifyCode = res.getJSONObject(1).getString("code");
					dialogForVerifyCode();
				}
				flagBackPress = false;
				lylSignupLodingView.setVisibility(View.GONE);
			} else {
				if (status.equals("false")) {
					Intent in = new Intent(SignupActivity.this, AlertPopupActivity.class);
					in.putExtra("utilityTitle", "Signup !!");
					in.putExtra("utilityMessage", res.getJSONObject(1).getString("Result"));
					startActivity(in);
				} else if (status.equals("true")) {
					Toast.makeText(SignupActivity.this, "registered successfully !!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginActivity.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
				}
				flagBackPress = false;
				lylSignupLodingView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			flagBackPress = false;
			lylSignupLodingView.setVisibility(View.GONE);
		} catch (Exception e) {
			flagBackPress = false;
			networkPopup();
			lylSignupLodingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the typed mobile number and waits for the code. Touching outside does not close it.
	 * Cancel only dismisses the dialog, so the user must tap signup again to request a fresh code.
	 */
	public void dialogForVerifyCode() {
		dialog = new Dialog(SignupActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.txtverifycode);

		TextView txtsmsmobileno = (TextView) dialog.findViewById(R.id.txtsmsmobileno);
		txtsmsmobileno.setText("(" + strPhoneno + ")");

		final EditText edtsignupsmscode = (EditText) dialog.findViewById(R.id.edtsignupsmscode);
		Button btnsignupdialogok = (Button) dialog.findViewById(R.id.btnsignupdialogok);
		Button btnsignupdialogcancel = (Button) dialog.findViewById(R.id.btnsignupdialogcancel);

		btnsignupdialogok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Exact string match; for example, " 1234" with a leading space does not equal
				// "1234".
				if (edtsignupsmscode.getText().toString().equals(strVerifyCode)) {
					dialog.dismiss();
					SignupProsess();
				} else {
					Toast.makeText(SignupActivity.this, "Please enter correct verification code !", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnsignupdialogcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Routes the button and picker clicks through layoutListener. Each editor listener checks its
	 * own field on the keyboard's next or done action and moves focus forward only when the field
	 * is valid. Otherwise it runs the full checkVailidation, which flags the first failing field
	 * in form order, and that may be an earlier one.
	 */
	public void setListeners() {
		btnBack.setOnClickListener(layoutListener);
		btnSignup.setOnClickListener(layoutListener);
		txtSignupCity.setOnClickListener(layoutListener);
		txtSignupLegislative.setOnClickListener(layoutListener);
		txtSignupWardno.setOnClickListener(layoutListener);

		edtSignupPersonFirstName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupPersonFirstName.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						edtSignupPersonFirstName.setError(null);
						edtSignupPersonLastName.requestFocus();
					}
				}
				// Returning true consumes the action, so the keyboard's default focus movement
				// never runs; only the explicit requestFocus calls move the cursor.
				return true;
			}
		});

		edtSignupPersonLastName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupPersonLastName.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						edtSignupPersonLastName.setError(null);
						edtSignupEmailId.requestFocus();
					}
				}
				return true;
			}
		});

		edtSignupEmailId.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupEmailId.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						if (!isValidEmail(edtSignupEmailId.getText().toString())) {
							checkVailidation();
						} else {
							edtSignupEmailId.setError(null);
							edtSignupPhoneNo.requestFocus();
						}
					}
				}
				return true;
			}
		});

		edtSignupPhoneNo.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupPhoneNo.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						// Only the length is checked here; 10 or more characters pass.
						if (edtSignupPhoneNo.getText().toString().length() < 10) {
							checkVailidation();
						} else {
							edtSignupPhoneNo.setError(null);
							edtSignupAge.requestFocus();
						}
					}
				}
				return true;
			}
		});

		edtSignupAge.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupAge.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						// The age is compared as an integer, so "17" fails and "18" passes.
						if (Integer.valueOf(edtSignupAge.getText().toString()) < 18) {
							checkVailidation();
						} else {
							edtSignupAge.setError(null);
							edtSignupPassword.requestFocus();
							// The keyboard is hidden once the age passes, even though focus has
							// just moved to the password field.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
					}
				}
				return true;
			}
		});

		edtSignupPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (edtSignupPassword.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						edtSignupPassword.setError(null);
						edtSignupConfirmPassword.requestFocus();
					}
				}
				return true;
			}
		});

		edtSignupConfirmPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The last field reacts to the done action rather than next.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (edtSignupConfirmPassword.getText().toString().length() == 0) {
						checkVailidation();
					} else {
						if (!edtSignupPassword.getText().toString().equals(edtSignupConfirmPassword.getText().toString())) {
							checkVailidation();
						} else {
							edtSignupConfirmPassword.setError(null);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Checks the fields in form order and stops at the first failure. Typed fields get an inline
	 * error, while picker fields get a toast. State and city are tested through strState and
	 * strCity, which come from preferences and from picker clicks. Legislative and ward are tested
	 * through their TextViews. serviceFlag becomes true only when every check passes and the
	 * keyboard has been hidden.
	 */
	public void checkVailidation() {
		serviceFlag = false;
		// Guards against null before the length checks further down.
		if(strState==null){
			strState="";
		}
		if(strCity==null){
			strCity="";
		}
		if (edtSignupPersonFirstName.getText().toString().length() != 0) {
			edtSignupPersonFirstName.setError(null);
			if (edtSignupPersonLastName.getText().toString().length() != 0) {
				edtSignupPersonLastName.setError(null);
				if (edtSignupEmailId.getText().toString().length() != 0) {
					edtSignupEmailId.setError(null);
					if (isValidEmail(edtSignupEmailId.getText().toString())) {
						edtSignupEmailId.setError(null);
						if (edtSignupPhoneNo.getText().toString().length() != 0) {
							if (edtSignupPhoneNo.getText().toString().length() >= 10) {
								if (edtSignupAge.getText().toString().length() != 0) {
									if (Integer.valueOf(edtSignupAge.getText().toString()) >= 18) {
										if (strState.length() != 0) {
											if (strCity.length() != 0) {
												if (txtSignupLegislative.getText().toString().length() != 0) {
													if (txtSignupWardno.getText().toString().length() != 0) {
														if (edtSignupPassword.getText().toString().length() != 0) {
															if (edtSignupConfirmPassword.getText().toString().length() != 0) {
																if (edtSignupPassword.getText().toString()
																		.equals(edtSignupConfirmPassword.getText().toString())) {
																	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
																	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
																	serviceFlag = true;
																} else {
																	edtSignupConfirmPassword.setError(Html
																			.fromHtml("<font color='black'>Password do not match</font>"));
																}
															} else {
																edtSignupConfirmPassword.setError(Html
																		.fromHtml("<font color='black'>Please enter confirm password</font>"));
															}
														} else {
															edtSignupPassword.setError(
																	Html.fromHtml("<font color='black'>Please enter password</font>"));
														}
													} else {
														Toast.makeText(SignupActivity.this, "Please select ward number", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(SignupActivity.this, "Please select legislative", Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(SignupActivity.this, "Please select constituency", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(SignupActivity.this, "Please select state", Toast.LENGTH_SHORT).show();
										}
									} else {
										edtSignupAge.setError(Html.fromHtml("<font color='black'>Age should not be less than 18</font>"));
									}
								} else {
									edtSignupAge.setError(Html.fromHtml("<font color='black'>Please enter age</font>"));
								}
							} else {
								edtSignupPhoneNo.setError(Html.fromHtml("<font color='black'>Please enter 10 digit mobile number</font>"));
							}
						} else {
							edtSignupPhoneNo.setError(Html.fromHtml("<font color='black'>Please enter mobile number</font>"));
						}
					} else {
						// An invalid email is cleared from the field before the error is shown, so
						// the user types it again.
						edtSignupEmailId.setText("");
						edtSignupEmailId.setError(Html.fromHtml("<font color='black'>Please enter valid email</font>"));
					}
				} else {
					edtSignupEmailId.setError(Html.fromHtml("<font color='black'>Please enter email</font>"));
				}
			} else {
				edtSignupPersonLastName.setError(Html.fromHtml("<font color='black'>Please enter last name</font>"));
			}
		} else {
			edtSignupPersonFirstName.setError(Html.fromHtml("<font color='black'>Please enter first name</font>"));
		}
	}

	/**
	 * Handles the back button, the signup button and the three picker fields. Each picker first
	 * checks that the level above it is set, then checks that its own list is not empty.
	 */
	OnClickListener layoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.btnBack:
					finish();
					overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
					break;

				case R.id.txtSignupCity:
					// Re-reads the state from the TextView, which only initViews sets, so an empty
					// saved state blocks the city picker.
					strState = txtSignupState.getText().toString();
					if(strState==null){
						strState="";
					}
					if (strState.length() == 0) {
						Toast.makeText(SignupActivity.this, "Please select state", Toast.LENGTH_SHORT).show();
					} else {
						if (arrCityList.size() == 0) {
							Toast.makeText(SignupActivity.this, "No constituency for state", Toast.LENGTH_SHORT).show();
						} else {
							dialogCityList();
						}
					}
					break;

				case R.id.txtSignupLegislative:
					// The city is re-read from its TextView, which the city dialog fills; this
					// also keeps strCity current for checkVailidation.
					strCity = txtSignupCity.getText().toString();
					if(strCity==null){
						strCity="";
					}
					if (strCity.length() == 0) {
						Toast.makeText(SignupActivity.this, "Please select constituency", Toast.LENGTH_SHORT).show();
					} else {
						if (arrLegislativeList.size() == 0) {
							Toast.makeText(SignupActivity.this, "No legislative for constituency", Toast.LENGTH_SHORT).show();
						} else {
							dialogLegislative();
						}
					}
					break;

				case R.id.edtSignupWardNo:
					strLegislative = txtSignupLegislative.getText().toString();
					if(strLegislative == null){
						strLegislative="";
					}
					if (strLegislative.length() == 0) {
						Toast.makeText(SignupActivity.this, "Please select legislative", Toast.LENGTH_SHORT).show();
					} else {
						if (arrWardList.size() == 0) {
							Toast.makeText(SignupActivity.this, "No ward for legislative area", Toast.LENGTH_SHORT).show();
						} else {
							dialogWardList();
						}
					}
					break;

				// Both branches validate, but initData runs only when serviceFlag was already true
				// beforehand and the new check passes as well. For example, on a fresh form the
				// first fully valid tap only sets the flag, and a second tap sends the
				// verification request.
				case R.id.btnSignup:
					if (serviceFlag) {
						checkVailidation();
						if (serviceFlag) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							initData();
						}
					} else {
						checkVailidation();
					}
					break;
			}
		}
	};

	/**
	 * Filters the shared adapter while text is present. When the box is emptied, SetCitydata
	 * rebuilds the adapter over the full city list instead of clearing the filter.
	 */
	private TextWatcher cityFilterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				searchAdapter.getFilter().filter(s);
			} else if (s.length() == 0) {
				SetCitydata();
			}
		}
	};

	/**
	 * Does the same for the ward dialog; an empty box rebuilds the ward adapter.
	 */
	private TextWatcher wardFilterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				searchAdapter.getFilter().filter(s);
			} else if (s.length() == 0) {
				SetWardData();
			}
		}
	};

	/**
	 * Loads the cities of the given state id into the parallel name and id lists. createDatabase
	 * is called before open on each query. An SQLiteException is logged and leaves whatever rows
	 * were added so far, and the helper is closed in every case.
	 */
	private void showCityList(String strSelectState) {
		arrCityList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c = mDbHelper.getCities(strSelectState);
			if (c != null) {
				if (c.moveToFirst())
					do {
						arrCityList.add(c.getString(c.getColumnIndex("city_name")));
						arrCityId.add(c.getString(c.getColumnIndex("city_id")));
					} while (c.moveToNext());
				c.close();
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not create or Open database");
		} finally {
			mDbHelper.close();
		}
	}

	/**
	 * Opens the searchable constituency dialog; the search box is wired before SetCitydata creates
	 * the adapter it filters.
	 */
	public void dialogCityList() {
		if (arrCityList.size() != 0) {
			dialog = new Dialog(SignupActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.city_search_list);
			lstViewCity = (ListView) dialog.findViewById(R.id.lstCitySearchList);
			EditText search_box = (EditText) dialog.findViewById(R.id.search_box_city);
			search_box.setHint("search constituency");
			search_box.addTextChangedListener(cityFilterTextWatcher);
			TextView txtSearchCityTitle = (TextView) dialog.findViewById(R.id.txtSearchCityTitle);
			txtSearchCityTitle.setText("Select Constituency");
			SetCitydata();
			dialog.show();
		} else {
			Toast.makeText(this, "No city found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the full city list to the dialog and handles a pick. Picking a city clears the
	 * legislative and ward choices and reloads the legislative list for that city.
	 */
	public void SetCitydata() {
		searchAdapter = new ArrayAdapter<String>(SignupActivity.this, R.layout.create_issue_items, arrCityList);
		lstViewCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewCity.setAdapter(searchAdapter);

		lstViewCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				dialog.dismiss();
				strCity = lstViewCity.getItemAtPosition(pos).toString();
				// Filtering changes row positions, so the id is found by looking up the name in
				// the full list. For example, if filtering shows the fourth city at row 0, indexOf
				// returns 3 and arrCityId.get(3) is used. With duplicate names, the first one's id
				// is used.
				strCityId = arrCityId.get(arrCityList.indexOf(strCity)).toString();
				txtSignupCity.setText(strCity);
				txtSignupWardno.setText("");
				txtSignupLegislative.setText("");
				getLegislativeData();
			}
		});
	}

	/**
	 * Reloads the legislative areas for the chosen city and the saved state id. It clears both
	 * parallel lists first so their indices stay aligned, and it handles errors the same way as
	 * showCityList.
	 */
	private void getLegislativeData() {
		arrLegislativeId.clear();
		arrLegislativeList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c = mDbHelper.getLegislativeList(this.strCityId, this.strStateId);
			if (c != null) {
				if (c.moveToFirst())
					do {
						arrLegislativeId.add(c.getString(c.getColumnIndex("legislative_id")));
						arrLegislativeList.add(c.getString(c.getColumnIndex("legislative_area")));
					} while (c.moveToNext());
				c.close();
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not create or open database");
		} finally {
			mDbHelper.close();
		}
	}

	/**
	 * Opens the legislative picker without a search box. Because this list is never filtered, the
	 * clicked position indexes arrLegislativeId directly.
	 */
	public void dialogLegislative() {
		if (arrLegislativeList.size() == 0) {
			Toast.makeText(SignupActivity.this, "Please wait list is loading", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new Dialog(SignupActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.issuestitlelist);
			final ListView title_issue = (ListView) dialog.findViewById(R.id.title_issue);
			TextView txtDailogTitle = (TextView) dialog.findViewById(R.id.txtDailogTitle);
			txtDailogTitle.setText("Select Legislative");
			ArrayAdapter<String> legislativeAdapter = new ArrayAdapter<String>(SignupActivity.this, R.layout.create_issue_items, arrLegislativeList);
			title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			title_issue.setAdapter(legislativeAdapter);

			title_issue.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
					// Choosing a legislative area clears the ward and reloads the ward list for
					// the current city, state and legislative ids.
					strLegislativeId = arrLegislativeId.get(pos);
					txtSignupLegislative.setText(title_issue.getItemAtPosition(pos).toString());
					dialog.dismiss();
					txtSignupWardno.setText("");
					getWard();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Builds each ward entry as "ward_id, ward_name" so the name can be shown and searched while
	 * SetWardData can still recover the id.
	 */
	private void getWard() {
		arrWardList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		try {
			Cursor c = mDbHelper.getWardList(strCityId, strStateId, strLegislativeId);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						arrWardList.add(c.getString(c.getColumnIndex("ward_id")) + ", " + c.getString(c.getColumnIndex("ward_name")));
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not create or open database");
		} finally {
			mDbHelper.close();
		}
	}

	/**
	 * Opens the searchable ward dialog; its list and search box reuse the city layout's view ids
	 * inside the state_search_list layout.
	 */
	public void dialogWardList() {
		if (arrWardList.size() != 0) {
			dialog = new Dialog(SignupActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.state_search_list);
			lstViewWard = (ListView) dialog.findViewById(R.id.lstCitySearchList);
			EditText search_box = (EditText) dialog.findViewById(R.id.search_box_city);
			search_box.setHint("search ward");
			search_box.addTextChangedListener(wardFilterTextWatcher);
			TextView txtSearchCityTitle = (TextView) dialog.findViewById(R.id.txtSearchCityTitle);
			txtSearchCityTitle.setText("Select Ward");
			SetWardData();
			dialog.show();
		} else {
			Toast.makeText(this, "No ward for city", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the full ward list to the dialog. Whatever is picked replaces the ward number with the
	 * id part only.
	 */
	public void SetWardData() {
		searchAdapter = new ArrayAdapter<String>(SignupActivity.this, R.layout.create_issue_items, arrWardList);
		lstViewWard.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewWard.setAdapter(searchAdapter);

		lstViewWard.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				dialog.dismiss();
				// Items are "ward_id, ward_name"; keep only the id
				strWardno = lstViewWard.getItemAtPosition(pos).toString();
				// For example, "12, North Ward" splits into ["12", "North Ward"], and the field
				// and the value sent become "12".
				String[] arr = strWardno.split(", ");
				strWardno = arr[0];
				txtSignupWardno.setText(strWardno);
			}
		});
	}

	/**
	 * Returns false for null; otherwise the whole string must match Android's EMAIL_ADDRESS
	 * pattern, not just a part of it.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Shown whenever the reachability check fails before a request, and from requestFinished on
	 * unexpected errors.
	 */
	public void networkPopup() {
		Intent i = new Intent(SignupActivity.this, NetworkPopupActivity.class);
		startActivity(i);
	}

	/**
	 * Back does nothing while flagBackPress is set, that is, from sending a request until
	 * requestFinished handles the reply. Otherwise it closes the screen with the backward slide.
	 */
	@Override
	public void onBackPressed() {
		if (flagBackPress) {
		} else {
			finish();
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
		}
	}
}
