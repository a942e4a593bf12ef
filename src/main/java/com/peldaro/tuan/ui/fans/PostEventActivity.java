/*
 * Screen for starting a new event, showing one of two forms in rl_huodong_layout: a normal event
 * or a qianglou event. initView picks the first form from the intent extra, or keeps the form the
 * fragment manager restored after a recreation. initSetting or setShowFragment then records that
 * form in callback and its kind in type. The preview and launch buttons pass the press to the form
 * through callback.onCallBack. The balance line divides AppContext.totalSms by
 * ConstantValues.TUANUSER, and duihuan exchanges score for messages and updates that shared total.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.Callback;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

public class PostEventActivity extends FragmentActivity implements View.OnClickListener {
	public Context context;
	private Button btnBack;
	private NormalEventFragment mNormalFragment;// 一般活动布局
	private QiangLouEventFragment mQiangLouFragment;// 抢楼布局

	private Button btn_normal;// 一般活动按钮
	private Button btn_qianglou;// 抢楼活动按钮
	private Button btn_yulan;// 预览按钮
	private Button btn_faqi;// 发起按钮

	private FragmentManager mFragmentManager;
	/**
	 * Points at the form now shown, so the preview and launch clicks reach it.
	 */
	private Callback callback;// 回调接口
	/**
	 * Sent along with each preview or launch press.
	 */
	private int type = 0;// 0-normal event 1-qianglou event
	private TextView tv_remainSms;
	private TextView tv_duihuan;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = PostEventActivity.this;
		initView();
		MobclickAgent.updateOnlineConfig(this);// 友盟
	}

	public void initView() {
		setContentView(R.layout.activity_postevent);
		btnBack = (Button) findViewById(R.id.btn_postevent_back);

		btn_normal = (Button) findViewById(R.id.btn_normal);
		btn_qianglou = (Button) findViewById(R.id.btn_qianglou);
		btn_yulan = (Button) findViewById(R.id.btn_yulan);
		btn_faqi = (Button) findViewById(R.id.btn_faqi);
		tv_remainSms = (TextView) findViewById(R.id.tv_remainSms);
		tv_duihuan = (TextView) findViewById(R.id.tv_duihuan);
		mAppContext = (AppContext) context.getApplicationContext();
		int remainSms = 0;
		if (ConstantValues.TUANUSER > 0) {
			// How many times the balance covers the whole group, e.g. 50 messages and 12 members
			// give 4; with TUANUSER at 0 it stays 0 instead of dividing by zero.
			remainSms = mAppContext.totalSms / ConstantValues.TUANUSER;
		}
		tv_remainSms.setText("剩余短信: " + mAppContext.totalSms + "条 (可群发" + remainSms + "次)");
		// An extra of 1 opens the qianglou form first. Any other value, or no extra at all, opens
		// the normal form. After a recreation the form the fragment manager put back decides.
		int eventType = getIntent().getIntExtra("type", 0);
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.rl_huodong_layout);
		if (shown != null) {
			eventType = shown instanceof QiangLouEventFragment ? 1 : 0;
		}
		if (eventType == 1) {
			btn_qianglou.setBackground(getResources().getDrawable(R.drawable.corner_bg11));
			btn_qianglou.setTextColor(Color.parseColor("#ffffff"));
			btn_normal.setBackgroundColor(Color.parseColor("#00000000"));
			btn_normal.setTextColor(Color.parseColor("#00C78C"));
			initSetting(1);
		} else {
			btn_normal.setBackground(getResources().getDrawable(R.drawable.corner_bg11));
			btn_normal.setTextColor(Color.parseColor("#ffffff"));
			btn_qianglou.setBackgroundColor(Color.parseColor("#00000000"));
			btn_qianglou.setTextColor(Color.parseColor("#00C78C"));

			initSetting(0);
		}

		btnBack.setOnClickListener(this);
		btn_normal.setOnClickListener(this);
		btn_qianglou.setOnClickListener(this);

		btn_yulan.setOnClickListener(this);
		btn_faqi.setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
	}

	private void initSetting(int type) {
		mFragmentManager = getSupportFragmentManager();
		// A form put back by the fragment manager after a recreation is kept, with what was
		// entered, instead of adding a new form over it.
		Fragment shown = mFragmentManager.findFragmentById(R.id.rl_huodong_layout);
		// Keeping the restored form in the fields also lets hideFragments remove it on the next
		// switch.
		if (shown instanceof NormalEventFragment) {
			mNormalFragment = (NormalEventFragment) shown;
			callback = mNormalFragment;
		} else if (shown instanceof QiangLouEventFragment) {
			mQiangLouFragment = (QiangLouEventFragment) shown;
			callback = mQiangLouFragment;
			// The restored normal case needs no change here, since type starts at 0.
			this.type = 1;
		} else {
			// With nothing restored, the type chosen in initView decides the form.
			setShowFragment(type);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_postevent_back:// 返回键
			finish();
			break;

		case R.id.btn_faqi:// 发起
			// "2" stands for launch and "1" for preview, as the case labels show.
			callback.onCallBack("2", type);
			break;
		case R.id.btn_yulan:// 预览
			callback.onCallBack("1", type);
			break;
		case R.id.btn_normal:// 一般活动
			btn_normal.setBackground(getResources().getDrawable(R.drawable.corner_bg11));
			btn_normal.setTextColor(Color.parseColor("#ffffff"));
			btn_qianglou.setBackgroundColor(Color.parseColor("#00000000"));
			btn_qianglou.setTextColor(Color.parseColor("#00C78C"));
			// Each switch builds a new form, so what was typed into the old one is dropped.
			setShowFragment(0);
			break;
		case R.id.btn_qianglou:
			btn_qianglou.setBackground(getResources().getDrawable(R.drawable.corner_bg11));
			btn_qianglou.setTextColor(Color.parseColor("#ffffff"));
			btn_normal.setBackgroundColor(Color.parseColor("#00000000"));
			btn_normal.setTextColor(Color.parseColor("#00C78C"));
			setShowFragment(1);
			break;
		case R.id.tv_duihuan:// 兑换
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
		NetUtils.duihuanSms(ConstantValues.GROUPID, info,
				new AbstractNetCallBack(context, true, "兑换中...", new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
						if (baseBean != null) {
							if (baseBean.result == 1) {
								// 成功
								int sms = Integer.parseInt(info);
								int total = mAppContext.totalSms;
								total += sms;
								mAppContext.totalSms = total;
								// 剩余短信
								int remainSms = 0;
								if (ConstantValues.TUANUSER > 0) {
									// Same division as in initView, redone with the new total.
									remainSms = mAppContext.totalSms / ConstantValues.TUANUSER;
								}
								tv_remainSms.setText("剩余短信: " + total + "条 (可群发" + remainSms + "次)");
								// 积分更新
								int score = ConstantValues.TUANSCORE;

								// Costs 20 points per message with a floor of 0, e.g. 60 minus 2 ×
								// 20 leaves 20.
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
	 * 设置显示的Fragment
	 * 
	 * @param index
	 */
	private void setShowFragment(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 移除所有Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:// normal
			mNormalFragment = new NormalEventFragment();
			transaction.add(R.id.rl_huodong_layout, mNormalFragment);
			type = 0;
			callback = mNormalFragment;
			break;
		case 1:// qianglou
			mQiangLouFragment = new QiangLouEventFragment();
			transaction.add(R.id.rl_huodong_layout, mQiangLouFragment);
			type = 1;
			callback = mQiangLouFragment;
			break;
		}
		// commitAllowingStateLoss still commits after the activity state was saved, at the cost
		// that this switch may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 移除所有Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip a form that was never created or restored.
		if (mNormalFragment != null) {
			transaction.remove(mNormalFragment);
		}
		if (mQiangLouFragment != null) {
			transaction.remove(mQiangLouFragment);
		}
	}
}
