package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The stand-in backend's routes for topics: the list, the detail, posting, pinning and deleting. */
class Topics {

	static void register(final StubServer s) {
		final Db db = s.db;

		// Pinned topics apart, then the others newest first, ten a page; a timed topic shows from its time on.
		s.route("topic", "topiclist", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (group == null) {
				return Res.fail(-1, "该团不存在");
			}
			List<Db.Topic> top = new ArrayList<Db.Topic>(), rest = new ArrayList<Db.Topic>();
			for (Db.Topic t : published(db, group.id)) {
				(t.stick ? top : rest).add(t);
			}
			List<Object> topJson = new ArrayList<Object>(), listJson = new ArrayList<Object>();
			for (Db.Topic t : top) {
				topJson.add(row(db, t));
			}
			for (Db.Topic t : Res.page(rest, req.getInt("start", 0), 10)) {
				listJson.add(row(db, t));
			}
			return Res.ok("data", Res.obj("top", topJson, "list", listJson));
		});

		// The topic with the caller's role and collection, and its three most liked comments.
		s.route("topic", "topicdetail", req -> {
			Db.Topic t = db.topic(req.getInt("topicid", 0));
			if (t == null || t.deleted) {
				return Res.fail(-1, "话题不存在");
			}
			List<Object> images = new ArrayList<Object>();
			for (String url : t.images) {
				images.add(Events.picture(s, url));
			}
			List<Db.Comment> liked = new ArrayList<Db.Comment>();
			for (Db.Comment c : Social.comments(db, 1, t.id, "")) {
				if (c.favour > 0) {
					liked.add(c);
				}
			}
			liked.sort(Comparator.comparingInt((Db.Comment c) -> -c.favour));
			List<Object> hot = new ArrayList<Object>();
			for (Db.Comment c : Res.page(liked, 0, 3)) {
				hot.add(Social.json(c));
			}
			boolean collected = Social.collection(db, req.memberId, 1, t.id) != null;
			return Res.ok("data", Res.obj("id", String.valueOf(t.id), "title", t.title, "content", t.content,
					"nick", t.nick, "headface", t.headface, "createtime", t.createtime,
					"memberid", String.valueOf(t.memberId), "roleid", db.role(t.groupId, req.memberId),
					"iscollection", collected ? 1 : 0, "imglist", images, "hotcommentlist", hot));
		});

		// A member posts; only a leader or knight pins or times one. isimg/join put the images into the 团内 album.
		s.route("topic", "add_topic", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (req.memberId == 0 || db.member(req.memberId) == null) {
				return Res.fail(-1, "请先登录");
			}
			if (group == null || db.membership(group.id, req.memberId) == null) {
				return Res.fail(-2, "请先加入该团");
			}
			if (req.get("title").trim().isEmpty() || req.get("content").trim().isEmpty()) {
				return Res.fail(-3, "标题和内容不能为空");
			}
			boolean timed = req.get("isds").equals("1");
			if ((timed || req.get("position").equals("1")) && !db.isAdmin(group.id, req.memberId)) {
				return Res.fail(-4, "没有权限");
			}
			Db.Topic t = new Db.Topic();
			t.id = db.nextId();
			t.groupId = group.id;
			t.memberId = req.memberId;
			t.nick = req.get("nick");
			t.headface = req.get("headface");
			t.title = req.get("title");
			t.content = req.get("content");
			long at = req.getInt("createtime", 0);
			t.createtime = timed && at > 0 ? at : Db.now();
			t.stick = req.get("position").equals("1");
			for (String url : req.get("imglist").split(",")) {
				if (!url.trim().isEmpty()) {
					t.images.add(url.trim());
				}
			}
			if (req.get("isimg").equals("1") || req.get("join").equals("1")) {
				Album.ids(db, group);
				for (String url : t.images) {
					byte[] data = s.file(url);
					Fansorg.addPhoto(db, group.id, group.tuanneiAlbumId, t.memberId, t.nick, url,
							data == null ? new byte[0] : data);
				}
			}
			db.topics.add(t);
			return Res.ok("errmsg", "发表成功", "topicid", String.valueOf(t.id));
		});

		s.route("topic", "stick", req -> manage(db, req, "stick"));
		s.route("topic", "cancel_stick", req -> manage(db, req, "cancel_stick"));
		// Collections of a deleted topic then show it deleted.
		s.route("topic", "del_topic", req -> manage(db, req, "del_topic"));
	}

	/** Pins, unpins or deletes a topic: only the group's leader or a knight may. */
	private static Object manage(Db db, StubServer.Req req, String action) {
		Db.Topic t = db.topic(req.getInt("topicid", 0));
		if (t == null || t.deleted) {
			return Res.fail(-1, "话题不存在");
		}
		if (!db.isAdmin(t.groupId, req.memberId)) {
			return Res.fail(-2, "没有权限");
		}
		if (action.equals("del_topic")) {
			t.deleted = true;
			return Res.ok("errmsg", "删除成功");
		}
		boolean stick = action.equals("stick");
		if (t.stick == stick) {
			return Res.fail(-3, stick ? "已经置顶了" : "没有置顶");
		}
		t.stick = stick;
		return Res.ok("errmsg", stick ? "置顶成功" : "取消置顶成功");
	}

	/** The group's live topics whose time has come, newest first. */
	static List<Db.Topic> published(Db db, int groupId) {
		List<Db.Topic> out = new ArrayList<Db.Topic>();
		for (Db.Topic t : db.topics) {
			if (t.groupId == groupId && !t.deleted && t.createtime <= Db.now()) {
				out.add(t);
			}
		}
		out.sort(Comparator.comparingLong((Db.Topic t) -> -t.createtime).thenComparingInt(t -> -t.id));
		return out;
	}

	/** A topic as topiclist sends it, with its reply count and images. */
	private static Object row(Db db, Db.Topic t) {
		List<Object> img = new ArrayList<Object>();
		for (String url : t.images) {
			img.add(Res.obj("url", url));
		}
		return Res.obj("id", String.valueOf(t.id), "title", t.title, "content", t.content, "nick", t.nick,
				"headface", t.headface, "createtime", t.createtime,
				"replynums", String.valueOf(Social.comments(db, 1, t.id, "").size()), "img", img);
	}
}
