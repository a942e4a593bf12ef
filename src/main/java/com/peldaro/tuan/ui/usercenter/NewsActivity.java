package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ApiConstant;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.CommentAdapter;
import com.peldaro.tuan.adapter.FansBaseAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.beans.InfoGetMessage;
import com.peldaro.tuan.beans.InfoSystemMsg;
import com.peldaro.tuan.beans.UnreadMsg;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：“回复我的”（InfoGetMessage，CommentAdapter，点一行进入被回复的话题/活动）和
 * “系统通知”（InfoSystemMsg，点一行进入 ReplyDetailActivity）两个列表，每页10条，两个入口上显示未读数。
 * 打开一条未读的消息时标为已读（NetUtils.readMessage），并清掉 ME 的消息数。
 */
public class NewsActivity extends BaseUserCenterActivity implements View.OnClickListener {

	/** message_show 的 type：回复我的 */
	private static final String TYPE_REPLY = "2";
	/** message_show 的 type：系统通知 */
	private static final String TYPE_SYSTEM = "1";

	private Context context;
	private RelativeLayout rlXiaoxi, rlXitong; //回复我的、系统通知两个入口
	private TextView tvReceiveNum, tvXitongNum; //未读数
	private PullToRefreshListView listView;
	private ListView refreshableView;

	private String type = TYPE_REPLY; //当前显示的列表
	/**
	 * These are the offsets of the next page to request, one per list. They move in steps of 10,
	 * the page size sent as limit.
	 */
	private int replyStart = 0, systemStart = 0;
	private List<InfoGetMessage.Data> replyData = new ArrayList<InfoGetMessage.Data>();
	private List<InfoSystemMsg.Data> systemData = new ArrayList<InfoSystemMsg.Data>();
	private CommentAdapter replyAdapter;
	private SystemMsgAdapter systemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		context = this;
		initView();
		getUnreadNum();
		// The flag is true only here and on the first switch to system notices. Pulls pass false.
		getMessage(true);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("消息");
		findViewById(R.id.iv_back).setOnClickListener(this);
		rlXiaoxi = (RelativeLayout) findViewById(R.id.rl_xiaoxi);
		rlXitong = (RelativeLayout) findViewById(R.id.rl_xitong);
		tvReceiveNum = (TextView) findViewById(R.id.tv_receiveNum);
		tvXitongNum = (TextView) findViewById(R.id.tv_xitong_num);
		rlXiaoxi.setOnClickListener(this);
		rlXitong.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.ptr_listview);
		refreshableView = listView.getRefreshableView();
		refreshableView.setEmptyView(findViewById(R.id.no_message));
		// Marks an unread reply as read before opening its topic or event. The reply count updates
		// only after the server confirms.
		replyAdapter = new CommentAdapter(context, replyData) {
			@Override
			protected void goHuatiOrHuodong(Object object) {
				final InfoGetMessage.Data data = (InfoGetMessage.Data) object;
				if ("0".equals(data.isread)) {
					readMessage(data.messageid, new Runnable() {
						@Override
						public void run() {
							data.isread = "1";
							showReplyNum();
						}
					});
				}
				// The target opens at once, without waiting for the read request.
				super.goHuatiOrHuodong(object);
			}
		};
		systemAdapter = new SystemMsgAdapter();

		//下拉刷新，上拉加载下一页
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (type.equals(TYPE_REPLY)) {
					// The list is cleared and the adapter notified first, so old rows don't show
					// while offset 0 is fetched.
					replyData.clear();
					replyAdapter.notifyDataSetChanged();
					replyStart = 0;
				} else {
					systemData.clear();
					systemAdapter.notifyDataSetChanged();
					systemStart = 0;
				}
				// A pull-down also refreshes the system-notice count, whichever list is shown.
				getUnreadNum();
				getMessage(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (type.equals(TYPE_REPLY)) {
					// The offset is advanced before the request. If the page comes back empty or
					// the request fails, getMessage steps it back. Example: at 20, a pull asks for
					// 30; an empty reply returns it to 20, so the next pull asks for 30 again.
					replyStart += 10;
				} else {
					systemStart += 10;
				}
				getMessage(false);
			}
		});
		showList(TYPE_REPLY);
	}

	/**
	 * 切换显示的列表，第一次显示时加载
	 */
	private void showList(String listType) {
		// This only swaps the tab colours and the adapter. onClick loads the system list when it
		// is still empty.
		type = listType;
		boolean reply = type.equals(TYPE_REPLY);
		rlXiaoxi.setBackgroundColor(reply ? 0xffffffff : 0xffeeeeee);
		rlXitong.setBackgroundColor(reply ? 0xffeeeeee : 0xffffffff);
		refreshableView.setAdapter(reply ? replyAdapter : systemAdapter);
	}

	/**
	 * 未读数：系统通知（no_read1）加上带报名信息的通知（no_read4，ReplyDetailActivity 的 type 4）
	 */
	private void getUnreadNum() {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("memberid", AppContext.memberId + "");
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, params,
				ApiConstant.UNREAD_MSG, new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				UnreadMsg unreadMsg = GsonUtils.jsonToBean(result, UnreadMsg.class);
				if (unreadMsg != null && unreadMsg.result == 1 && unreadMsg.data != null) {
					// NumberUtils.toInt gives 0 for a missing or non-numeric field, so either part
					// may be absent. Example: no_read1 "3" plus no_read4 "2" shows 5.
					showNum(tvXitongNum, NumberUtils.toInt(unreadMsg.data.no_read1) + NumberUtils.toInt(unreadMsg.data.no_read4));
				}
			}
		}));
	}

	/** 数字为0时不显示 */
	private void showNum(TextView tv, int num) {
		tv.setText(num + "");
		tv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/** 已加载的“回复我的”里未读的条数 */
	private void showReplyNum() {
		// Counts only the pages loaded so far, not the server's total.
		int num = 0;
		for (InfoGetMessage.Data data : replyData) {
			if ("0".equals(data.isread)) {
				num++;
			}
		}
		showNum(tvReceiveNum, num);
	}

	//获取当前列表的一页消息
	private void getMessage(boolean flag) {
		// The type is captured so a reply lands in the list that was current when the request went
		// out, even if the user switches tabs meanwhile.
		final String listType = type;
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("type", listType);
		params.put("start", (listType.equals(TYPE_REPLY) ? replyStart : systemStart) + "");
		// limit must stay equal to the step of 10 used for the offsets.
		params.put("limit", "10");
		params.put("memberid", AppContext.memberId + "");
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, params,
				ApiConstant.MESSAGE_LIST, flag, new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				if (listType.equals(TYPE_REPLY)) {
					InfoGetMessage info = GsonUtils.jsonToBean(result, InfoGetMessage.class);
					if (info != null) {
						if (info.result == 1) {
							if (info.data.isEmpty()) {
								// The offset never goes below 0.
								replyStart = replyStart > 0 ? replyStart - 10 : replyStart; //没有下一页了
							}
							replyData.addAll(info.data);
							// The field is reassigned to the returned list, which is why it is
							// handed to the adapter again below.
							replyData = CommonUtil.removeDuplicationWithList(replyData);
						} else {
							DialogUtil.getInstance().makeToast(context, info.errmsg);
						}
						replyAdapter.setSource(replyData);
						showReplyNum();
					}
				} else {
					InfoSystemMsg info = GsonUtils.jsonToBean(result, InfoSystemMsg.class);
					if (info != null) {
						if (info.result == 1) {
							if (info.data.isEmpty()) {
								systemStart = systemStart > 0 ? systemStart - 10 : systemStart;
							}
							systemData.addAll(info.data);
							systemData = CommonUtil.removeDuplicationWithList(systemData);
						} else {
							DialogUtil.getInstance().makeToast(context, info.errmsg);
						}
						systemAdapter.setList(systemData);
					}
				}
				// This runs on every success path, including a null parse, so the pull indicator
				// always stops.
				listView.onRefreshComplete();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorBack() {
				if (listType.equals(TYPE_REPLY)) {
					replyStart = replyStart > 0 ? replyStart - 10 : replyStart;
				} else {
					systemStart = systemStart > 0 ? systemStart - 10 : systemStart;
				}
				listView.onRefreshComplete();
			}
		}));
	}

	/**
	 * 打开一条系统通知：未读的先标为已读，清掉 ME 的消息数
	 */
	private void openSystemMsg(final InfoSystemMsg.Data data) {
		if ("0".equals(data.isread)) {
			readMessage(data.messageid, new Runnable() {
				@Override
				public void run() {
					data.isread = "1";
					systemAdapter.notifyDataSetChanged();
					// Recounts from the server rather than subtracting locally, because the badge
					// sums two kinds of notice.
					getUnreadNum();
				}
			});
		}
		Intent intent = new Intent(this, ReplyDetailActivity.class);
		intent.putExtra("DATA", data);
		startActivity(intent);
	}

	/**
	 * 标为已读（成功后执行 onRead），ME 的消息数减一
	 */
	private void readMessage(String messageid, final Runnable onRead) {
		NetUtils.readMessage(messageid, new AbstractNetCallBack(this, new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
				if (baseBean != null && baseBean.result == 1) {
					onRead.run();
				}
			}
		}));
		String me = PreferencesManager.getInstance().getConfigValue("ME");
		// The local count drops right away, before the server answers, and never below 0. "3"
		// becomes "2", and "0" or a non-numeric value becomes "0".
		PreferencesManager.getInstance().setConfigValue("ME", String.valueOf(Math.max(NumberUtils.toInt(me) - 1, 0)));
		// MeFragment listens for this broadcast to redraw its badge.
		sendBroadcast(new Intent(ConstantValues.RECEIVER_MESSAGE_REFRESH));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.rl_xiaoxi) {
			showList(TYPE_REPLY);
		} else if (v.getId() == R.id.rl_xitong) {
			showList(TYPE_SYSTEM);
			if (systemData.isEmpty()) {
				// Only the first switch loads. Later switches show the rows already held.
				getMessage(true);
			}
		}
	}

	/**
	 * 系统通知列表：标题、内容、时间，未读的有红点
	 */
	private class SystemMsgAdapter extends FansBaseAdapter<InfoSystemMsg.Data> {

		SystemMsgAdapter() {
			super(NewsActivity.this, systemData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
				holder.unreadDot = convertView.findViewById(R.id.unread_dot);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final InfoSystemMsg.Data data = list.get(position);
			// INVISIBLE keeps the dot's space, so read and unread rows line up.
			holder.unreadDot.setVisibility("0".equals(data.isread) ? View.VISIBLE : View.INVISIBLE);
			holder.tvTitle.setText(data.title);
			holder.tvContent.setText(data.con);
			holder.tvTime.setText(DataUtils.formatDate(data.createtime, "MM月dd日 HH:mm"));
			// The listener is set on every bind because rows are recycled, and it must point at
			// the item now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSystemMsg(data);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			View unreadDot;
			TextView tvTitle, tvContent, tvTime;
		}
	}
}
