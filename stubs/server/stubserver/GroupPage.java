package stubserver;

/** The stand-in backend's routes for the group page: group info, joining, members and management. */
class GroupPage {

	static void register(final StubServer s) {
		final Db db = s.db;
	}
}
