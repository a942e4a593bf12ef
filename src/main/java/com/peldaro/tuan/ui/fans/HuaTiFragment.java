/*
 * Shows a paged, pull-to-refresh list of the current group's topics, split into a pinned list
 * shown under an optional header row and a normal list. initView inflates the layout and header
 * and binds the adapter to both lists. initData wires the listeners, loads the first page with a
 * progress dialog, and registers a broadcast receiver that reloads from the beginning. The shared
 * `start` offset drives paging: pull-down resets it to 0, pull-up adds 10, and a failed request or
 * an empty later page rolls it back by 10. Admins can switch to manage mode, select a pinned row
 * and cancel its pin through the header, which then reloads the list.
 */
package com.peldaro.tuan.ui.fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.HuaTiListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.HuaTiDomain;
import com.peldaro.tuan.domain.HuaTiList;
import com.peldaro.tuan.domain.PageBeanObject;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 话题主页
 */
public class HuaTiFragment extends BaseFragment 
{
	private ListView lv_huati_list;
	private List<HuaTiList> top = new ArrayList<HuaTiList>(); // 最上面的置顶列表
	private List<HuaTiList> list = new ArrayList<HuaTiList>(); // 正常的话题列表
	private HuaTiListAdapter adapter;
	private PullToRefreshListView ptrlv_huati;
	private PageBeanObject<HuaTiDomain> pagebeanobject;
	/**
	 * Offset sent as "start"; it moves in steps of 10 and is read by parseTopicList to decide
	 * between replacing and appending.
	 */
	public int start = 0;
	private ImageView iv_topic_write;
	private CheckBox cb_huati_guanli;
	private View headerView;
	private TextView tv_zhiding;
	/**
	 * Read once from ConstantValues.GROUPID and sent with every request and detail intent.
	 */
	private String groupid;
	/**
	 * Id of the pinned topic last sent to the cancel-pin request.
	 */
	private String huatiid;
	
	@Override
	public View initView(LayoutInflater inflater)
	{
		view = inflater.inflate(R.layout.fragment_huati, null);
		groupid = ConstantValues.GROUPID;
		// The header is inflated once and then attached or detached on each first-page load, so
		// tv_zhiding keeps pointing at the same view.
		headerView = inflater.inflate(R.layout.item_huatilistfirst, null);
		tv_zhiding = (TextView) headerView.findViewById(R.id.tv_huatifirst_zhiding);

		findView();
		pagebeanobject = new PageBeanObject<HuaTiDomain>();
		// The adapter receives the current list objects; parseTopicList later assigns new objects
		// to top and list, so it must call setSource to hand them over.
		adapter = new HuaTiListAdapter(context, top, list, this);
		lv_huati_list.setAdapter(adapter);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		setListener();
		start = 0;

		getHuaTiList(true);// 获取话题列表数据
		// Any broadcast with this action reloads from offset 0; onDestroy unregisters the
		// receiver.
		context.registerReceiver(onHuatiChangeReceiver, 
				new IntentFilter("com.peldaro.tuan.RECEIVER_HUATI_CHANGE"));
		
		// With these flags, image loading pauses during a fling but not during a touch scroll.
		ptrlv_huati.setOnScrollListener(new PauseOnScrollListener(imageLoader,false,true));
	}

	@Override
	public void onResume()
	{
		// iv_topic_write belongs to the host activity, so it is shown only while this fragment is
		// visible, a member id is set and ConstantValues.ISCHECK is true.
		if (isVisible()) 
		{
			if ((AppContext.memberId != 0) && (ConstantValues.ISCHECK))
			{
				iv_topic_write.setVisibility(View.VISIBLE);
			} else {
				iv_topic_write.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	/**
	 * 获取话题列表数据
	 */
	public void getHuaTiList(final boolean isShowProgress) 
	{
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid);
		params.put("start", start + "");
		
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, 
				"http://v2.api.example/index.php?m=topic&c=api_2_6&a=topiclist", isShowProgress, new SuccessListener() 
				{
					@Override
					public void onSuccessDataBack(String url, String result) 
					{
						// The success callback handles only responses for the topic-list URL.
						if ("http://v2.api.example/index.php?m=topic&c=api_2_6&a=topiclist".equals(url))
						{
							parseTopicList(result);
							ptrlv_huati.onRefreshComplete();
							PreferencesManager config = PreferencesManager.getInstance();
							// Stores the time of the last successful load, in whole seconds, under
							// "TIME" plus the group id.
							long time = System.currentTimeMillis() / 1000;
							config.setConfigValue("TIME" + groupid, time + "");
						}
					}
				},
				new ErrorListener() 
				{
					@Override
					public void onErrorBack() 
					{
						// Undoes pullUp's +10 so the next pull-up asks for the same page again,
						// e.g. a failed request at 20 returns to 10, while 0 stays 0.
						start = (start >0) ? (start - 10) : start;
						ptrlv_huati.onRefreshComplete();
					}
				}));

	}

	/**
	 * 解析话题列表数据
	 * 
	 * @param json
	 */
	private void parseTopicList(String json) 
	{
		try
		{
			pagebeanobject = JSONParser.getPageBeanObject(json,
					new TypeToken<PageBeanObject<HuaTiDomain>>(){}.getType());
			if (pagebeanobject.getResult() == 1) 
			{
				HuaTiDomain data = pagebeanobject.getData();
				if (data != null) 
				{
					// Offset 0 means a first load or a refresh, so both lists are replaced rather
					// than extended.
					if (start == 0) 
					{
						// This empties the old list objects, which the adapter still holds until
						// setSource runs.
						top.clear();
						list.clear();
						
						top = data.getTop() != null ? data.getTop() : new ArrayList<HuaTiList>();
						// The code treats one header as always present, so a count above one means
						// headerView is attached.
						if (lv_huati_list.getHeaderViewsCount() > 1) 
						{
							lv_huati_list.removeHeaderView(headerView);
						}
						if (top != null && !top.isEmpty())
						{
							lv_huati_list.addHeaderView(headerView);
						}
						list = data.getList() != null ? data.getList() : new ArrayList<HuaTiList>();
					} 
					else 
					{
						// An empty later page shows a toast, undoes the offset step and returns
						// without touching the adapter.
						if (data.getList() == null || data.getList().isEmpty()) 
						{
							DialogUtil.getInstance().makeToast(context, "暂无话题");
							start -= 10;
							return;
						}
						list.addAll(data.getList());
					}
					// The normal list goes through CommonUtil.removeDuplicationWithList after both
					// a replace and an append; the result becomes the list before both lists reach
					// the adapter.
					list = CommonUtil.removeDuplicationWithList(list);
					adapter.setSource(top, list);
				}
			}
			else
			{
				DialogUtil.getInstance().makeToast(context,
						pagebeanobject.errmsg);
			}

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * 设置监听
	 */
	private void setListener() 
	{
		ptrlv_huati.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				pullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				pullUp();
			}

		});

		ptrlv_huati.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Click positions count the list's own leading header, so subtracting 1 gives the
				// index past it.
				position -= 1;
				if (position >= 0) 
				{
					// In manage mode only the pinned header and the pinned rows react, and only
					// while headerView is attached.
					if (cb_huati_guanli.isChecked()) 
					{
						if (lv_huati_list.getHeaderViewsCount() > 1)
						{
							// The second decrement skips headerView: -1 means the header itself
							// was tapped. For example, raw position 3 becomes 1 and selects
							// top[1].
							if (--position < 0) 
							{
								deleteZhiDing();
							} 
							else 
							{
								if (position < top.size()) 
								{
									adapter.setSelectPosition(position);
								}
							}
						}
					} 
					else 
					{
						String huatiId = null;
						boolean istop = false;
						if (!top.isEmpty())
						{
							// headerView is attached whenever top is non-empty, so -1 here is a
							// tap on the header, which is ignored outside manage mode.
							if (--position < 0) 
							{
								return;
							} 
							else 
							{
								if (position < top.size()) 
								{
									istop = true;
									huatiId = top.get(position).getId();
								} 
								else 
								{
									if (list.isEmpty()) 
									{
										return;
									}
									// Rows after the pinned ones map into list, e.g. with two
									// pinned topics raw position 5 becomes 3 and then list index
									// 1.
									position = position - top.size();
									huatiId = list.get(position).getId();
								}
							}

						} 
						else
						{
							if (list.isEmpty()) 
							{
								return;
							} 
							else 
							{
								// Without pinned topics there is no headerView, so the position
								// after the first decrement indexes list directly.
								huatiId = list.get(position)
										.getId();
							}
						}
						
						// Opens the detail screen with the topic id, the group id and whether the
						// topic is pinned.
						Intent intent = new Intent(context,HuaTiContentActivity.class);
						intent.putExtra("huatiid", huatiId);
						intent.putExtra("groupid", groupid);
						intent.putExtra("istop", istop);
						startActivity(intent);
					}
				}
			}

		});

		iv_topic_write.setOnClickListener(this);
		cb_huati_guanli.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.iv_tuan_topic_write:
			Intent intent = new Intent(context, SendHuatiActivity.class);
			startActivity(intent);
			break;
		case R.id.cb_huati_guanli:
			onClickManage();
			break;
		}
	}
	

	/**
	 * Checked enters adapter state 1, relabels the header and slides it 50dp right over 100ms,
	 * keeping it there through fillAfter. Unchecked returns to state 0 and clears the animation,
	 * and the final notify redraws the rows for the new state.
	 */
	private void onClickManage() 
	{
		if (cb_huati_guanli.isChecked()) 
		{
			cb_huati_guanli.setBackgroundResource(R.drawable.quxiaoguanli);
			adapter.setState(1);
			tv_zhiding.setText("取消置顶");
			Animation animation = new TranslateAnimation(CommonUtil.dip2px(context, 0),
					CommonUtil.dip2px(context, 50), 0, 0);
			animation.setDuration(100);
			animation.setFillAfter(true);
			animation.setInterpolator(new LinearInterpolator());
			headerView.startAnimation(animation);
		} 
		else 
		{
			cb_huati_guanli.setBackgroundResource(R.drawable.zhiding_guanli);
			adapter.setState(0);
			tv_zhiding.setText("置顶");
			headerView.clearAnimation();
		}
		adapter.notifyDataSetChanged();
	}

	private void findView() 
	{
		// The write button is in the activity's layout, not the fragment's view, so it is looked
		// up through getActivity().
		iv_topic_write = (ImageView) getActivity().findViewById(R.id.iv_tuan_topic_write);
		ptrlv_huati = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
		cb_huati_guanli = (CheckBox) view.findViewById(R.id.cb_huati_guanli);
		lv_huati_list = ptrlv_huati.getRefreshableView();

		// The manage checkbox is shown only when ConstantValues.ISADMIN is set.
		if (ConstantValues.ISADMIN)
		{
			cb_huati_guanli.setVisibility(View.VISIBLE);
		}else{
			cb_huati_guanli.setVisibility(View.GONE);
		}

	}

	private void pullDown() 
	{
		start = 0;
		getHuaTiList(false);
	}

	private void pullUp()
	{
		// Each page is 10 topics further on; failures undo this step elsewhere.
		start += 10;
		getHuaTiList(false);
	}

	// 删除置顶操作
	private void deleteZhiDing() 
	{
		// A selection past the last pinned row returns without sending a request.
		int position = adapter.getSelectPosition();
		if(position > top.size() - 1){
			return;
		}
		huatiid = top.get(adapter.getSelectPosition()).getId();
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid+"");
		params.put("topicid", huatiid+"");
		params.put("memberid", AppContext.memberId+"");
		
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(context, params,
						"http://v2.api.example/index.php?m=topic&c=api_2_6&a=cancel_stick",
						new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						BaseBean bean = GsonUtils
								.jsonToBean(result, BaseBean.class);
						if (bean != null)
						{
							if (bean.result == 1)
							{
								DialogUtil.getInstance().makeToast(context, "取消置顶成功");
								// After a successful cancel, the list reloads from offset 0 so the
								// header and pinned rows are rebuilt.
								pullDown();
							} else 
							{
								DialogUtil.getInstance().makeToast(context,
										bean.errmsg);
							}
						}
					}
				}));
	}
	
	private OnHuatiChangeReceiver onHuatiChangeReceiver = new OnHuatiChangeReceiver();
	class OnHuatiChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_HUATI_CHANGE"))
			{
				pullDown();
			}
		}
	}
	
	@Override
	public void onDestroy() 
	{
		try 
		{
			// Failures are swallowed, e.g. the IllegalArgumentException thrown when the receiver
			// was never registered because initData did not run.
			context.unregisterReceiver(onHuatiChangeReceiver);
		} catch (Exception e) {}
		
		super.onDestroy();
	}
}
