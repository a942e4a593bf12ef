/*
 * Shows the about screen with the installed version and runs a manual update check. The check
 * button posts to the launch-info endpoint, parses the JSON into LaunchAppDomain and compares the
 * server version with the installed one; a newer version opens a prompt whose confirm button
 * builds the progress dialog and starts the download. The APK is held in memory, written to
 * external storage, and checked for this app's package name and signing certificates before it
 * goes to the system installer. The screen also opens the bundled terms page and a store listing,
 * and can build a payment dialog.
 */
package com.peldaro.tuan.ui.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.LaunchAppDomain;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GetUri;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;

public class AboutActivity extends BaseUserCenterActivity implements View.OnClickListener {

    private ImageView iv_banner;
    private TextView tv_private;
    private ImageView btn_back;
    private TextView tv_title;
    private Button checkVersion;
    private TextView tv_version;

    private TextView tv_pay;
    private TextView tv_repay;


    /**
     * The payment dialog. Only showPayDialog sets it, and the tv_cancel branch of onClick
     * dismisses it.
     */
    private Dialog dialog;
    //  最新版本号
    private String serverVersionName;
    //  当前版本号
    private String currentVersionName;

    /**
     * Filled in onCreate. manager is reused later to check the downloaded archive's signatures.
     */
    PackageInfo info;
    PackageManager manager;
    //  最新软件下载地址
    private String apkUrl = "";
    //  更新提示框
    private Dialog noticeDialog;
    //  下载进度框
    private Dialog downloadDialog;
    //  最新或失败提示框
    private Dialog latestOrFailDialog;
    //  下载进度条
    private ProgressBar mProgress;
    private TextView mProgressText;
    //  进度值
    private int progress;

    /**
     * Target of the current download, shared by downloadApk, its response handler and installApk.
     */
    private File tempFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_private = (TextView) findViewById(R.id.tv_private);
        btn_back = (ImageView) findViewById(R.id.iv_back);
        checkVersion = (Button) findViewById(R.id.checkversion);//更新按钮
        tv_version = (TextView) findViewById(R.id.version);

        tv_title.setText("关于我们");
        iv_banner = (ImageView) findViewById(R.id.iv_banner);

        btn_back.setOnClickListener(this);
        checkVersion.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        iv_banner.setOnClickListener(this);

        manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // String.valueOf turns a null versionName into the text "null" instead of throwing.
        currentVersionName = String.valueOf(info.versionName);

        tv_version.setText("版本 " + currentVersionName);

    }


    public void checkAppUpdate() {
        // Adds the type and appid fields to the common parameter set from NetUtils before posting.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("type", "1");
        params.put("appid", "1");
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, params, "http://api.example/index.php?m=fansorg&c=api_2_6&a=launchinfo", true, "检查中...", new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                // Created up front so that a default instance still reaches the checks when Gson
                // throws. Gson returns null for empty input, and the null check covers that case.
                LaunchAppDomain launchAppDomain = new LaunchAppDomain();
                Gson gson = new Gson();
                try {
                    launchAppDomain = gson.fromJson(result, LaunchAppDomain.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }


                // A null parse result ends the check without any message.
                if (launchAppDomain != null) {
                    if (launchAppDomain.result == 1) {
                        // apkUrl and serverVersionName are stored before the version is checked,
                        // so they hold the latest response even when the check fails.
                        apkUrl = launchAppDomain.data.url;
                        serverVersionName = String.valueOf(launchAppDomain.data.version);
                        // A missing or empty version counts as a failed check.
                        if (launchAppDomain.data.version != null && !launchAppDomain.data.version.equals("")) {
                            // Compared part by part as numbers, so a server "1.10" is newer than
                            // an installed "1.9". Equal or older versions show the up-to-date dialog.
                            if (CommonUtil.compareVersion(launchAppDomain.data.version, currentVersionName) <= 0) {
                                showLatestOrFailDialog();
                            } else {
                                showNoticeDialog(launchAppDomain.data.version);
                            }
                        } else {
                            DialogUtil.getInstance().makeToast(AboutActivity.this, "检查更新失败，请稍后重试");
                        }
                    } else {
                        DialogUtil.getInstance().makeToast(AboutActivity.this, "检查更新失败，请稍后重试");
                    }
                }
            }
        }));
    }

    //  拿到数据且最新时显示或判断失败时显示的弹框
    private void showLatestOrFailDialog() {
        // Any earlier instance is dismissed first so that repeated checks do not stack dialogs.
        if (latestOrFailDialog != null) {
            latestOrFailDialog.dismiss();
            latestOrFailDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage("您当前已经是最新版本");
        builder.setPositiveButton("确定", null);

        latestOrFailDialog = builder.create();
        latestOrFailDialog.show();
    }

    //  网络请求成功且数据解析后且判断有更新时显示的提示框
    private void showNoticeDialog(String versionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新");
        builder.setMessage("当前最新版本v" + versionName);
        // Confirming starts the download flow, and AlertDialog closes this prompt when a button is
        // pressed.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在下载新版本");

        View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressText = (TextView) v.findViewById(R.id.update_progress_text);

        builder.setView(v);

        downloadDialog = builder.create();
        // Created but not shown here; the download handler's onStart shows it once the request
        // begins. A touch outside does not close it.
        downloadDialog.setCanceledOnTouchOutside(false);

        downloadApk();
    }

    //  不是在工作线程中执行，因为AsyncHttpResponseHandler内部会开辟子工作线程
    private void downloadApk() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogUtil.getInstance().makeToast(this, "您手机未安装sd卡，不能下载安装文件！");
            return;
        }

        // The APK goes under /peldaro/Update on external storage. The file name carries the server
        // version, and a stale file of the same name is deleted and recreated before the download.
        File file = new File(Environment.getExternalStorageDirectory(), "/peldaro/Update");
        // The result of mkdirs is not checked. If the directory is missing, createNewFile below
        // throws and the error is only logged.
        file.mkdirs();
        tempFile = new File(file.getPath(), "FenSiTuan_" + serverVersionName + ".apk");
        if (tempFile.exists())
            tempFile.delete();
        try {
            // A failure here is only logged, and the download still starts.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new client for each download. Its callbacks come back on the calling UI thread, so the
        // dialog and views can be updated directly.
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.get(apkUrl, new BinaryHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                downloadDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The whole response body is held in memory and written in one go before
                // verification.
                CommonUtil.writeToFile(tempFile.getPath(), responseBody);
                //  取消下载对话框显示
                downloadDialog.dismiss();
                // An archive that fails the package or signature check is deleted and reported as
                // a failed download instead of being installed.
                if (!isSignedAsInstalled(tempFile.getPath())) {
                    tempFile.delete();
                    DialogUtil.getInstance().makeToast(AboutActivity.this, "下载失败");
                    return;
                }
                //  安装文件
                installApk();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 0 means no HTTP response arrived and is shown as a network error. 500 and
                // 502 are shown as server errors, and any other code as a generic failure.
                if (statusCode == 0) {
                    DialogUtil.getInstance().makeToast(AboutActivity.this, "网络异常，请检查网络！");
                } else if (statusCode == 500 || statusCode == 502) {
                    DialogUtil.getInstance().makeToast(AboutActivity.this, "服务器异常！");
                } else
                    DialogUtil.getInstance().makeToast(AboutActivity.this, "下载失败");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percentage of bytes received: 512 of 2048 gives 0.25 × 100 = 25. When totalSize
                // is 0, the double division gives NaN or Infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                //  更新进度值和进度框
                mProgress.setProgress(progress);
                mProgressText.setText(progress + "%");
            }
        });
    }

    //  校验安装包与当前应用的包名和签名一致
    private boolean isSignedAsInstalled(String apkPath) {
        // Reads the package name and signatures of the downloaded archive without installing it.
        PackageInfo archive = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // A missing archive, no signatures or a different package name rejects the file.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals needs the same certificates in the same order. A failed lookup of this
            // app's own package counts as a mismatch.
            return installed != null && Arrays.equals(installed, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //  安装下载好的文件
    private void installApk() {
        if (tempFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // A file URI with the package-archive MIME type is what lets the system installer open
            // the file.
            i.setDataAndType(Uri.parse("file://" + tempFile.getPath()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.checkversion:
                checkAppUpdate();
                break;

            case R.id.tv_private:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "使用条款和隐私政策");
                intent.putExtra("URL", "file:///android_asset/user agreements .html");

                startActivity(intent);
                break;
            case R.id.iv_banner:
                // The intent comes from GetUri for the given package. It is started only when
                // GetUri.judge returns false, and a missing handler is caught and reported in a
                // toast.
                Intent i = GetUri.getIntent(this, "com.peldaro.fansheadlines");
                boolean b = GetUri.judge(this,i);
                if (!b){
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        DialogUtil.getInstance().makeToast(this,"没有包含本软件的应用市场");
                    }
                }
                break;

            // tv_cancel belongs to the payment dialog, and dialog is non-null only after
            // showPayDialog has run.
            case R.id.tv_cancel:
                dialog.dismiss();
                break;

            default:
                break;
        }

    }

    private void showPayDialog(){

        // A bottom-style dialog, centered, whose height wraps its content.
        dialog = new Dialog(this, R.style.BottomDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_pay, null);
        TextView tv_wxpay = (TextView) view.findViewById(R.id.tv_wxpay);
        TextView tv_zhifubao = (TextView) view.findViewById(R.id.tv_zhifubao);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_wxpay.setOnClickListener(this);
        tv_zhifubao.setOnClickListener(this);
        dialog.setContentView(R.layout.dialog_pay);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window is resized after show(): a GobalValues.width of 1080 gives a dialog 648
        // pixels wide.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (GobalValues.width * 0.6);
        window.setAttributes(params);
    }
}
