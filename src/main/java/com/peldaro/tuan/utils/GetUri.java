package com.peldaro.tuan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 应用市场: builds the market intent for a package and tells whether no app can open it.
 */
public class GetUri {

	/**
	 * Intent that opens the package's page in an app market (market://details?id=pkg).
	 */
	public static Intent getIntent(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Returns true when no installed activity can handle the intent, so the caller starts it only
	 * on false.
	 */
	public static boolean judge(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.isEmpty();
	}
}
