/*
 * Robolectric tests that drive the group photo-album screens against a stub server database.
 * TuanPicActivity shows the two album counts and opens TuanPicListActivity. The list pages a photo
 * grid, gives members an add tile that runs MultiImgActivity and uploads, and opens
 * TuanPagerActivity to swipe, download and delete. The helpers here write straight into server.db
 * under its lock; the AppTest helpers set up members, groups and sessions and wait for
 * asynchronous loads. Each test seeds its group, members and photos before building the activity
 * it checks, because the screens fetch from the server when they start or resume.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.FakeMediaStore;
import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.DataUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class TuanAlbumTest extends AppTest {

	/**
	 * Context used to build the intents that start the activities under test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Gives the group its two albums, as albumnums does the first time. */
	private static void albums(Db.Group g) {
		// Both ids come from the db's counter under its lock, so the two albums get distinct ids
		// and no server request can take an id in between.
		synchronized (server.db) {
			g.dujiaAlbumId = server.db.nextId();
			g.tuanneiAlbumId = server.db.nextId();
		}
	}

	/** A photo a member uploaded into an album, n minutes ago. */
	private static Db.Photo photo(Db.Group g, int albumId, Db.Member by, int minutesAgo) {
		// The photo is built and added to the shared list under the db lock, so the server never
		// sees a half-filled entry.
		synchronized (server.db) {
			Db.Photo p = new Db.Photo();
			p.id = server.db.nextId();
			p.groupId = g.id;
			p.albumId = albumId;
			p.memberId = by.id;
			p.username = by.nick;
			// The stored bytes embed the photo id, so every photo file differs and the download
			// test can match bytes to one photo.
			p.url = server.store(("photo " + p.id).getBytes(), "jpg");
			// Time is counted back in seconds, so a larger minutesAgo means an older photo; for
			// example, 3 gives now minus 180.
			p.createtime = Db.now() - 60L * minutesAgo;
			server.db.photos.add(p);
			return p;
		}
	}

	/** The intent TuanPicActivity builds for an album. */
	private Intent albumIntent(int albumId, int action) {
		// The album id travels as a string extra; ACTION 1 is the value the album screen sends for
		// the group album.
		return new Intent(app, TuanPicListActivity.class).putExtra("albumid", String.valueOf(albumId))
				.putExtra("ACTION", action);
	}

	/**
	 * Counts this group's photos that are not flagged deleted, across both albums.
	 */
	private static int livePhotos(Db.Group g) {
		int n = 0;
		for (Db.Photo p : server.db.photos) {
			n += p.groupId == g.id && !p.deleted ? 1 : 0;
		}
		return n;
	}

	/**
	 * Grid entries are Groupalbum items, and the add tile is one of them, with a null url.
	 */
	private static Groupalbum item(GridView grid, int position) {
		return (Groupalbum) grid.getAdapter().getItem(position);
	}

	@Test
	public void albumsShowTheirCountsAndOpenTheirLists() {
		Db.Member leader = newMember("团长"), fan = newMember("小粉");
		Db.Group g = newGroup("星光团", "星星", leader);
		join(g, fan, "1");
		logIn(fan);
		enterGroup(g, fan);
		ActivityController<TuanPicActivity> controller = Robolectric.buildActivity(TuanPicActivity.class,
				new Intent(app, TuanPicActivity.class)).setup();
		TuanPicActivity albums = controller.get();
		TextView dujia = albums.findViewById(R.id.tv_tuanpic_dujianum);
		TextView tuannei = albums.findViewById(R.id.tv_tuanpic_tuanneinum);
		// Counts load asynchronously, so the test waits on one label and then checks the other,
		// which is set by the same load.
		waitUntil("counts", () -> "0张".equals(tuannei.getText().toString()));
		assertEquals("0张", dujia.getText().toString());
		// Opening the album screen must have created both album ids, since the test never called
		// albums for this group.
		assertTrue(g.dujiaAlbumId > 0 && g.tuanneiAlbumId > 0);

		// Two photos go into the 独家 album and one into the group album, so the counts should
		// become 2 and 1.
		photo(g, g.dujiaAlbumId, leader, 3);
		photo(g, g.dujiaAlbumId, leader, 2);
		photo(g, g.tuanneiAlbumId, fan, 1);
		// Pausing and resuming makes the screen fetch the counts again.
		controller.pause().resume();
		waitUntil("counts again", () -> "1张".equals(tuannei.getText().toString()));
		assertEquals("2张", dujia.getText().toString());

		albums.findViewById(R.id.rl_tuanpic_dujia).performClick();
		Intent open = next(albums, TuanPicListActivity.class);
		assertEquals(String.valueOf(g.dujiaAlbumId), open.getStringExtra("albumid"));
		TuanPicListActivity list = Robolectric.buildActivity(TuanPicListActivity.class, open).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_piclist)).getRefreshableView();
		// The 独家 list holds exactly the two photos and no add tile, even for a member.
		waitUntil("独家 photos", () -> grid.getAdapter().getCount() == 2);
		assertEquals("独家", ((TextView) list.findViewById(R.id.tv_piclistnum)).getText().toString());

		albums.findViewById(R.id.rl_tuanpic_tuannei).performClick();
		open = shadowOf(albums).getNextStartedActivity();
		assertEquals(String.valueOf(g.tuanneiAlbumId), open.getStringExtra("albumid"));
		// The group album is opened with ACTION 1.
		assertEquals(1, open.getIntExtra("ACTION", 0));
	}

	@Test
	public void groupAlbumPagesByFifteenAfterTheAddTile() {
		Db.Member leader = newMember("团长"), fan = newMember("小粉");
		Db.Group g = newGroup("星光团", "星星", leader);
		join(g, fan, "1");
		albums(g);
		List<Db.Photo> photos = new ArrayList<Db.Photo>();
		// Counting down from 16 makes photos.get(0) the oldest and photos.get(15) the newest.
		for (int i = 16; i >= 1; i--) {
			photos.add(photo(g, g.tuanneiAlbumId, leader, i));
		}
		logIn(fan);
		enterGroup(g, fan);
		TuanPicListActivity list = Robolectric.buildActivity(TuanPicListActivity.class,
				albumIntent(g.tuanneiAlbumId, 1)).setup().get();
		PullToRefreshGridView view = list.findViewById(R.id.gv_piclist);
		GridView grid = view.getRefreshableView();
		// The first page is the add tile plus 15 photos, which gives 16 entries.
		waitUntil("first page", () -> grid.getAdapter().getCount() == 16);
		assertEquals("团相册", ((TextView) list.findViewById(R.id.tv_piclistnum)).getText().toString());
		assertEquals(null, item(grid, 0).getUrl());// the add tile
		assertEquals(String.valueOf(photos.get(15).id), item(grid, 1).getId());// newest first
		// The download control is shown to a member of the group.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_load).getVisibility());

		pullUpAtTheEnd(view);
		// The second page brings the one photo left, which gives 17 entries.
		waitUntil("second page", () -> grid.getAdapter().getCount() == 17);
		assertEquals(String.valueOf(photos.get(0).id), item(grid, 16).getId());
		pullUpAtTheEnd(view);
		// A third pull finds nothing, so the grid keeps 17 entries and a toast reports the end.
		waitUntil("end of album", () -> "没有更多图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(17, grid.getAdapter().getCount());
	}

	@Test
	public void addTilePicksCompressesAndUploadsEachImage() throws Exception {
		Db.Member leader = newMember("团长"), fan = newMember("小粉");
		Db.Group g = newGroup("星光团", "星星", leader);
		join(g, fan, "1");
		// External storage has to be mounted before the picker can scan the two fake camera
		// images.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		FakeMediaStore.install(new File(sd, "DCIM/Camera/a.jpg"), new File(sd, "DCIM/Camera/b.jpg"));
		logIn(fan);
		enterGroup(g, fan);
		ConstantValues.mImageSize = 0;
		ActivityController<TuanPicActivity> controller = Robolectric.buildActivity(TuanPicActivity.class,
				new Intent(app, TuanPicActivity.class)).setup();
		TuanPicActivity albums = controller.get();
		TextView tuannei = albums.findViewById(R.id.tv_tuanpic_tuanneinum);
		waitUntil("counts", () -> "0张".equals(tuannei.getText().toString()));
		albums.findViewById(R.id.rl_tuanpic_tuannei).performClick();
		TuanPicListActivity list = openNext(albums, TuanPicListActivity.class);
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_piclist)).getRefreshableView();
		// An empty album still shows the add tile, and its empty first page raises the end toast.
		waitUntil("empty album", () -> "没有更多图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, grid.getAdapter().getCount());

		// Clicking position 0, the add tile, starts the picker for a result.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MultiImgActivity.class.getName(), pick.intent.getComponent().getClassName());
		MultiImgActivity picker = Robolectric.buildActivity(MultiImgActivity.class, pick.intent).setup().get();
		GridView images = picker.findViewById(R.id.id_gridView);
		// The picker grid has three children, and the two scanned images sit at positions 1 and 2.
		waitUntil("images scanned", () -> images.getAdapter() != null && images.getChildCount() == 3);
		images.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		images.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		// The submit label counts the selection against a limit of 9.
		assertEquals("完成(2/9)", ((TextView) picker.findViewById(R.id.btn_submit)).getText().toString());
		picker.findViewById(R.id.btn_submit).performClick();
		// The picker's result intent is handed back to the list, as the system would do when the
		// picker finishes.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		waitUntil("uploaded", () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload the grid reloads to the add tile plus the two new photos.
		waitUntil("grid reloaded", () -> grid.getAdapter().getCount() == 3);
		assertEquals(2, livePhotos(g));
		// Each stored photo belongs to the group album and to the uploading fan, and its url
		// matches one of the two grid items.
		for (Db.Photo p : server.db.photos) {
			assertEquals(g.tuanneiAlbumId, p.albumId);
			assertEquals(fan.id, p.memberId);
			assertEquals("小粉", p.username);
			assertTrue(p.url.equals(item(grid, 1).getUrl()) || p.url.equals(item(grid, 2).getUrl()));
		}
		// A broadcast tells other screens that the group album changed.
		assertTrue("the group page is told to reload", broadcastSent(ConstantValues.RECEIVER_TUAN_XIANGCE_ADD));
		controller.pause().resume();
		waitUntil("count follows", () -> "2张".equals(tuannei.getText().toString()));
	}

	@Test
	public void viewerSwipesDownloadsAndLetsAKnightDelete() throws Exception {
		Db.Member leader = newMember("团长"), knight = newMember("骑士"), fan = newMember("小粉");
		Db.Group g = newGroup("星光团", "星星", leader);
		// The knight joins with role "2" and the fan with "1".
		join(g, knight, "2");
		join(g, fan, "1");
		albums(g);
		// Ages of 30, 20 and 10 minutes put the grid in the order add tile, newest, middle,
		// oldest.
		Db.Photo oldest = photo(g, g.tuanneiAlbumId, fan, 30);
		Db.Photo middle = photo(g, g.tuanneiAlbumId, leader, 20);
		photo(g, g.tuanneiAlbumId, fan, 10);
		logIn(knight);
		enterGroup(g, knight);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TuanPicListActivity list = Robolectric.buildActivity(TuanPicListActivity.class,
				albumIntent(g.tuanneiAlbumId, 1)).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_piclist)).getRefreshableView();
		waitUntil("photos", () -> grid.getAdapter().getCount() == 4);

		// Grid position 2 is the middle photo; the pager leaves out the add tile, so it opens at
		// 2/3.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent view = next(list, TuanPagerActivity.class);
		TuanPagerActivity pager = Robolectric.buildActivity(TuanPagerActivity.class, view).setup().get();
		TextView nums = pager.findViewById(R.id.tv_picpager_nums);
		TextView name = pager.findViewById(R.id.tv_picpager_creatname);
		assertEquals("2/3", nums.getText().toString());
		assertEquals("团长", name.getText().toString());
		assertEquals(DataUtils.getYMD(String.valueOf(middle.createtime)),
				((TextView) pager.findViewById(R.id.tv_picpager_date)).getText().toString());

		((android.support.v4.view.ViewPager) pager.findViewById(R.id.vp_tuanlist_pager)).setCurrentItem(2);
		// Page 3 is the oldest photo, uploaded by the fan.
		assertEquals("3/3", nums.getText().toString());
		assertEquals("小粉", name.getText().toString());

		// The download saves the page on screen, the oldest photo, so the saved bytes must equal
		// that stored file.
		pager.findViewById(R.id.ibt_tuanpic_download).performClick();
		waitUntil("downloaded", () -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "PeldaRo_DownLoad").listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(server.file(oldest.url), Files.readAllBytes(saved[0].toPath()));

		View delete = pager.findViewById(R.id.ibt_tuanpic_delete);
		// The delete button is visible to the knight.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(oldest.deleted);
		assertEquals(2, livePhotos(g));
		// The last page was removed, so the pager now shows page 2 of 2.
		assertEquals("2/2", nums.getText().toString());
		// Running the main looper's pending tasks lets the list refresh before its count is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getAdapter().getCount());// the add tile and the two left

		// A detail screen's images only preview.
		ConstantValues.TUANPICURL = new ArrayList<Groupalbum>(ConstantValues.TUANPICURL);
		// ACTION 2 opens a preview over the two photos left in ConstantValues.TUANPICURL, with no
		// toolbar and no creator name.
		TuanPagerActivity preview = Robolectric.buildActivity(TuanPagerActivity.class,
				new Intent(app, TuanPagerActivity.class).putExtra("position", 0).putExtra("ACTION", 2)).setup().get();
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_picpager_nums)).getText().toString());
		assertEquals(View.GONE, preview.findViewById(R.id.ll_tool).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.tv_picpager_creatname).getVisibility());
	}

	@Test
	public void outsidersGetNoAddTileNoDownloadNoDelete() {
		// The guest never joins the group.
		Db.Member leader = newMember("团长"), guest = newMember("路人");
		Db.Group g = newGroup("星光团", "星星", leader);
		albums(g);
		photo(g, g.tuanneiAlbumId, leader, 5);
		logIn(guest);
		enterGroup(g, guest);
		TuanPicListActivity list = Robolectric.buildActivity(TuanPicListActivity.class,
				albumIntent(g.tuanneiAlbumId, 1)).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_piclist)).getRefreshableView();
		// For a non-member the single entry is the photo itself, with no add tile.
		waitUntil("photos", () -> grid.getAdapter().getCount() == 1);
		assertTrue(item(grid, 0).getUrl().length() > 0);// no add tile
		// The download control only shows a toast asking the guest to join.
		list.findViewById(R.id.tv_load).performClick();
		assertEquals("请加入该团再来下载哟！", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TuanPagerActivity pager = openNext(list, TuanPagerActivity.class);
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.tv_picpager_nums)).getText().toString());
		// A non-member gets no delete button in the pager.
		assertEquals(View.GONE, pager.findViewById(R.id.ibt_tuanpic_delete).getVisibility());
		// The toast history is cleared, so the next assertion can only pass on a toast raised by
		// the pager's download button.
		ShadowToast.reset();
		pager.findViewById(R.id.ibt_tuanpic_download).performClick();
		assertEquals("请加入该团再来下载哟！", ShadowToast.getTextOfLatestToast());
	}
}
