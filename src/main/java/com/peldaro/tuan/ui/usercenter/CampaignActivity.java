/*
 * Shows a paged list of campaign entries in a pull-to-refresh list, loading 10 at a time from the
 * member activity_show endpoint. The start field is the shared page offset: onCreate loads offset
 * 0, a pull-down clears the list and resets it to 0, a pull-up advances it by 10, and a failed
 * request steps it back. Each successful response is appended to sourceData, deduplicated and
 * handed to the adapter. The refresh indicator is closed after a parsed response or after an
 * error.
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.CampaignAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.InfoCampaign;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class CampaignActivity extends BaseUserCenterActivity implements View.OnClickListener {

	private ImageView btnBack; //左边关闭按钮
	private TextView tvTitle;
	private Context context;

	private CampaignAdapter campaignAdapter; //适配器
	/**
	 * Shared by the adapter and the network callback; it can be replaced by the deduplicated list
	 * after each load, which is why the adapter is given the current list again through setSource.
	 */
	private List<InfoCampaign.Data> sourceData = new ArrayList<InfoCampaign.Data>();  //数据源

	private PullToRefreshListView listView;
	private ListView listViewRefreash;
	private RelativeLayout no_message; //空布局

	/**
	 * Offset of the next page sent to the server; it moves in steps of 10 to match the fixed
	 * limit, e.g. 0, then 10, then 20 after two pull-ups.
	 */
	private int start = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compaign);
		context = this;
		initView();
		// The first load passes true and pull refreshes pass false; the flag goes unchanged to
		// AbstractNetCallBack.
		getCampaign(true);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("活动");

		no_message = (RelativeLayout) findViewById(R.id.no_message);

		btnBack= (ImageView) findViewById(R.id.iv_back);
		listView = (PullToRefreshListView) findViewById(R.id.ptr_listview);
		listViewRefreash = listView.getRefreshableView();
		// no_message is shown whenever the adapter holds no rows, such as before the first page
		// arrives or when the server returns none.
		listViewRefreash.setEmptyView(no_message);
		campaignAdapter = new CampaignAdapter(context, sourceData);
		listViewRefreash.setAdapter(campaignAdapter);

		btnBack.setOnClickListener(this);

		// Image loading keeps running during normal scrolling and pauses only while the list is
		// flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		//上啦下拉刷新
		PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request makes the reloaded page 0 replace the list instead
				// of being appended to the old rows.
				sourceData.clear();
				start = 0;
				getCampaign(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				start += 10;
				getCampaign(false);
			}
		};

		listView.setOnRefreshListener(onRefreshListener2);
	}

	//获取活动
	private void getCampaign(boolean flag) {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("start", start + "");
		params.put("limit", "10");
		params.put("memberid", AppContext.memberId + "");
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this,
				params,
				"http://v2.api.app.example/index.php?m=member&c=api_2_6&a=activity_show",flag, new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				InfoCampaign infoCampaign = GsonUtils.jsonToBean(result, InfoCampaign.class);
				if(null != infoCampaign){
					if (infoCampaign.result == 1) {
						sourceData.addAll(infoCampaign.data);
						// Appending a page can bring back rows already held, so the list is
						// deduplicated before the adapter receives it.
						sourceData = CommonUtil.removeDuplicationWithList(sourceData);
					} else {
						DialogUtil.getInstance().makeToast(context, infoCampaign.error_msg);
					}
					campaignAdapter.setSource(sourceData);
					listView.onRefreshComplete();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorBack() {
				// Undo the pull-up advance so the same page is requested next time, e.g. a failed
				// request at 20 leaves start at 10; at 0 it stays 0.
				start = start > 0 ? start - 10 : start;
				listView.onRefreshComplete();
			}
		}
		));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
