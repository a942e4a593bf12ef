/*
 * Shows a sign-up form prefilled with the login's email, phone, nickname and gender, checks the
 * entered values and posts them for the activity whose id arrives in the "activityId" intent
 * extra. On a result of 1 it returns RESULT_OK to its caller and closes; otherwise the server's
 * errmsg is shown.
 */
package com.peldaro.tuan.ui.fans;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;

import org.apache.commons.lang3.StringUtils;

public class BaoMingActivtiy extends BaseActivity {

	private Button btn_join;
	private String nick;
	private String mobile;
	private String email;
	private String gender;
	private EditText et_email;
	private EditText et_phone;
	private EditText et_sex;
	private EditText et_name;

	@Override
	public int getLayoutId() {
		return R.layout.activity_baoming;
	}

	@Override
	public void initView() {
		AppContext app = (AppContext) getApplication();
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_sex = (EditText) findViewById(R.id.et_sex);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_join = (Button) findViewById(R.id.btn_join);
		
		// These locals shadow the fields of the same name, so only gender is kept in a field here;
		// each login value must be non-null because its length is read to put the cursor at the
		// end.
		String email=app.getLoginInfo("email");
		String phone=app.getLoginInfo("mobile");
		String nick=app.getLoginInfo("nick");
		gender=app.getLoginInfo("gender");
		et_email.setText(email);
		et_email.setSelection(email.length());
		et_name.setText(nick);
		et_name.setSelection(nick.length());
		et_phone.setText(phone);
		et_phone.setSelection(phone.length());
		et_sex.setText(gender);
		et_sex.setSelection(gender.length());
	}

	@Override
	public void setListener() {
		btn_join.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_join:
			
			// Only "男" (1) and "女" (2) are mapped. Any other text keeps the previous value of the
			// gender field, which starts as the login's gender.
			String sex=et_sex.getText().toString();
			if(sex.equals("男")){
				gender="1";
			}
			if(sex.equals("女")){
				gender="2";
			}
			nick=et_name.getText().toString();
			mobile=et_phone.getText().toString();
			email=et_email.getText().toString();
			//提交
			if(StringUtils.isEmpty(nick)){
				DialogUtil.getInstance().makeToast(context, "昵称不能为空！");
				return;
			}
			if(StringUtils.isEmpty(mobile)){
				DialogUtil.getInstance().makeToast(context, "手机不能为空！");
				return;
			}
			boolean isMobileRight=CommonUtil.checkMobileNumber(mobile);
			if(isMobileRight){
				
			}else{
				DialogUtil.getInstance().makeToast(context, "手机号码不正确！");
				return;
			}
			if(StringUtils.isEmpty(email)){
				DialogUtil.getInstance().makeToast(context, "Email不能为空！");
				return;
			}
			boolean isEmailRight=CommonUtil.checkEmail(email);
			if(isEmailRight){
				
			}else{
				DialogUtil.getInstance().makeToast(context, "Email格式不正确！");
				return;
			}
			getJoin();
			break;

		default:
			break;
		}
	}

	private void getJoin() {
		CommonUtil.hideSoftInput(getCurrentFocus());
		// The form values were stored in fields by onClick just before this call and are sent with
		// the activity id and gender.
		NetUtils.baoMing(new AbstractNetCallBack(context, true, "报名中...", new SuccessListener() {
			@Override
			public void onSuccessDataBack(String url, String result) {
				try {
					BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
					if (baseBean.result == 1) {
						DialogUtil.getInstance().makeToast(context, "报名成功！");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}), getIntent().getStringExtra("activityId"), gender, nick, mobile, email);
	}
}
