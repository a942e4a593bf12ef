package stubserver;

import java.security.SecureRandom;
import java.util.Map;

/** The stand-in backend's routes for accounts: login, register, SMS codes, password reset. */
class Account {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StubServer s) {
		final Db db = s.db;

		// No SMS gateway: the code is kept for the mobile and printed. fp_type 1 (password reset) needs a
		// registered mobile, registering an unregistered one.
		s.route("mobile", "member_sms", req -> {
			String mobile = req.get("mobile");
			if (!mobile.matches("1[3-9]\\d{9}")) {
				return Res.fail(-1, "手机号格式错误");
			}
			boolean reset = req.get("fp_type").equals("1");
			if (reset && byAccount(db, mobile) == null) {
				return Res.fail(-2, "该手机号还没有注册");
			}
			if (!reset && byAccount(db, mobile) != null) {
				return Res.fail(-3, "该手机号已经注册过了");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			db.smsCodes.put(mobile, code);
			System.out.println("[stub sms] " + mobile + " code " + code);
			return Res.ok("errmsg", "验证码已经发送", "error_msg", "验证码已经发送");
		});

		s.route("member", "register", req -> {
			String mobile = req.get("mobile");
			if (req.get("nick").isEmpty() || req.get("password").isEmpty() || mobile.isEmpty()) {
				return Res.fail(-1, "请填写完整的注册信息");
			}
			if (byAccount(db, mobile) != null) {
				return Res.fail(-2, "该手机号已经注册过了");
			}
			if (!checkCode(db, mobile, req.get("id_code"))) {
				return Res.fail(-3, "验证码错误");
			}
			Db.Member m = new Db.Member();
			m.id = db.nextId();
			m.nick = req.get("nick");
			m.mobile = mobile;
			m.password = req.get("password");
			db.members.add(m);
			return Res.ok("errmsg", "注册成功", "data", member(db, m));
		});

		// email holds the account: a mobile or an email.
		s.route("member", "login", req -> {
			String account = req.get("email");
			if (account.isEmpty() || req.get("password").isEmpty()) {
				return Res.fail(-1, "请输入账号和密码");
			}
			Db.Member m = byAccount(db, account);
			if (m == null) {
				return Res.fail(-2, "账号不存在");
			}
			if (!m.password.equals(req.get("password"))) {
				return Res.fail(-3, "密码错误");
			}
			return Res.ok("errmsg", "登录成功", "data", member(db, m));
		});

		s.route("member", "update_password", req -> {
			Db.Member m = req.get("mobile").isEmpty() ? null : byAccount(db, req.get("mobile"));
			if (m == null) {
				return Res.fail(-1, "该手机号还没有注册");
			}
			if (req.get("password").isEmpty()) {
				return Res.fail(-2, "请输入新密码");
			}
			if (!checkCode(db, m.mobile, req.get("id_code"))) {
				return Res.fail(-3, "验证码错误");
			}
			m.password = req.get("password");
			return Res.ok("errmsg", "修改密码成功", "data", member(db, m));
		});
	}

	/** The member with this mobile or email. */
	private static Db.Member byAccount(Db db, String account) {
		for (Db.Member m : db.members) {
			if (m.mobile.equals(account) || (!m.email.isEmpty() && m.email.equals(account))) {
				return m;
			}
		}
		return null;
	}

	/** Whether the code is the one last sent to the mobile; a matching code is used up. */
	private static boolean checkCode(Db db, String mobile, String code) {
		if (code.isEmpty() || !code.equals(db.smsCodes.get(mobile))) {
			return false;
		}
		db.smsCodes.remove(mobile);
		return true;
	}

	/** A member as the account and profile routes answer it; groupid and tuanzhang tell the group they lead. */
	static Map<String, Object> member(Db db, Db.Member m) {
		int led = 0;
		for (Db.Membership ms : db.memberships) {
			if (ms.memberId == m.id && ms.roleid.equals("3")) {
				led = ms.groupId;
				break;
			}
		}
		return Res.obj("memberid", String.valueOf(m.id), "nick", m.nick, "headface", m.headface,
				"integral", String.valueOf(m.integral), "gender", m.gender, "email", m.email, "mobile", m.mobile,
				"area", m.location, "location", m.location, "groupid", led, "tuanzhang", led == 0 ? 0 : 1,
				"birthday", m.birthday);
	}
}
