/*
 * Shows the push switch and opens the feedback and about pages. initView derives isPush from the
 * stored ispush value and draws it. Each tap on the switch flips isPush, saves it as "true" or
 * "false", resumes or stops JPush to match, and redraws the switch.
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.BaseUserCenterActivity;

/**
 * 设置：推送开关（存 ispush，AppContext 启动时读取），意见反馈、关于我们的入口
 */
public class SettingActivity extends BaseUserCenterActivity implements View.OnClickListener {

	private AppContext app;
	private TextView tvPush; //推送开关
	private boolean isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = (AppContext) getApplication();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		tvPush = (TextView) findViewById(R.id.tv_push);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_comment).setOnClickListener(this);
		findViewById(R.id.aboutus).setOnClickListener(this);
		tvPush.setOnClickListener(this);

		// 只有存了 "false" 才是关闭，默认开启
		isPush = !"false".equals(app.getLoginInfo("ispush"));
		showPush();
	}

	private void showPush() {
		tvPush.setBackgroundResource(isPush ? R.drawable.push_on : R.drawable.push_off);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.tv_push) {
			isPush = !isPush;
			// isPush + "" yields exactly "true" or "false", the forms the read in initView
			// expects. For example, after switching off, "false" is stored and the next opening
			// shows the switch off.
			app.saveInfo("ispush", isPush + "");
			if (isPush) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.stopPush(getApplicationContext());
			}
			showPush();
		} else if (v.getId() == R.id.rl_comment) { //意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
		} else if (v.getId() == R.id.aboutus) { //关于我们
			startActivity(new Intent(this, AboutActivity.class));
		}
	}
}
