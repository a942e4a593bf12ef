/*
 * Drives the group-founding form under Robolectric. `openFromSearch` reaches the form through a
 * search that finds nothing, and `fillForm` types every field and turns the two site wheel
 * dialogs. The tests then submit and check both the server's `db` and the static
 * `ConstantValues.GROUP_STATUS`, which the form changes on success. One test checks that a
 * founder's group is created with the caller in role "3" and a notice message. The other checks a
 * local field check and then a backend refusal of a duplicate group name.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.HomeActivity;
import com.peldaro.tuan.ui.home.SearchActivity;
import com.peldaro.tuan.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class BuiltActivityTest extends AppTest {

	/** The form, opened from the search screen's create entry when no group matched. */
	static BuiltActivity openFromSearch() {
		// `GROUP_STATUS` is static and shared by every test, so it starts at "0" here. The success
		// test expects "1" afterwards, and the refusal test expects it still "0".
		ConstantValues.ADMINGROUP_ID = "";
		ConstantValues.GROUP_STATUS = "0";
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("没有的团");
		search.findViewById(R.id.btn_search_send).performClick();
		// The search reply arrives asynchronously, so `waitUntil` polls until `rl_empty` is
		// visible before the create entry is clicked.
		waitUntil("nothing found", () -> search.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.bt_intent).performClick();
		return openNext(search, BuiltActivity.class);
	}

	/** Opens a site's wheels, turns them, and closes the dialog by tapping beside it. */
	static void pickSite(BuiltActivity built, int id, int provinces, int cities) {
		// The latest dialog is read right after the click, so it is the wheel dialog this click
		// opened.
		built.findViewById(id).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		Gestures.turn((WheelView) wheels.findViewById(R.id.wl_province), provinces);
		Gestures.turn((WheelView) wheels.findViewById(R.id.wl_city), cities);
		// The dialog is dismissed with `cancel` rather than a confirm button. The first test shows
		// that the turned wheels' text still lands in the tapped field.
		wheels.cancel();
	}

	/**
	 * Fills every field with values that pass the form's own checks. For example, 2 province steps
	 * and 1 city step give the group site text that the first test asserts, and 4 and 0 steps give
	 * the personal site.
	 */
	static void fillForm(BuiltActivity built, String groupName) {
		type(built, R.id.et_groupName, groupName);
		type(built, R.id.et_starName, "周杰伦");
		type(built, R.id.et_tag, "音乐 应援");
		pickSite(built, R.id.tv_groupSite, 2, 1);
		type(built, R.id.et_announce, "欢迎加入");
		type(built, R.id.et_reason, "喜欢他的歌");
		type(built, R.id.et_name, "王小明");
		pickSite(built, R.id.tv_personalSite, 4, 0);
		type(built, R.id.et_age, "20");
		type(built, R.id.et_email, "xm@example.com");
		type(built, R.id.et_phone, "13812345678");
		type(built, R.id.et_idcard, "11010119900307123X");
	}

	@Test
	public void formFoundsAGroupThatTheCallerLeadsAtOnce() {
		Db.Member me = newMember("me");
		logIn(me);
		BuiltActivity built = openFromSearch();
		assertEquals("申请团长", text(built, R.id.tv_title));
		fillForm(built, "杰迷团");
		assertEquals("广东 深圳", text(built, R.id.tv_groupSite));
		assertEquals("四川 成都", text(built, R.id.tv_personalSite));

		// Submitting opens a confirm dialog whose `tv_ok` sends the form. The reply opens a
		// further dialog carrying `btn_sure`, which is what `waitUntil` polls for.
		built.findViewById(R.id.bt_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitUntil("submitted", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
		assertEquals("1", ConstantValues.GROUP_STATUS);
		Db.Group g = server.db.groups.get(0);
		assertEquals("杰迷团", g.name);
		assertEquals("周杰伦", g.starname);
		assertEquals("广东 深圳", g.site);
		assertEquals("四川 成都", g.application.get("city"));
		// Role "3" for the caller in the new group shows that the founder leads it at once, with
		// no separate approval step.
		assertEquals("3", server.db.role(g.id, me.id));
		Db.Message notice = server.db.messages.get(0);
		assertEquals(me.id, notice.memberId);
		assertTrue(notice.title.contains("申请") && notice.con.contains("通过"));

		// Confirming the result dialog moves on to `HomeActivity` and finishes the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		next(built, HomeActivity.class);
		assertTrue(built.isFinishing());
		// Puts the shared static back to "0" so later tests start from the same state.
		ConstantValues.GROUP_STATUS = "0";
	}

	@Test
	public void formAndBackendRejectBadFields() {
		Db.Member me = newMember("me");
		logIn(me);
		// A group with the same name already exists under another leader, so the backend must
		// refuse the name.
		newGroup("杰迷团", "周杰伦", newMember("leader"));
		BuiltActivity built = openFromSearch();
		fillForm(built, "杰迷团");
		// A non-Chinese reason is caught on the device. A toast is shown, and no confirm dialog
		// opens, so the latest dialog has no `tv_ok`.
		type(built, R.id.et_reason, "I like him");
		built.findViewById(R.id.bt_submit).performClick();
		assertEquals("建团理由只支持中文，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));

		type(built, R.id.et_reason, "喜欢他的歌");
		built.findViewById(R.id.bt_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// With a valid reason, the request reaches the server, and the refusal comes back as a
		// toast.
		waitUntil("name refused", () -> "该团名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was added: only the pre-existing group remains, and `GROUP_STATUS` stays "0".
		assertEquals(1, server.db.groups.size());
		assertEquals("0", ConstantValues.GROUP_STATUS);
	}
}
