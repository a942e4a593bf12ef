package stubserver;

/** The stand-in backend's routes for accounts: login, register, SMS codes, password reset. */
class Account {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
