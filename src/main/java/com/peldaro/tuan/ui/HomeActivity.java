package com.peldaro.tuan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peldaro.tuan.R;

/**
 * 首页：应用的主界面，WelcomeActivity 启动后进入。
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);
	}
}
