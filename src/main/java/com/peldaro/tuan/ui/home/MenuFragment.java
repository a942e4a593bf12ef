/*
 * Builds the side menu with the user's avatar, name and points and a column of navigation buttons,
 * and sends each tap to a screen or to login. initView binds the widgets and sets icon sizes and
 * the font. onResume fetches the application object and calls setViewValue, so the header matches
 * the login state on every return. A receiver registered in initData and unregistered in onDestroy
 * refreshes the points and the management button between resumes. The management button writes the
 * global ConstantValues.GROUPID before opening PublicActivity.
 */
package com.peldaro.tuan.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.usercenter.CampaignActivity;
import com.peldaro.tuan.ui.usercenter.IndividualCenterActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.ui.usercenter.MyCollectionActivity;
import com.peldaro.tuan.ui.usercenter.MyFansGroupActivity;
import com.peldaro.tuan.ui.usercenter.NewsActivity;
import com.peldaro.tuan.ui.usercenter.SettingActivity;
import com.peldaro.tuan.ui.usercenter.TalkActivity;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;

import org.apache.commons.lang3.StringUtils;

/**
 * 菜单Fragment
 *
 */
public class MenuFragment extends BaseFragment {

    /**
     * Application object holding login state and profile values; it is assigned in onResume and
     * read by setViewValue, onClick and the receiver.
     */
    private AppContext                 app;

    /**
     * setViewValue keeps exactly one of these visible: rvHeadFace when logged in, rvUnLogin
     * otherwise.
     */
    private RoundedImageView           rvHeadFace, rvUnLogin;
    private TextView                   tvName, tvScore;
    /**
     * btnTuanManage is shown only when ConstantValues.ADMINGROUP_ID is non-empty; setViewValue
     * also requires a login.
     */
    private Button                     btnTuanManage, btnMyFansTuan, btnMessage, btnParty, btnSave, btnSetting, btnHuati;
    /**
     * Registered for two actions in initData and unregistered in onDestroy; both calls use this
     * one instance.
     */
    private OnIntegralChangeReceiver   onIntegralChangeReceiver = new OnIntegralChangeReceiver(); // 广播监听积分变化与数据初始化

    @Override
    public View initView(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.fragment_menu, null);

        rvHeadFace = (RoundedImageView) view.findViewById(R.id.rv_faceview);
        rvUnLogin = (RoundedImageView) view.findViewById(R.id.rv_unLogin);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvScore = (TextView) view.findViewById(R.id.tv_score);
        btnTuanManage = (Button) view.findViewById(R.id.btn_tuanManage);
        btnMyFansTuan = (Button) view.findViewById(R.id.btn_myFansTuan);
        btnMessage = (Button) view.findViewById(R.id.btn_message);
        btnParty = (Button) view.findViewById(R.id.btn_party);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
        btnHuati = (Button) view.findViewById(R.id.btn_huati);

        // Every clickable view routes to this fragment's onClick, which tells them apart by view
        // id.
        rvHeadFace.setOnClickListener(this);
        btnHuati.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        tvName.setOnClickListener(this);
        rvUnLogin.setOnClickListener(this);
        btnTuanManage.setOnClickListener(this);
        btnMyFansTuan.setOnClickListener(this);
        btnParty.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        // Both helpers dereference the widget fields, so they must run after the lookups above.
        setIconSize();
        setTextStyle();

        return view;
    }

    /**
     * 设置文字字体
     */
    private void setTextStyle() {
        // One typeface from the bundled assets is shared by the name, the score and every button.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SourceHanSansCN-Normal.ttf");
        tvName.setTypeface(typeface);
        tvScore.setTypeface(typeface);
        btnTuanManage.setTypeface(typeface);
        btnMyFansTuan.setTypeface(typeface);
        btnMessage.setTypeface(typeface);
        btnParty.setTypeface(typeface);
        btnSave.setTypeface(typeface);
        btnSetting.setTypeface(typeface);
        btnHuati.setTypeface(typeface);
    }

    /**
     * 设置左右图标大小
     */
    private void setIconSize() {
        // setCompoundDrawables draws only within the bounds set here, so each setBounds call fixes
        // the icon size in pixels, e.g. 38 wide by 52 tall for the party icon.
        Drawable drawableCampaign = getResources().getDrawable(R.drawable.party);
        drawableCampaign.setBounds(0, 0, 38, 52);
        btnParty.setCompoundDrawables(drawableCampaign, null, null, null);// 设置左图标

        Drawable drawableNews = getResources().getDrawable(R.drawable.message);
        drawableNews.setBounds(0, 0, 44, 46);
        btnMessage.setCompoundDrawables(drawableNews, null, null, null);// 设置左图标

        Drawable drawableDaoHang = getResources().getDrawable(R.drawable.huati_daohang);
        drawableDaoHang.setBounds(0, 0, 42, 42);
        btnHuati.setCompoundDrawables(drawableDaoHang, null, null, null);// 设置左图标

        Drawable drawableCollection = getResources().getDrawable(R.drawable.save);
        drawableCollection.setBounds(0, 0, 48, 48);
        btnSave.setCompoundDrawables(drawableCollection, null, null, null);// 设置左图标

        Drawable drawableMyFans = getResources().getDrawable(R.drawable.myfanstuan);
        drawableMyFans.setBounds(0, 0, 44, 36);
        btnMyFansTuan.setCompoundDrawables(drawableMyFans, null, null, null);// 设置左图标

        Drawable drawableSetting = getResources().getDrawable(R.drawable.setting);
        drawableSetting.setBounds(0, 0, 42, 42);
        btnSetting.setCompoundDrawables(drawableSetting, null, null, null);// 设置左图标
    }

    /**
     * 为控件赋值
     */
    private void setViewValue() {
        // Any exception in this block ends the update at that point and is discarded, so the
        // header can be left partly updated.
        try {
            if (app.isLogin()) { // 已登录
                tvName.setText(app.getLoginInfo("nick"));
                tvScore.setVisibility(View.VISIBLE);
                // An empty integral value shows as zero: "" gives "0积分", while "120" gives
                // "120积分".
                String jifen = "0";
                if (app.getLoginInfo("integral").equals("")) {
                } else {
                    jifen = app.getLoginInfo("integral");
                }
                tvScore.setText(jifen + "积分");

                // When headfaceModify is set, the in-memory bitmap is shown. Otherwise the image
                // loader loads the headface value with the unlogin display options.
                if (app.headfaceModify) { // 头像修改
                    rvHeadFace.setImageBitmap(app.headfaceBitmap);
                } else {
                    imageLoader.displayImage(app.getLoginInfo("headface"), rvHeadFace, NetUtils_FansTuan.getInstance().getUnloginOptions());
                }
                rvHeadFace.setVisibility(View.VISIBLE);

                rvUnLogin.setVisibility(View.GONE);
                // The management entry here needs both a login and a non-empty ADMINGROUP_ID; the
                // data-init broadcast re-checks only the ID.
                if (StringUtils.isNotEmpty(ConstantValues.ADMINGROUP_ID)) {
                    btnTuanManage.setVisibility(View.VISIBLE);
                } else {
                    btnTuanManage.setVisibility(View.GONE);
                }
            } else { // 未登录的情况
                tvName.setText("立即登录");
                tvScore.setVisibility(View.GONE);
                // The hidden avatar gets the unlogin background while the separate placeholder
                // view is shown.
                rvHeadFace.setBackgroundResource(R.drawable.unlogin);
                rvHeadFace.setVisibility(View.GONE);

                rvUnLogin.setVisibility(View.VISIBLE);
                btnTuanManage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从相册中获取图片
     */
    protected void getImageFromAlbum() {
        // Asks for an image through ACTION_GET_CONTENT; the choice returns to onActivityResult
        // with request code 0.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        // 开启相册
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, 0);
    }

    @Override
    public void onClick(View v) {
        // Avatar, placeholder and name share one branch: the personal center when logged in, the
        // login screen otherwise.
        if (v.getId() == R.id.rv_faceview || v.getId() == R.id.rv_unLogin || v.getId() == R.id.tv_name) { // 头像或名称
            if (app.isLogin()) {
                startActivity(IndividualCenterActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_tuanManage) { // 后台管理
            // Overwrites the static GROUPID with the admin group and passes ACTION 1. This branch
            // does no login check and relies on the button's visibility rules.
            ConstantValues.GROUPID = ConstantValues.ADMINGROUP_ID;
            Intent intentToPublic = new Intent(getActivity(), PublicActivity.class);
            intentToPublic.putExtra("ACTION", 1);
            startActivity(intentToPublic);
        } else if (v.getId() == R.id.btn_myFansTuan) { // 我的偶像团
            // Each remaining button follows the same rule: it opens its screen when logged in and
            // LoginActivity otherwise.
            if (app.isLogin()) {
                startActivity(MyFansGroupActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_party) { // 我的活动
            if (app.isLogin()) {
                startActivity(CampaignActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_save) { // 收藏夹
            if (app.isLogin()) {
                startActivity(MyCollectionActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_setting) { // 系統設置
            if (app.isLogin()) {
                startActivity(SettingActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_message) { // 消息
            if (app.isLogin()) {
                startActivity(NewsActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        } else if (v.getId() == R.id.btn_huati) { // 话题
            if (app.isLogin()) {
                startActivity(TalkActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
        }

    }

    /**
     * 页面跳转
     */
    private void startActivity(Class<?> cl) {
        // Overloads startActivity with a class argument: it builds an explicit intent, then
        // applies a slide transition, which needs context to be an Activity for the cast.
        Intent intent = new Intent();
        intent.setClass(getActivity(), cl);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); // 设置页面切换动画效果
    }

    @Override
    public void onResume() {
        // app is fetched before setViewValue reads it; repeating this on each resume lets the
        // header reflect a login or logout done on another screen.
        app = (AppContext) getActivity().getApplication();
        setViewValue();
        super.onResume();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // One filter carries both custom actions, so a single receiver handles points changes and
        // data initialisation.
        IntentFilter intentFilter = new IntentFilter("com.peldaro.tuan.RECEIVER_INTEGRAL_CHANGE");
        intentFilter.addAction("com.peldaro.tuan.RECEIVER_DATA_INIT");
        context.registerReceiver(onIntegralChangeReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {

        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so super.onDestroy still runs.
            context.unregisterReceiver(onIntegralChangeReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Updates the fragment's views directly; without a handler argument, onReceive runs on the
     * main thread.
     */
    class OnIntegralChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A points change shows the score line and applies the same empty-to-zero rule as
            // setViewValue, without checking login state.
            if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_INTEGRAL_CHANGE")) {
                tvScore.setVisibility(View.VISIBLE);
                String jifen = "0";
                if (app.getLoginInfo("integral").equals("")) {
                } else {
                    jifen = app.getLoginInfo("integral");
                }
                tvScore.setText(jifen + "积分");
            } else if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_DATA_INIT")) {
                // Data init only toggles the management button from ADMINGROUP_ID.
                if (StringUtils.isNotEmpty(ConstantValues.ADMINGROUP_ID)) {
                    btnTuanManage.setVisibility(View.VISIBLE);
                } else {
                    btnTuanManage.setVisibility(View.GONE);
                }
            }
        }
    }
}
