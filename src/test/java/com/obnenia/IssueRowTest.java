/*
 * Drives the rows of the issue list in HomeActivity through Robolectric against the test server
 * that AppTestBase provides, and after each action checks both the redrawn row and the server's
 * tables. Each test seeds rows with server.update when it needs them and logs in through login().
 * It then clicks a view inside a row found by row(title), calls settle() to let the reply land,
 * and looks the row up again. Dialog contents are read with item(), button backgrounds with
 * drawable(), and work the app runs on its own threads is awaited with until().
 */
package com.obnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obnenia.helper.TouchImageView;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.PreviewActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J7-J13: vote, voters, comment, comments and their edit, share, Facebook and media, from the rows of the lists. */
public class IssueRowTest extends AppTestBase {

	/**
	 * Titles of the three seeded issues; the SQL in the tests treats them as issue ids 1, 2 and 3
	 * in this order.
	 */
	private static final String POTHOLES = "Potholes on the market road", WATER = "No water supply since Monday",
			LIGHTS = "Street lights not working";

	/**
	 * Set by login() and read by every helper, so login() must run before row() or until() is used
	 * on the screen.
	 */
	private HomeActivity home;

	/** Ravi logs in through LoginActivity; Home opens on the Issue List. */
	private void login() {
		home = home("9876543210", "ravi1234");
		// Forgets Home and any activity started on the way, so later checks of the next started
		// activity see only what a row click starts.
		shadowOf(home).clearNextStartedActivities();
	}

	/** The row the issue list draws for the issue titled title. */
	private View row(String title) {
		ListView list = home.findViewById(R.id.create_issue_list);
		// Footer views are counted by getCount but hold no issue, so the loop stops before them:
		// two issues and one footer give a count of 3 and visit positions 0 and 1 only.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Tests call row() again after settle() instead of keeping an older View, so each
			// lookup reads what the list draws now.
			View row = row(list, i);
			if (text(row, R.id.txttitleIssue).equals(title))
				return row;
		}
		// A missing title fails the test at once, with the title in the message, instead of a
		// later NullPointerException.
		throw new AssertionError("no row " + title);
	}

	private static int drawable(View v) {
		// Compares backgrounds by the resource id they were created from, so a test can tell which
		// drawable a button shows without comparing bitmaps.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Row i of a listvote dialog. */
	private static View item(Dialog dialog, int i) {
		// The voter, comment and share dialogs all use the id title_issue for their ListView, so
		// one helper reads rows from any of them.
		return row(dialog.findViewById(R.id.title_issue), i);
	}

	/** Runs the main looper until done holds: for work the app hands to its own threads. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls at most 400 times with 25 ms sleeps, about ten seconds of real time, running the
		// looper after each sleep so callbacks posted from worker threads get delivered; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			settle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void voteShowsOneVoteAndUnvoteAndVotingAgainWithdrawsIt() throws Exception {
		login();
		// The share count is read before and after the vote to show that voting leaves it
		// untouched.
		assertEquals("0 share", text(row(POTHOLES), R.id.txtListShare));
		row(POTHOLES).findViewById(R.id.btnListlike).performClick();
		settle();
		View row = row(POTHOLES);
		// One vote by the logged-in user, user 1 in the seeded data, turns the count to 1 and
		// swaps the button to the unvote drawable.
		assertEquals("1 Vote", text(row, R.id.txtListLike));
		assertEquals(R.drawable.unvote, drawable(row.findViewById(R.id.btnListlike)));
		assertEquals("0 share", text(row, R.id.txtListShare));
		assertEquals(1, server.count("SELECT COUNT(*) FROM issue_like WHERE issue_id = 1 AND user_id = 1"));

		// A second click on the same button withdraws the vote; the last query counts every user's
		// votes on the issue, so it also shows no other row was added.
		row.findViewById(R.id.btnListlike).performClick();
		settle();
		row = row(POTHOLES);
		assertEquals("0 Vote", text(row, R.id.txtListLike));
		assertEquals(R.drawable.vote_button, drawable(row.findViewById(R.id.btnListlike)));
		assertEquals(0, server.count("SELECT COUNT(*) FROM issue_like WHERE issue_id = 1"));
	}

	@Test
	public void voteCountListsTheVotersAndZeroSaysNotVotedYet() throws Exception {
		// A vote by user 2 is seeded before login, so the list loads with one voter on issue 1.
		server.update("INSERT INTO issue_like (issue_id, user_id) VALUES (1, 2)");
		login();
		row(POTHOLES).findViewById(R.id.txtListLike).performClick();
		settle();
		Dialog voters = latestDialog();
		assertEquals("Voter List", text(voters.getWindow().getDecorView(), R.id.txtDailogTitle));
		assertEquals(1, ((ListView) voters.findViewById(R.id.title_issue)).getCount());
		assertEquals("Amit Dubey", text(item(voters, 0), R.id.username));
		// Voter rows share the item layout of the comment list, with the comment line hidden.
		assertEquals(View.GONE, item(voters, 0).findViewById(R.id.txt_comment).getVisibility());

		// The water issue has no votes, so a tap on its count shows a toast instead of a dialog;
		// assertSame shows no new dialog replaced the voter list.
		row(WATER).findViewById(R.id.txtListLike).performClick();
		assertEquals("Not Voted yet", ShadowToast.getTextOfLatestToast());
		assertSame(voters, latestDialog());
	}

	@Test
	public void commentIsStoredAndCountedAndAnEmptyOneIsRefused() throws Exception {
		login();
		row(WATER).findViewById(R.id.btnListCommnet).performClick();
		Dialog dialog = latestDialog();
		assertEquals("Enter Comment", text(dialog.getWindow().getDecorView(), R.id.txtDailogTitle));
		EditText field = dialog.findViewById(R.id.edtProfileChangeLastName);
		// Sending with the field empty sets an error on the field and leaves the dialog open.
		dialog.findViewById(R.id.btnsendcomment).performClick();
		assertEquals("Please enter comment", field.getError().toString());

		field.setText("Tanker needed in lane 4");
		// The field gets the activity's focus as it would when typed into, before the second send.
		shadowOf(home).setCurrentFocus(field);
		dialog.findViewById(R.id.btnsendcomment).performClick();
		settle();
		// A stored comment raises the row's count to 1 and closes the dialog.
		assertEquals("1 Comment", text(row(WATER), R.id.txtListComment));
		assertFalse(dialog.isShowing());
		assertEquals("Tanker needed in lane 4", server.one("SELECT comment FROM issue_comment WHERE issue_id = 2"
				+ " AND user_id = 1").get("comment"));
	}

	@Test
	public void myIssuesCommentsShowEditOnTheUsersOwnAndTheEditIsStored() throws Exception {
		// Two comments on issue 3 are seeded in order, first by user 2 and then by the logged-in
		// user, so the dialog lists them at positions 0 and 1.
		server.update("INSERT INTO issue_comment (issue_id, user_id, comment) VALUES (3, 2, 'Crew is on it'),"
				+ " (3, 1, 'Still dark tonight')");
		login();
		// The test relies on drawer entry 2 showing a list that contains the lights issue.
		drawer(home, 2);
		row(LIGHTS).findViewById(R.id.txtListComment).performClick();
		settle();
		Dialog comments = latestDialog();
		assertEquals("Comments", text(comments.getWindow().getDecorView(), R.id.txtDailogTitle));
		assertEquals("Crew is on it", text(item(comments, 0), R.id.txt_comment));
		// Only the logged-in user's own comment shows the edit button.
		assertEquals(View.GONE, item(comments, 0).findViewById(R.id.edit).getVisibility());
		View own = item(comments, 1);
		assertEquals(View.VISIBLE, own.findViewById(R.id.edit).getVisibility());

		// Edit copies the comment's text into the field at the bottom of the same dialog.
		own.findViewById(R.id.edit).performClick();
		EditText field = comments.findViewById(R.id.comment);
		assertEquals("Still dark tonight", field.getText().toString());
		field.setText("Fixed two of five");
		shadowOf(home).setCurrentFocus(field);
		comments.findViewById(R.id.update).performClick();
		settle();
		// After the update the item's text changes in place and the editing area is hidden again,
		// while the same dialog stays open.
		assertEquals("Fixed two of five", text(item(comments, 1), R.id.txt_comment));
		assertEquals(View.GONE, comments.findViewById(R.id.below).getVisibility());
		assertEquals("Fixed two of five", server.one("SELECT comment FROM issue_comment WHERE issue_id = 3"
				+ " AND user_id = 1").get("comment"));
	}

	@Test
	public void shareWithAllMarksTheRowSharedAndShareWithFriendWithoutFriendsAsksForOne() throws Exception {
		login();
		row(POTHOLES).findViewById(R.id.share).performClick();
		Dialog share = latestDialog();
		// Item 1 of the share dialog shares with everyone, as the query on shareto 'public' below
		// confirms.
		shadowOf((ListView) share.findViewById(R.id.title_issue)).performItemClick(1);
		settle();
		View row = row(POTHOLES);
		assertEquals(R.drawable.share_button_blue, drawable(row.findViewById(R.id.share)));
		// The button turns blue while the count still reads 0, so the shown count does not include
		// this share.
		assertEquals("0 share", text(row, R.id.txtListShare));
		assertFalse(share.isShowing());
		assertEquals(1, server.count("SELECT COUNT(*) FROM share WHERE issue_id = 1 AND user_id = 1 AND shareto = 'public'"));
		// Once the issue is shared, its share button opens no new dialog.
		row.findViewById(R.id.share).performClick();
		assertSame(share, latestDialog());

		row(WATER).findViewById(R.id.share).performClick();
		// Item 0 shares with friends; user 1 has no accepted friends in this test, so nothing is
		// stored and an alert asks for one.
		shadowOf((ListView) latestDialog().findViewById(R.id.title_issue)).performItemClick(0);
		settle();
		AlertPopupActivity alert = next(home, AlertPopupActivity.class);
		assertEquals("Please add friend, than share !", text(alert.getWindow().getDecorView(), R.id.txtmsg));
		assertEquals(R.drawable.share_button, drawable(row(WATER).findViewById(R.id.share)));
		assertEquals(0, server.count("SELECT COUNT(*) FROM share WHERE issue_id = 2"));
	}

	@Test
	public void facebookPostRecordsTheShareAndNotifiesFriendsAndOfflineAsksForInternet() throws Exception {
		// An accepted request from user 2 makes user 2 a friend of user 1, which is who must
		// receive the notification checked at the end.
		server.update("INSERT INTO friend_request (from_user_id, to_user_id, status) VALUES (2, 1, 'accepted')");
		login();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected, so the app's connection check fails before any
		// post is tried.
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		row(POTHOLES).findViewById(R.id.imgFacebook).performClick();
		assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.CONNECTED);
		row(POTHOLES).findViewById(R.id.imgFacebook).performClick();
		// The post finishes off the main thread, so until() polls for its toast.
		until(() -> "Message posted to your facebook wall!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count("SELECT COUNT(*) FROM share WHERE issue_id = 1 AND user_id = 1 AND shareto = 'facebook'"));
		// Exactly one share row in the whole table shows the offline tap stored nothing.
		assertEquals(1, server.count("SELECT COUNT(*) FROM share"));
		assertEquals(1, server.count("SELECT COUNT(*) FROM notification WHERE to_user_id = 2 AND userid = 1 AND issueid = 1"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void issuePictureOpensInThePreviewAndAVideoStartsAPlayer() throws Exception {
		// A 90 by 60 blue JPEG is served under the name issue 2 is given on the next line.
		server.putFile("1_water.jpg", jpeg(Color.BLUE, 90, 60));
		server.update("UPDATE issue SET image_name = '1_water.jpg' WHERE id = 2");
		server.update("UPDATE issue SET image_name = '1_lights.mp4' WHERE id = 3");
		login();

		row(WATER).findViewById(R.id.imgIssueList).performClick();
		PreviewActivity preview = next(home, PreviewActivity.class);
		assertEquals(server.baseUrl() + "imagesuploaded/1_water.jpg", preview.getIntent().getStringExtra("url"));
		TouchImageView shown = preview.findViewById(R.id.previews);
		// The image arrives over HTTP, so the test waits until the decoded bitmap has the expected
		// width of 90.
		until(() -> {
			Drawable d = shown.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 90;
		});
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(60, bitmap.getHeight());
		// The centre pixel at (45, 30) is checked within ranges, since JPEG compression shifts
		// colours slightly.
		int px = bitmap.getPixel(45, 30);
		assertTrue(Color.blue(px) > 200 && Color.red(px) < 60 && Color.green(px) < 60);

		View video = row(LIGHTS);
		// An mp4 name marks the row as a video, which shows the play overlay.
		assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlayButton).getVisibility());
		video.findViewById(R.id.imgIssueList).performClick();
		// A video opens no preview but a view intent for the file's URL with a video MIME type,
		// for whatever player is installed.
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(server.baseUrl() + "imagesuploaded/1_lights.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
	}
}
