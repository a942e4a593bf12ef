/*
 * Drives the app's push receiver with two broadcasts on the application context. The first carries
 * a registration id, which must end up both in AppContext.registrationID and in the saved login
 * info. The second is an opened notification whose JSON extra names a message. It must start
 * WebViewActivity on the message page, and fetching that page's URL from the test server must show
 * the message with its markup escaped and leave the message marked read.
 */
package com.peldaro.tuan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.usercenter.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Db;

public class MyReceiverTest extends AppTest {

	@Test
	public void registrationIsKeptAndAnOpenedNotificationShowsTheMessagePage() throws Exception {
		AppContext app = app();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8f"));
		// The broadcast is only delivered when the main looper runs, so the looper is idled before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1a0018970a8f", AppContext.registrationID);
		assertEquals("1a0018970a8f", app.getLoginInfo("registrationId"));

		Db.Member m = newMember("阿明");
		logIn(m);
		// The message text holds angle brackets so that the page's HTML escaping can be checked
		// below.
		Db.Message msg = server.db.message(m.id, "1", "入团审核通过", "你已加入<周杰伦>粉丝团");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgid\":\"" + msg.id + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the page through the application, so the started intent comes from
		// the application's shadow and not from an activity's.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertEquals("消息详情", ((TextView) page.findViewById(R.id.protocol_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.pk_protocol_web)).getLastLoadedUrl();
		// The page loads a buy_ticket.php URL that carries the login token, not a URL built from
		// the message id alone.
		assertTrue(url.startsWith("https://api.app.example/buy_ticket.php?token="));

		String html = get(url);
		assertTrue(html.contains("入团审核通过"));
		// The brackets come back as entities, so the text is escaped before it goes into the page.
		assertTrue(html.contains("你已加入&lt;周杰伦&gt;粉丝团"));
		assertTrue(msg.read);
	}

	/** The page as the WebView gets it: the URL as it is, unencoded. */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
