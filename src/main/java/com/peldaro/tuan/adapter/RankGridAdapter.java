/*
 * Feeds a rank grid. Each cell shows a background image, a "第N名" rank taken from the 1-based
 * position, an info text and a name from FansListData. Data arrives only through setData, which
 * swaps the list and redraws, and getData returns that same list reference. Every cell gets one
 * fixed height, computed once in the constructor.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.FansListDomain;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankGridAdapter extends BaseAdapter {

	private List<FansListDomain.FansListData> mData = new ArrayList<FansListDomain.FansListData>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AbsListView.LayoutParams mParams;

	public RankGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = NetUtils_FansTuan.getInstance().getFangOptions();
		// Cells fill the width, and their height is GobalValues.width times 1.25, truncated to an
		// int: a width of 400 gives a height of 500.
		mParams =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) (GobalValues.width*1.25));
		
	}

	public void setData(List<FansListDomain.FansListData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public List<FansListDomain.FansListData> getData(){
		return mData;
	}
	@Override
	public int getCount() {
		// A null list passed to setData counts as zero cells.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.layout_rank_item, parent, false);
			mHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank_num);
			mHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_rank_score);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_rank_name);
			mHolder.ivBg = (ImageView) convertView.findViewById(R.id.iv_rank_logo);
			convertView.setTag(mHolder);
			// The shared layout params are applied only when a cell is inflated; recycled cells
			// already carry them.
			convertView.setLayoutParams(mParams);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		FansListDomain.FansListData data = mData.get(position);
		
		imageLoader.displayImage(data.bgcover, mHolder.ivBg,options);
		// Rank text is 1-based: position 0 shows "第1名" and position 9 shows "第10名".
		mHolder.tvRank.setText("第" + (position + 1) + "名");
		mHolder.tvScore.setText(data.info);
		mHolder.tvName.setText(data.name);
		return convertView;
	}

	class ViewHolder {
		private TextView tvRank;
		private TextView tvScore;
		private TextView tvName;
		private ImageView ivBg;
	}

}
