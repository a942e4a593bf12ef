/*
 * Signs a user in with an account and password, stores the returned profile and closes. onClick
 * checks that both trimmed fields are non-empty, hides the keyboard and calls login, which posts
 * them with a progress dialog. On result 1 the reply's data goes through saveUserInfo into
 * AppContext before the page finishes; otherwise the server's error_msg is toasted. A receiver
 * registered in onCreate and unregistered in onDestroy also finishes the page when RECEIVER_LOGIN
 * arrives.
 */
package com.peldaro.tuan.ui.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.ApiConstant;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.InfoL;
import com.peldaro.tuan.beans.User;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录页面：账号（手机号或邮箱）和密码登录，并是注册、找回密码两页的入口。
 * 那两页登录成功后只关闭自己，所以本页收到登录广播（RECEIVER_LOGIN）时也关闭。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText etUsername, etPasswd; // 账号，密码
	private Button btnLogin, btnRegister, btnForgetPws; // 登录，注册，忘记密码
	private ImageButton ibClose;
	private AppContext app;
	private Context context;

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		app = (AppContext) getApplication();
		etUsername = (EditText) findViewById(R.id.et_username);
		etPasswd = (EditText) findViewById(R.id.et_passwd);
		btnLogin = (Button) findViewById(R.id.login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForgetPws = (Button) findViewById(R.id.btn_forgetPws);
		ibClose = (ImageButton) findViewById(R.id.ib_close);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnForgetPws.setOnClickListener(this);
		ibClose.setOnClickListener(this);

		registerReceiver(loginReceiver, new IntentFilter(ConstantValues.RECEIVER_LOGIN));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			// Both fields are trimmed, so a password of only spaces counts as empty, and a
			// password with spaces at either end is sent without them.
			String account = etUsername.getText().toString().trim();
			if (StringUtils.isEmpty(account)) {
				DialogUtil.getInstance().makeToast(this, "账号木有填！");
				return;
			}
			String password = etPasswd.getText().toString().trim();
			if (StringUtils.isEmpty(password)) {
				DialogUtil.getInstance().makeToast(this, "填个密码呗！");
				return;
			}
			CommonUtil.hideSoftInput(btnLogin);
			login(account, password);
		} else if (v.getId() == R.id.btn_register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.btn_forgetPws) {
			startActivity(new Intent(this, ForgetPwdModify.class));
		} else if (v.getId() == R.id.ib_close) {
			finish();
		}
	}

	/**
	 * 登录：账号放在 email 参数里（注册、找回密码后的登录也是这样）
	 */
	private void login(final String account, final String password) {
		RequestParams requestParams = NetUtils.setSecDataToParams();
		requestParams.put("email", account);
		requestParams.put("password", password);

		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(this, requestParams, ApiConstant.LOGIN_URL, true, "登录中...",
						new SuccessListener() {

							@Override
							public void onSuccessDataBack(String url, String jsonResult) {
								InfoL infoLogin = null;
								try {
									// A body that Gson cannot parse leaves infoLogin null, and the
									// callback then returns silently: no toast, and the page stays
									// open.
									infoLogin = new Gson().fromJson(jsonResult, InfoL.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								if (infoLogin == null)
									return;

								if (infoLogin.result == 1) {
									saveUserInfo(account, password, infoLogin.data);
									DialogUtil.getInstance().makeToast(context, "登录成功");
									// Cleared so that MeFragment loads the new user's headface
									// from its URL instead of the bitmap held in AppContext.
									app.headfaceModify = false;
									finish();
								} else {
									DialogUtil.getInstance().makeToast(context, infoLogin.error_msg);
								}
							}
						}));
	}

	/**
	 * 保存用户信息（性别、地区的取法同注册页）
	 */
	private void saveUserInfo(String account, String password, InfoL.Data data) {
		String gender = null;
		// Gender codes map 0, 1 and 2 to the three labels. Any other value, or null, leaves gender
		// null.
		if ("0".equals(data.gender)) {
			gender = "未知";
		} else if ("1".equals(data.gender)) {
			gender = "男";
		} else if ("2".equals(data.gender)) {
			gender = "女";
		}
		User userInfo = new User();
		// memberid must hold a decimal integer; Integer.parseInt throws NumberFormatException on
		// anything else, for example null or "12a".
		userInfo.setMemberId(Integer.parseInt(data.memberid));
		userInfo.setUserName(account);
		// The stored account and password are the ones typed on this page, not values from the
		// reply.
		userInfo.setPassWord(password);
		userInfo.setNick(data.nick);
		userInfo.setHeadView(data.headface);
		userInfo.setIntegral(data.integral);
		userInfo.setGender(gender);
		// Appending "" stores tuanzhang as its text form.
		userInfo.setTuanzhang(data.tuanzhang + "");
		userInfo.setEmail(data.email);
		userInfo.setMobile(data.mobile);
		userInfo.setArea(data.location);
		app.saveUserInfo(userInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}
}
