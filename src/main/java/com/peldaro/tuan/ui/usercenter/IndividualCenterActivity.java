/*
 * Shows the logged-in member's profile (head image, nick, gender, area, mobile, email) from
 * AppContext login data, and lets the user change the head image and, through edit dialogs, the
 * nick, gender, area and email. Text edits go from onClick to DialogUtil's edit dialog, back
 * through Listener.onEdit, and into modifyUserInfo, which posts to the server and, on result 1,
 * updates the view and preferencesManager. A head image change runs showDialog, then
 * onActivityResult, then startPhotoZoom (a crop intent), then setPicToView and finally
 * modifyHeadface, which uploads the file. app.headfaceBitmap and app.headfaceModify are shared
 * with later openings of this screen, where init uses them to choose which image to show.
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.InfoIndvidual;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang3.StringUtils;

public class IndividualCenterActivity extends BaseUserCenterActivity implements View.OnClickListener {

    /**
     * Request code sent with the crop intent in startPhotoZoom and matched in onActivityResult, so
     * the cropped result is routed to setPicToView.
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    private Context context;

    private AppContext app;

    /**
     * Set by showDialog from the path the camera dialog returns, and read when a take-photo result
     * arrives; it is null until showDialog has run.
     */
    private File tempFile;

    private ImageLoader imageLoader;

    /**
     * Round display options used only when init loads the remote head image.
     */
    private DisplayImageOptions options;

    private RoundedImageView ivHeadView;// 用户头像
    private RoundedImageView ivHeadViewModify;// 用户头像
    private TextView tvNick;// 用户昵称
    private TextView tvGender;// 性别
    private TextView tvArea;// 区域
    private TextView tvMobile;// 手机
    private TextView tv_email;// 邮箱

    private RelativeLayout rl_headView;// 头像布局
    private RelativeLayout rl_nick;// 昵称布局
    private RelativeLayout rl_gender;// 性别布局
    private RelativeLayout rl_area;// 区域布局
    private RelativeLayout rl_mobile;// 手机布局
    private RelativeLayout rl_email;// 邮箱布局

    private ImageView btn_back;
    private Button btn_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_individual);
        context = this;

        imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Gives access to the login data, the preferences manager and the head image state shared
        // across the app.
        app = (AppContext) getApplication();

        // Must run after setContentView, because init looks up views in that layout.
        init();
    }

    private void init() {

        ivHeadView = (RoundedImageView) findViewById(R.id.iv_headView);
        ivHeadViewModify = (RoundedImageView) findViewById(R.id.iv_headView_modify);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tv_email = (TextView) findViewById(R.id.tv_email);

        btn_back = (ImageView) findViewById(R.id.iv_back);
        btn_exit = (Button) findViewById(R.id.btn_exit);

        rl_headView = (RelativeLayout) findViewById(R.id.rl_headView);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        rl_email =  (RelativeLayout) findViewById(R.id.rl_email);


        // After a successful upload earlier in this process, the in-memory cropped bitmap is
        // shown; otherwise the head image URL stored under "headface" is loaded through the image
        // loader.
        if (app.headfaceModify) {
            ivHeadView.setImageBitmap(app.headfaceBitmap);
        } else {

            imageLoader.displayImage(app.getLoginInfo("headface"), ivHeadView, options);
        }

        tvNick.setText(app.getLoginInfo("nick"));
        tvGender.setText(app.getLoginInfo("gender"));
        tvArea.setText(app.getLoginInfo("area"));
        tvMobile.setText(app.getLoginInfo("mobile"));
        tv_email.setText(app.getLoginInfo("email"));

        // Starts with the normal head view shown and the second view hidden; modifyHeadface swaps
        // them after a successful upload.
        ivHeadView.setVisibility(View.VISIBLE);
        ivHeadViewModify.setVisibility(View.GONE);
        ivHeadView.setOnClickListener(this);
        tvNick.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvMobile.setOnClickListener(this);
        tv_email.setOnClickListener(this);

        btn_back.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

        // Both the rows and the views inside them use this activity as listener, so onClick
        // matches either id.
        rl_headView.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
    }

    /**
     * Sends key=value plus memberid from AppContext.memberId, on top of the parameters from
     * setSecDataToParams. For gender, value is the code sent to the server and gender is the
     * display text shown afterwards. Example: choosing 男 sends gender=1, and on success shows and
     * stores 男.
     */
    private void modifyUserInfo(final String key, final String value, String memberid,
                                final String gender) {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put(key, value);
        params.put("memberid", AppContext.memberId + "");

        NetUtils_FansTuan.getInstance().doPost(
                new AbstractNetCallBack(this, params, "https://api.sample-host.example/index.php?m=member&c=api_2_6&a=edit_info",
                        new SuccessListener() {

                            @Override
                            public void onSuccessDataBack(String url, String result) {
                                // If parsing throws, the exception is printed and this default
                                // object is kept. Gson returns null for an empty response, and the
                                // null check below covers that.
                                InfoIndvidual infoIndvidual = new InfoIndvidual();
                                Gson gson = new Gson();
                                try {
                                    infoIndvidual = gson.fromJson(result, InfoIndvidual.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (infoIndvidual != null) {
                                    // Only result 1 counts as success; any other value shows the
                                    // server's error_msg as a toast.
                                    if (infoIndvidual.result == 1) {
                                        if (key.equals("nick")) {
                                            tvNick.setText(value);
                                            app.preferencesManager.setValue("nick", value);
                                        } else if (key.equals("gender")) {
                                            tvGender.setText(gender);
                                            app.preferencesManager.setValue("gender", gender);
                                        } else if (key.equals("location")) {
                                            tvArea.setText(value);
                                            app.preferencesManager.setValue("area", value);
                                        } else if (key.equals("mobile")) {
                                            tvMobile.setText(value);
                                            app.preferencesManager.setValue("mobile", value);
                                        } else if (key.equals("email")) {
                                            tv_email.setText(value);
                                            app.preferencesManager.setValue("email", value);
                                        }
                                        DialogUtil.getInstance().makeToast(context, "修改成功");
                                    } else {
                                        DialogUtil.getInstance().makeToast(context, infoIndvidual.error_msg);
                                    }
                                }
                            }
                        }

                ));
    }

    /**
     * Sends the cropped image file as the "headface" part. If the file cannot be opened, the
     * exception is printed and the request still goes out without that part.
     */
    private void modifyHeadface(File file, String memberid) {
        RequestParams params = NetUtils.setSecDataToParams();
        try {
            params.put("headface", file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        NetUtils_FansTuan.getInstance().doPost(
                new AbstractNetCallBack(this, params, "https://api.sample-host.example/index.php?m=member&c=api_2_6&a=edit_headface",
                        new SuccessListener() {

                            @Override
                            public void onSuccessDataBack(String url, String result) {
                                // Same parsing pattern as in modifyUserInfo, but on failure the
                                // message is read from errmsg instead.
                                InfoIndvidual modifyHeadFace = new InfoIndvidual();

                                Gson gson = new Gson();

                                try {
                                    modifyHeadFace = gson.fromJson(result, InfoIndvidual.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                if (modifyHeadFace != null) {
                                    if (modifyHeadFace.result == 1) {
                                        // The flag makes later openings of this screen show
                                        // app.headfaceBitmap, which setPicToView set before the
                                        // upload.
                                        app.headfaceModify = true;
                                        // 修改头像成功
                                        ivHeadView.setVisibility(View.GONE);
                                        ivHeadViewModify.setVisibility(View.VISIBLE);
                                        // Stores the head image value returned by the server under
                                        // "headface", the name init reads when the flag is not
                                        // set.
                                        app.preferencesManager.setValue("headface",
                                                modifyHeadFace.data.headface);
                                        DialogUtil.getInstance().makeToast(context, "修改成功");

                                        // Shows the bitmap that setPicToView kept in
                                        // app.headfaceBitmap, so the new image appears without
                                        // downloading it.
                                        ivHeadViewModify.setImageBitmap(app.headfaceBitmap);

                                    } else {
                                        DialogUtil.getInstance().makeToast(context, modifyHeadFace.errmsg);
                                    }
                                }
                            }

                        }

                )
        );
    }

    /**
     * The path returned by the camera dialog becomes tempFile, which the take-photo result later
     * hands to the crop step.
     */
    private void showDialog() {
        String path = DialogUtil.getInstance().showCameraDialog(IndividualCenterActivity.this, null,
                "头像设置", false);
        tempFile = new File(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为成功时
        if (resultCode == RESULT_OK) {
            // Results other than RESULT_OK, such as a cancelled picker or crop, skip this switch,
            // but the call to super still runs.
            switch (requestCode) {

                case ConstantValues.PHOTO_REQUEST_GALLERY:

                    // A gallery result carries the picked image's URI in the intent, so a missing
                    // intent or URI is ignored.
                    if (data != null && data.getData() != null) {
                        try {
                            startPhotoZoom(data.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // A camera result is read from tempFile instead of from the returned intent.
                case ConstantValues.PHOTO_REQUEST_TAKEPHOTO:
                    try {
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The crop result holds the bitmap in its extras, so setPicToView needs the
                // intent.
                case PHOTO_REQUEST_CUT:
                    if (data != null)
                        try {
                            setPicToView(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过Uri传递图像信息以供剪切
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        if (uri != null) {
            // The extras ask for a 1:1 crop at 300 by 300 pixels, returned as a bitmap in the
            // "data" extra rather than written to a file. If no activity handles this action,
            // startActivityForResult throws, and the callers' catch blocks print the exception.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }
    }

    /**
     * 截取后的图像，并调用上传方法
     */
    private void setPicToView(Intent picdata) {
        // With no extras, nothing is stored or uploaded.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            // Stored before the upload so that the success handler in modifyHeadface can show the
            // same bitmap.
            app.headfaceBitmap = photo;
            // Writes the bitmap into the app's external pictures directory, and the returned name
            // becomes the file that is uploaded.
            String filename = ImageUtils.compressImage(getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo, 100);
            File file = new File(filename);

            modifyHeadface(file, AppContext.memberId + "");
        }
    }

    @Override
    public void onClick(View v) {

        // A new Listener is made on each click; the edit dialog passes its key back to it together
        // with the entered text.
        DialogUtil dialogUtil = DialogUtil.getInstance();
        Listener lis = new Listener();

        // The head row or image opens the camera dialog. The nick, gender, area and email rows
        // open an edit dialog, and the key given decides which branch of Listener.onEdit runs.
        if (v.getId() == R.id.rl_headView || v.getId() == R.id.iv_headView) {
            showDialog();
        } else if (v.getId() == R.id.rl_nick || v.getId() == R.id.tv_nick) {

            dialogUtil.showEditDialog(context, "nick", lis);

        } else if (v.getId() == R.id.rl_gender || v.getId() == R.id.tv_gender) {

            dialogUtil.showEditDialog(context, "gender", lis);

        } else if (v.getId() == R.id.rl_area || v.getId() == R.id.tv_area) {

            dialogUtil.showEditDialog(context, "area", lis);

        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_email || v.getId() == R.id.tv_email) {

            dialogUtil.showEditDialog(context, "email", lis);

        } else if (v.getId() == R.id.btn_exit) {
            // Logs out through the application object before the screen closes.
            app.Logout();
            finish();
        }
    }

    /**
     * Turns dialog results into server updates: it maps the dialog key to the server key and
     * value, and sends nothing when the entered text equals what the view already shows.
     */
    class Listener implements DialogUtil.OnEditListener {

        @Override
        public void onEdit(String key, String info) {
            // An empty or null key is ignored.
            if (StringUtils.isNotEmpty(key)) {
                if (key.equals("nick")) {
                    if (!StringUtils.equals(info, tvNick.getText().toString())) {
                        modifyUserInfo("nick", info, AppContext.memberId + "", null);
                    }
                } else if (key.equals("gender")) {
                    String gender;
                    // Maps the display text to the server code: 男 gives "1" and any other text
                    // gives "2".
                    if (info.equals("男")) {
                        gender = "1";
                    } else {
                        gender = "2";
                    }
                    // Compares the display text rather than the code, because tvGender holds the
                    // display text.
                    if (!StringUtils.equals(info, tvGender.getText().toString()))
                        modifyUserInfo("gender", gender, AppContext.memberId + "", info);
                } else if (key.equals("area")) {
                    // The dialog key "area" is sent to the server as "location"; the fourth
                    // argument is used only in the gender branch of modifyUserInfo.
                    if (!StringUtils.equals(info, tvArea.getText().toString()))
                        modifyUserInfo("location", info, AppContext.memberId + "", info);
                } else if (key.equals("email")) {
                    if (!StringUtils.equals(info, tv_email.getText().toString())){
                        // An address that fails CommonUtil.checkEmail shows an error toast, and no
                        // request is sent.
                        if (!CommonUtil.checkEmail(info)){
                            DialogUtil.getInstance().makeToast(context, "邮箱格式错误");
                        }else {
                            modifyUserInfo("email", info, AppContext.memberId + "", null);
                        }
                    }
                }
            }
        }

    }
}
