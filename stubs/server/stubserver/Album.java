package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stand-in backend's routes for group albums and photos. */
class Album {

	static void register(final StubServer s) {
		final Db db = s.db;

		// Every group has two albums: 独家 (the group's own pictures) and 团内 (members upload there).
		s.route("topic", "albumnums", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (group == null) {
				return Res.fail(-1, "该团不存在");
			}
			ids(db, group);
			return Res.ok("data", Res.obj(
					"dujiaid", String.valueOf(group.dujiaAlbumId),
					"dujianums", photos(db, group.id, group.dujiaAlbumId).size(),
					"tuanneiid", String.valueOf(group.tuanneiAlbumId),
					"tuanneinums", photos(db, group.id, group.tuanneiAlbumId).size()));
		});

		// order 1: newest first. An empty page is the end of the album.
		s.route("topic", "groupalbum", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			int albumId = req.getInt("albumid", 0);
			if (group == null || albumId == 0
					|| (albumId != group.dujiaAlbumId && albumId != group.tuanneiAlbumId)) {
				return Res.fail(-1, "相册不存在");
			}
			List<Db.Photo> all = photos(db, group.id, albumId);
			if (req.get("order").equals("1")) {
				Collections.reverse(all);
			}
			List<Object> data = new ArrayList<Object>();
			for (Db.Photo p : Res.page(all, req.getInt("start", 0), req.getInt("limit", 15))) {
				data.add(Res.obj("id", String.valueOf(p.id), "url", p.url, "width", p.width, "height", p.height,
						"username", p.username, "createtime", p.createtime));
			}
			if (data.isEmpty()) {
				return Res.fail(-2, "没有更多图片");
			}
			return Res.ok("data", data);
		});

		// type 2: a photo of a group album; only the group's leader or a knight deletes one.
		s.route("topic", "del_photo", req -> {
			Db.Group group = db.group(req.getInt("groupid", 0));
			if (group == null || !db.isAdmin(group.id, req.memberId)) {
				return Res.fail(-2, "没有权限");
			}
			for (Db.Photo p : db.photos) {
				if (String.valueOf(p.id).equals(req.get("photoid")) && p.groupId == group.id && !p.deleted) {
					p.deleted = true;
					return Res.ok("errmsg", "删除成功");
				}
			}
			return Res.fail(-1, "图片不存在");
		});
	}

	/** Gives the group its two albums' ids the first time they are needed. */
	static void ids(Db db, Db.Group group) {
		if (group.dujiaAlbumId == 0) {
			group.dujiaAlbumId = db.nextId();
			group.tuanneiAlbumId = db.nextId();
		}
	}

	/** The album's photos that are not deleted, oldest first. */
	static List<Db.Photo> photos(Db db, int groupId, int albumId) {
		List<Db.Photo> out = new ArrayList<Db.Photo>();
		for (Db.Photo p : db.photos) {
			if (p.groupId == groupId && p.albumId == albumId && !p.deleted) {
				out.add(p);
			}
		}
		return out;
	}
}
