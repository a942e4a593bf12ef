package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** The stand-in backend's core routes: launch settings, daily sign-ins and image uploads. */
class Fansorg {

	/** Points a member gets for the daily sign-in, and a group for a member's sign-in there. */
	static final int SIGN_POINTS = 5, GROUP_SIGN_POINTS = 10;

	static void register(final StubServer s) {
		final Db db = s.db;
		s.route("fansorg", "launchinfo", req -> Res.ok("data", Res.obj(
				"version", db.launch.version, "url", db.launch.url,
				"launchimageurl", db.launch.launchimageurl, "share_domain", db.launch.share_domain,
				"baidu", db.launch.baidu, "tencent", db.launch.tencent, "sina", db.launch.sina,
				"wechat", db.launch.wechat)));

		// Without groupid the member's daily sign-in; with it, the daily sign-in in a group.
		s.route("fansorg", "user_sign", req -> {
			Db.Member member = db.member(req.memberId);
			if (member == null) {
				return Res.fail(-1, "请先登录");
			}
			if (req.get("groupid").isEmpty()) {
				if (member.signDay.equals(Db.today())) {
					return Res.fail(-2, "今天已经签到过了");
				}
				member.signDay = Db.today();
				member.integral += SIGN_POINTS;
				return Res.ok("errmsg", "签到成功", "data", Res.obj("integral", String.valueOf(member.integral)));
			}
			Db.Group group = db.group(req.getInt("groupid", 0));
			Db.Membership membership = group == null ? null : db.membership(group.id, member.id);
			if (membership == null) {
				return Res.fail(-3, "未加入该团，请加入后再来签到！");
			}
			if (membership.signDay.equals(Db.today())) {
				return Res.fail(-2, "今天已经签到过了");
			}
			membership.signDay = Db.today();
			group.score += GROUP_SIGN_POINTS;
			member.integral += 1;
			return Res.ok("errmsg", "签到成功", "data", Res.obj("score", group.score));
		});

		// Types: 1 topic image, 2 event image, 4 group head image, 5 album photo, 6 rank image.
		s.route("topic", "upimg", req -> {
			byte[] data = req.files.get("content");
			if (data == null || data.length == 0) {
				return Res.fail(-1, "上传失败");
			}
			int type = req.getInt("type", 0);
			Db.Group group = db.group(req.getInt("groupid", 0));
			if ((type == 2 || type == 4 || type == 6) && (group == null || !db.isAdmin(group.id, req.memberId))) {
				return Res.fail(-2, "没有权限");
			}
			if ((type == 1 || type == 5) && (group == null || db.membership(group.id, req.memberId) == null)) {
				return Res.fail(-2, "请先加入该团");
			}
			String url = s.store(data, "jpg");
			if (type == 4) {
				group.thumb = url;
			} else if (type == 6) {
				group.bgcover = url;
			} else if (type == 5) {
				addPhoto(db, group.id, req.getInt("albumid", 0), req.memberId, req.get("username"), url, data);
			} else if (type == 2 && req.get("join").equals("1") && group != null) {
				// 同步到相册: an event picture also goes into the group's 团内 album.
				Album.ids(db, group);
				Db.Member member = db.member(req.memberId);
				addPhoto(db, group.id, group.tuanneiAlbumId, req.memberId, member == null ? "" : member.nick, url, data);
			}
			return Res.ok("errmsg", "上传成功", "url", url);
		});
	}

	/** Puts an uploaded image into one of a group's albums. */
	static Db.Photo addPhoto(Db db, int groupId, int albumId, int memberId, String username, String url, byte[] data) {
		Db.Photo p = new Db.Photo();
		p.id = db.nextId();
		p.groupId = groupId;
		p.albumId = albumId;
		p.memberId = memberId;
		p.username = username;
		p.url = url;
		p.createtime = Db.now();
		int[] size = size(data);
		p.width = size[0];
		p.height = size[1];
		db.photos.add(p);
		return p;
	}

	/** An image's width and height, 0 when it can't be read. */
	static int[] size(byte[] data) {
		try {
			BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				return new int[] {image.getWidth(), image.getHeight()};
			}
		} catch (Exception ignored) {
		}
		return new int[] {0, 0};
	}
}
