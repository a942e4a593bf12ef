/*
 * Lists the user's own topics in pages of 10 with pull-to-refresh. getTalk posts start, a limit of
 * 10 and the static AppContext.memberId. On result 1 the page is appended to sourceData,
 * duplicates are removed by equals, and the list is handed back to the adapter. Pull-down resets
 * start to 0 and clears the data first; pull-up moves start on by 10. Every callback path ends
 * with onRefreshComplete, so the pull indicator is always released.
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ApiConstant;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.TalkListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.InfoTalk;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 我的话题：用户发过的话题，每页10条，点一行进入话题详情（TalkListAdapter）
 */
public class TalkActivity extends BaseUserCenterActivity implements View.OnClickListener {

	private Context context;
	private TalkListAdapter talkAdapter; //适配器
	private List<InfoTalk.Data> sourceData = new ArrayList<InfoTalk.Data>(); //数据源

	private PullToRefreshListView listView;
	private RelativeLayout no_message; //空布局

	/**
	 * Offset of the page last requested, a multiple of 10. It is stepped back when a page comes
	 * back empty or fails, so the next pull-up asks for the same offset again.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		context = this;
		initView();
		getTalk(true);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("我的话题");
		findViewById(R.id.iv_back).setOnClickListener(this);

		no_message = (RelativeLayout) findViewById(R.id.no_message);
		listView = (PullToRefreshListView) findViewById(R.id.ptr_listview);
		ListView refreshableView = listView.getRefreshableView();
		refreshableView.setEmptyView(no_message);
		talkAdapter = new TalkListAdapter(context, sourceData);
		refreshableView.setAdapter(talkAdapter);

		//下拉刷新，上拉加载下一页
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				sourceData.clear();
				start = 0;
				getTalk(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				start += 10;
				getTalk(false);
			}
		});
	}

	//获取我的话题
	private void getTalk(boolean flag) {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("start", start + "");
		params.put("limit", "10");
		params.put("memberid", AppContext.memberId + "");
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, params,
				ApiConstant.MY_HUATI_LIST, flag, new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				InfoTalk infoTalk = GsonUtils.jsonToBean(result, InfoTalk.class);
				if (null != infoTalk) {
					if (infoTalk.result == 1) {
						if (infoTalk.data.isEmpty()) {
							// Example: pages at 0 and 10 are loaded, pull-up sets start to 20, and
							// the server returns none. start goes back to 10, so the next pull-up
							// asks for 20 again. At 0 it stays 0.
							start = start > 0 ? start - 10 : start; //没有下一页了
						}
						sourceData.addAll(infoTalk.data);
						// This reassigns sourceData to a new list, so the adapter sees the result
						// only through the setSource call below.
						sourceData = CommonUtil.removeDuplicationWithList(sourceData);
					} else {
						DialogUtil.getInstance().makeToast(context, infoTalk.errmsg);
					}
					talkAdapter.setSource(sourceData);
				}
				listView.onRefreshComplete();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorBack() {
				// Same step-back as for an empty page, so a failed page is requested again by the
				// next pull-up.
				start = start > 0 ? start - 10 : start;
				listView.onRefreshComplete();
			}
		}));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
