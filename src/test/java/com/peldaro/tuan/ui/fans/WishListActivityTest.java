/*
 * Robolectric tests for the wish wall. Each test seeds members, a group and wishes in the test
 * server's Db, opens the wall through open(), then drives its views and waits on adapter counts,
 * laid-out rows and toasts. Wishes are comments with module 4 on the group, and each one's
 * newfavour is the count of votes it still needs. The wall reads the group, star and membership
 * flag from static ConstantValues fields, so open() has to run after logIn() for the membership
 * check to see the logged-in member. Assertions on the Db are made only while holding the
 * server.db lock.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WishListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.domain.CommentListDomain;
import com.peldaro.tuan.ui.usercenter.LoginActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** The wish wall (许愿墙) that the group page's 许愿 icon opens. */
public class WishListActivityTest extends AppTest {

	/** Votes a new wish needs on the stand-in (Social.WISH_VOTES). */
	private static final int WISH_VOTES = 100;

	@Test
	public void wallShowsBlurredCoverAndNewestWishesTenAPage() throws Exception {
		Db.Member leader = newMember("团长");
		Db.Group g = newGroup("星星后援会", "星星", leader);
		g.cover = server.store(halvesPng(), "png");
		long now = Db.now();
		// Wish i is posted (12 - i) minutes before now and still needs WISH_VOTES - i votes. So
		// 愿望12 is the newest and needs 88, and 愿望1 is 11 minutes old.
		for (int i = 1; i <= 12; i++) {
			wish(g, leader, "愿望" + i, now - (12 - i) * 60, WISH_VOTES - i);
		}
		WishListActivity wall = open(g);
		ListView list = list(wall);
		// The first page holds 10 of the 12 wishes, newest first, so it runs from 愿望12 at index 0
		// down to 愿望3 at index 9.
		waitUntil("first page", () -> wishes(list).getCount() == 10);
		assertEquals("愿望12", wish(list, 0).content);
		assertEquals("愿望3", wish(list, 9).content);

		TextView head = (TextView) wall.findViewById(R.id.tv_wish_head_contents);
		assertTrue(head.getText().toString().startsWith("星星魅力又神秘"));
		assertTrue(head.getText().toString().endsWith("让星星亲自回答你哦！"));
		// The cover is red on the left and blue on the right: blurred, the middle mixes both.
		View bg = wall.findViewById(R.id.iv_wish_head_bg);
		waitUntil("cover", () -> ((ImageView) bg).getDrawable() instanceof BitmapDrawable);
		Bitmap blurred = ((BitmapDrawable) ((ImageView) bg).getDrawable()).getBitmap();
		int mid = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
		// The red channel (bits 16 to 23) and the blue channel (the low byte) of the centre pixel
		// must both be above 40. An unblurred cover would have one of them at 0 there.
		assertTrue((mid >> 16 & 0xff) > 40 && (mid & 0xff) > 40);

		waitUntil("rows laid out", () -> row(list, 0) != null);
		View first = row(list, 0);
		assertEquals("愿望12", text(first, R.id.tv_wish_item_content));
		assertEquals("团长", text(first, R.id.tv_wish_item_name));
		// Times are stored as epoch seconds, so they are multiplied by 1000 before being formatted
		// as HH:mm.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now * 1000)), text(first, R.id.tv_wish_item_time));
		// 愿望12 was created with newfavour 100 - 12 = 88.
		assertEquals("还差88人同问可达成", text(first, R.id.tv_wish_item_num));

		// Pulling up loads the remaining two wishes after the first ten, and 愿望1, the oldest,
		// lands at index 11.
		pullUpAtTheEnd(wall.findViewById(R.id.ptrlv_wish));
		waitUntil("second page", () -> wishes(list).getCount() == 12);
		assertEquals("愿望1", wish(list, 11).content);
		// A third page is empty, so the wall only shows a toast and keeps its 12 rows.
		pullUpAtTheEnd(wall.findViewById(R.id.ptrlv_wish));
		waitUntil("end of the wall", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, wishes(list).getCount());
	}

	@Test
	public void memberMakesAWishAndTheWallReloadsWithIt() {
		Db.Member leader = newMember("团长");
		Db.Member fan = newMember("小粉");
		Db.Group g = newGroup("星星后援会", "星星", leader);
		join(g, fan, "1");
		wish(g, leader, "旧愿望", Db.now() - 600, WISH_VOTES);
		WishListActivity wall = open(g);
		ListView list = list(wall);
		waitUntil("wall", () -> wishes(list).getCount() == 1);

		// With no login, the 说 button opens LoginActivity and keeps the input bar hidden.
		wall.findViewById(R.id.tv_wish_sayit).performClick();
		next(wall, LoginActivity.class);
		assertEquals(View.GONE, wall.findViewById(R.id.ll_wish).getVisibility());

		// Logged in, the member is back on the group page, which knows the member has joined.
		logIn(fan);
		// open() set the joined flag to "0" before the login, so it is set to "1" here, as the
		// group page would after the member has joined.
		ConstantValues.setCheck("1");
		wall.findViewById(R.id.tv_wish_sayit).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.ll_wish).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.tv_wish_sayit).getVisibility());
		// An empty text is refused with a toast and nothing is sent.
		wall.findViewById(R.id.tv_wish_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) wall.findViewById(R.id.et_wish)).setText("希望星星开演唱会");
		wall.findViewById(R.id.tv_wish_send).performClick();
		// After a send the wall reloads: the new wish is first and needs the full WISH_VOTES, the
		// input bar hides again and its text is cleared.
		waitUntil("wall reloaded", () -> wishes(list).getCount() == 2);
		assertEquals("希望星星开演唱会", wish(list, 0).content);
		assertEquals(WISH_VOTES, wish(list, 0).newfavour);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, wall.findViewById(R.id.ll_wish).getVisibility());
		assertEquals("", ((EditText) wall.findViewById(R.id.et_wish)).getText().toString());
		// The newest Db comment is the wish just sent. It is filed under module 4 against the
		// group, with the fan as author and 100 votes to go.
		synchronized (server.db) {
			Db.Comment c = server.db.comments.get(server.db.comments.size() - 1);
			assertEquals(4, c.moduleid);
			assertEquals(g.id, c.contentid);
			assertEquals(fan.id, c.memberId);
			assertEquals("小粉", c.username);
			assertEquals(WISH_VOTES, c.newfavour);
		}
	}

	@Test
	public void sameQuestionCountsDownOncePerMember() {
		Db.Member leader = newMember("团长");
		Db.Member fan = newMember("小粉");
		Db.Group g = newGroup("星星后援会", "星星", leader);
		join(g, fan, "1");
		// The wish starts needing 100 votes and has favour 0.
		Db.Comment c = wish(g, leader, "想听新歌", Db.now(), WISH_VOTES);
		logIn(fan);
		WishListActivity wall = open(g);
		ListView list = list(wall);
		waitUntil("row", () -> row(list, 0) != null);
		View row = row(list, 0);
		assertEquals("同问", text(row, R.id.tv_wish_item_praise));

		// A vote turns the label to 已问 and lowers the count both on screen and in the Db, from 100
		// to 99.
		row.findViewById(R.id.ll_wish_item_praise).performClick();
		waitUntil("voted", () -> "已问".equals(text(row, R.id.tv_wish_item_praise)));
		assertEquals("还差99人同问可达成", text(row, R.id.tv_wish_item_num));
		synchronized (server.db) {
			assertEquals(WISH_VOTES - 1, c.newfavour);
		}
		wall.finish();

		// With the app's data cleared the device has forgotten the vote; the stand-in has not.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		WishListActivity again = open(g);
		ListView list2 = list(again);
		waitUntil("row again", () -> row(list2, 0) != null);
		View row2 = row(list2, 0);
		assertEquals("同问", text(row2, R.id.tv_wish_item_praise));
		assertEquals("还差99人同问可达成", text(row2, R.id.tv_wish_item_num));
		// The server refuses the second vote with a toast, and neither the label nor the count
		// moves.
		row2.findViewById(R.id.ll_wish_item_praise).performClick();
		waitUntil("refused", () -> "已经同问过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("同问", text(row2, R.id.tv_wish_item_praise));
		assertEquals("还差99人同问可达成", text(row2, R.id.tv_wish_item_num));
		synchronized (server.db) {
			assertEquals(WISH_VOTES - 1, c.newfavour);
		}
	}

	@Test
	public void wishIsReportedOnce() {
		Db.Member leader = newMember("团长");
		Db.Member fan = newMember("小粉");
		Db.Group g = newGroup("星星后援会", "星星", leader);
		Db.Comment c = wish(g, leader, "不当言论", Db.now(), WISH_VOTES);
		logIn(fan);
		WishListActivity wall = open(g);
		ListView list = list(wall);
		waitUntil("row", () -> row(list, 0) != null);
		View row = row(list, 0);

		// Reporting goes through a confirm dialog; its tv_sure button sends the report.
		row.findViewById(R.id.iv_wish_item_inform).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.db) {
			// Exactly one report is stored: type "6", naming the wish's comment id, with the text
			// 评论举报 and the reporting fan.
			assertEquals(1, server.db.reports.size());
			Db.Report r = server.db.reports.get(0);
			assertEquals("6", r.type);
			assertEquals(String.valueOf(c.id), r.contentid);
			assertEquals("评论举报", r.content);
			assertEquals(fan.id, r.memberId);
		}

		// A second report of the same row is refused on the device with a toast and opens no new
		// dialog, so the latest dialog stays the same object.
		Dialog latest = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.iv_wish_item_inform).performClick();
		assertEquals("已经举报过了~", ShadowToast.getTextOfLatestToast());
		assertEquals(latest, ShadowDialog.getLatestDialog());
		// After an always-true wait, the report count is checked again to show that no second
		// report reached the Db.
		waitUntil("idle", () -> true);
		synchronized (server.db) {
			assertEquals(1, server.db.reports.size());
		}
	}

	/** Opens the wall as the group page's 许愿 icon does, with the statics the group page set. */
	private static WishListActivity open(Db.Group g) {
		// Sets every static the wall reads; the joined flag is "1" only when the logged-in member
		// has a membership in g.
		ConstantValues.GROUPID = String.valueOf(g.id);
		ConstantValues.STARNAME = g.starname;
		ConstantValues.STARCOVER = g.cover;
		synchronized (server.db) {
			ConstantValues.setCheck(server.db.membership(g.id, AppContext.memberId) != null ? "1" : "0");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class);
		intent.putExtra("starname", ConstantValues.STARNAME);
		intent.putExtra("cover", ConstantValues.STARCOVER);
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
	}

	/**
	 * Stores a wish as a module-4 comment on g. favour and newfavour always add up to WISH_VOTES:
	 * for example, newfavour 88 gives favour 12.
	 */
	private static Db.Comment wish(Db.Group g, Db.Member by, String content, long time, int newfavour) {
		Db.Comment c = newComment(4, g.id, g.id, by, content, time);
		c.newfavour = newfavour;
		c.favour = WISH_VOTES - newfavour;
		return c;
	}

	private static ListView list(WishListActivity wall) {
		// The pull-to-refresh widget wraps the ListView that holds the adapter and the rows.
		return ((PullToRefreshListView) wall.findViewById(R.id.ptrlv_wish)).getRefreshableView();
	}

	private static WishListAdapter<?> wishes(ListView list) {
		return (WishListAdapter<?>) items(list);
	}

	private static CommentListDomain.CommentData wish(ListView list, int i) {
		return (CommentListDomain.CommentData) wishes(list).getItem(i);
	}

	/** The n-th wish row on screen, or null. */
	private static View row(ListView list, int n) {
		return row(list, n, R.id.tv_wish_item_content);
	}

	/** A cover, red on its left half and blue on its right. */
	private static byte[] halvesPng() throws Exception {
		// An 80 by 40 image where columns 0 to 39 are pure red and 40 to 79 pure blue, encoded as
		// PNG bytes for the server to store as the cover.
		BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 40; y++) {
				img.setRGB(x, y, x < 40 ? 0xff0000 : 0x0000ff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
