package com.peldaro.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.User;
import com.peldaro.tuan.ui.PublicActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;
import stubserver.StubServer;

/** Base of the app's tests: starts the stand-in backend once and lets replies in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Started once per test class and shared by its tests; the db is emptied before each test.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void clearServer() {
		server.db.clear();
	}

	/** A member the stand-in knows, with a mobile of its own and password "pw123456". */
	protected static Db.Member newMember(String nick) {
		// The server's threads read db under its lock, so records are built under the same lock.
		synchronized (server.db) {
			Db.Member m = new Db.Member();
			m.id = server.db.nextId();
			m.nick = nick;
			// Unique because ids are: id 7 gives 13900000007.
			m.mobile = String.valueOf(13900000000L + m.id);
			m.password = "pw123456";
			server.db.members.add(m);
			return m;
		}
	}

	/** Logs the member in on the device, as the login screen does once the backend accepts it. */
	protected static void logIn(Db.Member m) {
		// Only saves the user on the device. The server is not asked, so the member must already
		// exist there.
		User user = new User();
		user.setMemberId(m.id);
		user.setNick(m.nick);
		user.setMobile(m.mobile);
		user.setHeadView(m.headface);
		user.setIntegral(String.valueOf(m.integral));
		((AppContext) RuntimeEnvironment.getApplication()).saveUserInfo(user);
	}

	/** A group the stand-in knows, led by the given member (roleid 3). */
	protected static Db.Group newGroup(String name, String starname, Db.Member leader) {
		synchronized (server.db) {
			Db.Group g = new Db.Group();
			g.id = server.db.nextId();
			g.name = name;
			g.starname = starname;
			g.leaderId = leader.id;
			server.db.groups.add(g);
			// The leader's own membership. The lock is reentrant, so join can take it again.
			join(g, leader, "3");
			return g;
		}
	}

	/** Makes the member one of the group's, with the roleid given ("3", "2" or "1"). */
	protected static void join(Db.Group g, Db.Member m, String roleid) {
		// Adds a row without looking for an existing one, so a test can create a membership the
		// app does not know of yet.
		synchronized (server.db) {
			Db.Membership ms = new Db.Membership();
			ms.groupId = g.id;
			ms.memberId = m.id;
			ms.roleid = roleid;
			server.db.memberships.add(ms);
		}
	}

	/** A topic of the group by the author, published at the given epoch second. */
	protected static Db.Topic newTopic(Db.Group g, Db.Member author, String title, String content, long createtime) {
		synchronized (server.db) {
			Db.Topic t = new Db.Topic();
			t.id = server.db.nextId();
			t.groupId = g.id;
			t.memberId = author.id;
			t.nick = author.nick;
			t.title = title;
			t.content = content;
			t.createtime = createtime;
			server.db.topics.add(t);
			return t;
		}
	}

	/** A comment as add_comment keeps it: on a topic (moduleid 1), an event (2) or a group's wish wall (4). */
	protected static Db.Comment newComment(int moduleid, int contentId, int groupId, Db.Member by, String content,
			long createtime) {
		synchronized (server.db) {
			Db.Comment c = new Db.Comment();
			c.id = server.db.nextId();
			c.moduleid = moduleid;
			c.contentid = contentId;
			c.groupId = groupId;
			c.memberId = by.id;
			c.username = by.nick;
			c.content = content;
			c.createtime = createtime;
			server.db.comments.add(c);
			return c;
		}
	}

	/** An event of the group as add_activity keeps it, created now, with its start and end epoch seconds. */
	protected static Db.Activity newEvent(Db.Group g, Db.Member by, String type, String title, long start, long end) {
		synchronized (server.db) {
			Db.Activity a = new Db.Activity();
			a.id = server.db.nextId();
			a.groupId = g.id;
			a.memberId = by.id;
			a.username = by.nick;
			a.type = type;
			a.title = title;
			a.starttime = start;
			a.endtime = end;
			a.createtime = Db.now();
			server.db.activities.add(a);
			return a;
		}
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The main looper runs only when idled here. The sleep gives other threads time to deliver
		// their replies.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checks once more after the deadline, so a failure names what was awaited.
		assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
	}

	/** What FragmentFans sets from get_groupinfo (the viewer's membership and role) before the group's screens open. */
	protected static void enterGroup(Db.Group g, Db.Member viewer) {
		synchronized (server.db) {
			ConstantValues.GROUPID = String.valueOf(g.id);
			// Membership and role are read under one lock, so they come from the same state.
			ConstantValues.setCheck(server.db.membership(g.id, viewer.id) != null ? "1" : "0");
			ConstantValues.setAdmin(server.db.role(g.id, viewer.id));
		}
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the group screen with the intent its caller builds (ConstantValues.GROUPID set) and lets its
	 * first frame pass, which puts it on its window, before the stand-in answers (its routes wait for the
	 * db lock): on a device the network is that much slower.
	 */
	protected static PublicActivity openGroupPage(Intent intent) {
		synchronized (server.db) {
			// The server's routes wait for the db lock held here, so the first frame runs before
			// any reply.
			PublicActivity a = Robolectric.buildActivity(PublicActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertTrue(a.getWindow().getDecorView().isAttachedToWindow());
			return a;
		}
	}

	/** The intent the activity started last, checked to open the given screen. */
	protected static Intent next(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity takes the intent off the list, so each call sees the next one. If
		// nothing was started, getComponent fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen the activity started last, checked to be the given one. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	protected static boolean broadcastSent(String action) {
		return lastBroadcast(action) != null;
	}

	/** The last broadcast the app sent with the action, or null. */
	protected static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searches from the end, so the newest broadcast with the action wins.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/** The list's own adapter, without the header and footer wrapper (null before it has one). */
	protected static ListAdapter items(ListView list) {
		// A list with headers or footers wraps its adapter, and the wrapper's positions count
		// them.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The n-th row on screen that holds the view id, or null. */
	protected static View row(ListView list, int n, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// n counts only children holding the id, so header rows are skipped. Only rows laid
			// out on screen are found.
			if (child.findViewById(id) != null && n-- == 0) {
				return child;
			}
		}
		return null;
	}

	/** Scrolls the list or grid to its last row and pulls it up from its bottom, for the next page. */
	protected static void pullUpAtTheEnd(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		// setSelection takes effect at the next layout, hence the wait before pulling.
		list.setSelection(list.getCount() - 1);
		waitUntil("at the bottom", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		Gestures.pullUp(view);
	}
}
