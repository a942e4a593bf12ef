/*
 * Shows a paged event list in a pull-to-refresh list, with a swipeable header pager of the head
 * items and, for admins, a manage mode. initData wires the callbacks and issues the first fetch at
 * offset 0. parseListResult rebuilds the header pager only when start is 0, and it appends the
 * cont items to eventDatas, which the adapter shows. Pull-down resets start to 0, pull-up adds 10,
 * and a failed fetch steps it back by 10. The manage buttons in the header send requests through
 * mManageCallBack; a successful reply reloads from offset 0, as the change broadcast does after a
 * one-second delay.
 */
package com.peldaro.tuan.ui.fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.EventListAdapter;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.EventListDomain;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.jazzyViewPager.JazzyViewPager;
import com.peldaro.tuan.view.jazzyViewPager.OutlineContainer;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EventFragment extends BaseFragment {


	/**
	 * Offset sent with every list request, in steps of 10 per page; parseListResult resets the
	 * header and clears the list only when it is 0.
	 */
	public int start = 0;
	/**
	 * Sent as the flag value by the tv_zhiding_no click, which sets it to 2 just before the
	 * request.
	 */
	public int zhiding = 1;
	private EventListDomain mEventListDomain;
	/**
	 * Header items from the latest offset-0 response; null until the first successful load, and an
	 * empty list replaces a missing one after that.
	 */
	private List<EventListDomain.ContData> heads;
	/**
	 * Accumulated list rows; parseListResult reassigns this after removing duplicates, so the new
	 * list is handed to mAdapter again through setSource.
	 */
	private List<EventListDomain.ContData> eventDatas = new ArrayList<EventListDomain.ContData>();
	private EventListAdapter<EventListDomain.ContData> mAdapter;
	private AbstractNetCallBack mListCallBack;
	private AbstractNetCallBack mManageCallBack;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private OnAddReceiver onAddReceiver = new OnAddReceiver();
	private CheckBox mBox;
	private PullToRefreshListView mPullToRefreshListView;
	private JazzyViewPager mViewPager;
	private TextView mTvtitle;
	private LinearLayout mLlBtnLayout;
	private TextView mTvNoZhiding;
	private TextView mTvClose;
	/**
	 * Passed as the state extra when a header image opens a detail screen; set to 1 before each
	 * launch.
	 */
	public int state;
	private View rollView;
	/**
	 * Index of the header page targeted by the last manage or close request.
	 */
	public int stickPosition;
	private LinearLayout ll_dot;
	private View footer;

	private TextView mTvLocation;

	private TextView mTvTime;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_event, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
		mBox = (CheckBox) view.findViewById(R.id.cb_manage);

		// The pager, its dots and its buttons live in a separately inflated view, which is added
		// to the list as a header only once head items exist.
		rollView = inflater.inflate(R.layout.layout_roll_view, null);
		ll_dot = (LinearLayout) rollView.findViewById(R.id.ll_dot);
		mViewPager = (JazzyViewPager) rollView.findViewById(R.id.jvp_event);
		mTvtitle = (TextView) rollView.findViewById(R.id.tv_event_item_title);
		mTvLocation = (TextView) rollView.findViewById(R.id.tv_event_item_location);
		mTvTime = (TextView) rollView.findViewById(R.id.tv_event_item_time);
		mLlBtnLayout = (LinearLayout) rollView.findViewById(R.id.ll_button_layout);
		mTvNoZhiding = (TextView) rollView.findViewById(R.id.tv_zhiding_no);
		mTvClose = (TextView) rollView.findViewById(R.id.tv_close_event);
		
		// Manage mode can only be entered when ConstantValues.ISADMIN is set, because the checkbox
		// is hidden otherwise.
		if (ConstantValues.ISADMIN) {
			mBox.setVisibility(View.VISIBLE);
		} else {
			mBox.setVisibility(View.GONE);
		}

		initJazzyPager(JazzyViewPager.TransitionEffect.ZoomIn);

		return view;
	}

	private void initJazzyPager(JazzyViewPager.TransitionEffect effect) {
		mViewPager.setTransitionEffect(effect);
		mViewPager.setFadeEnabled(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checks only the dot for the selected page; ll_dot has no children when there is
				// a single head item, so nothing changes then.
				for (int i = 0; i < ll_dot.getChildCount(); i++) {
					CheckBox cb = (CheckBox) ll_dot.getChildAt(i);
					if (i == position) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}
				}
				mTvtitle.setText(heads.get(position).title);
				// The location falls back to Online when ext1 is null or its site is empty, so a
				// site of "" shows Online.
				mTvLocation.setText("Online");
				EventListDomain.ext1 ext = heads.get(position).ext1;
				if (ext != null) {
					String site = ext.site;
					mTvLocation.setText(StringUtils.isEmpty(site) ? "Online": site);
				}
				mTvTime.setText(DataUtils.formatDate(heads.get(position).starttime, "MM-dd HH:mm"));

				// Refreshes the manage buttons for the new page; changeRollView does nothing
				// unless the manage box is checked.
				changeRollView(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		mListCallBack = new AbstractNetCallBack(context,new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				parseListResult(result);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorBack() {
				// Undoes the page step of a failed pull-up, so the next pull-up asks for the same
				// offset. For example, a failure at 20 drops start back to 10, and 0 stays 0.
				start = start > 0 ? start - 10 : start;
				mPullToRefreshListView.onRefreshComplete();
			}
		});

		mManageCallBack = new AbstractNetCallBack(context,new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				parseManageResult(result);
			}
		});

		mTvNoZhiding.setOnClickListener(this);
		mTvClose.setOnClickListener(this);
		mBox.setOnClickListener(this);

		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		
		mPullToRefreshListView.getRefreshableView().addFooterView(footer);
		
		// Pauses image loading during a fling only, not during touch scrolling.
		mPullToRefreshListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start = 0;
				NetUtils.getActivityIndexData(ConstantValues.GROUPID, start, mListCallBack);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				start += 10;
				NetUtils.getActivityIndexData(ConstantValues.GROUPID, start, mListCallBack);
			}
		});
		// The adapter is handed this fragment and mManageCallBack along with the shared row list.
		mAdapter = new EventListAdapter<EventListDomain.ContData>(context, eventDatas, this,mManageCallBack);
		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		// The broadcast triggers a delayed reload from offset 0 through OnAddReceiver.
		context.registerReceiver(onAddReceiver, new IntentFilter("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
		NetUtils.getActivityIndexData(ConstantValues.GROUPID, start, mListCallBack);
	}

	private void setJazzViewPagerToHead() {

		// A header count above 1 is taken to mean rollView is already attached from an earlier
		// load, so it is removed first and not attached twice below.
		if (mPullToRefreshListView.getRefreshableView().getHeaderViewsCount() > 1) {
			mPullToRefreshListView.getRefreshableView().removeHeaderView(rollView);
		}

		// With no head items, the header stays off the list and the pager keeps whatever adapter
		// it had.
		if ((heads != null && !heads.isEmpty())) {

			showDot(heads.size());
			mViewPager.setAdapter(new JazzAdapter());
			mPullToRefreshListView.getRefreshableView().addHeaderView(rollView);
			mTvtitle.setText(heads.get(0).title);
			mTvLocation.setText("Online");
			EventListDomain.ext1 ext = heads.get(0).ext1;
			if (ext != null) {
				String site = ext.site;
				mTvLocation.setText(StringUtils.isEmpty(site) ? "Online": site);
			}
			mTvTime.setText(DataUtils.formatDate(heads.get(0).starttime, "MM-dd HH:mm"));

		}

		// Runs even with no heads: changeRollView compares the index with heads.size() - 1, so
		// position 0 with an empty list does nothing.
		changeRollView(mViewPager.getCurrentItem());

	}

	private void showDot(int count) {
		ll_dot.removeAllViews();
		// A single item gets no dots; a count of 3 adds three checkboxes with the first one
		// checked.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				CheckBox cBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_dot, null);
				if (i == 0) {
					cBox.setChecked(true);
				}
				ll_dot.addView(cBox);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_manage:
			if ((heads != null || !eventDatas.isEmpty())) {

				if ((heads.isEmpty() && eventDatas.isEmpty())) {

				} else {
					// Checking the box shows the buttons for the current page and sets adapter
					// state 1; unchecking hides them and sets state 0.
					if (mBox.isChecked()) {
						changeRollView(mViewPager.getCurrentItem());
						if (mAdapter != null) {
							mAdapter.state = 1;
						}
					} else {
						mLlBtnLayout.setVisibility(View.GONE);
						if (mAdapter != null) {
							mAdapter.state = 0;
						}
						// Items not shown again in state 0 are reset too, so all slide in state 1.
						for (EventListDomain.ContData contData : eventDatas) {
							contData.isAnimation = false;
						}
					}

					try {
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			break;
		case R.id.tv_zhiding_no:
			// The tag holds the text color that changeRollView gave the button, so only a white
			// button sends a request. The request targets the head at the pager's current page,
			// and success reloads through parseManageResult.
			int color = (Integer) v.getTag();
			if (color == getResources().getColor(R.color.white)) {
				zhiding = 2;
				stickPosition = mViewPager.getCurrentItem();
				NetUtils.getActivityManageData(ConstantValues.GROUPID, heads.get(stickPosition).id, zhiding + "", mManageCallBack);
			}
			break;
		case R.id.tv_close_event:
			int closeColor = (Integer) v.getTag();
			// Same white-tag check as above; closes the event of the current header page.
			if (closeColor == getResources().getColor(R.color.white)) {
				stickPosition = mViewPager.getCurrentItem();
				NetUtils.getActivityCloseData(heads.get(stickPosition).id, mManageCallBack);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Pager adapter over heads: each page is a logo image and a day label, registered with the
	 * JazzyViewPager by position so destroyItem can find it again.
	 */
	private class JazzAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return heads == null ? 0 : heads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the pager holds an OutlineContainer, the page object is compared with that
			// container's first child instead of the container itself.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View jazzItem = View.inflate(context, R.layout.layout_event_item, null);
			RoundedImageView riv = (RoundedImageView) jazzItem.findViewById(R.id.riv_event_item_logo);
			TextView tv_event_item_status = (TextView) jazzItem.findViewById(R.id.tv_event_item_status);
			riv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EventListDomain.ContData contData = heads.get(position);

					// Stores "0" under "isnew" plus the event id before opening the detail screen.
					PreferencesManager.getInstance().setConfigValue("isnew" + contData.id, "0");
					
					state = 1;
					Intent mIntent = new Intent();

					// Type "1" opens EventDetailActivity; every other type opens
					// PuTongEventDetailActivity.
					if (contData.type.equals("1")) {
						mIntent.setClass(context, EventDetailActivity.class);
					} else {
						mIntent.setClass(context, PuTongEventDetailActivity.class);
					}

					mIntent.putExtra("groupid", ConstantValues.GROUPID);
					mIntent.putExtra("activityid", heads.get(position).id);
					mIntent.putExtra("state", state);
					startActivity(mIntent);
				}
			});

			if (heads.get(position).picture != null && heads.get(position).picture.size() != 0) {
				imageLoader.displayImage(heads.get(position).picture.get(0).url, riv, smallOptions);
			}
			String day = heads.get(position).day;

			tv_event_item_status.setText(day);

			container.addView(jazzItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mViewPager.setObjectForPosition(jazzItem, position);
			return jazzItem;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view recorded for this position by setObjectForPosition, not obj itself.
			container.removeView(mViewPager.findViewFromObject(position));

		}

	}

	class OnAddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_EVENT_CHANGE")) {
				// Waits one second on a Handler tied to the receiving thread, then reloads the
				// first page.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						start = 0;
						NetUtils.getActivityIndexData(ConstantValues.GROUPID, start, mListCallBack);
					}
				}, 1000);

			}
		}
	}

	@Override
	public void onDestroy() {
		// Any error from unregistering is swallowed, so super.onDestroy still runs.
		try {
			context.unregisterReceiver(onAddReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void parseListResult(String result) {

		mEventListDomain = GsonUtils.jsonToBean(result, EventListDomain.class);

		// An unparsable response returns before the try block, so start, the list and the refresh
		// indicator are left as they are.
		if (mEventListDomain == null) {
			return;
		}
		try {
			if (mEventListDomain.result == 1) {

				// Only a first page replaces the header items and clears the rows; later pages
				// only append.
				if (start == 0) {
					eventDatas.clear();
					heads = mEventListDomain.data.head;
					if (heads == null || heads.isEmpty()) {
						heads = new ArrayList<EventListDomain.ContData>();
					}

					setJazzViewPagerToHead();
				}

				eventDatas.addAll(mEventListDomain.data.cont);
				
				// The de-duplicated list replaces eventDatas, which is why the adapter is given
				// the list again below.
				eventDatas = CommonUtil.removeDuplicationWithList(eventDatas);

				mAdapter.setSource(eventDatas);

			} else {
				DialogUtil.getInstance().makeToast(context, mEventListDomain.errmsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Records the load time in seconds under "TIME" plus the group id, whether the result
			// was 1, an error toast, or an exception.
			PreferencesManager manager = PreferencesManager.getInstance();
			manager.setConfigValue("TIME" + ConstantValues.GROUPID,(System.currentTimeMillis() / 1000) + "");
			
			mPullToRefreshListView.onRefreshComplete();
		}

	}

	private void changeRollView(int position) {
		// Ignores positions past the end of heads, and acts only while the manage box is checked.
		if (position <= heads.size() - 1) {
			if (mBox.isChecked()) {
				// Both buttons start gray. They turn white only when memberid is empty or not "1":
				// if day contains the checked character, only tv_zhiding_no turns white, otherwise
				// both do.
				int color = getResources().getColor(R.color.gray_light);
				mTvNoZhiding.setTextColor(color);
				mTvClose.setTextColor(color);
				mTvClose.setBackgroundResource(R.drawable.event_light_bg);
				mTvNoZhiding.setBackgroundResource(R.drawable.event_light_bg);
				EventListDomain.ContData contData = heads.get(position);
				String memberid = contData.memberid;
				if (StringUtils.isEmpty(memberid) || !memberid.equals("1")) {
					color = getResources().getColor(R.color.white);
					if (contData.day.contains("已")) {
						mTvNoZhiding.setTextColor(color);
						mTvNoZhiding.setBackgroundResource(R.drawable.event_btn_bg);
					} else {
						mTvNoZhiding.setTextColor(color);
						mTvClose.setTextColor(color);
						mTvClose.setBackgroundResource(R.drawable.event_btn_bg);
						mTvNoZhiding.setBackgroundResource(R.drawable.event_btn_bg);
					}

				}
				// the text color doubles as the enabled flag checked in onClick
				mTvClose.setTag(mTvClose.getCurrentTextColor());
				mTvNoZhiding.setTag(mTvNoZhiding.getCurrentTextColor());
				mLlBtnLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	private void parseManageResult(String result) {
		BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
		// If the JSON fails to parse, jsonToBean returns null and nothing is done. On success the
		// list is reloaded from offset 0.
		if (baseBean == null) {
			return;
		}
		if (baseBean.result == 1) {
			start = 0;
			NetUtils.getActivityIndexData(ConstantValues.GROUPID, start, mListCallBack);
		} else {
			// A non-1 result shows errmsg as a toast and leaves the list unchanged.
			DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
		}

	}
}
