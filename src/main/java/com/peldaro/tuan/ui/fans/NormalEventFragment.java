/*
 * Builds a form for creating an event, or for editing one when the hosting activity's intent
 * carries an event under "data". The form covers title, times, location, sign-up fields, contact,
 * audience, pinning, scheduled publishing, reminders and a photo grid. initData wires the
 * listeners and preloads an edited event, and onClick keeps linked checkboxes consistent and
 * mirrors choices into summary text views. The host calls onCallBack, which validates required
 * fields and then either opens a preview or calls launchEvent. launchEvent prepares one file per
 * picture, sendHuoDongImg uploads them in three parallel chains that fill imgSparseArray, and once
 * every file has a URL sendhuodong posts the whole form. The static ConstantValues.mImageSize
 * tracks the picture count and is reset to zero on destroy.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.Callback;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.EventOneDomain;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonAlert;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class NormalEventFragment extends BaseFragment implements Callback {

	private GridView gv;
	private Gridadapter gridadapter;
	/**
	 * Picked pictures in display order. Entries starting with "http" are remote URLs taken from an
	 * edited event; anything else is a local file path. The grid and launchEvent both branch on
	 * that prefix.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	// 控件
	private EditText edTitle, ed_other_num, et_postevent_description;
	private TextView tvStart;// 活动开始时间
	private TextView tv_dingshitime;
	private TextView tvEnd, tvBaomingStart, tvBaomingEnd, tvCollection,tv_biaoti,
			tv_tijianxinxi,tv_didian,tv_baomingshijian,tv_huodongshijian;
	private CheckBox cbXianshang, cbQita; // 线上/其他地址
	private CheckBox cbXingming, cbDianhua, cbXingbie, cbYouxiang;// 姓名、电话、性别、邮箱
	private CheckBox cbPhoto, cbJintuanyuan, cbJingugan;// 参与照片，仅组团员，仅关注者
	private CheckBox cb_senMessage, aheadOneDay, aheadOneHour;// 提前一天，提前一小时
	private CheckBox cbZiji, cb_other_contact;// 仅自己，其他联系人
	private CheckBox cb_zhiding,cb_dingshi; //置顶，定时发布
	private EditText et_other_contact; // 联系人
	/**
	 * Upload results keyed by each picture's index in ImgFilelist, so uploads that finish out of
	 * order still rebuild the picture list in order. sendhuodong clears it after use.
	 */
	private SparseArray<String> imgSparseArray = new SparseArray<String>();
	/**
	 * Files to upload, index-aligned with images. onDestroy also uses it to find the directory of
	 * prepared copies and delete it.
	 */
	private List<File> ImgFilelist = new ArrayList<File>();
	/**
	 * Set by launchEvent so that a second trigger during an upload is ignored. It is cleared by
	 * sendhuodong before its post and by any upload failure.
	 */
	private boolean mIsUpload; //true: 正在上传图片，false: 上传完成/上传失败/或者无图模式
	private AppContext mAppContext;
	
	/**
	 * Null in create mode. When non-null, sendhuodong submits "2" with the activity id and keeps
	 * the original author instead of the logged-in user.
	 */
	private EventOneDomain.EventOneData data; //活动的详细信息，定时活动，活动修改
	
	@Override
	public View initView(LayoutInflater inflater) {
		// The adapter is created only after initView has found gv, since gv must exist before
		// setAdapter.
		view = View.inflate(context, R.layout.fragment_normal, null);
		initView();
		gridadapter = new Gridadapter();
		gv.setAdapter(gridadapter);
		return view;
	}

	private void initView() {
		edTitle = (EditText) view.findViewById(R.id.ed_postevent_title);
		ed_other_num = (EditText) view.findViewById(R.id.ed_other_num);
		et_postevent_description = (EditText) view
				.findViewById(R.id.et_postevent_description);
		gv = (GridView) view.findViewById(R.id.gv_event_photo);

		cbPhoto = (CheckBox) view.findViewById(R.id.cb_postevent_photo);
		cbXianshang = (CheckBox) view.findViewById(R.id.cb_xianshang);
		cbQita = (CheckBox) view.findViewById(R.id.cb_qita);

		cbXingming = (CheckBox) view.findViewById(R.id.cb_xingming);
		cbDianhua = (CheckBox) view.findViewById(R.id.cb_dianhua);
		cbXingbie = (CheckBox) view.findViewById(R.id.cb_xingbie);
		cbYouxiang = (CheckBox) view.findViewById(R.id.cb_youxiang);

		cbZiji = (CheckBox) view.findViewById(R.id.cb_ziji);
		cb_other_contact = (CheckBox) view
				.findViewById(R.id.cb_other_contact);
		et_other_contact = (EditText) view
				.findViewById(R.id.et_other_contact);

		cbJintuanyuan = (CheckBox) view.findViewById(R.id.cb_jintuanyuan);
		cbJingugan = (CheckBox) view.findViewById(R.id.cb_jingugan);

		cb_zhiding = (CheckBox) view.findViewById(R.id.cb_zhiding);
		cb_dingshi = (CheckBox) view.findViewById(R.id.cb_dingshi);
		cb_senMessage = (CheckBox) view.findViewById(R.id.cb_senMessage);
		aheadOneDay = (CheckBox) view.findViewById(R.id.aheadOneDay);
		aheadOneHour = (CheckBox) view.findViewById(R.id.aheadOneHour);

		tvStart = (TextView) view.findViewById(R.id.tv_postevent_starttime);
		tv_dingshitime = (TextView) view.findViewById(R.id.tv_dingshitime);
		tv_biaoti = (TextView) view.findViewById(R.id.tv_biaoti);
		tv_tijianxinxi = (TextView) view.findViewById(R.id.tv_tijianxinxi);
		tv_didian = (TextView) view.findViewById(R.id.tv_didian);
		tv_baomingshijian = (TextView) view.findViewById(R.id.tv_baomingshijian);
		tv_huodongshijian = (TextView) view.findViewById(R.id.tv_huodongshijian);
		tvEnd = (TextView) view.findViewById(R.id.tv_postevent_endtime);
		tvBaomingStart = (TextView) view
				.findViewById(R.id.tv_postevent_apply_starttime);
		tvBaomingEnd = (TextView) view
				.findViewById(R.id.tv_postevent_apply_endtime);
		tvCollection = (TextView) view.findViewById(R.id.tv_postevent_collection);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The cast works only if the application class is AppContext, which supplies the login
		// info (nick, mobile, headface).
		mAppContext = (AppContext) context.getApplicationContext();
		// Every clickable view below is routed to this fragment's onClick.
		cbXianshang.setOnClickListener(this);
		cbQita.setOnClickListener(this);

		cbXingming.setOnClickListener(this);
		cbDianhua.setOnClickListener(this);
		cbXingbie.setOnClickListener(this);
		cbYouxiang.setOnClickListener(this);

		cbZiji.setOnClickListener(this);
		cb_other_contact.setOnClickListener(this);
		cbJintuanyuan.setOnClickListener(this);
		cbJingugan.setOnClickListener(this);
		cb_senMessage.setOnClickListener(this);
		aheadOneDay.setOnClickListener(this);
		aheadOneHour.setOnClickListener(this);

		tvStart.setOnClickListener(this);
		tv_dingshitime.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		tvBaomingStart.setOnClickListener(this);
		tvBaomingEnd.setOnClickListener(this);
		tvCollection.setOnClickListener(this);
		cbPhoto.setOnClickListener(this);
		cb_zhiding.setOnClickListener(this);
		cb_dingshi.setOnClickListener(this);

		// Releasing a touch on the other-contact box switches the contact choice to "other".
		// Returning false leaves the event unconsumed, so the EditText still takes focus and shows
		// the keyboard.
		et_other_contact.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cbZiji.setChecked(false);
					cb_other_contact.setChecked(true);
				}
				return false;
			}
		});

		// Same pattern for the address box: touching it implies the "other address" location, so
		// online is unchecked and the summary is updated.
		ed_other_num.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cbQita.setChecked(true);
					cbXianshang.setChecked(false);
					tv_didian.setText("地点: 其他地址");
				}
				return false;
			}
		});
		// These watchers keep the summary views in step with the title, event start and sign-up
		// start. They are registered before the edit-mode fill below, so loaded values also reach
		// the summaries.
		edTitle.addTextChangedListener(new TextWatcher() { //标题
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_biaoti.setText("标题: "+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		tvStart.addTextChangedListener(new TextWatcher() { //活动时间
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_huodongshijian.setText("活动时间: "+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		tvBaomingStart.addTextChangedListener(new TextWatcher() { //报名时间
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_baomingshijian.setText("报名时间: "+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// Edit mode is chosen only by the presence of this serializable extra; without it the form
		// stays empty for a new event.
		data = (EventOneDomain.EventOneData) getActivity().getIntent()
				.getSerializableExtra("data");
		//判断是否是修改活动已经赋值control
		if (data != null) {
			edTitle.setText(data.title);
			tvStart.setText(DataUtils.formatDate(data.starttime, "yyyy-MM-dd HH:mm"));
			tvEnd.setText(DataUtils.formatDate(data.endtime, "yyyy-MM-dd HH:mm"));
			et_postevent_description.setText(data.content);
			// An empty or missing site means the event was online; otherwise "other address" is
			// checked and the site text restored.
			String site = data.ext1 != null ? data.ext1.site : null;
			if (StringUtils.isEmpty(site)) {
				cbXianshang.setChecked(true);
				tv_didian.setText("地点：线上");
			} else {
				cbQita.setChecked(true);
				ed_other_num.setText(site);
				tv_didian.setText("地点: 其他地址");
			}
			// Sign-up start and end arrive as numeric strings. A null or non-numeric value leaves
			// 0 and the field empty instead of aborting the fill; for example "abc" makes the
			// parse throw, stime stays 0 and tvBaomingStart is untouched.
			long stime =0;
			try {
				stime = Long.parseLong(data.apply_stime);
			} catch (Exception e) {
			}
			if (stime >0) {
				tvBaomingStart.setText(DataUtils.timeFormattingForDate4(stime));
			}
			long etime =0;
			try {
				etime = Long.parseLong(data.apply_etime);
			} catch (Exception e) {
			}
			if (etime>0) {
				tvBaomingEnd.setText(DataUtils.timeFormattingForDate4(etime));
			}
			EventOneDomain.ext1 ext=data.ext1;
			if (ext !=null) {
				String contact =data.ext1.contact;
				if (StringUtils.isNotEmpty(contact)) {
					// The contact counts as "self" only when it equals the logged-in nick exactly;
					// any other value is placed in the other-contact box.
					if (contact.equals(mAppContext.getLoginInfo("nick"))) {
						cbZiji.setChecked(true);
						cb_other_contact.setChecked(false);
					}else {
						cbZiji.setChecked(false);
						cb_other_contact.setChecked(true);
						et_other_contact.setText(contact);
					}
				}
				long gtime =0;
				try {
					gtime=Long.parseLong(ext.gather_time);
				} catch (Exception e) {
				}
				if (gtime > 0) {
					tvCollection.setText(DataUtils.timeFormattingForDate4(gtime));
				}
			}
			// Flags are compared with "1". If any of these strings is null, the exception is
			// swallowed and the flags after it in this block stay unset.
			try {
				cb_zhiding.setChecked(data.isstick.equals("1"));
				cb_dingshi.setChecked(data.istiming.equals("1"));
				if (cb_dingshi.isChecked()) {
					tv_dingshitime.setText(DataUtils.formatDate(data.timing, "yyyy-MM-dd HH:mm"));
				}
				cbPhoto.setChecked(data.isjoin.equals("1"));
				// Scope "1" selects members-only and "2" followers-only, matching the values
				// sendhuodong sends back.
				if (data.scope.equals("1")) {
					cbJintuanyuan.setChecked(true);
					cbJintuanyuan.setTextColor(Color.BLACK);
				}else if (data.scope.equals("2")) {
					cbJingugan.setChecked(true);
					cbJingugan.setTextColor(Color.BLACK);
				}
			} catch (Exception e) {
			}
			
			//解析图片
			ArrayList<Groupalbum> pictures =data.picture;
			// Picture state is cleared before the event's URLs are loaded, so images holds only
			// the server copies. launchEvent later takes those from the image cache.
			images.clear();
			imgSparseArray.clear();
			ImgFilelist.clear();
			if (pictures != null && !pictures.isEmpty()) {
				for (Groupalbum  picture : pictures) {
					images.add(picture.getUrl());
				}
				ConstantValues.mImageSize=images.size();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Read up front because most sign-up options below are refused until both sign-up times
		// are filled.
		String start =tvBaomingStart.getText().toString();
		String end =tvBaomingEnd.getText().toString();
		switch (v.getId()) {
		case R.id.tv_postevent_starttime:
			CommonAlert.showTimeDialog(context, ((TextView) v));
			break;
		case R.id.tv_postevent_endtime:
			CommonAlert.showTimeDialog(context, ((TextView) v));
			break;
		// For a CheckBox the checked state has already toggled when onClick runs, so isChecked is
		// the new state. Online and other address stay mutually exclusive by clearing the other
		// box.
		case R.id.cb_xianshang:
			if (cbXianshang.isChecked()) {
				cbXianshang.setTextColor(Color.BLACK);
				cbXianshang.setChecked(true);
			} else {
				cbXianshang.setTextColor(Color.GRAY);
				cbXianshang.setChecked(false);
			}
			cbQita.setChecked(false);
			tv_didian.setText("地点: 线上");
			break;
		case R.id.cb_qita:
			cbXianshang.setChecked(false);
			cbQita.setChecked(true);
			ed_other_num.requestFocus();
			CommonUtil.showSoftInput(ed_other_num);
			tv_didian.setText("地点: 其他地址");
			break;
		case R.id.tv_postevent_apply_starttime: //报名开始时间
			CommonAlert.showTimeDialog(context, ((TextView) v));
			break;
		case R.id.tv_postevent_apply_endtime: //报名结束时间
			CommonAlert.showTimeDialog(context, ((TextView) v));
			break;
		// Gather time can be picked only after both sign-up times exist.
		case R.id.tv_postevent_collection: //集合时间
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请先填写报名开始时间");
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
			}else {
				CommonAlert.showTimeDialog(context, ((TextView) v));
			}
			break;
		case R.id.cb_xingming: //姓名
			// If the sign-up window is incomplete, the option reverts to unchecked with a toast.
			// Otherwise the summary lists every checked option; for example, name and phone
			// checked gives "姓名,电话".
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cbXingming.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cbXingming.setChecked(false);
			}else {
				if (cbXingming.isChecked()) {
					cbXingming.setTextColor(Color.BLACK);
				} else {
					cbXingming.setTextColor(Color.GRAY);	
				}
				String xinxi=(cbXingming.isChecked()?"姓名":"")+(cbDianhua.isChecked()?",电话":"")
						+(cbXingbie.isChecked()?",性别":"")+(cbYouxiang.isChecked()?",邮箱":"");
				tv_tijianxinxi.setText("报名需要提交的信息: "+xinxi);
			}
			break;
		case R.id.cb_dianhua: //电话
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cbDianhua.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cbDianhua.setChecked(false);
			}else {
				if (cbDianhua.isChecked()) {
					cbDianhua.setTextColor(Color.BLACK);
				} else {
					cbDianhua.setTextColor(Color.GRAY);	
				}
				String xinxi=(cbXingming.isChecked()?"姓名":"")+(cbDianhua.isChecked()?",电话":"")
						+(cbXingbie.isChecked()?",性别":"")+(cbYouxiang.isChecked()?",邮箱":"");
				tv_tijianxinxi.setText("报名需要提交的信息: "+xinxi);
			}
			break;
		case R.id.cb_xingbie: //性别
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cbXingbie.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cbXingbie.setChecked(false);
			}else {
				if (cbXingbie.isChecked()) {
					cbXingbie.setTextColor(Color.BLACK);
				} else {
					cbXingbie.setTextColor(Color.GRAY);
				}
				String xinxi=(cbXingming.isChecked()?"姓名":"")+(cbDianhua.isChecked()?",电话":"")
						+(cbXingbie.isChecked()?",性别":"")+(cbYouxiang.isChecked()?",邮箱":"");
				tv_tijianxinxi.setText("报名需要提交的信息: "+xinxi);
			}
			break;
		case R.id.cb_youxiang: //邮箱
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cbYouxiang.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cbYouxiang.setChecked(false);
			}else {
				if (cbYouxiang.isChecked()) {
					cbYouxiang.setTextColor(Color.BLACK);
				} else {
					cbYouxiang.setTextColor(Color.GRAY);	
				}
				String xinxi=(cbXingming.isChecked()?"姓名":"")+(cbDianhua.isChecked()?",电话":"")
						+(cbXingbie.isChecked()?",性别":"")+(cbYouxiang.isChecked()?",邮箱":"");
				tv_tijianxinxi.setText("报名需要提交的信息: "+xinxi);
			}
			break;
		// Self and other contact are exclusive, and both require a complete sign-up window.
		case R.id.cb_ziji: //报名联系人自己
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cbZiji.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cbZiji.setChecked(false);
			}else {
				if (cbZiji.isChecked()) {
					cbZiji.setTextColor(Color.BLACK);
					cbZiji.setChecked(true);
				}else{
					cbZiji.setTextColor(Color.GRAY);
					cbZiji.setChecked(false);
				}
				cb_other_contact.setChecked(false);
			}
			break;
		case R.id.cb_other_contact: //其他联系人
			if (StringUtils.isEmpty(start)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名开始时间");
				cb_other_contact.setChecked(false);
			}else if (StringUtils.isEmpty(end)) {
				DialogUtil.getInstance().makeToast(context, "请填写报名结束时间");
				cb_other_contact.setChecked(false);
			}else {
				cbZiji.setChecked(false);
				cb_other_contact.setChecked(true);
				et_other_contact.requestFocus();
				CommonUtil.showSoftInput(et_other_contact);
			}
			break;
		// Members-only and followers-only are exclusive: clicking either clears the other and
		// greys its label.
		case R.id.cb_jintuanyuan:
			if (cbJintuanyuan.isChecked()) {
				cbJintuanyuan.setTextColor(Color.BLACK);
				cbJingugan.setTextColor(Color.GRAY);
			}else{
				cbJintuanyuan.setTextColor(Color.GRAY);
			}
			cbJingugan.setChecked(false);
			break;
		case R.id.cb_jingugan:
			if (cbJingugan.isChecked()) {
				cbJintuanyuan.setTextColor(Color.GRAY);
				cbJingugan.setTextColor(Color.BLACK);	
			}else{
				cbJingugan.setTextColor(Color.GRAY);
			}
			cbJintuanyuan.setChecked(false);
			break;
		case R.id.cb_zhiding:
			if (cb_zhiding.isChecked()) {
				cb_zhiding.setTextColor(Color.BLACK);
			}else {
				cb_zhiding.setTextColor(Color.GRAY);
			}
			break;
		case R.id.cb_dingshi:
			if (cb_dingshi.isChecked()) {
				cb_dingshi.setTextColor(Color.BLACK);
			}else {
				cb_dingshi.setTextColor(Color.GRAY);
			}
			break;
		// Choosing a publish time implies scheduled publishing, so that checkbox is ticked before
		// the dialog opens.
		case R.id.tv_dingshitime:
			cb_dingshi.setChecked(true);
			CommonAlert.showTimeDialog(context, ((TextView) v));
			break;
		// Reminders depend on the message option. Unchecking it clears both lead times, and a lead
		// time clicked while messaging is off is unchecked again at once.
		case R.id.cb_senMessage:
			if (!cb_senMessage.isChecked()) {
				aheadOneDay.setChecked(false);
				aheadOneHour.setChecked(false);
			}
			break;
		// One day ahead and one hour ahead are exclusive.
		case R.id.aheadOneDay:
			aheadOneHour.setChecked(false);
			if (!cb_senMessage.isChecked()) {
				aheadOneDay.setChecked(false);
			}
			break;
		case R.id.aheadOneHour:
			aheadOneDay.setChecked(false);
			if (!cb_senMessage.isChecked()) {
				aheadOneHour.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the host. msg and type are acted on only after title, start, end and a location
	 * pass (with address text when "other address" is chosen); each failure shows one toast and
	 * returns. With type 0, msg "1" opens the preview and "2" submits; other values do nothing.
	 */
	@Override
	public void onCallBack(String msg, int type) {
		String title =edTitle.getText().toString();
		String start =tvStart.getText().toString();
		String end =tvEnd.getText().toString();
		if (StringUtils.isEmpty(title)) {
			DialogUtil.getInstance().makeToast(context, "标题不能为空");
			return;
		}else if(StringUtils.isEmpty(start)){
			DialogUtil.getInstance().makeToast(context, "活动开始时间不能为空");
			return;
		}else if(StringUtils.isEmpty(end)){
			DialogUtil.getInstance().makeToast(context, "活动结束时间不能为空");
			return ;
		}else if(!cbXianshang.isChecked()&&!cbQita.isChecked()){
			DialogUtil.getInstance().makeToast(context, "活动地点不能为空！");
			return ;
		}else if(cbQita.isChecked()&& StringUtils.isEmpty(ed_other_num.getText().toString())){
			DialogUtil.getInstance().makeToast(context, "活动地点不能为空！");
			return ;
		}
		if (type == 0) {
			if (msg.equals("1")) {
				// The preview receives display strings only: for example, times joined by "-", and
				// the contact as nick plus mobile when "self" is checked.
				Intent intent = new Intent(context, EventPreviewAcivity.class);
				intent.putExtra("title", edTitle.getText().toString());
				intent.putExtra("startTime", start+"-"+end);
				intent.putExtra("address", cbXianshang.isChecked() ? "线上" : "其他地址");
				intent.putExtra("jieshao", et_postevent_description.getText().toString());
				intent.putExtra("baomingTime", tvBaomingStart.getText().toString()+"-"+tvBaomingEnd.getText().toString());
				intent.putExtra("jiheTime", tvCollection.getText().toString());
				intent.putExtra("contact", cbZiji.isChecked()?mAppContext.getLoginInfo("nick")+" "
						+mAppContext.getLoginInfo("mobile"):et_other_contact.getText().toString());
				// Editing keeps the original author's name in the preview.
				if (data == null) {
					intent.putExtra("author",mAppContext.getLoginInfo("nick"));
				}else{
					intent.putExtra("author",data.username);
				}
				intent.putExtra("img", images);
				startActivity(intent);
			}else if (msg.equals("2")) {
				launchEvent();
			}
		}
	}

	private void launchEvent() {
		// Without pictures the form is posted directly. With pictures, the upload flag blocks
		// re-entry until the upload ends or fails.
		if (images.isEmpty()) { //无图模式发起活动
			sendhuodong();
		}else {
			if(!mIsUpload){
				mIsUpload=true;
				ImgFilelist.clear();
				imgSparseArray.clear();
				DialogUtil.getInstance().showLoadingDialog(context, "上传图片中...");
				for (int i = 0; i < images.size(); i++) {
					// Remote pictures come from an edited event and are read from the image
					// loader's disk cache. The cached file is renamed in the same directory to the
					// MD5 name of the URL plus ".jpg", and that renamed file is uploaded.
					if (images.get(i).startsWith("http")) {
						DiskCache diskCache =imageLoader.getDiskCache();
						FileNameGenerator generator = new Md5FileNameGenerator();
						String dirPath= diskCache.getDirectory().getPath();
						String path =diskCache.get(images.get(i)).getPath();
						File file = new File(path);
						File newFile = new File(dirPath,generator.generate(images.get(i))+".jpg");
						file.renameTo(newFile);
						ImgFilelist.add(newFile);
					}else {
						// Local pictures are compressed by ImageUtils.compressImage into the app's
						// external pictures directory, and the returned copy is what gets
						// uploaded.
						String path = ImageUtils.compressImage(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), 480, 800, images.get(i), 50);
						ImgFilelist.add(new File(path));
					}
					//在读取完文件的所有图片后开始发送
					if(i==images.size()-1){
						// Uploads start only after the loop has prepared every file, so
						// ImgFilelist is complete when the upload callback compares sizes.
						sendHuoDongImg();
					}
				}
			}
		}
	}

	/**
	 * Collects every form field into one request and posts it. imgSparseArray must already hold
	 * the URLs of all pictures, which is the case when this is called from the last upload
	 * callback or when there are no pictures.
	 */
	private void sendhuodong() {
		int scope = 0;// 1：仅团员，2：仅关注者
		if (cbJintuanyuan.isChecked()) {
			scope = 1;
		} else if (cbJingugan.isChecked()) {
			scope = 2;
		}
		int type = 0; //2:确定地址； 3：线上
		if (cbXianshang.isChecked()) {
			type = 3;
		} else if (cbQita.isChecked()) {
			type = 2;
		}
		// timetype is 1 for a day ahead, 3 for an hour ahead, and 0 when no lead time is chosen.
		int timetype =0; 
		if (aheadOneDay.isChecked()) {
			timetype =1;
		}else if (aheadOneHour.isChecked()) {
			timetype=3;
		}
		// Each displayed time is converted from "yyyy-MM-dd HH:mm" text by
		// DataUtils.parseStringToTime. Empty fields, such as an unused gather or publish time, go
		// through the same conversion.
		String startTime = DataUtils.parseStringToTime(tvStart.getText().toString(), "yyyy-MM-dd HH:mm");// TV显示，转换时分
		String endTime = DataUtils.parseStringToTime(tvEnd.getText().toString(), "yyyy-MM-dd HH:mm");
		String baomingStart = DataUtils.parseStringToTime(tvBaomingStart.getText().toString(), "yyyy-MM-dd HH:mm");
		String baomingEnd = DataUtils.parseStringToTime(tvBaomingEnd.getText().toString(), "yyyy-MM-dd HH:mm");
		String jiheTime = DataUtils.parseStringToTime(tvCollection.getText().toString(), "yyyy-MM-dd HH:mm");
		String timing = DataUtils.parseStringToTime(tv_dingshitime.getText().toString(), "yyyy-MM-dd HH:mm");
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("memberid", AppContext.memberId+"");
		params.put("groupid", ConstantValues.GROUPID);
		params.put("nums", "");
		params.put("scope", scope+"");
		params.put("isstick", cb_zhiding.isChecked()? "1":"0");//是否置顶
		params.put("istiming", cb_dingshi.isChecked()? "1":"0");//是否定时发布
		params.put("timing", timing);//发布时间
		// Create mode sends submit "1" with the current user's name and avatar. Edit mode sends
		// "2", the original author and the id from the activity intent extra "id".
		if (data == null) {
			params.put("username", mAppContext.getLoginInfo("nick"));
			params.put("headface", mAppContext.getLoginInfo("headface"));
			params.put("submit", "1");
		}else {
			params.put("username", data.username);
			params.put("headface", data.headface);
			params.put("submit", "2");
			params.put("activityid", getActivity().getIntent().getStringExtra("id"));
		}
		params.put("type", type+"");
		// Site is sent only for "other address"; online events omit it.
		if (cbQita.isChecked()) {
			params.put("site", ed_other_num.getText().toString().trim());
		}
		params.put("title", edTitle.getText().toString());
		params.put("content", et_postevent_description.getText().toString());
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		
		//处理图片
		if (imgSparseArray.size() != 0) {
			StringBuffer imgAddress = new StringBuffer();
			imgAddress.append("(");
			for (int i = 0; i < 9; i++) { //必须是顺序的，所以循环插入
				if (imgSparseArray.indexOfKey(i) >= 0) { //key=i的值存在
					imgAddress.append(imgSparseArray.get(i));
					imgAddress.append(",");
				}
			}
			imgAddress.deleteCharAt(imgAddress.length()-1);
			imgAddress.append(")");
			params.put("picture", imgAddress.toString());
			imgSparseArray.clear();
		}
		
		params.put("isjoin", cbPhoto.isChecked() ? "1" : "0");
		params.put("name", cbXingming.isChecked() ? "1" : "0");
		params.put("phone", cbDianhua.isChecked() ? "1" : "0");
		params.put("sex", cbXingbie.isChecked() ? "1" : "0");
		params.put("email", cbYouxiang.isChecked() ? "1" : "0");
		params.put("apply_stime", baomingStart);
		params.put("apply_etime", baomingEnd);
		params.put("gather_time", jiheTime);
		params.put("contact", cbZiji.isChecked() ? mAppContext.getLoginInfo("nick") : et_other_contact.getText().toString()); //报名联系人
		// issend is "1" when messaging is on and "2" when it is off; smstype reuses the audience
		// scope value.
		params.put("issend", cb_senMessage.isChecked()?"1":"2");
		params.put("moduleid", "1");
		params.put("smstype", scope+"");
		params.put("timetype", timetype+"");
		String loadingMsg=data==null?"发起活动中...":"修改中...";
		// The upload flag is cleared before posting. After a failed post the user can launch
		// again, which redoes the picture uploads.
		mIsUpload=false;
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(context, params,
						"http://api.example/index.php?m=activity&c=api_2_6&a=add_activity", true,loadingMsg,
						new SuccessListener() {

							// On result 1, the edit caller gets RESULT_OK, a change broadcast is
							// sent and the screen closes. Any other result shows a failure toast,
							// and a null parse result shows nothing.
							@Override
							public void onSuccessDataBack(String url, String result) {
								BaseBean baseBean = new BaseBean();
								Gson gson = new Gson();
								try {
									baseBean = gson.fromJson(result, BaseBean.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								if (baseBean != null) {
									if (baseBean.result == 1) {
										if(data!=null){
											getActivity().setResult(Activity.RESULT_OK);
										}
										context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
										DialogUtil.getInstance().makeToast(context, "发起成功！");
										getActivity().finish();
									}else {
										DialogUtil.getInstance().makeToast(context, "发起失败！");
									}
								}
							}
						}));
	}
	
	// 发送活动图片
	private void sendHuoDongImg() {
		// Starts three upload chains at indexes 0, 1 and 2. Each success at index i continues with
		// i+3, so with seven files the chains carry 0,3,6 / 1,4 / 2,5.
		sendHuoDongImg(0);
		sendHuoDongImg(1);
		sendHuoDongImg(2);
	}
	private void sendHuoDongImg(final int i){
		// The bound check ends a chain once it steps past the last file, and it also covers fewer
		// than three files; with two files, the call for index 2 does nothing.
		if (i <= ImgFilelist.size()-1) {
			final File file = ImgFilelist.get(i);
		    long newtimeChuo = System.currentTimeMillis()/1000;
		    int join;
			if (cbPhoto.isChecked()) {
				join = 1;
			} else {
				join = 0;
			}
			RequestParams params = NetUtils.setSecDataToParams();
			params.put("groupid", ConstantValues.GROUPID);
			// The file is sent under the part name "content", with type "2" and the join flag from
			// the participation-photo box.
			params.put("filename", "content");
			try {
				params.put("content", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			params.put("type", "2");
			params.put("join", join + "");
            // createtime is the current time in epoch seconds, unless a scheduled publish time is
            // filled, in which case that parsed time is used.
            if(StringUtils.isEmpty(tv_dingshitime.getText().toString().trim())){
            	params.put("createtime", newtimeChuo + "");
            }else{
            	String timing = DataUtils.parseStringToTime(tv_dingshitime.getText().toString(), "yyyy-MM-dd HH:mm");
            	params.put("createtime", timing);
            }
			
			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			String url = "http://api.example/index.php?m=topic&c=api_2_6&a=upimg";
			mAsyncHttpClient.post(url, params, new TextHttpResponseHandler() {
		
				@Override
				public void onSuccess(int statusCode, Header[] headers, String result) {
					BaseBean baseBean = new BaseBean();
					Gson gson = new Gson();
					try {
						baseBean = gson.fromJson(result, BaseBean.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (baseBean != null) {
						if (baseBean.result == 1) {
							// Completion is detected by count. Once the map holds a URL for every
							// file, the loading dialog closes and the form is posted; otherwise
							// this chain moves on to the next index it owns.
							imgSparseArray.put(i, baseBean.url);
							if (imgSparseArray.size() == ImgFilelist.size()) {
								DialogUtil.getInstance().dismissLoadingDialog();
								sendhuodong();
							}else { //再次触发
								sendHuoDongImg(i+3);
							}
						}else { //上传失败，停止上传，可再次发起
							// A rejected upload stops this chain, closes the dialog and clears the
							// flag so the user can try again.
							mIsUpload=false;
							DialogUtil.getInstance().dismissLoadingDialog();
							DialogUtil.getInstance().makeToast(context, "发起失败！");
						}
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
					// A transport failure also clears the flag. Status 0 is reported as a
					// connectivity problem, 500 as a server error, and anything else with the
					// library's error message.
					mIsUpload=false;
					DialogUtil.getInstance().dismissLoadingDialog();
					if (statusCode == 0) {
						DialogUtil.getInstance().makeToast(context, "网络异常，请检查网络！");
					} else if (statusCode == 500) {
						DialogUtil.getInstance().makeToast(context, "服务器异常！");
					} else {
						DialogUtil.getInstance().makeToast(context, errorMsg);
					}
				}
			});
		}
	}

	/**
	 * Shows the picked pictures plus, while fewer than nine are picked, a trailing add tile:
	 * getCount gives 4 for 3 pictures and 9 for 9.
	 */
	class Gridadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size() < 9 ? images.size() + 1 : images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, parent, false);
			ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add_photo);
			try {
				String url = images.get(position); // 索引越界
				if (!url.startsWith("http")) {
					url = "file://"+url;
				}
				imageLoader.displayImage(url, ivAdd, scaleOptions);
			} catch (IndexOutOfBoundsException e) {
				ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.add_photo));
			}
			ivAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions past the last picture are the add tile and open the multi-picker
					// with request code 10. Any other tile asks to remove its picture, then
					// refreshes the grid and the shared count.
					if (position > images.size() - 1) { // 点击增加
						Intent intent = new Intent(context, MultiImgActivity.class);
						startActivityForResult(intent, 10);
					} else { // 点击删除
						DialogUtil.getInstance().showRemoveImgDialog(context, new DialogUtil.OnEditListener() {

							@Override
							public void onEdit(String key, String info) {
								images.remove(position);
								Gridadapter.this.notifyDataSetChanged();
								ConstantValues.mImageSize=images.size();
							}
						});
					}
				}
			});
			return view;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:// 多选
				images.addAll(data.getStringArrayListExtra("DATA"));
				break;
			default:
				break;
			}
			ConstantValues.mImageSize=images.size();
			gridadapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Deletes the whole directory holding the first prepared file, unless that directory is
		// the image loader's cache where renamed remote pictures live. Any error here is ignored.
		try {
			if(!ImgFilelist.isEmpty()){
			   File file =ImgFilelist.get(0);
			   if (file !=null) {
				   File parent =file.getParentFile();
				   //网络图片的文件在图片缓存目录里，不删除该目录
				   if (parent !=null && !parent.equals(imageLoader.getDiskCache().getDirectory())) {
					   CommonUtil.deleteFile(parent);
				}
			   }
			}
		} catch (Exception e) {}
		// Resets the shared picture count so that a later screen does not start with this form's
		// count.
		ConstantValues.mImageSize=0;
		super.onDestroy();
	}
}
