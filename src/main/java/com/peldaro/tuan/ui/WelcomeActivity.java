/*
 * Runs the splash screen: it reads device, screen, locale and version details into GobalValues,
 * then posts a launch-info request whose success and error callbacks both end in parseResult.
 * parseResult stores the returned settings and then does one of two things. Usually it shows a
 * launch image before moving on to HomeActivity. When the server's version compares newer than the
 * installed one, it opens an update dialog instead. The update path runs showNoticeDialog,
 * showDownloadDialog, downloadApk and installApk in that order, sharing apkUrl, serverVersionName,
 * tempFile and the two dialogs through fields, and installs the APK only when its package name and
 * signature set match this app.
 */
package com.peldaro.tuan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.LaunchAppDomain;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class WelcomeActivity extends BaseActivity {
	//服务器返回的Code
	private String serverVersionName;
	// apk下载地址
	private String apkUrl = "";
	/**
	 * Target of the APK download; downloadApk creates it, and installApk checks, deletes or opens
	 * it.
	 */
	private File tempFile;
	private ProgressBar mProgress;
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private TextView mProgressText;
	private int progress;
	private PackageInfo packageInfo;
	private TelephonyManager tm;
	PackageManager manager;
	/**
	 * Looked up through PackageManager in initView; its versionName becomes currentVersionName,
	 * which parseResult compares with the server's version, while packageInfo only feeds
	 * GobalValues.appversion.
	 */
	PackageInfo info;
	private String currentVersionName;

	@Override
	public int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initView() {
		initData();
		packageInfo = CommonUtil.getPackageInfo(this);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();

		GobalValues.imei = tm.getDeviceId();
		GobalValues.imsi = tm.getSubscriberId();
		GobalValues.width = dm.widthPixels;
		GobalValues.height = dm.heightPixels;
		GobalValues.language = Locale.getDefault().getLanguage();
		GobalValues.appversion = packageInfo.versionName;
		GobalValues.version = Build.VERSION.RELEASE;
		GobalValues.model = CommonUtil.getMetaValue(this, "UMENG_CHANNEL");
		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersionName = info.versionName;
	}

	private void initData() {

		// Both callbacks go to parseResult, the error one with null, so the screen moves on
		// whether or not the launch info arrives.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("type", "1");
		params.put("appid", "1");
		AbstractNetCallBack netCallBack = new AbstractNetCallBack(WelcomeActivity.this, params,
				"http://api.example/index.php?m=fansorg&c=api_2_6&a=launchinfo", new SuccessListener() {
					@Override
					public void onSuccessDataBack(String request, String result) {
						parseResult(result);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorBack() {
						parseResult(null);
					}
				});
		NetUtils_FansTuan.getInstance().doPost(netCallBack);
	}

	@Override
	public void setListener() {

	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(String versionName) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage("当前最新版本v" + versionName);
		// 更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// Only a positive button is set and touches outside do not close it, so the buttons offer
		// only updating; clicking it closes this dialog before the download dialog is built.
		noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}
	
	
	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在下载新版本");
		// 给下载对话框增加进度条
		View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		// The dialog is created here but shown only from the download's onStart callback, so when
		// storage is missing it never appears.
		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadApk();
	}
	
	private void downloadApk() {
		// Without mounted external storage the method stops after the toast, before any file or
		// request is made.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DialogUtil.getInstance().makeToast(this, "您手机未安装sd卡，不能下载安装文件！");
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), "/peldaro/Update");
		file.mkdirs();
		// The name carries the server version, e.g. version 2.7 gives FenSiTuan_2.7.apk in the
		// Update folder; an earlier file with that name is removed so the download starts from a
		// new empty file.
		tempFile = new File(file.getPath(), "FenSiTuan_" + serverVersionName + ".apk");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			// A failure to create the file is only printed; the download still starts.
			tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		mHttpClient.get(apkUrl, new BinaryHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				downloadDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CommonUtil.writeToFile(tempFile.getPath(), responseBody);
				downloadDialog.dismiss();
				installApk();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A status of 0 is treated as a network problem, 500 and 502 as server errors, and
				// anything else gets a generic message; afterwards the notice dialog is shown
				// again so the user can retry.
				if (statusCode == 0) {
					DialogUtil.getInstance().makeToast(context, "网络异常，请检查网络！");
				} else if (statusCode == 500 || statusCode == 502) {
					DialogUtil.getInstance().makeToast(context, "服务器异常！");
				} else {
					DialogUtil.getInstance().makeToast(context, "下载失败");
				}
				downloadDialog.dismiss();
				noticeDialog.show();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percentage of bytes received, computed in double and truncated, e.g. 512000 of
				// 2048000 bytes gives 25.
				progress = (int) (((bytesWritten * 1.0) / totalSize) * 100);
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
			}
		});
	}

	/**
	 * 安装应用
	 */
	private void installApk() {
		if (tempFile.exists()) {
			// An APK that cannot be read, carries no signatures, belongs to another package or is
			// signed with a different key set is deleted instead of installed.
			if (!isSignedLikeInstalledApp(tempFile)) {
				tempFile.delete();
				DialogUtil.getInstance().makeToast(context, "下载失败");
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the system installer through a file URI with the APK MIME type.
			i.setDataAndType(Uri.parse("file://" + tempFile.getPath()), "application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Sets make the comparison ignore order and duplicates, so both packages must hold
			// exactly the same distinct signatures.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the APK is rejected.
			e.printStackTrace();
			return false;
		}
	}

	private void parseResult(String result) {
		LaunchAppDomain launchAppDomain = GsonUtils.jsonToBean(result, LaunchAppDomain.class);
		// A failed request, or a response that fails to parse, whose result is not 1 or that carries
		// no data, opens HomeActivity without the launch settings.
		if (launchAppDomain!=null&&launchAppDomain.result == 1) {
			LaunchAppDomain.LaunchAppData data = launchAppDomain.data;
			if(data!=null){
				GobalValues.baidu=data.baidu;
				GobalValues.sina=data.sina;
				GobalValues.wechat=data.wechat;
				GobalValues.tencent=data.tencent;
				if(StringUtils.isNotEmpty(data.share_domain)){
					// A blank share_domain keeps the current SHARE_PREFIX.
					ConstantValues.SHARE_PREFIX=data.share_domain;
				}
				apkUrl=data.url;
				// String concatenation turns a null version into the text "null", which the APK
				// file name would then carry.
				serverVersionName=data.version+"";
			
				if(StringUtils.isNotEmpty(data.version)){
					// Compared part by part as numbers, so "1.10" is newer than "1.9".
					if (CommonUtil.compareVersion(data.version, currentVersionName) <= 0) {
						showImage(data);
					} else {
						showNoticeDialog(data.version);
					}
				}else{
					showImage(data);
				}
				// Returning here leaves the move to HomeActivity to showImage or to the update
				// flow.
				return;
			}
		}
		startActivity(new Intent(context, HomeActivity.class));
		finish();
	}

	private void showImage(LaunchAppDomain.LaunchAppData data) {
		if (StringUtils.isNotEmpty(data.launchimageurl)) {
			ImageView imageView = (ImageView) findViewById(R.id.iv_app_loading);
			// Each listed outcome of the image load ends on HomeActivity: a failure goes there at
			// once, and a completed load goes there after the image has shown for 3000 ms.
			imageLoader.displayImage(data.launchimageurl, imageView, new SimpleImageLoadingListener() {
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					startActivity(new Intent(context, HomeActivity.class));
					WelcomeActivity.this.finish();
				}
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(context, HomeActivity.class));
							WelcomeActivity.this.finish();
						}
					}, 3000);
					
				}
			});
		} else {
			// Without a launch image URL, HomeActivity opens at once.
			startActivity(new Intent(context, HomeActivity.class));
			finish();
		}
	}
}
