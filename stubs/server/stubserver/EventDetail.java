package stubserver;

/** The stand-in backend's routes for event details: sign-ups, rolls, SMS reminders and winners. */
class EventDetail {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
