package stubserver;

/** The stand-in backend's fansorg module. */
class Fansorg {

	static void register(final StubServer s) {
		final Db db = s.db;
		s.route("fansorg", "launchinfo", req -> Res.ok("data", Res.obj(
				"version", db.launch.version, "url", db.launch.url,
				"launchimageurl", db.launch.launchimageurl, "share_domain", db.launch.share_domain,
				"baidu", db.launch.baidu, "tencent", db.launch.tencent, "sina", db.launch.sina,
				"wechat", db.launch.wechat, "updatetime", "", "type", req.get("type"), "appid", req.get("appid"))));
	}
}
