package com.peldaro.tuan.ui.home;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.MyFragmentPagerAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.TuanMessage;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.AdminGroupDomain;
import com.peldaro.tuan.domain.MineGroupDomain;
import com.peldaro.tuan.domain.MyGroupDomain;
import com.peldaro.tuan.domain.SignDomain;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * @describe:粉团首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * 排行栏上方数字
     */
    private TextView mTvNum, mTvActive, mTvpopular, mTvMyGroupName, mTvMyGroupNum, mTvloginSign;
    private ImageView mIvSign, mIvMyGroupBg, mIvMore;
    /**
     * 分类
     */
    private RelativeLayout mRlMyGroup, mRlMyGroupLayout, mLayoutLogout;
    private LinearLayout mLayoutLogin, mMyGroupLayout;
    private TextView mTvloginSearch;

    /**
     * 侧滑
     */
    private Button mBtnMenu;

    /**
     * 轮播控件
     */
    private CustomViewPager mViewPager;

    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    private int mIsSign = 0, mGroupNum, mTop;
    private AppContext app;

    private AdminGroupDomain mAdminGroupDomain;
    private MyGroupDomain mMyGroupDomain;
    private SignDomain mSignDomain;

    private Map<String, TuanMessage.MessageNum> mGroupMessageMap = new HashMap<String, TuanMessage.MessageNum>();
    private boolean mIsMore = false;


    private RankNumFragment mNumFragment;
    private RankPopularFragment mPopularFragment;
    private RankActiveFragment mActiveFragment;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private PullToRefreshScrollView mScrollView;
    private LinearLayout mTabbar;
    private OnMessageGetReceiver mReceiver = new OnMessageGetReceiver();

    private AbstractNetCallBack initCallBack, msgCallBack, signCallBack;

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_home, null);

        app = (AppContext) context.getApplicationContext();

        //初始化组件
        findViewById();
        return view;
    }

    //获取组件
    private void findViewById() {
        mTvNum = (TextView) view.findViewById(R.id.tv_home_population);
        mTvActive = (TextView) view.findViewById(R.id.tv_home_active);
        mTvpopular = (TextView) view.findViewById(R.id.tv_home_popularity);

        mBtnMenu = (Button) view.findViewById(R.id.btn_home_menu);
        mViewPager = (CustomViewPager) view.findViewById(R.id.vp_home_rank);

        /**********分类**********/
        mLayoutLogin = (LinearLayout) view.findViewById(R.id.ll_login_search);
        mTvloginSearch = (TextView) view.findViewById(R.id.tv_login_search);
        mTvloginSign = (TextView) view.findViewById(R.id.tv_login_sign);
        mIvSign = (ImageView) view.findViewById(R.id.iv_login_sign);
        mLayoutLogout = (RelativeLayout) view.findViewById(R.id.rl_logout_search);

        mRlMyGroup = (RelativeLayout) view.findViewById(R.id.rl_home_mygroup);
        mRlMyGroup.setLayoutParams(new LinearLayout.LayoutParams(GobalValues.width, GobalValues.width));
        mTvMyGroupNum = (TextView) view.findViewById(R.id.tv_home_mygroup_mine_msg);
        mIvMyGroupBg = (ImageView) view.findViewById(R.id.iv_home_mygroup_bg);
        mTvMyGroupName = (TextView) view.findViewById(R.id.tv_home_mygroup_name);

        mMyGroupLayout = (LinearLayout) view.findViewById(R.id.ll_mine_group);
        mRlMyGroupLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_group);
        mIvMore = (ImageView) view.findViewById(R.id.btn_home_more);

        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_scrollview);
        mTabbar = (LinearLayout) view.findViewById(R.id.ll_tabbar);
    }

    //初始化轮播控件，排行榜
    private void initViewPager() {
        /**********************初始化轮播数据******************/
        mNumFragment = new RankNumFragment();
        mPopularFragment = new RankPopularFragment();
        mActiveFragment = new RankActiveFragment();
        mFragments.add(mNumFragment);
        mFragments.add(mPopularFragment);
        mFragments.add(mActiveFragment);

        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(
                ((FragmentActivity) context).getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    //滑动监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageSelected(int position) {
            setIndicatorView(position);
        }
    }

    /**
     * 切换排行
     */
    private void setIndicatorView(int index) {
        int white = Color.WHITE, green = Color.parseColor("#41D2BB");
        int gray = R.drawable.homr_rank_dot_gray, greenDrawable = R.drawable.homr_rank_dot_green;

        mTvNum.setTextColor(white);
        mTvActive.setTextColor(white);
        mTvpopular.setTextColor(white);

        mTvActive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, gray);
        mTvNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, gray);
        mTvpopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, gray);

        switch (index) {
            case 0:
                mTvNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, greenDrawable);
                mTvNum.setTextColor(green);
                break;
            case 1:
                mTvpopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, greenDrawable);
                mTvpopular.setTextColor(green);
                break;
            case 2:
                mTvActive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, greenDrawable);
                mTvActive.setTextColor(green);
                break;
            default:
                break;
        }

        // Once the tab bar has been pinned by scrolling, switching tabs scrolls back to the bar's
        // parent so the new list starts at its top.
        if (mTop > 0) {
            mScrollView.getRefreshableView().scrollTo(0, ((View) mTabbar.getParent()).getTop());
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //网络监听初始化
        initCallBack = new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String data) {
                parseInitResult(data);
            }
        });
        msgCallBack = new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String data) {
                parseMsgResult(data);
            }
        });
        signCallBack = new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                parseSignResult(result);
            }
        });

        setListener();

        //初始化排行榜
        initViewPager();
        //初始化闹钟
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.peldaro.tuan.RECEIVER_MESSAGE_GET");
        // This PendingIntent and the receiver filter below use the same action, so each alarm tick
        // reaches OnMessageGetReceiver.
        mPendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //广播注册
        IntentFilter mFilter = new IntentFilter("com.peldaro.tuan.RECEIVER_MESSAGE_GET");
        mFilter.addAction("com.peldaro.tuan.RECEIVER_GROUP_CHANGE");
        mFilter.addAction("com.peldaro.tuan.RECEIVER_NAME_CHANGE");
        mFilter.addAction("com.peldaro.tuan.RECEIVER_RANKIMG_CHANGE");
        mFilter.addAction("com.peldaro.tuan.RECEIVER_LOGIN");
        mFilter.addAction("com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE");
        context.registerReceiver(mReceiver, mFilter);

        mScrollView.setScrollListener(new PullToRefreshScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // mTop is how far the scroll has passed the tab bar's container. Moving the bar
                // down by that amount keeps it pinned at the top of the viewport, and at or above
                // zero it sits in its normal place.
                mTop = t - ((View) mTabbar.getParent()).getTop();
                if (mTop > 0) {
                    mTabbar.setTop(mTop);
                    mTabbar.setBottom(mTop + mTabbar.getMeasuredHeight());
                } else {
                    mTabbar.setTop(0);
                    mTabbar.setBottom(mTabbar.getMeasuredHeight());
                }
            }
        });
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A logged-out refresh reloads only the ranking page, not the user's group data.
                if (app.isLogin()) {
                    NetUtils.getAppInitData(initCallBack);
                }
                refreshFragment();
            }
        });

        //登录状态下初始化数据
        if (app.isLogin()) {
            NetUtils.getAppInitData(initCallBack);
        }
    }

    private void setListener() {
        mBtnMenu.setOnClickListener(this);
        mIvMyGroupBg.setOnClickListener(this);
        mLayoutLogin.setOnClickListener(this);
        mTvloginSearch.setOnClickListener(this);
        mTvloginSign.setOnClickListener(this);
        mIvSign.setOnClickListener(this);
        mLayoutLogout.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mTvNum.setOnClickListener(this);
        mTvActive.setOnClickListener(this);
        mTvpopular.setOnClickListener(this);
    }

    /**
     * @describe:数字提示刷新
     */
    protected void refillView() {
        PreferencesManager manager = PreferencesManager.getInstance();
        if (mRlMyGroup.getVisibility() == View.VISIBLE
                && StringUtils.isNotEmpty(ConstantValues.ADMINGROUP_ID)) {
            String num = manager.getConfigValue("Total" + ConstantValues.ADMINGROUP_ID);
            // A missing value or "0" hides the badge, so zero counts are never shown.
            if (!StringUtils.isEmpty(num) && !num.equals("0")) {
                mTvMyGroupNum.setText(num);
                mTvMyGroupNum.setVisibility(View.VISIBLE);
            } else {
                mTvMyGroupNum.setVisibility(View.GONE);
            }
        }
        if (mRlMyGroupLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mMyGroupDomain.data.size(); i++) {
                String id = mMyGroupDomain.data.get(i).groupid;
                String num = manager.getConfigValue("Total" + id);
                // Badges are found by the group id set as the view tag in addGroupToView.
                TextView tv_msgNum = (TextView) mMyGroupLayout.findViewWithTag(id);
                if (tv_msgNum != null) {
                    if (!StringUtils.isEmpty(num) && !num.equals("0")) {
                        tv_msgNum.setText(num);
                        tv_msgNum.setVisibility(View.VISIBLE);
                    } else {
                        tv_msgNum.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 设置登录状态
     */
    private void setLoginStatus() {
        mLayoutLogin.setVisibility(View.GONE);
        mLayoutLogout.setVisibility(View.GONE);
        if (app.isLogin()) {
            // A logged-in user with no admin group and no joined groups still gets the logged-out
            // search bar, because the logged-in bar's sign-in button needs at least one group.
            if (mRlMyGroup.getVisibility() == View.GONE && mRlMyGroupLayout.getVisibility() == View.GONE) {
                mLayoutLogout.setVisibility(View.VISIBLE);
            } else {
                mLayoutLogin.setVisibility(View.VISIBLE);
            }
        } else {
            mLayoutLogout.setVisibility(View.VISIBLE);
            mRlMyGroup.setVisibility(View.GONE);
            mRlMyGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换全部收起
     */
    private void setViewGone(int visibility) {
        // Indexes 0 and 1 are the first two group rows, which always stay visible; only rows from
        // index 2 on are hidden or shown, which matches addGroupToView hiding rows with i >= 2.
        for (int i = 2; i < mMyGroupLayout.getChildCount(); i++) {
            mMyGroupLayout.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * @describe:添加更多阵营
     */
    private void addGroupToView(final int i) {
        View view = View.inflate(context, R.layout.layout_mine_group, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (GobalValues.width * 0.5)));
        ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_mygroup_left);
        TextView tvLeftName = (TextView) view.findViewById(R.id.tv_mygroup_left_name);
        TextView tvLeftMsg = (TextView) view.findViewById(R.id.tv_mygroup_left_num);

        ImageView ivRight = (ImageView) view.findViewById(R.id.iv_mygroup_right);
        TextView tvRightName = (TextView) view.findViewById(R.id.tv_mygroup_right_name);
        TextView tvRightMsg = (TextView) view.findViewById(R.id.tv_mygroup_right_num);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_mygroup_null);

        // Each inflated row holds two groups, so row i shows entries i*2 and i*2+1; the right slot
        // is filled only when that second entry exists.
        final MyGroupDomain.MyGroupData data = mMyGroupDomain.data.get(i * 2);
        tvLeftMsg.setTag(data.groupid);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPublicActivity(data.groupid);
            }
        });

        imageLoader.displayImage(data.thumb, ivLeft, bigOptions);
        tvLeftName.setText(data.name);

        int size = mMyGroupDomain.data.size();
        if (size > i * 2 + 1) {
            final MyGroupDomain.MyGroupData rightData = mMyGroupDomain.data.get(i * 2 + 1);
            tvRightMsg.setTag(rightData.groupid);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPublicActivity(rightData.groupid);
                }
            });


            imageLoader.displayImage(rightData.thumb, ivRight, bigOptions);
            tvRightName.setText(rightData.name);

            TextView tv_end = (TextView) view.findViewById(R.id.tv_mygroup_right_end);
            // The end label is set only on the row that holds the last group in its right slot,
            // e.g. 6 groups mean row 2 (indexes 4 and 5) shows "The End".
            if (size == (i * 2) + 2) {
                tv_end.setText("The End  共加入" + size + "个团");
            }
            // With more than 4 groups, row 1 is the last row shown while collapsed, so its end
            // label carries the total instead.
            if (size > 4 && i == 1) {
                tv_end.setText("共加入" + size + "个团");
            }
        } else {
            // An odd group count leaves the right slot of the last row empty; this placeholder
            // shows the total in its place.
            layout.setVisibility(View.VISIBLE);
            TextView tv_null = (TextView) view.findViewById(R.id.tv_mygroup_join_num);
            tv_null.setText("共加入" + size + "个团");
        }
        //决定收放状态，收起的
        if (i >= 2) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        mMyGroupLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //侧滑开关
            case R.id.btn_home_menu:
                slidingMenu.toggle();
                break;
            //全部收起
            case R.id.btn_home_more:
                if (mIsMore) {
                    // Child 1 is the second row, the last one visible while collapsed; its end
                    // label switches between the total and "已加入". This assumes at least two rows,
                    // and the more button is shown only when there are more than 4 groups.
                    TextView tv = (TextView) mMyGroupLayout.getChildAt(1).findViewById(
                            R.id.tv_mygroup_right_end);
                    tv.setText("共加入" + mMyGroupDomain.data.size() + "个团");
                    mIvMore.setImageResource(R.drawable.home_more_ismore);
                    setViewGone(View.GONE);
                    mIsMore = false;
                } else {
                    TextView tv = (TextView) mMyGroupLayout.getChildAt(1).findViewById(
                            R.id.tv_mygroup_right_end);
                    tv.setText("已加入");
                    mIvMore.setImageResource(R.drawable.home_more_no);
                    setViewGone(View.VISIBLE);
                    mIsMore = true;
                }
                break;

            /**********************搜索**********************/
            case R.id.tv_login_search:
            case R.id.rl_logout_search:
                intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                break;

            /**********************签到**********************/
            case R.id.tv_login_sign:
                // With no groups, sign-in stops at a toast. Otherwise control falls through to the
                // iv_login_sign case and sends the request.
                if (mRlMyGroup.getVisibility() == View.GONE && mRlMyGroupLayout.getVisibility() == View.GONE) {
                    DialogUtil.getInstance().makeToast(context, "你还没有加入任何粉团哟！");
                    return;
                }
            case R.id.iv_login_sign:
                // A value of 1 means the user has already signed in today according to the last
                // init result or sign-in, so no request is sent.
                if (mIsSign != 1) {
                    NetUtils.getUserSignData(signCallBack);
                }
                break;

            /**********************管理的圈子**********************/
            case R.id.iv_home_mygroup_bg:
                if (mAdminGroupDomain != null) {
                    startPublicActivity(ConstantValues.ADMINGROUP_ID);
                }
                break;

            /**********************排行榜**********************/
            case R.id.tv_home_population:
                mViewPager.setCurrentItem(0);
                setIndicatorView(0);
                break;
            case R.id.tv_home_popularity:
                mViewPager.setCurrentItem(1);
                setIndicatorView(1);
                break;
            case R.id.tv_home_active:
                mViewPager.setCurrentItem(2);
                setIndicatorView(2);
                break;
        }
    }

    /**
     * @describe:签到成功弹窗
     */
    private void showSignSucceedDialog(String integral) {
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_dialog, null);
        view.setMinimumWidth(GobalValues.width);

        TextView tv = (TextView) view.findViewById(R.id.tv_sign_integral);
        tv.setText("• 当前拥有" + integral + "积分   •");

        // The new score is saved before the broadcast so that receivers of the change read the
        // updated value.
        app.saveInfo("integral", integral);
        context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_INTEGRAL_CHANGE"));

        Button button = (Button) view.findViewById(R.id.btn_sign_go);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
        mDialog.show();
    }


    @Override
    public void onResume() {
        setLoginStatus();
        refillView();
        super.onResume();
    }

    /**
     * 跳转阵营详情
     */
    private void startPublicActivity(String id) {
        Intent intent = new Intent(context, PublicActivity.class);
        ConstantValues.GROUPID = id;
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup errors are swallowed, for instance when the receiver or alarm was never set up
        // because initData did not run.
        try {
            mAlarmManager.cancel(mPendingIntent);
            mPendingIntent.cancel();
            mPendingIntent = null;
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    class OnMessageGetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.peldaro.tuan.RECEIVER_MESSAGE_GET")) {
                if (app.isLogin()) {
                    String idBuffer = extractMsgParams();
                    NetUtils.getGroupMessageNum(idBuffer, msgCallBack);
                } else {
                    // A logged-out user stops the polling here; the next init result starts it
                    // again.
                    mAlarmManager.cancel(mPendingIntent);
                }
            } else if (action.equals("com.peldaro.tuan.RECEIVER_GROUP_CHANGE")) {
                NetUtils.getAppInitData(initCallBack);
                refreshFragment();
            } else if (action.equals("com.peldaro.tuan.RECEIVER_NAME_CHANGE")) {
                mTvMyGroupName.setText(intent.getStringExtra("VALUE"));
            } else if (action.equals("com.peldaro.tuan.RECEIVER_LOGIN")
                    || action.equals("com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE")) {
                NetUtils.getAppInitData(initCallBack);
            } else if (action.equals("com.peldaro.tuan.RECEIVER_RANKIMG_CHANGE")) {
                refreshFragment();
            }
        }
    }

    /**
     * @describe:解析数字提示
     */
    private void parseMsgResult(String result) {
        TuanMessage domain = GsonUtils.jsonToBean(result, TuanMessage.class);
        if (domain != null) {
            if (domain.result == 1) {
                try {
                    // The last poll's counts are dropped but the ids stay polled, even when this
                    // reply omits some of them or fails partway.
                    for (Map.Entry<String, TuanMessage.MessageNum> entry : mGroupMessageMap.entrySet()) {
                        entry.setValue(null);
                    }
                    PreferencesManager manager = PreferencesManager.getInstance();
                    manager.setConfigValue("ME", domain.data.me);
                    JSONObject jObj = JSONParser.getData(result);
                    if (jObj != null) {
                        for (Iterator<String> iter = jObj.keys(); iter.hasNext(); ) {
                            String id = iter.next();
                            // The "me" key holds the user's own count, which is stored above, so
                            // it is not treated as a group id.
                            if (!id.equals("me")) {
                                TuanMessage.MessageNum singleDomain = GsonUtils.jsonToBean(jObj.optString(id),
                                        TuanMessage.MessageNum.class);
                                mGroupMessageMap.put(id, singleDomain);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Counts are saved and the views redrawn even when parsing throws partway, so
                    // any entries already parsed still reach the badges.
                    saveMsgNum();
                }
            }
        }
    }

    /**
     * @describe:添加数字提示
     */
    private void saveMsgNum() {
        if (!mGroupMessageMap.isEmpty()) {
            PreferencesManager manager = PreferencesManager.getInstance();
            for (Map.Entry<String, TuanMessage.MessageNum> entry : mGroupMessageMap.entrySet()) {
                String id = entry.getKey();
                TuanMessage.MessageNum singleDomain = entry.getValue();

                if (singleDomain != null) {
                    // The badge total is the activity count plus the topic count; for example, 2
                    // activities and 3 topics are stored as Total = "5".
                    int num = singleDomain.activity_num + singleDomain.topic_num;
                    manager.setConfigValue("Total" + id, num + "");
                    manager.setConfigValue("Event" + id, singleDomain.activity_num + "");
                    manager.setConfigValue("Topic" + id, singleDomain.topic_num + "");
                }
            }
        }
        context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_MESSAGE_REFRESH"));
        refillView();
    }

    /**
     * @describe:解析登录完成获取数据
     */
    private void parseInitResult(String result) {
        // The map is cleared first so that groups the user has left stop being polled for message
        // counts.
        mGroupMessageMap.clear();
        MineGroupDomain mGroupDomain = GsonUtils.jsonToBean(result, new TypeToken<MineGroupDomain>() {
        });

        mRlMyGroup.setVisibility(View.GONE);
        mRlMyGroupLayout.setVisibility(View.GONE);

        if (mGroupDomain != null) {
            String groupStatus = mGroupDomain.groupstatus;
            ConstantValues.GROUP_STATUS = groupStatus;

            mIsSign = mGroupDomain.issign;
            if (mGroupDomain.issign == 1) {
                mTvloginSign.setVisibility(View.GONE);
                mIvSign.setVisibility(View.VISIBLE);
            } else {
                mTvloginSign.setVisibility(View.VISIBLE);
                mIvSign.setVisibility(View.GONE);
            }
            try {
                //管理的阵营
                mAdminGroupDomain = mGroupDomain.admingroup;
                if (mAdminGroupDomain != null && StringUtils.isNotEmpty(mAdminGroupDomain.id)) {
                    imageLoader.displayImage(mAdminGroupDomain.thumb, mIvMyGroupBg, bigOptions);
                    mTvMyGroupName.setText(mAdminGroupDomain.name);
                    ConstantValues.ADMINGROUP_ID = mAdminGroupDomain.id;
                    // Admin and joined group ids are stored with null values only to mark which
                    // ids to poll; saveMsgNum skips entries whose value is still null.
                    mGroupMessageMap.put(mAdminGroupDomain.id, null);
                    mRlMyGroup.setVisibility(View.VISIBLE);
                }
                //加入的阵营
                context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_DATA_INIT"));
                mMyGroupLayout.removeAllViews();
                mMyGroupDomain = mGroupDomain.mygroup;
                if (mMyGroupDomain != null && mMyGroupDomain.data != null) {
                    mGroupNum = mMyGroupDomain.data.size();
                    if (mGroupNum > 0) {
                        // The row count rounds up so an odd count still gets its last group shown,
                        // e.g. 5 groups give 5/2 + 5%2 = 3 rows of two.
                        for (int i = 0; i < (mGroupNum / 2) + (mGroupNum % 2); i++) {
                            addGroupToView(i);
                        }
                        for (int i = 0; i < mGroupNum; i++) {
                            mGroupMessageMap.put(mMyGroupDomain.data.get(i).groupid, null);
                        }
                        if (mGroupNum > 4) {
                            mIvMore.setVisibility(View.VISIBLE);
                        } else {
                            mIvMore.setVisibility(View.GONE);
                        }
                        mRlMyGroupLayout.setVisibility(View.VISIBLE);
                    }
                }
                setLoginStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //开始请求数字提示
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    60000L, mPendingIntent);
        }
    }

    /**
     * @describe:获取数字提示参数
     */
    private String extractMsgParams() {
        StringBuffer idBuffer = new StringBuffer();
        // An empty map yields an empty string rather than "()".
        if (!mGroupMessageMap.isEmpty()) {
            idBuffer.append("(");
            PreferencesManager manager = PreferencesManager.getInstance();

            for (Map.Entry<String, TuanMessage.MessageNum> entry : mGroupMessageMap.entrySet()) {
                String id = entry.getKey();
                String configTime = manager.getConfigValue("TIME" + id);
                // The first time an id is seen, the current time in seconds is stored for it, so
                // later polls for that id reuse the same value.
                if (StringUtils.isEmpty(configTime)) {
                    configTime = System.currentTimeMillis() / 1000 + "";
                    manager.setConfigValue("TIME" + id, configTime);
                }
                // Each group id is sent as id|time|time, with the same stored time in both slots,
                // and entries are separated by commas. For example, ids 5 and 9 give
                // "(5|t5|t5,9|t9|t9)".
                idBuffer.append(entry.getKey() + "|" + configTime + "|" + configTime + ",");
            }
            idBuffer.deleteCharAt(idBuffer.length() - 1);
            idBuffer.append(")");
        }
        return idBuffer.toString();
    }

    /**
     * 刷新排行榜
     */
    private void refreshFragment() {
        int currentPosition = mViewPager.getCurrentItem();
        switch (currentPosition) {
            case 0:
                if (mNumFragment != null) {
                    mNumFragment.onCallBack("", 0);
                }
                break;
            case 1:
                if (mPopularFragment != null) {
                    mPopularFragment.onCallBack("", 0);
                }
                break;
            case 2:
                if (mActiveFragment != null) {
                    mActiveFragment.onCallBack("", 0);
                }
                break;
        }
        mScrollView.onRefreshComplete();
    }

    private void parseSignResult(String result) {
        mSignDomain = GsonUtils.jsonToBean(result, SignDomain.class);
        if (mSignDomain != null) {
            if (mSignDomain.result == 1) {
                mIsSign = 1;
                mTvloginSign.setVisibility(View.GONE);
                mIvSign.setVisibility(View.VISIBLE);

                if (mSignDomain.data != null) {
                    showSignSucceedDialog(mSignDomain.data.integral);
                }
            } else {
                DialogUtil.getInstance().makeToast(context, mSignDomain.errmsg);
            }
        }
    }
}
