/*
 * Drives the app from the splash through login to the drawer's create screen, then submits,
 * photographs or films as a user would. Results are checked in the server's issue table and the
 * PhotoCaptureSuport singleton. createIssue must run first: it stores the Home controller in home,
 * which screen, submit, openCapture and backHome all read. A photo trip pauses Home under
 * CapturePhotoActivity, and backHome restarts it to read the screen again. NATIVE graphics lets
 * jpeg encode real pictures and lets the tests read pixels and sizes of the bitmaps shown.
 */
package com.obnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnenia.helper.PhotoCaptureSuport;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.CapturePhotoActivity;
import com.obnenia.home.HomeActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J16 (create an issue or a view) and J17 (capture a photo or video for it), through Home's drawer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateIssueTest extends AppTestBase {

	/**
	 * Set only by createIssue; helpers that read it throw NullPointerException if called before
	 * it.
	 */
	private ActivityController<HomeActivity> home;
	private static final String RAVI = "9876543210", RAVI_PW = "ravi1234";

	/** J16 with a photo picked through J17's gallery: stored with the last known fix, uploaded, shown first. */
	@Test
	public void citizenSubmitsAnIssueWithLocationAndPhotoThatReachesFeedAndMyIssues() throws Exception {
		// The fix is set before the create screen opens, with GPS enabled, so the app's
		// last-known-location read finds it.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.2599);
		fix.setLongitude(77.4126);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		View screen = createIssue(RAVI, RAVI_PW);
		fill(screen, "Water Supply", "Leaking pipe", "Water runs down the lane all day.");
		byte[] photo = jpeg(Color.BLUE, 256, 256);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), photo);
		CapturePhotoActivity capture = openCapture(screen);
		capture.findViewById(R.id.btnCaptureGallery).performClick();
		// Answers the intent the gallery button started with RESULT_OK and the picked file's URI
		// as its data.
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		submit(backHome());

		assertEquals("Your issue has been posted successfully !", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.one("SELECT * FROM issue WHERE title = 'Leaking pipe'");
		// The picked category is expected stored as id 2, ward 1's area as ids 1, the fix as
		// strings, and the type "issue" with status "Open".
		assertEquals(Arrays.asList(1, 1, 1, 1, 2, "23.2599", "77.4126", "issue", "Open"),
				Arrays.asList(row.get("user_id"), row.get("city_id"), row.get("legislative_id"), row.get("ward_no"),
						row.get("category_id"), row.get("lat"), row.get("lng"), row.get("type"), row.get("status")));
		// A successful post starts a fresh Home, whose feed shows the new issue at the top.
		HomeActivity feed = next(home.get(), HomeActivity.class);
		Map<?, ?> top = firstRow(feed);
		assertEquals("Leaking pipe", top.get("issue_title"));
		assertEquals("Assigned To:-Amit Dubey (PARSHAD)", top.get("asined_to"));
		// The feed's image URL is fetched and compared byte for byte, so the upload must store the
		// JPEG unchanged.
		try (InputStream in = new URL(top.get("Issue_Image").toString()).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
		drawer(feed, "My Issues");
		assertEquals("Leaking pipe", firstRow(feed).get("issue_title"));
	}

	/** J17: the camera's file becomes the issue picture; the typed draft survives the trip. */
	@Test
	public void cameraPhotoShowsOnCreateIssueAndKeepsTheDraft() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		type(screen.findViewById(R.id.txtCreateIssueTitle), "Broken bench");
		CapturePhotoActivity capture = openCapture(screen);
		File photo = answerCamera(capture, R.id.btnCaptureCamera, jpeg(Color.RED, 256, 256));
		// The capture screen closes itself once the camera answers.
		assertTrue(capture.isFinishing());
		screen = backHome();

		assertEquals(photo.getAbsolutePath(), PhotoCaptureSuport.getInstance().getPathCraeteIssue());
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgCreateIssueVedio)).getDrawable()).getBitmap();
		// The screen shows the very Bitmap object that the singleton holds.
		assertSame(PhotoCaptureSuport.getInstance().getImageCreateIssue(), shown);
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// JPEG loss leaves the centre only near pure red, hence bounds instead of equality.
		assertTrue(Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60);
		// A photo hides the play icon that a video shows.
		assertEquals(View.GONE, screen.findViewById(R.id.imgPlayButton).getVisibility());
		assertEquals("Broken bench", text(screen, R.id.txtCreateIssueTitle));
	}

	@Test
	public void videoGivesAnMp4AndThePlayIconWhichCancelLeavesAsItWas() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		// Not a playable video: the app then has no thumbnail, but the play icon shows all the same.
		File video = answerCamera(openCapture(screen), R.id.btnCaptureVideo, new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		screen = backHome();
		assertTrue(video.getName().endsWith(".mp4"));
		assertEquals(video.getAbsolutePath(), PhotoCaptureSuport.getInstance().getVideoPath());
		// Choosing a video leaves the photo path null.
		assertNull(PhotoCaptureSuport.getInstance().getPathCraeteIssue());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgPlayButton).getVisibility());

		CapturePhotoActivity capture = openCapture(screen);
		// Cancel must leave the earlier video and its icon untouched.
		capture.findViewById(R.id.btnCaptureCancel).performClick();
		assertTrue(capture.isFinishing());
		screen = backHome();
		assertEquals(video.getAbsolutePath(), PhotoCaptureSuport.getInstance().getVideoPath());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgPlayButton).getVisibility());
	}

	@Test
	public void citizenWithoutCategoryIsToldToSelectOne() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		// The area is chosen but no category is, so only the category check can refuse the post.
		chooseArea(screen);
		type(screen.findViewById(R.id.txtCreateIssueTitle), "No category");
		type(screen.findViewById(R.id.txtCreateIssueDescription), "Text");
		submit(screen);
		assertEquals("Please select issue catagory", ShadowToast.getTextOfLatestToast());
		// The refused post must not reach the server.
		assertEquals(0, server.count("SELECT COUNT(*) FROM issue WHERE title = 'No category'"));
	}

	@Test
	public void leaderCreateViewsStoresAViewWithTheLeaderType() throws Exception {
		// This account's drawer offers "Create Views", which createIssue's "Create " prefix also
		// reaches.
		View screen = createIssue("9876501234", "leader1234");
		fill(screen, "Garbage and Sanitation", "Ward meeting", "Meet at the hall on Friday.");
		submit(screen);
		assertEquals("Your view has been posted successfully !", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.one("SELECT user_id, type, createdby FROM issue WHERE title = 'Ward meeting'");
		// The leader's post is stored as a view, carrying the creator's role.
		assertEquals(Arrays.asList(2, "view", "PARSHAD"), Arrays.asList(row.get("user_id"), row.get("type"), row.get("createdby")));
	}

	// ------------------------------------------------------------------ helpers

	/** J1 and J4 (splash picks Madhya Pradesh, the user logs in), then the drawer's create row. */
	private View createIssue(String mobile, String password) {
		// Base's existing-user button leads to login; J4 then opens Home, which is kept as a
		// controller for later pause and resume.
		LoginActivity login = open(firstRun("Madhya Pradesh"), R.id.btnExistingUser, LoginActivity.class);
		home = nextController(logIn(login, mobile, password), HomeActivity.class);
		// The trailing space lets one prefix match both "Create Issue" and "Create Views".
		drawer(home.get(), "Create ");
		return screen();
	}

	/** Clicks the drawer's first row whose label starts with label. */
	private static void drawer(Activity home, String label) {
		// Like the base drawer helper but by label prefix; the first match is clicked and then
		// settled.
		ListView drawer = home.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (drawer.getAdapter().getItem(i).toString().startsWith(label)) {
				drawer(home, i);
				return;
			}
		throw new AssertionError("no " + label + " in the drawer");
	}

	private static Map<?, ?> firstRow(Activity home) {
		// The lists live in the fragment in content_frame, not in the activity's own layout; the
		// adapter's items are maps keyed by reply field.
		View list = home.getFragmentManager().findFragmentById(R.id.content_frame).getView();
		return (Map<?, ?>) ((ListView) list.findViewById(R.id.create_issue_list)).getAdapter().getItem(0);
	}

	private View screen() {
		// Looked up on every call rather than kept, so callers get the view the fragment has after
		// a restart.
		return home.get().getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static void chooseArea(View screen) {
		screen.findViewById(R.id.txtCreateIssueCity).performClick();
		// The city picker lists in lstCitySearchList, while the legislative, ward and category
		// pickers list in title_issue.
		pick(latestDialog().findViewById(R.id.lstCitySearchList), "Bhopal");
		choose(screen, R.id.txtCreateIssueLegislative, "Bhopal South-West");
		choose(screen, R.id.txtCreateIssueWardNo, "1, Arera Colony");
	}

	/** The area of ward 1, the category, the title and the description. */
	private static void fill(View screen, String category, String title, String description) {
		chooseArea(screen);
		choose(screen, R.id.txtCreateIssueCategory, category);
		type(screen.findViewById(R.id.txtCreateIssueTitle), title);
		type(screen.findViewById(R.id.txtCreateIssueDescription), description);
	}

	private static void choose(View screen, int picker, String label) {
		screen.findViewById(picker).performClick();
		pick(latestDialog().findViewById(R.id.title_issue), label);
	}

	private void submit(View screen) {
		// Focus goes to the description before Create is clicked, as it would after typing on a
		// device.
		shadowOf(home.get()).setCurrentFocus(screen.findViewById(R.id.txtCreateIssueDescription));
		screen.findViewById(R.id.btnCreateIssue).performClick();
		settle();
	}

	/** Taps the picture: Home goes to the background under CapturePhotoActivity. */
	private CapturePhotoActivity openCapture(View screen) {
		return openCapture(home, screen.findViewById(R.id.imgCreateIssueVedio));
	}

	/** Chooses a source and answers the started intent as the camera would: the data written to its output file. */
	private static File answerCamera(CapturePhotoActivity capture, int button, byte[] data) throws Exception {
		capture.findViewById(button).performClick();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		// The camera intent names its output file in EXTRA_OUTPUT; the data is written there
		// before the result arrives, as a real camera does.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(out.toPath(), data);
		// The result carries no data intent, so the app must read the picture from the output
		// file.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		return out;
	}

	/** Home comes back to the front and shows its create screen. */
	private View backHome() {
		// Capture has finished, so restarting and resuming Home brings its create screen back to
		// the front.
		home.restart().resume();
		settle();
		return screen();
	}

	/** No GPS fix: the try the service never got sends "0.0", and so does the user's next try, which is stored. */
	@Test
	public void issueWithoutAFixIsSentAgainAfterAFailedTry() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		fill(screen, "Water Supply", "Dark street", "No street light works.");
		// Nothing is expected to listen on port 1, so this first submit fails before the service
		// sees it.
		WebserviceHelper.WEBSERVICE_URL = "http://127.0.0.1:1/webservice/";
		submit(screen);
		// Restored before the second try, which reaches the server.
		WebserviceHelper.WEBSERVICE_URL = server.baseUrl();
		submit(screen);
		assertEquals("Your issue has been posted successfully !", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.one("SELECT lat, lng FROM issue WHERE title = 'Dark street'");
		// No fix was set in this test, so both tries send "0.0" and the stored row holds it.
		assertEquals(Arrays.asList("0.0", "0.0"), Arrays.asList(row.get("lat"), row.get("lng")));
	}

	/** The photo's upload that ends after the issue's reply has closed the screen still tells the user. */
	@Test
	public void uploadEndingAfterTheScreenClosedStillShowsItsToast() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		fill(screen, "Water Supply", "Fallen tree", "It blocks the road.");
		answerCamera(openCapture(screen), R.id.btnCaptureCamera, jpeg(Color.GREEN, 256, 256));
		screen = backHome();
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued instead of run, so the test chooses their order.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		submit(screen);
		// A submit with a photo queues two tasks: index 0 is the upload and index 1 the issue
		// post, as the toasts below show.
		assertEquals(2, tasks.size());
		tasks.get(1).run();
		settle();
		assertEquals("Your issue has been posted successfully !", ShadowToast.getTextOfLatestToast());
		// Home is destroyed before the upload runs, and the upload must still show its toast.
		home.pause().stop().destroy();
		tasks.get(0).run();
		settle();
		assertEquals("Image/Video Uploaded.", ShadowToast.getTextOfLatestToast());
	}

	/** J17: a camera photo keeps its shape, level or turned by its EXIF tag; a file the camera left empty breaks nothing. */
	@Test
	public void cameraPhotosKeepTheirShapeAndAnEmptyOneBreaksNothing() throws Exception {
		View screen = createIssue(RAVI, RAVI_PW);
		answerCamera(openCapture(screen), R.id.btnCaptureCamera, jpeg(Color.RED, 512, 256));
		screen = backHome();
		Bitmap level = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgCreateIssueVedio)).getDrawable()).getBitmap();
		// A 512 by 256 photo with no EXIF turn stays twice as wide as it is high.
		assertEquals(2 * level.getHeight(), level.getWidth());

		File turned = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		Files.write(turned.toPath(), jpeg(Color.RED, 512, 256));
		ExifInterface exif = new ExifInterface(turned.getAbsolutePath());
		// In the EXIF standard, orientation 6 means a quarter turn, so the shown bitmap must come
		// out twice as high as it is wide.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		answerCamera(openCapture(screen), R.id.btnCaptureCamera, Files.readAllBytes(turned.toPath()));
		screen = backHome();
		Bitmap upright = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgCreateIssueVedio)).getDrawable()).getBitmap();
		assertEquals(2 * upright.getWidth(), upright.getHeight());

		CapturePhotoActivity capture = openCapture(screen);
		// An empty output file still finishes the capture and records its path, but leaves no
		// bitmap.
		File empty = answerCamera(capture, R.id.btnCaptureCamera, new byte[0]);
		assertTrue(capture.isFinishing());
		backHome();
		assertEquals(empty.getAbsolutePath(), PhotoCaptureSuport.getInstance().getPathCraeteIssue());
		assertNull(PhotoCaptureSuport.getInstance().getImageCreateIssue());
	}
}
