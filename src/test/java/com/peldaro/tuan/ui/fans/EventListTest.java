/*
 * Tests the event tab of the group screen. The `event` helper writes events straight into
 * `server.db`, and `openEventTab` opens `PublicActivity`, waits for the group to load and switches
 * to the tab. Pinned events fill a `JazzyViewPager` header, with one dot checkbox per page. The
 * other events fill rows, ten per page and newest first, and `rows` picks these out of the list's
 * children. Tests set the static admin and check flags before the screen opens, and the
 * tall-screen qualifier lets more rows be laid out as children at once.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.view.jazzyViewPager.JazzyViewPager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** The group screen's 活动 tab (EventFragment): the list, its pinned header, and managing events. */
@Config(qualifiers = "w400dp-h2400dp")
public class EventListTest extends AppTest {

	/** An event of the group as add_activity leaves it, created the given seconds ago. */
	private static Db.Activity event(Db.Group g, Db.Member by, String title, String type, String site,
			boolean stick, long createdAgo) {
		// Every event starts two days from now and lasts an hour, so open events read "还有2天". Only
		// the creation time varies, given in seconds ago; a negative value lies in the future.
		long start = Db.now() + 2 * 86400;
		Db.Activity a = newEvent(g, by, type, title, start, start + 3600);
		synchronized (server.db) {
			a.stick = stick;
			a.createtime = Db.now() - createdAgo;
			a.ext1.put("site", site);
			return a;
		}
	}

	/** The group screen as the home screen opens it, on its 活动 tab once the group is loaded. */
	private static PublicActivity openEventTab(Db.Group g) {
		// The group screen reads the group id from this static, so it is set before opening.
		ConstantValues.GROUPID = String.valueOf(g.id);
		PublicActivity p = openGroupPage(new Intent(RuntimeEnvironment.getApplication(), PublicActivity.class));
		waitUntil("group page", () -> text(p, R.id.tv_base_header).equals(g.name));
		p.findViewById(R.id.ll_base_huodong).performClick();
		// Runs the queued main-thread work so the tab switch is done before the caller looks at
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	private static ListView list(PublicActivity p) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) p.findViewById(R.id.ptr_listview))
				.getRefreshableView();
	}

	/** The rows the list shows (no header or footer), top to bottom. */
	private static List<View> rows(PublicActivity p) {
		List<View> out = new ArrayList<View>();
		ListView lv = list(p);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = lv.getChildAt(i);
			// The header's pages also contain `tv_event_name`, so a child holding `jvp_event` is
			// the header and is skipped.
			if (c.findViewById(R.id.tv_event_name) != null && c.findViewById(R.id.jvp_event) == null) {
				out.add(c);
			}
		}
		return out;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.tv_event_name)).getText().toString();
	}

	private static View row(PublicActivity p, String title) {
		for (View r : rows(p)) {
			if (name(r).equals(title)) {
				return r;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static boolean headerShown(PublicActivity p) {
		// The header counts as shown when the pager is anywhere in the view tree.
		return p.findViewById(R.id.jvp_event) != null;
	}

	/** The status text on the header page now shown. */
	private static String headerStatus(PublicActivity p) {
		JazzyViewPager pager = p.findViewById(R.id.jvp_event);
		// The current page's view is looked up through its item index.
		View page = pager.findViewFromObject(pager.getCurrentItem());
		return text(page, R.id.tv_event_item_status);
	}

	/** A finger swipe to the left across the header's pictures. */
	private static void swipeLeft(View v) {
		// Presses 10 px in from the right edge and makes eight moves 10 ms apart, each a tenth of
		// the width further left, then lifts at 90 ms. For a 400 px view the finger goes from 390
		// to 70. One second of idle lets the page settle.
		float y = v.getHeight() / 2f, w = v.getWidth();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * w / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w - 10 - 8 * w / 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theListShowsPinnedEventsInTheHeaderPagesTheRestAndOpensDetails() {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		Db.Activity online = event(g, leader, "线上抢楼", "1", "", true, 60);
		Db.Activity meet = event(g, leader, "见面会", "2", "工体", true, 120);
		for (int i = 0; i < 11; i++) {
			// Creation times run from 4200 s ago for 活动0 to 3600 s ago for 活动10. All are over an
			// hour old but under a day, so 活动10 is on top, 活动1 ends the first page, and 活动0 falls
			// to the second.
			event(g, leader, "活动" + i, "3", "", false, 3600 + (10 - i) * 60);
		}
		Db.Activity old = event(g, leader, "旧活动", "2", "剧场", false, 3 * 86400);
		// Created an hour in the future and flagged as timed, so the list must not show it.
		Db.Activity timed = event(g, leader, "定时活动", "2", "剧场", false, -3600);
		timed.timed = true;
		logIn(fan);
		// Admin flag "1" for an ordinary fan, so the manage toggle stays hidden.
		ConstantValues.setAdmin("1");
		ConstantValues.setCheck("1");

		PublicActivity p = openEventTab(g);
		waitUntil("first page", () -> rows(p).size() == 10);
		assertEquals(View.GONE, p.findViewById(R.id.cb_manage).getVisibility());
		assertTrue(headerShown(p));
		ViewGroup dots = p.findViewById(R.id.ll_dot);
		// Two pinned events give two dots, and the first page is checked.
		assertEquals(2, dots.getChildCount());
		assertTrue(((CheckBox) dots.getChildAt(0)).isChecked());
		// The header shows the start time as MM-dd HH:mm; `starttime` is in seconds, hence × 1000.
		String when = new SimpleDateFormat("MM-dd HH:mm").format(new Date(online.starttime * 1000));
		assertEquals("线上抢楼", ((TextView) p.findViewById(R.id.tv_event_item_title)).getText().toString());
		assertEquals("Online", ((TextView) p.findViewById(R.id.tv_event_item_location)).getText().toString());
		assertEquals(when, ((TextView) p.findViewById(R.id.tv_event_item_time)).getText().toString());
		assertEquals("还有2天", headerStatus(p));

		swipeLeft(p.findViewById(R.id.jvp_event));
		assertEquals(1, ((JazzyViewPager) p.findViewById(R.id.jvp_event)).getCurrentItem());
		assertTrue(((CheckBox) dots.getChildAt(1)).isChecked());
		assertFalse(((CheckBox) dots.getChildAt(0)).isChecked());
		assertEquals("见面会", ((TextView) p.findViewById(R.id.tv_event_item_title)).getText().toString());
		assertEquals("工体", ((TextView) p.findViewById(R.id.tv_event_item_location)).getText().toString());

		// Newest first; the first page is ten rows.
		assertEquals("活动10", name(rows(p).get(0)));
		assertEquals("活动1", name(rows(p).get(9)));
		View newest = rows(p).get(0);
		assertEquals("Online", text(newest, R.id.tv_event_location));
		// Nobody has joined, and an event created within the day carries the new mark.
		assertEquals("0人参加", text(newest, R.id.tv_event_joinnum));
		assertEquals("还有2天", text(newest, R.id.tv_event_finish));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_new).getVisibility());

		pullUpAtTheEnd(p.findViewById(R.id.ptr_listview));
		// The second page adds 活动0 and the three-day-old event, for 12 rows.
		waitUntil("second page", () -> rows(p).size() == 12);
		View oldRow = row(p, "旧活动");
		assertEquals("剧场", text(oldRow, R.id.tv_event_location));
		assertEquals("over a day old: no new mark", View.GONE, oldRow.findViewById(R.id.iv_new).getVisibility());
		for (View r : rows(p)) {
			assertFalse("a timed event waits for its time", name(r).equals("定时活动"));
		}

		// A row opens the normal detail; the header's page the floor-grab one.
		row(p, "旧活动").performClick();
		Intent detail = next(p, PuTongEventDetailActivity.class);
		assertEquals(String.valueOf(old.id), detail.getStringExtra("activityid"));
		assertEquals(String.valueOf(g.id), detail.getStringExtra("groupid"));
		// A row opens the normal detail with state 0; the header's page opens the floor-grab
		// detail with state 1.
		assertEquals(0, detail.getIntExtra("state", -1));
		JazzyViewPager pager = p.findViewById(R.id.jvp_event);
		// Jumps back to page 0 without animation, then idles so that page is laid out before its
		// logo is clicked.
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewFromObject(0).findViewById(R.id.riv_event_item_logo).performClick();
		detail = next(p, EventDetailActivity.class);
		assertEquals(String.valueOf(online.id), detail.getStringExtra("activityid"));
		assertEquals(1, detail.getIntExtra("state", 0));

		// A new mark goes once the event has been opened.
		View first = row(p, "活动10");
		first.performClick();
		// The mark goes as soon as the row is clicked, on the same row view.
		assertEquals(View.GONE, first.findViewById(R.id.iv_new).getVisibility());

		// Another screen posts an event: the list reloads from the top.
		event(g, leader, "新活动", "3", "", false, 0);
		// The event-change broadcast makes the tab reload from its first page: the new event,
		// created now, is on top and the count is ten again.
		p.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("reloaded", () -> name(rows(p).get(0)).equals("新活动"));
		assertEquals(10, rows(p).size());
	}

	@Test
	public void leadersPinUnpinAndCloseButNotTheOfficialAccountsEvents() {
		Db.Member leader = newMember("团长"), knight = newMember("骑士");
		Db.Group g = newGroup("一团", "星一", leader);
		// The knight joins with role "2", and admin flag "2" below gives the manage toggle.
		join(g, knight, "2");
		Db.Activity pinned = event(g, leader, "置顶活动", "2", "工体", true, 60);
		Db.Activity a = event(g, leader, "活动A", "3", "", false, 120);
		Db.Activity b = event(g, leader, "活动B", "3", "", false, 180);
		Db.Activity byOfficial = event(g, knight, "官方活动", "3", "", false, 240);
		// Member id 1 makes this the official account's event; the pin and close taps below must
		// leave it unchanged.
		byOfficial.memberId = 1;
		logIn(knight);
		ConstantValues.setAdmin("2");
		ConstantValues.setCheck("1");

		PublicActivity p = openEventTab(g);
		waitUntil("list", () -> rows(p).size() == 3);
		CheckBox manage = p.findViewById(R.id.cb_manage);
		assertEquals(View.VISIBLE, manage.getVisibility());
		// The row buttons stay hidden until the manage toggle is checked.
		assertEquals(View.GONE, p.findViewById(R.id.ll_button_layout).getVisibility());
		manage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_button_layout).getVisibility());
		assertEquals(View.VISIBLE, row(p, "活动A").findViewById(R.id.ll_zhiding).getVisibility());

		// A row opened meanwhile is an unpinned event: its detail offers 置顶.
		row(p, "活动B").performClick();
		PuTongEventDetailActivity detail = openNext(p, PuTongEventDetailActivity.class);
		waitUntil("detail", () -> shown(detail.findViewById(R.id.cb_eventcontent1_guanli)));
		detail.findViewById(R.id.cb_eventcontent1_guanli).performClick();
		assertTrue(shown(detail.findViewById(R.id.tv_eventcontent1_zhiding)));
		assertFalse(shown(detail.findViewById(R.id.tv_eventcontent1_quxiaozhiding)));

		// The official account's event can't be managed: its buttons do nothing.
		row(p, "官方活动").findViewById(R.id.tv_item_zhiding).performClick();
		row(p, "官方活动").findViewById(R.id.tv_item_close).performClick();

		// Pin a row: it moves up into the header (and the official event, had it been pinned, with it).
		row(p, "活动A").findViewById(R.id.tv_item_zhiding).performClick();
		// The pinned row leaves the list for the header: 2 rows remain and the header has 2 pages,
		// the second being 活动A.
		waitUntil("pinned", () -> rows(p).size() == 2);
		assertTrue(a.stick);
		assertFalse(byOfficial.stick);
		assertFalse(byOfficial.closed);
		assertEquals(2, ((ViewGroup) p.findViewById(R.id.ll_dot)).getChildCount());
		swipeLeft(p.findViewById(R.id.jvp_event));
		assertEquals("活动A", ((TextView) p.findViewById(R.id.tv_event_item_title)).getText().toString());

		// Unpin the header's current event: it goes back to the rows.
		p.findViewById(R.id.tv_zhiding_no).performClick();
		waitUntil("unpinned", () -> rows(p).size() == 3);
		assertFalse(a.stick);
		assertEquals("置顶活动", ((TextView) p.findViewById(R.id.tv_event_item_title)).getText().toString());

		// Close the header's event: its status says so, and only unpinning stays on offer.
		p.findViewById(R.id.tv_close_event).performClick();
		waitUntil("header closed", () -> headerStatus(p).equals("已关闭"));
		assertTrue(pinned.closed);
		// Once the header's event is closed, its Close text is greyed while Unpin stays white, the
		// only action still on offer.
		int gray = p.getResources().getColor(R.color.gray_light);
		int white = p.getResources().getColor(R.color.white);
		assertEquals(gray, ((TextView) p.findViewById(R.id.tv_close_event)).getCurrentTextColor());
		assertEquals(white, ((TextView) p.findViewById(R.id.tv_zhiding_no)).getCurrentTextColor());

		// The greyed-out Close sends nothing; then close a row.
		p.findViewById(R.id.tv_close_event).performClick();
		row(p, "活动B").findViewById(R.id.tv_item_close).performClick();
		waitUntil("row closed", () -> text(row(p, "活动B"), R.id.tv_event_finish).equals("已关闭"));
		assertTrue(b.closed);
		// Closing a row changes its status text. The latest toast is not the already-closed text,
		// so the earlier tap on the greyed Close showed nothing.
		assertFalse("活动已关闭".equals(ShadowToast.getTextOfLatestToast()));
		// A closed row's pin text is greyed as well.
		assertEquals(gray, ((TextView) row(p, "活动B").findViewById(R.id.tv_item_zhiding)).getCurrentTextColor());

		// Demoted meanwhile: the stand-in refuses, and the screen says why.
		synchronized (server.db) {
			// The role is changed only on the server, so the screen still shows the buttons, and
			// the refusal must come from the reply.
			server.db.membership(g.id, knight.id).roleid = "1";
		}
		row(p, "活动A").findViewById(R.id.tv_item_zhiding).performClick();
		waitUntil("refused", () -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.stick);

		// Unchecking the toggle hides the button bar and the per-row pin controls again.
		manage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, p.findViewById(R.id.ll_button_layout).getVisibility());
		assertEquals(View.GONE, row(p, "活动A").findViewById(R.id.ll_zhiding).getVisibility());
	}
}
