/*
 * Shows a web page under a title, both taken from the starting intent's TITLE and URL extras; the
 * back button finishes the page.
 */
package com.peldaro.tuan.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldaro.tuan.R;

/**
 * 网页页面：显示 extra TITLE 的标题，加载 extra URL（本地 asset 或网址，如隐私政策、推送的消息详情）
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_protocol_activity);

		((TextView) findViewById(R.id.protocol_title)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.iv_back).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.pk_protocol_web);
		webView.setWebViewClient(new WebViewClient()); //页面内的链接仍在本页打开
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
