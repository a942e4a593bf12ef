/*
 * Runs the form for applying to create a group: it collects group details and the applicant's
 * personal details, checks them on submit, asks for confirmation in a dialog, then posts them to
 * the server. initView binds the views and then loads the province and city lists from the XML
 * assets. A bottom dialog with two wheels fills either the group location or the personal
 * location, chosen by the shared flag field. Wheel stops land in onScrollingFinished, which writes
 * the "province city" text. buildGroup reads the field values that the last successful submit
 * check stored.
 */
package com.peldaro.tuan.ui.fans;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WheelViewAdapter;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.paser.XmlParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.wheelview.OnWheelScrollListener;
import com.peldaro.tuan.view.wheelview.WheelTextInfo;
import com.peldaro.tuan.view.wheelview.WheelView;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建团
 */
public class BuiltActivity extends BaseActivity implements OnWheelScrollListener {
	/**
	 * Input boxes whose text is read at submit time.
	 */
	private EditText mEtAge, mEtGroupName, mEtStarName, mEtPersonalName, mEtGroupTag, mEtGroupAnnounce, mEtGroupReason, mEtEmail, mEtPhone, mEtIdCard;
	/**
	 * Row containers behind each field; every submit resets them all to white, then turns the
	 * first failing row red.
	 */
	private LinearLayout mLlAge, mLlGroupName, mLlStarName, mLlPersonalName, mLlGroupTag, mLlGroupSite, mLlGroupAnnounce, mLlGroupReason, mLlPersonalSite, mLlEmail, mLlPhone, mLlIdCard;
	private TextView mTvGroupSite, mTvPersonalSite;
	private WheelView mCityWheel, mProvinceWheel;
	/**
	 * Values captured during the submit checks and read later by buildGroup, so they hold whatever
	 * passed the last complete check.
	 */
	private String idCard, phone, email, age, personalSite, personalName, groupReason, groupAnnounce, groupSite, groupTag, starName, groupName;
	/**
	 * Provinces parsed from Provinces.xml; each entry's mIndex is the key used to look up its
	 * cities in mProvinceCityArray.
	 */
	private List<WheelTextInfo> mProvinces = new ArrayList<WheelTextInfo>();
	/**
	 * Cities grouped into lists keyed by the province id stored in each city's mIndex.
	 */
	private SparseArray<List<WheelTextInfo>> mProvinceCityArray = new SparseArray<List<WheelTextInfo>>();
	/**
	 * Set in onClick just before the picker dialog opens, and read when a wheel stops to choose
	 * which TextView gets the picked text.
	 */
	private int flag = 0; // 0:团所在地 1:真实所在地
	/**
	 * Last picked province and city names, rewritten on every wheel stop.
	 */
	private String province = "", city = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_built;
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("申请团长");

		mEtAge = (EditText) findViewById(R.id.et_age);
		mLlAge = (LinearLayout) findViewById(R.id.ll_age);
		mEtGroupName = (EditText) findViewById(R.id.et_groupName);
		mLlGroupName = (LinearLayout) findViewById(R.id.ll_groupName);
		mEtStarName = (EditText) findViewById(R.id.et_starName);
		mLlStarName = (LinearLayout) findViewById(R.id.ll_starName);
		mEtPersonalName = (EditText) findViewById(R.id.et_name);
		mLlPersonalName = (LinearLayout) findViewById(R.id.ll_personalName);
		mEtGroupTag = (EditText) findViewById(R.id.et_tag);
		mLlGroupTag = (LinearLayout) findViewById(R.id.ll_groupTag);
		mTvGroupSite = (TextView) findViewById(R.id.tv_groupSite);
		mLlGroupSite = (LinearLayout) findViewById(R.id.ll_groupSite);
		mEtGroupAnnounce = (EditText) findViewById(R.id.et_announce);
		mLlGroupAnnounce = (LinearLayout) findViewById(R.id.ll_groupAnnounce);
		mEtGroupReason = (EditText) findViewById(R.id.et_reason);
		mLlGroupReason = (LinearLayout) findViewById(R.id.ll_groupReason);
		mTvPersonalSite = (TextView) findViewById(R.id.tv_personalSite);
		mLlPersonalSite = (LinearLayout) findViewById(R.id.ll_personalSite);
		mEtEmail = (EditText) findViewById(R.id.et_email);
		mLlEmail = (LinearLayout) findViewById(R.id.ll_email);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
		mEtIdCard = (EditText) findViewById(R.id.et_idcard);
		mLlIdCard = (LinearLayout) findViewById(R.id.ll_idcard);
		initDatas();
	}

	/**
	 * Fills mProvinces and mProvinceCityArray from the assets; an IOException is only printed,
	 * leaving whatever was parsed before it.
	 */
	private void initDatas() {
		// 解析xml格式的省份地区信息
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("Provinces.xml");
			mProvinces = XmlParser.parseProvince(input);
			input.close();

			InputStream cityInput = asset.open("Cities.xml");
			List<WheelTextInfo> cities = XmlParser.parseCity(cityInput);
			cityInput.close();

			List<WheelTextInfo> provinceCities = null;
			// A new list is started only when a province id is first seen; otherwise the city
			// joins the most recently created list. Cities of one province must therefore come
			// consecutively: ids 1,1,2 give {1:[a,b], 2:[c]}.
			for (int j = 0; j < cities.size(); j++) {
				int pid = cities.get(j).mIndex;
				if (mProvinceCityArray.indexOfKey(pid) < 0) {
					provinceCities = new ArrayList<WheelTextInfo>();
				}
				provinceCities.add(cities.get(j));
				// Re-putting the same list for an existing key just replaces it with itself; the
				// call matters only the first time each id appears.
				mProvinceCityArray.put(pid, provinceCities);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		mTvPersonalSite.setOnClickListener(this);
		mTvGroupSite.setOnClickListener(this);
	}

	/**
	 * Dispatches the clicks registered in setListener; the two location TextViews open the same
	 * picker and differ only in the flag they set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_groupSite:
			flag = 0;
			showCityDialog();
			break;
		case R.id.tv_personalSite:
			flag = 1;
			showCityDialog();
			break;
		case R.id.bt_submit:
			// Clears the red marks left by an earlier failed submit, so only the field that fails
			// this time is shown red.
			mLlGroupName.setBackgroundResource(R.drawable.bg_white_option);
			mLlStarName.setBackgroundResource(R.drawable.bg_white_option);
			mLlGroupTag.setBackgroundResource(R.drawable.bg_white_option);
			mLlGroupSite.setBackgroundResource(R.drawable.bg_white_option);
			mLlGroupAnnounce.setBackgroundResource(R.drawable.bg_white_option);
			mLlGroupReason.setBackgroundResource(R.drawable.bg_white_option);
			mLlPersonalName.setBackgroundResource(R.drawable.bg_white_option);
			mLlPersonalSite.setBackgroundResource(R.drawable.bg_white_option);
			mLlAge.setBackgroundResource(R.drawable.bg_white_option);
			mLlEmail.setBackgroundResource(R.drawable.bg_white_option);
			mLlPhone.setBackgroundResource(R.drawable.bg_white_option);
			mLlIdCard.setBackgroundResource(R.drawable.bg_white_option);
			// Fields are checked in screen order, and the first failure shows a toast, marks its
			// row and returns, so later fields are not read.
			groupName = mEtGroupName.getText().toString();
			if (StringUtils.isEmpty(groupName)) {
				DialogUtil.getInstance().makeToast(this, "请输入团名称");
				mLlGroupName.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			starName = mEtStarName.getText().toString();
			if (StringUtils.isEmpty(starName)) {
				DialogUtil.getInstance().makeToast(this, "请输入明星姓名");
				mLlStarName.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			groupTag = mEtGroupTag.getText().toString();
			if (StringUtils.isEmpty(groupTag)) {
				DialogUtil.getInstance().makeToast(this, "请输入团标签");
				mLlGroupTag.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			// split drops trailing empty strings, so a tag text of only spaces passes isEmpty but
			// yields zero tags and hits the format error below.
			String[] tags = groupTag.split(" ");
			if (tags == null || tags.length == 0) {
				DialogUtil.getInstance().makeToast(this, "团标签格式不正确");
				mLlGroupTag.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			// Each of 1 to 5 tags may have at most 5 characters; for "ab cdefgh" the second tag
			// has 6 and is rejected.
			if (tags.length > 0 && tags.length < 6) {
				boolean valid = true;
				for (int i = 0; i < tags.length; i++) {
					if (tags[i].length() > 5) {
						valid = false;
						break;
					}
				}
				if (!valid) {
					DialogUtil.getInstance().makeToast(this, "团标签格式不正确");
					mLlGroupTag.setBackgroundResource(R.drawable.bg_red_option);
					return;
				}
			}
			// "a b c d e f" splits into 6 tags and gets the "at most 5" message; a double space
			// yields an empty tag, which still counts.
			if (tags.length > 5) {
				DialogUtil.getInstance().makeToast(this, "最多只能输入5个团标签");
				mLlGroupTag.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			// Location values come from TextViews that only the picker fills, so they stay empty
			// until a wheel has stopped at least once.
			groupSite = mTvGroupSite.getText().toString();
			if (StringUtils.isEmpty(groupSite)) {
				DialogUtil.getInstance().makeToast(this, "请输入团所在地");
				mLlGroupSite.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			groupAnnounce = mEtGroupAnnounce.getText().toString();
			if (StringUtils.isEmpty(groupAnnounce)) {
				DialogUtil.getInstance().makeToast(this, "请输入团公告");
				mLlGroupAnnounce.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}

			groupReason = mEtGroupReason.getText().toString();
			if (StringUtils.isEmpty(groupReason)) {
				DialogUtil.getInstance().makeToast(this, "请输入建团理由");
				mLlGroupReason.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			if (!CommonUtil.checkNameChese(groupReason)) {
				DialogUtil.getInstance().makeToast(this, "建团理由只支持中文，请重新输入");
				mLlGroupReason.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			personalName = mEtPersonalName.getText().toString();
			if (StringUtils.isEmpty(personalName)) {
				DialogUtil.getInstance().makeToast(this, "请输入真实姓名");
				mLlPersonalName.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			personalSite = mTvPersonalSite.getText().toString();
			if (StringUtils.isEmpty(personalSite)) {
				DialogUtil.getInstance().makeToast(this, "请输入自己所在地");
				mLlPersonalSite.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			age = mEtAge.getText().toString();
			if (StringUtils.isEmpty(age)) {
				DialogUtil.getInstance().makeToast(this, "请输入年龄");
				mLlAge.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			email = mEtEmail.getText().toString();
			if (StringUtils.isEmpty(email)) {
				DialogUtil.getInstance().makeToast(this, "请输入邮箱");
				mLlEmail.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			if (!CommonUtil.checkEmail(email)) {
				DialogUtil.getInstance().makeToast(this, "请输入正确的邮箱");
				mLlEmail.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}

			phone = mEtPhone.getText().toString();
			if (StringUtils.isEmpty(phone)) {
				DialogUtil.getInstance().makeToast(this, "请输入手机号");
				mLlPhone.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			if (!CommonUtil.checkMobileNumber(phone)) {
				DialogUtil.getInstance().makeToast(this, "手机号格式不正确");
				mLlPhone.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			idCard = mEtIdCard.getText().toString();
			if (StringUtils.isEmpty(idCard)) {
				DialogUtil.getInstance().makeToast(this, "请输入身份证号码");
				mLlIdCard.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			if (!CommonUtil.checkIdCard(idCard)) {
				DialogUtil.getInstance().makeToast(this, "身份证格式不正确");
				mLlIdCard.setBackgroundResource(R.drawable.bg_red_option);
				return;
			}
			// The request is sent only from the dialog's onEdit callback; its key and info
			// arguments are ignored.
			DialogUtil.getInstance().showBuiltVeryfiyDialog(this, new DialogUtil.OnEditListener() {
				
				@Override
				public void onEdit(String key, String info) {
					buildGroup();
				}
			});
			
		default:
			break;
		}
	}

	/**
	 * Sends the values stored by the last submit check. The group location goes as "site", while
	 * the personal location goes as "city".
	 */
	private void buildGroup() {
		// Starts from the parameters returned by NetUtils.setSecDataToParams and adds the twelve
		// form values to them.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupname", groupName);
		params.put("starname", starName);
		params.put("tags", groupTag);
		params.put("site", groupSite);
		params.put("announcement", groupAnnounce);
		params.put("reason", groupReason);
		params.put("realname", personalName);
		params.put("city", personalSite);
		params.put("age", age);
		params.put("email", email);
		params.put("mobile", phone);
		params.put("idcard", idCard);
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "https://v2.api.example/index.php?m=fansorg&c=api_2_6&a=add_group", true, "申请中...", new SuccessListener() {

			@Override
			public void onSuccessDataBack(String url, String result) {
				BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
				if (baseBean != null) {
					if (baseBean.result == 1) {
						ConstantValues.GROUP_STATUS = "1";
						DialogUtil.getInstance().showBuiltSubmitDialog(BuiltActivity.this);
					} else {
						if (baseBean.result == -2) {
							mLlGroupName.setBackgroundResource(R.drawable.bg_red_option);
						} else if (baseBean.result == -4) {
							mLlPhone.setBackgroundResource(R.drawable.bg_red_option);
						} else if (baseBean.result == -5) {
							mLlIdCard.setBackgroundResource(R.drawable.bg_red_option);
						}
						DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
					}
				}
			}
		}));

	}

	/**
	 * Builds a new dialog and new wheels on each call, replacing mProvinceWheel and mCityWheel, so
	 * onScrollingFinished always works on the wheels of the latest dialog.
	 */
	public void showCityDialog() {
		final Dialog cityDialog = new Dialog(this, R.style.BottomDialogStyle);
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_country_layout, null);
		mProvinceWheel = (WheelView) contentView.findViewById(R.id.wl_province);
		mCityWheel = (WheelView) contentView.findViewById(R.id.wl_city);
		mProvinceWheel.setViewAdapter(new WheelViewAdapter(this, mProvinces));
		// The city wheel starts on the list stored under id 1, whatever item the province wheel
		// shows.
		mCityWheel.setViewAdapter(new WheelViewAdapter(this, mProvinceCityArray.get(1)));
		// The activity listens to both wheels, so every stop of either one rewrites the location
		// text.
		mProvinceWheel.addScrollingListener(this);
		mCityWheel.addScrollingListener(this);

		cityDialog.setCanceledOnTouchOutside(true);
		cityDialog.setCancelable(true);
		cityDialog.setContentView(contentView);
		cityDialog.show();
		Window window = cityDialog.getWindow();
		// Clearing the decor padding and setting MATCH_PARENT width make the dialog span the full
		// screen width at the bottom.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	/**
	 * A province stop swaps in that province's cities and resets the city wheel to item 0. A city
	 * stop keeps the current list. Example: province item 2 with mIndex 3 loads the list stored
	 * under 3, then shows its first city.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		int current = wheel.getCurrentItem();
		if (wheel == mProvinceWheel) {
			int pid = mProvinces.get(current).mIndex;
			List<WheelTextInfo> provinceCities = mProvinceCityArray.get(pid);
			((WheelViewAdapter) mCityWheel.getViewAdapter()).setData(provinceCities);
			mCityWheel.setCurrentItem(0);
		}
		// Reads both wheels after any stop, so the text always pairs the current province with the
		// city at the city wheel's current position.
		province = mProvinces.get(mProvinceWheel.getCurrentItem()).mText;
		List<WheelTextInfo> cities = ((WheelViewAdapter) mCityWheel.getViewAdapter()).getData();
		city = cities.get(mCityWheel.getCurrentItem()).mText;
		String text = province + " " + city;
		// Flag 0 writes the group location and any other value writes the personal location;
		// closing the dialog without scrolling changes neither.
		if (flag == 0) {
			mTvGroupSite.setText(text);
		} else {
			mTvPersonalSite.setText(text);
		}
	}

}
