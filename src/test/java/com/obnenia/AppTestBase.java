/*
 * Gives every Robolectric test its own in-process WebService and points the app's static
 * WEBSERVICE_URL at it. AsyncTask work runs inline, so a request's reply waits on the main looper
 * until settle or wait runs it. The step helpers chain: splash and firstRun reach Base, and
 * loginScreen and logIn reach Home through next, which asserts the started activity's class and
 * builds it. Each helper takes the activity the previous one left, so tests call them in the order
 * a user would. MediaStoreScan lets the capture screen start a camera intent under Robolectric.
 */
package com.obnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.CapturePhotoActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.webservice.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts the web service stand-in in-process for each test and runs the app's requests in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Set in startServer and stopped in stopServer, so it lives for a single test; subclasses seed
	 * and query it.
	 */
	protected WebService server;

	@Before
	public void startServer() {
		// The base URL is read back from the started server rather than built from the argument.
		server = WebService.start(0);
		// WEBSERVICE_URL is static and read by every request, so a test that aims it elsewhere is
		// undone here before the next test.
		WebserviceHelper.WEBSERVICE_URL = server.baseUrl();
		// Background work now runs on the calling thread at once; the reply it posts to the main
		// looper still waits for settle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		connectWifi();
	}

	/** The host's networks, named as a device names them: the app counts only networks typed WIFI or MOBILE. */
	public static void connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// setField writes the private mTypeName because NetworkInfo offers no setter for it; every
		// type other than WiFi is named MOBILE.
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	@After
	public void stopServer() {
		// Runs after each test, a failing one too, so the next test's server starts fresh.
		server.stop();
	}

	/** Runs what the main looper holds: replies of requests and the requests they start. */
	protected static void settle() {
		// idle runs only what is due at the current clock; posts delayed past it need wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void wait(int millis) {
		// Moves the paused clock on by millis and runs whatever comes due on the way, e.g. the
		// splash timer at 2000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The activity's next started activity, created and resumed as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	/** next's controller, for tests that send the activity to the background and back. */
	protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each start can be taken only
		// once; if nothing was started it returns null and the next line throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume and makes the activity visible; the settle after it
		// delivers the replies of requests started in those steps.
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		settle();
		return activity;
	}

	/** Clicks the button and returns the activity it starts. */
	protected static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		// performClick runs the listener at once; a request it starts is answered in next's
		// settle.
		from.findViewById(button).performClick();
		return next(from, type);
	}

	// ------------------------------------------------------------------ steps a user takes

	/** The splash after its 2 s timer: the state popup (first run) or the login it starts. */
	protected static ObneNia splash() {
		ObneNia splash = Robolectric.buildActivity(ObneNia.class).setup().get();
		// The clock moves 2000 ms so the splash's timer fires; settle then runs what the timer
		// posted.
		wait(2000);
		settle();
		return splash;
	}

	/** J1 through the splash picking state: fills LoginData's state and the local tables; the BaseActivity it opens. */
	protected static BaseActivity firstRun(String state) {
		ObneNia splash = splash();
		// Held before the state picker opens, because latestDialog then returns the picker, and
		// Next lives on this popup.
		Dialog popup = latestDialog();
		popup.findViewById(R.id.Popup_State_Txt).performClick();
		// pick clicks without settling; the Next click and the settle below run the downloads.
		pick(latestDialog().findViewById(R.id.lstCitySearchList), state);
		popup.findViewById(R.id.Popup_Next_Btn).performClick();
		settle();
		return next(splash, BaseActivity.class);
	}

	/** A fresh login screen, showing the state LoginData holds (a test without first run may override it). */
	protected LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** J4: types mobile and password, focuses the password, taps Login and settles; returns the login screen. */
	protected static LoginActivity logIn(LoginActivity login, String mobile, String password) {
		type(login.findViewById(R.id.edtLoginEmailId), mobile);
		EditText pw = login.findViewById(R.id.edtLoginPassword);
		type(pw, password);
		// Gives the activity a current focus, as typing into the field on a device would.
		shadowOf(login).setCurrentFocus(pw);
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		return login;
	}

	/** logIn on a fresh login screen: shadowOf(it).getNextStartedActivity() is Home or the error popup. */
	protected LoginActivity logIn(String mobile, String password) {
		return logIn(loginScreen(), mobile, password);
	}

	/** Logs in on a fresh login screen and returns the Home it opens. */
	protected HomeActivity home(String mobile, String password) {
		return next(logIn(mobile, password), HomeActivity.class);
	}

	/** Clicks row of Home's drawer and settles. */
	protected static void drawer(Activity home, int row) {
		shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(row);
		settle();
	}

	/** Clicks the list's first item whose text is label (no settle). */
	protected static void pick(ListView list, String label) {
		// Items compare by toString, so adapters of strings or of other objects both work; only
		// the first equal item is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(label)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		// With no match the test fails, naming the label.
		throw new AssertionError("no item " + label + " in the list");
	}

	/** Taps the picture view: home goes to the background under the CapturePhotoActivity it starts. */
	protected static CapturePhotoActivity openCapture(ActivityController<HomeActivity> home, View picture) {
		picture.performClick();
		// Read before home is paused, since this intent is what the capture screen is built from.
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		// Pausing and stopping home mirrors the system covering it, so a later restart runs the
		// app's real return path.
		home.pause().stop();
		// Registers MediaStoreScan under the media store's authority before the capture screen can
		// start a camera intent.
		Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
		return Robolectric.buildActivity(CapturePhotoActivity.class, open).setup().get();
	}

	// ------------------------------------------------------------------ views and data

	/** Sets the text of an EditText. */
	protected static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	/** The text a TextView shows. */
	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The text of view id in parent. */
	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text of view id in the activity. */
	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The view the list's adapter draws for position i. */
	protected static View row(ListView list, int i) {
		// Passing null as convertView asks the adapter for a new row rather than a recycled one.
		return list.getAdapter().getView(i, null, list);
	}

	/** A JPEG of one colour (needs GraphicsMode NATIVE). */
	protected static byte[] jpeg(int color, int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 is lossy, so decoded pixels come close to color but need not equal
		// it.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The device's media store, asked by startActivity to scan a camera's file output (targetSdk 19 &lt; 30):
	 * it hands back the file's own URI, which the camera then writes.
	 */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores method and extras and treats arg as a file path; a Bundle holding that
			// file's URI under EXTRA_STREAM is the whole answer.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider finish creation and register.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The remaining operations answer nothing: null for query, getType and insert, and 0
			// rows for delete and update.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
