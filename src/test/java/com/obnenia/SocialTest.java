/*
 * Runs the app's social journeys end to end under Robolectric. Each test seeds server rows with
 * user(), request() or follow(), logs in through login() and opens a Home drawer entry by its
 * position. It then clicks through widgets and dialogs and checks both what the screens show and
 * what the server stored. Seeding comes before login so the app's first loads already see the
 * rows, and clicks that start server work are followed by settle() before anything is asserted.
 * homeController and firstRunDone are the only state the helpers share, and both last one test,
 * since JUnit makes a fresh instance for each test method.
 */
package com.obnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obnenia.home.AppsUserActivity;
import com.obnenia.home.CapturePhotoActivity;
import com.obnenia.home.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** J18-J23: profile, friends, friend requests, leader rating and following leaders, through Home's drawer. */
public class SocialTest extends AppTestBase {

	/**
	 * RAVI and RAVI_PW log in as the user with id 1, whose stored profile j18 checks; PW is the
	 * password every user() gets.
	 */
	private static final String RAVI = "9876543210", RAVI_PW = "ravi1234", PW = "pass1234";
	/**
	 * Second arguments to drawer(), picking the Edit Profile, My Friends, Follow Leaders and
	 * Leader Rating entries.
	 */
	private static final int EDIT_PROFILE = 3, MY_FRIENDS = 5, FOLLOW_LEADERS = 6, LEADER_RATING = 7;
	/**
	 * Makes login() run the first-run setup once per test, even when a test logs in twice, as j21
	 * does.
	 */
	private boolean firstRunDone;
	/**
	 * Replaced by every login(), so it always drives the latest Home; the photo test restarts and
	 * resumes it.
	 */
	private ActivityController<HomeActivity> homeController;

	// ------------------------------------------------------------------ J18

	@Test
	public void j18EditProfileShowsAndStoresNameAndAge() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, EDIT_PROFILE);
		EditText first = home.findViewById(R.id.edtProfileChangeFirstName), age = home.findViewById(R.id.edtProfileChangeAge);
		// The profile shows Ravi's stored first name, last name, age, state, city, legislative
		// area and ward, in that order.
		assertEquals(Arrays.asList("Ravi", "Kumar", "32", "Madhya Pradesh", "Bhopal", "Bhopal South-West", "1"),
				Arrays.asList(text(first), text(home.findViewById(R.id.edtProfileChangeLastName)), text(age),
						text(home.findViewById(R.id.txtProfileState)), text(home.findViewById(R.id.txtProfileCity)),
						text(home.findViewById(R.id.txtProfileLegislative)), text(home.findViewById(R.id.edtProfileChangeWardno))));
		// Each edit button is clicked before its field is set, in the order a user takes on the
		// screen.
		home.findViewById(R.id.btnEditFirstName).performClick();
		first.setText("Ravindra");
		home.findViewById(R.id.btnEditAge).performClick();
		age.setText("33");
		// Focus goes to the age field, the last one typed in.
		update(home, age);
		assertEquals("Profile updated successfully !", ShadowToast.getTextOfLatestToast());
		// One query joins name and age, so a single string checks both changes.
		assertEquals("Ravindra 33", server.one("SELECT name || ' ' || age AS v FROM users WHERE id = 1").get("v"));
	}

	@Test
	public void profileRefusesAnAgeUnder18() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, EDIT_PROFILE);
		home.findViewById(R.id.btnEditAge).performClick();
		EditText age = home.findViewById(R.id.edtProfileChangeAge);
		// 17 is one below the smallest accepted age.
		age.setText("17");
		update(home, age);
		// The refusal shows as the field's error; String.valueOf turns the CharSequence into a
		// String for the comparison.
		assertEquals("Age must be 18+", String.valueOf(age.getError()));
		// count() here reads the age column itself, so 32 means the row kept its old age.
		assertEquals(32L, server.count("SELECT age FROM users WHERE id = 1"));
	}

	/** J17 then J18: the camera's photo is uploaded with the update and User_Image names the configured service. */
	@Test
	public void j18NewPhotoIsUploadedAndServed() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, EDIT_PROFILE);
		// Tapping the profile picture opens CapturePhotoActivity over Home.
		CapturePhotoActivity capture = openCapture(homeController, home.findViewById(R.id.imgprofileperson));
		capture.findViewById(R.id.btnCaptureCamera).performClick();
		// No camera runs: the test takes the intent the capture screen started and plays the
		// camera's part itself.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo goes to the path EXTRA_OUTPUT asks for, where a camera app would write it.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A black 64 by 64 JPEG is enough; its bytes are compared later with what the server
		// serves.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// RESULT_OK comes with no data intent, since the photo already sits at the EXTRA_OUTPUT
		// path.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
		homeController.restart().resume(); // back on Home, which reopens Edit Profile with the photo
		settle();
		// No field was edited, so the photo is the only change this update carries.
		update(home, home.findViewById(R.id.edtProfileChangeFirstName));
		assertEquals("Profile updated successfully !", ShadowToast.getTextOfLatestToast());
		String name = (String) server.one("SELECT image_name FROM users WHERE id = 1").get("image_name");
		// The stored name must start with user id 1 and an underscore and end in .jpg; the name
		// itself is the failure message.
		assertTrue(name, name.matches("1_.*\\.jpg"));
		// Home keeps the served address in the Image preferences under User_Image.
		String url = home.getSharedPreferences("Image", 0).getString("User_Image", null);
		assertEquals(server.baseUrl() + "imagesuploaded/" + name, url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			// Fetching that address must return exactly the bytes written at the camera's output
			// path.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	// ------------------------------------------------------------------ J19

	@Test
	public void j19MyFriendsListsAcceptedFriendsAndSearchFiltersByName() throws Exception {
		// Sita's area ids 1, 2, 3, 5 and Mohan's 2, 5, 7, 11 show below as Indore, Madhya Pradesh
		// and Pune, Maharashtra.
		long sita = user("Sita", "Verma", 1, 2, 3, 5), mohan = user("Mohan", "Patil", 2, 5, 7, 11);
		// A friendship counts in either direction: Ravi sent Sita's request and Mohan sent his,
		// while Gita's pending request must not list her.
		request(1, sita, "accepted");
		request(mohan, 1, "accepted");
		request(user("Gita", "Rao", 1, 1, 1, 1), 1, "pending");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		ListView list = home.findViewById(R.id.lstFriendsList);
		// Mohan is expected first, though Sita was added first.
		assertEquals(Arrays.asList("Mohan Patil|Pune, Maharashtra", "Sita Verma|Indore, Madhya Pradesh"),
				rows(list, R.id.txtfreindsetting, R.id.location));
		EditText search = home.findViewById(R.id.edtFreindsSearch);
		// "sI" matches Sita Verma in mixed case and not Mohan Patil, so the search ignores case.
		search.setText("sI");
		assertEquals(Arrays.asList("Sita Verma"), rows(list, R.id.txtfreindsetting));
		// No friend's name contains x, so the list empties and the nouser text shows.
		search.setText("x");
		assertEquals(View.VISIBLE, home.findViewById(R.id.nouser).getVisibility());
	}

	@Test
	public void removingAFriendAsksThenDropsThemAndNoFriendShowsThePopup() throws Exception {
		request(1, user("Sita", "Verma", 1, 1, 1, 1), "accepted");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		// Row 0 is Sita, the only friend.
		row(home.findViewById(R.id.lstFriendsList), 0).findViewById(R.id.imgfreindsdelete).performClick();
		Dialog ask = latestDialog();
		assertEquals("Remove Friend|Are you sure you want to remove this friend",
				text(ask.findViewById(R.id.txtTitle)) + "|" + text(ask.findViewById(R.id.txtexit)));
		ask.findViewById(R.id.btnexitDone).performClick();
		settle();
		// Confirming deletes the single accepted request row, which was the whole friendship.
		assertEquals(0, server.count("SELECT COUNT(*) FROM friend_request"));
		// With the last friend gone, the app opens its no-friend popup.
		assertEquals("Friends|You have no friend yet", text(latestDialog().findViewById(R.id.txtutilitytitle)) + "|"
				+ text(latestDialog().findViewById(R.id.txtmsg)));
	}

	// ------------------------------------------------------------------ J20

	@Test
	public void j20AllAppUsersAreListedAndDoneSendsTheTickedRequests() throws Exception {
		// Sita is in state 2, not Ravi's, yet All app user still lists her.
		user("Sita", "Verma", 2, 4, 5, 8);
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		// Ravi has no friends, so My Friends first opens the no-friend popup, which is dismissed
		// here.
		latestDialog().findViewById(R.id.btnok).performClick(); // no friend yet
		AppsUserActivity users = findUsers(home, "All app user");
		ListView list = users.findViewById(R.id.lstAppsUserList);
		// Ravi himself is left out of his own list.
		assertEquals(Arrays.asList("Amit Dubey", "Sita Verma"), rows(list, R.id.txtappusersetting));
		row(list, 0).findViewById(R.id.imgbtnappuseradd).performClick();
		row(list, 1).findViewById(R.id.imgbtnappuseradd).performClick();
		users.findViewById(R.id.btnAppsUserDone).performClick();
		settle();
		assertEquals("Request send successfully ", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.count("SELECT COUNT(*) FROM friend_request WHERE from_user_id = 1 AND status = 'pending'"));
		// Users just sent a request drop out of the list, which is left empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void stateAndWardUsersLeaveOutOtherAreasAndFriendsAndDoneNeedsATick() throws Exception {
		// Sita shares Ravi's state and ward ids 1, 1, 1, 1, Gita shares only the state, Mohan
		// neither, and Kiran shares both but is already a friend.
		user("Sita", "Verma", 1, 1, 1, 1);
		user("Gita", "Rao", 1, 2, 3, 5);
		user("Mohan", "Patil", 2, 5, 7, 11);
		request(user("Kiran", "Das", 1, 1, 1, 1), 1, "accepted");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		AppsUserActivity users = findUsers(home, "My state user");
		// Mohan is left out for his state and Kiran for being a friend.
		assertEquals(Arrays.asList("Amit Dubey", "Gita Rao", "Sita Verma"),
				rows(users.findViewById(R.id.lstAppsUserList), R.id.txtappusersetting));
		users = findUsers(home, "Ward user");
		// Ward users also drop Gita, whose ward is 5.
		assertEquals(Arrays.asList("Amit Dubey", "Sita Verma"), rows(users.findViewById(R.id.lstAppsUserList), R.id.txtappusersetting));
		// Done with nothing ticked gives a toast and leaves only Kiran's request in the table.
		users.findViewById(R.id.btnAppsUserDone).performClick();
		assertEquals("Please select friends", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.count("SELECT COUNT(*) FROM friend_request"));
	}

	// ------------------------------------------------------------------ J21

	@Test
	public void j21AcceptingARequestMakesBothFriends() throws Exception {
		// Ravi asks Sita, the first user added, whose mobile is therefore 9000000000.
		request(1, user("Sita", "Verma", 1, 1, 1, 1), "pending");
		HomeActivity home = login("9000000000", PW);
		// requestcount is a static field of HomeActivity, read from the class and not from the
		// home instance.
		assertEquals("1", text(HomeActivity.requestcount));
		assertEquals(View.VISIBLE, HomeActivity.requestcount.getVisibility());
		Dialog requests = openRequests();
		assertEquals("Friends Request", text(requests.findViewById(R.id.txtDailog)));
		ListView list = requests.findViewById(R.id.addfriends);
		assertEquals(Arrays.asList("Ravi Kumar"), rows(list, R.id.txtappusersetting));
		row(list, 0).findViewById(R.id.imgbtnappuseradd).performClick();
		// btnAddFriend accepts the ticked requests.
		requests.findViewById(R.id.btnAddFriend).performClick();
		settle();
		assertEquals("friend request has been accepted !!", ShadowToast.getTextOfLatestToast());
		// The requests dialog closes once they are accepted.
		assertFalse(requests.isShowing());
		drawer(home, MY_FRIENDS);
		assertEquals(Arrays.asList("Ravi Kumar"), rows(home.findViewById(R.id.lstFriendsList), R.id.txtfreindsetting));
		// Logging in as Ravi now checks the other side; firstRun is not repeated.
		home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		assertEquals(Arrays.asList("Sita Verma"), rows(home.findViewById(R.id.lstFriendsList), R.id.txtfreindsetting));
	}

	@Test
	public void acceptingWithNoneTickedAsksToSelect() throws Exception {
		request(1, user("Sita", "Verma", 1, 1, 1, 1), "pending");
		login("9000000000", PW);
		// Add is clicked with the only request left unticked.
		openRequests().findViewById(R.id.btnAddFriend).performClick();
		settle();
		assertEquals("Please selct at least one friend", ShadowToast.getTextOfLatestToast());
		// Nothing changed: the request is still pending.
		assertEquals(1, server.count("SELECT COUNT(*) FROM friend_request WHERE status = 'pending'"));
	}

	// ------------------------------------------------------------------ J22

	@Test
	public void j22LeaderRatingListsTheAreasLeadersWithCountedFollows() throws Exception {
		long sita = user("Sita", "Verma", 1, 1, 1, 1), mohan = user("Mohan", "Patil", 2, 5, 7, 11);
		// Leader 5 gets follows from Ravi and Sita and a dislike from Mohan; leader 6 gets Ravi's
		// dislike.
		follow(1, 5, "f");
		follow(sita, 5, "f");
		follow(mohan, 5, "d");
		follow(1, 6, "d");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, LEADER_RATING);
		// The leaders dialog starts on the user's state.
		assertEquals("Madhya Pradesh", text(latestDialog().findViewById(R.id.txtFollowState)));
		chooseLeaders("Bhopal", "MLA");
		// Counts cover all users: leader 5 shows 2 followers and 1 dislike, Mohan's counting
		// though his state is 2, and leader 6 shows 0 and 1.
		assertEquals(Arrays.asList("Rajesh Mishra|9800000005, Bhopal|Followers (2)|Dislikes (1)",
				"Meena Chouhan|9800000006, Bhopal|Followers (0)|Dislikes (1)"),
				rows(home.findViewById(R.id.lstLeaders), R.id.leadername, R.id.leadertype, R.id.follows, R.id.dislike));
	}

	@Test
	public void sendWithNoCategoryAsksForOne() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, LEADER_RATING);
		Dialog choose = latestDialog();
		// null skips the category picker, so Send goes without a category.
		chooseLeaders("Bhopal", null);
		assertEquals("Select category", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the leaders dialog open.
		assertTrue(choose.isShowing());
	}

	// ------------------------------------------------------------------ J23

	@Test
	public void j23FollowAndDislikeAreStoredAndCountedByLeaderRating() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		// The second pass dislikes the same leader Ravi followed in the first.
		for (String kind : new String[] {"follow", "dislike"}) {
			drawer(home, FOLLOW_LEADERS);
			chooseLeaders("Bhopal", "MLA");
			ListView list = home.findViewById(R.id.followLeadersList);
			assertEquals(Arrays.asList("Rajesh Mishra|9800000005, Bhopal", "Meena Chouhan|9800000006, Bhopal"),
					rows(list, R.id.leadername, R.id.leadertype));
			row(list, 0).findViewById(R.id.imgbtnappuseradd).performClick();
			// Row 0, Rajesh Mishra, is leader 5.
			home.findViewById(kind.equals("follow") ? R.id.follow : R.id.dislike).performClick();
			settle();
			// The stored kind is the first letter of the action: "f" for follow, "d" for dislike.
			assertEquals(kind.substring(0, 1), server.one("SELECT kind FROM follow WHERE user_id = 1 AND leader_id = 5").get("kind"));
			// Still one row after the dislike, so it replaced the follow instead of adding a
			// second row.
			assertEquals(1, server.count("SELECT COUNT(*) FROM follow"));
			drawer(home, LEADER_RATING);
			chooseLeaders("Bhopal", "MLA");
			// get(0) is Rajesh Mishra's row: 1 follower after the follow, then 0 followers and 1
			// dislike after the dislike.
			assertEquals(kind.equals("follow") ? "Followers (1)|Dislikes (0)" : "Followers (0)|Dislikes (1)",
					rows(home.findViewById(R.id.lstLeaders), R.id.follows, R.id.dislike).get(0));
		}
	}

	@Test
	public void followWithNoneTickedAsksForALeader() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, FOLLOW_LEADERS);
		chooseLeaders("Bhopal", "MLA");
		home.findViewById(R.id.follow).performClick();
		// With no leader ticked, Follow only warns and stores nothing.
		assertEquals("Please select at least one leader", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("SELECT COUNT(*) FROM follow"));
	}

	// ------------------------------------------------------------------ helpers

	/** J1 (once, choosing Madhya Pradesh) then J4: logs in through LoginActivity and opens Home. */
	private HomeActivity login(String mobile, String password) {
		// firstRun picks Madhya Pradesh, the state the expected profile and leader lists assume.
		if (!firstRunDone) {
			firstRun("Madhya Pradesh");
			firstRunDone = true;
		}
		// The activity logIn returns is handed to nextController to get Home's controller.
		homeController = nextController(logIn(mobile, password), HomeActivity.class);
		return homeController.get();
	}

	/** A citizen signed up at the stand-in, mobile 900000000n, password PW; returns the id. */
	private long user(String name, String lastname, int state, int city, int legislative, int ward) throws Exception {
		// The mobile comes from the user count before the insert: with two users present, the
		// first one added gets 9000000000 and the next 9000000001, which j21 relies on to log in
		// as Sita.
		long n = server.count("SELECT COUNT(*) FROM users");
		// Users of one name would share an email, so the namesake tests change the first one's
		// email before adding the second.
		return server.insert("INSERT INTO users (name, lastname, email, mobile_no, password, age, state_id, city_id,"
				+ " legislative_id, ward_no) VALUES (?, ?, ?, ?, ?, 30, ?, ?, ?, ?)", name, lastname,
				name.toLowerCase() + "@example.com", "900000000" + (n - 2), PW, state, city, legislative, ward);
	}

	/**
	 * status is stored as given, "pending" or "accepted" in these tests.
	 */
	private void request(long from, long to, String status) throws Exception {
		server.insert("INSERT INTO friend_request (from_user_id, to_user_id, status) VALUES (?, ?, ?)", from, to, status);
	}

	/**
	 * kind is "f" or "d", the codes j23 reads back after a follow or a dislike.
	 */
	private void follow(long user, long leader, String kind) throws Exception {
		server.update("INSERT INTO follow (user_id, leader_id, kind) VALUES (?, ?, ?)", user, leader, kind);
	}

	/** Friend List's add button, then the user-type item: the users screen it opens. */
	private static AppsUserActivity findUsers(HomeActivity home, String type) {
		// btnAddFriends, like btnRefresh, is a static field of HomeActivity, so it is clicked
		// without the home instance.
		HomeActivity.btnAddFriends.performClick();
		// type must be the item's exact text, such as "All app user", "My state user" or "Ward
		// user".
		pick(latestDialog().findViewById(R.id.title_issue), type);
		settle();
		// next returns the activity Home started, the users screen.
		return next(home, AppsUserActivity.class);
	}

	/** The title-bar refresh button: the friend-request dialog it opens. */
	private static Dialog openRequests() {
		HomeActivity.btnRefresh.performClick();
		settle();
		return latestDialog();
	}

	/** In the open leaders dialog: constituency, category (none when null), then Send. */
	private static void chooseLeaders(String city, String category) {
		// The leaders dialog is held in choose because latestDialog gives the city and category
		// pickers once they open; the category field and Send are clicked on choose.
		Dialog choose = latestDialog();
		choose.findViewById(R.id.txtFollowCity).performClick();
		pick(latestDialog().findViewById(R.id.lstCitySearchList), city);
		settle();
		if (category != null) {
			choose.findViewById(R.id.txtFollowCategory).performClick();
			pick(latestDialog().findViewById(R.id.title_issue), category);
			settle();
		}
		choose.findViewById(R.id.btnFollwerSend).performClick();
		settle();
	}

	private static void update(HomeActivity home, View typedIn) {
		// Focus goes to the field last typed in, as after typing;
		// j18UpdateReleasesItsWakeLockAndNeedsNoFocusedField shows Update also works with no
		// focus.
		shadowOf(home).setCurrentFocus(typedIn);
		home.findViewById(R.id.btnProfileUpdate).performClick();
		settle();
	}

	/** Each row's texts of the given views, joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<>();
		// Walks the adapter's items, not the drawn children, so rows off screen count too; tests
		// that check what is drawn use getChildCount instead.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// For example, leadername and leadertype give "Rajesh Mishra|9800000005, Bhopal".
			for (int id : ids)
				sb.append(sb.length() == 0 ? "" : "|").append(text(row(list, i), id));
			out.add(sb.toString());
		}
		return out;
	}

	/** The wake lock an update takes is let go on a false and on a true reply; Update works with no field focused. */
	@Test
	public void j18UpdateReleasesItsWakeLockAndNeedsNoFocusedField() throws Exception {
		user("Sita", "Verma", 1, 1, 1, 1);
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, EDIT_PROFILE);
		// The lock is read once here and checked after each of the two replies.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		home.findViewById(R.id.btnEditEmailId).performClick();
		EditText email = home.findViewById(R.id.edtProfileChangeEmailId);
		email.setText("sita@example.com");
		update(home, email);
		// Because the email belongs to Sita, the refused update opens a screen titled Edit Profile
		// !! instead of showing a toast.
		assertEquals("Edit Profile !!", shadowOf(home).getNextStartedActivity().getStringExtra("utilityTitle"));
		assertFalse(lock.isHeld());

		email.setText("ravi.k@example.com");
		// The second update goes with no field focused.
		shadowOf(home).setCurrentFocus(null);
		home.findViewById(R.id.btnProfileUpdate).performClick();
		settle();
		assertEquals("Profile updated successfully !", ShadowToast.getTextOfLatestToast());
		assertEquals("ravi.k@example.com", server.one("SELECT email FROM users WHERE id = 1").get("email"));
		assertFalse(lock.isHeld());
	}

	// ------------------------------------------------------------------ searches, namesakes, reloads

	@Test
	public void friendSearchPastTheLastMatchEmptiesTheList() throws Exception {
		request(1, user("Sita", "Verma", 1, 2, 3, 5), "accepted");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		// Si matches Sita, then Six matches nobody, with a frame drawn after each.
		typeSlowly(home.findViewById(R.id.edtFreindsSearch), "Si", "Six");
		// getChildCount counts drawn rows, so it catches rows still on screen from the earlier
		// match.
		assertEquals(0, ((ListView) home.findViewById(R.id.lstFriendsList)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nouser).getVisibility());
	}

	@Test
	public void leaderSearchesPastTheLastMatchEmptyTheLists() throws Exception {
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, LEADER_RATING);
		chooseLeaders("Bhopal", "MLA");
		// R matches Rajesh Mishra; Rx matches nobody.
		typeSlowly(home.findViewById(R.id.edtleaderSearch), "R", "Rx");
		assertEquals(0, ((ListView) home.findViewById(R.id.lstLeaders)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nouser).getVisibility());

		drawer(home, FOLLOW_LEADERS);
		chooseLeaders("Bhopal", "MLA");
		// M matches both leaders; Mx matches nobody.
		typeSlowly(home.findViewById(R.id.edtleaderSearch), "M", "Mx");
		assertEquals(0, ((ListView) home.findViewById(R.id.followLeadersList)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nouser).getVisibility());
	}

	@Test
	public void removingTheSecondOfTwoNamesakeFriendsRemovesThatOne() throws Exception {
		long indore = user("Sita", "Verma", 1, 2, 3, 5);
		// The first Sita gets her own email before the second is added.
		server.update("UPDATE users SET email = 'sita.v@example.com' WHERE id = ?", indore);
		long pune = user("Sita", "Verma", 2, 5, 7, 11);
		request(1, indore, "accepted");
		request(1, pune, "accepted");
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		ListView list = home.findViewById(R.id.lstFriendsList);
		// Row 1 is the Pune Sita, row 0 the Indore one.
		assertEquals("Sita Verma|Pune, Maharashtra", rows(list, R.id.txtfreindsetting, R.id.location).get(1));
		row(list, 1).findViewById(R.id.imgfreindsdelete).performClick();
		latestDialog().findViewById(R.id.btnexitDone).performClick();
		settle();
		// Only the Pune Sita's friendship is gone.
		assertEquals(1, server.count("SELECT COUNT(*) FROM friend_request WHERE to_user_id = ?", indore));
		assertEquals(0, server.count("SELECT COUNT(*) FROM friend_request WHERE to_user_id = ?", pune));
		assertEquals(Arrays.asList("Sita Verma|Indore, Madhya Pradesh"), rows(list, R.id.txtfreindsetting, R.id.location));
	}

	/** J21 then J6: the issue list, emptied for its reload, shows no row of the old list meanwhile. */
	@Test
	public void acceptingARequestEmptiesTheShownIssuesUntilTheyReload() throws Exception {
		request(1, user("Sita", "Verma", 1, 1, 1, 1), "pending");
		HomeActivity home = login("9000000000", PW);
		ListView list = home.findViewById(R.id.create_issue_list);
		// Home's issue list has rows before the request is accepted.
		assertTrue(list.getChildCount() > 0);
		Dialog requests = openRequests();
		row(requests.findViewById(R.id.addfriends), 0).findViewById(R.id.imgbtnappuseradd).performClick();
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask now goes into held instead of running, so the test runs them one at a
		// time.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		requests.findViewById(R.id.btnAddFriend).performClick();
		for (int i = 0; i < 2; i++) { // acceptFriend, then the request count that reloads the list
			held.remove(0).run();
			settle();
		}
		wait(100); // a frame while the first page is on its way
		// No row of the old list is drawn while the first page is held.
		assertEquals(0, list.getChildCount());
		// The third task delivers the first page, which holds 4 issues.
		held.remove(0).run();
		settle();
		assertEquals(4, list.getCount());
	}

	/** Types the texts one after another, with a frame drawn after each, as a user types. */
	private static void typeSlowly(EditText field, String... texts) {
		for (String t : texts) {
			field.setText(t);
			// The int argument picks the static wait helper; Object's wait is an instance method
			// and cannot be called from this static method.
			wait(100);
		}
	}

	/** J20: of two users with one name, the one ticked or unticked is the one asked, in the whole list or a search. */
	@Test
	public void j20SameNamedUsersKeepTheirOwnTicksThroughTheSearch() throws Exception {
		// The first Gita gets her own email, then the second, kept as gita, is added with the
		// default one.
		server.update("UPDATE users SET email = 'gita.first@example.com' WHERE id = ?", user("Gita", "Rao", 1, 1, 1, 1));
		long gita = user("Gita", "Rao", 1, 1, 1, 1);
		server.update("UPDATE users SET email = 'sita.first@example.com' WHERE id = ?", user("Sita", "Verma", 1, 1, 1, 1));
		user("Sita", "Verma", 1, 1, 1, 1);
		HomeActivity home = login(RAVI, RAVI_PW);
		drawer(home, MY_FRIENDS);
		latestDialog().findViewById(R.id.btnok).performClick(); // no friend yet
		AppsUserActivity users = findUsers(home, "All app user");
		ListView list = users.findViewById(R.id.lstAppsUserList);
		EditText search = users.findViewById(R.id.edtAppsUserSearch);
		// Each namesake has its own row: two Gitas and two Sitas.
		assertEquals(Arrays.asList("Amit Dubey", "Gita Rao", "Gita Rao", "Sita Verma", "Sita Verma"),
				rows(list, R.id.txtappusersetting));
		// Row 4 is the second Sita.
		row(list, 4).findViewById(R.id.imgbtnappuseradd).performClick();
		search.setText("si");
		settle();
		row(list, 1).findViewById(R.id.imgbtnappuseradd).performClick(); // the same Sita, unticked again
		search.setText("six");
		settle();
		assertEquals(View.VISIBLE, users.findViewById(R.id.nouser).getVisibility());
		// getCount is the adapter's count, so the filter left no item at all.
		assertEquals(0, list.getCount());
		search.setText("gi");
		// Among the "gi" matches, row 1 is the second Gita, the one held in gita.
		row(list, 1).findViewById(R.id.imgbtnappuseradd).performClick();
		// The search is cleared before Done, so the ticks must outlast it.
		search.setText("");
		users.findViewById(R.id.btnAppsUserDone).performClick();
		settle();
		assertEquals("Request send successfully ", ShadowToast.getTextOfLatestToast());
		// Only one request goes out, because the Sita tick was undone, and it goes to the second
		// Gita, not her namesake.
		assertEquals(1, server.count("SELECT COUNT(*) FROM friend_request WHERE from_user_id = 1"));
		assertEquals(1, server.count("SELECT COUNT(*) FROM friend_request WHERE from_user_id = 1 AND to_user_id = ?", gita));
	}
}
