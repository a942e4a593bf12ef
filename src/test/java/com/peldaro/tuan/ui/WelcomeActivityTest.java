/*
 * Robolectric tests of WelcomeActivity against the server's launch settings. Three launches are
 * made in turn: with full settings, with the version left out, and with no settings at all. Each
 * of them must still go on to HomeActivity. When the server reports a newer version, an update
 * dialog is offered. The tests check that a failed download shows the failure toast and keeps no
 * file. They also check that no further activity starts and that the update notice is shown again.
 */
package com.peldaro.tuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.peldaro.tuan.AppTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {

	@Test
	public void launcherPostsLaunchinfoThenOpensHome() {
		launchOpensHome();
		server.db.launch.version = null; // left out of the answer
		launchOpensHome();
		server.db.launch = null; // no settings: the stand-in answers result -1
		launchOpensHome();
	}

	private static void launchOpensHome() {
		// The activity is built with the package's launch intent, as the launcher starts it, and
		// home opens only after the launch request is answered.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage("com.peldaro.tuan")).setup().get();
		waitUntil("home opened", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		next(welcome, HomeActivity.class);
	}

	@Test
	public void newerVersionOffersUpdateAndRejectsAnUnsignedDownload() {
		server.db.launch.version = "9.9.9";
		// The download URL points to four stored bytes, which are not a signed package.
		server.db.launch.url = server.store(new byte[] {1, 2, 3, 4}, "apk");
		// External storage is set as mounted so that the update path has a place to write the
		// download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
		assertEquals("当前最新版本v9.9.9", shadowOf(notice).getMessage().toString());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("download ended", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "/peldaro/Update/FenSiTuan_9.9.9.apk");
		// The rejected download must leave no file under the update folder and open no other
		// screen.
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
	}

	@Test
	public void twoDigitVersionPartOffersUpdateAndAFailedDownloadOffersItAgain() {
		// A version part with two digits must still be offered as an update.
		server.db.launch.version = "2.10.0";
		// Points at a file the server does not serve, so the download fails.
		server.db.launch.url = "http://v2.api.fanstuan.example/files/gone.apk";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前最新版本v2.10.0", shadowOf(notice).getMessage().toString());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("download ended", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The download progress dialog is the second dialog shown, after the notice. After the
		// failure it is dismissed and the notice shows again so the update can be retried.
		AlertDialog download = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals("正在下载新版本", shadowOf(download).getTitle().toString());
		assertFalse(download.isShowing());
		assertTrue(notice.isShowing());
	}
}
