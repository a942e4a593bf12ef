/*
 * Displays one registrant's nickname, phone, email and avatar, all taken from intent extras read
 * once in initView, and otherwise only closes when either back view is tapped.
 */
package com.peldaro.tuan.ui.fans;

import android.view.View;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;

public class BaoMingMingDanActivity extends BaseActivity{
	private RoundedImageView riv_baomingmingdan_touxiang;
	private TextView tv_baomingmingdan_name;
	private TextView tv_baomingmingdan_tel;
	private TextView tv_baomingmingdan_email;
	private String nick;
	private String tel;
	private String email;
	private String headface;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initView() {
		nick = getIntent().getStringExtra("nick");
		tel = getIntent().getStringExtra("tel");
		email = getIntent().getStringExtra("email");
		headface = getIntent().getStringExtra("headface");
		tv_baomingmingdan_name = (TextView) findViewById(R.id.tv_baomingmingdan_name);
		tv_baomingmingdan_tel = (TextView) findViewById(R.id.tv_baomingmingdan_tel);
		tv_baomingmingdan_email = (TextView) findViewById(R.id.tv_baomingmingdan_email);
		riv_baomingmingdan_touxiang = (RoundedImageView) findViewById(R.id.riv_baomingmingdan_touxiang);
		
		tv_baomingmingdan_name.setText(nick);
		tv_baomingmingdan_tel.setText(tel);
		tv_baomingmingdan_email.setText(email);
		// The avatar loads with the image options from the NetUtils_FansTuan singleton, using the
		// headface extra as given.
		imageLoader.displayImage(headface, riv_baomingmingdan_touxiang, NetUtils_FansTuan.getInstance().getUnloginOptions());
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_baomingmingdan;
	}

	@Override
	public void setListener() {
		// Both back views share onClick, which finishes the activity for either id.
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		
	}
}
