/*
 * Application subclass that sets up app-wide services at startup and holds login state shared
 * across the app. onCreate installs itself as the crash handler, starts JPush with a notification
 * style, then loads the preferences store, image loader and the stored member and push ids.
 * saveUserInfo, saveInfo and Logout write through one PreferencesManager, and isLogin reads the
 * stored id back.
 */
package com.peldaro.tuan.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.User;
import com.peldaro.tuan.ui.WelcomeActivity;
import com.peldaro.tuan.utils.PreferencesManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class AppContext extends Application implements
		Thread.UncaughtExceptionHandler {
	public boolean headfaceModify = false;// 上传头像时用，用来判断头像是否要加载，刷新

	private static AppContext appContext;

	/**
	 * Mirrors the stored memberid, with 0 meaning no login. It is loaded in onCreate, set by
	 * saveUserInfo and reset by Logout.
	 */
	public static int memberId = 0; // 登录用户的ID
	public static String registrationID = ""; // 极光推送ID

	public static boolean qqBangding = false; // qq是否绑定
	public static boolean sinaBangding = false;
	public static boolean baiduBangding = false;
	public static boolean wxBangding = false;
	public PreferencesManager preferencesManager;
	public Bitmap headfaceBitmap;

	public String forget_mobile; // 重置密码是输入手机号用到
	public int totalSms;// 还可以发送短信数

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on, any uncaught exception on a thread without its own handler goes to
		// uncaughtException below.
		Thread.setDefaultUncaughtExceptionHandler(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// Set debug mode to false
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
									
		// Notifications built through id 1 use the app icon, are removed when tapped, and play the
		// default sound and vibration.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.app_icon;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		JPushInterface
				.setPushNotificationBuilder(
						1,
						builder);

		// Must come before getPreferencesManager, which passes appContext to
		// PreferencesManager.initializeInstance.
		appContext = this;
		getPreferencesManager();
		initImageLoader(getApplicationContext());
		
		memberId = getMemberId();
		registrationID = getRegistrationId();
		
		//是否开启推送
		if(getLoginInfo("ispush").equals("false"))
		{
			JPushInterface.stopPush(this);
		}
	}

	private String getRegistrationId() {

		return preferencesManager.getValue("registrationId");

	}

	/**
	 * Returns 0 when memberid is empty. Otherwise the text must be a decimal integer, so "42"
	 * gives 42.
	 */
	private int getMemberId() {
		return !TextUtils
				.isEmpty(preferencesManager
						.getValue("memberid")) ? Integer
				.parseInt(preferencesManager
						.getValue("memberid")) : 0;
	}

	private PreferencesManager getPreferencesManager() {
		if (preferencesManager == null) {
			PreferencesManager.initializeInstance(appContext);
			preferencesManager = PreferencesManager.getInstance();
		}

		return preferencesManager;
	}

	public void saveInfo(String name, String value) {
		preferencesManager.setValue(name, value);
	}

	/**
	 * 登录成功储存用户信息
	 * 
	 * @param user
	 */
	public void saveUserInfo(User user) {
		// The static field is set first so getLoginUid returns the new id at once, while
		// preferences keep it across restarts.
		memberId = user.getMemberId();
		preferencesManager.setValue("memberid",
				user.getMemberId() + "");
		preferencesManager.setValue("username",
				user.getUserName());
		preferencesManager.setValue("nick",
				user.getNick());
		preferencesManager.setValue("headface",
				user.getHeadView());
		preferencesManager.setValue("integral",
				user.getIntegral());
		preferencesManager.setValue("gender",
				user.getGender());
		preferencesManager.setValue("email", user.getEmail());
		preferencesManager.setValue("mobile",
				user.getMobile());
		preferencesManager.setValue("area", user.getArea());

		// Sent after every value is written, so a receiver of this action can read the stored user
		// fields.
		Intent intent = new Intent(ConstantValues.RECEIVER_LOGIN);
		sendBroadcast(intent);
	}
	

	public boolean isLogin() {

		String memberid = preferencesManager
				.getValue("memberid");

		// Reads the stored id rather than the static field: "" or "0" give false, and "15" gives
		// true.
		if (StringUtils.isNotEmpty(memberid) && Integer.parseInt(memberid) > 0)
			return true;
		else
			return false;

	}
	
	public int getLoginUid() {

		return memberId;
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
	    //极光推送也要恢复默认值
	    memberId = 0;
		qqBangding = false;
		sinaBangding = false;
		baiduBangding = false;
		wxBangding = false;
		ConstantValues.ADMINGROUP_ID = "";
		// Clearing wipes every key, including registrationId, so the push id held in the static
		// field is written back right after.
		preferencesManager.clearAllPrefValue();

		saveInfo("registrationId", registrationID);
	}

	public String getLoginInfo(String name) {
		return preferencesManager
				.getValue(name);
	}
	

	public static void initImageLoader(Context context) {
		// NORM_PRIORITY is 5, so loader threads run at priority 3. LIFO loads the most recent
		// request first, and disk cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// NEW_TASK is needed to start an activity from the application context. CLEAR_TOP drops
		// activities above an existing welcome screen.
		Intent intent = new Intent(AppContext.this,WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		MobclickAgent.onKillProcess(AppContext.this);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
