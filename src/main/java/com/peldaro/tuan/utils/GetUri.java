package com.peldaro.tuan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用市场: builds the market intent for a package and tells whether that app is installed already.
 */
public class GetUri {

	/**
	 * Intent that opens the package's page in an app market (market://details?id=pkg).
	 */
	public static Intent getIntent(Context context, String packageName) {
		// The package name is appended as is, so it should be a plain package id.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Returns true when the app the market intent points to (its id) is installed already, so the
	 * caller sends the user to the market only on false.
	 */
	public static boolean judge(Context context, Intent intent) {
		try {
			// Reads the id back from the intent's URI. An intent with no data throws
			// NullPointerException here.
			context.getPackageManager().getPackageInfo(intent.getData().getQueryParameter("id"), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
