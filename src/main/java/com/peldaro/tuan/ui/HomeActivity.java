package com.peldaro.tuan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.home.HomeFragment;
import com.peldaro.tuan.ui.home.MenuFragment;

/**
 * 首页：应用的主界面，WelcomeActivity 启动后进入。内容为 HomeFragment，侧滑菜单为 MenuFragment。
 */
public class HomeActivity extends FragmentActivity {

	/**
	 * 侧滑菜单，BaseFragment 取用（HomeFragment 的菜单按钮开关它）
	 */
	SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);

		// The menu is set up before the fragments are added, so their views find it.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Must follow setContentView, since SLIDING_CONTENT wraps the content that was just set.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.activity_menu);

		// The commit runs after onCreate returns, so both containers must be in the view tree by
		// then.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenumain, new HomeFragment())
				.replace(R.id.menu, new MenuFragment())
				.commit();
	}
}
