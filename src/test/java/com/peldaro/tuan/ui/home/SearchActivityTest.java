/*
 * Robolectric tests for SearchActivity: the hot-star tags, star suggestions while typing, paged
 * group results that mark joined groups, and the checks in front of the create-group entry. Each
 * test seeds the Db, opens the screen with open() and reads results through rows() and found().
 * rows() builds each adapter view afresh, so it sees rows that are off screen too. The last test
 * changes static ConstantValues fields and sets them back before it ends.
 */
package com.peldaro.tuan.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.view.CustomFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class SearchActivityTest extends AppTest {

	/** The search screen, as the home screen's search bar opens it. */
	static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/** The result rows' texts of the view with the given id, top to bottom. */
	static List<String> rows(SearchActivity search, int id) {
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search_result)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// The loop skips the header and footer views the list holds. Passing null to getView()
		// builds a fresh row for every position, whether or not it is laid out.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	static String found(SearchActivity search) {
		return ((TextView) search.findViewById(R.id.tv_search_result_num)).getText().toString();
	}

	@Test
	public void hotStarsShowMostMembersFirstAndATagSearchesIt() {
		Db.Member a = newMember("a"), b = newMember("b"), c = newMember("c");
		newGroup("JJ团", "林俊杰", c);
		// 周杰伦's group has two members (a and b) and 林俊杰's has one. That puts 周杰伦 first among the
		// hot tags, after the 热门搜索 label at child 0.
		join(newGroup("杰迷团", "周杰伦", a), b, "1");
		SearchActivity search = open();
		CustomFlowLayout tags = (CustomFlowLayout) search.findViewById(R.id.cfl_search);
		waitUntil("hot tags", () -> tags.getChildCount() == 3);
		assertEquals("热门搜索", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("周杰伦", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_search)).getText().toString());
		assertEquals("林俊杰", ((TextView) tags.getChildAt(2).findViewById(R.id.tv_search)).getText().toString());

		// Tapping a tag fills the search field, runs the search, shows the result panel and hides
		// the tags.
		tags.getChildAt(2).performClick();
		waitUntil("results", () -> found(search).contains("共找到"));
		assertEquals("･'(*ﾟ▽ﾟ*)' 共找到1个粉丝团哦!", found(search));
		assertEquals(Arrays.asList("JJ团"), rows(search, R.id.tv_search_name));
		assertEquals("林俊杰", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_result).getVisibility());
		assertEquals(View.GONE, tags.getVisibility());
	}

	@Test
	public void typingListsMatchingStarsAndPickingOneSearchesIt() {
		newGroup("杰迷团", "周杰伦", newMember("a"));
		newGroup("笔笔团", "周笔畅", newMember("b"));
		newGroup("JJ团", "林俊杰", newMember("c"));
		SearchActivity search = open();
		((EditText) search.findViewById(R.id.et_search)).setText("周");
		ListView stars = (ListView) search.findViewById(R.id.lv_search_star);
		waitUntil("star suggestions", () -> stars.getVisibility() == View.VISIBLE);
		// "周" matches two of the three stars.
		assertEquals(2, stars.getAdapter().getCount());
		assertEquals("周杰伦", ((TextView) stars.getAdapter().getView(0, null, stars)
				.findViewById(R.id.tv_search_star)).getText().toString());
		View second = stars.getAdapter().getView(1, null, stars);
		assertEquals("周笔畅", ((TextView) second.findViewById(R.id.tv_search_star)).getText().toString());
		// The button reads 搜索 while suggestions are shown and 取消 once results are shown.
		assertEquals("搜索", ((Button) search.findViewById(R.id.btn_search_send)).getText().toString());

		stars.performItemClick(second, 1, 0);
		waitUntil("results", () -> found(search).contains("共找到"));
		assertEquals(Arrays.asList("笔笔团"), rows(search, R.id.tv_search_name));
		assertEquals(View.GONE, stars.getVisibility());
		assertEquals("取消", ((Button) search.findViewById(R.id.btn_search_send)).getText().toString());
	}

	@Test
	public void groupSearchPagesByTenMarksJoinedGroupsAndARowOpensTheGroup() {
		Db.Member me = newMember("me"), leader = newMember("leader");
		logIn(me);
		List<Db.Group> groups = new ArrayList<Db.Group>();
		for (int i = 1; i <= 12; i++) {
			// Twelve groups match "星光"; 别的团 is there to show that non-matching groups are left
			// out.
			groups.add(newGroup("星光团" + i, "歌手" + i, leader));
		}
		newGroup("别的团", "演员", leader);
		join(groups.get(4), me, "1");
		SearchActivity search = open();
		((EditText) search.findViewById(R.id.et_search)).setText("星光");
		search.findViewById(R.id.btn_search_send).performClick();
		waitUntil("results", () -> found(search).contains("共找到"));
		assertEquals("･'(*ﾟ▽ﾟ*)' 共找到12个粉丝团哦!", found(search));
		List<String> names = rows(search, R.id.tv_search_name);
		assertEquals(10, names.size());
		// The joined group has two members (the leader and me) and comes first. It is the only row
		// marked 已入团, and it shows 2人.
		assertEquals("星光团5", names.get(0));
		assertEquals(Arrays.asList("已入团", "", "", "", "", "", "", "", "", ""), rows(search, R.id.tv_search_isjoin));
		assertEquals("2人", rows(search, R.id.tv_search_person).get(0));

		PullToRefreshListView result = (PullToRefreshListView) search.findViewById(R.id.lv_search_result);
		ListView list = result.getRefreshableView();
		// The second page brings the last two matches, which makes 12 rows.
		pullUpAtTheEnd(result);
		waitUntil("second page", () -> rows(search, R.id.tv_search_name).size() == 12);
		assertEquals(Arrays.asList("星光团11", "星光团12"), rows(search, R.id.tv_search_name).subList(10, 12));

		// Position 1 is the first result because the list's header sits at 0. Opening it starts
		// PublicActivity and sets GROUPID to the group that row shows.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		next(search, PublicActivity.class);
		assertEquals(String.valueOf(groups.get(4).id), ConstantValues.GROUPID);

		// A new search from the button empties the shown list while it waits for the answer.
		synchronized (server.db) {
			type(search, R.id.et_search, "星光团1");
			search.findViewById(R.id.btn_search_send).performClick();
			assertEquals("the list is told it was emptied", 2, list.getCount());
		}
		// "星光团1" matches 星光团1, 10, 11 and 12.
		waitUntil("new results", () -> found(search).contains("共找到4个"));
		assertEquals(4, rows(search, R.id.tv_search_name).size());
	}

	@Test
	public void createEntryNeedsALoginAndNoGroupLedOrPending() {
		SearchActivity search = open();
		// With no login, the create entry opens LoginActivity.
		search.findViewById(R.id.bt_intent).performClick();
		next(search, LoginActivity.class);

		logIn(newMember("me"));
		// A non-empty ADMINGROUP_ID means the member already leads a group; GROUP_STATUS "1" means
		// an application is under review. Each case blocks the entry with its own toast.
		ConstantValues.ADMINGROUP_ID = "7";
		search.findViewById(R.id.bt_intent).performClick();
		assertEquals("你已经是团长了，每个人只可以当一个团的团长哦！", ShadowToast.getTextOfLatestToast());
		ConstantValues.ADMINGROUP_ID = "";
		ConstantValues.GROUP_STATUS = "1";
		search.findViewById(R.id.bt_intent).performClick();
		assertEquals("你所申请的团正在审核中！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		// These statics are shared across tests, so they are put back here.
		ConstantValues.GROUP_STATUS = "0";
	}
}
