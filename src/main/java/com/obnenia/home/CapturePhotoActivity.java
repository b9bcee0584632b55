/*
 * Runs the camera, the video recorder or a content picker and turns the outcome into a local file
 * path. onClick starts the chosen intent and, for the camera and recorder, first stores the target
 * path in outputPath. onActivityResult resolves the path, either that saved one or a copy made by
 * copyToFile. It stores the path in the PhotoCaptureSuport slot that matches className and the
 * kind of media. Any cancel or failure ends in close without storing a path.
 */
package com.obnenia.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.obnenia.R;
import com.obnenia.helper.PhotoCaptureSuport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user take or pick a photo (or, for an issue, a video). The "Image" preferences key
 * "ClassName" names the screen that asked: "EditProfile" or "CreateIssue". The chosen file's
 * absolute path goes to PhotoCaptureSuport, and the default preferences key "last_activity" is set
 * so that the screen underneath keeps its draft and reopens the right page.
 */
public class CapturePhotoActivity extends Activity implements OnClickListener {

	protected static final String TAG = "CapturePhotoActivity";
	/**
	 * The request codes let onActivityResult tell which of the four intents returned.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_VIDEO = 3;
	private static final int REQUEST_VIDEO_GALLERY = 4;

	private View btnCaptureCamera = null, btnCaptureGallery = null, btnCaptureVideo = null,
			btnCaptureVideogallery = null, btnCaptureCancel = null;
	private String className = null;
	/** File the camera writes to; kept across a restart of this activity. */
	private String outputPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_photo);
		if (savedInstanceState != null) {
			outputPath = savedInstanceState.getString("outputPath");
		}
		// With an empty or other value, no path is stored in onActivityResult, but last_activity
		// is still written.
		className = getSharedPreferences("Image", MODE_PRIVATE).getString("ClassName", "");
		initViews();
		setListeners();
		// The profile has no video slot, so only the photo actions are offered there.
		if (className.equals("EditProfile")) {
			btnCaptureVideo.setVisibility(View.GONE);
			btnCaptureVideogallery.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		btnCaptureCamera = findViewById(R.id.btnCaptureCamera);
		btnCaptureGallery = findViewById(R.id.btnCaptureGallery);
		btnCaptureVideo = findViewById(R.id.btnCaptureVideo);
		btnCaptureVideogallery = findViewById(R.id.btnCaptureVideogallery);
		btnCaptureCancel = findViewById(R.id.btnCaptureCancel);
	}

	private void setListeners() {
		btnCaptureCamera.setOnClickListener(this);
		btnCaptureGallery.setOnClickListener(this);
		btnCaptureVideo.setOnClickListener(this);
		btnCaptureVideogallery.setOnClickListener(this);
		btnCaptureCancel.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("outputPath", outputPath);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnCaptureCamera:
			// The path is chosen before launch because the camera writes to EXTRA_OUTPUT and is
			// not relied on to return a path.
			outputPath = newFile(".jpg").getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
			break;
		case R.id.btnCaptureVideo:
			outputPath = newFile(".mp4").getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
			startActivityForResult(intent, REQUEST_VIDEO);
			break;
		case R.id.btnCaptureGallery:
			// ACTION_GET_CONTENT returns a content uri rather than a file, which is why the
			// gallery results go through copyToFile.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
			break;
		case R.id.btnCaptureVideogallery:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, REQUEST_VIDEO_GALLERY);
			break;
		case R.id.btnCaptureCancel:
			close();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or any other result code closes the screen and leaves the stored paths
		// unchanged.
		if (resultCode != RESULT_OK) {
			close();
			return;
		}
		String path = null;
		try {
			switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_VIDEO:
				// For the camera and recorder, the path chosen before launch is used and the
				// result intent's data is ignored.
				path = outputPath;
				break;
			case REQUEST_GALLERY:
				// copyToFile throws an IOException for a null uri or an unreadable item, and the
				// catch below turns that into no path.
				path = copyToFile(data.getData(), ".jpg");
				break;
			case REQUEST_VIDEO_GALLERY:
				path = copyToFile(data.getData(), ".mp4");
				break;
			default:
				break;
			}
		} catch (IOException e) {
			Log.e(TAG, "could not read the chosen file >>" + e.toString());
			path = null;
		}
		if (path != null) {
			// Video is decided by the request code, not by the file's extension or content.
			boolean video = requestCode == REQUEST_VIDEO || requestCode == REQUEST_VIDEO_GALLERY;
			if (className.equals("EditProfile")) {
				// The profile has one photo slot; video cannot arrive here, because the video
				// buttons are hidden for this caller.
				PhotoCaptureSuport.getInstance().setImage(path);
			} else if (className.equals("CreateIssue")) {
				if (video) {
					PhotoCaptureSuport.getInstance().setVideoPath(path);
				} else {
					PhotoCaptureSuport.getInstance().setImageCreateIssue(path);
				}
			}
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// commit writes synchronously, so the flag is in place before the screen underneath
			// resumes.
			editor.putString("last_activity", "CapturePhoto");
			editor.commit();
		}
		// The screen closes on every path, including when the copy failed and path is null.
		close();
	}

	/**
	 * A new, not yet existing file in the app's own storage.
	 */
	private File newFile(String extension) {
		// getExternalFilesDir returns null when shared storage is unavailable, and internal
		// storage is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		// The millisecond part gives two captures within the same second different names.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, "capture_" + stamp + extension);
	}

	/**
	 * Copies a picked content item into a file of our own, because the callers need a file path.
	 */
	private String copyToFile(Uri uri, String extension) throws IOException {
		if (uri == null) {
			throw new IOException("no item picked");
		}
		File file = newFile(extension);
		// openInputStream can return null for some providers, hence the explicit check.
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}

	private void close() {
		finish();
		// The transition is set right after finish so that it replaces the default closing
		// animation.
		overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
	}
}
