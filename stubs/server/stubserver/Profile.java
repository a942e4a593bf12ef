package stubserver;

import com.peldaro.tuan.utils.XXTEA;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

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
				String nick = req.get("nick").trim();
				if (nick.isEmpty() || nick.getBytes("UTF-8").length > 20) {
					return Res.fail(-2, "昵称为1到20个字符");
				}
				m.nick = nick;
			} else if (req.params.containsKey("gender")) {
				if (!req.get("gender").equals("1") && !req.get("gender").equals("2")) {
					return Res.fail(-2, "性别错误");
				}
				m.gender = req.get("gender");
			} else if (req.params.containsKey("location")) {
				if (req.get("location").trim().isEmpty()) {
					return Res.fail(-2, "请输入地址");
				}
				m.location = req.get("location").trim();
			} else if (req.params.containsKey("email")) {
				if (!req.get("email").matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
					return Res.fail(-2, "邮箱格式错误");
				}
				m.email = req.get("email");
			} else {
				return Res.fail(-3, "没有要修改的资料");
			}
			return Res.ok("errmsg", "修改成功", "data", data(m));
		});

		s.route("member", "edit_headface", req -> {
			Db.Member m = db.member(req.memberId);
			if (m == null) {
				return Res.fail(-1, "请先登录");
			}
			byte[] image = req.files.get("headface");
			BufferedImage decoded = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
			if (decoded == null) {
				return Res.fail(-2, "请上传图片");
			}
			m.headface = s.store(image, "jpg");
			return Res.ok("errmsg", "修改成功", "data", data(m));
		});

		// The push message page: the token is the XXTEA Base64 of a _secdata string with &msgid=.
		s.routePath("/buy_ticket.php", req -> {
			// The client does not URL-encode the token, so its '+' arrive as spaces.
			String plain = org.xxtea.XXTEA.decryptBase64StringToString(req.get("token").replace(' ', '+'), XXTEA.KEY);
			if (plain == null) {
				return page("消息详情", "<p>链接无效</p>");
			}
			// Its values are not URL-encoded either: split the pairs as they are.
			Map<String, String> token = new HashMap<String, String>();
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					token.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			int memberId = parseInt(token.get("_memberid"));
			int msgid = parseInt(token.get("msgid"));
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

	/** edit_info's and edit_headface's data: the member's profile after the change. */
	private static Map<String, Object> data(Db.Member m) {
		return Res.obj("memberid", String.valueOf(m.id), "nick", m.nick, "gender", m.gender,
				"location", m.location, "email", m.email, "mobile", m.mobile, "headface", m.headface);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
