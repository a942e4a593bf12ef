package com.peldaro.tuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储. Two SharedPreferences files: the logged-in user's values (getValue/setValue, cleared on
 * logout by clearAllPrefValue) and config values such as like/report markers, message counts and
 * cached responses (getConfigValue/setConfigValue, kept across logins). A missing key reads as "".
 */
public class PreferencesManager {

	private static final String PREF_VALUE = "value";
	private static final String PREF_CONFIG = "config";

	/**
	 * Null until initializeInstance runs; getInstance before that returns null.
	 */
	private static PreferencesManager sInstance;

	private final SharedPreferences mValuePref;
	private final SharedPreferences mConfigPref;

	private PreferencesManager(Context context) {
		// These file names hold stored data; renaming them loses every saved value.
		mValuePref = context.getSharedPreferences(PREF_VALUE, Context.MODE_PRIVATE);
		mConfigPref = context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * Called once from AppContext.onCreate; a new call replaces the instance.
	 */
	public static synchronized void initializeInstance(Context context) {
		sInstance = new PreferencesManager(context);
	}

	public static synchronized PreferencesManager getInstance() {
		return sInstance;
	}

	/** 用户信息 */
	public String getValue(String key) {
		return mValuePref.getString(key, "");
	}

	public void setValue(String key, String value) {
		// apply writes to disk asynchronously, but a later get on this instance already sees the
		// new value.
		mValuePref.edit().putString(key, value).apply();
	}

	/** 注销时清除用户信息; config values stay. */
	public void clearAllPrefValue() {
		// Clears only the user file; the config file is left untouched.
		mValuePref.edit().clear().apply();
	}

	/** 配置信息 */
	public String getConfigValue(String key) {
		return mConfigPref.getString(key, "");
	}

	public void setConfigValue(String key, String value) {
		mConfigPref.edit().putString(key, value).apply();
	}
}
