/*
 * Drives phone sign-up in three network steps: request an SMS code, submit the registration, then
 * log in with the same phone and password and store the returned profile. Clicks validate the form
 * and post messages to `handler`, whose `handleMessage` starts the resend countdown (what 0),
 * calls `register` (what 1) or shows an SMS error (what 4). The countdown runs on a `Timer` thread
 * that lowers the shared `time` field once a second and forwards what 1 to `handlerTime`, which
 * updates the send button on the main thread. A successful registration calls `login`, whose
 * callback fills the profile fields, stores them through `saveUserInfo` and closes the activity.
 */
package com.peldaro.tuan.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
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

/**
 * 我要注册页面
 */
public class RegisterActivity extends Activity implements Handler.Callback, View.OnClickListener {

	private Button btnSendnum, btnGo; // 发送验证码，注册按钮
	private EditText etPhone, etImputnum, etName, edPasswd, edSurepasswd; // 手机号，验证码
	private ScrollView svRegister; // 滚动视图
	/**
	 * Created fresh each time a countdown starts; cancelled with `task` once `time` drops below
	 * zero, and in `onDestroy`.
	 */
	private Timer timer;
	private TimerTask task;
	private ImageButton ibClose;
	private RelativeLayout rl_close;
	private AppContext app;
	private Context context;
	/**
	 * Bound to this activity's `handleMessage` and created in `onCreate`, so its messages are
	 * handled on the main thread.
	 */
	private Handler handler;
	/**
	 * Seconds left on the resend countdown, written by both the main thread and the timer thread;
	 * 0 means idle, it is set to 60 before each SMS request and reset to 0 when the request fails.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		app = (AppContext) getApplication();
		handler = new Handler(this);
		btnSendnum = (Button) findViewById(R.id.btn_sendnum);
		svRegister = (ScrollView) findViewById(R.id.sv_register);
		btnGo = (Button) findViewById(R.id.btn_go);
		ibClose = (ImageButton) findViewById(R.id.ib_close);
		etPhone = (EditText) findViewById(R.id.et_phonenum);
		etImputnum = (EditText) findViewById(R.id.et_imputnum);
		etName = (EditText) findViewById(R.id.et_name);
		edPasswd = (EditText) findViewById(R.id.ed_passwd);
		edSurepasswd = (EditText) findViewById(R.id.et_surepasswd);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		
		btnSendnum.setOnClickListener(this);
		btnGo.setOnClickListener(this);
		ibClose.setOnClickListener(this);
		// The text fields are registered for clicks too, but `onClick` has no branch for their
		// ids, so tapping them does nothing here.
		etName.setOnClickListener(this);
		etPhone.setOnClickListener(this);
		etImputnum.setOnClickListener(this);
		edPasswd.setOnClickListener(this);
		edSurepasswd.setOnClickListener(this);
		rl_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same checks in the same order: trimmed nick not empty, trimmed
		// phone not empty and accepted by `CommonUtil.checkMobileNumber`, password not empty, at
		// least 6 characters and equal to the confirmation; the first failing check shows a toast
		// and returns.
		if (v.getId() == R.id.btn_sendnum) {
			String name = etName.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				DialogUtil.getInstance().makeToast(RegisterActivity.this,
						"\u5c0a\u59d3\u5927\u540d\u4e0d\u80fd\u4e3a\u7a7a\u54e6\uff01");
				return;
			}
			String phoneStr = etPhone.getText().toString().trim();
			if (StringUtils.isEmpty(phoneStr)) {
				DialogUtil
						.getInstance()
						.makeToast(RegisterActivity.this, "\u624b\u673a\u53f7\u6728\u6709\u586b\uff01");
				return;
			}
			if (!CommonUtil.checkMobileNumber(phoneStr)) {
				DialogUtil
						.getInstance()
						.makeToast(RegisterActivity.this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef\u5450\uff01");
				return;
			}

			// The password is not trimmed for these checks, so spaces count toward the length; "
			// abcde" passes with length 6, while `register` sends the trimmed value.
			String password = edPasswd.getText().toString();
			if(StringUtils.isEmpty(password)){
				DialogUtil.getInstance().makeToast(this, "\u586b\u4e2a\u5bc6\u7801\u5457\uff01");
				return;
			}
			if(password.length()<6){
				DialogUtil.getInstance().makeToast(this, "\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d");
				return;
			}
			String confirmPasswd = edSurepasswd.getText().toString();
			if(!password.equals(confirmPasswd)){
				DialogUtil.getInstance().makeToast(this, "\u4e24\u6b21\u8f93\u5165\u7684\u5185\u5bb9\u4e0d\u76f8\u540c\uff01");
				return;
			}
			// Taps during a running countdown (59 down to 1) are ignored. A request goes out when
			// `time` is 0 (initial or after an error), negative (countdown finished) or still 60,
			// the value before the first tick, so a second tap within the first second sends
			// another request.
			if(time <= 0 || time == 60){
				time = 60;
				smsVerify(phoneStr, handler,name);
			}
			
		} else if(v.getId() == R.id.btn_go){
			String name = etName.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				DialogUtil.getInstance().makeToast(RegisterActivity.this,
						"\u5c0a\u59d3\u5927\u540d\u4e0d\u80fd\u4e3a\u7a7a\u54e6\uff01");
				return;
			}
			String phoneStr = etPhone.getText().toString().trim();
			if (StringUtils.isEmpty(phoneStr)) {
				DialogUtil
						.getInstance()
						.makeToast(RegisterActivity.this, "\u624b\u673a\u53f7\u6728\u6709\u586b\uff01");
				return;
			}
			if (!CommonUtil.checkMobileNumber(phoneStr)) {
				DialogUtil
						.getInstance()
						.makeToast(RegisterActivity.this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef\u5450\uff01");
				return;
			}

			String password = edPasswd.getText().toString();
			if(StringUtils.isEmpty(password)){
				DialogUtil.getInstance().makeToast(this, "\u586b\u4e2a\u5bc6\u7801\u5457\uff01");
				return;
			}
			if(password.length()<6){
				DialogUtil.getInstance().makeToast(this, "\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d");
				return;
			}
			String confirmPasswd = edSurepasswd.getText().toString();
			if(!password.equals(confirmPasswd)){
				DialogUtil.getInstance().makeToast(this, "\u4e24\u6b21\u8f93\u5165\u7684\u5185\u5bb9\u4e0d\u76f8\u540c\uff01");
				return;
			}
			
			// Only registration needs the code; sending the SMS does not.
			String validateCode = etImputnum.getText().toString();
			if(StringUtils.isEmpty(validateCode)){
				DialogUtil.getInstance().makeToast(this, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\u54e6\uff01");
				return;
			}
			CommonUtil.hideSoftInput(btnGo);
			// Registration is not called directly; `handleMessage` case 1 calls `register`.
			handler.sendEmptyMessage(1);
		} else if(v.getId()==R.id.ib_close||v.getId()==R.id.rl_close){
			finish();
		}
	}

	private void register() {
		// Adds nick, trimmed password, phone, code and the fixed appid "1" to the base parameters
		// from `NetUtils.setSecDataToParams`.
		RequestParams requestParams = NetUtils.setSecDataToParams();
		requestParams.put("nick", etName.getText().toString().trim()); //昵称
		requestParams.put("password", edPasswd.getText().toString().trim()); // 密码
		requestParams.put("mobile", etPhone.getText().toString().trim()); //手机号
		requestParams.put("id_code", etImputnum.getText().toString().trim()); //验证码
		requestParams.put("appid", "1"); //appid
		
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(RegisterActivity.this , requestParams , "https://api.example/index.php?m=member&c=api_2_6&a=register" , new SuccessListener() {
			
			@Override
			public void onSuccessDataBack(String url, String jsonResult) {
				
				InfoL infoRegister = new InfoL();
				Gson gson = new Gson();
				try {
					// If Gson throws, `infoRegister` keeps the empty `InfoL` made above.
					infoRegister = gson.fromJson(jsonResult, InfoL.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				// Gson returns null for an empty response body; that case ends silently with no
				// toast.
				if(infoRegister == null)
					return ;
				
				// A result of 1 counts as success and logs straight in with the same phone and
				// password; any other result shows the server's `error_msg`.
				if(infoRegister.result==1){
					DialogUtil.getInstance().makeToast(context, "\u6ce8\u518c\u6210\u529f\uff01");
					login();
				}else{
					DialogUtil.getInstance().makeToast(RegisterActivity.this.getApplicationContext(), infoRegister.error_msg);
				}
				
			}
		}));
	}

	/**
	 * Profile values copied from the login response and kept only until `saveUserInfo` passes them
	 * on.
	 */
	private int memberid;
	private String nick; //昵称
	private String headface; //头像
	private String integral; //积分
	private int tuanzhang; //团长标识
	private String email; //email
	private String mobile; //手机号
	private String gender; //性别
	private String area; //城区
	/**
	 * 登录
	 */
	private void login(){
		// The phone number is sent under the "email" key together with the trimmed password.
		RequestParams requestParams = NetUtils.setSecDataToParams();
		requestParams.put("email", etPhone.getText().toString().trim());
		requestParams.put("password", edPasswd.getText().toString().trim());
		
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(RegisterActivity.this, requestParams,
						"https://api.example/index.php?m=member&c=api_2_6&a=login", true, "\u767b\u5f55\u4e2d...",
						new SuccessListener() {
							
							@Override
							public void onSuccessDataBack(String url,
									String jsonResult) {
								InfoL infoL = new InfoL();
								Gson gson = new Gson();
								try {
									infoL = gson.fromJson(jsonResult,
											InfoL.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								if(infoL == null)
									return ;
								
								if(infoL.result==1){
									// `memberid` arrives as a string; a non-numeric value makes
									// `Integer.parseInt` throw `NumberFormatException`.
									memberid = Integer.parseInt(infoL.data.memberid);
									nick = infoL.data.nick;
									headface = infoL.data.headface;
									integral = infoL.data.integral;
									tuanzhang = infoL.data.tuanzhang;
									email = infoL.data.email;
									mobile = infoL.data.mobile;
									// Maps gender codes "0", "1" and "2" to display labels; any
									// other code leaves `gender` at its previous value, null on
									// the first login.
									if(infoL.data.gender.equals("0")){
										gender = "\u672a\u77e5";
									}else if(infoL.data.gender.equals("1")){
										gender = "\u7537";
									}else if(infoL.data.gender.equals("2")){
										gender = "\u5973";
									}
									area = infoL.data.location;
									DialogUtil.getInstance().makeToast(context, "\u767b\u5f55\u6210\u529f");
									// Saves the profile before `finish`, so the stored user is in
									// place when this screen closes.
									saveUserInfo();
									app.headfaceModify = false;
									finish();
								}else{
									DialogUtil.getInstance().makeToast(context, infoL.error_msg);
								}
							}
						}));
	}
	
	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {
		// Builds the `User` from the login fields, except the user name, which comes from the nick
		// field as typed, and the password, stored trimmed; `tuanzhang` becomes a string by
		// concatenation, so 1 is stored as "1".
		User userInfo = new User();
		userInfo.setMemberId(memberid);
		userInfo.setUserName(etName.getText().toString().trim());
		userInfo.setPassWord(edPasswd.getText().toString().trim());
		userInfo.setNick(nick);
		userInfo.setHeadView(headface);
		userInfo.setIntegral(integral);
		userInfo.setGender(gender);
		userInfo.setTuanzhang(tuanzhang+"");
		userInfo.setEmail(email);
		userInfo.setMobile(mobile);
		userInfo.setArea(area);
		app.saveUserInfo(userInfo);
	}
	
	/**
	 * 发送短信
	 * 
	 * @param phoneNum
	 * @param handler
	 */
	public void smsVerify(String phoneNum, final Handler handler ,String nick) {
		// Posts the phone, type "tuan" and nick; the callback only posts messages to `handler` and
		// leaves UI work to `handleMessage`.
		RequestParams requestParams = NetUtils.setSecDataToParams();
		requestParams.put("mobile", phoneNum); // 手机号码
		requestParams.put("type", "tuan"); // 类型  tuan
		requestParams.put("nick", nick); // 昵称

		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(RegisterActivity.this, requestParams,
						"https://api.example/index.php?m=mobile&c=api_2_6&a=member_sms", true, "\u8bf7\u6c42\u4e2d...",
						new SuccessListener() {

							public void onSuccessDataBack(String url,
									String jsonResult) {
								//解析{"result":"-1"}结果的result
								String str=String.valueOf(GsonUtils.jsonToBean(jsonResult, BaseBean.class).result);

								if (StringUtils.isNotEmpty(str) && str.equals("1")) {
									handler.sendEmptyMessage(0);
								} else {
									// Parses the body again to read `error_msg`; what 4 resets
									// `time` to 0 so the send button works again.
									BaseBean baseBean = GsonUtils.jsonToBean(jsonResult, BaseBean.class);
									Message message = new Message();
									message.obj = baseBean.error_msg;
									message.what = 4;
									handler.sendMessage(message);
								}


							}
						}));
	}

	@SuppressLint("HandlerLeak")
	final Handler handlerTime = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1: // 更新时间
				btnSendnum.setText(time + "");
				if (time <0) {
					timer.cancel();
					task.cancel();
					btnSendnum.setText("\u91cd\u65b0\u53d1\u9001");
				}
				break;

			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 开始倒计时
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's background thread, so it only changes `time` and leaves
					// the button update to `handlerTime`.
					time--;
					Message msg = new Message();
					msg.what = 1;
					handlerTime.sendMessage(msg);
				}
			};
			timer.schedule(task, 1000, 1000);
			DialogUtil.getInstance().makeToast(this, "\u9a8c\u8bc1\u7801\u5df2\u7ecf\u53d1\u9001");
			break;
		case 1: //注册
			register();
			break;
		case 4: // 发送失败
			time = 0;
			DialogUtil.getInstance().makeToast(this, (String)msg.obj);
			break;
		}
		// Returning false lets `Handler` go on to its own `handleMessage`, which a plain `Handler`
		// leaves empty.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer also discards its scheduled task, so no ticks reach `handlerTime`
		// after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
