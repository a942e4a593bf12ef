/*
 * Checks the member's own lists reached from the home screen's side menu: groups, collection,
 * events, topics and messages. Before each test the stub server holds two members and a group led
 * by one and joined by the other, who is logged in; each test adds what its list needs. Rows lets
 * tests address data rows from zero and scrolls them into view before reading or tapping.
 * swipeMenu drags a row left and taps a button revealed behind it. Two tests hold the server
 * database's lock during a pull down, so they see the list emptied before the reload answers.
 */
package com.peldaro.tuan.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoSystemMsg;
import com.peldaro.tuan.ui.HomeActivity;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.fans.EventDetailActivity;
import com.peldaro.tuan.ui.fans.HuaTiContentActivity;
import com.peldaro.tuan.ui.fans.PuTongEventDetailActivity;
import com.peldaro.tuan.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** The member's own lists, opened from the side menu: groups, collection, events, topics, messages. */
public class MineListsTest extends AppTest {

	/**
	 * me is logged in, and other leads the shared group, so me is only a member there.
	 */
	private Db.Member me, other;
	private Db.Group group;

	@Before
	public void member() {
		GobalValues.width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		GobalValues.height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		// The group id is cleared so the group test sees the id its tap sets, not one left from an
		// earlier test.
		ConstantValues.GROUPID = "";
		me = newMember("小米");
		other = newMember("阿杰");
		group = newGroup("星光团", "星光", other);
		join(group, me, "1");
		logIn(me);
	}

	/** Opens the home screen, taps a side-menu button and opens the screen it starts. */
	private static <T extends Activity> T fromMenu(int button, Class<T> screen) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(button).performClick();
		return openNext(home, screen);
	}

	/** A list's data rows on screen, by index from the first one (the pull indicator header left out). */
	private static class Rows {
		final ListView list;

		Rows(ListView list) {
			this.list = list;
		}

		int count() {
			// Header views are subtracted: 10 data rows under one pull header give getCount 11 and
			// count 10.
			return list.getCount() - list.getHeaderViewsCount();
		}

		/** Row n, scrolled into view. */
		View row(int n) {
			int position = list.getHeaderViewsCount() + n;
			// Only a row outside the visible range is scrolled to; setSelection takes effect at
			// the next layout, so the wait polls until the position is visible.
			if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
				list.setSelection(position);
				waitUntil("row " + n + " shown", () -> position >= list.getFirstVisiblePosition()
						&& position <= list.getLastVisiblePosition());
			}
			// getChildAt counts from the first visible child, so the position is made relative;
			// position 12 with first visible 8 gives child 4.
			return list.getChildAt(position - list.getFirstVisiblePosition());
		}

		String text(int n, int id) {
			return ((TextView) row(n).findViewById(id)).getText().toString();
		}

		void tap(int n) {
			// performItemClick takes the adapter position including headers, the same position the
			// list's item listener receives.
			list.performItemClick(row(n), list.getHeaderViewsCount() + n, 0);
		}
	}

	/** Swipes a row to the left and taps the menu button with the given title. */
	private static void swipeMenu(ListView list, View row, String button) {
		// y is the middle of the row's on-screen part, with top clamped to 0 and bottom to the
		// list height, so the touch lands in the row even when it is partly scrolled off.
		float y = (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2f;
		float x = list.getWidth() - 10;
		// Each move is 60 dp, so the four moves drag 240 dp left from 10 pixels inside the right
		// edge.
		float step = 60 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// All events share down time t and their event times are 10 ms apart, so the list reads
		// them as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 4 * step, y, 0));
		View b = find((ViewGroup) row, button);
		// A positive scrollX shows the row slid left with its menu revealed before the button is
		// clicked.
		assertTrue("menu open", row.getScrollX() > 0);
		b.performClick();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text; returns null
	 * when none matches.
	 */
	private static View find(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = find((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Db.Topic topic(String title, Db.Member author) {
		return newTopic(group, author, title, title + "的内容", Db.now());
	}

	private Db.Activity event(String title, String type, long start, long end) {
		return newEvent(group, other, type, title, start, end);
	}

	/**
	 * Adds a collection entry straight to the server's database; these tests use kind 1 for topics
	 * and 2 for events.
	 */
	private void collect(int kind, int contentId) {
		Db.Collection c = new Db.Collection();
		c.memberId = me.id;
		c.kind = kind;
		c.contentId = contentId;
		server.db.collections.add(c);
	}

	@Test
	public void myGroupsPageOnPullOpenAGroupAndLeaveOne() {
		Db.Group last = group;
		for (int i = 1; i <= 10; i++) {
			last = newGroup("团" + i, "星" + i, other);
			join(last, me, "1");
		}
		// The first group, ten more joined ones and one that me leads make 12, more than the
		// ten-row first page.
		Db.Group mine = newGroup("我的团", "我", me);

		MyFansGroupActivity screen = fromMenu(R.id.btn_myFansTuan, MyFansGroupActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.listView);
		Rows rows = new Rows(ptr.getRefreshableView());
		waitUntil("first page", () -> rows.count() == 10);
		assertEquals("12", text(screen, R.id.tv_num));
		// The first page holds the group me leads, then 团10 down to 团2.
		assertEquals("我的团", rows.text(0, R.id.tv_name));

		// Row 1 is 团10, the last group joined, and opening it stores its id in
		// ConstantValues.GROUPID.
		rows.tap(1);
		next(screen, PublicActivity.class);
		assertEquals(String.valueOf(last.id), ConstantValues.GROUPID);

		// The leader can't leave the group he leads; a member can.
		swipeMenu(ptr.getRefreshableView(), rows.row(0), "退团");
		waitUntil("refused", () -> "团长不能退团".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal removes no row.
		assertEquals(10, rows.count());
		swipeMenu(ptr.getRefreshableView(), rows.row(1), "退团");
		waitUntil("left", () -> "退团成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, rows.count());
		assertEquals("11", text(screen, R.id.tv_num));
		assertNull(server.db.membership(last.id, me.id));
		assertTrue(server.db.membership(mine.id, me.id) != null);
		assertTrue("home told to reload its tiles", broadcastSent("com.peldaro.tuan.RECEIVER_GROUP_CHANGE"));

		// The next page starts one group earlier, so none is skipped.
		pullUpAtTheEnd(ptr);
		waitUntil("second page", () -> rows.count() > 9);
		assertEquals(11, rows.count());
		assertEquals("团1", rows.text(9, R.id.tv_name));
		assertEquals("星光团", rows.text(10, R.id.tv_name));
	}

	@Test
	public void collectionOpensEachKindSaysDeletedAndUncollects() {
		// Type 1 leads to EventDetailActivity and type 2 to PuTongEventDetailActivity, as the taps
		// below show.
		Db.Activity floors = event("抢楼活动", "1", Db.now(), Db.now() + 3600);
		Db.Activity party = event("见面会", "2", Db.now(), Db.now() + 3600);
		Db.Topic gone = topic("删掉的话题", other);
		gone.deleted = true;
		Db.Topic live = topic("新歌好听", other);
		collect(2, floors.id);
		collect(2, party.id);
		collect(1, gone.id);
		collect(1, live.id);

		MyCollectionActivity screen = fromMenu(R.id.btn_save, MyCollectionActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.ptr_listview);
		Rows rows = new Rows(ptr.getRefreshableView());
		waitUntil("collection", () -> rows.count() == 4);
		// A pull down tells the list at once that it was emptied, while the stand-in is busy.
		synchronized (server.db) {
			Gestures.pullDown(ptr);
			assertEquals(0, rows.count());
		}
		waitUntil("reloaded", () -> rows.count() == 4);
		// The newest entry comes first: live topic, deleted topic, party, then floors, the reverse
		// of the order they were collected.
		assertEquals("新歌好听", rows.text(0, R.id.tv_huati_title));
		assertEquals("星光团", rows.text(0, R.id.tv_name));
		assertEquals("见面会", rows.text(2, R.id.tv_huodong_title));
		// Event rows hide the topic part of the shared row layout.
		assertEquals(View.GONE, rows.row(2).findViewById(R.id.ll_huati).getVisibility());

		rows.tap(0);
		assertEquals(String.valueOf(live.id), next(screen, HuaTiContentActivity.class).getStringExtra("huatiid"));
		rows.tap(1);
		assertEquals("此条内容已被删除", ShadowToast.getTextOfLatestToast());
		// A deleted topic only shows a toast and starts no screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		rows.tap(2);
		assertEquals(String.valueOf(party.id), next(screen, PuTongEventDetailActivity.class).getStringExtra("activityid"));
		rows.tap(3);
		assertEquals(String.valueOf(floors.id), next(screen, EventDetailActivity.class).getStringExtra("activityid"));

		// Row 3 is the floors event, so it is the one that must vanish from the server's
		// collections.
		swipeMenu(ptr.getRefreshableView(), rows.row(3), "删 除");
		waitUntil("uncollected", () -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows.count());
		assertEquals(3, server.db.collections.size());
		for (Db.Collection c : server.db.collections) {
			assertFalse(c.contentId == floors.id);
		}
	}

	@Test
	public void myEventsMarkRunningOnesTodayAndOpenTheirDetail() {
		Db.Activity running = event("见面会", "2", Db.now() - 3600, Db.now() + 3600);
		// Only the running event shows 今天, even though the event that is over started on the same
		// day or earlier.
		Db.Activity over = event("抢楼活动", "1", Db.now() - 7200, Db.now() - 3600);
		// me has no roll for this event, so it stays off the list.
		event("没报名的活动", "2", Db.now() - 3600, Db.now() + 3600);
		for (Db.Activity a : new Db.Activity[] {over, running}) {
			Db.Roll r = new Db.Roll();
			r.activityId = a.id;
			r.memberId = me.id;
			server.db.rolls.add(r);
		}

		CampaignActivity screen = fromMenu(R.id.btn_party, CampaignActivity.class);
		Rows rows = new Rows(((PullToRefreshListView) screen.findViewById(R.id.ptr_listview)).getRefreshableView());
		waitUntil("my events", () -> rows.count() == 2);
		assertEquals("见面会", rows.text(0, R.id.tv_content));
		assertEquals("今天", rows.text(0, R.id.tv_time));
		assertEquals("抢楼活动", rows.text(1, R.id.tv_content));
		assertFalse("今天".equals(rows.text(1, R.id.tv_time)));

		// These rows are opened by clicking the row view itself, not through the list's item
		// listener.
		rows.row(0).performClick();
		assertEquals(String.valueOf(running.id), next(screen, PuTongEventDetailActivity.class).getStringExtra("activityid"));
		rows.row(1).performClick();
		Intent detail = next(screen, EventDetailActivity.class);
		assertEquals(String.valueOf(over.id), detail.getStringExtra("activityid"));
		// The floor event's detail also gets the group id.
		assertEquals(String.valueOf(group.id), detail.getStringExtra("groupid"));
	}

	@Test
	public void myTopicsListOwnLiveTopicsAndOpenThem() {
		Db.Topic first = topic("第一帖", me);
		topic("别人的帖", other);
		// The deleted topic of me and the other member's topic stay off the list; newest first
		// puts 第二帖 above 第一帖.
		topic("删掉的帖", me).deleted = true;
		topic("第二帖", me);

		TalkActivity screen = fromMenu(R.id.btn_huati, TalkActivity.class);
		Rows rows = new Rows(((PullToRefreshListView) screen.findViewById(R.id.ptr_listview)).getRefreshableView());
		waitUntil("my topics", () -> rows.count() == 2);
		assertEquals("第二帖", rows.text(0, R.id.tv_huatilist_title));
		assertEquals("第一帖", rows.text(1, R.id.tv_huatilist_title));
		assertEquals("星光团", rows.text(1, R.id.tv_huatilist_groupName));

		rows.row(1).performClick();
		Intent detail = next(screen, HuaTiContentActivity.class);
		assertEquals(String.valueOf(first.id), detail.getStringExtra("huatiid"));
		assertEquals(String.valueOf(group.id), detail.getStringExtra("groupid"));
		// The default is true, so the assertion proves the extra is set to false.
		assertFalse(detail.getBooleanExtra("istop", true));
	}

	@Test
	public void messagesListRepliesAndNoticesAndOpeningMarksThemRead() {
		Db.Topic mine = topic("新歌好听", me);
		Db.Message reply = server.db.message(me.id, "", "", "阿杰评论了话题:新歌好听");
		reply.reply = true;
		reply.fromNick = other.nick;
		reply.groupId = group.id;
		// moduleid 1 with the topic as contentid makes tapping the reply open that topic.
		reply.moduleid = 1;
		reply.contentid = mine.id;
		server.db.message(me.id, "1", "申请创建粉团", "你的申请已通过").fromNick = "系统";
		Db.Message award = server.db.message(me.id, "4", "中奖通知", "恭喜你抢到了第8楼");
		award.userdetail.put("nick", me.nick);
		award.userdetail.put("tel", me.mobile);
		// ME holds the saved unread count, which drops from 3 to 2 once the reply is read.
		PreferencesManager.getInstance().setConfigValue("ME", "3");

		NewsActivity screen = fromMenu(R.id.btn_message, NewsActivity.class);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptr_listview)).getRefreshableView();
		Rows rows = new Rows(list);
		waitUntil("replies and unread counts",
				() -> rows.count() == 1 && "2".equals(text(screen, R.id.tv_xitong_num)));
		assertEquals("阿杰", rows.text(0, R.id.tv_huati_title));
		// The text between 了 and the colon, 话题, is shown as its own part next to the nick.
		assertEquals("话题", rows.text(0, R.id.tv_huati_content_one));
		assertEquals("1", text(screen, R.id.tv_receiveNum));

		rows.row(0).performClick();
		assertEquals(String.valueOf(mine.id), next(screen, HuaTiContentActivity.class).getStringExtra("huatiid"));
		waitUntil("reply read", () -> screen.findViewById(R.id.tv_receiveNum).getVisibility() == View.GONE);
		assertTrue(reply.read);
		assertEquals("2", PreferencesManager.getInstance().getConfigValue("ME"));

		// A pull down tells the list at once that it was emptied, while the stand-in is busy. A new
		// reply without the "了...:" form, scrolled away and back, shows none of another reply's parts.
		for (int i = 1; i <= 8; i++) {
			server.db.message(me.id, "", "", "阿杰评论了话题:第" + i + "条").reply = true;
		}
		server.db.message(me.id, "", "", "阿杰赞了你的话题").reply = true;
		synchronized (server.db) {
			Gestures.pullDown(screen.findViewById(R.id.ptr_listview));
			assertEquals(0, rows.count());
		}
		waitUntil("reloaded", () -> rows.count() == 10);
		// Scrolling a screen down and back makes row 0 bind again from a recycled view, and its
		// empty part fields show the binding clears them.
		list.scrollListBy(list.getHeight());
		list.scrollListBy(-list.getHeight());
		assertEquals("阿杰赞了你的话题", rows.text(0, R.id.tv_huati_content));
		assertEquals("", rows.text(0, R.id.tv_huati_content_one));
		assertEquals("", rows.text(0, R.id.tv_huati_content_two));

		screen.findViewById(R.id.rl_xitong).performClick();
		// rl_xitong switches the list to the two notices, newest first.
		waitUntil("notices", () -> rows.count() == 2);
		assertEquals("中奖通知", rows.text(0, R.id.tv_title));
		rows.row(0).performClick();
		Intent detail = next(screen, ReplyDetailActivity.class);
		// Opening the notice drops the unread notice count from 2 to 1.
		waitUntil("notice read", () -> "1".equals(text(screen, R.id.tv_xitong_num)));
		assertTrue(award.read);
		assertEquals(View.INVISIBLE, rows.row(0).findViewById(R.id.unread_dot).getVisibility());

		// The detail screen is built from the started intent to check what it shows for a type 4
		// notice.
		ReplyDetailActivity shown = Robolectric.buildActivity(ReplyDetailActivity.class, detail).setup().get();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_type_detail).getVisibility());
		assertEquals("恭喜你抢到了第8楼", text(shown, R.id.tv_content));
		assertEquals(me.mobile, text(shown, R.id.tv_phone));
		assertEquals("4", ((InfoSystemMsg.Data) detail.getSerializableExtra("DATA")).type);
	}
}
