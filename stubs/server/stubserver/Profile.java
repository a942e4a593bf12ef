package stubserver;

import com.peldaro.tuan.utils.XXTEA;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The stand-in backend's routes for the profile: edit_info, edit_headface, and the push message page. */
class Profile {

	static void register(final StubServer s) {
		final Db db = s.db;

		// One field a time: nick, gender ("1" 男, "2" 女), location or email.
		s.route("member", "edit_info", req -> {
			Db.Member m = db.member(req.memberId);
			if (m == null) {
				return Res.fail(-1, "请先登录");
			}
			if (req.params.containsKey("nick")) {
				if (req.get("nick").trim().isEmpty()) {
					return Res.fail(-2, "昵称不能为空");
				}
				m.nick = req.get("nick").trim();
			} else if (req.params.containsKey("gender")) {
				m.gender = req.get("gender");
			} else if (req.params.containsKey("location")) {
				m.location = req.get("location").trim();
			} else if (req.params.containsKey("email")) {
				m.email = req.get("email");
			} else {
				return Res.fail(-3, "没有要修改的资料");
			}
			return Res.ok("errmsg", "修改成功", "data", Account.member(db, m));
		});

		s.route("member", "edit_headface", req -> {
			Db.Member m = db.member(req.memberId);
			if (m == null) {
				return Res.fail(-1, "请先登录");
			}
			byte[] image = req.files.get("headface");
			if (Fansorg.size(image)[0] == 0) {
				return Res.fail(-2, "请上传图片");
			}
			m.headface = s.store(image, "jpg");
			return Res.ok("errmsg", "修改成功", "data", Account.member(db, m));
		});

		// The push message page: the token is the XXTEA Base64 of a _secdata string with &msgid=.
		s.routePath("/buy_ticket.php", req -> {
			// The client does not URL-encode the token, so its '+' arrive as spaces.
			String plain = org.xxtea.XXTEA.decryptBase64StringToString(req.get("token").replace(' ', '+'), XXTEA.KEY);
			if (plain == null) {
				return page("消息详情", "<p>链接无效</p>");
			}
			// Its values are not URL-encoded either: split the pairs as they are.
			StubServer.Req token = new StubServer.Req();
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					token.params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			int memberId = token.getInt("_memberid", 0);
			int msgid = token.getInt("msgid", 0);
			if (db.member(memberId) == null) {
				return page("消息详情", "<p>请先登录</p>");
			}
			for (Db.Message msg : db.messages) {
				if (msg.id == msgid && msg.memberId == memberId) {
					msg.read = true;
					return page(msg.title, "<h3>" + html(msg.title) + "</h3><p>"
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.createtime * 1000))
							+ "</p><p>" + html(msg.con) + "</p>");
				}
			}
			return page("消息详情", "<p>消息不存在</p>");
		});
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
