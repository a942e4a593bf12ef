/*
 * Checks two settings paths for a logged-in member. The push switch must take effect on JPush at
 * once and again when the application is created anew. The feedback form rejects blank text and
 * stores a report in the stub server.
 */
package com.peldaro.tuan.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class SettingActivityTest extends AppTest {

	@Test
	public void pushSwitchStopsPushNowAndAtTheNextStart() {
		logIn(newMember("阿明"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = openNext(home, SettingActivity.class);
		AppContext app = app();

		settings.findViewById(R.id.tv_push).performClick();
		// The switch is saved as the string false under ispush in the login info.
		assertEquals("false", app.getLoginInfo("ispush"));
		assertTrue(JPushInterface.isPushStopped(app));

		// A new process starts with push running; the app stops it again from the saved switch.
		JPushInterface.resumePush(app);
		app.onCreate();
		assertTrue(JPushInterface.isPushStopped(app));

		settings.findViewById(R.id.tv_push).performClick();
		assertEquals("true", app.getLoginInfo("ispush"));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsReportType5() {
		Db.Member m = newMember("阿明");
		logIn(m);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_comment).performClick();
		FeedbackActivity feedback = openNext(settings, FeedbackActivity.class);

		((EditText) feedback.findViewById(R.id.et_option)).setText("   ");
		feedback.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_option)).setText("希望多办线下活动");
		feedback.findViewById(R.id.btn_right).performClick();
		// The screen closes once the server answers, so the report is there when checked.
		waitUntil("feedback sent", () -> feedback.isFinishing());
		assertEquals("反馈成功！感谢你对我们的支持！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.db.reports.size());
		Db.Report report = server.db.reports.get(0);
		// Feedback is stored as report type 5 under the sender's member id.
		assertEquals("5", report.type);
		assertEquals("希望多办线下活动", report.content);
		assertEquals(m.id, report.memberId);
	}
}
