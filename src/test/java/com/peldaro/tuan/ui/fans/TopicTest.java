/*
 * Covers topics end to end under Robolectric: the 话题 tab's list on the group page, the post
 * screen, and the detail with hot and all comments. It also covers likes, collecting, sharing,
 * reporting and the leader's pin, unpin and delete actions. Each test seeds members, a group,
 * topics and comments in the in-process server's db, logs a member in and opens screens the way
 * the app does. It reads what is drawn by asking the list adapters for fresh row views. topics()
 * and comments() flatten those rows into short strings so whole lists compare at once. Replies
 * come from the server's thread, so tests wait with waitUntil; holding server.db's lock during a
 * send holds the reply back until the app times out.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/**
 * Topics: the group screen's 话题 tab, posting, the detail with its comments, and managing them.
 * Conscrypt is off: as a JCA provider it breaks the JDK's TLS that the stand-in serves the app's
 * https hosts with (the group page asks one of them).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TopicTest extends AppTest {

	/**
	 * ConstantValues is static state earlier tests may have set, so the group id and the admin and
	 * check flags are cleared; the share prefix is fixed so the share test can look for it.
	 */
	@Before
	public void freshProcess() {
		// GobalValues.width is taken from the emulated display's width.
		GobalValues.width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		ConstantValues.GROUPID = "";
		ConstantValues.setAdmin("");
		ConstantValues.setCheck("");
		ConstantValues.SHARE_PREFIX = "http://t.fanclub.example/";
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black image of the given size; different sizes give different bytes.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Db.Topic topic(Db.Group g, Db.Member author, String title, String content, long createtime,
			String... images) {
		Db.Topic t = newTopic(g, author, title, content, createtime);
		// images holds stored file URLs; passing one URL twice gives a topic with two images.
		t.images.addAll(Arrays.asList(images));
		return t;
	}

	private static Db.Comment comment(Db.Topic t, Db.Member m, String content, int favour, long createtime) {
		// Module 1 marks comments on topics; openDetail counts comments by that module id.
		Db.Comment c = newComment(1, t.id, t.groupId, m, content, createtime);
		c.favour = favour;
		return c;
	}

	/** Opens the detail the way the topic list's rows do. */
	private static HuaTiContentActivity openDetail(Db.Topic t, boolean istop) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuaTiContentActivity.class);
		intent.putExtra("huatiid", String.valueOf(t.id));
		intent.putExtra("groupid", String.valueOf(t.groupId));
		intent.putExtra("istop", istop);
		// The expected 全部评论 total counts only this topic's non-deleted comments, taken before the
		// screen loads.
		long total = server.db.comments.stream().filter(c -> c.moduleid == 1 && c.contentid == t.id && !c.deleted).count();
		HuaTiContentActivity a = Robolectric.buildActivity(HuaTiContentActivity.class, intent).setup().get();
		// Ready once the body shows and the all-comments header carries that total, so callers
		// never read a half-loaded list.
		waitUntil("topic detail", () -> text(a, R.id.tv_huaticontentfirst_content).equals(t.content)
				&& comments(a).stream().anyMatch(row -> row.startsWith("全部评论(" + total + ")")));
		return a;
	}

	private static ListAdapter commentAdapter(Activity a) {
		return items(((PullToRefreshListView) a.findViewById(R.id.pulltofresh_huaticontent)).getRefreshableView());
	}

	/** A comment row as the detail list draws it. */
	private static View commentRow(Activity a, int position) {
		ListAdapter adapter = commentAdapter(a);
		adapter.getCount();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pulltofresh_huaticontent)).getRefreshableView();
		// A fresh view from the adapter reflects current data even if the list has not laid itself
		// out yet.
		return adapter.getView(position, null, lv);
	}

	/** The detail's comment rows: a section title where one shows, then name, text and likes. */
	private static List<String> comments(Activity a) {
		List<String> rows = new ArrayList<String>();
		int n = commentAdapter(a).getCount();
		for (int i = 0; i < n; i++) {
			View row = commentRow(a, i);
			// Only a row that opens a section shows a title, read as e.g. 热门评论 followed by (3) and
			// a space.
			String title = shown(row.findViewById(R.id.tv_huaticontent_pingluntitle))
					? text(row, R.id.tv_huaticontent_pingluntitle) + text(row, R.id.tv_huaticontent_pingluntitlenums) + " "
					: "";
			// When tv_huaticontent_huifucontent shows, its text comes before a slash and the
			// content after, e.g. 粉丝 好呀 / 回复路人:我也去 0.
			String reply = shown(row.findViewById(R.id.tv_huaticontent_huifucontent))
					? text(row, R.id.tv_huaticontent_huifucontent) + " / " : "";
			// A plain row reads like 粉丝 评论12 0: name, text, like count.
			rows.add((title + text(row, R.id.tv_huaticontent_name) + " " + reply
					+ text(row, R.id.tv_huaticontent_content) + " " + text(row, R.id.tv_huaticontent_dianzanshu)).trim());
		}
		return rows;
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.et_huaticontent_pinglun)).setText(s);
	}

	/** Opens the group screen as the home screen's tiles do, waits for its page, then opens its 话题 tab. */
	private static Activity openTopicTab(Db.Group g) {
		// The group page takes its group from this static when it loads.
		ConstantValues.GROUPID = String.valueOf(g.id);
		Activity page = openGroupPage(new Intent(RuntimeEnvironment.getApplication(), PublicActivity.class));
		// The header equals the group name once the page's data has arrived.
		waitUntil("group page", () -> text(page, R.id.tv_base_header).equals(g.name));
		page.findViewById(R.id.ll_base_huati).performClick();
		// The tab's list view is built on demand, so topicList is null until the tab has been
		// opened.
		waitUntil("topic list", () -> topicList(page) != null && topicAdapter(page).getCount() > 0);
		return page;
	}

	private static ListView topicList(Activity page) {
		PullToRefreshListView ptr = page.findViewById(R.id.ptr_listview);
		return ptr == null ? null : ptr.getRefreshableView();
	}

	private static ListAdapter topicAdapter(Activity page) {
		return items(topicList(page));
	}

	private static View topicRow(Activity page, int position) {
		ListAdapter adapter = topicAdapter(page);
		adapter.getCount();
		return adapter.getView(position, null, topicList(page));
	}

	/** The list's rows: a pinned one by its title, the others by title, body, author, time, replies and images. */
	private static List<String> topics(Activity page) {
		List<String> rows = new ArrayList<String>();
		int n = topicAdapter(page).getCount();
		for (int i = 0; i < n; i++) {
			View row = topicRow(page, i);
			// A pinned row is described by its title alone.
			if (shown(row.findViewById(R.id.ll_huatilist_zhidingtitle))) {
				rows.add("置顶 " + text(row, R.id.tv_huatitop_title));
				continue;
			}
			GridView grid = row.findViewById(R.id.gv_huati_pic);
			// Other rows join title, body, author, relative time, the reply count when shown and
			// the image count when nonzero, e.g. 合影 看图 团长 2小时前 图2.
			rows.add(text(row, R.id.tv_huati_title) + " " + text(row, R.id.tv_huati_content) + " "
					+ text(row, R.id.tv_huati_name) + " " + text(row, R.id.tv_huati_date)
					+ (shown(row.findViewById(R.id.tv_huati_comment)) ? " 回复" + text(row, R.id.tv_huati_comment) : "")
					+ (grid.getAdapter().getCount() > 0 ? " 图" + grid.getAdapter().getCount() : ""));
		}
		return rows;
	}

	/** Does what is given and waits until the topic list has been filled again. */
	private static void refreshed(Activity page, Runnable action) {
		// A one-element array lets the anonymous observer set a flag the wait lambda can read.
		boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		// Registered before the action so a change fired during it is not missed.
		topicAdapter(page).registerDataSetObserver(observer);
		action.run();
		waitUntil("list refreshed", () -> changed[0]);
		topicAdapter(page).unregisterDataSetObserver(observer);
	}

	// ---------------------------------------------------------------- 1. list

	@Test
	public void topicTabListsPinnedTopicsThenTheNewestTenAPageAndOpensThem() throws Exception {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		long now = Db.now();
		// Seeds a pinned notice, 12 topics two days old and one minute apart, one with two images,
		// one with two comments, one dated an hour ahead and one deleted; the last two must not
		// show.
		Db.Topic pinned = topic(g, leader, "公告", "必读", now - 5000);
		pinned.stick = true;
		for (int i = 1; i <= 12; i++) {
			topic(g, fan, "话题" + i, "内容" + i, now - 3600 * 24 * 2 + i * 60);
		}
		String img = server.store(png(20, 20), "jpg");
		Db.Topic withImages = topic(g, leader, "合影", "看图", now - 7200, img, img);
		Db.Topic talked = topic(g, fan, "聊聊", "随便", now - 120);
		comment(talked, leader, "好", 0, now - 60);
		comment(talked, fan, "嗯", 0, now - 30);
		topic(g, leader, "明天", "定时的", now + 3600);
		topic(g, leader, "删了", "没了", now - 10).deleted = true;
		logIn(fan);

		Activity page = openTopicTab(g);
		// Two header views sit above the rows, so a list position is the row index plus 2.
		assertEquals(2, topicList(page).getHeaderViewsCount());
		List<String> rows = topics(page);
		// 11 rows: the pinned one, then ten more, namely 聊聊, 合影 and 话题12 down to 话题5.
		assertEquals(11, rows.size());
		assertEquals("置顶 公告", rows.get(0));
		// talked was created 120 seconds ago, hence 2分钟前, and has 2 comments.
		assertEquals("聊聊 随便 粉丝 2分钟前 回复2", rows.get(1));
		assertEquals("合影 看图 团长 2小时前 图2", rows.get(2));
		assertTrue(rows.get(3), rows.get(3).startsWith("话题12 内容12 粉丝 "));
		assertTrue(rows.get(3), rows.get(3).endsWith(" 回复0"));
		assertTrue(rows.get(10), rows.get(10).startsWith("话题5 "));
		// A plain fan gets no manage box.
		assertFalse(shown(page.findViewById(R.id.cb_huati_guanli)));

		pullUpAtTheEnd(page.findViewById(R.id.ptr_listview));
		// The second page brings the remaining four, 话题4 to 话题1: 11 + 4 = 15.
		waitUntil("second page", () -> topicAdapter(page).getCount() == 15);
		assertTrue(topics(page).get(14).startsWith("话题1 "));
		pullUpAtTheEnd(page.findViewById(R.id.ptr_listview));
		// A third pull finds nothing more: only a toast, and the count stays 15.
		waitUntil("end", () -> "暂无话题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, topicAdapter(page).getCount());

		// A row opens the detail; a pinned one says so.
		ListView list = topicList(page);
		// Position 2 is the first row after the two headers, the pinned notice, so istop is true.
		list.performItemClick(null, 2, 0);
		Intent open = next(page, HuaTiContentActivity.class);
		assertEquals(String.valueOf(pinned.id), open.getStringExtra("huatiid"));
		assertTrue(open.getBooleanExtra("istop", false));
		// Position 4 is the third row, the topic with images, which is not pinned.
		list.performItemClick(null, 4, 0);
		open = shadowOf(page).getNextStartedActivity();
		assertEquals(String.valueOf(withImages.id), open.getStringExtra("huatiid"));
		assertEquals(String.valueOf(g.id), open.getStringExtra("groupid"));
		assertFalse(open.getBooleanExtra("istop", true));

		// The write button opens the post screen.
		View write = page.findViewById(R.id.iv_tuan_topic_write);
		assertTrue(shown(write));
		write.performClick();
		next(page, SendHuatiActivity.class);
	}

	@Test
	public void leaderPinsUnpinsAndDeletesFromTheListsManageMode() {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("一团", "星一", leader);
		long now = Db.now();
		// Created oldest first, so the list shows 丙, 乙, 甲.
		Db.Topic a = topic(g, leader, "甲", "一", now - 300), b = topic(g, leader, "乙", "二", now - 200),
				c = topic(g, leader, "丙", "三", now - 100);
		logIn(leader);
		Activity page = openTopicTab(g);
		View manage = page.findViewById(R.id.cb_huati_guanli);
		assertTrue(shown(manage));
		manage.performClick();
		// Manage mode shows each row's left action panel.
		assertTrue(shown(topicRow(page, 0).findViewById(R.id.ll_huati_leftlayout)));

		// 置顶 on a row pins it; the list follows, under the "置顶" header.
		topicRow(page, 1).findViewById(R.id.tv_huati_zhiding).performClick();
		// Row 1 was 乙; once pinned it moves to the top.
		waitUntil("b pinned", () -> topics(page).get(0).equals("置顶 乙"));
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		assertTrue(b.stick);
		// Rows are now 乙 pinned, 丙, 甲, so row 2 is 甲.
		topicRow(page, 2).findViewById(R.id.tv_huati_zhiding).performClick();
		waitUntil("a pinned", () -> topics(page).get(1).equals("置顶 甲"));
		assertEquals(2, topicList(page).getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("取消置顶", text(page, R.id.tv_huatifirst_zhiding));

		// In manage mode a pinned row is chosen, and the header unpins it.
		ListView list = topicList(page);
		// With two headers, position 3 is row 1, the pinned 甲, which manage mode selects; position
		// 1, the second header, then unpins the selection.
		list.performItemClick(null, 3, 0);
		list.performItemClick(null, 1, 0);
		// Unpinned 甲 falls below the newer 丙: 乙, 丙, 甲.
		waitUntil("a unpinned", () -> !a.stick && topics(page).size() == 3 && topics(page).get(1).startsWith("丙"));
		assertEquals("取消置顶成功", ShadowToast.getTextOfLatestToast());
		assertTrue(b.stick);

		// 删除 on a row deletes it.
		topicRow(page, 1).findViewById(R.id.tv_huati_delete).performClick();
		// Row 1 is 丙; deleting it leaves 乙 and 甲.
		waitUntil("c deleted", () -> topics(page).size() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.deleted);
		assertEquals("置顶 乙", topics(page).get(0));
		assertTrue(topics(page).get(1).startsWith("甲"));
	}

	// ---------------------------------------------------------------- 2. post

	/** The post screen, from the 话题 tab's write button. */
	private static SendHuatiActivity openPost(Activity page) {
		page.findViewById(R.id.iv_tuan_topic_write).performClick();
		return openNext(page, SendHuatiActivity.class);
	}

	/** Taps the grid's only cell, the add tile, and hands back n pictures as the picker does. */
	private static void pickImages(SendHuatiActivity send, int n) throws Exception {
		GridView grid = send.findViewById(R.id.gv_senhuati);
		// Before any pick the add tile is the only cell, so cell 0 is it.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_add_photo).performClick();
		Intent pick = next(send, MultiImgActivity.class);
		// A fresh temp directory holds pictures sized 60+i by 40, so each file differs.
		File dir = Files.createTempDirectory("pics").toFile();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "p" + i + ".png");
			Files.write(f.toPath(), png(60 + i, 40));
			paths.add(f.getPath());
		}
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("DATA", paths));
	}

	@Test
	public void leaderPostsAPinnedTopicWithImagesSyncedToTheGroupAlbum() throws Exception {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("一团", "星一", leader);
		topic(g, leader, "旧话题", "以前的", Db.now() - 600);
		logIn(leader);
		Activity page = openTopicTab(g);
		SendHuatiActivity send = openPost(page);
		assertTrue(shown(send.findViewById(R.id.ll_sendhuati_2)));
		assertTrue(shown(send.findViewById(R.id.rl_sendhuati_3)));

		send.findViewById(R.id.tv_sendhuati_send).performClick();
		// Sending checks the title, then the content, before anything is uploaded.
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.tv_sendhuati_sendtitle)).setText("见面会");
		send.findViewById(R.id.tv_sendhuati_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.tv_sendhuati_sendcontent)).setText("周六见");

		// The grid's only cell is the add tile: it opens the picker, whose two images come back.
		pickImages(send, 2);
		GridView grid = send.findViewById(R.id.gv_senhuati);
		// Two images plus the add tile make three cells.
		assertEquals(3, grid.getAdapter().getCount());

		// Checking cb1 and cb2 gives a pinned topic whose images are filed in the group album, as
		// the checks below show.
		send.findViewById(R.id.cb_sendhuati_cb1).performClick();
		send.findViewById(R.id.cb_sendhuati_cb2).performClick();
		send.findViewById(R.id.tv_sendhuati_send).performClick();
		waitUntil("posted", send::isFinishing);
		assertEquals("发表话题成功", ShadowToast.getTextOfLatestToast());

		// Index 1, because the old topic is index 0.
		Db.Topic t = server.db.topics.get(1);
		assertEquals("见面会", t.title);
		assertEquals("周六见", t.content);
		assertEquals(leader.id, t.memberId);
		assertTrue(t.stick);
		assertEquals(2, t.images.size());
		assertNotNull(server.file(t.images.get(0)));
		// The images went into the group's 团内 album as well.
		assertTrue(g.tuanneiAlbumId != 0);
		// Each image also became a photo in the tuanneiAlbumId album, matched by URL.
		assertEquals(2, server.db.photos.size());
		for (Db.Photo p : server.db.photos) {
			assertEquals(g.tuanneiAlbumId, p.albumId);
			assertTrue(t.images.contains(p.url));
		}
		// The list follows: the new topic is pinned above the old one.
		waitUntil("list refreshed", () -> topics(page).size() == 2);
		assertEquals("置顶 见面会", topics(page).get(0));
	}

	@Test
	public void aFailedImageUploadLetsTheMemberSendAgain() throws Exception {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		topic(g, leader, "旧话题", "以前的", Db.now() - 600);
		logIn(fan);
		SendHuatiActivity send = openPost(openTopicTab(g));
		((EditText) send.findViewById(R.id.tv_sendhuati_sendtitle)).setText("应援");
		((EditText) send.findViewById(R.id.tv_sendhuati_sendcontent)).setText("带图");
		pickImages(send, 1);
		View sendButton = send.findViewById(R.id.tv_sendhuati_send);

		// Meanwhile the fan left the group: the upload is refused once, and the wait ends.
		synchronized (server.db) {
			// Removing the membership under the lock makes the server refuse the upload with
			// 请先加入该团.
			server.db.memberships.remove(server.db.membership(g.id, fan.id));
		}
		sendButton.performClick();
		waitUntil("refused", () -> "请先加入该团".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog closes after the refusal, so the same button can send again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back in the group, the network stalls past the app's wait; then the send goes through.
		join(g, fan, "1");
		// Holding the db lock stalls the server, so the app gives up with the network error; the
		// wait stays inside the block.
		synchronized (server.db) {
			sendButton.performClick();
			waitUntil("timed out", () -> "网络异常，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Still only the old topic: neither failed attempt stored anything.
		assertEquals(1, server.db.topics.size());
		sendButton.performClick();
		waitUntil("posted", send::isFinishing);
		// The third send, from the same form, posts the topic with its one image.
		Db.Topic t = server.db.topics.get(1);
		assertEquals(fan.id, t.memberId);
		assertEquals(1, t.images.size());
	}

	@Test
	public void aTimedTopicShowsFromItsTimeOn() {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("一团", "星一", leader);
		topic(g, leader, "旧话题", "以前的", Db.now() - 600);
		logIn(leader);
		Activity page = openTopicTab(g);
		SendHuatiActivity send = openPost(page);
		((EditText) send.findViewById(R.id.tv_sendhuati_sendtitle)).setText("明天见");
		((EditText) send.findViewById(R.id.tv_sendhuati_sendcontent)).setText("到点才发");
		// cb_sendhuati_cb3 with the time picked below gives a topic whose createtime lies in the
		// future.
		send.findViewById(R.id.cb_sendhuati_cb3).performClick();

		// The picker, turned on to the same time tomorrow.
		TextView time = send.findViewById(R.id.tv_sendhuati_time);
		time.performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		// tomorrow is today plus one day, used to build the expected field text.
		Calendar now = Calendar.getInstance(), tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DATE, 1);
		Gestures.turnToTomorrow(picker);
		picker.findViewById(R.id.title_right_Btn).performClick();
		// The field shows year-month-day without zero padding; Calendar months start at 0, hence
		// the + 1.
		assertTrue(time.getText().toString(), time.getText().toString().startsWith(tomorrow.get(Calendar.YEAR) + "-"
				+ (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DATE) + " "));

		// Posted, and the list refreshed, without it.
		refreshed(page, () -> {
			send.findViewById(R.id.tv_sendhuati_send).performClick();
			waitUntil("posted", send::isFinishing);
		});
		Db.Topic t = server.db.topics.get(1);
		// createtime holds the publish time, more than 20 hours ahead, so the refreshed list
		// leaves it out.
		assertTrue(t.createtime > Db.now() + 20 * 3600);
		assertEquals(1, topics(page).size());
		assertTrue(topics(page).get(0).startsWith("旧话题 "));

		// Its time comes: from then on the list has it, newest first.
		synchronized (server.db) {
			// Moving the publish time into the past under the lock makes it visible on the next
			// refresh.
			t.createtime = Db.now() - 1;
		}
		Gestures.pullDown(page.findViewById(R.id.ptr_listview));
		waitUntil("shown", () -> topics(page).size() == 2);
		// Being newest, it now leads the list.
		assertTrue(topics(page).get(0).startsWith("明天见 到点才发 团长 "));
	}

	// ---------------------------------------------------------------- 3. detail

	@Test
	public void detailShowsTheTopicItsImagesHotCommentsAndAllCommentsTenAPage() throws Exception {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		String img1 = server.store(png(40, 20), "jpg"), img2 = server.store(png(30, 30), "jpg");
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 7200, img1, img2);
		long now = Db.now();
		for (int i = 1; i <= 12; i++) {
			// Likes: 评论3 5, 评论11 4, 评论7 2, 评论9 1, the rest 0; creation one second apart makes 评论12
			// the newest.
			comment(t, fan, "评论" + i, i == 3 ? 5 : i == 7 ? 2 : i == 9 ? 1 : i == 11 ? 4 : 0, now - 100 + i);
		}
		logIn(fan);
		enterGroup(g, fan);

		HuaTiContentActivity a = openDetail(t, false);
		assertEquals("团长", text(a, R.id.tv_huaticontentfirst_name));
		assertEquals("2小时前", text(a, R.id.tv_huaticontentfirst_date));
		assertEquals("▪见面会", text(a, R.id.tv_huaticontentfirst_title));
		LinearLayout images = a.findViewById(R.id.ll_huati_img);
		assertEquals(2, images.getChildCount());
		assertFalse(shown(a.findViewById(R.id.cb_huaticontent_guanli)));

		List<String> rows = comments(a);
		// Hot takes the three most-liked, 5, 4 and 2, so 评论9 with 1 is left out; all comments
		// follow newest first, ten a page, 评论12 to 评论3: 3 + 10 = 13 rows.
		assertEquals(Arrays.asList("热门评论(3) 粉丝 评论3 5", "粉丝 评论11 4", "粉丝 评论7 2",
				"全部评论(12) 粉丝 评论12 0", "粉丝 评论11 4", "粉丝 评论10 0", "粉丝 评论9 1", "粉丝 评论8 0",
				"粉丝 评论7 2", "粉丝 评论6 0", "粉丝 评论5 0", "粉丝 评论4 0", "粉丝 评论3 5"), rows);

		pullUpAtTheEnd(a.findViewById(R.id.pulltofresh_huaticontent));
		// The next page adds 评论2 and 评论1: 13 + 2 = 15.
		waitUntil("second page", () -> comments(a).size() == 15);
		assertEquals("粉丝 评论1 0", comments(a).get(14));

		// A tap on an image opens the viewer there, only to preview.
		images.getChildAt(1).performClick();
		Intent viewer = next(a, TuanPagerActivity.class);
		// position is the tapped index; TUANPICURL holds the topic's image URLs in order, so entry
		// 1 is img2.
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(2, viewer.getIntExtra("ACTION", -1));
		assertEquals(img2, ConstantValues.TUANPICURL.get(1).getUrl());
	}

	@Test
	public void aTopicDeletedMeanwhileStillPullsDownItsComments() {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("一团", "星一", leader);
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		comment(t, leader, "第一", 0, Db.now() - 30);
		t.deleted = true;
		logIn(leader);
		enterGroup(g, leader);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuaTiContentActivity.class);
		intent.putExtra("huatiid", String.valueOf(t.id));
		intent.putExtra("groupid", String.valueOf(g.id));
		// A bare intent without istop opens the deleted topic's detail.
		HuaTiContentActivity a = Robolectric.buildActivity(HuaTiContentActivity.class, intent).setup().get();
		// The first load is refused for the deleted topic: the title view appears, empty.
		waitUntil("detail refused", () -> a.findViewById(R.id.tv_huaticontentfirst_title).isShown());
		assertEquals("", text(a, R.id.tv_huaticontentfirst_title));

		// A pull-down reloads comments, which still come back for the deleted topic.
		Gestures.pullDown(a.findViewById(R.id.pulltofresh_huaticontent));
		waitUntil("comments", () -> comments(a).equals(Arrays.asList("全部评论(1) 团长 第一 0")));
	}

	// ---------------------------------------------------------------- 4. comment and reply

	@Test
	public void memberCommentsAndRepliesAndTheAddresseesAreTold() {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝"), other = newMember("路人");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		join(g, other, "1");
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		comment(t, other, "我也去", 0, Db.now() - 30);
		logIn(fan);
		enterGroup(g, fan);
		HuaTiContentActivity a = openDetail(t, false);
		View send = a.findViewById(R.id.tv_huaticontentpinglun_send);
		// The send button stays hidden while the box is empty.
		assertFalse(shown(send));

		type(a, "一起");
		assertTrue(shown(send));
		send.performClick();
		// The new comment is newest, so it heads 全部评论, now at 2.
		waitUntil("comment", () -> comments(a).size() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("全部评论(2) 粉丝 一起 0", comments(a).get(0));
		// After a send the button hides again.
		assertFalse(shown(send));

		// The reply icon on 路人's comment makes the next comment a reply to 路人.
		commentRow(a, 1).findViewById(R.id.tv_huaticontent_pinglun).performClick();
		EditText box = a.findViewById(R.id.et_huaticontent_pinglun);
		// The hint names the addressee of the reply.
		assertEquals("回复给路人：", box.getHint().toString());
		type(a, "好呀");
		send.performClick();
		waitUntil("reply", () -> comments(a).size() == 3);
		// The reply's own text shows before the slash and the quoted comment after it.
		assertEquals("全部评论(3) 粉丝 好呀 / 回复路人:我也去 0", comments(a).get(0));

		// Once the reply is sent, the next comment is a plain one again.
		type(a, "到时见");
		send.performClick();
		waitUntil("third", () -> comments(a).size() == 4);
		assertEquals("全部评论(4) 粉丝 到时见 0", comments(a).get(0));

		List<Db.Comment> mine = new ArrayList<Db.Comment>();
		for (Db.Comment c : server.db.comments) {
			if (c.memberId == fan.id) {
				mine.add(c);
			}
		}
		assertEquals(3, mine.size());
		// A plain comment is addressed to the topic's author, a reply to the replied comment's
		// author; only the reply stores recontent.
		assertEquals(leader.id, mine.get(0).toMemberId);
		assertEquals(other.id, mine.get(1).toMemberId);
		assertEquals("回复路人:我也去", mine.get(1).recontent);
		assertEquals(leader.id, mine.get(2).toMemberId);
		assertEquals("", mine.get(2).recontent);
		List<String> told = new ArrayList<String>();
		for (Db.Message m : server.db.messages) {
			told.add(server.db.member(m.memberId).nick + ":" + m.con);
		}
		// Each addressee gets one message, in send order: author, replied member, author again.
		assertEquals(Arrays.asList("团长:粉丝评论了话题:见面会", "路人:粉丝回复了话题:见面会", "团长:粉丝评论了话题:见面会"), told);
	}

	@Test
	public void emptyAndNonMemberCommentsAreRefused() {
		Db.Member leader = newMember("团长"), visitor = newMember("游客");
		Db.Group g = newGroup("一团", "星一", leader);
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		logIn(visitor);
		enterGroup(g, visitor);
		HuaTiContentActivity a = openDetail(t, false);
		View send = a.findViewById(R.id.tv_huaticontentpinglun_send);

		type(a, "路过");
		// Typing as a non-member raises a toast at once and keeps send hidden.
		assertEquals("请加入该团再来评论！", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(send));
		// performClick still fires on the hidden button, and the server refuses the comment.
		send.performClick();
		waitUntil("refused", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		type(a, "");
		send.performClick();
		// An empty box is refused at once, with no wait.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.db.comments.isEmpty());
	}

	// ---------------------------------------------------------------- 5. like and delete comments

	@Test
	public void aMemberLikesACommentOnceAndAKnightDeletesOne() {
		Db.Member leader = newMember("团长"), knight = newMember("骑士"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, knight, "2");
		join(g, fan, "1");
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		Db.Comment first = comment(t, leader, "第一", 0, Db.now() - 30);
		comment(t, leader, "第二", 0, Db.now() - 20);
		logIn(fan);
		enterGroup(g, fan);
		HuaTiContentActivity a = openDetail(t, false);
		// For a plain fan no row offers delete.
		assertFalse(shown(commentRow(a, 1).findViewById(R.id.tv_itemhuaticontent_delete)));

		// Row 1 is 第一, the older comment, since the list runs newest first.
		View row = commentRow(a, 1);
		row.findViewById(R.id.iv_huaticontent_xinxing).performClick();
		waitUntil("liked", () -> text(row, R.id.tv_huaticontent_dianzanshu).equals("1"));
		assertEquals(1, first.favour);
		// A second like is refused: the knight below still sees one.
		commentRow(a, 1).findViewById(R.id.iv_huaticontent_xinxing).performClick();

		// The refused second like leaves favour at 1, checked again once the knight's screen
		// loads.
		logIn(knight);
		enterGroup(g, knight);
		HuaTiContentActivity k = openDetail(t, false);
		assertEquals(1, first.favour);
		assertEquals(Arrays.asList("热门评论(1) 团长 第一 1", "全部评论(2) 团长 第二 0", "团长 第一 1"), comments(k));
		View hot = commentRow(k, 0);
		// A knight, role 2, sees delete, even on a hot row.
		assertTrue(shown(hot.findViewById(R.id.tv_itemhuaticontent_delete)));
		// Row 1 is the first of all comments, the newer 第二.
		commentRow(k, 1).findViewById(R.id.tv_itemhuaticontent_delete).performClick();
		waitUntil("deleted", () -> comments(k).size() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// 第二 is gone; 第一 shows in both sections.
		assertEquals(Arrays.asList("热门评论(1) 团长 第一 1", "全部评论(2) 团长 第一 1"), comments(k));
		// Index 1 is 第二, flagged deleted rather than removed from the db.
		assertTrue(server.db.comments.get(1).deleted);
	}

	// ---------------------------------------------------------------- 6. collect, share, report

	@Test
	public void memberCollectsUncollectsSharesAndReportsOnce() {
		Db.Member leader = newMember("团长"), fan = newMember("粉丝");
		Db.Group g = newGroup("一团", "星一", leader);
		join(g, fan, "1");
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		logIn(fan);
		enterGroup(g, fan);
		HuaTiContentActivity a = openDetail(t, false);

		a.findViewById(R.id.iv_huaticontent_shoucang).performClick();
		waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Kind 1 marks a collected topic; the second tap removes the entry again.
		assertEquals(1, server.db.collections.size());
		assertEquals(t.id, server.db.collections.get(0).contentId);
		assertEquals(1, server.db.collections.get(0).kind);
		a.findViewById(R.id.iv_huaticontent_shoucang).performClick();
		waitUntil("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.db.collections.isEmpty());

		a.findViewById(R.id.iv_huaticontent_share).performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		String what = shadowOf(share).getMessage().toString();
		// The share text holds the prefix set in setup, then t_ and the topic id, and the title.
		assertTrue(what, what.contains("http://t.fanclub.example/t_" + t.id + ".html"));
		assertTrue(what, what.contains("见面会"));
		share.dismiss();

		a.findViewById(R.id.tv_huaticontentfirst_jubao).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.tv_huaticontentfirst_jubao).performClick();
		// A second tap only toasts; the server keeps one report, type 2, keyed by the topic id.
		assertEquals("已经举报过了~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.db.reports.size());
		assertEquals("2", server.db.reports.get(0).type);
		assertEquals(String.valueOf(t.id), server.db.reports.get(0).contentid);
	}

	// ---------------------------------------------------------------- 7. manage from the detail

	@Test
	public void leaderPinsUnpinsAndDeletesFromTheDetail() {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("一团", "星一", leader);
		Db.Topic t = topic(g, leader, "见面会", "周六见", Db.now() - 60);
		logIn(leader);
		enterGroup(g, leader);
		HuaTiContentActivity a = openDetail(t, false);
		View manage = a.findViewById(R.id.cb_huaticontent_guanli);
		assertTrue(shown(manage));
		manage.performClick();
		View stick = a.findViewById(R.id.tv_huaticontent_zhiding), unstick = a.findViewById(R.id.tv_huaticontent_quxiaozhiding);
		assertTrue(shown(stick));
		// Only the action that applies shows: pin while unpinned, unpin while pinned.
		assertFalse(shown(unstick));

		stick.performClick();
		waitUntil("pinned", () -> t.stick && shown(unstick));
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		unstick.performClick();
		waitUntil("unpinned", () -> !t.stick && shown(stick));
		assertEquals("取消置顶成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_huaticontent_delete).performClick();
		// Deleting the topic closes the detail.
		waitUntil("deleted", a::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(t.deleted);
	}
}
