/*
 * Lets a signed-in user change their password. Done checks the three fields and then sends a
 * "changePassword" request with the old and new passwords and the stored user id, and
 * requestFinished handles the reply. On success the stored login email and password are blanked
 * and the screen closes, while Cancel closes it without any request.
 */
package com.obnenia.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements RequestReceiver {

	private EditText edtOldPassword = null, edtChangePassword = null,
			edtChangeConfirmPassword = null;
	private String strOldPassword = null, strNewPassword = null,
			strConfirmPassword = null, strUserId = null;
	private Button btnChangePasswordDone = null, btnChangePasswordCancel = null;

	private SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initViews();
		setListeners();
	}

	private void initViews() {
		// The user id is read from the "Image" preferences under "UserId". It is null if absent
		// and is sent as it is.
		prefs = getSharedPreferences("Image", MODE_PRIVATE);
		strUserId = prefs.getString("UserId", null);
		edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);

		edtChangePassword = (EditText) findViewById(R.id.edtChangePassword);
		edtChangeConfirmPassword = (EditText) findViewById(R.id.edtChangeConfirmPassword);
		btnChangePasswordDone = (Button) findViewById(R.id.btnChangePasswordDone);
		btnChangePasswordCancel = (Button) findViewById(R.id.btnChangePasswordCancel);
	}

	/**
	 * Checks run in order and only the first failure gets an error, so nothing is sent until all
	 * of them pass. For example, old "abc" and new "abc" mark the new-password field even when the
	 * confirm field is empty.
	 */
	private void initData() {
		strOldPassword = edtOldPassword.getText().toString();
		strNewPassword = edtChangePassword.getText().toString();
		strConfirmPassword = edtChangeConfirmPassword.getText().toString();

		if (strOldPassword.length() == 0) {
			edtOldPassword.setError(Html
					.fromHtml("<font color='black'>Please enter existing password</font>"));

		} else if (strNewPassword.length() == 0) {
			edtChangePassword.setError(Html
					.fromHtml("<font color='black'>Please enter new password</font>"));
		} else if (strOldPassword.equals(strNewPassword)) {
			edtChangePassword.setError(Html
					.fromHtml("<font color='black'>password should not be same as last password !</font>"));

		} else if (strConfirmPassword.length() == 0) {
			edtChangeConfirmPassword.setError(Html
					.fromHtml("<font color='black'>Please enter confirm password</font>"));
		} else if (strNewPassword.equals(strConfirmPassword) == false) {
			edtChangeConfirmPassword.setError(Html
					.fromHtml("<font color='black'>Password do not match</font>"));
		} else {

			NetReachability net = new NetReachability(
					ChangePasswordActivity.this);
			boolean netcheck = net.checkNetwrokRechablity();
			// When offline, the network popup opens and the fields keep their text for another
			// try.
			if (netcheck == false) {
				Intent i = new Intent(ChangePasswordActivity.this,
						NetworkPopupActivity.class);
				startActivity(i);

			} else {

				WebserviceHelper helper = new WebserviceHelper(
						ChangePasswordActivity.this);
				helper.addParam("action", "changePassword");
				helper.addParam("oldpassword", strOldPassword);
				helper.addParam("newpassword", strNewPassword);
				helper.addParam("userid", strUserId);
				helper.execute(new String[] { helper.buildUrl() });
			}
		}
	}

	private void setListeners() {
		btnChangePasswordDone.setOnClickListener(layoutListener);
		btnChangePasswordCancel.setOnClickListener(layoutListener);
	}

	private OnClickListener layoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnChangePasswordDone:
				initData();
				break;

			case R.id.btnChangePasswordCancel:
				ChangePasswordActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void requestFinished(String result) {

		try {

			JSONObject jsonObj = new JSONObject(result);
			JSONArray res = jsonObj.getJSONArray("W");

			// Only the first element of "W" is read, for its Status.
			String status = res.getJSONObject(0).getString("Status");

			// "false" is treated as a wrong existing password. Any other value other than "true"
			// does nothing; a reply that is not JSON shows the network popup.
			if (status.equals("false")) {
				Intent i = new Intent(ChangePasswordActivity.this,
						AlertPopupActivity.class);
				i.putExtra("utilityTitle", "Change Password !!");
				i.putExtra("utilityMessage",
						"Existing password is not correct !");
				startActivity(i);
			} else if (status.equals("true")) {
				Toast.makeText(ChangePasswordActivity.this,
						"Your password has been changed !", Toast.LENGTH_SHORT)
						.show();
				// These two keys are overwritten with empty strings, so later reads of them return
				// "" instead of the old values.
				prefs = getSharedPreferences("Image", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("LoginEmail", "");
				editor.putString("LoginPassword", "");
				editor.commit();
				// clear() after commit() only marks edits that would apply on a later commit, and
				// no commit follows, so the blanks written above stay stored.
				editor.clear();

				finish();
			}

		} catch (JSONException e) {
			// A reply that lacks "W" or "Status" also ends up here.
			Log.e("Janta Choupal", "Error parsing data " + e.toString());
			startActivity(new Intent(ChangePasswordActivity.this, NetworkPopupActivity.class));

		} catch (Exception e) {

			// Any other exception opens the same popup.
			Intent i = new Intent(ChangePasswordActivity.this,
					NetworkPopupActivity.class);
			startActivity(i);
			Log.e("Janta Choupal", "Error in MyAccount. " + e.getMessage());
		}
	}
}
