package com.peldaro.tuan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具: package info and manifest meta-data, files, dp to px, the soft keyboard, list
 * de-duplication and the input checks (mobile, email, Chinese text, ID card).
 */
public class CommonUtil {

	/**
	 * 本应用的包信息 (versionName etc.); null if the package cannot be found.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		// Flags 0 asks for no extra data; versionName and versionCode are still filled in.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Manifest &lt;meta-data&gt; string of the application, e.g. "UMENG_CHANNEL"; null when absent.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// Without GET_META_DATA, metaData is null, and every lookup here would return null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getString gives null for a value that is not a string, such as a channel
				// written as a plain number.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bytes to the file at path, replacing it. Errors are only logged.
	 */
	public static void writeToFile(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			// Not opened in append mode, so an existing file is cut to zero first. If the parent
			// folder is missing, this throws and nothing is written.
			out = new FileOutputStream(path);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFile(File file) {
		// Children go first, because File.delete fails on a folder that is not empty. Delete
		// results are not checked.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * New empty file for a camera shot, named by ImageUtils.getPhotoFileName, in peldaro/img on
	 * external storage (the app's pictures folder when none is mounted).
	 */
	public static File createTmpFile(Context context) {
		File dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory() + "/peldaro/img");
		} else {
			dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/peldaro/img");
		}
		File file = new File(dir, ImageUtils.getPhotoFileName());
		try {
			// The folder must exist before createNewFile, which throws without it. Failures are
			// only logged, and the File is returned either way.
			dir.mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to nearest: 3dp at density 1.5 is 4.5
		// + 0.5, giving 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 弹出软键盘 for the (focused) view. */
	public static void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏软键盘. Callers pass getCurrentFocus(), which is null when nothing has focus; then there
	 * is no keyboard to hide.
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard however it was shown, including SHOW_FORCED.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 集合去重: a new list with the first of each group of equal items, in the original order.
	 * Uses only equals (some beans override equals without hashCode).
	 */
	public static <T> List<T> removeDuplicationWithList(List<T> list) {
		List<T> result = new ArrayList<T>();
		for (T item : list) {
			// contains uses equals and scans the result, so this is quadratic. Null items work,
			// and several nulls collapse to one.
			if (!result.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/** 手机号: 11 digits starting 13-19. */
	public static boolean checkMobileNumber(String mobile) {
		// Pattern.matches must match the whole string. A null argument throws
		// NullPointerException.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** 邮箱 */
	public static boolean checkEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 只含中文 (CJK unified ideographs), at least one. */
	public static boolean checkNameChese(String name) {
		// Covers U+4E00 to U+9FA5 only. An empty string, or a name with "·", fails.
		return Pattern.matches("^[\\u4e00-\\u9fa5]+$", name);
	}

	/** 身份证号: 15 digits, or 17 digits and a digit or X. */
	public static boolean checkIdCard(String idCard) {
		// Checks the shape only, with upper- or lower-case X; the check digit and birth date are
		// not verified.
		return Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", idCard);
	}

	/**
	 * 版本号比较: below, at or above 0 as version a is older than, the same as or newer than b. Parts
	 * compare as numbers ("1.10" is newer than "1.9"); a missing or non-numeric part counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// At most nine digits keeps parseInt below Integer.MAX_VALUE; a longer part counts as
			// 0. So "1.2" equals "1.2.0", and "1.01" equals "1.1".
			int m = i < x.length && x[i].matches("\\d{1,9}") ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && y[i].matches("\\d{1,9}") ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}
}
