/*
 * Robolectric tests that drive HomeActivity against the server's `Db`, which each test seeds with
 * members, groups, activities, topics and messages before the screen opens. Each test may log a
 * member in, then opens the activity with `openHome`. Server answers arrive asynchronously, so
 * assertions on loaded views wait with `waitUntil` first. The tests then check view text and
 * visibility, the `ConstantValues` group ids, the stored preferences and the next started
 * activity. `freshProcess` runs before every test and resets the screen size and group-id statics
 * that the home screen reads and writes.
 */
package com.peldaro.tuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.home.SearchActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.ui.usercenter.NewsActivity;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class HomeActivityTest extends AppTest {

	@Before
	public void freshProcess() {
		// What WelcomeActivity sets before it opens the home screen, and a fresh process's statics.
		GobalValues.width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		GobalValues.height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		// These statics outlive a single test in the same JVM, so clearing them keeps a later
		// GROUPID or ADMINGROUP_ID assertion from passing on an earlier test's value.
		ConstantValues.ADMINGROUP_ID = "";
		ConstantValues.GROUPID = "";
	}

	/**
	 * `setup()` takes the activity through create, start and resume and makes it visible, but data
	 * requested from the server is filled in later, hence the waits in the tests.
	 */
	private static HomeActivity openHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Waits until the fragment that the ranking pager's adapter returns for `page` has a view
	 * whose grid holds at least one cell, then fetches that grid again to return it.
	 */
	private static GridView rankGrid(HomeActivity home, int page) {
		CustomViewPager pager = home.findViewById(R.id.vp_home_rank);
		waitUntil("rank page " + page, () -> {
			View v = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
			return v != null && ((GridView) v.findViewById(R.id.gv_pic)).getChildCount() > 0;
		});
		return (GridView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page)
				.getView().findViewById(R.id.gv_pic);
	}

	/**
	 * Joins the rank, name and score text of one grid cell with single spaces, for example "第1名 二团
	 * 数量：3", so a whole cell is checked with one string.
	 */
	private static String cell(GridView grid, int position) {
		View c = grid.getChildAt(position);
		return ((TextView) c.findViewById(R.id.tv_rank_num)).getText() + " "
				+ ((TextView) c.findViewById(R.id.tv_rank_name)).getText() + " "
				+ ((TextView) c.findViewById(R.id.tv_rank_score)).getText();
	}

	@Test
	public void rankingTabsListGroupsByMembersScoreAndSignUpsAndOpenTheGroup() {
		// Members per group: g1 has a and b (2), g2 has b, a and c (3), g3 has only c (1); this
		// gives the member-count order g2, g1, g3.
		Db.Member a = newMember("a"), b = newMember("b"), c = newMember("c");
		Db.Group g1 = newGroup("一团", "星一", a), g2 = newGroup("二团", "星二", b), g3 = newGroup("三团", "星三", c);
		join(g1, b, "1");
		join(g2, a, "1");
		join(g2, c, "1");
		g1.score = 10;
		g2.score = 5;
		g3.score = 30;
		// Rolls per group drive the sign-up tab: g1 gets 0, g2 gets 1, g3 gets 2, so that order is
		// g3, g2, g1, while scores give g3 (30), g1 (10), g2 (5).
		int[] rollsPerGroup = {0, 1, 2};
		Db.Group[] groups = {g1, g2, g3};
		for (int i = 0; i < 3; i++) {
			Db.Activity act = new Db.Activity();
			act.id = server.db.nextId();
			act.groupId = groups[i].id;
			server.db.activities.add(act);
			for (int r = 0; r < rollsPerGroup[i]; r++) {
				Db.Roll roll = new Db.Roll();
				roll.activityId = act.id;
				// Each roll within one activity gets a distinct member id, counting up from a.id.
				roll.memberId = a.id + r;
				server.db.rolls.add(roll);
			}
		}

		HomeActivity home = openHome();
		GridView byCount = rankGrid(home, 0);
		assertEquals(3, byCount.getChildCount());
		assertEquals("第1名 二团 数量：3", cell(byCount, 0));
		assertEquals("第2名 一团 数量：2", cell(byCount, 1));
		assertEquals("第3名 三团 数量：1", cell(byCount, 2));

		// Clicking a tab label must also move the pager, which is checked before reading that
		// page's grid.
		home.findViewById(R.id.tv_home_popularity).performClick();
		assertEquals(1, ((CustomViewPager) home.findViewById(R.id.vp_home_rank)).getCurrentItem());
		GridView byScore = rankGrid(home, 1);
		assertEquals("第1名 三团 星光值：30", cell(byScore, 0));
		assertEquals("第2名 一团 星光值：10", cell(byScore, 1));
		assertEquals("第3名 二团 星光值：5", cell(byScore, 2));

		home.findViewById(R.id.tv_home_active).performClick();
		GridView bySignUps = rankGrid(home, 2);
		assertEquals("第1名 三团 活动参与值：2", cell(bySignUps, 0));
		assertEquals("第2名 二团 活动参与值：1", cell(bySignUps, 1));
		assertEquals("第3名 一团 活动参与值：0", cell(bySignUps, 2));

		// Position 1 of the sign-up grid is g2. The started intent carries RANK 2, the same number
		// as the sign-up tab's page index, and the click also sets GROUPID.
		bySignUps.performItemClick(bySignUps.getChildAt(1), 1, 0);
		Intent next = next(home, PublicActivity.class);
		assertEquals(2, next.getIntExtra("RANK", 0));
		assertEquals(String.valueOf(g2.id), ConstantValues.GROUPID);
	}

	@Test
	public void myGroupsShowTheLedGroupAndFoldJoinedTilesPastFour() {
		Db.Member me = newMember("me"), other = newMember("other");
		Db.Group led = newGroup("我的团", "我星", me);
		// Five joined groups plus one led group make it possible to check the folding of joined
		// tiles beyond four.
		Db.Group[] joined = new Db.Group[5];
		for (int i = 0; i < 5; i++) {
			joined[i] = newGroup("团" + i, "星" + i, other);
			join(joined[i], me, "1");
		}
		logIn(me);
		HomeActivity home = openHome();
		ViewGroup rows = home.findViewById(R.id.ll_mine_group);
		waitUntil("joined tiles", () -> shown(home.findViewById(R.id.rl_mine_group)));

		assertTrue(shown(home.findViewById(R.id.rl_home_mygroup)));
		assertEquals("我的团", text(home, R.id.tv_home_mygroup_name));
		// ADMINGROUP_ID is filled from the led group once the home screen has loaded it.
		assertEquals(String.valueOf(led.id), ConstantValues.ADMINGROUP_ID);
		assertTrue(shown(home.findViewById(R.id.ll_login_search)));
		assertTrue(shown(home.findViewById(R.id.tv_login_sign)));
		// The member has not signed today, so the sign button is visible and the signed icon is
		// hidden.
		assertFalse(shown(home.findViewById(R.id.iv_login_sign)));

		// Tiles go two to a row, so five joined groups need three rows: 团0/团1, 团2/团3 and 团4 with
		// an empty slot. Only the first two rows, four tiles, show while folded.
		assertEquals(3, rows.getChildCount());
		assertEquals("团0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_mygroup_left_name)).getText());
		assertEquals("团1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_mygroup_right_name)).getText());
		assertTrue(shown(rows.getChildAt(1)));
		assertFalse(shown(rows.getChildAt(2)));
		TextView end = rows.getChildAt(1).findViewById(R.id.tv_mygroup_right_end);
		// While folded, the right end of the last visible row shows the joined total instead of
		// "已加入".
		assertEquals("共加入5个团", end.getText());
		assertTrue(shown(rows.getChildAt(2).findViewById(R.id.rl_mygroup_null)));
		assertEquals("共加入5个团",
				((TextView) rows.getChildAt(2).findViewById(R.id.tv_mygroup_join_num)).getText());

		View more = home.findViewById(R.id.btn_home_more);
		assertTrue(shown(more));
		// The more button toggles the third row and swaps the end text, and a second click
		// restores the folded state.
		more.performClick();
		assertTrue(shown(rows.getChildAt(2)));
		assertEquals("已加入", end.getText());
		more.performClick();
		assertFalse(shown(rows.getChildAt(2)));
		assertEquals("共加入5个团", end.getText());

		// The right tile of the second row is joined[3] (row 1 holds indices 2 and 3), so its
		// click must set GROUPID to that group.
		rows.getChildAt(1).findViewById(R.id.iv_mygroup_right).performClick();
		next(home, PublicActivity.class);
		assertEquals(String.valueOf(joined[3].id), ConstantValues.GROUPID);
		home.findViewById(R.id.iv_home_mygroup_bg).performClick();
		next(home, PublicActivity.class);
		assertEquals(String.valueOf(led.id), ConstantValues.GROUPID);
	}

	@Test
	public void dailySignInAddsPointsOnceAndTheMenuFollows() {
		Db.Member me = newMember("me");
		newGroup("我的团", "我星", me);
		logIn(me);
		HomeActivity home = openHome();
		waitUntil("signed-in bar", () -> shown(home.findViewById(R.id.ll_login_search)));
		// A new member starts with 0 points.
		assertEquals("0积分", text(home, R.id.tv_score));

		home.findViewById(R.id.tv_login_sign).performClick();
		waitUntil("sign dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_integral) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog, the member's points and sign day on the server, and the menu score all
		// change from the one click; SIGN_POINTS = 5 gives "5积分".
		assertEquals("• 当前拥有" + SIGN_POINTS + "积分   •",
				((TextView) dialog.findViewById(R.id.tv_sign_integral)).getText().toString());
		assertEquals(SIGN_POINTS, me.integral);
		assertEquals(Db.today(), me.signDay);
		assertEquals(SIGN_POINTS + "积分", text(home, R.id.tv_score));
		assertTrue(shown(home.findViewById(R.id.iv_login_sign)));
		assertFalse(shown(home.findViewById(R.id.tv_login_sign)));
		dialog.findViewById(R.id.btn_sign_go).performClick();
		assertFalse(dialog.isShowing());

		// The same day the home screen comes back signed.
		HomeActivity again = openHome();
		waitUntil("signed state", () -> shown(again.findViewById(R.id.ll_login_search)));
		assertTrue(shown(again.findViewById(R.id.iv_login_sign)));
		assertFalse(shown(again.findViewById(R.id.tv_login_sign)));
	}

	@Test
	public void aSecondSignTheSameDayIsRefused() {
		Db.Member me = newMember("me");
		newGroup("我的团", "我星", me);
		logIn(me);
		HomeActivity home = openHome();
		// The bar shows once app_init has answered (its sign button is visible before).
		waitUntil("signed-in bar", () -> shown(home.findViewById(R.id.ll_login_search)));
		assertTrue(shown(home.findViewById(R.id.tv_login_sign)));
		// Signed meanwhile elsewhere.
		synchronized (server.db) {
			me.signDay = Db.today();
			me.integral = SIGN_POINTS;
		}

		home.findViewById(R.id.tv_login_sign).performClick();
		// A sign on a day that is already signed on the server yields only a toast: no dialog
		// opens, the points stay at SIGN_POINTS and the sign button stays visible.
		waitUntil("refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SIGN_POINTS, me.integral);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shown(home.findViewById(R.id.tv_login_sign)));
	}

	@Test
	public void alarmPollCountsNewTopicsAndEventsPerGroupAndUnreadMessages() {
		Db.Member me = newMember("me"), other = newMember("other");
		Db.Group led = newGroup("我的团", "我星", me);
		Db.Group joined = newGroup("他的团", "他星", other);
		join(joined, me, "1");
		// Last visit time; topics and events created after it count as new.
		long visit = Db.now() - 100;
		logIn(me);
		// The last visits to the groups' topic and event tabs, as PublicActivity stores them.
		PreferencesManager.getInstance().setConfigValue("TIME" + led.id, String.valueOf(visit));
		PreferencesManager.getInstance().setConfigValue("TIME" + joined.id, String.valueOf(visit));
		synchronized (server.db) {
			// Only the topics at visit+10 and visit+20 are after the visit, so joined has 2 new
			// topics; the one at visit-500 is not counted.
			long[] topicTimes = {visit - 500, visit + 10, visit + 20};
			for (long t : topicTimes) {
				Db.Topic topic = new Db.Topic();
				topic.id = server.db.nextId();
				topic.groupId = joined.id;
				topic.createtime = t;
				server.db.topics.add(topic);
			}
			for (Db.Group g : new Db.Group[] {led, joined}) {
				Db.Activity act = new Db.Activity();
				act.id = server.db.nextId();
				act.groupId = g.id;
				// Each group gets one event at visit+30, so each has 1 new event.
				act.createtime = visit + 30;
				server.db.activities.add(act);
			}
			// me has two unread messages (a, b); c is read and d belongs to other, so the unread
			// count is 2.
			server.db.message(me.id, "", "a", "a");
			server.db.message(me.id, "", "b", "b");
			server.db.message(me.id, "", "c", "c").read = true;
			server.db.message(other.id, "", "d", "d");
		}

		HomeActivity home = openHome();
		waitUntil("joined tiles", () -> shown(home.findViewById(R.id.rl_mine_group)));
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		// The poll intent is taken from the PendingIntent of the next scheduled alarm and
		// broadcast directly, rather than by waiting for the alarm time.
		Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("com.peldaro.tuan.RECEIVER_MESSAGE_GET", poll.getAction());
		home.sendBroadcast(poll);

		// Joined tiles' count badges carry the group id as their tag.
		TextView tile = home.findViewById(R.id.ll_mine_group).findViewWithTag(String.valueOf(joined.id));
		waitUntil("tile count", () -> shown(tile));
		// The joined tile shows 2 new topics plus 1 new event, giving 3; the led group's badge
		// shows its single event.
		assertEquals("3", tile.getText().toString());
		assertTrue(shown(home.findViewById(R.id.tv_home_mygroup_mine_msg)));
		assertEquals("1", text(home, R.id.tv_home_mygroup_mine_msg));
		PreferencesManager prefs = PreferencesManager.getInstance();
		// The poll stores the counts it found under "ME", "Topic"+id and "Event"+id.
		assertEquals("2", prefs.getConfigValue("ME"));
		assertEquals("2", prefs.getConfigValue("Topic" + joined.id));
		assertEquals("1", prefs.getConfigValue("Event" + joined.id));
	}

	@Test
	public void pullReloadsSearchBarOpensSearchAndMenuButtonSlidesTheMenu() {
		Db.Member me = newMember("me"), other = newMember("other");
		Db.Group first = newGroup("一团", "星一", other);
		join(first, me, "1");
		logIn(me);
		HomeActivity home = openHome();
		ViewGroup rows = home.findViewById(R.id.ll_mine_group);
		// Only one joined group exists at first, so one row and one ranking cell.
		waitUntil("joined tiles", () -> rows.getChildCount() == 1);
		GridView ranks = rankGrid(home, 0);
		assertEquals(1, ranks.getChildCount());

		// Added after the first load, these must appear only after the pull. second then has
		// other, me and third, three members against first's two.
		Db.Group second = newGroup("二团", "星二", other);
		join(second, me, "1");
		Db.Member third = newMember("third");
		join(second, third, "1");
		Gestures.pullDown(home.findViewById(R.id.pull_scrollview));
		// After the reload, the second group sits in the right slot of the first row, and the
		// ranking lists it first with 3 members.
		waitUntil("tiles reloaded", () -> "二团".contentEquals(
				((TextView) rows.getChildAt(0).findViewById(R.id.tv_mygroup_right_name)).getText()));
		waitUntil("ranking reloaded", () -> ranks.getChildCount() == 2);
		assertEquals("第1名 二团 数量：3", cell(ranks, 0));

		home.findViewById(R.id.tv_login_search).performClick();
		next(home, SearchActivity.class);

		// The side menu starts hidden, and each click of the menu button toggles it.
		assertFalse(home.findViewById(R.id.menu).isShown());
		home.findViewById(R.id.btn_home_menu).performClick();
		assertTrue(home.findViewById(R.id.menu).isShown());
		home.findViewById(R.id.btn_home_menu).performClick();
		assertFalse(home.findViewById(R.id.menu).isShown());
	}

	@Test
	public void sideMenuShowsTheMemberAndOpensTheirScreens() {
		Db.Member me = newMember("小明");
		me.integral = 7;
		logIn(me);
		HomeActivity home = openHome();
		// These are asserted straight after openHome with no wait, so the logged-in member's name
		// and points are on screen once setup() returns.
		assertEquals("小明", text(home, R.id.tv_name));
		assertEquals("7积分", text(home, R.id.tv_score));
		assertTrue(shown(home.findViewById(R.id.rv_faceview)));
		assertFalse(shown(home.findViewById(R.id.rv_unLogin)));

		home.findViewById(R.id.btn_message).performClick();
		next(home, NewsActivity.class);
	}

	@Test
	public void loggedOutSideMenuOffersLoginEverywhere() {
		HomeActivity home = openHome();
		assertEquals("立即登录", text(home, R.id.tv_name));
		assertFalse(shown(home.findViewById(R.id.tv_score)));
		assertTrue(shown(home.findViewById(R.id.rv_unLogin)));
		assertTrue(shown(home.findViewById(R.id.rl_logout_search)));

		// Logged out, the name, fans-group and settings entries each lead to LoginActivity.
		for (int id : new int[] {R.id.tv_name, R.id.btn_myFansTuan, R.id.btn_setting}) {
			home.findViewById(id).performClick();
			next(home, LoginActivity.class);
		}
		home.findViewById(R.id.rl_logout_search).performClick();
		next(home, SearchActivity.class);
	}

	/** Points the stand-in gives for the daily sign-in (Fansorg.SIGN_POINTS). */
	private static final int SIGN_POINTS = 5;
}
