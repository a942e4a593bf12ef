package stubserver;

/** The stand-in backend's routes for the profile: edit_info, edit_headface, and the push message page. */
class Profile {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
