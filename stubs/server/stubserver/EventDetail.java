package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The stand-in backend's routes for event details: sign-ups, rolls, SMS reminders and winners. */
class EventDetail {

	static void register(final StubServer s) {
		final Db db = s.db;

		// The detail as the caller sees it: their role, sign-up and collection.
		s.route("activity", "get_activity_one", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			if (a == null) {
				return Res.fail(-1, "活动不存在");
			}
			List<Object> pictures = new ArrayList<Object>();
			for (int i = 0; i < a.pictures.size(); i++) {
				Map<String, Object> p = Events.picture(s, a.pictures.get(i));
				p.put("id", String.valueOf(i + 1));
				pictures.add(p);
			}
			boolean collected = Social.collection(db, req.memberId, 2, a.id) != null;
			String site = ext1(a, "site", "");
			Map<String, Object> ext1 = Res.obj("site", site, "contact", ext1(a, "contact", ""),
					"gather_time", ext1(a, "gather_time", "0"), "floor", a.floors,
					"name", ext1(a, "name", "0"), "phone", ext1(a, "phone", "0"),
					"sex", ext1(a, "sex", "0"), "email", ext1(a, "email", "0"));
			return Res.ok("data", Res.obj("id", String.valueOf(a.id), "groupid", String.valueOf(a.groupId),
					"type", a.type, "title", a.title, "content", a.content, "keyword", a.keyword,
					"prize", a.prize, "nums", a.nums, "rule", a.rules,
					"starttime", String.valueOf(a.starttime), "endtime", String.valueOf(a.endtime),
					"apply_stime", String.valueOf(a.applyStart), "apply_etime", String.valueOf(a.applyEnd),
					"timing", String.valueOf(a.timing), "istiming", a.timed ? "1" : "0",
					"isstick", a.stick ? "1" : "0", "status", a.closed ? "0" : "1", "day", Events.day(a),
					"scope", a.scope, "isjoin", roll(db, a.id, req.memberId) != null ? "1" : "0",
					"iscollection", collected ? 1 : 0, "number", Events.signUps(db, a.id),
					"memberid", String.valueOf(a.memberId), "username", a.username, "headface", a.headface,
					"roleid", db.role(a.groupId, req.memberId),
					"public", Integer.parseInt(db.role(a.groupId, a.memberId)), "site", site,
					"picture", pictures, "ext1", ext1));
		});

		// A member signs up (or joins an event without a sign-up window) with the fields it asks for.
		s.route("activity", "jion_activity_add", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Db.Member m = db.member(req.memberId);
			if (m == null) {
				return Res.fail(-1, "请先登录");
			}
			if (a == null) {
				return Res.fail(-1, "活动不存在");
			}
			if (db.membership(a.groupId, m.id) == null) {
				return Res.fail(-2, "未加团不能报名哟！");
			}
			long now = Db.now();
			if (a.closed || now > a.endtime) {
				return Res.fail(-3, "活动已结束");
			}
			if (a.applyStart != 0 && a.applyEnd != 0 && (now < a.applyStart || now > a.applyEnd)) {
				return Res.fail(-3, "不在报名时间内");
			}
			if (roll(db, a.id, m.id) != null) {
				return Res.fail(-4, "已经报过名了");
			}
			String[][] fields = {{"name", "nick", "昵称不能为空！"}, {"phone", "mobile", "手机不能为空！"},
					{"sex", "gender", "请填写性别"}, {"email", "email", "Email不能为空！"}};
			for (String[] f : fields) {
				if (ext1(a, f[0], "0").equals("1") && req.get(f[1]).trim().isEmpty()) {
					return Res.fail(-5, f[2]);
				}
			}
			Db.Roll r = new Db.Roll();
			r.activityId = a.id;
			r.memberId = m.id;
			r.nick = req.get("nick");
			r.gender = req.get("gender");
			r.mobile = req.get("mobile");
			r.email = req.get("email");
			r.headface = m.headface;
			db.rolls.add(r);
			return Res.ok("errmsg", "报名成功！");
		});

		// The roll with its counts, for the group's leader and knights.
		s.route("activity", "get_roll", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Object refused = Events.refuseManage(db, a, req.memberId);
			if (refused != null) {
				return refused;
			}
			List<Object> roll = new ArrayList<Object>();
			for (Db.Roll r : db.rolls) {
				if (r.activityId == a.id) {
					roll.add(Res.obj("memberid", String.valueOf(r.memberId), "nick", r.nick, "mobile", r.mobile,
							"email", r.email, "headface", r.headface));
				}
			}
			int comments = Social.comments(db, 2, a.id, "").size() + Social.comments(db, 2, a.id, "1").size();
			return Res.ok("data", Res.obj("smsnums", db.group(a.groupId).smsnums,
					"ext1", Res.obj("roll_count", roll.size(), "comment_count", comments,
							"share", String.valueOf(a.shares)),
					"roll", roll));
		});

		// SMS reminders to the chosen sign-ups, one credit of the group's each; kept in db.sms.
		s.route("activity", "addsignup", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Object refused = Events.refuseManage(db, a, req.memberId);
			if (refused != null) {
				return refused;
			}
			List<Db.Roll> to = new ArrayList<Db.Roll>();
			for (String id : req.get("memberlist").split(",")) {
				Db.Roll r = roll(db, a.id, id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0);
				if (r == null) {
					return Res.fail(-3, "请选择报名成员");
				}
				to.add(r);
			}
			if (req.get("smscontent").trim().isEmpty()) {
				return Res.fail(-1, "短信内容不能为空");
			}
			Db.Group g = db.group(a.groupId);
			if (g.smsnums < to.size()) {
				return Res.fail(-4, "短信余额不足，请先兑换");
			}
			for (Db.Roll r : to) {
				Db.Sms sms = new Db.Sms();
				sms.activityId = a.id;
				sms.mobile = r.mobile;
				sms.content = req.get("smscontent");
				db.sms.add(sms);
			}
			g.smsnums -= to.size();
			return Res.ok("errmsg", "发送成功");
		});

		// The winning floors of a floor-grab event, lowest first.
		s.route("activity", "get_activity_award", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			if (a == null) {
				return Res.fail(-1, "活动不存在");
			}
			List<Object> list = new ArrayList<Object>();
			for (Db.Comment c : winners(db, a)) {
				list.add(Res.obj("floor", String.valueOf(c.floor), "commentid", String.valueOf(c.id),
						"memberid", String.valueOf(c.memberId), "title", a.title, "username", c.username,
						"headface", c.headface));
			}
			return Res.ok("data", Res.obj("activity", a.title, "list", list));
		});

		// A leader or knight hands out the prizes once: each winner gets an award notice (type "4").
		s.route("activity", "send_award", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Object refused = Events.refuseManage(db, a, req.memberId);
			if (refused != null) {
				return refused;
			}
			List<Db.Comment> winners = winners(db, a);
			if (winners.isEmpty()) {
				return Res.fail(-3, "暂无中奖者");
			}
			if (a.awarded) {
				return Res.fail(-4, "奖品已发放");
			}
			a.awarded = true;
			Db.Group g = db.group(a.groupId);
			Db.Member from = db.member(req.memberId);
			for (Db.Comment c : winners) {
				Db.Member w = db.member(c.memberId);
				Db.Message m = db.message(c.memberId, "4", "中奖通知",
						"恭喜你在活动“" + a.title + "”中抢到" + c.floor + "楼，获得" + a.prize);
				m.fromNick = from == null ? "" : from.nick;
				m.groupId = a.groupId;
				m.moduleid = 2;
				m.contentid = a.id;
				m.userdetail.put("nick", w == null ? c.username : w.nick);
				m.userdetail.put("groupname", g == null ? "" : g.name);
				m.userdetail.put("name", w == null ? c.username : w.nick);
				m.userdetail.put("age", "");
				m.userdetail.put("gender", w == null ? "" : w.gender.equals("1") ? "男" : w.gender.equals("2") ? "女" : "");
				m.userdetail.put("tel", w == null ? "" : w.mobile);
				m.userdetail.put("address", w == null ? "" : w.location);
			}
			return Res.ok("errmsg", "发放成功");
		});
	}

	private static String ext1(Db.Activity a, String key, String absent) {
		String value = a.ext1.get(key);
		return value == null || value.isEmpty() ? absent : value;
	}

	private static Db.Roll roll(Db db, int activityId, int memberId) {
		for (Db.Roll r : db.rolls) {
			if (r.activityId == activityId && r.memberId == memberId) {
				return r;
			}
		}
		return null;
	}

	private static List<Db.Comment> winners(Db db, Db.Activity a) {
		List<Db.Comment> out = new ArrayList<Db.Comment>();
		for (Db.Comment c : Social.comments(db, 2, a.id, "1")) {
			if (c.win) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparingInt(c -> c.floor));
		return out;
	}
}
