/*
 * Drives PostEventActivity under Robolectric as a group leader. It fills both the normal form and
 * the floor-grab form through real clicks, time-wheel dialogs and picker results, then checks the
 * toasts, the preview screens and the record the in-process server stores. Each test works as the
 * leader created in setup. click() idles the main looper so posted work runs, and waitUntil()
 * covers replies that arrive from the server's own thread. Server state is read and changed under
 * synchronized(server.db), and holding that lock across a send keeps the server from answering
 * until the app gives up. Static ConstantValues fields carry the group, role, score and member
 * count into the form, so setup sets them before any screen opens.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.EventOneDomain;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.view.wheelview.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Posting events from PostEventActivity: both forms, their previews, editing, SMS credits, reports. */
public class PostEventTest extends AppTest {

	private Db.Member leader;
	private Db.Group group;

	@Before
	public void leaderOnTheGroupScreen() {
		// The leader both owns the group and is the logged-in user, so the preview's author line
		// reads 团长 and stored events carry this member's id.
		leader = newMember("团长");
		group = newGroup("一团", "星一", leader);
		logIn(leader);
		// What the group screen sets from get_groupinfo before its write button opens the form.
		ConstantValues.GROUPID = String.valueOf(group.id);
		// These are static and outlive a test, so each test sets them again; score 0 with one
		// member makes the SMS line read 0条 with 0 sends.
		ConstantValues.ISADMIN = true;
		ConstantValues.TUANSCORE = 0;
		ConstantValues.TUANUSER = 1;
		// Remaining SMS credits live on the application object; starting from zero keeps the
		// exchange test's arithmetic exact.
		app().totalSms = 0;
	}

	/** The form as the group screen's write button (type 0) or a detail screen's 修改 opens it. */
	private static PostEventActivity open(Intent intent) {
		// setup() runs create, start and resume, so the form is laid out and its listeners
		// attached when the test gets it.
		return Robolectric.buildActivity(PostEventActivity.class, intent).setup().get();
	}

	private static Intent writeButton() {
		// Extra type 0 is what the write button sends; the edit test adds id and data to an intent
		// of the same shape.
		return new Intent(app(), PostEventActivity.class).putExtra("type", 0);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as toasts and view updates,
		// before the next assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String toast() {
		// Only the latest toast is read, so callers compare right after the action that should
		// raise it, or wait for it with waitUntil.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the time wheels of a field, turns one wheel by some items and confirms. */
	private static String pickTime(Activity a, int field, int wheel, int items) {
		click(a, field);
		Dialog d = ShadowDialog.getLatestDialog();
		Gestures.turn((WheelView) d.findViewById(wheel), items);
		// Gives the wheel up to one second of looper time to finish scrolling, so the dialog title
		// reflects the turned wheel when it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The title is captured before confirming, because confirming closes the dialog.
		String chosen = ((TextView) d.findViewById(R.id.title_middle_tv)).getText().toString();
		d.findViewById(R.id.title_right_Btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		// Replacing 年 and 月 with dashes and dropping 日 gives the yyyy-MM-dd HH:mm text the field
		// shows and epoch() parses, so one string serves the field, preview and stored-time
		// checks.
		String shown = chosen.replace("年", "-").replace("月", "-").replace("日", "");
		assertEquals(shown, text(a, field));
		return shown;
	}

	/** Real pictures on the device, as the picker hands their paths back. */
	private static ArrayList<String> photos(int n) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Files go in the app's cache dir, so the paths are readable by the app just like
			// picker results.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
			// Width grows with i and the first pixel differs, so every file has different bytes
			// and two uploads cannot be mistaken for one.
			BufferedImage image = new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 0xFF0000 + i);
			ImageIO.write(image, "png", f);
			paths.add(f.getPath());
		}
		return paths;
	}

	/** Taps the grid's add tile and hands back MultiImgActivity's result. */
	private static void addPhotos(PostEventActivity a, int grid, ArrayList<String> paths) {
		GridView gv = a.findViewById(grid);
		// The add tile is the grid's last cell; tapping it must start MultiImgActivity for a
		// result.
		gv.getChildAt(gv.getChildCount() - 1).findViewById(R.id.iv_add_photo).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MultiImgActivity.class.getName(), picker.getComponent().getClassName());
		// Feeding the result back through the shadow delivers the paths under the DATA key, as the
		// picker would.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("DATA", paths));
		shadowOf(Looper.getMainLooper()).idle();
		// The add tile stays after the pictures, so two paths give three cells.
		assertEquals(paths.size() + 1, gv.getAdapter().getCount());
	}

	private static long epoch(String shown) {
		// Uses the same pattern the fields display, so a shown time converts to the number the
		// server record holds, e.g. the picked start compared with e.starttime.
		return Long.parseLong(DataUtils.parseStringToTime(shown, "yyyy-MM-dd HH:mm"));
	}

	/** The leader's role in the group now, as the stand-in holds it ("1" demotes, "3" reinstates). */
	private void role(String roleid) {
		// The server works on another thread, so its db is changed only under its lock.
		synchronized (server.db) {
			server.db.membership(group.id, leader.id).roleid = roleid;
		}
	}

	private static boolean loading() {
		// After a send the latest dialog is its progress dialog; not showing means the form
		// stopped waiting.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	private Db.Activity only() {
		synchronized (server.db) {
			// Exactly one record proves that a retry after a failure, or an edit, did not store a
			// second event.
			assertEquals(1, server.db.activities.size());
			return server.db.activities.get(0);
		}
	}

	@Test
	public void normalEventIsCheckedPreviewedUploadedAndPosted() throws Exception {
		PostEventActivity a = open(writeButton());
		assertEquals("剩余短信: 0条 (可群发0次)", text(a, R.id.tv_remainSms));

		// Each send with gaps stops at the first empty field in order: title, start, end, then
		// place.
		click(a, R.id.btn_faqi);
		assertEquals("标题不能为空", toast());
		type(a, R.id.ed_postevent_title, "见面会");
		assertEquals("标题: 见面会", text(a, R.id.tv_biaoti));
		click(a, R.id.btn_faqi);
		assertEquals("活动开始时间不能为空", toast());
		// Turning the hour wheel keeps the times apart; each pickTime result is later compared
		// with the preview and the stored number.
		String start = pickTime(a, R.id.tv_postevent_starttime, R.id.time_hour, 2);
		assertEquals("活动时间: " + start, text(a, R.id.tv_huodongshijian));
		click(a, R.id.btn_faqi);
		assertEquals("活动结束时间不能为空", toast());
		String end = pickTime(a, R.id.tv_postevent_endtime, R.id.time_day, 1);
		click(a, R.id.btn_faqi);
		assertEquals("活动地点不能为空！", toast());
		// Checking cb_qita only picks the 其他地址 option; sending stays refused until its address box
		// has text.
		click(a, R.id.cb_qita);
		assertEquals("地点: 其他地址", text(a, R.id.tv_didian));
		click(a, R.id.btn_faqi);
		assertEquals("活动地点不能为空！", toast());
		type(a, R.id.ed_other_num, "北京工体");
		type(a, R.id.et_postevent_description, "一起来");

		// The sign-up fields need the sign-up window first.
		click(a, R.id.cb_dianhua);
		// Sign-up fields refuse to check until a sign-up start time exists, and the box stays
		// unchecked.
		assertEquals("请填写报名开始时间", toast());
		assertFalse(checked(a, R.id.cb_dianhua));
		String applyStart = pickTime(a, R.id.tv_postevent_apply_starttime, R.id.time_minute, 5);
		assertEquals("报名时间: " + applyStart, text(a, R.id.tv_baomingshijian));
		String applyEnd = pickTime(a, R.id.tv_postevent_apply_endtime, R.id.time_hour, 1);
		// With the window set, cb_dianhua now checks; the summary lists 姓名 before 电话 although
		// phone was tapped first.
		click(a, R.id.cb_dianhua);
		click(a, R.id.cb_xingming);
		assertEquals("报名需要提交的信息: 姓名,电话", text(a, R.id.tv_tijianxinxi));
		String gather = pickTime(a, R.id.tv_postevent_collection, R.id.time_hour, 1);
		click(a, R.id.cb_other_contact);
		type(a, R.id.et_other_contact, "小李 13800000000");
		// cb_jintuanyuan and cb_jingugan exclude each other; cb_jingugan stores scope 2, and the
		// edit test shows cb_jintuanyuan paired with scope 1.
		click(a, R.id.cb_jintuanyuan);
		click(a, R.id.cb_jingugan);
		assertFalse(checked(a, R.id.cb_jintuanyuan));
		click(a, R.id.cb_zhiding);
		// The one-day reminder only checks once cb_senMessage is on, so this first tap leaves it
		// off.
		click(a, R.id.aheadOneDay);
		assertFalse("no reminder without SMS", checked(a, R.id.aheadOneDay));
		click(a, R.id.cb_senMessage);
		click(a, R.id.aheadOneDay);
		assertTrue(checked(a, R.id.aheadOneDay));
		click(a, R.id.cb_postevent_photo);
		// Two pictures become two uploads on send and two images in the preview's ll_img.
		addPhotos(a, R.id.gv_event_photo, photos(2));

		// The preview reads the unsent form; nothing is stored until btn_faqi.
		click(a, R.id.btn_yulan);
		EventPreviewAcivity p = openNext(a, EventPreviewAcivity.class);
		assertEquals("预览", text(p, R.id.tv_title));
		assertEquals("见面会", text(p, R.id.title));
		assertEquals(start + "-" + end, text(p, R.id.tv_StartTime));
		assertEquals("其他地址", text(p, R.id.tv_address));
		assertEquals("一起来", text(p, R.id.tv_jieshao));
		assertEquals("报名时间：" + applyStart + "-" + applyEnd, text(p, R.id.tv_baomingtime));
		assertEquals("集合时间：" + gather, text(p, R.id.tv_jiheTime));
		assertEquals("现场联系人：小李 13800000000", text(p, R.id.tv_contact));
		assertEquals("发布人：团长", text(p, R.id.tv_author));
		assertEquals(2, ((ViewGroup) p.findViewById(R.id.ll_img)).getChildCount());

		// Demoted meanwhile, the stand-in refuses both pictures: the form stops and can be sent again.
		role("1");
		// Counting toasts rather than reading the latest one lets the wait require two new toasts,
		// after which the latest must be the failure message.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.btn_faqi);
		waitUntil("both refused", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("发起失败！", toast());
		// The progress dialog is closed after the failure, and the next send reuses the same form
		// with its pictures.
		assertFalse(loading());
		role("3");
		click(a, R.id.btn_faqi);
		// The form finishes only on success, so isFinishing marks the posted state.
		waitUntil("posted", a::isFinishing);
		assertEquals("发起成功！", toast());
		Db.Activity e = only();
		assertEquals(leader.id, e.memberId);
		assertEquals("团长", e.username);
		// The normal form with a place stores type 2; the online test stores 3 and the floor-grab
		// form 1.
		assertEquals("2", e.type);
		assertEquals("见面会", e.title);
		assertEquals("一起来", e.content);
		assertEquals(epoch(start), e.starttime);
		assertEquals(epoch(end), e.endtime);
		assertEquals(epoch(applyStart), e.applyStart);
		assertEquals(epoch(applyEnd), e.applyEnd);
		// site holds the typed address, not the 其他地址 label the preview shows.
		assertEquals("北京工体", e.ext1.get("site"));
		assertEquals("小李 13800000000", e.ext1.get("contact"));
		// gather_time sits in ext1 as a string, unlike the top-level long times.
		assertEquals(String.valueOf(epoch(gather)), e.ext1.get("gather_time"));
		assertEquals("1", e.ext1.get("name"));
		assertEquals("1", e.ext1.get("phone"));
		// sex is 0 because only the name and phone boxes were checked.
		assertEquals("0", e.ext1.get("sex"));
		assertEquals("2", e.scope);
		// stick follows cb_zhiding; timed stays false since no publish time was picked.
		assertTrue(e.stick);
		assertFalse(e.timed);
		assertEquals("1", e.issend);
		assertEquals("1", e.timetype);
		assertEquals("1", e.isjoin);
		assertEquals(2, e.pictures.size());
		for (String url : e.pictures) {
			// Each picture URL must resolve to stored, non-empty bytes.
			assertTrue(server.file(url).length > 0);
		}
		// 同步到相册: the uploaded pictures are also the group's album photos.
		synchronized (server.db) {
			assertEquals(2, server.db.photos.size());
			// The album photos are compared with the event's URLs as sets, so the check does not
			// depend on upload order.
			assertEquals(group.tuanneiAlbumId, server.db.photos.get(0).albumId);
			assertEquals(new HashSet<String>(e.pictures),
					new HashSet<String>(Arrays.asList(server.db.photos.get(0).url, server.db.photos.get(1).url)));
		}
	}

	@Test
	public void aTimedOnlineEventWithTheLeaderAsContactSendsTheLeadersNick() {
		// A controller is kept so the activity can be recreated, as on a configuration change.
		ActivityController<PostEventActivity> screen = Robolectric.buildActivity(PostEventActivity.class, writeButton()).setup();
		type(screen.get(), R.id.ed_postevent_title, "线上聊天");
		// Made anew (e.g. turned): the one form is the one put back, with what was typed.
		screen.recreate();
		PostEventActivity a = screen.get();
		// One child in rl_huodong_layout shows the form was restored once, not added again on top
		// of the saved one.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.rl_huodong_layout)).getChildCount());
		assertEquals("线上聊天", text(a, R.id.ed_postevent_title));
		pickTime(a, R.id.tv_postevent_starttime, R.id.time_hour, 1);
		pickTime(a, R.id.tv_postevent_endtime, R.id.time_hour, 2);
		click(a, R.id.cb_xianshang);
		// cb_ziji, like the other sign-up fields, needs the sign-up start time first.
		click(a, R.id.cb_ziji);
		assertEquals("请填写报名开始时间", toast());
		assertFalse(checked(a, R.id.cb_ziji));
		pickTime(a, R.id.tv_postevent_apply_starttime, R.id.time_minute, 1);
		pickTime(a, R.id.tv_postevent_apply_endtime, R.id.time_minute, 30);
		click(a, R.id.cb_ziji);
		assertTrue(checked(a, R.id.cb_ziji));
		// Picking a publish time checks cb_dingshi by itself, making the event timed with timing
		// equal to the picked time.
		String publish = pickTime(a, R.id.tv_dingshitime, R.id.time_hour, 3);
		assertTrue(checked(a, R.id.cb_dingshi));
		click(a, R.id.btn_faqi);
		waitUntil("posted", a::isFinishing);
		Db.Activity e = only();
		assertEquals("线上聊天", e.title);
		assertEquals("3", e.type);
		// An online event stores an empty site, and cb_ziji stores the leader's nick as contact.
		assertEquals("", e.ext1.get("site"));
		assertEquals("团长", e.ext1.get("contact"));
		assertTrue(e.timed);
		assertEquals(epoch(publish), e.timing);
		assertTrue(e.pictures.isEmpty());
	}

	@Test
	public void floorGrabEventDrawsWinningFloorsPreviewsAndPosts() throws Exception {
		ActivityController<PostEventActivity> screen = Robolectric.buildActivity(PostEventActivity.class, writeButton()).setup();
		// Switching to the floor-grab form swaps the layout inside rl_huodong_layout; its title
		// box is et_title, not ed_postevent_title.
		click(screen.get(), R.id.btn_qianglou);
		type(screen.get(), R.id.et_title, "抢楼送签名");
		// Made anew after the switch: the 抢楼 form is put back, its button still selected.
		screen.recreate();
		PostEventActivity a = screen.get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.rl_huodong_layout)).getChildCount());
		// White text marks the selected form button after re-creation.
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.btn_qianglou)).getCurrentTextColor());
		assertEquals("标题: 抢楼送签名", text(a, R.id.tv_finalTitle));
		String start = pickTime(a, R.id.tv_startTime, R.id.time_hour, 1);
		String end = pickTime(a, R.id.tv_endTime, R.id.time_day, 2);
		type(a, R.id.et_miaoshu, "回复口令抢楼");
		click(a, R.id.btn_faqi);
		// This form checks reply keyword, then winning floors, then prize, in that order.
		assertEquals("抢楼回复不能为空", toast());
		type(a, R.id.et_qianglouhuifu, "加油");
		click(a, R.id.btn_faqi);
		assertEquals("抢中楼层不能为空", toast());

		click(a, R.id.btn_suiji);
		// Drawing floors needs a head count first.
		assertEquals("请输入人数", toast());
		click(a, R.id.cb_shiren);
		// cb_shiren and cb_ershiren exclude each other; the one left checked, 20, is the count
		// drawn and stored as nums.
		click(a, R.id.cb_ershiren);
		assertFalse(checked(a, R.id.cb_shiren));
		click(a, R.id.btn_suiji);
		ViewGroup chips = a.findViewById(R.id.cfl_event_detail);
		// The chips may appear after the click returns, so the test waits for all 20.
		waitUntil("20 floors", () -> chips.getChildCount() == 20);
		HashSet<String> floors = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			String f = ((TextView) chips.getChildAt(i)).getText().toString();
			assertTrue(Integer.parseInt(f) > 0);
			floors.add(f);
		}
		// 20 distinct values for 20 chips means no floor was drawn twice.
		assertEquals("distinct floors", 20, floors.size());
		click(a, R.id.btn_faqi);
		assertEquals("奖品不能为空", toast());
		type(a, R.id.et_jiangpin, "签名照");
		addPhotos(a, R.id.gv_qianglouevent_photo, photos(1));

		click(a, R.id.btn_yulan);
		QiangLouEventPreviewActivity p = openNext(a, QiangLouEventPreviewActivity.class);
		assertEquals("预览", text(p, R.id.tv_title));
		assertEquals("抢楼送签名", text(p, R.id.tv_yulanTitle));
		assertEquals(start + "-" + end, text(p, R.id.tv_startTime));
		assertEquals("回复口令抢楼", text(p, R.id.tv_desciption));
		assertEquals("抢楼回复内容：加油", text(p, R.id.tv_qianglouhuifu));
		assertEquals("抢中人数：20", text(p, R.id.tv_qiangzhongrenshu));
		assertEquals("福利奖品：签名照", text(p, R.id.tv_jiangpin));
		assertEquals("发布人：团长", text(p, R.id.tv_author));
		ViewGroup shownFloors = p.findViewById(R.id.cfl_event_detail);
		assertEquals(20, shownFloors.getChildCount());
		// The same chip at index 7 in form and preview shows the preview keeps the drawn order.
		assertEquals(((TextView) chips.getChildAt(7)).getText(), ((TextView) shownFloors.getChildAt(7)).getText());
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.ll_img)).getChildCount());

		// Demoted meanwhile, then no answer in time: each time the form stops and can be sent again.
		role("1");
		click(a, R.id.btn_faqi);
		waitUntil("refused", () -> "发起失败！".equals(toast()));
		assertFalse(loading());
		role("3");
		// Holding the db lock keeps the server from answering, so the app's own timeout ends the
		// send with the network error; the wait must stay inside the block.
		synchronized (server.db) {
			click(a, R.id.btn_faqi);
			waitUntil("no answer", () -> "网络异常，请检查网络！".equals(toast()));
		}
		assertFalse(loading());
		click(a, R.id.btn_faqi);
		waitUntil("posted", a::isFinishing);
		assertEquals("发起成功！", toast());
		Db.Activity e = only();
		assertEquals("1", e.type);
		assertEquals("抢楼送签名", e.title);
		assertEquals("加油", e.keyword);
		assertEquals("签名照", e.prize);
		assertEquals("20", e.nums);
		assertEquals(floors, new HashSet<String>(e.floors));
		// floors keeps the chip order: the first stored floor is the first chip.
		assertEquals(((TextView) chips.getChildAt(0)).getText(), e.floors.get(0));
		assertEquals(epoch(start), e.starttime);
		assertEquals(epoch(end), e.endtime);
		assertEquals(1, e.pictures.size());
		synchronized (server.db) {
			// Unlike the normal form, this form files nothing in the group album.
			assertTrue("no album sync from this form", server.db.photos.isEmpty());
		}
	}

	@Test
	public void editFromTheDetailScreenFillsTheFormAndUpdatesTheSameEvent() throws Exception {
		// Rounded down to a whole minute and two days ahead, so formatting to minutes and parsing
		// back give the same number and the event lies in the future.
		long start = Db.now() / 60 * 60 + 2 * 86400;
		Db.Activity e = newEvent(group, leader, "2", "旧标题", start, start + 3600);
		// The picture bytes are stored first so the detail data can point at a real URL.
		String picture = server.store(Files.readAllBytes(new File(photos(1).get(0)).toPath()), "png");
		synchronized (server.db) {
			e.pictures.add(picture);
			e.content = "旧介绍";
			e.scope = "1";
			e.ext1.put("site", "旧地址");
			e.ext1.put("contact", "");
		}
		// The detail screen's 修改 passes on what get_activity_one gave it.
		String json = "{\"result\":1,\"data\":{\"id\":\"" + e.id + "\",\"groupid\":\"" + group.id + "\",\"type\":\"2\","
				+ "\"title\":\"旧标题\",\"content\":\"旧介绍\",\"starttime\":\"" + start + "\",\"endtime\":\""
				+ (start + 3600) + "\",\"apply_stime\":\"0\",\"apply_etime\":\"0\",\"isstick\":\"0\",\"istiming\":\"0\","
				+ "\"timing\":\"0\",\"scope\":\"1\",\"isjoin\":\"0\",\"memberid\":\"" + leader.id + "\",\"username\":\"团长\","
				+ "\"headface\":\"\",\"roleid\":\"3\",\"picture\":[{\"url\":\"" + picture + "\"}],\"ext1\":{\"site\":\"旧地址\",\"contact\":\"\"}}}";
		// Parsed with Gson into the same EventOneData type the detail screen passes, so the form
		// fills from a realistic object.
		EventOneDomain.EventOneData data = new Gson().fromJson(json, EventOneDomain.class).data;
		ActivityController<PostEventActivity> screen = Robolectric.buildActivity(PostEventActivity.class, new Intent(app(),
				PostEventActivity.class).putExtra("type", 0).putExtra("id", String.valueOf(e.id)).putExtra("data", data)).setup();
		PostEventActivity a = screen.get();
		// The form loads the existing picture through ImageLoader, so the test waits until that
		// URL is in its disk cache.
		waitUntil("picture shown", () -> ImageLoader.getInstance().getDiskCache().get(picture).exists());

		assertEquals("旧标题", text(a, R.id.ed_postevent_title));
		assertEquals(DataUtils.formatDate(String.valueOf(start), "yyyy-MM-dd HH:mm"), text(a, R.id.tv_postevent_starttime));
		assertEquals("旧地址", text(a, R.id.ed_other_num));
		assertTrue(checked(a, R.id.cb_qita));
		// scope 1 in the data checks cb_jintuanyuan, and a non-empty site checks cb_qita.
		assertTrue(checked(a, R.id.cb_jintuanyuan));

		type(a, R.id.ed_postevent_title, "新标题");
		type(a, R.id.ed_other_num, "新地址");
		// No answer in time: the form stops and can be sent again.
		synchronized (server.db) {
			click(a, R.id.btn_faqi);
			waitUntil("no answer", () -> "网络异常，请检查网络！".equals(toast()));
		}
		assertFalse(loading());
		click(a, R.id.btn_faqi);
		waitUntil("saved", a::isFinishing);
		// An edit returns RESULT_OK to the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Db.Activity after = only();
		// The same id means the send updated the existing record; fields left alone keep their old
		// values.
		assertEquals(e.id, after.id);
		assertEquals("新标题", after.title);
		assertEquals("新地址", after.ext1.get("site"));
		assertEquals("旧介绍", after.content);
		assertEquals(start, after.starttime);
		assertEquals("1", after.scope);
		assertEquals(1, after.pictures.size());
		// Leaving the form keeps the image cache the picture was taken from.
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Destroying the activity must not remove ImageLoader's disk cache directory.
		screen.pause().stop().destroy();
		assertTrue(cache.isDirectory());
	}

	@Test
	public void smsCreditsCostTwentyGroupPointsEachAndTooFewPointsAreRefused() {
		// Score is set on both the server's group and the static the dialog reads, so they start
		// equal.
		group.score = 50;
		ConstantValues.TUANSCORE = 50;
		ConstantValues.TUANUSER = 2;
		PostEventActivity a = open(writeButton());

		click(a, R.id.tv_duihuan);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("50", ((TextView) d.findViewById(R.id.tv_tuan_score)).getText().toString());
		// At 20 points per credit, 50 points buy at most 2 credits: 50 / 20 = 2, remainder 10.
		assertEquals("2条", ((TextView) d.findViewById(R.id.tv_duihuan_sms)).getText().toString());
		((EditText) d.findViewById(R.id.et_smsnums)).setText("3");
		d.findViewById(R.id.btn_sure).performClick();
		// 3 credits would cost 60 points, more than 50, so the exchange is refused and neither
		// credits nor score change.
		waitUntil("refusal", () -> "积分不足".equals(toast()));
		assertEquals("剩余短信: 0条 (可群发0次)", text(a, R.id.tv_remainSms));
		assertEquals(50, ConstantValues.TUANSCORE);

		click(a, R.id.tv_duihuan);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_smsnums)).setText("2");
		d.findViewById(R.id.btn_sure).performClick();
		// 2 credits cost 40 points, leaving 50 − 40 = 10.
		waitUntil("exchanged", () -> app().totalSms == 2);
		// Sends are credits over members: 2 credits / 2 members = 1 group send.
		assertEquals("剩余短信: 2条 (可群发1次)", text(a, R.id.tv_remainSms));
		assertEquals(10, ConstantValues.TUANSCORE);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("兑换成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("• 当前拥有10积分   •", ((TextView) done.findViewById(R.id.tv_sign_integral)).getText().toString());
		assertEquals(10, group.score);
		// The server's group holds the same new score and credit count.
		assertEquals(2, group.smsnums);
	}

	@Test
	public void aPreviewIsReportedOnceAsTypeThree() {
		PostEventActivity a = open(writeButton());
		type(a, R.id.ed_postevent_title, "见面会");
		pickTime(a, R.id.tv_postevent_starttime, R.id.time_hour, 1);
		pickTime(a, R.id.tv_postevent_endtime, R.id.time_hour, 2);
		click(a, R.id.cb_xianshang);
		assertEquals("地点: 线上", text(a, R.id.tv_didian));
		click(a, R.id.btn_yulan);
		EventPreviewAcivity p = openNext(a, EventPreviewAcivity.class);
		assertEquals("线上", text(p, R.id.tv_address));
		// With no sign-up window the preview hides the sign-up line.
		assertEquals(View.GONE, p.findViewById(R.id.tv_baomingtime).getVisibility());

		click(p, R.id.tv_jubao);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(toast()));
		synchronized (server.db) {
			assertEquals(1, server.db.reports.size());
			// A report from the event preview carries type 3; the topic detail's report uses 2.
			assertEquals("3", server.db.reports.get(0).type);
			assertEquals("普通活动举报", server.db.reports.get(0).content);
			assertEquals(leader.id, server.db.reports.get(0).memberId);
		}

		// Clearing the dialog record makes the null check below prove the second tap opened no
		// confirm dialog.
		ShadowDialog.reset();
		click(p, R.id.tv_jubao);
		assertEquals("已经举报过了~", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, server.db.reports.size());
	}
}
