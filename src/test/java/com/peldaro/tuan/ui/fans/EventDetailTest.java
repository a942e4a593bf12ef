/*
 * Tests both event detail screens and the screens they lead to: `EventDetailActivity` for type "1"
 * floor-grab events and `PuTongEventDetailActivity` for types "2" and "3", plus the floor list,
 * winner list, sign-up form and roll menu. Each test writes its data straight into `server.db`
 * through the `event`, `floor` and `comment` helpers, logs a member in, and builds a screen with
 * `open`. `open` first sets `ConstantValues.GROUPID` and the membership check flag the way the
 * group page does. Server replies are asynchronous, so after each click `waitUntil` polls for a
 * toast, a text or a database change before asserting.
 */
package com.peldaro.tuan.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.domain.CommentListDomain;
import com.peldaro.tuan.utils.DataUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Event details: floor-grab and normal events, floors and winners, comments, sign-up, the roll and managing. */
public class EventDetailTest extends AppTest {

	/**
	 * Event times are in seconds and are added to `Db.now()`, so this is one hour.
	 */
	private static final long HOUR = 3600;
	private Db.Member leader, fan;
	private Db.Group group;

	@Before
	public void groupWithAFan() {
		// The screens read this static width; it is fixed to 320 before any screen is built so
		// layouts are the same in every test.
		GobalValues.width = 320;
		leader = newMember("团长");
		fan = newMember("小粉");
		group = newGroup("星光团", "星光", leader);
		// The leader comes from `newGroup`; the fan joins with role "1", an ordinary member, which
		// is why the fan never sees the manage toggle.
		join(group, fan, "1");
	}

	@Test
	public void floorGrabDetailSharesCollectsAndReportsOnce() {
		// Started an hour ago and ending in a day, so the status reads as under way.
		Db.Activity a = event("1", -HOUR, 24 * HOUR);
		// One stored picture gives `ll_welfare_img` a child to click later.
		a.pictures.add(server.store(new byte[] {1}, "png"));
		logIn(fan);
		EventDetailActivity detail = open(EventDetailActivity.class, a);
		waitUntil("detail", () -> text(detail, R.id.tv_event_detail_title).equals("▪演唱会抢楼"));
		assertEquals(DataUtils.formatDate(String.valueOf(a.starttime), "yyyy-MM-dd HH:mm") + "—"
				+ DataUtils.formatDate(String.valueOf(a.endtime), "yyyy-MM-dd HH:mm"), text(detail, R.id.tv_event_detail_time));
		assertEquals("回复抢楼赢签名照", text(detail, R.id.tv_event_detail_describe));
		assertEquals("抢楼回复内容:  星光闪耀", text(detail, R.id.tv_event_detail_reply));
		assertEquals("抢中人数:  2人", text(detail, R.id.tv_event_detail_number));
		assertEquals("福利奖品：签名照", text(detail, R.id.tv_event_detail_welfare));
		assertEquals("发布人:  团长 (团长)", text(detail, R.id.tv_event_detail_issuer));
		assertEquals("进行中", text(detail, R.id.tv_event_detail_days));
		ViewGroup floors = (ViewGroup) detail.findViewById(R.id.cfl_event_detail);
		// The winning floors "5" and "8" set by `event` are shown in `cfl_event_detail` in order,
		// so the first child reads "5".
		assertEquals("5", ((TextView) floors.getChildAt(0).findViewById(R.id.tv_event_floor)).getText().toString());
		// The stored rule "、每人一次" is shown with its 1-based number in front.
		assertEquals("1、每人一次", ((TextView) ((ViewGroup) detail.findViewById(R.id.ll_rule_layout)).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.cb_eventcontent_guanli).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_me_rob).getVisibility());

		((ViewGroup) detail.findViewById(R.id.ll_welfare_img)).getChildAt(0).performClick();
		// Tapping a picture opens `TuanPagerActivity` with ACTION 2 and hands it the URLs through
		// the static `TUANPICURL` list.
		Intent viewer = next(detail, TuanPagerActivity.class);
		assertEquals(2, viewer.getIntExtra("ACTION", 0));
		assertEquals(a.pictures.get(0), ConstantValues.TUANPICURL.get(0).getUrl());

		detail.findViewById(R.id.btn_event_share).performClick();
		// The share dialog's message carries a link made of `SHARE_PREFIX` + "a_" + the event id +
		// ".html". The share is also counted on the server, so the counter is polled.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("链接：" + ConstantValues.SHARE_PREFIX + "a_" + a.id + ".html"));
		waitUntil("share counted", () -> a.shares == 1);

		detail.findViewById(R.id.btn_event_favorite).performClick();
		waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.db.collections.size());
		// A second tap on the favourite button undoes the first, and the collection row is removed
		// again.
		detail.findViewById(R.id.btn_event_favorite).performClick();
		waitUntil("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.db.collections.size());

		detail.findViewById(R.id.tv_event_detail_inform).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second report is refused on the device with a toast, so the database still holds
		// exactly one report, of type "3".
		detail.findViewById(R.id.tv_event_detail_inform).performClick();
		assertEquals("已经举报过了~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.db.reports.size());
		assertEquals("3", server.db.reports.get(0).type);
		assertEquals("抢楼活动举报", server.db.reports.get(0).content);
	}

	@Test
	public void floorGrabRepliesTakeFloorsAndWinWithTheKeyword() {
		// Starts in an hour, so the status counts down and grabbing is refused until it starts.
		Db.Activity a = event("1", HOUR, 24 * HOUR);
		a.floors.clear();
		// Winning floors become 2, 12 and 13, so the next two replies land on winning floors.
		a.floors.addAll(Arrays.asList("2", "12", "13"));
		Db.Member outsider = newMember("路人");
		logIn(outsider);
		EventDetailActivity refused = open(EventDetailActivity.class, a);
		waitUntil("detail", () -> text(refused, R.id.tv_event_detail_days).startsWith("还有"));
		// A member of no group is refused before the time check.
		refused.findViewById(R.id.btn_me_rob).performClick();
		assertEquals("请加入团后再来抢楼", ShadowToast.getTextOfLatestToast());
		logIn(fan);
		EventDetailActivity early = open(EventDetailActivity.class, a);
		waitUntil("detail", () -> text(early, R.id.tv_event_detail_days).startsWith("还有"));
		early.findViewById(R.id.btn_me_rob).performClick();
		assertEquals("请耐心等候，活动还未开始", ShadowToast.getTextOfLatestToast());

		// Moving the start an hour into the past opens the event. Eleven floors by the leader are
		// seeded, and only floor 2 carries the keyword and wins.
		a.starttime = Db.now() - HOUR;
		for (int i = 1; i <= 11; i++) {
			floor(a, leader, i, i == 2);
		}
		EventDetailActivity detail = open(EventDetailActivity.class, a);
		waitUntil("started", () -> text(detail, R.id.tv_event_detail_days).equals("进行中"));
		detail.findViewById(R.id.btn_me_rob).performClick();
		// The grab button opens the floor list with the publisher's id as "memberid", and the test
		// builds that screen from the same intent.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(String.valueOf(leader.id), intent.getStringExtra("memberid"));
		CommentListActivity floors = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) floors.findViewById(R.id.ptrlv_comment)).getRefreshableView();
		waitUntil("first page", () -> items(list).getCount() == 10);
		// Floors are listed newest first, ten per page, so floor 11 is on top and floor 1 waits
		// for the next page.
		assertEquals("11", floorAt(list, 0).floor);

		reply(floors, "星光闪耀我来了");
		// A reply containing the keyword takes floor 12, a winning floor, so `win` is "1". The
		// list reloads to a first page of ten with the new floor on top.
		waitUntil("floor 12", () -> items(list).getCount() == 10 && "12".equals(floorAt(list, 0).floor));
		assertEquals("1", floorAt(list, 0).win);
		reply(floors, "路过");
		waitUntil("floor 13", () -> "13".equals(floorAt(list, 0).floor));
		// Floor 13 is also a winning floor, but a reply without the keyword does not win.
		assertEquals("0", floorAt(list, 0).win);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		waitUntil("top row", () -> row(list, 0, R.id.tv_commentlist_floor) != null
				&& "13 楼".equals(text(row(list, 0, R.id.tv_commentlist_floor), R.id.tv_commentlist_floor)));
		// `riv_comment_bg` is hidden on the non-winning top row (floor 13) and shown on the
		// winning floor 12 just below it.
		assertEquals(View.GONE, row(list, 0, R.id.tv_commentlist_floor).findViewById(R.id.riv_comment_bg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1, R.id.tv_commentlist_floor).findViewById(R.id.riv_comment_bg).getVisibility());

		pullUpAtTheEnd(floors.findViewById(R.id.ptrlv_comment));
		// The second page adds the three oldest floors, for 13 in all. Index 12 is floor 1, and
		// index 11 is floor 2, the seeded winner.
		waitUntil("older floors", () -> items(list).getCount() == 13);
		assertEquals("1", floorAt(list, 12).floor);
		assertEquals("1", floorAt(list, 11).win);
	}

	@Test
	public void leaderSendsAwardsToTheWinners() {
		Db.Member fan2 = newMember("阿星");
		join(group, fan2, "1");
		// Gender "2" is checked below as the text that the award message carries.
		fan.gender = "2";
		// Ended an hour ago, so the awards can be sent.
		Db.Activity a = event("1", -2 * HOUR, -HOUR);
		floor(a, fan2, 7, true);
		floor(a, fan, 3, true);
		// Floor 4 by the same fan does not win, so only two winners are listed.
		floor(a, fan, 4, false);
		logIn(leader);
		EventDetailActivity detail = open(EventDetailActivity.class, a);
		waitUntil("detail", () -> text(detail, R.id.tv_event_detail_days).equals("已结束"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_me_write).getVisibility());
		detail.findViewById(R.id.tv_event_detail_list).performClick();
		WinnerListActivity winners = openNext(detail, WinnerListActivity.class);
		ListView list = (ListView) winners.findViewById(R.id.lv_winnerlist);
		// Both the adapter count and the laid-out children must reach 2 before rows are read.
		waitUntil("winners", () -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("小粉", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tuanlist_name)).getText().toString());
		// Winners are ordered by floor, and floors are shown as two digits: floor 3 is "03", ahead
		// of floor 7 as "07".
		assertEquals("03", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tuanlist_tubiao)).getText().toString());
		assertTrue(shown(list.getChildAt(0).findViewById(R.id.tv_tuanlist_tubiao)));
		assertEquals("07", ((TextView) list.getChildAt(1).findViewById(R.id.tv_tuanlist_tubiao)).getText().toString());

		winners.findViewById(R.id.iv_winner_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Confirming sends the awards, then closes the winner list.
		waitUntil("sent", () -> winners.isFinishing());
		assertEquals("发放成功", ShadowToast.getTextOfLatestToast());
		// One message per winner; the first goes to the fan, with type "4", the gender as text,
		// and the winning floor in the content.
		assertEquals(2, server.db.messages.size());
		Db.Message m = server.db.messages.get(0);
		assertEquals(fan.id, m.memberId);
		assertEquals("4", m.type);
		assertEquals("女", m.userdetail.get("gender"));
		assertTrue(m.con.contains("3楼"));
		// The event is marked as awarded on the server.
		assertTrue(a.awarded);
	}

	@Test
	public void normalEventDetailShowsPlaceWindowAndContact() {
		// A type "2" event with a place, contact, gather time an hour before the start, and a
		// sign-up window that is open now.
		Db.Activity a = event("2", -HOUR, 5 * HOUR);
		a.ext1.put("site", "体育馆");
		a.ext1.put("contact", "小李 13800000000");
		a.ext1.put("gather_time", String.valueOf(a.starttime - HOUR));
		a.applyStart = Db.now() - 24 * HOUR;
		a.applyEnd = Db.now() + HOUR;
		a.pictures.add(server.store(new byte[] {1}, "png"));
		logIn(fan);
		PuTongEventDetailActivity detail = open(PuTongEventDetailActivity.class, a);
		waitUntil("detail", () -> text(detail, R.id.tv_eventfirst_detail_title).equals("▪演唱会抢楼"));
		assertEquals("体育馆", text(detail, R.id.tv_eventfirst_detail_place));
		assertEquals("活动简介:回复抢楼赢签名照", text(detail, R.id.tv_jianjie));
		// The sign-up window is formatted with `timeFormattingForDate4`, and the gather time with
		// the same pattern as the floor-grab times.
		assertEquals("报名时间：" + DataUtils.timeFormattingForDate4(a.applyStart) + "—"
				+ DataUtils.timeFormattingForDate4(a.applyEnd), text(detail, R.id.tv_eventfirst_detail_baomingshijian));
		assertEquals("集合时间：" + DataUtils.formatDate(String.valueOf(a.starttime - HOUR), "yyyy-MM-dd HH:mm"),
				text(detail, R.id.tv_jiheshijian));
		assertEquals("现场联系人:  小李 13800000000", text(detail, R.id.tv_eventfirst_detail_lianxiren));
		assertEquals("发布人:  团长 (团长)", text(detail, R.id.tv_eventfirst_detail_issuer));
		// The fan has not signed up and the window is open, so the button offers sign-up.
		assertEquals("我要报名", text(detail, R.id.tv_eventputong_detail_nums));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_welfareevent_img)).getChildCount());

		// An offline event under way offers a topic instead of the tool bar.
		assertEquals(View.GONE, detail.findViewById(R.id.rl_tool).getVisibility());
		detail.findViewById(R.id.tv_huati).performClick();
		next(detail, SendHuatiActivity.class);

		detail.findViewById(R.id.tv_eventfirst_detail_inform).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		waitUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The normal detail files its report with its own content text, unlike the floor-grab one.
		assertEquals("普通活动举报", server.db.reports.get(0).content);
		// The page still handles its own replies after a report.
		detail.findViewById(R.id.btn_event_favorite).performClick();
		// This success toast differs from the floor-grab screen's text by a trailing exclamation
		// mark.
		waitUntil("collected", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.btn_event_share).performClick();
		waitUntil("share counted", () -> a.shares == 1);
	}

	@Test
	public void onlineEventCommentsJoinLikeAndDelete() {
		// A type "3" event with an empty site, which the screen shows as "Online". Its eleven
		// comments fill one page of ten and one more.
		Db.Activity a = event("3", -HOUR, 5 * HOUR);
		for (int i = 1; i <= 11; i++) {
			comment(a, leader, "评论" + i);
		}
		logIn(fan);
		PuTongEventDetailActivity detail = open(PuTongEventDetailActivity.class, a);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ptr_listview)).getRefreshableView();
		waitUntil("first page", () -> comments(list) == 10);
		assertEquals("Online", text(detail, R.id.tv_eventfirst_detail_place));
		assertEquals("我要参加", text(detail, R.id.tv_eventputong_detail_nums));
		pullUpAtTheEnd(detail.findViewById(R.id.ptr_listview));
		waitUntil("second page", () -> comments(list) == 11);

		detail.findViewById(R.id.btn_me_write).performClick();
		((EditText) detail.findViewById(R.id.et_event_comment)).setText("一定到场");
		detail.findViewById(R.id.tv_event_detail1_send).performClick();
		// On an online event, sending a comment also joins: the label changes and a roll entry for
		// the fan appears.
		waitUntil("joined", () -> "已参加".equals(text(detail, R.id.tv_eventputong_detail_nums)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(fan.id, server.db.rolls.get(0).memberId);
		// The list then reloads from its first page, so the count drops back to ten.
		waitUntil("reloaded", () -> comments(list) == 10);
		// Scrolls back to the top so the newest row, the fan's own comment, is laid out before it
		// is read.
		list.setSelection(0);
		waitUntil("top row", () -> row(list, 0) != null && "一定到场".equals(text(row(list, 0), R.id.tv_eventcontent_huifucontent)));
		// An ordinary member gets no delete button, even on their own comment.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_eventcontent_delete).getVisibility());
		row(list, 0).findViewById(R.id.iv_eventcontent_xinxing).performClick();
		waitUntil("liked", () -> "1".equals(text(row(list, 0), R.id.tv_eventcontent_dianzanshu)));
		// The fan's comment is the last one added to the database, and the like raised its
		// `favour` to 1.
		Db.Comment mine = server.db.comments.get(server.db.comments.size() - 1);
		assertEquals(1, mine.favour);

		logIn(leader);
		PuTongEventDetailActivity asLeader = open(PuTongEventDetailActivity.class, a);
		ListView list2 = ((PullToRefreshListView) asLeader.findViewById(R.id.ptr_listview)).getRefreshableView();
		waitUntil("rows", () -> row(list2, 0) != null && comments(list2) == 10);
		// The leader sees a delete button on the same comment; deleting marks it as deleted on the
		// server.
		row(list2, 0).findViewById(R.id.iv_eventcontent_delete).performClick();
		waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mine.deleted);
	}

	@Test
	public void signUpChecksTheFormInsideTheWindow() {
		// The event starts tomorrow, and its sign-up window opens in an hour, so sign-up is
		// refused at first.
		Db.Activity a = event("2", 24 * HOUR, 30 * HOUR);
		a.ext1.put("site", "体育馆");
		a.ext1.put("gather_time", "0");
		a.applyStart = Db.now() + HOUR;
		a.applyEnd = Db.now() + 2 * HOUR;
		Db.Member outsider = newMember("路人");
		logIn(outsider);
		PuTongEventDetailActivity detail = open(PuTongEventDetailActivity.class, a);
		waitUntil("detail", () -> text(detail, R.id.tv_eventputong_detail_nums).equals("我要报名"));
		detail.findViewById(R.id.tv_eventputong_detail_nums).performClick();
		// A non-member is refused before the window check.
		assertEquals("未加团不能报名哟！", ShadowToast.getTextOfLatestToast());
		logIn(fan);
		PuTongEventDetailActivity early = open(PuTongEventDetailActivity.class, a);
		waitUntil("detail", () -> text(early, R.id.tv_eventputong_detail_nums).equals("我要报名"));
		early.findViewById(R.id.tv_eventputong_detail_nums).performClick();
		assertEquals("还没到报名时间哟，耐心等待！", ShadowToast.getTextOfLatestToast());

		// Opening the window makes the next tap start the sign-up form, which the test builds from
		// the same intent.
		a.applyStart = Db.now() - HOUR;
		PuTongEventDetailActivity open = open(PuTongEventDetailActivity.class, a);
		waitUntil("detail", () -> text(open, R.id.tv_eventputong_detail_nums).equals("我要报名"));
		open.findViewById(R.id.tv_eventputong_detail_nums).performClick();
		Intent intent = shadowOf(open).getNextStartedActivity();
		assertEquals(String.valueOf(a.id), intent.getStringExtra("activityId"));
		BaoMingActivtiy form = Robolectric.buildActivity(BaoMingActivtiy.class, intent).setup().get();
		// The form is prefilled with the member's nick.
		assertEquals("小粉", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
		// Each row holds nick, mobile, email and the toast expected when only that field is wrong.
		// The rows are checked in order: empty nick, empty mobile, short mobile, empty email, then
		// an email without a domain.
		String[][] steps = {{"", fan.mobile, "", "昵称不能为空！"}, {"小粉", "", "", "手机不能为空！"},
				{"小粉", "12345", "", "手机号码不正确！"}, {"小粉", fan.mobile, "", "Email不能为空！"},
				{"小粉", fan.mobile, "fan@", "Email格式不正确！"}};
		for (String[] s : steps) {
			fill(form, s[0], s[1], s[2], "女");
			form.findViewById(R.id.btn_join).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		fill(form, "小粉", fan.mobile, "fan@star.example", "女");
		form.findViewById(R.id.btn_join).performClick();
		waitUntil("signed up", () -> form.isFinishing());
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		// A successful sign-up finishes the form with `RESULT_OK`. The sex "女" is stored as gender
		// "2", and the sign-up call is recorded as made over https.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Db.Roll r = server.db.rolls.get(0);
		assertEquals("2", r.gender);
		assertEquals("fan@star.example", r.email);
		assertEquals("https", server.db.schemes.get("activity/jion_activity_add"));

		// Delivering the form's result to the detail updates its label at once, without a reload;
		// opening a fresh detail shows the same state from the server.
		shadowOf(open).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("已报名", text(open, R.id.tv_eventputong_detail_nums));
		PuTongEventDetailActivity again = open(PuTongEventDetailActivity.class, a);
		waitUntil("signed up on the detail", () -> text(again, R.id.tv_eventputong_detail_nums).equals("已报名"));
	}

	@Test
	public void leaderRemindsTheRollBySmsAndExchangesPoints() {
		Db.Member fan2 = newMember("阿星");
		// A second fan joins with role "2"; with the leader and the first fan, three members sign
		// up below.
		join(group, fan2, "2");
		Db.Activity a = event("2", 24 * HOUR, 30 * HOUR);
		a.ext1.put("site", "体育馆");
		a.ext1.put("gather_time", "0");
		a.applyStart = Db.now() - HOUR;
		a.applyEnd = Db.now() + HOUR;
		a.shares = 2;
		// Three roll entries are written directly, each with its own email built from the member
		// id.
		for (Db.Member m : new Db.Member[] {leader, fan, fan2}) {
			Db.Roll r = new Db.Roll();
			r.activityId = a.id;
			r.memberId = m.id;
			r.nick = m.nick;
			r.mobile = m.mobile;
			r.email = m.id + "@star.example";
			server.db.rolls.add(r);
		}
		comment(a, fan, "好期待");
		// Two texts cannot cover three recipients, so the menu offers 0 group sends and refuses to
		// send. Score 100 pays for the exchange below.
		group.smsnums = 2;
		group.score = 100;
		ConstantValues.TUANSCORE = 100;
		logIn(leader);
		PuTongEventDetailActivity detail = open(PuTongEventDetailActivity.class, a);
		waitUntil("count", () -> text(detail, R.id.tv_eventputong_detail_nums).equals("3人报名"));
		detail.findViewById(R.id.tv_eventputong_detail_nums).performClick();
		NumsMenuActivity menu = openNext(detail, NumsMenuActivity.class);
		ListView list = (ListView) menu.findViewById(R.id.lv_numsmenu_list);
		// The menu's list reports five items for the three sign-ups.
		waitUntil("roll", () -> list.getCount() == 5);
		assertEquals("当前报名：3", text(menu, R.id.tv_itemmenu_nums));
		assertEquals("评论：1条", text(menu, R.id.tv_itemmenu_comment));
		assertEquals("分享：2条", text(menu, R.id.tv_itemmenu_sharenums));
		assertEquals("活动地点：体育馆", text(menu, R.id.tv_itemnums_site));
		assertEquals("剩余短信：2条(可群发0次)", text(menu, R.id.tv_itemnums_msg));

		// Position 2 opens the fan's own roll entry, with the fan's nick, mobile and email.
		list.performItemClick(null, 2, 0);
		BaoMingMingDanActivity one = openNext(menu, BaoMingMingDanActivity.class);
		assertEquals("小粉", text(one, R.id.tv_baomingmingdan_name));
		assertEquals(fan.mobile, text(one, R.id.tv_baomingmingdan_tel));
		assertEquals(fan.id + "@star.example", text(one, R.id.tv_baomingmingdan_email));

		((CheckBox) menu.findViewById(R.id.cb_itemnums_allcheck)).setChecked(true);
		((EditText) menu.findViewById(R.id.tv_itemnums_commitmsg)).setText("记得带票");
		menu.findViewById(R.id.bt_msgtixing_send).performClick();
		// With all three checked, two texts are not enough, so the send is refused.
		waitUntil("refused", () -> "短信余额不足，请先兑换".equals(ShadowToast.getTextOfLatestToast()));

		menu.findViewById(R.id.tv_duihuan).performClick();
		Dialog exchange = ShadowDialog.getLatestDialog();
		((EditText) exchange.findViewById(R.id.et_smsnums)).setText("2");
		exchange.findViewById(R.id.btn_sure).performClick();
		// Exchanging 2 texts gives 4, which covers one send to 3 recipients. The label format
		// after the exchange differs from the first one in its spacing.
		waitUntil("exchanged", () -> text(menu, R.id.tv_itemnums_msg).equals("剩余短信: 4条 (可群发1次)"));
		// The score falls from 100 to 60, so 2 texts cost 40 points, 20 each; the static
		// `TUANSCORE` follows.
		assertEquals(60, group.score);
		assertEquals(60, ConstantValues.TUANSCORE);

		menu.findViewById(R.id.bt_msgtixing_send).performClick();
		waitUntil("sent", () -> menu.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// One text per recipient: 3 sent, leaving 4 − 3 = 1.
		assertEquals(3, server.db.sms.size());
		assertEquals(1, group.smsnums);
		assertEquals(leader.mobile, server.db.sms.get(0).mobile);
		assertTrue(server.db.sms.get(0).content.startsWith("标题：演唱会抢楼,活动时间："));
		// The text ends with the place, the sign-up window and the typed message. The window is
		// read from the detail label minus its five-character prefix "报名时间：".
		assertTrue(server.db.sms.get(0).content.endsWith(",活动地点：体育馆,报名时间：" + text(detail,
				R.id.tv_eventfirst_detail_baomingshijian).substring(5) + ",记得带票"));

		// An event without a sign-up window has a roll too.
		Db.Activity online = event("3", 24 * HOUR, 30 * HOUR);
		Db.Roll mine = new Db.Roll();
		mine.activityId = online.id;
		mine.memberId = leader.id;
		server.db.rolls.add(mine);
		PuTongEventDetailActivity onlineDetail = open(PuTongEventDetailActivity.class, online);
		waitUntil("count", () -> text(onlineDetail, R.id.tv_eventputong_detail_nums).equals("1人参加"));
		onlineDetail.findViewById(R.id.tv_eventputong_detail_nums).performClick();
		NumsMenuActivity onlineRoll = openNext(onlineDetail, NumsMenuActivity.class);
		waitUntil("online roll", () -> text(onlineRoll, R.id.tv_itemmenu_nums).equals("当前报名：1"));
		assertEquals("活动地点：Online", text(onlineRoll, R.id.tv_itemnums_site));
	}

	@Test
	public void leaderPinsClosesAndEditsFromBothDetails() {
		Db.Activity grab = event("1", HOUR, 24 * HOUR);
		Db.Activity normal = event("3", HOUR, 24 * HOUR);
		// The normal event starts pinned so its detail offers unpinning first.
		normal.stick = true;
		logIn(leader);
		EventDetailActivity detail = open(EventDetailActivity.class, grab);
		// The manage toggle appears only once the detail has loaded and found a leader.
		waitUntil("manage", () -> detail.findViewById(R.id.cb_eventcontent_guanli).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.cb_eventcontent_guanli).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_eventcontent_xiugai).getVisibility());
		detail.findViewById(R.id.tv_eventcontent_zhiding).performClick();
		waitUntil("pinned", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(grab.stick);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_eventcontent_quxiaozhiding).getVisibility());
		detail.findViewById(R.id.tv_eventcontent_xiugai).performClick();
		// Editing the floor-grab event opens `PostEventActivity` with type 1; the normal detail
		// below passes type 0.
		Intent edit = next(detail, PostEventActivity.class);
		assertEquals(1, edit.getIntExtra("type", 0));
		detail.findViewById(R.id.tv_eventcontent_delete).performClick();
		// Here `tv_eventcontent_delete` closes the event rather than deleting it: the server marks
		// it as closed.
		waitUntil("closed", () -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(grab.closed);

		Intent intent = intent(PuTongEventDetailActivity.class, normal);
		// State 1 replaces the 0 that `intent` puts in.
		intent.putExtra("state", 1);
		PuTongEventDetailActivity detail1 = Robolectric.buildActivity(PuTongEventDetailActivity.class, intent).setup().get();
		waitUntil("manage", () -> detail1.findViewById(R.id.cb_eventcontent1_guanli).getVisibility() == View.VISIBLE);
		detail1.findViewById(R.id.cb_eventcontent1_guanli).performClick();
		detail1.findViewById(R.id.tv_eventcontent1_quxiaozhiding).performClick();
		// After unpinning, the pin option returns and the server's flag is cleared.
		waitUntil("unpinned", () -> detail1.findViewById(R.id.tv_eventcontent1_zhiding).getVisibility() == View.VISIBLE);
		assertFalse(normal.stick);
		detail1.findViewById(R.id.tv_eventcontent1_xiugai).performClick();
		assertEquals(0, shadowOf(detail1).getNextStartedActivity().getIntExtra("type", -1));
	}

	/** An event as add_activity keeps it, by the leader, starting and ending the given seconds from now. */
	private Db.Activity event(String type, long start, long end) {
		Db.Activity a = newEvent(group, leader, type, "演唱会抢楼", Db.now() + start, Db.now() + end);
		// The event is completed while holding the `server.db` monitor, the lock that `intent`
		// also takes when it reads memberships.
		synchronized (server.db) {
			a.content = "回复抢楼赢签名照";
			a.createtime = Db.now() - HOUR;
			// Type "1" gets a keyword, a prize, two winners, winning floors 5 and 8, and one rule.
			// Other types get a site ("体育馆" for type "2", empty otherwise), an empty contact and
			// gather time "0".
			if (type.equals("1")) {
				a.keyword = "星光闪耀";
				a.prize = "签名照";
				a.nums = "2";
				a.floors.addAll(Arrays.asList("5", "8"));
				a.rules.add("、每人一次");
			} else {
				a.ext1.put("site", type.equals("2") ? "体育馆" : "");
				a.ext1.put("contact", "");
				a.ext1.put("gather_time", "0");
			}
			return a;
		}
	}

	/**
	 * Sets the statics the detail reads: `GROUPID`, and the check flag as "1" when the logged-in
	 * member belongs to the event's group, "0" otherwise. The intent carries group and event ids
	 * as strings and state 0, so a caller can override the state afterwards.
	 */
	private static Intent intent(Class<? extends Activity> screen, Db.Activity a) {
		ConstantValues.GROUPID = String.valueOf(a.groupId);
		synchronized (server.db) {
			ConstantValues.setCheck(server.db.membership(a.groupId, AppContext.memberId) != null ? "1" : "0");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("groupid", ConstantValues.GROUPID);
		intent.putExtra("activityid", String.valueOf(a.id));
		intent.putExtra("state", 0);
		return intent;
	}

	/** Opens a detail as the group's event list does, with the statics the group page set. */
	private static <T extends Activity> T open(Class<T> screen, Db.Activity a) {
		return Robolectric.buildActivity(screen, intent(screen, a)).setup().get();
	}

	private static Db.Comment comment(Db.Activity a, Db.Member by, String content) {
		// A comment on the event, dated now.
		return newComment(2, a.id, a.groupId, by, content, Db.now());
	}

	/**
	 * Turns a comment into a floor-grab reply of type "1" with the given floor and result. Winning
	 * replies carry the keyword, others a plain bump text.
	 */
	private static void floor(Db.Activity a, Db.Member by, int floor, boolean win) {
		Db.Comment c = comment(a, by, win ? a.keyword : "顶");
		c.type = "1";
		c.floor = floor;
		c.win = win;
	}

	private static void reply(CommentListActivity floors, String content) {
		((EditText) floors.findViewById(R.id.et_comment_list)).setText(content);
		floors.findViewById(R.id.tv_event_comment_send).performClick();
	}

	private static void fill(BaoMingActivtiy form, String nick, String mobile, String email, String sex) {
		((EditText) form.findViewById(R.id.et_name)).setText(nick);
		((EditText) form.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) form.findViewById(R.id.et_email)).setText(email);
		((EditText) form.findViewById(R.id.et_sex)).setText(sex);
	}

	/**
	 * Index 0 is the newest floor, since the list is newest first.
	 */
	private static CommentListDomain.CommentData floorAt(ListView list, int i) {
		return (CommentListDomain.CommentData) items(list).getItem(i);
	}

	/** The comments PuTongEventAdapter holds (it counts one placeholder row when there are none). */
	private static int comments(ListView list) {
		// A list with no adapter yet, before the first load, counts as zero.
		return items(list) == null ? 0 : items(list).getCount();
	}

	/** The n-th comment row of a normal event on screen, or null. */
	private static View row(ListView list, int n) {
		// Rows are told apart by the comment-content view they contain.
		return row(list, n, R.id.tv_eventcontent_huifucontent);
	}
}
