/*
 * Walks the app from its launch intent through every screen it starts by itself, saving a PNG of
 * each one. start builds and sets up the launch activity, then loops: it waits for the decor view
 * to get a width, saves it, and polls that activity's shadow for up to ten seconds for the next
 * started intent. That intent's component becomes the next screen, and the walk ends once a screen
 * starts nothing in time.
 */
package com.peldaro.tuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldaro.tuan.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app under Robolectric against the stand-in backend, from the
 * launcher to the home screen, and saves a screenshot of each screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.peldaro.tuan");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		int n = 0;
		while (screen != null) {
			final Activity current = screen;
			// Drawing needs a laid-out decor view, so the screenshot waits until its width is
			// above zero.
			waitUntil("screen " + current.getLocalClassName(),
					() -> current.getWindow().getDecorView().getWidth() > 0);
			save(current, ++n);
			final Activity from = current;
			Intent next = null;
			long end = System.currentTimeMillis() + 10000;
			// Each pass lets waitUntil run once with a condition that is already true, asks the
			// shadow for an intent this screen started, then sleeps 50 ms. It stops at the first
			// intent or after ten seconds.
			while (next == null && System.currentTimeMillis() < end) {
				waitUntil("idle", () -> true);
				next = shadowOf(from).getNextStartedActivity();
				Thread.sleep(50);
			}
			// The class is looked up from the intent's component name, and asSubclass fails at
			// once if that class is not an Activity.
			screen = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void save(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The counter keeps the files in visiting order, e.g. the first screen gives
		// 1-WelcomeActivity.png.
		File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
