/*
 * Shows the details of one group activity and lets the viewer comment, join the race for floors,
 * share, favourite or report it. A member with a managing role can also edit, close, stick or
 * unstick it. initView reads the group and activity ids from the launching intent and starts the
 * detail request. The shared callBack routes each reply by its request URL to parseDetail,
 * parseManageResult or the close handling. parseDetail stores the record in data and rebuilds the
 * page, and the click handlers read data, state and iscollection to choose which screen to open or
 * which request to send.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.EventOneDomain;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.ShareUtil;
import com.peldaro.tuan.view.CustomFlowLayout;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class EventDetailActivity extends BaseActivity {

    /**
     * View fields are bound in initView and registered for clicks in setListener. Labels, buttons
     * and layouts below are refilled on every successful detail load.
     */
    private Button tvGoback;
    private TextView tvComment;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvInform;
    private TextView tvDescribe;
    private TextView tvReply;
    private TextView tvNumber;
    private CustomFlowLayout mFlowLayout;
    private LinearLayout imgLayout;
    private LinearLayout ruleLayout;
    private TextView tvIssuer;
    private TextView tvDays;
    private TextView tv_event_detail_list;
    private TextView tv_eventcontent_quxiaozhiding;
    private TextView tv_eventcontent_xiugai;
    private TextView tv_eventcontent_zhiding;

    /**
     * Visible only while data.day lacks the character 已. Its visibility also decides whether the
     * comment branch of onClick sends the flag extra.
     */
    private Button btnRob;

    /**
     * Both ids come from the launching intent. They are sent with every request and passed on to
     * each screen opened from here.
     */
    private String groupid;
    private String activityid;
    /**
     * Whole parsed detail reply, replaced on every load even when its result is not 1. Its data
     * field is what the edit screen receives.
     */
    private EventOneDomain mEventOneDomain;
    private TextView tv_event_detail_welfare;

    private Button btn_write;
    private Button btn_favourite;
    private Button btn_share;
    /**
     * Shown only when the loaded roleid is "2" or "3". Checking it reveals the manage actions
     * allowed for the current activity and state.
     */
    private CheckBox cb_eventcontent_guanli;

    /**
     * Null until the first successful detail load, and replaced by each later one. Most click
     * branches check it before reading its fields.
     */
    private EventOneDomain.EventOneData data;
    private TextView tv_eventcontent_delete;

    /**
     * 1 when the activity is in the member's collection. It is loaded from data and flipped by
     * parseCollection after a successful add or remove, and it decides which of the two requests
     * the favourite button sends.
     */
    private int iscollection;

    @Override
    public void initView() {
        groupid = getIntent().getStringExtra("groupid");
        activityid = getIntent().getStringExtra("activityid");
        state = getIntent().getIntExtra("state", 0);

        tvGoback = (Button) findViewById(R.id.tv_event_goback);
        tvComment = (TextView) findViewById(R.id.tv_event_detail_pinglun);
        tvTitle = (TextView) findViewById(R.id.tv_event_detail_title);
        tvTime = (TextView) findViewById(R.id.tv_event_detail_time);
        tvInform = (TextView) findViewById(R.id.tv_event_detail_inform);
        tvDescribe = (TextView) findViewById(R.id.tv_event_detail_describe);
        tvReply = (TextView) findViewById(R.id.tv_event_detail_reply);
        tv_event_detail_welfare = (TextView) findViewById(R.id.tv_event_detail_welfare);
        tvNumber = (TextView) findViewById(R.id.tv_event_detail_number);
        mFlowLayout = (CustomFlowLayout) findViewById(R.id.cfl_event_detail);
        imgLayout = (LinearLayout) findViewById(R.id.ll_welfare_img);
        ruleLayout = (LinearLayout) findViewById(R.id.ll_rule_layout);
        tvIssuer = (TextView) findViewById(R.id.tv_event_detail_issuer);
        tvDays = (TextView) findViewById(R.id.tv_event_detail_days);
        tv_event_detail_list = (TextView) findViewById(R.id.tv_event_detail_list);
        btnRob = (Button) findViewById(R.id.btn_me_rob);
        btn_write = (Button) findViewById(R.id.btn_me_write);
        btn_share = (Button) findViewById(R.id.btn_event_share);
        btn_favourite = (Button) findViewById(R.id.btn_event_favorite);
        cb_eventcontent_guanli = (CheckBox) findViewById(R.id.cb_eventcontent_guanli);
        tv_eventcontent_xiugai = (TextView) findViewById(R.id.tv_eventcontent_xiugai);
        tv_eventcontent_delete = (TextView) findViewById(R.id.tv_eventcontent_delete);
        tv_eventcontent_quxiaozhiding = (TextView) findViewById(R.id.tv_eventcontent_quxiaozhiding);
        tv_eventcontent_zhiding = (TextView) findViewById(R.id.tv_eventcontent_zhiding);
        // First detail load; the reply arrives in callBack and is drawn by parseDetail.
        NetUtils.getActivityOneData(groupid, activityid, callBack);

    }

    /**
     * This is read from the "state" extra and defaults to 0, and a stick or unstick that succeeds
     * sets it. A value of 1 makes the manage panel offer unstick instead of stick.
     */
    private int state = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 is the one used when opening the edit screen. Only a saved edit
        // (RESULT_OK) triggers a reload, and parseDetail clears its dynamic layouts before
        // refilling them.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            NetUtils.getActivityOneData(groupid, activityid, callBack);

        }
    }

    /**
     * 动态添加规则
     * i:数字标号（从0开始）
     * string:规则内容
     */
    private void addRule(int i, String string) {
        TextView textView = new TextView(this);
        // Numbering is one-based and joined with no separator: i = 0 with the text "abc" gives
        // "1abc".
        String rule = new StringBuilder().append(i + 1).append(string).toString();
        textView.setText(rule);
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(R.color.black));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each rule sits 6dp below the one before it.
        params.setMargins(0, CommonUtil.dip2px(this, 6), 0, 0);
        ruleLayout.addView(textView, params);
    }

    // 动态添加福利图片
    private void addImages() {
        // parseDetail calls this only when data.picture is not null. One inflated row is added per
        // picture, in list order.
        for (int i = 0; i < data.picture.size(); i++) {
            // Copied to a final local so each click listener keeps its own row position.
            final int index = i;
            View view = View.inflate(this, R.layout.layout_event_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_event_fuli);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The whole picture list is handed to the pager through a static field, with
                    // the tapped index as the start position.
                    ConstantValues.TUANPICURL = data.picture;
                    Intent mIntent = new Intent(context, TuanPagerActivity.class);
                    mIntent.putExtra("position", index);
                    mIntent.putExtra("ACTION", ConstantValues.ACTION_PREVIEW);
                    startActivity(mIntent);

                }
            });
            Groupalbum groupalbum = data.picture.get(i);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // A width or height of zero or less falls back to 480, so an image without sizes is
            // laid out as a square.
            int width = groupalbum.getWidth();
            width = width > 0 ? width : 480;
            int height = groupalbum.getHeight();
            height = height > 0 ? height : 480;
            // Only the height is set, scaled to keep the aspect ratio at GobalValues.width. For a
            // width of 1080 and a 540x300 image, scale is 2.0 and height is 600. The float cast
            // prevents integer division, which would give 0 for any image wider than the screen.
            float scale = (float) GobalValues.width / width;
            params.height = (int) (height * scale);
            imageView.setLayoutParams(params);
            imageLoader.displayImage(groupalbum.getUrl(), imageView, fangOptions);
            imgLayout.addView(view);
        }
    }

    /**
     * 添加楼层文本框
     *
     * @param text
     */
    private void addFloor(String text) {
        // Each floor text gets its own inflated view, placed with 5dp left and top margins.
        // parseDetail empties the flow layout before calling this.
        View view = View.inflate(this, R.layout.layout_event_text, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_event_floor);
        textView.setText(text);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonUtil.dip2px(this, 5),
                CommonUtil.dip2px(this, 5), 0, 0);
        mFlowLayout.addView(view, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_event_goback:// 返回按钮
                super.finish();
                break;
            case R.id.tv_event_detail_list:
                // 如果没有登录跳到登录页面
                if (AppContext.memberId == 0) {
                    Intent mintent = new Intent(EventDetailActivity.this, LoginActivity.class);
                    startActivity(mintent);
                } else {
                    Intent mintent = new Intent(EventDetailActivity.this, WinnerListActivity.class);
                    mintent.putExtra("activityid", activityid);
                    // roleid and memberid are added only after the detail has loaded; before that
                    // the winner list opens without them.
                    if (data != null) {
                        mintent.putExtra("roleid", data.roleid);
                        mintent.putExtra("memberid", data.memberid);

                    }
                    startActivity(mintent);

                }
                break;
            case R.id.tv_event_detail_pinglun:
                // 如果没有登录跳到登录页面
                if (AppContext.memberId == 0) {
                    Intent mintent = new Intent(context, LoginActivity.class);
                    startActivity(mintent);
                } else {
                    // 如果没加入圈子，不让评论
                    if (!ConstantValues.ISCHECK) {
                        DialogUtil.getInstance().makeToast(this, "请加入团后再来评论");
                        return;
                    }
                    // 是否还未开始
                    long startTime = 0;
                    // If data is null or starttime is not a number, the swallowed exception leaves
                    // startTime at 0, so the not-started check below never blocks. Times are
                    // compared in seconds: the current milliseconds divided by 1000.
                    try {
                        startTime = Long.parseLong(data.starttime);
                    } catch (Exception e) {
                    }
                    if (data != null && (System.currentTimeMillis() / 1000) < startTime) {
                        DialogUtil.getInstance().makeToast(this, "请耐心等候，活动还未开始");
                        return;
                    }
                    if (data != null) {
                        Intent intent = new Intent(EventDetailActivity.this, CommentListActivity.class);
                        intent.putExtra("activityid", activityid);
                        intent.putExtra("groupid", groupid);
                        // When scope is "2", a viewer whose roleid is not "2" gets flag false
                        // while the rob button is visible. In every other case no flag extra is
                        // sent.
                        if (data.scope.equals("2")) {
                            if (!data.roleid.equals("2") && btnRob.getVisibility() == View.VISIBLE) {
                                intent.putExtra("flag", false);
                            }
                        }
                        startActivity(intent);

                    }
                }

                break;
            case R.id.tv_event_detail_inform://举报
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Report type "3" with the activity id; the reply goes only to the generic
                    // callback.
                    NetUtils.juBao("3", "抢楼活动举报", activityid, new AbstractNetCallBack(this));
                }
                break;
            case R.id.cb_eventcontent_guanli:
                //管理按钮
                tv_eventcontent_quxiaozhiding.setVisibility(View.GONE);
                tv_eventcontent_zhiding.setVisibility(View.GONE);
                tv_eventcontent_delete.setVisibility(View.GONE);
                tv_eventcontent_xiugai.setVisibility(View.GONE);
                if (cb_eventcontent_guanli.isChecked()) {
                    cb_eventcontent_guanli.setBackgroundResource(R.drawable.quxiaoguanli);
                    if (data != null) {
                        String memberid = data.memberid;
                        if (!StringUtils.isEmpty(memberid)) {
                            // A memberid of "1" returns here with every action still hidden.
                            if (memberid.equals("1")) {
                                return;
                            }
                        }
                        // Close and stick appear only while data.day lacks 已. Edit appears only
                        // while the start time, in seconds, is still ahead; a non-numeric start
                        // time becomes 0 and hides it.
                        if (!data.day.contains("已")) {
                            tv_eventcontent_zhiding.setVisibility(View.VISIBLE);
                            tv_eventcontent_delete.setVisibility(View.VISIBLE);
                            long startTime = NumberUtils.toLong(data.starttime);

                            if ((System.currentTimeMillis() / 1000) < startTime) {
                                tv_eventcontent_xiugai.setVisibility(View.VISIBLE);
                            }
                        }
                        // state 1 swaps stick for unstick, even after the check above showed
                        // stick. Unstick therefore shows even when data.day contains 已.
                        if (state == 1) {
                            tv_eventcontent_quxiaozhiding.setVisibility(View.VISIBLE);
                            tv_eventcontent_zhiding.setVisibility(View.GONE);
                        }
                    }
                } else {
                    cb_eventcontent_guanli.setBackgroundResource(R.drawable.zhiding_guanli);

                }
                break;
            case R.id.tv_eventcontent_xiugai:
                //修改活动
                if (data != null) {
                    Intent intent = new Intent(this,
                            PostEventActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", activityid);
                    // Hands the loaded record to the editor. The reply to request code 10 is
                    // handled in onActivityResult.
                    intent.putExtra("data", mEventOneDomain.data);

                    startActivityForResult(
                            intent, 10);
                }
                break;
            case R.id.tv_eventcontent_delete:
                //关闭活动
                NetUtils.getActivityCloseData(activityid, callBack);
                break;
            case R.id.tv_eventcontent_quxiaozhiding:
                //取消置顶
                NetUtils.getActivityManageData(groupid, activityid, "2", callBack);
                break;
            case R.id.tv_eventcontent_zhiding:
                //置顶
                NetUtils.getActivityManageData(groupid, activityid, "1", callBack);
                break;
            case R.id.btn_me_rob:
                if (AppContext.memberId == 0) {
                    Intent mintent = new Intent(context, LoginActivity.class);
                    startActivity(mintent);
                } else {
                    if (!ConstantValues.ISCHECK) {
                        DialogUtil.getInstance().makeToast(this, "请加入团后再来抢楼");
                        return;
                    }
                    // 是否还未开始
                    long startTime = 0;
                    try {
                        startTime = Long.parseLong(data.starttime);
                    } catch (Exception e) {
                    }
                    if (data != null && (System.currentTimeMillis() / 1000) < startTime) {
                        DialogUtil.getInstance().makeToast(this, "请耐心等候，活动还未开始");
                        return;
                    }
                    if (data != null) {
                        Intent intent = new Intent(EventDetailActivity.this, CommentListActivity.class);
                        intent.putExtra("activityid", activityid);
                        intent.putExtra("groupid", groupid);
                        // Unlike the comment branch, this one also passes memberid. It sets flag
                        // false whenever scope is "2" and roleid is not "2", without checking
                        // button visibility.
                        intent.putExtra("memberid", data.memberid);
                        if (data.scope.equals("2")) {
                            if (!data.roleid.equals("2")) {
                                intent.putExtra("flag", false);
                            }
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_me_write:
                if (AppContext.memberId == 0) {
                    Intent mintent = new Intent(context, LoginActivity.class);
                    startActivity(mintent);
                } else {
                    // 如果没加入圈子，不让评论
                    if (!ConstantValues.ISCHECK) {
                        DialogUtil.getInstance().makeToast(this, "请加入团后再来评论");
                        return;
                    }
                    // This path opens the comment list without the start-time, data or flag checks
                    // the other two paths make.
                    Intent intent = new Intent(EventDetailActivity.this, CommentListActivity.class);
                    intent.putExtra("activityid", activityid);
                    intent.putExtra("groupid", groupid);
                    startActivity(intent);
                }
                break;
            case R.id.btn_event_share:
                // 分享

                if (data != null) {
                    // The share is reported to the server through a callback with no success
                    // listener, then the share sheet opens at once.
                    NetUtils.shareEvent(activityid, new AbstractNetCallBack(this, null));
                    // For activity id 57 the link is SHARE_PREFIX followed by "a_57.html". The
                    // same link is passed as both URL arguments of showShare.
                    String url = ConstantValues.SHARE_PREFIX + "a_" + activityid + ".html";
                    String thumb;
                    // The first picture is the thumbnail; with no pictures the default THUMB is
                    // used.
                    if (data.picture != null && !data.picture.isEmpty()) {
                        thumb = data.picture.get(0).getUrl();
                    } else {
                        thumb = ConstantValues.THUMB;
                    }
                    ShareUtil.getInstance().showShare(EventDetailActivity.this, data.title, url, data.content, url, thumb);

                }

                break;
            case R.id.btn_event_favorite:
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Type "2" marks an activity in both calls. collectionCallBack updates
                // iscollection from the reply.
                if (iscollection == 1) {
                    //已经收藏,执行删除收藏
                    NetUtils.deleteCollection("2", activityid, collectionCallBack);
                } else {
                    //没有收藏,执行添加收藏
                    NetUtils.shouCang("2", activityid, collectionCallBack);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_detail;
    }

    /**
     * Registers this activity for every clickable view. The welfare images get their own listeners
     * in addImages.
     */
    @Override
    public void setListener() {
        tvGoback.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvInform.setOnClickListener(this);
        btn_write.setOnClickListener(this);
        btn_favourite.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        cb_eventcontent_guanli.setOnClickListener(this);
        tv_eventcontent_quxiaozhiding.setOnClickListener(this);
        tv_eventcontent_xiugai.setOnClickListener(this);
        tv_eventcontent_delete.setOnClickListener(this);
        tv_eventcontent_zhiding.setOnClickListener(this);
        tv_event_detail_list.setOnClickListener(this);
        btnRob.setOnClickListener(this);
    }

    /**
     * Shared by the add and remove requests. parseCollection infers which one finished from the
     * current iscollection, which changes only on a successful reply.
     */
    AbstractNetCallBack collectionCallBack = new AbstractNetCallBack(this, new SuccessListener() {
        @Override
        public void onSuccessDataBack(String url, String result) {
            parseCollection(result);
        }
    });

    /**
     * Shared by the detail fetch, stick/unstick and close requests. The request URL picks the
     * handler, and replies from any other URL are ignored.
     */
    private AbstractNetCallBack callBack = new AbstractNetCallBack(this,
            new SuccessListener() {

                @Override
                public void onSuccessDataBack(String url, String result) {
                    if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=get_activity_one".equals(url)) {
                        parseDetail(result);
                    } else if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_stick".equals(url)) {
                        parseManageResult(result);
                    } else if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_close".equals(url)) {
                        // A close reply that does not parse is dropped silently. On result 1,
                        // other screens are told through the event-change broadcast, but this page
                        // keeps its current content.
                        BaseBean bean = GsonUtils.jsonToBean(result, BaseBean.class);
                        if (bean == null) {
                            return;
                        }
                        if (bean.result == 1) {
                            sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
                            DialogUtil.getInstance().makeToast(context, "关闭成功");
                        } else {
                            DialogUtil.getInstance().makeToast(context, bean.errmsg);
                        }
                    }
                }
            });

    private void parseDetail(String result) {
        // A null parse is ignored. A result other than 1 only shows errmsg and keeps the previous
        // data.
        mEventOneDomain = GsonUtils.jsonToBean(result, EventOneDomain.class);
        if (mEventOneDomain != null) {
            if (mEventOneDomain.result == 1) {
                data = mEventOneDomain.data;
                // roleid "2" or "3" shows the manage checkbox; any other or empty roleid hides it.
                if (StringUtils.isNotEmpty(data.roleid)) {
                    if (data.roleid.equals("3")) {
                        cb_eventcontent_guanli.setVisibility(View.VISIBLE);
                    } else if (data.roleid.equals("2")) {
                        cb_eventcontent_guanli.setVisibility(View.VISIBLE);
                    } else {
                        cb_eventcontent_guanli.setVisibility(View.GONE);
                    }
                } else {
                    cb_eventcontent_guanli.setVisibility(View.GONE);
                }
                tvTitle.setText("▪" + data.title);

                tvTime.setText(DataUtils.formatDate(data.starttime, "yyyy-MM-dd HH:mm")
                        + "—" + DataUtils.formatDate(data.endtime, "yyyy-MM-dd HH:mm"));
                tvDescribe.setText(data.content);
                tvReply.setText("抢楼回复内容:  " + data.keyword);
                tvNumber.setText("抢中人数:  " + data.nums + "人");
                tv_event_detail_welfare.setText("福利奖品：" + data.prize);
                // The publisher's rank is read again from the raw JSON field "public". A value of
                // 3 or 2 maps to the two higher labels, and anything else, including a missing
                // field read as 0, maps to the member label. If the JSON fails to parse, the
                // issuer line is left unchanged.
                try {
                    JSONObject root = new JSONObject(result);
                    JSONObject jsonObject = root.optJSONObject("data");
                    int public_flag = 0;
                    if (jsonObject != null) {
                        public_flag = jsonObject.optInt("public");
                    }
                    String identity;
                    if (public_flag == 3) {
                        identity = "团长";
                    } else if (public_flag == 2) {
                        identity = "骑士";
                    } else {
                        identity = "团员";
                    }
                    tvIssuer.setText("发布人:  " + data.username + " (" + identity + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tvDays.setText(data.day);
                // Favourite state is reset from the server on every load, replacing any earlier
                // toggle.
                iscollection = data.iscollection;
                if (iscollection == 1) {
                    btn_favourite.setBackgroundResource(R.drawable.shoucanghou);
                } else {
                    btn_favourite.setBackgroundResource(R.drawable.shoucangqian);
                }
                // Each dynamic container is cleared before refilling, so a reload after editing
                // does not duplicate floors, images or rules.
                mFlowLayout.removeAllViews();
                if (data.ext1.floor != null) {
                    for (int i = 0; i < data.ext1.floor.length; i++) {
                        addFloor(data.ext1.floor[i]);
                    }
                }
                // A day text containing 已 hides the rob button and shows the write button;
                // otherwise the reverse.
                if (data.day.contains("已")) {
                    btnRob.setVisibility(View.GONE);
                    btn_write.setVisibility(View.VISIBLE);
                } else {
                    btnRob.setVisibility(View.VISIBLE);
                    btn_write.setVisibility(View.GONE);

                }
                imgLayout.removeAllViews();
                if (data.picture != null) {
                    addImages();
                }

                ruleLayout.removeAllViews();
                if (data.rule != null) {
                    for (int i = 0; i < data.rule.length; i++) {
                        addRule(i, data.rule[i]);
                    }
                }
            } else {
                DialogUtil.getInstance().makeToast(context, mEventOneDomain.errmsg);
            }
        }
    }

    /**
     * On success the panel flips by which button is visible. Unstick showing becomes stick with
     * state 0; otherwise stick becomes unstick with state 1. Then the event-change broadcast goes
     * out. A null parse does nothing, and a failure only shows errmsg.
     */
    private void parseManageResult(String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean == null) {
            return;
        }
        if (baseBean.result == 1) {
            if (tv_eventcontent_quxiaozhiding.getVisibility() == View.VISIBLE) {
                tv_eventcontent_quxiaozhiding.setVisibility(View.GONE);
                tv_eventcontent_zhiding.setVisibility(View.VISIBLE);
                state = 0;
            } else {
                tv_eventcontent_zhiding.setVisibility(View.GONE);
                tv_eventcontent_quxiaozhiding.setVisibility(View.VISIBLE);
                state = 1;
            }
            sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
            DialogUtil.getInstance().makeToast(context, "操作成功");
        } else {
            DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
        }
    }

    /**
     * On result 1, iscollection flips: 1 becomes 0 with the empty icon, and 0 becomes 1 with the
     * filled icon. On failure it stays as is and picks the failure toast. A null parse shows
     * nothing.
     */
    private void parseCollection(String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean != null) {
            String toastText;
            if (baseBean.result == 1) {
                if (iscollection == 1) {
                    toastText = "取消收藏成功";
                    iscollection = 0;
                    btn_favourite.setBackgroundResource(R.drawable.shoucangqian);
                } else {
                    toastText = "收藏成功";
                    iscollection = 1;
                    btn_favourite.setBackgroundResource(R.drawable.shoucanghou);
                }
            } else {
                if (iscollection == 1) {
                    toastText = "取消收藏失败";
                } else {
                    toastText = "已经收藏过";
                }
            }
            DialogUtil.getInstance().makeToast(context, toastText);
        }
    }
}
