package stubserver;

/** The stand-in backend's routes for topics. */
class Topics {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
