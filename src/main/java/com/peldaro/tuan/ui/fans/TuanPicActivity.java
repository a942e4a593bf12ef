/*
 * Shows the group's two photo albums with their picture counts and opens the picture list for the
 * one tapped. onResume runs initData, which posts the group id together with the shared secure
 * parameters. The success callback passes the body to parseData, which stores both album ids and
 * writes both counts. onClick then passes the stored id and an ACTION of 0 or 1 to
 * TuanPicListActivity, so the list page gets whatever id the last successful response set.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.ApiConstant;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团相册：独家与团内两个相册及其图片个数，点击进入 TuanPicListActivity。
 */
public class TuanPicActivity extends BaseActivity {

	private ImageButton ibt_tuanpic_back;
	private RelativeLayout rl_tuanpic_dujia, rl_tuanpic_tuannei;
	private TextView tv_tuanpic_dujianum, tv_tuanpic_tuanneinum;

	/**
	 * Album ids from the last successful response. They are null before any response, and a later
	 * response whose result is not 1 does not clear them.
	 */
	private String dujiaid, tuanneiid;

	// 获取两个相册的id和图片个数
	private void initData() {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", ConstantValues.GROUPID);
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params,
				ApiConstant.TUANPIC_URL, new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						parseData(result);
					}
				}));
	}

	private void parseData(String result) {
		try {
			// Only a result of 1 counts as success; any other value leaves the ids and counts as
			// they were. optString turns a number into text and a missing key into "", so
			// {"dujianums":12} shows "12张" and a missing count shows just "张".
			if (JSONParser.getResult(result) == 1) {
				JSONObject data = JSONParser.getData(result);
				if (data != null) {
					dujiaid = data.optString("dujiaid");
					tuanneiid = data.optString("tuanneiid");
					tv_tuanpic_dujianum.setText(data.optString("dujianums") + "张");
					tv_tuanpic_tuanneinum.setText(data.optString("tuanneinums") + "张");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_tuanpic;
	}

	@Override
	public void initView() {
		ibt_tuanpic_back = (ImageButton) findViewById(R.id.ibt_tuanpic_back);
		rl_tuanpic_dujia = (RelativeLayout) findViewById(R.id.rl_tuanpic_dujia);
		rl_tuanpic_tuannei = (RelativeLayout) findViewById(R.id.rl_tuanpic_tuannei);
		tv_tuanpic_dujianum = (TextView) findViewById(R.id.tv_tuanpic_dujianum);
		tv_tuanpic_tuanneinum = (TextView) findViewById(R.id.tv_tuanpic_tuanneinum);
	}

	@Override
	public void setListener() {
		ibt_tuanpic_back.setOnClickListener(this);
		rl_tuanpic_dujia.setOnClickListener(this);
		rl_tuanpic_tuannei.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Refreshing here rather than once at creation means the ids clicked below may still be
		// from the previous response while a new request is in flight.
		super.onResume();
		// Reloaded on every return, so the counts follow uploads and deletes made in the album.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibt_tuanpic_back:
				finish();
				break;
			case R.id.rl_tuanpic_dujia:// 独家：只看和下载
				Intent dujia = new Intent(context, TuanPicListActivity.class);
				dujia.putExtra("albumid", dujiaid);
				dujia.putExtra("ACTION", 0);
				startActivity(dujia);
				break;
			case R.id.rl_tuanpic_tuannei:// 团内：团员可上传
				Intent tuannei = new Intent(context, TuanPicListActivity.class);
				tuannei.putExtra("albumid", tuanneiid);
				tuannei.putExtra("ACTION", 1);
				startActivity(tuannei);
				break;
		}
	}
}
