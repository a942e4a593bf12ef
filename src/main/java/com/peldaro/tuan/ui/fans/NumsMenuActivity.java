/*
 * Shows who has signed up for one event and sends them a reminder text message. initView builds
 * the list with a header of counts and a footer of event details, reminder choices and the message
 * balance, then calls getNumsMenu. getNumsMenu fills these from the server and replaces roll and
 * the adapter with the returned sign-ups. The select-all box and the rows fill the adapter's
 * memberlist, and the send button copies that list so sendMSM can post it with the reminder type
 * taken from flag. duihuan exchanges score for messages and writes the new balance to
 * AppContext.totalSms, the same total PostEventActivity shows.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.NumsMenuAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.Ext1;
import com.peldaro.tuan.domain.NumsMenuDomain;
import com.peldaro.tuan.domain.RollList;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * 报名人数菜单页
 *
 */
public class NumsMenuActivity extends BaseActivity {

	// 基本数据
	private List<RollList> roll;
	/**
	 * Rebuilt in getNumsMenu around the fetched list; its memberlist holds the member ids a send
	 * goes to.
	 */
	private NumsMenuAdapter adapter;
	private NumsMenuDomain mNumsMenudata;
	/**
	 * Copied from the adapter when send is pressed; sendMSM joins it into the request.
	 */
	private List<String> memberlist = new ArrayList<>();
	// 当前报名
	private TextView tv_itemmenu_nums;
	// 评论
	private TextView tv_itemmenu_comment;
	// 分享
	private TextView tv_itemmenu_sharenums;

	// 标题
	private TextView tv_itemnums_title;
	// 活动时间
	private TextView tv_itemnums_eventtime;
	// 活动地点
	private TextView tv_itemnums_site;
	// 报名截止时间
	private TextView tv_itemnums_baomingtime;
	// 提醒选项
	private CheckBox cb_itemnums_allcheck;// 全选框
	private CheckBox cb_itemnums_preday;// 提前1天提醒
	private CheckBox cb_itemnums_prehalf;// 提前半小时提醒
	// 短信/兑换/发送
	private TextView tv_itemnums_msg;
	private TextView tv_duihuan;
	private Button bt_msgtixing_send;
	private ListView lv_numsmenu_list;
	private String activityid;
	/**
	 * Kept at zero or above, and raised by each successful exchange in duihuan.
	 */
	private int smsnums;// 剩余短信条数
	private int rollnums;// 报名人数
	private String timetype;// 提醒时间类型 1-提前1天 2-提前半小时
	/**
	 * Set to 1 or 2 by whichever reminder box was checked last; unchecking a box leaves it
	 * unchanged, so the last choice still holds.
	 */
	private int flag = 1;// 默认提前1天提醒

	/**
	 * 获取报名菜单
	 */
	private void getNumsMenu() {
		// Starts from the shared signed parameters from NetUtils, then adds the group and the
		// event id read from the intent in initView.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", ConstantValues.GROUPID);
		params.put("activityid", activityid);
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params,
				"http://v2.api.tuan.example/index.php?m=activity&c=api_2_6&a=get_roll",
				true, new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						try {
							// A JSONException here is only printed, so the header, footer and list
							// keep what they showed before.
							mNumsMenudata = JSONParser.getData(result, NumsMenuDomain.class);
							Ext1 extdata = mNumsMenudata.getExt1();
							// Without ext1 the header and footer stay unfilled, but the list below
							// is still replaced.
							if (extdata != null) {
								// 报名数
								tv_itemmenu_nums.setText("当前报名：" + extdata.getRoll_count());
								tv_itemmenu_comment.setText("评论：" + extdata.getComment_count() + "条");
								String share = extdata.getShare();
								// An empty or null share count is shown as 0.
								if (StringUtils.isEmpty(share)) {
									share = "0";
								}
								tv_itemmenu_sharenums.setText("分享：" + share + "条");
								tv_itemnums_title.setText("标题：" + getIntent().getStringExtra("title"));
								tv_itemnums_eventtime.setText("活动时间：" + getIntent().getStringExtra("time"));
								tv_itemnums_site.setText("活动地点：" + getIntent().getStringExtra("place"));
								tv_itemnums_baomingtime.setText("报名时间：" + getIntent().getStringExtra("btime"));
								// A negative count from the server is clamped to 0.
								smsnums = mNumsMenudata.getSmsnums() > 0 ? mNumsMenudata.getSmsnums() : 0;
								rollnums = extdata.getRoll_count();
								int cishu = 0;
								// Counts how many times the whole sign-up list can be messaged,
								// e.g. 95 messages and 20 sign-ups give 95 / 20 = 4; with no
								// sign-ups it stays 0 instead of dividing by zero.
								if (rollnums > 0) {
									cishu = smsnums / rollnums;
								}
								tv_itemnums_msg.setText("剩余短信：" + smsnums + "条(可群发" + cishu + "次)");
							}
							// A new adapter replaces the empty one from initView; the select-all
							// listener reads the roll field, so from here on it works on these
							// sign-ups.
							roll = mNumsMenudata.getRoll();
							adapter = new NumsMenuAdapter(context, roll);
							lv_numsmenu_list.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
		case R.id.tv_back:
			finish();
			break;
		case R.id.bt_msgtixing_send:// 发送报名提醒
			// Takes the adapter's own list of selected members, so the selection made in the rows
			// or by select-all is what gets sent.
			memberlist = adapter.memberlist;
			// Nothing is sent when no member is selected.
			if (!memberlist.isEmpty()) {
				// Turns flag into the server's timetype code: 1 for one day before, 2 for half an
				// hour before.
				if (flag == 1) {
					timetype = "1";
				}
				if (flag == 2) {
					timetype = "2";
				}
				sendMSM();
			}

			break;
		case R.id.tv_duihuan:// 短信兑换
			DialogUtil.getInstance().showSmsDialog(context, ConstantValues.TUANSCORE, new DialogUtil.OnEditListener() {
				@Override
				public void onEdit(String key, final String info) {
					duihuan(info);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 短信兑换
	 *
	 * @param info
	 */
	private void duihuan(final String info) {
		// The typed count goes to the server; on success it is parsed again to update the local
		// totals.
		NetUtils.duihuanSms(ConstantValues.GROUPID, info,
				new AbstractNetCallBack(context, true, "兑换中...", new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
						if (baseBean != null) {
							if (baseBean.result == 1) {
								// 成功
								AppContext mAppContext = (AppContext) context.getApplicationContext();
								// Adds the exchanged messages to the balance and stores it in
								// AppContext, where PostEventActivity reads it for its own balance
								// line.
								int sms = Integer.parseInt(info);
								smsnums += sms;
								mAppContext.totalSms = smsnums;
								// 剩余短信
								int cishu = 0;
								// Recomputed as in getNumsMenu with the new balance, e.g. 40
								// messages and 8 sign-ups give 5 sends.
								if (rollnums > 0) {
									cishu = smsnums / rollnums;
								}
								tv_itemnums_msg.setText("剩余短信: " + smsnums + "条 (可群发" + cishu + "次)");
								// 积分更新
								int score = ConstantValues.TUANSCORE;

								// Each message costs 20 points and the score floors at 0, e.g. 100
								// minus 3 × 20 leaves 40, while 100 minus 6 × 20 would be −20 and
								// becomes 0.
								score -= sms * 20;

								if (score <= 0) {
									score = 0;
								}
								ConstantValues.TUANSCORE = score;

								DialogUtil.getInstance().showSucceedDialog(context, "兑换成功",
										ConstantValues.TUANSCORE);
							} else {// 失败
								DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
							}
						}
					}
				}));
	}

	/**
	 * 报名提醒短信
	 */
	private void sendMSM() {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("activityid", activityid);// 活动id
		params.put("groupid", ConstantValues.GROUPID);// 粉丝团id
		params.put("moduleid", "2");
		params.put("timetype", timetype);// 提醒时间类型 1-提前1天 2-提前半小时
		String time = tv_itemnums_baomingtime.getText().toString();
		// 短信内容
		params.put("smscontent", tv_itemnums_title.getText().toString() + "," + tv_itemnums_eventtime.getText()
				.toString() + "," + tv_itemnums_site.getText().toString() + (time.length() == 5 ? "" : "," + time)
				+ "," + ((TextView) findViewById(R.id.tv_itemnums_commitmsg)).getText().toString());
		StringBuffer sb = new StringBuffer();
		// Joins the ids with commas and no trailing comma, e.g. a, b, c become "a,b,c".
		for (int i = 0; i < memberlist.size(); i++) {
			if (i == memberlist.size() - 1) {
				sb.append(memberlist.get(i));
			} else {
				sb.append(memberlist.get(i) + ",");
			}
		}

		params.put("memberlist", sb.toString());// 要发短信的成员名单
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params,
				"http://v2.api.tuan.example/index.php?m=activity&c=api_2_6&a=addsignup",
				true, "发送中...", new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
						if (baseBean != null) {
							if (baseBean.result == 1) {
								// 成功
								DialogUtil.getInstance().makeToast(context, "发送成功");
								// The screen closes only after the server accepts the send; on
								// failure the server's error message is shown and the screen stays
								// open.
								finish();
							} else {// 失败
								DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
							}
						}
					}
				}));
	}

	@Override
	public void initView() {
		View header = LayoutInflater.from(context).inflate(R.layout.item_numsmenu_head, null);
		View footer = LayoutInflater.from(context).inflate(R.layout.item_numsmenu_foot, null);
		lv_numsmenu_list = (ListView) findViewById(R.id.lv_numsmenu_list);
		// Header and footer are added before setAdapter, the order ListView requires on older
		// Android versions.
		lv_numsmenu_list.addHeaderView(header);
		lv_numsmenu_list.addFooterView(footer);
		// head
		// 当前报名
		tv_itemmenu_nums = (TextView) header.findViewById(R.id.tv_itemmenu_nums);
		// 评论
		tv_itemmenu_comment = (TextView) header.findViewById(R.id.tv_itemmenu_comment);
		// 分享
		tv_itemmenu_sharenums = (TextView) header.findViewById(R.id.tv_itemmenu_sharenums);
		// footer
		// 标题
		tv_itemnums_title = (TextView) footer.findViewById(R.id.tv_itemnums_title);
		// 活动时间
		tv_itemnums_eventtime = (TextView) footer.findViewById(R.id.tv_itemnums_eventtime);
		// 活动地点
		tv_itemnums_site = (TextView) footer.findViewById(R.id.tv_itemnums_site);
		// 报名截止时间
		tv_itemnums_baomingtime = (TextView) footer.findViewById(R.id.tv_itemnums_baomingtime);

		// 短信
		tv_itemnums_msg = (TextView) footer.findViewById(R.id.tv_itemnums_msg);
		// 兑换
		tv_duihuan = (TextView) footer.findViewById(R.id.tv_duihuan);
		// 发送提醒
		bt_msgtixing_send = (Button) findViewById(R.id.bt_msgtixing_send);
		// 全选框
		cb_itemnums_allcheck = (CheckBox) footer.findViewById(R.id.cb_itemnums_allcheck);
		// 提前1天提醒
		cb_itemnums_preday = (CheckBox) footer.findViewById(R.id.cb_itemnums_preday);
		// 提前半小时提醒
		cb_itemnums_prehalf = (CheckBox) footer.findViewById(R.id.cb_itemnums_prehalf);

		// An empty list and adapter are set at once, so the header and footer show while
		// getNumsMenu is still loading.
		roll = new ArrayList<>();
		memberlist = new ArrayList<>();
		adapter = new NumsMenuAdapter(context, roll);
		lv_numsmenu_list.setAdapter(adapter);
		// The event id must be read before getNumsMenu, which sends it.
		activityid = getIntent().getStringExtra("activityid");
		getNumsMenu();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_numsmenu;
	}

	@Override
	public void setListener() {
		// 全选框监听
		cb_itemnums_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all sets the rows' checked flags and the adapter's list of selected
				// members; the adapter is redrawn to show them.
				if (roll != null) {
					adapter.memberlist.clear();
					for (RollList rollItem : roll) {
						rollItem.setIschecked(isChecked);
						if (isChecked) {
							adapter.memberlist.add(rollItem.getMemberid());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// 给lv添加点击，跳转到报名名单页面
		lv_numsmenu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳过header
				if (position > 0) {
					Intent intent = new Intent(context, BaoMingMingDanActivity.class);
					intent.putExtra("nick", roll.get(position - 1).getNick());
					intent.putExtra("tel", roll.get(position - 1).getMobile());
					intent.putExtra("email", roll.get(position - 1).getEmail());
					intent.putExtra("headface", roll.get(position - 1).getHeadface());
					startActivity(intent);
				}
			}
		});

		cb_itemnums_preday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one reminder box unchecks the other.
				if (isChecked) {
					flag = 1;
					cb_itemnums_prehalf.setChecked(false);
				}
			}
		});
		cb_itemnums_prehalf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flag = 2;
					cb_itemnums_preday.setChecked(false);
				}
			}
		});
		// The screen itself handles these clicks in onClick.
		bt_msgtixing_send.setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
	}

}
