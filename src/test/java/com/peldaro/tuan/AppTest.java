package com.peldaro.tuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.User;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;
import stubserver.StubServer;

/** Base of the app's tests: starts the stand-in backend once and lets replies in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
		synchronized (server.db) {
			Db.Member m = new Db.Member();
			m.id = server.db.nextId();
			m.nick = nick;
			m.mobile = String.valueOf(13900000000L + m.id);
			m.password = "pw123456";
			server.db.members.add(m);
			return m;
		}
	}

	/** Logs the member in on the device, as the login screen does once the backend accepts it. */
	protected static void logIn(Db.Member m) {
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
			join(g, leader, "3");
			return g;
		}
	}

	/** Makes the member one of the group's, with the roleid given ("3", "2" or "1"). */
	protected static void join(Db.Group g, Db.Member m, String roleid) {
		synchronized (server.db) {
			Db.Membership ms = new Db.Membership();
			ms.groupId = g.id;
			ms.memberId = m.id;
			ms.roleid = roleid;
			server.db.memberships.add(ms);
		}
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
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
		assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
	}
}
