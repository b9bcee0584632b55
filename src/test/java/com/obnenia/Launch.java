/*
 * Renders one screen after launch into a PNG so it can be looked at without a device. The splash
 * activity is built, and the main looper is advanced 2000 ms of fake time for its timer. Then real
 * time is given to the network reply, up to 100 rounds of 100 ms, until a dialog exists. Whichever
 * is on top, the dialog or the splash, is laid out at 480 by 800 and drawn.
 */
package com.obnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the app. It opens the manifest's launcher activity (the splash), lets its timer run
 * against WebserviceHelper.WEBSERVICE_URL (the web service stand-in started by hand, see README) and writes a PNG
 * of what the screen shows to target/screens/. Not a test by surefire's patterns: run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Connectivity is set first, so the splash's network check sees a connection.
		AppTestBase.connectWifi();
		ObneNia splash = Robolectric.buildActivity(ObneNia.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Dialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		View screen = dialog != null ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView();
		// A decor view that is not attached has no size, so it is measured and laid out by hand
		// before drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file name records which of the two screens was captured.
		File png = new File(dir, dialog != null ? "state_popup.png" : "splash.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
