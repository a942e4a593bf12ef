package stubserver;

/** The stand-in backend's routes for group albums and photos. */
class Album {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
