/*
 * Shows a grid of fan groups ranked by member count (order 1) and opens the page of a tapped
 * group. initData attaches the adapter and draws any cached response for this order, then requests
 * fresh data. processNetData parses both sources and, on success, updates the cache and the grid.
 * onCallBack repeats the request. A tap stores the group id in the global ConstantValues.GROUPID
 * and starts PublicActivity with the rank.
 */
package com.peldaro.tuan.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.RankGridAdapter;
import com.peldaro.tuan.callback.Callback;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.FansListDomain;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.MyHuaTiGirdView;

public class RankNumFragment extends BaseFragment implements Callback {
	/**
	 * Sent unchanged as the first getFansListData argument on every request; this class never
	 * changes it.
	 */
	private int mStart = 0;
	/**
	 * Also appended to the cache key, so order 1 keeps its own cached list.
	 */
	private int mOrder = 1; // 1数量 2 星光值 3 活动参与值
	private MyHuaTiGirdView mGridView;
	private RankGridAdapter mAdapter;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_rank, null);
		mGridView = (MyHuaTiGirdView)view.findViewById(R.id.gv_pic);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mAdapter = new RankGridAdapter(context);
		mGridView.setAdapter(mAdapter);
		//点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position 0 is sent as RANK 1, position 4 as RANK 5.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//跳轉至偶像团群
				startPublicActivity(mAdapter.getData().get(position).id,(position+1));
			}
		});

		// Cached content, stored under the prefix plus "1", is rendered first; the network reply
		// replaces it only if processNetData accepts it.
		String cache = PreferencesManager.getInstance().getConfigValue("http://v2.api.imtoutiao.com/index.php?m=fansorg&c=api_2_6&a=fanslist"+mOrder);
		if (!TextUtils.isEmpty(cache)) {
			processNetData(cache);
		}

		NetUtils.getFansListData(mStart, mOrder,
				new AbstractNetCallBack(context, new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {

						processNetData(result);
					}
				}));
	}

	private void processNetData(String result) {
		// A null parse or a result other than 1 leaves both the grid and the cache untouched.
		FansListDomain mFansListDomain = GsonUtils.jsonToBean(result, FansListDomain.class);

		//获取数据成功
		if (mFansListDomain != null && mFansListDomain.result == 1) {
			// Only a response with result 1 replaces the cached copy and updates the grid.
			PreferencesManager.getInstance().setConfigValue("http://v2.api.imtoutiao.com/index.php?m=fansorg&c=api_2_6&a=fanslist"+mOrder, result);
			mAdapter.setData(mFansListDomain.data);
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void startPublicActivity(String groupid, int rank) {
		Intent intentToPublic = new Intent(context , PublicActivity.class);
		intentToPublic.putExtra("RANK",rank);
		// GROUPID is a static global and is written before launch, because the intent holds only
		// the rank.
		ConstantValues.GROUPID = groupid;
		startActivity(intentToPublic);
	}
	
	@Override
	public void onCallBack(String msg, int type) {
		// Reissues the initial request; the reply is handled by processNetData like the first
		// load.
		NetUtils.getFansListData(mStart, mOrder,
				new AbstractNetCallBack(context, new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {

						processNetData(result);
					}
				}));
	}

}
