/*
 * Resets a forgotten password with an SMS code and then signs the user in with the new password.
 * The send-code button validates the mobile number and both password fields, then requests a code;
 * success starts a one-second countdown shown on the button. The confirm button repeats those
 * checks plus a non-empty code and posts update_password; on success login() posts the mobile
 * number and new password, copies the returned profile into fields, and MSG_LOGIN_SUCCESS saves it
 * through AppContext before closing. Network callbacks report back only through handler messages,
 * whose what codes pick the next step.
 */
package com.peldaro.tuan.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.beans.ForgetModify;
import com.peldaro.tuan.beans.InfoL;
import com.peldaro.tuan.beans.User;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

//修改密码界面
public class ForgetPwdModify extends Activity implements View.OnClickListener,Handler.Callback{
	private EditText etForgetPws,etForgetPwsSure,et_mobile,et_imputnum;
	private Button btnSure,btn_sendnum; //登录
	private ImageButton ibClose;
	private RelativeLayout rl_close;

	private Handler handler;//短信处理
	/**
	 * Seconds left before another code may be requested: 60 while a request is pending or has just
	 * started, counting down each second, and 0 or below when sending is allowed again.
	 */
	private int time=0; //短信倒计时
	private Timer timer;
	private TimerTask task;

	/**
	 * Message codes 0 to 4 are used unnamed in handleMessage; these two follow them for the login
	 * result.
	 */
	private static final int MSG_LOGIN_SUCCESS = 5;
	private static final int MSG_LOGIN_FAILED  = 6;

	/**
	 * The profile fields below are filled by login() and read by saveUserInfo(), so they hold data
	 * only after a successful login response.
	 */
	private int memberid;           //用户id
	private String nick;            // 用户昵称
	private String integral;        //用户积分
	private int tuanzhang ;         //是否是团长
	private String gender;          //性别
	private String mobile;          //手机号
	private String area;          //地区
	private String email;           //邮箱
	private String headface; //头像
	//全局应用
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pws_modify);
		handler = new Handler(this);
		app = (AppContext) getApplication();
		etForgetPws = (EditText) findViewById(R.id.et_forget_pws);
		etForgetPwsSure = (EditText) findViewById(R.id.et_forget_pws_sure);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_imputnum = (EditText) findViewById(R.id.et_imputnum);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btn_sendnum = (Button) findViewById(R.id.btn_sendnum);
		ibClose = (ImageButton) findViewById(R.id.ib_close);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		btnSure.setOnClickListener(this);
		ibClose.setOnClickListener(this);
		btn_sendnum.setOnClickListener(this);
		rl_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure) {
			final String mobile = et_mobile.getText().toString();
			if(StringUtils.isEmpty(mobile)){
				DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "手机号木有填！");
			}else{
				if(!CommonUtil.checkMobileNumber(mobile)){
					DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "手机号格式错误呐！");
				}else{
					final String password = etForgetPws.getText().toString();
					if (StringUtils.isEmpty(password)) {
						DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "填个密码呗！");
					} else if (password.length() < 6) {
						DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "密码不能小于6位");
					} else {
						// The comparison is exact and untrimmed, so a trailing space in only one
						// field counts as a mismatch.
						if (!etForgetPwsSure.getText().toString().equals(password)) {
							DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "两次输入的内容不相同！");
						}else{
							if (StringUtils.isEmpty(et_imputnum.getText().toString())){
								DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "请输入验证码");
							}else {
								CommonUtil.hideSoftInput(btnSure);
								modify();
							}
						}
					}
				}
			}
		} else if (v.getId() == R.id.ib_close || v.getId() == R.id.rl_close) {
			finish();
		} else if (v.getId() == R.id.btn_sendnum) {
			String mobile = et_mobile.getText().toString().trim();
			if (StringUtils.isEmpty(mobile)) {
				DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "手机号木有填！");
			} else {
				if (!CommonUtil.checkMobileNumber(mobile)) {
					DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "手机号格式错误呐！");
				} else {
					final String password = etForgetPws.getText().toString();
					if (StringUtils.isEmpty(password)) {
						DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "填个密码呗！");
					} else if (password.length() < 6) {
						DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "密码不能小于6位");
					} else {
						if (!etForgetPwsSure.getText().toString().equals(password)) {
							DialogUtil.getInstance().makeToast(ForgetPwdModify.this, "两次输入的内容不相同！");
						} else {
							// Sends only when no countdown is running: time is 0 at start or after
							// a refused send, below 0 once a countdown has ended, or still 60
							// before the countdown's first tick.
							if (time <= 0 || time == 60) {
								time = 60;
								smsVerify(mobile, handler);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Code request accepted: a new Timer decrements time every second after a one-second
			// delay, and each tick asks handlerTime to redraw the button.
			case 0:
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						time--;
						Message msg = new Message();
						msg.what = 1;
						handlerTime.sendMessage(msg);
					}
				};
				timer.schedule(task, 1000, 1000);
				DialogUtil.getInstance().makeToast(getApplicationContext(), "验证码已经发送");
				break;
			case 2:
				DialogUtil.getInstance().makeToast(getApplicationContext(),(String) msg.obj);
				// The new password is now valid, so login() signs in with it to fetch a full
				// profile.
				login();
				break;
			case 3:
				DialogUtil.getInstance().makeToast(getApplicationContext(),(String) msg.obj);
				break;
			case 4:
				// Resetting time lets the send button work again at once after the server refuses
				// a code request.
				time=0;
				DialogUtil.getInstance().makeToast(getApplicationContext(),(String) msg.obj);
				break;
			case MSG_LOGIN_SUCCESS: {
				DialogUtil.getInstance().makeToast(this, "登录成功");
				//保存用户信息
				saveUserInfo();
				app.headfaceModify = false;
				finish();
			}
			break;
			case MSG_LOGIN_FAILED:
				DialogUtil.getInstance().makeToast(this,(String) msg.obj);
				break;
		}
		// Returning false lets the Handler also run its own handleMessage, which is not overridden
		// for this handler and adds nothing.
		return false;
	}
	@SuppressLint("HandlerLeak")
	final Handler handlerTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Shows the remaining seconds, e.g. 59 on the first tick; the tick that takes
					// time to -1 cancels the timer and shows the resend label, about 61 seconds
					// after the countdown started.
					btn_sendnum.setText(time + "");
					if(time<0) {
						timer.cancel();
						task.cancel();
						btn_sendnum.setText("重新发送");
					}
					break;
			}
		}
	};

	/**
	 * 修改密码的请求
	 */
	private void modify() {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("mobile",et_mobile.getText().toString().trim());
		// The confirm field's text is sent as the new password; onClick has already checked that
		// it equals the first password field.
		params.put("password",etForgetPwsSure.getText().toString().trim());
		params.put("id_code",et_imputnum.getText().toString().trim());
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this,
				params,"https://v2.api.app.example/index.php?m=member&c=api_2_6&a=update_password",new SuccessListener(){

			@Override
			public void onSuccessDataBack(String url, String result) {
				ForgetModify info = new ForgetModify();
				Gson gson = new Gson();
				try {
					info = gson.fromJson(result, ForgetModify.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(null != info){
					if (info.result == 1){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "修改密码成功！";
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = info.error_msg;
						handler.sendMessage(msg);
					}
				}
			}
		}));
	}

	/**
	 * 登陆：保证用户数据完整
	 */
	private void login(){
		RequestParams params = NetUtils.setSecDataToParams();
		// The mobile number is sent in the email parameter, so the login endpoint receives it as
		// the account name.
		params.put("email",et_mobile.getText().toString().trim());
		params.put("password",etForgetPwsSure.getText().toString().trim());
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this,
				params, "https://v2.api.app.example/index.php?m=member&c=api_2_6&a=login", true,"登录中...",new SuccessListener(){

			@Override
			public void onSuccessDataBack(String url, String result) {
				InfoL infoL = new InfoL();
				Gson gson = new Gson();
				try {
					infoL = gson.fromJson(result, InfoL.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(null != infoL){
					if (infoL.result == 1) {
						try {
							// If memberid does not parse, the catch skips every assignment after
							// it, yet MSG_LOGIN_SUCCESS is still sent below.
							memberid = Integer.parseInt(infoL.data.memberid);
							nick    = infoL.data.nick;
							headface = infoL.data.headface;
							integral = infoL.data.integral;
							tuanzhang = infoL.data.tuanzhang;
							email = infoL.data.email;
							mobile = infoL.data.mobile;
							// Maps the gender code to a label: "1" gives 男, "2" gives 女, and
							// anything else, including null, gives 未知.
							gender = "1".equals(infoL.data.gender)?"男":"2".equals(infoL.data.gender)?"女":"未知";
							area = infoL.data.location;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else {
						Message msg = new Message();
						msg.what = MSG_LOGIN_FAILED;
						msg.obj  = infoL.error_msg;
						handler.sendMessage(msg);
					}
				}
			}
		}));
	}

	/**
	 * 发送验证码
	 * @param mobile  手机号
	 * @param handler handler
	 */
	public void smsVerify(final String mobile, final Handler handler){
		RequestParams requestParams = NetUtils.setSecDataToParams();
		requestParams.put("mobile",mobile);
		requestParams.put("type","tuan");
		requestParams.put("fp_type","1");
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, requestParams,
				"https://v2.api.app.example/index.php?m=mobile&c=api_2_6&a=member_sms",true,"请求中...",new SuccessListener(){

			@Override
			public void onSuccessDataBack(String url, String result) {
				// A result of 1 starts the countdown through message 0; any other value sends the
				// server's error_msg as message 4, which also resets time.
				String flag = String.valueOf(GsonUtils.jsonToBean(result, BaseBean.class).result);
				if (StringUtils.isNotEmpty(flag)&&flag.equals("1")) {
					handler.sendEmptyMessage(0);
				}else {
					BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
					Message msg = new Message();
					msg.obj = baseBean.error_msg;
					msg.what = 4;
					handler. sendMessage(msg);
				}
			}
		}));
	}

	/**
	 * 保存登录用户的信息
	 */
	private void saveUserInfo() {
		User user = new User();
		user.setMemberId(memberid);
		// The account name and password come from the form fields, not from the login response, so
		// they stay exactly what the user typed, trimmed.
		user.setUserName(et_mobile.getText().toString().trim());
		user.setPassWord(etForgetPwsSure.getText().toString().trim());
		user.setNick(nick);
		user.setHeadView(headface);
		user.setIntegral(integral);
		user.setGender(gender);
		user.setTuanzhang(tuanzhang+"");
		user.setEmail(email);
		user.setMobile(mobile);
		user.setArea(area);
		app.saveUserInfo(user);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more ticks reach handlerTime after the screen is gone; timer
		// is still null if no code was ever accepted.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
