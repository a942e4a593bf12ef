package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/** The stand-in backend's routes for the event list and posting events. */
class Events {

	/** Group points one SMS credit costs. */
	static final int SMS_POINTS = 20;
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		final Db db = s.db;

		// head: the pinned events (start 0 only); cont: the rest, newest first, a page at a time.
		// A timed event shows from its publish time on.
		s.route("activity", "get_activity_index", req -> {
			int groupId = req.getInt("groupid", 0);
			if (db.group(groupId) == null) {
				return Res.fail(-1, "该团不存在");
			}
			List<Db.Activity> all = new ArrayList<Db.Activity>();
			for (Db.Activity a : db.activities) {
				if (a.groupId == groupId && a.createtime <= Db.now()) {
					all.add(a);
				}
			}
			all.sort(Comparator.comparingLong((Db.Activity a) -> -a.createtime).thenComparingInt(a -> -a.id));
			List<Object> head = new ArrayList<Object>();
			List<Db.Activity> rest = new ArrayList<Db.Activity>();
			for (Db.Activity a : all) {
				if (!a.stick) {
					rest.add(a);
				} else if (req.getInt("start", 0) == 0) {
					head.add(row(s, a));
				}
			}
			List<Object> cont = new ArrayList<Object>();
			for (Db.Activity a : Res.page(rest, req.getInt("start", 0), req.getInt("limit", 10))) {
				cont.add(row(s, a));
			}
			return Res.ok("data", Res.obj("head", head, "cont", cont));
		});

		// value 1 pins, 2 unpins; a closed event can still be unpinned.
		s.route("activity", "activity_stick", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Object refused = refuseManage(db, a, req.memberId);
			if (refused != null) {
				return refused;
			}
			String value = req.get("value");
			if (value.equals("1")) {
				if (a.closed) {
					return Res.fail(-4, "活动已关闭");
				}
				a.stick = true;
				return Res.ok("errmsg", "置顶成功");
			} else if (value.equals("2")) {
				a.stick = false;
				return Res.ok("errmsg", "取消置顶成功");
			}
			return Res.fail(-1, "参数错误");
		});

		s.route("activity", "activity_close", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			Object refused = refuseManage(db, a, req.memberId);
			if (refused != null) {
				return refused;
			}
			if (a.closed) {
				return Res.fail(-4, "活动已关闭");
			}
			a.closed = true;
			return Res.ok("errmsg", "关闭成功");
		});

		// submit 1 creates, 2 edits activityid. Everything the form sends is kept for the details.
		s.route("activity", "add_activity", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (group == null || !db.isAdmin(group.id, req.memberId)) {
				return Res.fail(-2, "没有权限");
			}
			String type = req.get("type");
			long start = StubServer.number(req.get("starttime")), end = StubServer.number(req.get("endtime"));
			if (req.get("title").trim().isEmpty()) {
				return Res.fail(-1, "标题不能为空");
			}
			if (start == 0 || end == 0) {
				return Res.fail(-1, "活动时间不能为空");
			}
			if (type.equals("2") && req.get("site").trim().isEmpty()) {
				return Res.fail(-1, "活动地点不能为空");
			}
			if (type.equals("1") && (req.get("keyword").isEmpty() || req.get("floor").isEmpty()
					|| req.get("prize").isEmpty())) {
				return Res.fail(-1, "抢楼回复、楼层和奖品不能为空");
			}
			boolean timed = req.get("istiming").equals("1");
			if (timed && StubServer.number(req.get("timing")) == 0) {
				return Res.fail(-1, "定时发布时间不能为空");
			}
			Db.Activity a;
			if (req.get("submit").equals("2")) {
				a = db.activity(req.getInt("activityid", 0));
				if (a == null || a.groupId != group.id) {
					return Res.fail(-3, "活动不存在");
				}
			} else {
				a = new Db.Activity();
				a.id = db.nextId();
				a.groupId = group.id;
				a.memberId = req.memberId;
				db.activities.add(a);
			}
			a.username = req.get("username");
			a.headface = req.get("headface");
			a.type = type;
			a.title = req.get("title");
			a.content = req.get("content");
			a.scope = req.get("scope").isEmpty() ? "0" : req.get("scope");
			a.starttime = start;
			a.endtime = end;
			a.stick = req.get("isstick").equals("1");
			a.timed = timed;
			a.timing = timed ? StubServer.number(req.get("timing")) : 0;
			a.createtime = timed ? a.timing : Db.now();
			a.isjoin = req.get("isjoin").isEmpty() ? "0" : req.get("isjoin");
			a.issend = req.get("issend");
			a.timetype = req.get("timetype");
			a.pictures.clear();
			String picture = req.get("picture").replace("(", "").replace(")", "");
			for (String url : picture.isEmpty() ? new String[0] : picture.split(",")) {
				a.pictures.add(url);
			}
			a.ext1.clear();
			if (type.equals("1")) {
				a.keyword = req.get("keyword");
				a.prize = req.get("prize");
				a.nums = req.get("nums");
				a.floors.clear();
				for (String f : req.get("floor").split("\\|")) {
					a.floors.add(f);
				}
			} else {
				a.applyStart = StubServer.number(req.get("apply_stime"));
				a.applyEnd = StubServer.number(req.get("apply_etime"));
				a.ext1.put("site", type.equals("2") ? req.get("site").trim() : "");
				a.ext1.put("contact", req.get("contact"));
				a.ext1.put("gather_time", String.valueOf(StubServer.number(req.get("gather_time"))));
				for (String field : new String[] {"name", "phone", "sex", "email"}) {
					a.ext1.put(field, req.get(field).equals("1") ? "1" : "0");
				}
			}
			return Res.ok("errmsg", "发起成功", "data", String.valueOf(a.id));
		});

		// nums distinct winning floors, drawn from the first five times as many floors (at least 100).
		s.route("activity", "rand_floor", req -> {
			int nums = req.getInt("nums", 0);
			if (nums <= 0) {
				return Res.fail(-1, "请输入人数");
			}
			int range = Math.max(100, nums * 5);
			TreeSet<Integer> floors = new TreeSet<Integer>();
			while (floors.size() < nums) {
				floors.add(1 + RANDOM.nextInt(range));
			}
			return Res.ok("data", new ArrayList<Integer>(floors));
		});

		// Group points buy SMS credits for the group's reminders.
		s.route("mobile", "exchangesms", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (group == null || !db.isAdmin(group.id, req.memberId)) {
				return Res.fail(-2, "没有权限");
			}
			int n = req.getInt("smsnums", 0);
			if (n <= 0) {
				return Res.fail(-1, "请输入短信条数");
			}
			if (group.score < n * SMS_POINTS) {
				return Res.fail(-3, "积分不足");
			}
			group.score -= n * SMS_POINTS;
			group.smsnums += n;
			return Res.ok("errmsg", "兑换成功");
		});
	}

	/** Why the caller may not manage the event (none, or not its group's leader or a knight), or null. */
	static Object refuseManage(Db db, Db.Activity a, int memberId) {
		if (a == null) {
			return Res.fail(-3, "活动不存在");
		}
		if (!db.isAdmin(a.groupId, memberId)) {
			return Res.fail(-2, "没有权限");
		}
		return null;
	}

	/** One row of the event list. */
	private static Map<String, Object> row(StubServer s, Db.Activity a) {
		List<Object> pictures = new ArrayList<Object>();
		for (String url : a.pictures) {
			pictures.add(picture(s, url));
		}
		return Res.obj("id", String.valueOf(a.id), "type", a.type, "title", a.title, "content", a.content,
				"username", a.username, "headface", a.headface, "memberid", String.valueOf(a.memberId),
				"groupid", String.valueOf(a.groupId), "starttime", String.valueOf(a.starttime),
				"endtime", String.valueOf(a.endtime), "createtime", String.valueOf(a.createtime),
				"day", day(a), "status", a.closed ? "0" : "1", "number", signUps(s.db, a.id),
				"picture", pictures, "ext1", Res.obj("site", a.ext1.getOrDefault("site", "")));
	}

	/** The event's status text: a closed or past event's has "已" in it. */
	static String day(Db.Activity a) {
		long now = Db.now();
		if (a.closed) {
			return "已关闭";
		} else if (now > a.endtime) {
			return "已结束";
		} else if (now >= a.starttime) {
			return "进行中";
		}
		return "还有" + ((a.starttime - now + 86399) / 86400) + "天";
	}

	/** An event picture as the client reads it: url, width, height, size. */
	static Map<String, Object> picture(StubServer s, String url) {
		byte[] data = s.file(url);
		int[] size = Fansorg.size(data);
		return Res.obj("url", url, "width", size[0], "height", size[1], "size", data == null ? 0 : data.length);
	}

	static int signUps(Db db, int activityId) {
		int n = 0;
		for (Db.Roll r : db.rolls) {
			if (r.activityId == activityId) {
				n++;
			}
		}
		return n;
	}
}
