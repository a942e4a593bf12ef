package stubserver;

/** The stand-in backend's routes for the member's own lists and messages. */
class Mine {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
