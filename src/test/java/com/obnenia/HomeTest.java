/*
 * Logs in through the shared helpers, seeds the server with addIssue and raw SQL, and compares
 * Home's lists with the server's rows. rows reads each list row through the adapter, and titles
 * queries the server in the same newest-first order, so one equality checks both content and
 * order. Paging is driven by calling the list's scroll listener directly. The drawer's slide is
 * driven by advancing the clock and drawing the window.
 */
package com.obnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;
import com.obnenia.home.NotificationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J6, J14, J15, J30, J31: Home's drawer, the issue feed with paging, My Issues, delete, logout and exit. */
public class HomeTest extends AppTestBase {

	private static final String RAVI = "9876543210", AMIT = "9876501234";

	private static ListView list(HomeActivity home) {
		return home.findViewById(R.id.create_issue_list);
	}

	/** The text of view id in every issue row the list shows. */
	private static List<String> rows(HomeActivity home, int id) {
		ListView list = list(home);
		List<String> out = new ArrayList<>();
		// getCount includes footer views, so they are subtracted: 16 issue rows plus a footer give
		// a count of 17, and 16 rows are read.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			out.add(text(row(list, i), id));
		return out;
	}

	/** The drawer's labels as its rows show them. */
	private static List<String> labels(HomeActivity home) {
		ListView drawer = home.findViewById(R.id.left_drawer);
		List<String> out = new ArrayList<>();
		// Row 0 is the user's name, shown with a leading space.
		for (int i = 0; i < drawer.getCount(); i++)
			out.add(text(row(drawer, i), R.id.txt_person_name));
		return out;
	}

	private static String title(HomeActivity home) {
		// The title sits in the window's title bar, outside the content view, hence getWindow.
		return text(home.getWindow().findViewById(R.id.txttillte));
	}

	/** The user scrolls the list until its last row shows. */
	private static void scrollToEnd(HomeActivity home) {
		ListView list = list(home);
		// The listener is a private field, so reflection reads it; calling it directly takes the
		// place of real scrolling.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		// A first visible row of count-3 with 3 visible ends at the last row: with 10 rows, rows
		// 7, 8 and 9 show.
		l.onScroll(list, list.getCount() - 3, 3, list.getCount());
		settle();
	}

	private List<String> titles(String where, Object... args) throws Exception {
		List<String> out = new ArrayList<>();
		// Newest first, with id breaking ties, the order the feed is expected to use.
		for (Map<String, Object> r : server.query("SELECT title FROM issue WHERE " + where
				+ " ORDER BY created_date DESC, id DESC", args))
			out.add((String) r.get("title"));
		return out;
	}

	private long addIssue(long user, int ward, String title, String when) throws Exception {
		// The ward row supplies the issue's state, city and legislative ids; the returned id is
		// the new issue's.
		return server.insert("INSERT INTO issue (user_id, category_id, title, state_id, city_id, legislative_id, ward_no,"
				+ " created_date) SELECT ?, 1, ?, state_id, c_id, l_id, ward_id, ? FROM ward WHERE ward_id = ?",
				user, title, java.sql.Timestamp.valueOf(when), ward);
	}

	@Test
	public void citizenHomeShowsDrawerAndTheIssuesOfTheArea() throws Exception {
		// A vote on issue 1 and two comments on issue 2 give the counts expected below.
		server.update("INSERT INTO issue_like (issue_id, user_id) VALUES (1, 2)");
		server.update("INSERT INTO issue_comment (issue_id, user_id, comment) VALUES (2, 2, 'On it'), (2, 1, 'Thanks')");
		HomeActivity home = home(RAVI, "ravi1234");

		assertEquals(List.of(" Ravi Kumar", "Issues List", "My Issues", "Edit Profile", "Create Issue", "My Friends",
				"Follow Leaders", "Leader Rating", "Settings", "Share Janta Choupal with friends", "Help", "FeedBack",
				"Logout"), labels(home));
		View handle = home.findViewById(R.id.handles);
		// Whatever the window has focused, possibly nothing, becomes the activity's focus before
		// the handle is clicked.
		shadowOf(home).setCurrentFocus(home.getWindow().getDecorView().findFocus());
		handle.performClick();
		assertEquals(View.GONE, handle.getVisibility());

		assertEquals("Issue List", title(home));
		assertEquals(titles("ward_no = 1"), rows(home, R.id.txttitleIssue));
		// Ward 1 holds four issues here, and all of them show.
		assertEquals(List.of("Amit Dubey", "Ravi Kumar", "Ravi Kumar", "Ravi Kumar"), rows(home, R.id.txtListPersonName));
		assertEquals(List.of("0 Vote", "0 Vote", "0 Vote", "1 Vote"), rows(home, R.id.txtListLike));
		assertEquals(List.of("0 Comment", "0 Comment", "2 Comment", "0 Comment"), rows(home, R.id.txtListComment));
		assertEquals(List.of("Ward No:-1", "Ward No:-1", "Ward No:-1", "Ward No:-1"), rows(home, R.id.ward));
		// The first row is the leader's view, labelled with the creator's role.
		assertEquals("View Created by:-PARSHAD", rows(home, R.id.asignedto).get(0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextTenUntilNoneAreLeft() throws Exception {
		// Values of i from 1 to 12 give days 11 to 22, so later extras sort first; with ward 1's
		// four existing issues, 16 exist in all.
		for (int i = 1; i <= 12; i++)
			addIssue(1, 1, "Extra issue " + i, "2024-04-" + (10 + i) + " 10:00:00");
		HomeActivity home = home(RAVI, "ravi1234");
		List<String> all = titles("ward_no = 1");
		assertEquals(all.subList(0, 10), rows(home, R.id.txttitleIssue));

		// The first page showed 10; this scroll loads the other 6 and leaves no footer.
		scrollToEnd(home);
		assertEquals(all, rows(home, R.id.txttitleIssue));
		assertEquals(0, list(home).getFooterViewsCount());
		// A scroll with nothing left adds one footer and no rows.
		scrollToEnd(home);
		assertEquals(all, rows(home, R.id.txttitleIssue));
		assertEquals(1, list(home).getFooterViewsCount());
	}

	@Test
	public void leaderHomeShowsTheLeaderDrawerAndTheViewListOfTheArea() throws Exception {
		// shared with everyone: in every citizen's feed, but outside the leader's ward
		long far = addIssue(1, 8, "Flooded underpass", "2024-05-01 10:00:00");
		server.update("INSERT INTO share (issue_id, user_id, shareto) VALUES (?, 1, 'public')", far);
		HomeActivity home = home(AMIT, "leader1234");

		assertEquals(List.of(" Amit Dubey", "View List", "My Views", "Create Views", "My Friends", "Leader Rating",
				"Settings", "Share Janta Choupal with friends", "Help", "Logout"), labels(home));
		assertEquals("View List", title(home));
		assertEquals(titles("ward_no = 1"), rows(home, R.id.txttitleIssue));
	}

	@Test
	public void anAreaWithoutIssuesSaysNoIssuesFound() throws Exception {
		// A user in another state, city and ward, where no issue exists.
		server.insert("INSERT INTO users (name, lastname, email, mobile_no, password, age, state_id, city_id,"
				+ " legislative_id, ward_no) VALUES ('Asha', 'Patil', 'asha@example.com', '9822000000', 'asha1234',"
				+ " 30, 2, 5, 7, 12)");
		HomeActivity home = home("9822000000", "asha1234");
		TextView none = home.findViewById(R.id.noissues);
		assertEquals(0, rows(home, R.id.txttitleIssue).size());
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No issues found !", none.getText().toString());
	}

	@Test
	public void myIssuesListsOnlyTheUsersOwnAndItsBellOpensNotifications() throws Exception {
		// User 2's issue in ward 1 must not appear in user 1's My Issues.
		addIssue(2, 1, "Ward meeting on Friday", "2024-04-01 10:00:00");
		HomeActivity home = home(RAVI, "ravi1234");
		// Index 2 is "My Issues".
		drawer(home, 2);
		assertEquals("My Issue List", title(home));
		assertEquals(titles("user_id = 1"), rows(home, R.id.txttitleIssue));

		// Clears earlier starts so that the next one read is the bell's.
		shadowOf(home).clearNextStartedActivities();
		home.getWindow().findViewById(R.id.btnNotification).performClick();
		assertEquals("Notification", ShadowToast.getTextOfLatestToast());
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletingFromMyIssuesRemovesTheIssueFromListAndServer() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		drawer(home, 2);
		String first = rows(home, R.id.txttitleIssue).get(0);
		ListView list = list(home);
		row(list, 0).findViewById(R.id.editissue).performClick();
		Dialog dialog = latestDialog();
		assertEquals("My Issue !", text(dialog.findViewById(R.id.txtTitle)));
		assertEquals("Do you want to remove this issue !", text(dialog.findViewById(R.id.txtexit)));
		dialog.findViewById(R.id.btnexitDone).performClick();
		settle();

		assertEquals(0, server.count("SELECT COUNT(*) FROM issue WHERE title = ?", first));
		assertEquals(titles("user_id = 1"), rows(home, R.id.txttitleIssue));
		// User 1 had three issues and one is gone.
		assertEquals(2, rows(home, R.id.txttitleIssue).size());
	}

	@Test
	public void logoutBlanksTheLoginAndOpensBase() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		shadowOf(home).clearNextStartedActivities();
		// Index 12 is "Logout", the last row.
		drawer(home, 12);
		latestDialog().findViewById(R.id.btnLogoutDone).performClick();

		SharedPreferences image = home.getSharedPreferences("Image", Context.MODE_PRIVATE);
		assertEquals("", image.getString("LoginEmail", null));
		assertEquals("", image.getString("LoginPassword", null));
		// Logout blanks only the login fields; the stored user id stays.
		assertEquals("1", image.getString("UserId", null));
		Intent base = shadowOf(home).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), base.getComponent().getClassName());
		assertTrue((base.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backOpensTheExitDialogWhereCancelStaysAndDoneLeaves() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		shadowOf(home).clearNextStartedActivities();
		home.onBackPressed();
		Dialog exit = latestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btnexitcancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		latestDialog().findViewById(R.id.btnexitDone).performClick();
		// Done sends the user to the home screen and finishes Home.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}

	// ------------------------------------------------------------------ failed replies, paging beside row actions

	@Test
	public void aFailedReplyOnEitherListShowsTheNetworkPopup() throws Exception {
		HomeActivity home = home(RAVI, "ravi1234");
		// Screens 1 and 2 are "Issues List" and "My Issues".
		for (int screen : new int[] {1, 2}) {
			// Each list loads from the real server before the address is broken, so only the vote
			// fails.
			WebserviceHelper.WEBSERVICE_URL = server.baseUrl();
			drawer(home, screen);
			shadowOf(home).clearNextStartedActivities();
			WebserviceHelper.WEBSERVICE_URL = "http://localhost:1/webservice/"; // nothing answers there
			row(list(home), 0).findViewById(R.id.btnListlike).performClick();
			settle();
			assertEquals(NetworkPopupActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aVoteWhileTheNextPageLoadsKeepsThePageAndTheVote() throws Exception {
		for (int i = 1; i <= 12; i++)
			addIssue(1, 1, "Extra issue " + i, "2024-04-" + (10 + i) + " 10:00:00");
		HomeActivity home = home(RAVI, "ravi1234");
		ListView list = list(home);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, list.getCount() - 3, 3, list.getCount()); // the next page is on its way
		// The vote is sent before the page's reply is settled; settle then delivers both replies.
		row(list, 0).findViewById(R.id.btnListlike).performClick();
		settle();
		assertEquals(titles("ward_no = 1"), rows(home, R.id.txttitleIssue));
		assertEquals("1 Vote", rows(home, R.id.txtListLike).get(0));
	}

	@Test
	public void closingTheCommentAndShareDialogsUnsentKeepsPagingWorking() throws Exception {
		// 17 extras plus ward 1's four make 21: the first scroll shows 20 and the second adds the
		// last one.
		for (int i = 1; i <= 17; i++)
			addIssue(1, 1, "Extra issue " + i, "2024-04-" + (10 + i) + " 10:00:00");
		HomeActivity home = home(RAVI, "ravi1234");
		row(list(home), 0).findViewById(R.id.btnListCommnet).performClick();
		Dialog comment = latestDialog();
		// The comment field holds focus when cancel is clicked, as it would after typing.
		shadowOf(home).setCurrentFocus(comment.findViewById(R.id.edtProfileChangeLastName));
		comment.findViewById(R.id.btncancel).performClick();
		scrollToEnd(home);
		assertEquals(20, rows(home, R.id.txttitleIssue).size());

		row(list(home), 0).findViewById(R.id.share).performClick();
		// Back closes the share dialog without sending.
		latestDialog().onBackPressed();
		scrollToEnd(home);
		assertEquals(titles("ward_no = 1"), rows(home, R.id.txttitleIssue));
	}

	/** J6: with no view focused, the drawer handle and the title's back button each open the drawer. */
	@Test
	public void handleAndTitleBackOpenTheDrawerWithNothingFocused() {
		HomeActivity home = home(RAVI, "ravi1234");
		DrawerLayout layout = home.findViewById(R.id.drawer_layout);
		View drawer = home.findViewById(R.id.left_drawer), handle = home.findViewById(R.id.handles);
		// The test relies on no view having focus.
		assertNull(home.getCurrentFocus());
		handle.performClick();
		slide(home);
		assertEquals(View.GONE, handle.getVisibility());
		assertTrue(layout.isDrawerOpen(drawer));

		layout.closeDrawer(drawer);
		slide(home);
		assertFalse(layout.isDrawerOpen(drawer));
		// Shown again so that the next check proves the title button hides it too.
		handle.setVisibility(View.VISIBLE);
		assertNull(home.getCurrentFocus());
		home.getWindow().findViewById(R.id.imgbuttontitle).performClick();
		slide(home);
		assertEquals(View.GONE, handle.getVisibility());
		assertTrue(layout.isDrawerOpen(drawer));
	}

	/** Lets the drawer's slide run to its end: time passes and the screen is drawn, as a device does. */
	private static void slide(HomeActivity home) {
		View screen = home.getWindow().getDecorView();
		// A canvas the size of the window; drawing into it lets the drawer compute each step of
		// its slide.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Two rounds, each of one second of clock followed by one draw.
		for (int frame = 0; frame < 2; frame++) {
			wait(1000);
			screen.draw(canvas);
		}
		settle();
	}
}
