package stubserver;

/** The stand-in backend's routes for the home screen: app_init, fanslist, get_member_msg. */
class Home {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
