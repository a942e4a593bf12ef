/*
 * Exercises the group page, PublicActivity, against the test server's in-memory Db. The tests
 * cover filling the page, joining through IDoActivity, the daily sign-in, invites and reports,
 * role changes and kicks in the member list, edits and image uploads from the management dialog,
 * and the bottom tabs with their badge counts. Each test seeds the Db, logs a member in and opens
 * the page the way the app does, by setting ConstantValues.GROUPID. It then clicks views and waits
 * on conditions until the server's replies reach the screen. ConstantValues statics carry group
 * state between screens, so they are reset before every test.
 */
package com.peldaro.tuan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.fans.IDoActivity;
import com.peldaro.tuan.ui.fans.TuanListActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.ui.usercenter.MyCollectionActivity;
import com.peldaro.tuan.ui.usercenter.NewsActivity;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.wheelview.WheelView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** The group screen (PublicActivity and its 分团 tab) and the screens it opens. */
public class GroupPageTest extends AppTest {

	/**
	 * The fields are static and outlive every activity, so without this reset one test's group
	 * state would show up on the next test's page.
	 */
	@Before
	public void freshStatics() {
		// A fresh app start: nothing known yet about any group.
		ConstantValues.setCheck("0");
		ConstantValues.setAdmin("");
		ConstantValues.GROUPNAME = "";
		ConstantValues.TUANSCORE = 0;
	}

	// ---------------------------------------------------------------- job 1: the page

	@Test
	public void pageFromARankingShowsTheGroup() {
		Db.Member leader = newMember("Leo");
		Db.Member viewer = newMember("Vic");
		Db.Group g;
		// The seed writes Db objects directly while holding server.db's monitor, as the later
		// blocks that change the Db under a running app also do.
		synchronized (server.db) {
			// server.store takes image bytes and an extension and returns what the Db keeps for an
			// image. The leader's face and both covers each get a JPEG of their own size and
			// colour.
			leader.headface = server.store(jpeg(40, 40, 0x3366CC), "jpg");
			g = newGroup("星光团", "星星", leader);
			g.site = "北京海淀";
			g.announcement = "周末见";
			g.score = 120;
			g.cover = server.store(jpeg(64, 48, 0xCC3333), "jpg");
			g.indexcover = server.store(jpeg(62, 49, 0x33CC33), "jpg");
			Db.Member other = newMember("Amy");
			join(g, other, "1");
			photo(g);
			photo(g);
		}
		logIn(viewer);

		// Rank 3 travels as the RANK extra and shows as 第3名 in ll_paiming. openFromHome passes no
		// rank.
		Activity page = openAsRanking(g, 3);
		waitUntil("page filled", () -> "星光团".equals(text(page, R.id.tv_fans_name)));
		assertEquals("Leo", text(page, R.id.tv_fans_tuanzhangname));
		assertEquals("120积分", text(page, R.id.tv_fans_jifen));
		assertEquals("北京海淀", text(page, R.id.tv_fans_adress));
		assertEquals("周末见", text(page, R.id.tv_fans_gonggao));
		// Two members: the leader and Amy. The viewer has not joined.
		assertEquals("2人", text(page, R.id.tv_fans_groupnums));
		// The album count keeps its two trailing spaces and counts the two photo() calls.
		assertEquals("2张  ", text(page, R.id.tv_fans_xiangcenums));
		// ll_fans_user gets one child per member, so two here.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.ll_fans_user)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_paiming).getVisibility());
		assertEquals("第3名", text(page, R.id.tv_fans_paiming));
		assertEquals("星光团", text(page, R.id.tv_base_header));
		// Not a member: the join icon shows, management does not.
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_addgroup).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_base_tuanguanli).getVisibility());
		// The group cover, and the star cover blurred behind the page.
		waitUntil("covers shown", () -> ((ImageView) page.findViewById(R.id.iv_bg)).getDrawable() != null
				&& ((ImageView) page.findViewById(R.id.iv_fans_beijing)).getDrawable() != null);
		// The star name does not appear on screen. The page's load leaves it in a ConstantValues
		// static.
		assertEquals("星星", ConstantValues.STARNAME);
	}

	// ---------------------------------------------------------------- job 2: join

	@Test
	public void joiningFromTheAddGroupIconMakesAMemberAndShares() {
		Db.Member leader = newMember("Leo");
		Db.Member fan = newMember("Fan");
		Db.Group g = newGroup("星光团", "星星", leader);
		logIn(fan);
		Activity page = openFromHome(g);
		// 1人 means only the leader belongs, so the fan is not a member and the join icon is
		// offered.
		waitUntil("page filled", () -> "1人".equals(text(page, R.id.tv_fans_groupnums)));

		page.findViewById(R.id.iv_addgroup).performClick();
		Activity ido = openNext(page, IDoActivity.class);
		waitUntil("group shown", () -> "星光团".equals(text(ido, R.id.tv_ido_groudname)));

		ido.findViewById(R.id.iv_ido_sure).performClick();
		waitUntil("joined", () -> ido.findViewById(R.id.fl_ido_xuanyao).getVisibility() == View.VISIBLE);
		assertEquals("感谢你珍贵的守护~\n欢迎加入星光团", text(ido, R.id.tv_ido_desc));
		assertEquals(View.GONE, ido.findViewById(R.id.ll_ido_sure).getVisibility());
		// Role "1" is a plain member. In these tests "2" shows as 骑士 in the member list and the
		// leader as 团长.
		assertEquals("1", server.db.role(g.id, fan.id));
		assertTrue(broadcastSent(ConstantValues.RECEIVER_GROUP_CHANGE));
		// The page behind reloads on the broadcast.
		waitUntil("page follows", () -> "2人".equals(text(page, R.id.tv_fans_groupnums)));
		// INVISIBLE and not GONE: once the viewer is a member, the icon keeps its space but no
		// longer shows.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_addgroup).getVisibility());

		// Share through the ArcMenu: open it, pick the first (QQ).
		ArcMenu menu = (ArcMenu) ido.findViewById(R.id.am_ido_pathmenu);
		// The menu's toggle is its last child and its items come before it, so the toggle is
		// clicked first and index 0 is the first item.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(0).performClick();
		// The share comes up as an AlertDialog whose message lists the share's fields. For group
		// id 7, the link is SHARE_PREFIX + "7.html".
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到QQ", shadowOf(share).getTitle().toString());
		String url = ConstantValues.SHARE_PREFIX + g.id + ".html";
		assertTrue(shadowOf(share).getMessage().toString().contains("标题链接：" + url));
		assertTrue(shadowOf(share).getMessage().toString().contains("内容：我加入了星光团粉团～"));
	}

	@Test
	public void joiningTwiceIsRefused() {
		Db.Member leader = newMember("Leo");
		Db.Member fan = newMember("Fan");
		Db.Group g = newGroup("星光团", "星星", leader);
		logIn(fan);
		ConstantValues.GROUPID = String.valueOf(g.id);
		// IDoActivity is built directly and reads its group from GROUPID, just as it would after
		// the page set it.
		Activity ido = Robolectric.buildActivity(IDoActivity.class).setup().get();
		waitUntil("group shown", () -> "星光团".equals(text(ido, R.id.tv_ido_groudname)));
		// The fan is made a member only after the screen has loaded. The screen still offers
		// joining, so the refusal must come from the server's reply.
		join(g, fan, "1");

		ido.findViewById(R.id.iv_ido_sure).performClick();
		waitUntil("refused", () -> "你已经加入该团了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, ido.findViewById(R.id.fl_ido_xuanyao).getVisibility());
		// Two memberships: the leader's from newGroup and the fan's from join. The refused tap
		// added none.
		assertEquals(2, server.db.memberships.size());
	}

	// ---------------------------------------------------------------- job 3: sign-in

	@Test
	public void memberSignsInOnceADayAndANonMemberIsTurnedAway() throws Exception {
		Db.Member leader = newMember("Leo");
		Db.Member fan = newMember("Fan");
		Db.Member stranger = newMember("Str");
		Db.Group g = newGroup("星光团", "星星", leader);
		join(g, fan, "1");
		logIn(fan);
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(page, R.id.tv_fans_name)));

		page.findViewById(R.id.ib_fans_sign).performClick();
		// One sign-in adds 10 to the group's score, shown as 10积分 on the page, and 1 to the
		// member's own integral, which the success dialog reports.
		waitUntil("signed", () -> "10积分".equals(text(page, R.id.tv_fans_jifen)));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("签到成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("• 当前拥有1积分   •", ((TextView) done.findViewById(R.id.tv_sign_integral)).getText().toString());
		assertEquals(10, server.db.group(g.id).score);
		assertEquals(1, server.db.member(fan.id).integral);
		// getCreatedFromResId tells which drawable resource the button's image was made from, here
		// the signed state.
		assertEquals(R.drawable.signed, shadowOf(((ImageView) page.findViewById(R.id.ib_fans_sign)).getDrawable())
				.getCreatedFromResId());

		// The same day, a fresh page shows it signed and another tap adds nothing.
		Activity again = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(again, R.id.tv_fans_name)));
		assertEquals("10积分", text(again, R.id.tv_fans_jifen));
		assertEquals(R.drawable.signed, shadowOf(((ImageView) again.findViewById(R.id.ib_fans_sign)).getDrawable())
				.getCreatedFromResId());
		again.findViewById(R.id.ib_fans_sign).performClick();
		// A refused second sign-in brings no change on screen that could be waited for. Instead
		// the test sleeps 300 ms and idles the main looper, then checks that neither number in the
		// Db moved.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, server.db.group(g.id).score);
		assertEquals(1, server.db.member(fan.id).integral);

		logIn(stranger);
		Activity outsider = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(outsider, R.id.tv_fans_name)));
		outsider.findViewById(R.id.ib_fans_sign).performClick();
		// The toast is checked straight after the click, so the non-member is refused without a
		// server reply.
		assertEquals("未加入该团，请加入后再来签到！", ShadowToast.getTextOfLatestToast());
		// Integral 0 shows that the refused tap added nothing to the stranger.
		assertEquals(0, server.db.member(stranger.id).integral);
	}

	// ---------------------------------------------------------------- job 4: invite

	@Test
	public void inviteSharesTheGroupLink() {
		Db.Member leader = newMember("Leo");
		Db.Group g = newGroup("星光团", "星星", leader);
		logIn(leader);
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(page, R.id.tv_fans_name)));

		page.findViewById(R.id.ib_fans_laxin).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The invite dialog's title is 分享. Both the title link and the link are the group's share
		// URL, and the content adds a second line after the join message.
		String message = shadowOf(share).getMessage().toString();
		String url = ConstantValues.SHARE_PREFIX + g.id + ".html";
		assertEquals("分享", shadowOf(share).getTitle().toString());
		assertTrue(message.contains("标题：分享"));
		assertTrue(message.contains("标题链接：" + url));
		assertTrue(message.contains("链接：" + url));
		assertTrue(message.contains("内容：我加入了星光团粉团～\n听到了星光团的独家问候～"));
	}

	// ---------------------------------------------------------------- job 5: report

	@Test
	public void reportingTheGroupAsksFirstAndOnlyOnce() {
		Db.Member leader = newMember("Leo");
		Db.Member fan = newMember("Fan");
		Db.Group g = newGroup("星光团", "星星", leader);
		logIn(fan);
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(page, R.id.tv_fans_name)));

		page.findViewById(R.id.tv_fans_jubao).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The first tap only opens a confirm dialog, so no report exists until tv_sure is clicked.
		assertTrue(confirm.isShowing());
		assertTrue(server.db.reports.isEmpty());
		confirm.findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.db.reports.size());
		Db.Report r = server.db.reports.get(0);
		// The report is stored with type "1", the group id as contentid, the fixed text 团举报 and
		// the reporter's id.
		assertEquals("1", r.type);
		assertEquals(String.valueOf(g.id), r.contentid);
		assertEquals("团举报", r.content);
		assertEquals(fan.id, r.memberId);

		page.findViewById(R.id.tv_fans_jubao).performClick();
		// A second tap answers with a toast at once and stores nothing, so the count stays at one.
		assertEquals("已经举报过了~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.db.reports.size());
	}

	// ---------------------------------------------------------------- job 6: members

	@Test
	public void leaderRanksPromotesDemotesAndKicksMembers() {
		Db.Member leader = newMember("Leo");
		Db.Member amy = newMember("Amy");
		Db.Member bob = newMember("Bob");
		Db.Member cat = newMember("Cat");
		Db.Group g = newGroup("星光团", "星星", leader);
		synchronized (server.db) {
			// Integral sets the list order: Cat 80, Amy 50, Bob 20 and the leader 0 give the rows
			// 01 Cat, 02 Amy, 03 Bob, 04 Leo.
			amy.integral = 50;
			bob.integral = 20;
			cat.integral = 80;
			join(g, amy, "1");
			join(g, bob, "2");
			join(g, cat, "1");
		}
		logIn(leader);
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "4人".equals(text(page, R.id.tv_fans_groupnums)));
		page.findViewById(R.id.ll_fans_list).performClick();
		Activity list = openNext(page, TuanListActivity.class);
		ListView rows = listOf(list);
		// The adapter counts one more item than there are members, so four members give 5. row()
		// reads index + 1 for this reason.
		waitUntil("members listed", () -> rows.getAdapter().getCount() == 5);
		assertArrayEquals(new String[] {"01 Cat 80积分 -", "02 Amy 50积分 -", "03 Bob 20积分 骑士", "04 Leo 0积分 团长"},
				new String[] {row(rows, 0), row(rows, 1), row(rows, 2), row(rows, 3)});

		// Promote Amy to knight.
		rows.performItemClick(null, 2, 0);
		// ListView positions count the extra first item, so position 2 is the second member row,
		// Amy. The click opens the role dialog under her name.
		Dialog manage = ShadowDialog.getLatestDialog();
		assertEquals("Amy", ((TextView) manage.findViewById(R.id.tv_dengji_groupname)).getText().toString());
		manage.findViewById(R.id.iv_dengji_qishi).performClick();
		// Tapping the knight choice makes iv_dengji_sure visible before ok sends the change.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_dengji_sure).getVisibility());
		manage.findViewById(R.id.iv_dengji_ok).performClick();
		// The wait needs both the count and the row text, so it passes only once the list has
		// reloaded with Amy's new mark.
		waitUntil("promoted", () -> rows.getAdapter().getCount() == 5 && "02 Amy 50积分 骑士".equals(row(rows, 1)));
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.db.role(g.id, amy.id));

		// And back.
		rows.performItemClick(null, 2, 0);
		manage = ShadowDialog.getLatestDialog();
		// The same toggle on a knight sends role "1" back.
		manage.findViewById(R.id.iv_dengji_qishi).performClick();
		manage.findViewById(R.id.iv_dengji_ok).performClick();
		waitUntil("demoted", () -> rows.getAdapter().getCount() == 5 && "02 Amy 50积分 -".equals(row(rows, 1)));
		assertEquals("1", server.db.role(g.id, amy.id));

		// Kick Cat out.
		rows.performItemClick(null, 1, 0);
		// Position 1 is Cat. The remove view sends the kick with no further confirmation step.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dengji_remove).performClick();
		// With Cat gone, Amy moves up to 01 and the count drops to 4.
		waitUntil("kicked", () -> rows.getAdapter().getCount() == 4 && "01 Amy 50积分 -".equals(row(rows, 0)));
		assertEquals("踢出成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.db.membership(g.id, cat.id));
		// A kick changes the group, so RECEIVER_GROUP_CHANGE goes out as it did for the join.
		assertTrue(broadcastSent(ConstantValues.RECEIVER_GROUP_CHANGE));

		// A pull-down empties the list until its reload comes; a tap on a row still on screen opens nothing.
		View first = rows.getChildAt(1);
		// The tap goes to the centre of the first member row, child 1 after the extra first item,
		// as it was laid out before the pull-down.
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		Dialog last = ShadowDialog.getLatestDialog();
		// The pull-down and the taps run while this test holds server.db's monitor. The wait for
		// the reload comes only after the block ends.
		synchronized (server.db) {
			Gestures.pullDown(list.findViewById(R.id.pull_refresh_list));
			long t = SystemClock.uptimeMillis();
			MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
			MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
			rows.dispatchTouchEvent(down);
			rows.dispatchTouchEvent(up);
			shadowOf(Looper.getMainLooper()).idle();
			// The latest dialog is still the one from the kick, so the tap on the emptied list
			// opened nothing.
			assertEquals(last, ShadowDialog.getLatestDialog());
		}
		// Once the block ends, the reload fills the list again with the same four rows.
		waitUntil("reloaded", () -> rows.getAdapter().getCount() == 4);
	}

	@Test
	public void theStandInChecksWhoMayManage() {
		Db.Member leader = newMember("Leo");
		Db.Member knight = newMember("Kay");
		Db.Member amy = newMember("Amy");
		Db.Group g = newGroup("星光团", "星星", leader);
		// Kay is a knight, role "2", and is the one logged in. Amy is a plain member.
		join(g, knight, "2");
		join(g, amy, "1");
		logIn(knight);
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "3人".equals(text(page, R.id.tv_fans_groupnums)));
		page.findViewById(R.id.ll_fans_list).performClick();
		Activity list = openNext(page, TuanListActivity.class);
		ListView rows = listOf(list);
		waitUntil("members listed", () -> rows.getAdapter().getCount() == 4);

		// A knight gets no promote button, only the kick.
		rows.performItemClick(null, 3, 0); // Amy (0 points, joined last)
		Dialog manage = ShadowDialog.getLatestDialog();
		assertEquals("Amy", ((TextView) manage.findViewById(R.id.tv_dengji_groupname)).getText().toString());
		// For a knight the promote choice is GONE and only the remove view is offered.
		assertEquals(View.GONE, manage.findViewById(R.id.iv_dengji_qishi).getVisibility());

		// Meanwhile the leader makes the knight a plain member again: the kick is refused.
		synchronized (server.db) {
			// The role changes straight in the Db while the dialog is open. The screen still
			// treats Kay as a knight, so only the server's check can refuse the kick.
			server.db.membership(g.id, knight.id).roleid = "1";
		}
		manage.findViewById(R.id.iv_dengji_remove).performClick();
		waitUntil("refused", () -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
		// Amy is still a member after the refusal.
		assertNotNull(server.db.membership(g.id, amy.id));
	}

	// ---------------------------------------------------------------- job 7: management

	@Test
	public void leaderEditsTheGroupFromTheManagementDialog() throws Exception {
		Db.Member leader = newMember("Leo");
		Db.Group g = newGroup("星光团", "星星", leader);
		// A second group exists so that its name can be tried as a taken name.
		newGroup("月光团", "月亮", newMember("Moe"));
		logIn(leader);
		Activity page = openFromHome(g);
		// The management entry shows only once the page knows the viewer leads the group, so the
		// wait is on its visibility.
		waitUntil("page filled", () -> page.findViewById(R.id.tv_base_tuanguanli).getVisibility() == View.VISIBLE);

		// Announcement.
		Dialog xiugai = openEditor(page, R.id.iv_guanlidialog_gonggao);
		((EditText) xiugai.findViewById(R.id.et_dialogxiugai_context)).setText("周末见面会");
		xiugai.findViewById(R.id.iv_dialogxiugai_ok).performClick();
		waitUntil("announcement", () -> "周末见面会".equals(text(page, R.id.tv_fans_gonggao)));
		assertEquals("周末见面会", server.db.group(g.id).announcement);

		// Name: too long and empty are refused here, a taken one by the stand-in, then a good one.
		xiugai = openEditor(page, R.id.iv_guanlidialog_xiugaituanmingcheng);
		assertEquals("修改团名称", ((TextView) xiugai.findViewById(R.id.tv_dialogxiugai_title)).getText().toString());
		EditText name = (EditText) xiugai.findViewById(R.id.et_dialogxiugai_context);
		// Thirteen characters exceed the 12-character limit. This and the empty name are both
		// refused by a toast with no wait, before any request.
		name.setText("一二三四五六七八九十一二三");
		xiugai.findViewById(R.id.iv_dialogxiugai_ok).performClick();
		assertEquals("不能超过12个汉字", ShadowToast.getTextOfLatestToast());
		name.setText("");
		xiugai.findViewById(R.id.iv_dialogxiugai_ok).performClick();
		assertEquals("请输入团名称", ShadowToast.getTextOfLatestToast());
		name.setText("月光团");
		xiugai.findViewById(R.id.iv_dialogxiugai_ok).performClick();
		waitUntil("taken", () -> "团名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		// The taken name ends the first attempt, and a fresh editor is opened for the good name.
		xiugai = openEditor(page, R.id.iv_guanlidialog_xiugaituanmingcheng);
		((EditText) xiugai.findViewById(R.id.et_dialogxiugai_context)).setText("超级星光团");
		xiugai.findViewById(R.id.iv_dialogxiugai_ok).performClick();
		waitUntil("renamed", () -> "超级星光团".equals(text(page, R.id.tv_fans_name)));
		assertEquals("超级星光团", text(page, R.id.tv_base_header));
		assertEquals("超级星光团", server.db.group(g.id).name);
		// A rename also goes out as RECEIVER_NAME_CHANGE, with the new name in the VALUE extra.
		Intent renamed = lastBroadcast(ConstantValues.RECEIVER_NAME_CHANGE);
		assertEquals("超级星光团", renamed.getStringExtra("VALUE"));

		// Area: 广东 深圳 on the wheels.
		manageItem(page, R.id.iv_guanlidialog_adress).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		// Two items on the province wheel and one on the city wheel give 广东 and 深圳 in the app's
		// lists. The title joins them with no space.
		Gestures.turn((WheelView) wheels.findViewById(R.id.wl_province), 2);
		Gestures.turn((WheelView) wheels.findViewById(R.id.wl_city), 1);
		assertEquals("广东深圳", ((TextView) wheels.findViewById(R.id.title_middle_tv)).getText().toString());
		// title_right_Btn sends the picked area, which the page and the Db then show as one
		// string.
		wheels.findViewById(R.id.title_right_Btn).performClick();
		waitUntil("area", () -> "广东深圳".equals(text(page, R.id.tv_fans_adress)));
		assertEquals("广东深圳", server.db.group(g.id).site);

		// Head image (upimg 4), rank image (upimg 6), album cover (2) and group cover (1).
		byte[] head = jpeg(60, 60, 0x112233);
		// pickAndCrop answers the crop with these exact bytes, so the server must hold the same
		// bytes as the group's thumb.
		pickAndCrop(page, manageItem(page, R.id.iv_guanlidialog_xiugaitouxiang), "头像设置", head);
		waitUntil("head image", () -> !server.db.group(g.id).thumb.isEmpty());
		assertArrayEquals(head, server.file(server.db.group(g.id).thumb));
		// A new head image is announced with RECEIVER_HEADFACE_CHANGE.
		assertTrue(broadcastSent(ConstantValues.RECEIVER_HEADFACE_CHANGE));

		byte[] rank = jpeg(64, 80, 0x445566);
		pickAndCrop(page, manageItem(page, R.id.iv_guanlidialog_xiugairank), "排行榜图片设置", rank);
		waitUntil("rank image", () -> !server.db.group(g.id).bgcover.isEmpty());
		assertArrayEquals(rank, server.file(server.db.group(g.id).bgcover));
		assertTrue(broadcastSent(ConstantValues.RECEIVER_RANKIMG_CHANGE));

		byte[] album = jpeg(62, 40, 0x778899);
		pickAndCrop(page, manageItem(page, R.id.iv_guanlidialog_xiugaipic), "相册封面设置", album);
		waitUntil("album cover", () -> !server.db.group(g.id).albumcover.isEmpty());
		assertArrayEquals(album, server.file(server.db.group(g.id).albumcover));

		byte[] cover = jpeg(62, 49, 0xAABBCC);
		// The group cover is changed from the page's own iv_fans_beijing, not from the management
		// dialog.
		pickAndCrop(page, page.findViewById(R.id.iv_fans_beijing), "团封面设置", cover);
		waitUntil("group cover", () -> !server.db.group(g.id).indexcover.isEmpty());
		assertArrayEquals(cover, server.file(server.db.group(g.id).indexcover));
		// The toast comes from the last upload, the group cover.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- job 8: tabs

	@Test
	public void tabsOpenTheirFragmentsAndClearTheirBadges() {
		Db.Member leader = newMember("Leo");
		Db.Member fan = newMember("Fan");
		Db.Group g = newGroup("星光团", "星星", leader);
		join(g, fan, "1");

		// Logged out, ME opens the login screen. (Its page's reply, which sets the statics the tabs read
		// for a visitor, is let in first.)
		Activity out = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(out, R.id.tv_fans_name)));
		// With nobody logged in, ME does not switch tabs but starts LoginActivity.
		out.findViewById(R.id.ll_base_me).performClick();
		next(out, LoginActivity.class);

		// Counts as HomeFragment stores them.
		logIn(fan);
		PreferencesManager pref = PreferencesManager.getInstance();
		// Badge counts live in preferences under a name plus the group id, except ME. Topic 3 and
		// Event 2 go with a Total of 5.
		pref.setConfigValue("Topic" + g.id, "3");
		pref.setConfigValue("Event" + g.id, "2");
		pref.setConfigValue("Total" + g.id, "5");
		pref.setConfigValue("ME", "4");
		Activity page = openFromHome(g);
		waitUntil("page filled", () -> "星光团".equals(text(page, R.id.tv_fans_name)));
		// badge() takes the TextView beside a tab's icon: child 1 of the icon's parent.
		TextView topicBadge = badge(page, R.id.iv_base_huati);
		TextView eventBadge = badge(page, R.id.iv_base_huodong);
		TextView meBadge = badge(page, R.id.iv_base_me);
		assertEquals("3", topicBadge.getText().toString());
		assertEquals(View.VISIBLE, topicBadge.getVisibility());
		assertEquals("2", eventBadge.getText().toString());
		assertEquals("4", meBadge.getText().toString());

		page.findViewById(R.id.ll_base_huati).performClick();
		waitUntil("topics shown", () -> visible(page, R.id.cb_huati_guanli));
		assertEquals("话题", text(page, R.id.tv_base_header));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_tuan_topic_write).getVisibility());
		// Opening topics hides the badge, sets Topic to 0 and takes its 3 off Total: 5 − 3 = 2.
		assertEquals(View.GONE, topicBadge.getVisibility());
		assertEquals("0", pref.getConfigValue("Topic" + g.id));
		assertEquals("2", pref.getConfigValue("Total" + g.id));
		// Back to the topics through another tab: the topics are not taken off again.
		page.findViewById(R.id.ll_base_fentuan).performClick();
		page.findViewById(R.id.ll_base_huati).performClick();
		// Topic is already 0 when the tab opens again, so Total stays at 2.
		assertEquals("2", pref.getConfigValue("Total" + g.id));

		page.findViewById(R.id.ll_base_huodong).performClick();
		// visible() checks the tab's root under fragment_place, so this wait also needs the topics
		// tab to be hidden.
		waitUntil("events shown", () -> visible(page, R.id.cb_manage) && !visible(page, R.id.cb_huati_guanli));
		assertEquals("活动", text(page, R.id.tv_base_header));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_tuan_evevt_xin).getVisibility());
		assertEquals(View.GONE, eventBadge.getVisibility());
		assertEquals("0", pref.getConfigValue("Event" + g.id));
		// Events do the same: Event goes from 2 to 0 and Total from 2 − 2 = 0.
		assertEquals("0", pref.getConfigValue("Total" + g.id));

		page.findViewById(R.id.ll_base_me).performClick();
		waitUntil("me shown", () -> visible(page, R.id.rl_me) && !visible(page, R.id.cb_manage));
		assertEquals("ME", text(page, R.id.tv_base_header));
		// The ME tab shows the logged-in member's name.
		assertEquals("Fan", text(page, R.id.tv_name));
		page.findViewById(R.id.tv_shoucang).performClick();
		next(page, MyCollectionActivity.class);
		page.findViewById(R.id.tv_xiaoxi).performClick();
		next(page, NewsActivity.class);

		page.findViewById(R.id.ll_base_fentuan).performClick();
		waitUntil("group tab back", () -> !visible(page, R.id.rl_me));
		assertEquals("星光团", text(page, R.id.tv_base_header));

		// New counts come in; the events are taken off once, however often their tab opens.
		pref.setConfigValue("Topic" + g.id, "1");
		pref.setConfigValue("Event" + g.id, "2");
		pref.setConfigValue("Total" + g.id, "3");
		// The refresh broadcast makes the page read the counts again, and idling delivers it
		// before the badge is checked.
		page.sendBroadcast(new Intent(ConstantValues.RECEIVER_MESSAGE_REFRESH));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", eventBadge.getText().toString());
		page.findViewById(R.id.ll_base_huodong).performClick();
		// Opening events takes its 2 off the new Total: 3 − 2 = 1.
		assertEquals("1", pref.getConfigValue("Total" + g.id));
		page.findViewById(R.id.ll_base_fentuan).performClick();
		page.findViewById(R.id.ll_base_huodong).performClick();
		// The second opening leaves Total at 1, since Event is already 0.
		assertEquals("1", pref.getConfigValue("Total" + g.id));
	}

	@Test
	public void aRecreatedPageShowsOneTabAtATime() {
		Db.Member leader = newMember("Leo");
		Db.Group g = newGroup("星光团", "星星", leader);
		logIn(leader);
		ConstantValues.GROUPID = String.valueOf(g.id);
		ActivityController<PublicActivity> controller = Robolectric.buildActivity(PublicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublicActivity.class)).setup();
		waitUntil("page filled", () -> "星光团".equals(text(controller.get(), R.id.tv_fans_name)));

		// As after a rotation.
		controller.recreate();
		// After recreate, controller.get() returns the new activity, so every later lookup goes
		// through it.
		Activity page = controller.get();
		waitUntil("page filled again", () -> "星光团".equals(text(page, R.id.tv_fans_name)));
		page.findViewById(R.id.ll_base_huati).performClick();
		waitUntil("topics shown", () -> visible(page, R.id.cb_huati_guanli));
		ViewGroup place = page.findViewById(R.id.fragment_place);
		// Fragments restored after a recreation sit in fragment_place too, so the test counts the
		// children that shown() accepts. Exactly one may pass.
		int showing = 0;
		for (int i = 0; i < place.getChildCount(); i++) {
			showing += shown(place.getChildAt(i)) ? 1 : 0;
		}
		assertEquals(1, showing);
	}

	// ---------------------------------------------------------------- helpers

	/** As HomeFragment's group tiles open a group. */
	private static Activity openFromHome(Db.Group g) {
		// The page learns its group only from this static. The intent carries no group id.
		ConstantValues.GROUPID = String.valueOf(g.id);
		return openGroupPage(new Intent(RuntimeEnvironment.getApplication(), PublicActivity.class));
	}

	/** As the ranking grids open a group: with its place. */
	private static Activity openAsRanking(Db.Group g, int rank) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicActivity.class);
		// Only this path sets RANK, and RANK is what makes the page show its ranking row.
		intent.putExtra("RANK", rank);
		ConstantValues.GROUPID = String.valueOf(g.id);
		return openGroupPage(intent);
	}

	private static TextView badge(Activity a, int target) {
		// The badge is the second child of the view that holds the tab's icon.
		return (TextView) ((ViewGroup) a.findViewById(target).getParent()).getChildAt(1);
	}

	/** Whether the tab whose view holds the given id is added and showing in fragment_place. */
	private static boolean visible(Activity page, int viewInTab) {
		View v = page.findViewById(viewInTab);
		View place = page.findViewById(R.id.fragment_place);
		// Climbs the parents up to the direct child of fragment_place, the tab's root. A view
		// outside it ends the loop at null, which gives false.
		while (v != null && v.getParent() != place) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		// Only the tab root's own visibility counts, not that of the views inside it.
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	private static ListView listOf(Activity list) {
		// The pull-to-refresh wrapper holds the real ListView, which owns the adapter and takes
		// the item clicks.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
	}

	/** A member row as it shows: number, name, points and the role mark ("-" when none). */
	private static String row(ListView rows, int index) {
		// index + 1 skips the adapter's extra first item, and a new view is built on each call
		// instead of reading the one on screen.
		View v = rows.getAdapter().getView(index + 1, null, rows);
		// The mark is hidden for plain members, and row() writes "-" in its place.
		TextView mark = (TextView) v.findViewById(R.id.tv_tuanlist_tubiao);
		return ((TextView) v.findViewById(R.id.tv_tuanlist_numb)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_tuanlist_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_tuanlist_jifen)).getText() + " "
				+ (mark.getVisibility() == View.VISIBLE ? mark.getText() : "-");
	}

	/** Opens 团管理 and returns the item's view (the dialog's views are only reachable through it). */
	private static View manageItem(Activity page, int item) {
		page.findViewById(R.id.tv_base_tuanguanli).performClick();
		return ShadowDialog.getLatestDialog().findViewById(item);
	}

	/** Opens 团管理, picks the item that edits a text, and returns the edit dialog. */
	private static Dialog openEditor(Activity page, int item) {
		manageItem(page, item).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks what asks for an image, picks one from the gallery and hands back its crop. */
	private static void pickAndCrop(Activity page, View trigger, String title, byte[] cropped) throws Exception {
		trigger.performClick();
		// The source dialog must carry the title given for this image.
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(source).getTitle().toString());
		// The negative button picks the gallery, as the ACTION_PICK intent checked next shows.
		source.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result hands back a fixed content URI, and the page answers it by starting
		// the crop.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(page).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its output file. The test writes the cropped bytes there itself
		// and then reports success with no data.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			o.write(cropped);
		}
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static byte[] jpeg(int w, int h, int rgb) {
		try {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			// Every pixel gets the same colour, so the result is a flat image of the given size.
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG encoding is lossy, so the tests compare these encoded bytes with what the
			// server stores, not pixels.
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			// Wrapping the checked exception lets callers use jpeg() inside expressions with no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	/** A photo in the group's album, as the stand-in keeps it. */
	private static void photo(Db.Group g) {
		Db.Photo p = new Db.Photo();
		// The photo gets a new id from the Db and a stored 10×10 JPEG. Each one added to photos
		// counts toward the page's album number.
		p.id = server.db.nextId();
		p.groupId = g.id;
		p.url = server.store(jpeg(10, 10, 0), "jpg");
		server.db.photos.add(p);
	}
}
