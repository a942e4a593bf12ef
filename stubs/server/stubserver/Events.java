package stubserver;

/** The stand-in backend's routes for the event list and posting events. */
class Events {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
