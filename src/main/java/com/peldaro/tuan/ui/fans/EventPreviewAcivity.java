/*
 * Shows a read-only event preview built entirely from Intent extras: a title, times, an address,
 * text, a contact, an author and a list of image paths or URLs. onCreate sets the layout and calls
 * initView, which reads the extras and fills the views. The back icon finishes the activity, and
 * tv_jubao sends a report request through NetUtils.juBao.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class EventPreviewAcivity extends Activity implements View.OnClickListener {

	public Context context;
	private TextView tv_title;
	private ImageView iv_back;
	private LinearLayout ll_img;
	private TextView tv_StartTime;
	private TextView tv_address;
	private TextView tv_jieshao;
	private TextView tv_baomingtime;
	private TextView tv_jiheTime;
	private TextView tv_contact;
	private TextView tv_jubao;
	private TextView tv_author;
	private TextView tv_eventTitle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventpreview);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// context points to this activity only from here on, so it is null before initView runs.
		context = this;
		String title = getIntent().getStringExtra("title");
		String huodongStartTime = getIntent().getStringExtra("startTime");
		String address = getIntent().getStringExtra("address");
		String jieshao = getIntent().getStringExtra("jieshao");
		String huodongBaomingTime = getIntent().getStringExtra("baomingTime");
		String jiheTime = getIntent().getStringExtra("jiheTime");
		String contact = getIntent().getStringExtra("contact");
		String author = getIntent().getStringExtra("author");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_eventTitle = (TextView) findViewById(R.id.title);
		tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_jieshao = (TextView) findViewById(R.id.tv_jieshao);
		tv_baomingtime = (TextView) findViewById(R.id.tv_baomingtime);
		tv_jiheTime = (TextView) findViewById(R.id.tv_jiheTime);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_author= (TextView) findViewById(R.id.tv_author);
		tv_jubao= (TextView) findViewById(R.id.tv_jubao);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		
		tv_title.setText("预览");
		tv_eventTitle.setText(title);
		tv_StartTime.setText(huodongStartTime);
		tv_address.setText(address);
		tv_jieshao.setText(jieshao);
		// The sign-up time is shown only when it has at least two characters; otherwise the view
		// keeps the visibility set in its layout.
		if (StringUtils.isNotEmpty(huodongBaomingTime)
				&& huodongBaomingTime.length() > 1) {
			tv_baomingtime.setText("报名时间：" + huodongBaomingTime);
			tv_baomingtime.setVisibility(View.VISIBLE);
		}

		// jiheTime needs only to be non-empty to be shown with its label prefix.
		if (StringUtils.isNotEmpty(jiheTime)) {
			tv_jiheTime.setText("集合时间：" + jiheTime);
			tv_jiheTime.setVisibility(View.VISIBLE);
		}
		
		// Contact and author are always set with their prefixes; a missing extra makes string
		// concatenation append the text null.
		tv_contact.setText("现场联系人："+contact);
		tv_author.setText("发布人："+author);
		ArrayList<String> img = getIntent().getStringArrayListExtra("img");
		addImages(img);
		iv_back.setOnClickListener(this);
		tv_jubao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.tv_jubao) {
			jubao();
		}

	}

	private void jubao() {

		// The report uses fixed arguments, and its callback is built from the activity alone, with
		// no listener from this class.
		NetUtils.juBao("3", "普通活动举报", "",
				new AbstractNetCallBack(this));

	}

	private void addImages(ArrayList<String> imgStrings) {
		// A missing or empty image list adds nothing to ll_img.
		if (imgStrings == null || imgStrings.isEmpty()) {
			return;
		}
		ImageLoader imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
		DisplayImageOptions fangOptions = NetUtils_FansTuan.getInstance().getFangOptions();
		for (int i = 0; i < imgStrings.size(); i++) {
			View view = View.inflate(this, R.layout.layout_event_image, null);
			String url = imgStrings.get(i);
			// local paths need the file scheme for the image loader
			if(!url.startsWith("http"))
				url= "file://" +  url;
			imageLoader.displayImage(url,(ImageView) view.findViewById(R.id.iv_event_fuli), fangOptions);
			// Each image gets its own inflated view, appended to ll_img in list order.
			ll_img.addView(view);
		}
	}

}
