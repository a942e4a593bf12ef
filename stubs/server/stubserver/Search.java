package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** The stand-in backend's routes for group search and founding a group. */
class Search {

	/** How many stars hot_search and search_stars name at most. */
	static final int STARS = 10;

	static void register(final StubServer s) {
		final Db db = s.db;

		// The star names the groups carry, most members first.
		s.route("fansorg", "hot_search", req -> Res.ok("data", stars(db, "")));

		s.route("fansorg", "search_stars", req -> {
			String name = req.get("name").trim();
			return Res.ok("data", name.isEmpty() ? new ArrayList<Object>() : stars(db, name));
		});

		// Groups whose name or star name holds the text, most members first.
		s.route("fansorg", "fans_search", req -> {
			String text = req.get("search").trim().toLowerCase();
			List<Db.Group> found = new ArrayList<Db.Group>();
			for (Db.Group g : db.groups) {
				if (g.name.toLowerCase().contains(text) || g.starname.toLowerCase().contains(text)) {
					found.add(g);
				}
			}
			found.sort(Comparator.comparingInt((Db.Group g) -> -GroupPage.members(db, g.id).size()));
			int start = req.getInt("startnum", 0), limit = req.getInt("limit", 10);
			List<Object> data = new ArrayList<Object>();
			for (Db.Group g : Res.page(found, start, limit)) {
				data.add(Res.obj("id", String.valueOf(g.id), "name", g.name, "thumb", g.thumb,
						"description", g.announcement, "site", g.site,
						"user_num", String.valueOf(GroupPage.members(db, g.id).size()),
						"is_join", db.membership(g.id, req.memberId) == null ? 0 : 1));
			}
			return Res.ok("start", start, "limit", limit, "total", found.size(), "count", data.size(), "data", data);
		});

		// Approved at once (there is no admin desk): the caller leads the new group.
		s.route("fansorg", "add_group", req -> {
			if (db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			for (Db.Membership ms : db.memberships) {
				if (ms.memberId == req.memberId && ms.roleid.equals("3")) {
					return Res.fail(-3, "你已经是团长了，每个人只可以当一个团的团长哦！");
				}
			}
			String name = req.get("groupname").trim();
			if (name.isEmpty() || name.length() > GroupPage.MAX_TEXT) {
				return Res.fail(-2, "团名称须为1到12个字");
			}
			for (Db.Group g : db.groups) {
				if (g.name.equals(name)) {
					return Res.fail(-2, "该团名称已存在");
				}
			}
			if (!Pattern.matches("^1[3-9]\\d{9}$", req.get("mobile"))) {
				return Res.fail(-4, "手机号格式不正确");
			}
			if (!Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", req.get("idcard"))) {
				return Res.fail(-5, "身份证格式不正确");
			}
			String[] keys = {"starname", "tags", "site", "announcement", "reason", "realname", "city", "age", "email"};
			for (String key : keys) {
				if (req.get(key).trim().isEmpty()) {
					return Res.fail(-1, "请填写完整的申请资料");
				}
			}
			Db.Group g = new Db.Group();
			g.id = db.nextId();
			g.name = name;
			g.starname = req.get("starname").trim();
			g.site = req.get("site");
			g.announcement = req.get("announcement");
			g.leaderId = req.memberId;
			for (String key : new String[] {"tags", "reason", "realname", "city", "age", "email", "mobile", "idcard"}) {
				g.application.put(key, req.get(key));
			}
			db.groups.add(g);
			Db.Membership ms = new Db.Membership();
			ms.groupId = g.id;
			ms.memberId = req.memberId;
			ms.roleid = "3";
			db.memberships.add(ms);
			db.message(req.memberId, "", "申请团长", "你申请的粉丝团「" + g.name + "」已审核通过，你现在是它的团长了！");
			return Res.ok("errmsg", "申请已提交");
		});
	}

	/**
	 * Star names holding the text (all when it is empty), most members first, each with the id
	 * of the first group carrying it as its star id.
	 */
	private static List<Object> stars(Db db, String text) {
		Map<String, Integer> fans = new LinkedHashMap<String, Integer>();
		Map<String, Integer> ids = new LinkedHashMap<String, Integer>();
		for (Db.Group g : db.groups) {
			if (!g.starname.isEmpty() && g.starname.toLowerCase().contains(text.toLowerCase())) {
				fans.merge(g.starname, GroupPage.members(db, g.id).size(), Integer::sum);
				ids.putIfAbsent(g.starname, g.id);
			}
		}
		List<String> names = new ArrayList<String>(fans.keySet());
		names.sort(Comparator.comparingInt((String n) -> -fans.get(n)));
		List<Object> data = new ArrayList<Object>();
		for (String n : Res.page(names, 0, STARS)) {
			data.add(Res.obj("starid", String.valueOf(ids.get(n)), "starname", n));
		}
		return data;
	}
}
