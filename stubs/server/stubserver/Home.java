package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in backend's routes for the home screen: app_init, fanslist, get_member_msg. */
class Home {

	static void register(final StubServer s) {
		final Db db = s.db;

		// The member's home state: today's sign-in, the group they lead, the groups they joined.
		s.route("fansorg", "app_init", req -> {
			Db.Member member = db.member(req.memberId);
			if (member == null) {
				return Res.fail(-1, "请先登录");
			}
			Map<String, Object> admin = Res.obj("id", "", "name", "", "thumb", "");
			List<Object> joined = new ArrayList<Object>();
			for (Db.Membership ms : db.memberships) {
				Db.Group g = ms.memberId == member.id ? db.group(ms.groupId) : null;
				if (g == null) {
					continue;
				}
				if (ms.roleid.equals("3")) {
					admin = Res.obj("id", String.valueOf(g.id), "name", g.name, "thumb", g.thumb);
				} else {
					joined.add(Res.obj("groupid", String.valueOf(g.id), "name", g.name, "thumb", g.thumb,
							"word_num", String.valueOf(topics(db, g.id, 0))));
				}
			}
			// add_group is approved at once, so no application is ever pending.
			return Res.ok("issign", member.signDay.equals(Db.today()) ? 1 : 0, "groupstatus", "0",
					"admingroup", admin, "mygroup", Res.ok("start", 0, "limit", joined.size(),
							"total", joined.size(), "data", joined));
		});

		// Order 1 by members, 2 by group score (星光值), 3 by sign-ups in the group's events.
		s.route("fansorg", "fanslist", req -> {
			final int order = req.getInt("order", 1);
			final Map<Db.Group, Integer> value = new LinkedHashMap<Db.Group, Integer>();
			for (Db.Group g : db.groups) {
				value.put(g, order == 2 ? g.score : order == 3 ? signUps(db, g.id) : GroupPage.members(db, g.id).size());
			}
			List<Db.Group> ranked = new ArrayList<Db.Group>(db.groups);
			ranked.sort(Comparator.comparing((Db.Group g) -> -value.get(g)).thenComparingInt(g -> g.id));
			String label = order == 2 ? "星光值：" : order == 3 ? "活动参与值：" : "数量：";
			List<Object> data = new ArrayList<Object>();
			for (Db.Group g : Res.page(ranked, req.getInt("start", 0), req.getInt("limit", 10))) {
				data.add(Res.obj("id", String.valueOf(g.id), "name", g.name, "bgcover", g.bgcover,
						"info", label + value.get(g), "score", String.valueOf(g.score),
						"activity", String.valueOf(signUps(db, g.id))));
			}
			return Res.ok("start", req.getInt("start", 0), "limit", req.getInt("limit", 10),
					"total", ranked.size(), "count", data.size(), "data", data);
		});

		// data = "(gid|t|t,...)": new topics and events in each of the member's groups since the
		// times given, and the member's unread messages.
		s.route("fansorg", "get_member_msg", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			int unread = 0;
			for (Db.Message m : db.messages) {
				if (m.memberId == req.memberId && !m.read) {
					unread++;
				}
			}
			Map<String, Object> data = Res.obj("me", String.valueOf(unread));
			String list = req.get("data").replace("(", "").replace(")", "");
			for (String entry : list.isEmpty() ? new String[0] : list.split(",")) {
				String[] f = entry.split("\\|");
				int groupId = (int) StubServer.number(f[0]);
				if (f.length < 3 || db.membership(groupId, req.memberId) == null) {
					continue;
				}
				int events = 0;
				for (Db.Activity a : db.activities) {
					if (a.groupId == groupId && a.createtime > StubServer.number(f[2]) && a.createtime <= Db.now()) {
						events++;
					}
				}
				data.put(String.valueOf(groupId), Res.obj("topic_num", topics(db, groupId, StubServer.number(f[1])),
						"activity_num", events));
			}
			return Res.ok("data", data);
		});
	}

	/** The group's published topics created after the given time. */
	static int topics(Db db, int groupId, long since) {
		int n = 0;
		for (Db.Topic t : db.topics) {
			if (t.groupId == groupId && !t.deleted && t.createtime > since && t.createtime <= Db.now()) {
				n++;
			}
		}
		return n;
	}

	/** Sign-ups in the group's events. */
	static int signUps(Db db, int groupId) {
		int n = 0;
		for (Db.Roll r : db.rolls) {
			Db.Activity a = db.activity(r.activityId);
			if (a != null && a.groupId == groupId) {
				n++;
			}
		}
		return n;
	}
}
