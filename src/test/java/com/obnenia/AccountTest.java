/*
 * Robolectric tests that drive the login, splash, signup and password-reset screens through their
 * views. After each flow they check the app's "Image" preferences and the rows the test server
 * holds. Each test starts from firstRun with a chosen state, works through dialogs obtained from
 * latestDialog, and calls settle after actions before asserting. Launches are checked by taking
 * the next intent from the activity's shadow, which removes it, so successive assertStarted and
 * assertAlert calls read successive launches.
 */
package com.obnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.HomeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2-J5: log in, auto-login at start, sign up with mobile verification, forgot password. */
public class AccountTest extends AppTestBase {

	// ------------------------------------------------------------------ J4, J2

	@Test
	public void loginWithRememberMeStoresTheProfileAndKeepsTheNumber() throws Exception {
		LoginActivity login = open(firstRun("Madhya Pradesh"), R.id.btnExistingUser, LoginActivity.class);
		assertEquals("Madhya Pradesh", text(login, R.id.txtLoginState));
		// Remember me is ticked before logging in; the last lines show that a fresh login screen
		// is filled in with the number and password.
		login.findViewById(R.id.chkrememberme).performClick();
		logIn(login, "9876543210", "ravi1234");

		assertEquals("Successfully login !", ShadowToast.getTextOfLatestToast());
		// The expected preference values come from the server's row for that number, so the user's
		// id and ward are not hard-coded.
		Map<String, Object> ravi = server.one("SELECT * FROM users WHERE mobile_no = ?", "9876543210");
		SharedPreferences image = login.getSharedPreferences("Image", 0);
		assertEquals(ravi.get("id").toString(), image.getString("UserId", ""));
		assertEquals("Ravi", image.getString("FirstName", ""));
		assertEquals(ravi.get("ward_no").toString(), image.getString("WardNumber", ""));
		assertEquals(ravi.get("state_id").toString(), image.getString("State", ""));
		assertStarted(login, HomeActivity.class);

		// A new activity built with setup reads the remembered values back, showing that they
		// outlived the first screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("9876543210", text(again, R.id.edtLoginEmailId));
		assertEquals("ravi1234", text(again, R.id.edtLoginPassword));
	}

	@Test
	public void splashLogsInWithStoredCredentialsElseOpensBase() throws Exception {
		firstRun("Madhya Pradesh");
		// Without stored credentials the splash opens BaseActivity; once credentials are stored,
		// the second splash opens HomeActivity.
		assertStarted(splash(), BaseActivity.class);

		imagePrefs().edit().putString("LoginEmail", "9876543210").putString("LoginPassword", "ravi1234").commit();
		assertStarted(splash(), HomeActivity.class);
		// The splash login filled the profile preferences without the login form being used.
		assertEquals("1", imagePrefs().getString("UserId", ""));
		assertEquals("Kumar", imagePrefs().getString("LastName", ""));
	}

	// ------------------------------------------------------------------ J3

	@Test
	public void newCitizenSignsUpWithTheSmsCodeAndThenLogsIn() throws Exception {
		SignupActivity signup = signupForm("9123456780", "sita.verma@example.com");
		Dialog verify = latestDialog();
		// The verification dialog shows the number in parentheses.
		assertEquals("(9123456780)", text(verify.findViewById(R.id.txtsmsmobileno)));
		// The code is read from the server's verification table, so the test types exactly the
		// code issued for this number.
		type(verify.findViewById(R.id.edtsignupsmscode), smsCode("9123456780"));
		verify.findViewById(R.id.btnsignupdialogok).performClick();
		settle();

		assertEquals("registered successfully !!", ShadowToast.getTextOfLatestToast());
		Map<String, Object> u = server.one("SELECT * FROM users WHERE mobile_no = ?", "9123456780");
		assertEquals("user", u.get("user_type"));
		// These values show that the state, city, area and ward picked from the local lists were
		// sent as their ids, and that the age arrived as a number.
		assertEquals(1, u.get("state_id"));
		assertEquals(1, u.get("city_id"));
		assertEquals(2, u.get("legislative_id"));
		assertEquals(3, u.get("ward_no"));
		assertEquals(25, u.get("age"));

		LoginActivity login = next(signup, LoginActivity.class);
		logIn(login, "9123456780", "sita5678");
		assertEquals("Successfully login !", ShadowToast.getTextOfLatestToast());
		assertEquals(u.get("id").toString(), imagePrefs().getString("UserId", ""));
	}

	@Test
	public void signupRefusesARegisteredMobileAndAWrongCode() throws Exception {
		SignupActivity signup = signupForm("9876543210", "new.user@example.com");
		// A number that is already registered gives the alert at the first attempt.
		assertAlert(signup, "Signup !!", "This mobile number is already registered !");

		type(signup.findViewById(R.id.edtSignupPhoneNo), "9123456781");
		tap(signup, R.id.btnSignup);
		Dialog verify = latestDialog();
		// Appending a digit makes the code wrong while it keeps the right prefix.
		type(verify.findViewById(R.id.edtsignupsmscode), smsCode("9123456781") + "1");
		verify.findViewById(R.id.btnsignupdialogok).performClick();
		settle();
		assertEquals("Please enter correct verification code !", ShadowToast.getTextOfLatestToast());
		// The dialog stays open and no user row is created, so the user can try again.
		assertTrue(verify.isShowing());
		assertEquals(0, server.count("SELECT COUNT(*) FROM users WHERE mobile_no = ?", "9123456781"));
	}

	// ------------------------------------------------------------------ J5 and the login screen's refusals

	@Test
	public void forgotPasswordSetsANewPasswordAndTheOldOneFails() throws Exception {
		LoginActivity login = open(firstRun("Madhya Pradesh"), R.id.btnExistingUser, LoginActivity.class);
		Dialog forgot = forgotPassword(login, "ravi.kumar@example.com");
		assertEquals("Your password is updated, Please check your mail !", ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.isShowing());
		// Only inequality is checked, because the new password is generated on the server.
		assertNotEquals("ravi1234", server.one("SELECT password FROM users WHERE id = 1").get("password"));

		logIn(login, "9876543210", "ravi1234");
		// After the reset the old password is refused, with the login screen's fixed error title
		// and message.
		assertAlert(login, "Login Error...!", "Sorry, Mobile number or password does not match");
	}

	@Test
	public void loginScreenRefusesEmptyFieldsAWrongPasswordAndAnUnknownEmail() throws Exception {
		LoginActivity login = open(firstRun("Madhya Pradesh"), R.id.btnExistingUser, LoginActivity.class);
		logIn(login, "", "ravi1234");
		assertEquals("Please enter mobile number", error(login.findViewById(R.id.edtLoginEmailId)));
		// An empty number fails on the field itself, so no activity is started.
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, "9876543210", "wrong-password");
		assertAlert(login, "Login Error...!", "Sorry, Mobile number or password does not match");
		// A wrong password leaves UserId unset in the preferences.
		assertEquals("", imagePrefs().getString("UserId", ""));

		Dialog forgot = forgotPassword(login, "");
		assertEquals("Please enter email address", error(forgot.findViewById(R.id.edtforgotemail)));
		forgotPassword(login, "nobody@example.com");
		// An unknown email gives an alert and leaves the stored password unchanged.
		assertAlert(login, "Forget Password !!", "This email id is not registered !");
		assertEquals("ravi1234", server.one("SELECT password FROM users WHERE id = 1").get("password"));
	}

	// ------------------------------------------------------------------ steps a user takes

	private static Dialog forgotPassword(LoginActivity login, String email) {
		// Each call opens a new forgot-password dialog, taps Done, and returns that dialog for
		// further checks.
		login.findViewById(R.id.btnloginforgotpassword).performClick();
		Dialog d = latestDialog();
		type(d.findViewById(R.id.edtforgotemail), email);
		d.findViewById(R.id.btnForgotPasswordDone).performClick();
		settle();
		return d;
	}

	/** The form filled from BaseActivity's "New user", area picked from the local tables, Signup tapped once. */
	private SignupActivity signupForm(String mobile, String email) {
		SignupActivity s = open(firstRun("Madhya Pradesh"), R.id.btnNewUser, SignupActivity.class);
		assertEquals("Madhya Pradesh", text(s, R.id.txtSignupState));
		type(s.findViewById(R.id.edtSignupPersonName), "Sita");
		type(s.findViewById(R.id.edtSignupPersonLastName), "Verma");
		type(s.findViewById(R.id.edtSignupEmailId), email);
		type(s.findViewById(R.id.edtSignupPhoneNo), mobile);
		type(s.findViewById(R.id.edtSignupAge), "25");
		// City, area and ward are each picked in a dialog; the ward list shows "number, area", but
		// only the number is written into the field.
		s.findViewById(R.id.txtSignupCity).performClick();
		pick(latestDialog().findViewById(R.id.lstCitySearchList), "Bhopal");
		s.findViewById(R.id.txtSignupLegislative).performClick();
		pick(latestDialog().findViewById(R.id.title_issue), "Govindpura");
		s.findViewById(R.id.edtSignupWardNo).performClick();
		pick(latestDialog().findViewById(R.id.lstCitySearchList), "3, Govindpura");
		assertEquals("3", text(s, R.id.edtSignupWardNo));
		type(s.findViewById(R.id.edtSignupPassword), "sita5678");
		EditText confirm = s.findViewById(R.id.edtSignupConfirmPassword);
		type(confirm, "sita5678");
		shadowOf(s).setCurrentFocus(confirm);
		tap(s, R.id.btnSignup); // validates only (jobs.md (b)6)
		// The second tap on the already checked form sends it and opens the verification dialog
		// that callers then read with latestDialog.
		tap(s, R.id.btnSignup);
		return s;
	}

	/** The code the stand-in "sent by SMS" to the number. */
	private String smsCode(String mobile) throws Exception {
		// The code is taken from the server's verification row for the number, as the SMS would
		// carry it.
		return server.one("SELECT code FROM verification WHERE mobile_no = ?", mobile).get("code").toString();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private static String error(EditText field) {
		// getError returns null on a field that shows no error, so this helper is only for fields
		// that are expected to show one.
		return field.getError().toString();
	}

	private static SharedPreferences imagePrefs() {
		// The preferences are read through the application, so they match what any of the
		// activities wrote.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Image", 0);
	}

	private static void assertStarted(Activity from, Class<? extends Activity> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// With no launch pending, getNextStartedActivity returns null and this check fails.
		assertEquals(type.getName(), i.getComponent().getClassName());
	}

	private static void assertAlert(Activity from, String title, String message) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(AlertPopupActivity.class.getName(), i.getComponent().getClassName());
		// These are the extras that AlertPopupActivity reads for its title and message.
		assertEquals(title, i.getStringExtra("utilityTitle"));
		assertEquals(message, i.getStringExtra("utilityMessage"));
	}

	// ------------------------------------------------------------------ J3 and J2 again

	@Test
	public void signupChecksTheFormAgainWhenItChangedAfterPassing() throws Exception {
		SignupActivity signup = signupForm("9123456780", "sita.verma@example.com");
		// Cancelling the verification dialog returns to the form, where the number is then
		// shortened to five digits.
		latestDialog().findViewById(R.id.btnsignupdialogcancel).performClick();
		type(signup.findViewById(R.id.edtSignupPhoneNo), "91234");
		tap(signup, R.id.btnSignup);

		// No code was issued for the short number, because the form was checked again before it
		// was sent.
		assertEquals(0, server.count("SELECT COUNT(*) FROM verification WHERE mobile_no = ?", "91234"));
		assertEquals("Please enter 10 digit mobile number", error(signup.findViewById(R.id.edtSignupPhoneNo)));
	}

	@Test
	public void splashLoginThatReloadsChangedReferenceDataOpensHome() throws Exception {
		firstRun("Madhya Pradesh");
		// The added ward makes the server's list longer than the local copy, so the local tables
		// no longer match it.
		server.update("INSERT INTO ward VALUES (?, ?, ?, ?, ?)", 99, 1, 1, 1, "Kolar Road");
		imagePrefs().edit().putString("LoginEmail", "9876543210").putString("LoginPassword", "ravi1234").commit();

		ObneNia splash = splash();
		assertStarted(splash, HomeActivity.class);
		// A fresh DataBaseAdapter reads the local tables; matching the server's ward count shows
		// that the splash login reloaded them.
		DataBaseAdapter db = new DataBaseAdapter(splash);
		db.createDatabase();
		db.open();
		assertEquals(server.count("SELECT COUNT(*) FROM ward"), db.getWardList().getCount());
		db.close();
	}
}
