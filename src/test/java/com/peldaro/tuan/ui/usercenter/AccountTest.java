/*
 * Drives the login, registration and password-reset screens through their buttons and checks both
 * the toasts they show and the records in the stub server's database. Each test reaches
 * LoginActivity from the home screen. It then fills fields with type, clicks a button and waits
 * until the expected toast appears. Registration and reset read the SMS code straight from
 * server.db.smsCodes. A successful flow ends by checking the member id in AppContext, that the
 * screens close, and that every route it used was last reached over https.
 */
package com.peldaro.tuan.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Log in, register with an SMS code and reset the password, from the login screen. */
public class AccountTest extends AppTest {

	/** The login screen, opened as the side menu opens it for a logged-out user. */
	private static LoginActivity openLogin() {
		// setup() takes the home screen through create, start and resume, so its views exist and a
		// click can start the next activity.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_name).performClick();
		return openNext(home, LoginActivity.class);
	}

	/** The screen the login screen opens with the given button. */
	private static <T extends Activity> T openFrom(LoginActivity login, int button, Class<T> screen) {
		login.findViewById(button).performClick();
		return openNext(login, screen);
	}

	private static void clickAndWaitForToast(Activity a, int id, String toast) {
		// Clears recorded toasts first, so a toast with the same text from an earlier step can't
		// satisfy the wait; two clicks in a row that both expect 验证码错误 each need their own toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Checks that the routes' last requests reached the stand-in over https. */
	private static void overHttps(String... routes) {
		for (String route : routes) {
			// The route is the assertion message, so a failure names the route that went over
			// another scheme.
			assertEquals(route, "https", server.db.schemes.get(route));
		}
	}

	@Test
	public void logInWithMobileOrEmail() {
		Db.Member m = newMember("小明");
		// newMember gives the member a mobile and the password pw123456 that the second login
		// uses; the email is added so that logging in by email is what gets checked.
		m.email = "xm@example.com";
		LoginActivity login = openLogin();

		// The refusals come in this order: empty account, then empty password, then the wrong
		// password from the server.
		clickAndWaitForToast(login, R.id.login, "账号木有填！");
		type(login, R.id.et_username, "xm@example.com");
		clickAndWaitForToast(login, R.id.login, "填个密码呗！");
		type(login, R.id.et_passwd, "wrong123");
		clickAndWaitForToast(login, R.id.login, "密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.et_passwd, "pw123456");
		clickAndWaitForToast(login, R.id.login, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(m.id, AppContext.memberId);
		assertTrue(app().isLogin());
		assertEquals("小明", app().getLoginInfo("nick"));
		// After a login the saved password is empty, so it is not kept in the login info.
		assertEquals("", app().getLoginInfo("password"));
		assertTrue(broadcastSent(ConstantValues.RECEIVER_LOGIN));
		overHttps("member/login");
	}

	@Test
	public void registerWithSmsCodeLogsInAndClosesLogin() {
		LoginActivity login = openLogin();
		RegisterActivity register = openFrom(login, R.id.btn_register, RegisterActivity.class);
		type(register, R.id.et_name, "新粉丝");
		type(register, R.id.et_phonenum, "13812345678");
		type(register, R.id.ed_passwd, "secret66");
		type(register, R.id.et_surepasswd, "secret66");
		clickAndWaitForToast(register, R.id.btn_sendnum, "验证码已经发送");
		// The send button shows only digits while its countdown runs, which proves the send
		// succeeded before the stored code is read.
		waitUntil("countdown", () -> text(register, R.id.btn_sendnum).matches("\\d+"));
		String code = server.db.smsCodes.get("13812345678");

		type(register, R.id.et_imputnum, code);
		clickAndWaitForToast(register, R.id.btn_go, "登录成功");
		assertEquals(1, server.db.members.size());
		Db.Member m = server.db.members.get(0);
		assertEquals("新粉丝", m.nick);
		// The member record holds the password exactly as typed.
		assertEquals("secret66", m.password);
		assertEquals(m.id, AppContext.memberId);
		assertTrue(register.isFinishing());
		// The login screen closes after the registration screen, so it is polled rather than
		// asserted at once.
		waitUntil("login screen closed", login::isFinishing);
		overHttps("mobile/member_sms", "member/register", "member/login");
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogsIn() {
		Db.Member m = newMember("小红");
		// Gender code 2 must come back as 女 in the login info after the reset logs in.
		m.gender = "2";
		LoginActivity login = openLogin();
		ForgetPwdModify reset = openFrom(login, R.id.btn_forgetPws, ForgetPwdModify.class);
		type(reset, R.id.et_mobile, m.mobile);
		type(reset, R.id.et_forget_pws, "newpass1");
		type(reset, R.id.et_forget_pws_sure, "newpass1");
		clickAndWaitForToast(reset, R.id.btn_sendnum, "验证码已经发送");
		waitUntil("countdown", () -> text(reset, R.id.btn_sendnum).matches("\\d+"));

		type(reset, R.id.et_imputnum, server.db.smsCodes.get(m.mobile));
		clickAndWaitForToast(reset, R.id.btn_sure, "登录成功");
		assertEquals("newpass1", m.password);
		assertEquals(m.id, AppContext.memberId);
		assertEquals("女", app().getLoginInfo("gender"));
		assertTrue(reset.isFinishing());
		waitUntil("login screen closed", login::isFinishing);
		overHttps("mobile/member_sms", "member/update_password", "member/login");
	}

	@Test
	public void standInRefusalsShowOnTheScreens() {
		Db.Member taken = newMember("老粉");
		LoginActivity login = openLogin();

		RegisterActivity register = openFrom(login, R.id.btn_register, RegisterActivity.class);
		type(register, R.id.et_name, "新粉丝");
		type(register, R.id.et_phonenum, taken.mobile);
		type(register, R.id.ed_passwd, "secret66");
		type(register, R.id.et_surepasswd, "secret66");
		clickAndWaitForToast(register, R.id.btn_sendnum, "该手机号已经注册过了");
		// A refused send stores no code for that mobile.
		assertFalse(server.db.smsCodes.containsKey(taken.mobile));
		// A code that was never sent, a wrong one, then a mobile taken after the code went out.
		type(register, R.id.et_phonenum, "13812345678");
		type(register, R.id.et_imputnum, "123456");
		// No code has been sent for this mobile yet, so any code is wrong.
		clickAndWaitForToast(register, R.id.btn_go, "验证码错误");
		clickAndWaitForToast(register, R.id.btn_sendnum, "验证码已经发送");
		String code = server.db.smsCodes.get("13812345678");
		// Picks a code that is sure to differ from the real one: 000001 if the real code is
		// 000000, otherwise 000000.
		type(register, R.id.et_imputnum, code.equals("000000") ? "000001" : "000000");
		clickAndWaitForToast(register, R.id.btn_go, "验证码错误");
		// A member created after the code went out takes the mobile, so the correct code now gets
		// the already-registered refusal.
		newMember("抢先").mobile = "13812345678";
		type(register, R.id.et_imputnum, code);
		clickAndWaitForToast(register, R.id.btn_go, "该手机号已经注册过了");
		// The two members are taken and the one that took the mobile; the screen registered none.
		assertEquals(2, server.db.members.size());

		ForgetPwdModify reset = openFrom(login, R.id.btn_forgetPws, ForgetPwdModify.class);
		type(reset, R.id.et_mobile, "13700000000");
		type(reset, R.id.et_forget_pws, "newpass1");
		type(reset, R.id.et_forget_pws_sure, "newpass1");
		clickAndWaitForToast(reset, R.id.btn_sendnum, "该手机号还没有注册");
		type(reset, R.id.et_imputnum, "123456");
		// An unknown mobile is refused before the code is judged.
		clickAndWaitForToast(reset, R.id.btn_sure, "该手机号还没有注册");
		type(reset, R.id.et_mobile, taken.mobile);
		clickAndWaitForToast(reset, R.id.btn_sure, "验证码错误");
		// With a registered mobile but no code sent, the password keeps the value newMember gave
		// it.
		assertEquals("pw123456", taken.password);
		assertFalse(app().isLogin());
		assertFalse(login.isFinishing());
	}
}
