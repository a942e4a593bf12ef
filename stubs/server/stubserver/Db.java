package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in backend's in-memory state, empty at start. */
public class Db {

	/** fansorg/launchinfo's settings: what a test or the start command may change. */
	public static class Launch {
		public String version = "";
		public String url = "";
		public String launchimageurl = "";
		public String share_domain = "";
		public int baidu = 1;
		public int sina = 1;
		public int wechat = 1;
		public int tencent = 1;
	}

	public static class Member {
		public int id;
		public String mobile = "", email = "", password = "", nick = "", headface = "";
		public String gender = "0", location = "", birthday = "";
		public int integral;
		public String signDay = "";
	}

	public static class Group {
		public int id;
		public String name = "", starname = "", cover = "", thumb = "", indexcover = "", albumcover = "";
		public String bgcover = "", announcement = "", site = "";
		public int score, smsnums, leaderId;
		/** The ids of the group's two albums, 独家 and 团内 (0 until albumnums first gives them). */
		public int dujiaAlbumId, tuanneiAlbumId;
		/** add_group's form, as the applicant sent it. */
		public Map<String, String> application = new HashMap<String, String>();
	}

	public static class Membership {
		public int groupId, memberId;
		/** "3" leader, "2" knight, "1" member. */
		public String roleid = "1";
		public String signDay = "";
	}

	public static class Topic {
		public int id, groupId, memberId;
		public String nick = "", headface = "", title = "", content = "";
		/** Publish time, epoch seconds; a timed topic shows from then on. */
		public long createtime;
		public boolean stick, deleted;
		public List<String> images = new ArrayList<String>();
	}

	public static class Comment {
		public int id, moduleid, contentid, groupId, memberId, toMemberId;
		/** "" normal, "1" a floor of a floor-grab event. */
		public String type = "";
		public String username = "", headface = "", content = "", recontent = "";
		public long createtime;
		public int favour, newfavour, floor;
		public boolean win, deleted;
		public Set<Integer> praisedBy = new HashSet<Integer>();
	}

	public static class Activity {
		public int id, groupId, memberId;
		public String username = "", headface = "";
		/** "1" floor-grab, "2" offline, "3" online. */
		public String type = "2";
		public String title = "", content = "", scope = "0", keyword = "", prize = "", nums = "";
		public long starttime, endtime, applyStart, applyEnd, timing, createtime;
		public boolean stick, timed, closed, awarded;
		/** add_activity's isjoin: the photo-sync flag. */
		public String isjoin = "0";
		/** add_activity's SMS reminder: issend ("1" on) and timetype (1 a day, 3 an hour ahead). */
		public String issend = "", timetype = "";
		public List<String> floors = new ArrayList<String>();
		public List<String> pictures = new ArrayList<String>();
		public List<String> rules = new ArrayList<String>();
		/** site, contact, gather_time and the sign-up field flags name, phone, sex, email. */
		public Map<String, String> ext1 = new LinkedHashMap<String, String>();
		public int shares;
	}

	public static class Roll {
		public int activityId, memberId;
		public String nick = "", gender = "", mobile = "", email = "", headface = "";
	}

	public static class Collection {
		public int memberId, kind, contentId;
		public long createtime;
	}

	public static class Photo {
		public int id, groupId, albumId, memberId;
		public String username = "", url = "";
		public int width, height;
		public long createtime;
		public boolean deleted;
	}

	public static class Report {
		public int memberId;
		public String type = "", contentid = "", content = "";
	}

	public static class Message {
		public int id, memberId, groupId, moduleid, contentid;
		/** A reply notice (a comment or reply on the member's content), else a system notice. */
		public boolean reply;
		/** A system notice's kind ("4": an award, with userdetail). */
		public String type = "";
		public String title = "", con = "", fromNick = "", headface = "";
		public boolean read;
		public long createtime;
		public Map<String, String> userdetail = new LinkedHashMap<String, String>();
	}

	/** An SMS reminder addsignup sent: there is no SMS gateway, so it is kept here. */
	public static class Sms {
		public int activityId;
		public String mobile = "", content = "";
	}

	public Launch launch = new Launch();
	public final List<Member> members = new ArrayList<Member>();
	/** The SMS code last sent to each mobile (member_sms); also printed on the console. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** How each route ("m/a", or a page's path) was last reached: "http" or "https". */
	public final Map<String, String> schemes = new HashMap<String, String>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Membership> memberships = new ArrayList<Membership>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Roll> rolls = new ArrayList<Roll>();
	public final List<Collection> collections = new ArrayList<Collection>();
	public final List<Photo> photos = new ArrayList<Photo>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Sms> sms = new ArrayList<Sms>();
	/** Member id 1 is the app's official account, so ids start after it. */
	private int lastId = 1;

	/** Forgets everything but the id counter, as at start (tests begin from here). */
	public synchronized void clear() {
		launch = new Launch();
		for (java.util.Collection<?> c : new java.util.Collection<?>[] {members, groups, memberships, topics,
				comments, activities, rolls, collections, photos, reports, messages, sms}) {
			c.clear();
		}
		smsCodes.clear();
		schemes.clear();
	}

	public int nextId() {
		return ++lastId;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public Member member(int id) {
		for (Member m : members) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	public Group group(int id) {
		for (Group g : groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Membership membership(int groupId, int memberId) {
		for (Membership m : memberships) {
			if (m.groupId == groupId && m.memberId == memberId) {
				return m;
			}
		}
		return null;
	}

	/** The member's role in the group: "3", "2", "1", or "0" for none. */
	public String role(int groupId, int memberId) {
		Membership m = membership(groupId, memberId);
		return m == null ? "0" : m.roleid;
	}

	public boolean isAdmin(int groupId, int memberId) {
		String role = role(groupId, memberId);
		return role.equals("2") || role.equals("3");
	}

	public Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public Activity activity(int id) {
		for (Activity a : activities) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** Sends a member a system notice or a reply notice. */
	public Message message(int memberId, String type, String title, String con) {
		Message m = new Message();
		m.id = nextId();
		m.memberId = memberId;
		m.type = type;
		m.title = title;
		m.con = con;
		m.createtime = now();
		messages.add(m);
		return m;
	}
}
