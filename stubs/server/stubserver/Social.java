package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's shared social routes: comments (topics 1, events 2, the wish wall 4),
 * likes, reports and feedback, collections and event shares.
 */
class Social {

	/** A wish starts needing this many 同问 votes. */
	static final int WISH_VOTES = 100;

	static void register(final StubServer s) {
		final Db db = s.db;

		s.route("comment", "commentlist", req -> {
			int moduleid = req.getInt("moduleid", 0);
			List<Db.Comment> all = comments(db, moduleid, req.getInt("contentid", 0), req.get("type"));
			int lastid = req.getInt("lastid", 0);
			List<Db.Comment> page;
			if (lastid > 0) {
				List<Db.Comment> older = new ArrayList<Db.Comment>();
				for (Db.Comment c : all) {
					if (c.id < lastid) {
						older.add(c);
					}
				}
				page = Res.page(older, 0, 10);
			} else {
				page = Res.page(all, req.getInt("start", 0), 10);
			}
			List<Object> data = new ArrayList<Object>();
			for (Db.Comment c : page) {
				data.add(json(c));
			}
			return Res.ok("total", all.size(), "data", data);
		});

		s.route("comment", "add_comment", req -> {
			int moduleid = req.getInt("moduleid", 0);
			int groupId = req.getInt("groupid", 0);
			if (req.memberId == 0 || db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			if (db.membership(groupId, req.memberId) == null) {
				return Res.fail(-2, "请加入该团再来评论！");
			}
			if (req.get("content").trim().isEmpty()) {
				return Res.fail(-3, "评论内容不能为空");
			}
			Db.Comment c = new Db.Comment();
			c.id = db.nextId();
			c.moduleid = moduleid;
			c.contentid = req.getInt("contentid", 0);
			c.groupId = groupId;
			c.memberId = req.memberId;
			c.toMemberId = req.getInt("tomemberid", 0);
			c.type = req.get("type");
			c.username = req.get("username");
			c.headface = req.get("headface");
			c.content = req.get("content");
			c.recontent = req.get("recontent");
			c.createtime = Db.now();
			if (moduleid == 4) {
				c.newfavour = WISH_VOTES;
			}
			if (moduleid == 2 && c.type.equals("1")) {
				Db.Activity a = db.activity(c.contentid);
				c.floor = comments(db, 2, c.contentid, "1").size() + 1;
				c.win = a != null && a.floors.contains(String.valueOf(c.floor))
						&& !a.keyword.isEmpty() && c.content.contains(a.keyword);
			}
			db.comments.add(c);
			notifyReply(db, c);
			return Res.ok("errmsg", "评论成功", "commentid", String.valueOf(c.id),
					"floor", String.valueOf(c.floor), "win", c.win ? "1" : "0");
		});

		s.route("comment", "del", req -> {
			Db.Comment c = db.comment(req.getInt("id", 0));
			if (c == null || c.deleted) {
				return Res.fail(-1, "评论不存在");
			}
			if (!db.isAdmin(c.groupId, req.memberId)) {
				return Res.fail(-2, "没有权限删除");
			}
			c.deleted = true;
			return Res.ok("errmsg", "删除成功");
		});

		s.route("topic", "praise", req -> {
			Db.Comment c = db.comment(req.getInt("commentid", 0));
			if (c == null || c.deleted) {
				return Res.fail(-1, "评论不存在");
			}
			if (req.memberId == 0 || !c.praisedBy.add(req.memberId)) {
				return Res.fail(-2, c.moduleid == 4 ? "已经同问过了" : "已经赞过了");
			}
			c.favour++;
			if (c.moduleid == 4 && c.newfavour > 0) {
				c.newfavour--;
			}
			return Res.ok("errmsg", "成功");
		});

		s.route("topic", "report", req -> {
			Db.Report r = new Db.Report();
			r.memberId = req.memberId;
			r.type = req.get("type");
			r.contentid = req.get("contentid");
			r.content = req.get("content");
			if (r.content.trim().isEmpty()) {
				return Res.fail(-1, "内容不能为空");
			}
			db.reports.add(r);
			return Res.ok("errmsg", r.type.equals("5") ? "反馈成功" : "举报成功");
		});

		s.route("member", "add_collection", req -> {
			int kind = kind(req.getInt("type", 0));
			int contentId = req.getInt("contentid", 0);
			if (req.memberId == 0) {
				return Res.fail(-1, "请先登录");
			}
			if (collection(db, req.memberId, kind, contentId) != null) {
				return Res.fail(-2, "已经收藏过");
			}
			Db.Collection c = new Db.Collection();
			c.memberId = req.memberId;
			c.kind = kind;
			c.contentId = contentId;
			c.createtime = Db.now();
			db.collections.add(c);
			return Res.ok("errmsg", "收藏成功");
		});

		s.route("member", "del_collection", req -> {
			Db.Collection c = collection(db, req.memberId, kind(req.getInt("type", 0)), req.getInt("contentid", 0));
			if (c == null) {
				return Res.fail(-1, "取消收藏失败");
			}
			db.collections.remove(c);
			return Res.ok("errmsg", "取消收藏成功");
		});

		s.route("member", "add_activity_share", req -> {
			Db.Activity a = db.activity(req.getInt("activityid", 0));
			if (a == null) {
				return Res.fail(-1, "活动不存在");
			}
			a.shares++;
			return Res.ok();
		});
	}

	/** The live comments on one piece of content, newest first. */
	static List<Db.Comment> comments(Db db, int moduleid, int contentId, String type) {
		List<Db.Comment> out = new ArrayList<Db.Comment>();
		for (int i = db.comments.size() - 1; i >= 0; i--) {
			Db.Comment c = db.comments.get(i);
			if (!c.deleted && c.moduleid == moduleid && c.contentid == contentId && c.type.equals(type)) {
				out.add(c);
			}
		}
		return out;
	}

	/** A comment as commentlist sends it: topic comments with epoch seconds, the others with a date. */
	static Map<String, Object> json(Db.Comment c) {
		if (c.moduleid == 1) {
			return Res.obj("commentid", String.valueOf(c.id), "memberid", String.valueOf(c.memberId),
					"username", c.username, "headface", c.headface, "content", c.content,
					"recontent", c.recontent.isEmpty() ? null : c.recontent, "createtime", c.createtime,
					"favour", String.valueOf(c.favour));
		}
		return Res.obj("commentid", String.valueOf(c.id), "memberid", String.valueOf(c.memberId),
				"username", c.username, "headface", c.headface, "content", c.content,
				"createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.createtime * 1000)),
				"favour", c.favour, "newfavour", c.newfavour, "floor", String.valueOf(c.floor),
				"win", c.win ? "1" : "0", "contentid", String.valueOf(c.contentid),
				"moduleid", String.valueOf(c.moduleid), "groupid", String.valueOf(c.groupId));
	}

	/** Tells the member a comment is addressed to (the author, or the member replied to). */
	private static void notifyReply(Db db, Db.Comment c) {
		if (c.toMemberId == 0 || c.toMemberId == c.memberId || db.member(c.toMemberId) == null) {
			return;
		}
		String what;
		if (c.moduleid == 1) {
			Db.Topic t = db.topic(c.contentid);
			what = "话题:" + (t == null ? "" : t.title);
		} else if (c.moduleid == 2) {
			Db.Activity a = db.activity(c.contentid);
			what = "活动:" + (a == null ? "" : a.title);
		} else {
			return;
		}
		Db.Message m = db.message(c.toMemberId, "", "",
				c.username + (c.recontent.isEmpty() ? "评论了" : "回复了") + what);
		m.reply = true;
		m.fromNick = c.username;
		m.headface = c.headface;
		m.groupId = c.groupId;
		m.moduleid = c.moduleid;
		m.contentid = c.contentid;
	}

	/** Collections keep topics (1) and events (2); del_collection also gets a floor-grab's 3. */
	private static int kind(int type) {
		return type == 1 ? 1 : 2;
	}

	static Db.Collection collection(Db db, int memberId, int kind, int contentId) {
		for (Db.Collection c : db.collections) {
			if (c.memberId == memberId && c.kind == kind && c.contentId == contentId) {
				return c;
			}
		}
		return null;
	}
}
