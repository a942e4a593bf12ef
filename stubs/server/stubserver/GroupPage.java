package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The stand-in backend's routes for the group page: group info, joining, members and management. */
class GroupPage {

	/** The most characters a group name or announcement may have. */
	static final int MAX_TEXT = 12;

	static void register(final StubServer s) {
		final Db db = s.db;

		// The group and the caller's relation to it (memberid echoes the caller, "0" when anonymous).
		s.route("fansorg", "get_groupinfo", req -> {
			Db.Group g = db.group(req.getInt("groupid", 0));
			if (g == null) {
				return Res.fail(-1, "该团不存在");
			}
			Db.Membership me = db.membership(g.id, req.memberId);
			Db.Member leader = db.member(g.leaderId);
			List<Db.Membership> all = members(db, g.id);
			List<String> users = new ArrayList<String>();
			for (Db.Membership ms : all) {
				Db.Member m = db.member(ms.memberId);
				users.add(m == null ? "" : m.headface);
			}
			int photos = 0;
			for (Db.Photo p : db.photos) {
				if (p.groupId == g.id && !p.deleted) {
					photos++;
				}
			}
			return Res.ok("data", Res.obj("id", String.valueOf(g.id), "name", g.name, "starname", g.starname,
					"cover", g.cover, "indexcover", g.indexcover, "albumcover", g.albumcover, "thumb", g.thumb,
					"create_userid", String.valueOf(g.leaderId), "create_user_name", leader == null ? "" : leader.nick,
					"announcement", g.announcement, "users", users, "admins", leader == null ? "" : leader.headface,
					"check", me == null ? "0" : "1", "administer", db.role(g.id, req.memberId), "site", g.site,
					"score", String.valueOf(g.score), "user_num", String.valueOf(all.size()),
					"memberid", String.valueOf(req.memberId),
					"sign", me != null && me.signDay.equals(Db.today()) ? "1" : "0",
					"photos", String.valueOf(photos), "smsnums", String.valueOf(g.smsnums)));
		});

		s.route("fansorg", "add_fans", req -> {
			Db.Group g = db.group(req.getInt("groupid", 0));
			if (req.memberId == 0 || db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			if (g == null) {
				return Res.fail(-2, "该团不存在");
			}
			if (db.membership(g.id, req.memberId) != null) {
				return Res.fail(-3, "你已经加入该团了");
			}
			Db.Membership ms = new Db.Membership();
			ms.groupId = g.id;
			ms.memberId = req.memberId;
			db.memberships.add(ms);
			return Res.ok("errmsg", "加入成功");
		});

		// Members ranked by their points, ten a page.
		s.route("fansorg", "grouplist", req -> {
			Db.Group g = db.group(req.getInt("groupid", 0));
			if (g == null) {
				return Res.fail(-1, "该团不存在");
			}
			List<Db.Membership> all = members(db, g.id);
			all.sort((a, b) -> integral(db, b.memberId) - integral(db, a.memberId));
			List<Object> data = new ArrayList<Object>();
			for (Db.Membership ms : Res.page(all, req.getInt("start", 0), 10)) {
				Db.Member m = db.member(ms.memberId);
				data.add(Res.obj("memberid", String.valueOf(ms.memberId), "roleid", ms.roleid,
						"username", m == null ? "" : m.nick, "integral", String.valueOf(integral(db, ms.memberId)),
						"headface", m == null ? "" : m.headface));
			}
			return Res.ok("total", all.size(), "data", data);
		});

		// Types: 2 knight back to member, 3 member to knight (the leader only), 4 kick out (leader, or
		// a knight kicking a plain member).
		s.route("fansorg", "jurisdiction", req -> {
			int groupId = req.getInt("groupid", 0);
			int type = req.getInt("type", 0);
			String mine = db.role(groupId, req.memberId);
			Db.Membership target = db.membership(groupId, req.getInt("tomemberid", 0));
			if (target == null) {
				return Res.fail(-1, "该成员不在团里");
			}
			boolean leader = mine.equals("3");
			if (type == 2 && leader && target.roleid.equals("2")) {
				target.roleid = "1";
			} else if (type == 3 && leader && target.roleid.equals("1")) {
				target.roleid = "2";
			} else if (type == 4 && (leader && !target.roleid.equals("3")
					|| mine.equals("2") && target.roleid.equals("1"))) {
				db.memberships.remove(target);
			} else {
				return Res.fail(-2, "没有权限");
			}
			return Res.ok("errmsg", "修改成功");
		});

		// Exactly one of announcement, site or name.
		s.route("fansorg", "group_edit", req -> {
			Db.Group g = db.group(req.getInt("groupid", 0));
			if (g == null || !db.isAdmin(g.id, req.memberId)) {
				return Res.fail(-1, "没有权限");
			}
			if (req.params.containsKey("announcement")) {
				String text = req.get("announcement").trim();
				if (text.isEmpty() || text.length() > MAX_TEXT) {
					return Res.fail(-2, "公告不能为空且不能超过12个字");
				}
				g.announcement = text;
			} else if (req.params.containsKey("site")) {
				if (req.get("site").trim().isEmpty()) {
					return Res.fail(-2, "请选择所在地");
				}
				g.site = req.get("site").trim();
			} else if (req.params.containsKey("name")) {
				String name = req.get("name").trim();
				if (name.isEmpty() || name.length() > MAX_TEXT) {
					return Res.fail(-2, "团名称不能为空且不能超过12个字");
				}
				for (Db.Group other : db.groups) {
					if (other != g && other.name.equals(name)) {
						return Res.fail(-3, "团名称已存在");
					}
				}
				g.name = name;
			} else {
				return Res.fail(-2, "没有要修改的内容");
			}
			return Res.ok("errmsg", "修改成功", "data", new ArrayList<Object>());
		});

		// Types: 1 group cover (indexcover), 2 album cover.
		s.route("fansorg", "group_coverimg_edit", req -> {
			Db.Group g = db.group(req.getInt("groupid", 0));
			if (g == null || !db.isAdmin(g.id, req.memberId)) {
				return Res.fail(-1, "没有权限");
			}
			byte[] data = req.files.get("coverimg");
			int type = req.getInt("type", 0);
			if (data == null || data.length == 0 || type != 1 && type != 2) {
				return Res.fail(-2, "上传失败");
			}
			String url = s.store(data, "jpg");
			if (type == 1) {
				g.indexcover = url;
			} else {
				g.albumcover = url;
			}
			return Res.ok("errmsg", "修改成功", "url", url);
		});
	}

	/** The group's memberships in the order they joined. */
	static List<Db.Membership> members(Db db, int groupId) {
		List<Db.Membership> out = new ArrayList<Db.Membership>();
		for (Db.Membership ms : db.memberships) {
			if (ms.groupId == groupId) {
				out.add(ms);
			}
		}
		return out;
	}

	private static int integral(Db db, int memberId) {
		Db.Member m = db.member(memberId);
		return m == null ? 0 : m.integral;
	}
}
