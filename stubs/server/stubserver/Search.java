package stubserver;

/** The stand-in backend's routes for group search and founding a group. */
class Search {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
