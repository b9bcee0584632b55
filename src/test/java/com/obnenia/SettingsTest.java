/*
 * Tests the account-wide features reached from the home drawer. Each test logs in through
 * AppTestBase's home() and compares the app's local database, toasts, started intents and
 * notifications with the test server's tables. The reference data tests change server tables and
 * then press the update button, so the local copy can be compared count for count. Password, push
 * and notification tests go through the real screens, while the share and feedback tests only
 * inspect the intents the drawer starts.
 */
package com.obnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenia.help.HelpMeActivity;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.GCMReceiver;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.ChangePasswordActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NotificationActivity;
import com.obnenia.home.NotificationDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24-J29: settings (reference data, password), push notifications and their screens, help, share, feedback. */
public class SettingsTest extends AppTestBase {

	/**
	 * Login names of the seeded citizen and leader accounts.
	 */
	private static final String RAVI = "9876543210", AMIT = "9876501234";

	/** No first run here: the login screen is told the state. */
	@Override
	protected LoginActivity loginScreen() {
		// Every login in this class goes through this override, so the inherited login helpers
		// work without the state picker.
		LoginActivity login = super.loginScreen();
		((TextView) login.findViewById(R.id.txtLoginState)).setText("Madhya Pradesh");
		return login;
	}

	/**
	 * Opens drawer entry 8 and then the password screen, types the three fields and submits; the
	 * screen is returned so callers can check its errors, its finishing and the alerts it started
	 * after settle().
	 */
	private static ChangePasswordActivity changePassword(HomeActivity home, String old, String nw, String confirm) {
		drawer(home, 8);
		ChangePasswordActivity cp = open(home, R.id.btnChangePassword, ChangePasswordActivity.class);
		type(cp.findViewById(R.id.edtOldPassword), old);
		type(cp.findViewById(R.id.edtChangePassword), nw);
		type(cp.findViewById(R.id.edtChangeConfirmPassword), confirm);
		cp.findViewById(R.id.btnChangePasswordDone).performClick();
		settle();
		return cp;
	}

	@Test
	public void j24UpdateReloadsTheReferenceTables() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		// City 7 is added on the server after login, so it can only reach the device through the
		// update.
		server.update("INSERT INTO city VALUES (?, ?, ?)", 7, 2, "Thane");
		drawer(home, 8);
		home.findViewById(R.id.btnAllUpdateLocalData).performClick();
		settle();
		assertEquals("New application data updated !", ShadowToast.getTextOfLatestToast());
		// A fresh adapter reads the same on-device database the app wrote, so each count compares
		// the local copy with the server's table.
		DataBaseAdapter db = new DataBaseAdapter(home).createDatabase().open();
		Cursor thane = db.getCityIdToName("7");
		assertEquals("Thane", thane.getString(thane.getColumnIndex("city_name")));
		assertEquals(server.count("SELECT COUNT(*) FROM city"), db.getAllCity().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM category"), db.getCategoryList().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM legislative"), db.getLegislativeList().getCount());
		assertEquals(server.count("SELECT COUNT(*) FROM ward"), db.getWardList().getCount());
		db.close();
	}

	@Test
	public void j25ChangedPasswordIsTheOnlyOneThatLogsIn() {
		ChangePasswordActivity cp = changePassword(home(RAVI, "ravi1234"), "ravi1234", "ravi5678", "ravi5678");
		assertEquals("Your password has been changed !", ShadowToast.getTextOfLatestToast());
		assertTrue(cp.isFinishing());
		// The old password now fails, which the app shows through AlertPopupActivity, while the
		// new one reaches Home.
		assertEquals(AlertPopupActivity.class.getName(),
				shadowOf(logIn(RAVI, "ravi1234")).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(logIn(RAVI, "ravi5678")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesAWrongOrUnchangedPassword() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		ChangePasswordActivity cp = changePassword(home, "wrong123", "ravi5678", "ravi5678");
		// A wrong old password is reported by starting an alert activity with the message in the
		// utilityMessage extra.
		Intent alert = shadowOf(cp).getNextStartedActivity();
		assertEquals("Existing password is not correct !", alert.getStringExtra("utilityMessage"));

		// Reusing the current password as the new one is stopped with a field error: no activity
		// is started and the server row keeps the old password.
		cp = changePassword(home, "ravi1234", "ravi1234", "ravi1234");
		assertEquals("password should not be same as last password !",
				((EditText) cp.findViewById(R.id.edtChangePassword)).getError().toString());
		assertNull(shadowOf(cp).getNextStartedActivity());
		assertEquals(1, server.count("SELECT COUNT(*) FROM users WHERE id = 1 AND password = 'ravi1234'"));
	}

	@Test
	public void j26RegistrationIdIsSentAtTheNextLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast hands over the registration id before any login; the next login must send
		// it, and the server stores it as device_id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		settle();
		home(RAVI, "ravi1234");
		assertEquals("reg-42", server.one("SELECT device_id FROM users WHERE id = 1").get("device_id"));
	}

	@Test
	public void j26PushRaisesTheBadgeShowsThePopupAndPostsTheNotification() {
		HomeActivity home = home(RAVI, "ravi1234");
		// The counter is static and earlier tests may have raised it, so the badge is compared
		// with its value plus one instead of a fixed 1.
		int before = GCMReceiver.numMessages;
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Amit commented"));
		settle();
		assertEquals(String.valueOf(before + 1), text(home, R.id.btnNotificationCount));
		// The popup is started from the application context, so it is taken from the application's
		// shadow and built by hand to read its text.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AlertPopupActivity alert = Robolectric.buildActivity(AlertPopupActivity.class, popup).setup().get();
		assertEquals("Janta Choupal", text(alert, R.id.txtutilitytitle));
		assertEquals("Amit commented", text(alert, R.id.txtmsg));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1000 is the notification id the test expects the post to use; its content intent must
		// open NotificationActivity.
		Notification n = shadowOf(nm).getNotification(1000);
		assertNotNull(n);
		assertEquals("Amit commented", String.valueOf(n.tickerText));
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void j26NotificationListOpensTheIssueWithItsCountsAndTime() throws Exception {
		// Seeds one comment and two shares on issue 1 and a notification to user 1 about it, which
		// the detail screen must show as 1 comment, 2 shares and 0 votes.
		server.insert("INSERT INTO issue_comment (issue_id, user_id, comment) VALUES (1, 2, 'Will be repaired')");
		server.insert("INSERT INTO share (issue_id, user_id, shareto) VALUES (1, 1, 'public'), (1, 2, 'friends')");
		server.insert("INSERT INTO notification (to_user_id, userid, issueid, msg) VALUES (1, 2, 1, ?)",
				"Amit Dubey commented on your issue");
		HomeActivity home = home(RAVI, "ravi1234");
		// The notification button is reached through a static field of HomeActivity.
		HomeActivity.btnNotification.performClick();
		NotificationActivity list = next(home, NotificationActivity.class);
		ListView rows = list.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		// Each row is a plain TextView holding the notification's message.
		TextView row = (TextView) rows.getAdapter().getView(0, null, rows);
		assertEquals("Amit Dubey commented on your issue", row.getText().toString());
		shadowOf(rows).performItemClick(0);

		NotificationDetailActivity detail = next(list, NotificationDetailActivity.class);
		assertEquals("Potholes on the market road", text(detail, R.id.txttitleIssue));
		assertEquals("Ravi Kumar", text(detail, R.id.txtListPersonName));
		assertEquals("2024-03-01 09:30:00", text(detail, R.id.txtListIssueTime));
		assertEquals("1 Comment", text(detail, R.id.txtListComment));
		assertEquals("2 Share", text(detail, R.id.txtListShare));
		assertEquals("0 Vote", text(detail, R.id.txtListLike));
		// With no votes the detail screen answers a tap on the count with the same toast as the
		// list.
		detail.findViewById(R.id.txtListLike).performClick();
		assertEquals("Not Voted yet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j27HelpShowsTheCitizensTenPagesAndCloses() {
		HomeActivity home = home(RAVI, "ravi1234");
		drawer(home, 10);
		HelpMeActivity help = next(home, HelpMeActivity.class);
		// The citizen account gets ten help pages, while the leader test below expects eight.
		assertEquals(10, ((ViewPager) help.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(text(help, R.id.textViewcom).contains("Sample Labs"));
		help.findViewById(R.id.downbutton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void j28ShareGoesToAnInstalledWhatsAppOrMmsApp() {
		HomeActivity home = home(RAVI, "ravi1234");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Two handlers for plain-text sends are registered, an unrelated mail app first, so the
		// check below shows the target is picked by package and not by order.
		for (String pkg : new String[] {"com.example.mail", "com.whatsapp"}) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			ri.activityInfo.name = pkg + ".Share";
			shadowOf(home.getPackageManager()).addResolveInfoForIntent(send, ri);
		}
		drawer(home, 9);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", target.getComponent().getPackageName());
		// The chooser wraps an intent aimed at that one package, with the store link at the end of
		// the text, and it offers no extra initial intents.
		assertTrue(target.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("https://play.google.com/store/apps/details?id=com.obnenia"));
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void leaderGetsEightHelpPagesAndSharesBySms() {
		// For the leader, drawer entry 8 opens help and entry 7 shares, while the citizen uses 10
		// and 9.
		HomeActivity home = home(AMIT, "leader1234");
		drawer(home, 8);
		HelpMeActivity help = next(home, HelpMeActivity.class);
		assertEquals(8, ((ViewPager) help.findViewById(R.id.viewpager)).getAdapter().getCount());
		drawer(home, 7);
		Intent sms = shadowOf(home).getNextStartedActivity();
		// Leaders share through an SMS view intent with the text in sms_body instead of a chooser.
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://www.app.example"));
	}

	@Test
	public void j29FeedbackStartsTheMailChooser() {
		HomeActivity home = home(RAVI, "ravi1234");
		drawer(home, 11);
		// Feedback starts a chooser titled for email around a SENDTO mailto intent, whose address
		// and subject are checked.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getScheme());
		assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void j24UpdateAlsoRefreshesTheStates() throws Exception {
		// State 3 is added on the server before login, and after the update a lookup by that id
		// must find it.
		server.update("INSERT INTO state VALUES (?, ?)", 3, "Goa");
		HomeActivity home = home(RAVI, "ravi1234");
		drawer(home, 8);
		home.findViewById(R.id.btnAllUpdateLocalData).performClick();
		settle();
		DataBaseAdapter db = new DataBaseAdapter(home).createDatabase().open();
		Cursor goa = db.getStateIdToName("3");
		assertEquals("Goa", goa.getString(goa.getColumnIndex("state_name")));
		assertEquals(server.count("SELECT COUNT(*) FROM state"), db.getAllStates().getCount());
		db.close();
	}

	/** A false reply of the ward step keeps the wards the device has and reports no success. */
	@Test
	public void j24FailedWardStepKeepsTheWards() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		drawer(home, 8);
		// The first update fills the local wards, so there is something to keep.
		home.findViewById(R.id.btnAllUpdateLocalData).performClick();
		settle();
		long wards = server.count("SELECT COUNT(*) FROM ward");
		// The toast count is taken before the second update; an unchanged count shows no success
		// toast was raised.
		int toasts = ShadowToast.shownToastCount();
		// With the server's ward table emptied, the ward step replies false.
		server.update("DELETE FROM ward");
		home.findViewById(R.id.btnAllUpdateLocalData).performClick();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		DataBaseAdapter db = new DataBaseAdapter(home).createDatabase().open();
		// The local ward count still equals the server's count from before the delete.
		assertEquals(wards, db.getWardList().getCount());
		db.close();
	}
}
