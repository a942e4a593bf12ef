/*
 * Fills the ME tab with the logged-in user's nick, avatar and unread message count, and opens the
 * user-centre pages on tap. initView inflates the layout and wires every row to onClick. initData
 * registers a receiver that re-reads the count whenever the message-refresh broadcast arrives, and
 * onDestroy unregisters it. onResume refreshes the name, avatar and count each time the tab is
 * shown, so edits made on other pages appear on return.
 */
package com.peldaro.tuan.ui.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;

import org.apache.commons.lang3.StringUtils;

/**
 * 粉团页的 ME 标签：个人资料、消息（带未读数）、话题、收藏、活动、我的粉团各页面的入口。
 * 只在已登录时由 PublicActivity 创建。
 */
public class MeFragment extends BaseFragment {

    private AppContext app;
    private RelativeLayout rlMe;
    private RoundedImageView rvHeadView;
    private TextView tvName, tvMessageNum;
    private TextView tvXiaoxi, tvHuati, tvShoucang, tvHuodong, tvMyGroup;

    /**
     * Created together with the fragment; the same instance must be passed to both
     * registerReceiver and unregisterReceiver.
     */
    private OnMessageRefreshReceiver mReceiver = new OnMessageRefreshReceiver();

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_me, null);
        app = (AppContext) context.getApplicationContext();

        rlMe = (RelativeLayout) view.findViewById(R.id.rl_me);
        rvHeadView = (RoundedImageView) view.findViewById(R.id.iv_headview);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvXiaoxi = (TextView) view.findViewById(R.id.tv_xiaoxi);
        tvMessageNum = (TextView) view.findViewById(R.id.tv_message);
        tvHuati = (TextView) view.findViewById(R.id.tv_huati);
        tvShoucang = (TextView) view.findViewById(R.id.tv_shoucang);
        tvHuodong = (TextView) view.findViewById(R.id.tv_huodong);
        tvMyGroup = (TextView) view.findViewById(R.id.tv_mufangroup);

        rlMe.setOnClickListener(this);
        tvXiaoxi.setOnClickListener(this);
        tvHuati.setOnClickListener(this);
        tvShoucang.setOnClickListener(this);
        tvHuodong.setOnClickListener(this);
        tvMyGroup.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // HomeFragment stores the count under "ME" and then sends this broadcast.
        context.registerReceiver(mReceiver, new IntentFilter("com.peldaro.tuan.RECEIVER_MESSAGE_REFRESH"));
    }

    @Override
    public void onResume() {
        super.onResume();
        tvName.setText(app.getLoginInfo("nick"));
        // headfaceModify selects the in-memory bitmap over the stored headface URL. LoginActivity
        // sets it false, so after a login the URL is loaded with the getUnloginOptions display
        // options.
        if (app.headfaceModify) {
            rvHeadView.setImageBitmap(app.headfaceBitmap);
        } else {
            imageLoader.displayImage(app.getLoginInfo("headface"), rvHeadView, NetUtils_FansTuan.getInstance().getUnloginOptions());
        }
        setMessageNum();
    }

    /**
     * 个人消息数，"" 或 "0" 时不显示
     */
    private void setMessageNum() {
        String me = PreferencesManager.getInstance().getConfigValue("ME");
        // Any other stored text, for example "5" or "99+", is shown as it stands.
        if (StringUtils.isEmpty(me) || me.equals("0")) {
            tvMessageNum.setVisibility(View.GONE);
        } else {
            tvMessageNum.setText(me);
            tvMessageNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_me: // 个人资料
                startActivity(IndividualCenterActivity.class);
                break;
            case R.id.tv_xiaoxi: // 消息
                startActivity(NewsActivity.class);
                break;
            case R.id.tv_huati: // 我的话题
                startActivity(TalkActivity.class);
                break;
            case R.id.tv_shoucang: // 收藏
                startActivity(MyCollectionActivity.class);
                break;
            case R.id.tv_huodong: // 我的活动
                startActivity(CampaignActivity.class);
                break;
            case R.id.tv_mufangroup: // 我的粉团
                startActivity(MyFansGroupActivity.class);
                break;
        }
    }

    /**
     * 页面跳转，动画与侧滑菜单打开这些页面时相同
     */
    private void startActivity(Class<?> cl) {
        // Calls the Fragment's own startActivity(Intent); this overload only adds the Class
        // wrapping. context must be an Activity, because it is cast to one to apply the
        // transition.
        startActivity(new Intent(context, cl));
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData. Unregistering a receiver that was never registered
        // throws IllegalArgumentException, so the two calls must stay in step.
        context.unregisterReceiver(mReceiver);
    }

    class OnMessageRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a Handler runs on the main thread, so it can update
            // the badge view directly.
            setMessageNum();
        }
    }
}
