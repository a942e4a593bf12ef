package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The stand-in backend's routes for the member's own lists and messages. */
class Mine {

	static void register(final StubServer s) {
		final Db db = s.db;

		// The groups the member joined, latest first, with the total.
		s.route("fansorg", "mygroup", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			List<Object> all = new ArrayList<Object>();
			for (int i = db.memberships.size() - 1; i >= 0; i--) {
				Db.Membership m = db.memberships.get(i);
				Db.Group g = db.group(m.groupId);
				if (m.memberId == req.memberId && g != null) {
					all.add(Res.obj("groupid", String.valueOf(g.id), "groupname", g.name, "name", g.name,
							"thumb", g.thumb, "roleid", m.roleid, "memberid", String.valueOf(m.memberId)));
				}
			}
			return Res.ok("total", all.size(), "data", Res.page(all, req.getInt("start", 0), req.getInt("limit", 10)));
		});

		s.route("fansorg", "leave_fans", req -> {
			Db.Membership m = db.membership(req.getInt("groupid", 0), req.memberId);
			if (m == null) {
				return Res.fail(-1, "你还没有加入该团");
			}
			if (m.roleid.equals("3")) {
				return Res.fail(-2, "团长不能退团");
			}
			db.memberships.remove(m);
			return Res.ok("errmsg", "退团成功");
		});

		// Collected topics (reltype 1) and events (2, a floor-grab one 3), latest first; a deleted
		// topic or a missing event stays listed with status "-2".
		s.route("member", "collection_show", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			List<Object> all = new ArrayList<Object>();
			for (int i = db.collections.size() - 1; i >= 0; i--) {
				Db.Collection c = db.collections.get(i);
				if (c.memberId != req.memberId) {
					continue;
				}
				if (c.kind == 1) {
					Db.Topic t = db.topic(c.contentId);
					List<Object> urls = new ArrayList<Object>();
					if (t != null) {
						for (String url : t.images) {
							urls.add(Res.obj("url", url));
						}
					}
					all.add(Res.obj("id", String.valueOf(c.contentId), "reltype", 1,
							"groupid", t == null ? "" : String.valueOf(t.groupId), "groupname", groupName(db, t == null ? 0 : t.groupId),
							"status", t == null || t.deleted ? "-2" : "1", "title", t == null ? "" : t.title,
							"content", t == null ? "" : t.content, "nick", t == null ? "" : t.nick,
							"headface", t == null ? "" : t.headface,
							"replynums", String.valueOf(Social.comments(db, 1, c.contentId, "").size()),
							"createtime", String.valueOf(t == null ? c.createtime : t.createtime), "urlall", urls));
				} else {
					Db.Activity a = db.activity(c.contentId);
					all.add(Res.obj("id", String.valueOf(c.contentId), "reltype", a != null && a.type.equals("1") ? 3 : 2,
							"groupid", a == null ? "" : String.valueOf(a.groupId), "groupname", groupName(db, a == null ? 0 : a.groupId),
							"status", a == null ? "-2" : "1", "title", a == null ? "" : a.title,
							"content", a == null ? "" : a.content, "nick", a == null ? "" : a.username,
							"headface", a == null ? "" : a.headface,
							"createtime", String.valueOf(a == null ? c.createtime : a.createtime), "urlall", new ArrayList<Object>()));
				}
			}
			return Res.ok("data", Res.page(all, req.getInt("start", 0), req.getInt("limit", 10)));
		});

		// The events the member signed up for, latest sign-up first; status "1" while not closed.
		s.route("member", "activity_show", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			List<Object> all = new ArrayList<Object>();
			for (int i = db.rolls.size() - 1; i >= 0; i--) {
				Db.Roll r = db.rolls.get(i);
				Db.Activity a = db.activity(r.activityId);
				if (r.memberId == req.memberId && a != null) {
					all.add(Res.obj("id", String.valueOf(a.id), "type", a.type, "groupid", String.valueOf(a.groupId),
							"groupname", groupName(db, a.groupId), "title", a.title, "username", a.username,
							"headface", a.headface, "status", a.closed ? "0" : "1",
							"starttime", String.valueOf(a.starttime), "endtime", String.valueOf(a.endtime)));
				}
			}
			return Res.ok("data", Res.page(all, req.getInt("start", 0), req.getInt("limit", 10)));
		});

		// The member's own topics, latest first.
		s.route("member", "get_topic_index", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			List<Object> all = new ArrayList<Object>();
			for (int i = db.topics.size() - 1; i >= 0; i--) {
				Db.Topic t = db.topics.get(i);
				if (t.memberId == req.memberId && !t.deleted) {
					all.add(Res.obj("id", String.valueOf(t.id), "groupid", String.valueOf(t.groupId),
							"groupname", groupName(db, t.groupId), "title", t.title, "content", t.content,
							"createtime", String.valueOf(t.createtime), "memberid", String.valueOf(t.memberId)));
				}
			}
			return Res.ok("data", Res.page(all, req.getInt("start", 0), req.getInt("limit", 10)));
		});

		// type "1" the system notices, "2" the reply notices; latest first.
		s.route("member", "message_show", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			boolean reply = req.get("type").equals("2");
			int start = req.getInt("start", 0);
			List<Object> all = new ArrayList<Object>();
			for (int i = db.messages.size() - 1; i >= 0; i--) {
				Db.Message m = db.messages.get(i);
				if (m.memberId != req.memberId || m.reply != reply) {
					continue;
				}
				String isread = m.read ? "1" : "0";
				if (reply) {
					// A floor-grab event's comments are read in its floor list (moduleid 4).
					Db.Activity a = m.moduleid == 2 ? db.activity(m.contentid) : null;
					all.add(Res.obj("messageid", String.valueOf(m.id), "isread", isread, "nick", m.fromNick,
							"headface", m.headface, "createtime", String.valueOf(m.createtime),
							"groupname", groupName(db, m.groupId), "groupid", String.valueOf(m.groupId),
							"moduleid", a != null && a.type.equals("1") ? "4" : String.valueOf(m.moduleid),
							"contentid", String.valueOf(m.contentid), "con", m.con));
				} else {
					all.add(Res.obj("messageid", String.valueOf(m.id), "type", m.type,
							"memberid", String.valueOf(m.memberId), "isread", isread, "title", m.title, "con", m.con,
							"groupid", String.valueOf(m.groupId), "createtime", String.valueOf(m.createtime),
							"from_nick", m.fromNick,
							"userdetail", m.userdetail.isEmpty() ? null : m.userdetail));
				}
			}
			return Res.ok("from", start, "data", Res.page(all, start, req.getInt("limit", 10)));
		});

		// Unread system notices: no_read1 the plain ones, no_read4 those of type "4".
		s.route("member", "message_read_show", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			int plain = 0, type4 = 0;
			for (Db.Message m : db.messages) {
				if (m.memberId == req.memberId && !m.reply && !m.read) {
					if (m.type.equals("4")) {
						type4++;
					} else {
						plain++;
					}
				}
			}
			return Res.ok("data", Res.obj("no_read1", String.valueOf(plain), "no_read4", String.valueOf(type4)));
		});

		s.route("member", "message_is_read", req -> {
			int id = req.getInt("messageid", 0);
			for (Db.Message m : db.messages) {
				if (m.id == id && m.memberId == req.memberId) {
					m.read = true;
					return Res.ok();
				}
			}
			return Res.fail(-1, "消息不存在");
		});
	}

	private static String groupName(Db db, int groupId) {
		Db.Group g = db.group(groupId);
		return g == null ? "" : g.name;
	}
}
