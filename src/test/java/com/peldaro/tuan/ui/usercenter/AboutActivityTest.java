/*
 * Robolectric tests for AboutActivity, which is reached from SettingActivity's about item after a
 * login. They cover the version check against server.db.launch, the terms page in app assets and
 * the market banner. Each test changes the server's launch record or the package manager and then
 * watches dialogs, toasts and started activities.
 */
package com.peldaro.tuan.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTest {

	private AboutActivity openAbout() {
		logIn(newMember("阿明"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.aboutus).performClick();
		return openNext(settings, AboutActivity.class);
	}

	@Test
	public void checksForUpdatesAsTheLaunchScreenDoes() {
		AboutActivity about = openAbout();
		assertEquals("版本 2.6.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		// A server version equal to the shown 2.6.0 gets the up-to-date dialog; a missing version
		// gets a failure toast.
		server.db.launch.version = "2.6.0";
		about.findViewById(R.id.checkversion).performClick();
		waitUntil("answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您当前已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		server.db.launch.version = null; // left out of the answer
		about.findViewById(R.id.checkversion).performClick();
		waitUntil("answer", () -> "检查更新失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

		// 2.10.0 is offered as newer than 2.6.0, so the versions are not compared as plain
		// strings, where "2.10.0" would sort first.
		server.db.launch.version = "2.10.0";
		server.db.launch.url = server.store(new byte[] {1, 2, 3, 4}, "apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.checkversion).performClick();
		waitUntil("update offered", () -> "软件版本更新".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前最新版本v2.10.0", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download of the four stored bytes ends with the 下载失败 toast: no apk file is left in
		// the Update folder and no installer is started.
		waitUntil("download ended", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "/peldaro/Update/FenSiTuan_2.10.0.apk").exists());
		assertEquals(null, shadowOf(about).peekNextStartedActivity());
	}

	@Test
	public void termsOpenTheAssetPage() throws Exception {
		AboutActivity about = openAbout();
		about.findViewById(R.id.tv_private).performClick();
		Intent open = next(about, WebViewActivity.class);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertEquals("使用条款和隐私政策", ((TextView) page.findViewById(R.id.protocol_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.pk_protocol_web)).getLastLoadedUrl();
		// The asset file name contains a space. The test strips the asset URL prefix to open the
		// same file and looks for its heading.
		assertEquals("file:///android_asset/user agreements .html", url);
		try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>使用条款和隐私政策</h3>"));
		}
	}

	@Test
	public void bannerOpensTheMarketOrSaysThereIsNone() {
		AboutActivity about = openAbout();
		// With checkActivities on, starting an intent that nothing handles fails, so the banner
		// falls back to the no-market toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.iv_banner).performClick();
		assertEquals("没有包含本软件的应用市场", ShadowToast.getTextOfLatestToast());

		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		shadowOf(about.getPackageManager()).addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		// Once an activity accepts VIEW intents with the default category and the market scheme,
		// the banner opens the app's details page there.
		shadowOf(about.getPackageManager()).addIntentFilterForActivity(market, filter);
		about.findViewById(R.id.iv_banner).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.peldaro.fansheadlines"), started.getData());
	}
}
