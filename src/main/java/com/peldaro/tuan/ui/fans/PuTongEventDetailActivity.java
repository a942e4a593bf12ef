/*
 * Displays one ordinary group activity: a header with its details and pictures above a paged
 * comment list, plus a bottom bar for favourite, share and writing comments. initView reads the
 * group id, activity id and stick state from the intent, builds the list and requests the detail.
 * parseDetail then fills the header, sets `data`, the sign-up times and `iscollection`, and loads
 * the first comment page. netCallBack serves the detail, stick, close, comment and collection
 * requests and routes each response by its URL. commentCallBack handles comment pages, with
 * `start` as the shared paging offset. The sign-up label text set by setRight and changeRight is
 * also read back as state by onClickJoin and parseAddCommentData.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.PuTongEventAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.CommentListDomain;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PuTongEventDetailActivity extends BaseActivity {
    /**
     * 团ID
     */
    private String groupid;
    /**
     * 数据源
     */
    private EventOneDomain mEventOneDomain;
    /**
     * 活动一的数据源
     */
    private EventOneDomain.EventOneData data;
    /**
     * 是否已报名
     */
    private String isJoin = "0";
    /**
     * 置顶状态,1表示已置顶
     */
    private int state = 0;
    /**
     * 活动id
     */
    private String activityid;
    /**
     * 布局
     */
    private TextView tvTitle, tvPlace, tvTime, tvJiHeTime, tvBaoMingTime;
    private TextView tvJianJie, tvLianXiRen, tvFaBuRen;
    private Button btnShare, btnFavorite;
    private Button btn_write;
    /**
     * 已报名
     */
    private TextView tvBaoMingNums;
    /**
     * Manage toggle; parseDetail shows it only when roleid is "2" or "3", and onClickManage shows
     * or hides the four manage actions from its checked state.
     */
    private CheckBox cb_eventcontent1_guanli;
    private PullToRefreshListView pulltofresh_eventcontent;
    private TextView tv_event_detail1_days;
    private TextView tv_eventcontent1_xiugai, tv_eventcontent1_delete, tv_eventcontent1_quxiaozhiding, tv_eventcontent1_zhiding;
    private TextView tv_event_detail1_send;
    private EditText et_event_comment;
    private RelativeLayout rl_tool;
    private TextView tv_huati;
    /**
     * 多个图片展示
     */
    private LinearLayout imgLayout;
    /**
     * 举报、返回
     */
    private TextView tv_eventfirst_detail_inform, tvGoback;

    /**
     * The ListView inside the pull-to-refresh wrapper; it carries the header, the footer and the
     * comment adapter.
     */
    private ListView lv_eventcontent;//这个就是底层的lst
    /**
     * Last parsed comment page; only its result, data, total and errmsg are read.
     */
    private CommentListDomain mCommentListDomain;
    /**
     * Last parsed add-comment response.
     */
    private CommentListDomain.CommentData mCommentData;

    /**
     * Changed only by parseDetail and by parseCollection after the server reports success, so the
     * icon follows the server state.
     */
    private int iscollection;//0未收藏，1已收藏
    private PuTongEventAdapter adapter;
    private View footer;

    /**
     * Offset of the last requested comment page. A value of 0 makes the next page replace the
     * list. Pull-up adds 10 and a failed request takes 10 back off.
     */
    private int start = 0;
    /**
     * Reassigned after each page, so the adapter's reference is refreshed through setSource.
     */
    private List<CommentListDomain.CommentData> commentList = new ArrayList<>();
    /**
     * Sign-up window in seconds; 0 in either field means the activity has no sign-up window, which
     * selects the "参加" wording.
     */
    private long applyStime = 0L;
    private long applyEtime = 0L;
    /**
     * Activity start and end in seconds; parseDetail uses them only to choose between the tool bar
     * and the topic button for offline activities.
     */
    private long sTime = 0L;
    private long eTime = 0L;

    @Override
    public void initView() {
        // "state" defaults to 0, meaning not stuck, when the caller does not pass it.
        groupid = getIntent().getStringExtra("groupid");
        activityid = getIntent().getStringExtra("activityid");
        state = getIntent().getIntExtra("state", 0);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_eventcontent_headview, null);
        pulltofresh_eventcontent = (PullToRefreshListView) findViewById(R.id.ptr_listview);//这个是最外层的listview
        lv_eventcontent = pulltofresh_eventcontent.getRefreshableView();//这个就是底层的lst
        lv_eventcontent.addHeaderView(headerView);
        footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        lv_eventcontent.addFooterView(footer);
        // The views must be found before anything here or in the callbacks touches them.
        findViews();
        // The adapter starts on the same list object. Later pages reach it through setSource
        // because commentList gets reassigned.
        adapter = new PuTongEventAdapter(this, "", commentList);
        lv_eventcontent.setAdapter(adapter);
        // Only this first detail load and reloads after editing show the loading dialog. The
        // response reaches parseDetail, which then loads the first comment page.
        netCallBack.setShowLoading(true);
        NetUtils.getActivityOneData(groupid, activityid, netCallBack);
    }

    private void findViews() {
        tvGoback = (TextView) findViewById(R.id.tv_eventputong_goback);
        tvBaoMingNums = (TextView) findViewById(R.id.tv_eventputong_detail_nums);//报名或者为已报名人数
        tv_eventfirst_detail_inform = (TextView) findViewById(R.id.tv_eventfirst_detail_inform);
        tvTitle = (TextView) findViewById(R.id.tv_eventfirst_detail_title);
        tvPlace = (TextView) findViewById(R.id.tv_eventfirst_detail_place);
        tvTime = (TextView) findViewById(R.id.tv_eventfirst_detail_time);

        tvJianJie = (TextView) findViewById(R.id.tv_jianjie);
        tvBaoMingTime = (TextView) findViewById(R.id.tv_eventfirst_detail_baomingshijian);
        tvJiHeTime = (TextView) findViewById(R.id.tv_jiheshijian);
        tv_event_detail1_days = (TextView) findViewById(R.id.tv_event_detail1_days);
        //多张图片选择
        imgLayout = (LinearLayout) findViewById(R.id.ll_welfareevent_img);
        tvLianXiRen = (TextView) findViewById(R.id.tv_eventfirst_detail_lianxiren);
        tvFaBuRen = (TextView) findViewById(R.id.tv_eventfirst_detail_issuer);
        btn_write = (Button) findViewById(R.id.btn_me_write);
        btnShare = (Button) findViewById(R.id.btn_event_share);
        btnFavorite = (Button) findViewById(R.id.btn_event_favorite);

        //管理
        cb_eventcontent1_guanli = (CheckBox) findViewById(R.id.cb_eventcontent1_guanli);
        tv_eventcontent1_xiugai = (TextView) findViewById(R.id.tv_eventcontent1_xiugai);
        tv_eventcontent1_delete = (TextView) findViewById(R.id.tv_eventcontent1_delete);
        tv_eventcontent1_quxiaozhiding = (TextView) findViewById(R.id.tv_eventcontent1_quxiaozhiding);
        tv_eventcontent1_zhiding = (TextView) findViewById(R.id.tv_eventcontent1_zhiding);

        tv_event_detail1_send = (TextView) findViewById(R.id.tv_event_detail1_send);
        et_event_comment = (EditText) findViewById(R.id.et_event_comment);
        rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
        tv_huati = (TextView) findViewById(R.id.tv_huati);
    }

    /**
     * Registers this activity for every clickable control and wires the pull-to-refresh handlers.
     * It needs the views from findViews, so initView must already have run.
     */
    private void setClick() {
        tv_eventfirst_detail_inform.setOnClickListener(this);
        tvGoback.setOnClickListener(this);
        tvBaoMingNums.setOnClickListener(this);
        cb_eventcontent1_guanli.setOnClickListener(this);
        tv_eventcontent1_quxiaozhiding.setOnClickListener(this);
        tv_eventcontent1_xiugai.setOnClickListener(this);
        tv_eventcontent1_delete.setOnClickListener(this);
        tv_eventcontent1_zhiding.setOnClickListener(this);
        btn_write.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        tv_event_detail1_send.setOnClickListener(this);
        tv_huati.setOnClickListener(this);
        // Universal Image Loader pauses loading during a fling but not during a normal scroll, so
        // visible images keep loading while the user drags.
        pulltofresh_eventcontent.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        pulltofresh_eventcontent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the whole detail, not just the comments. parseDetail ends with
                // pullDownRefresh, which resets the offset and reloads comments. Its callback then
                // ends the refresh animation.
                NetUtils.getActivityOneData(groupid, activityid, netCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset moves before the request is sent. For example, the second page asks
                // for offset 10. If the request fails, the error listener moves it back.
                start += 10;
                NetUtils.getCommentListData(start, "2", groupid, activityid, "", commentCallBack, null);
            }
        });
    }
    /**
     * Resets the offset to 0 so parseCommentListData clears the old comments before adding the new
     * page.
     */
    private void pullDownRefresh(){
        start = 0;
        NetUtils.getCommentListData(start, "2", groupid, activityid, "", commentCallBack, null);
    }
    /**
     * True until the first comment response. parseCommentListData uses it to skip the error toast
     * on the first load.
     */
    private boolean mIsFirst = true;
    /**
     * Handles comment-page responses from both pull directions and from pullDownRefresh, and
     * always ends the pull-to-refresh animation.
     */
    private AbstractNetCallBack commentCallBack = new AbstractNetCallBack(this, new SuccessListener() {
        @Override
        public void onSuccessDataBack(String url, String result) {
            parseCommentListData(result);
            pulltofresh_eventcontent.onRefreshComplete();
        }
    }, new ErrorListener() {
        @Override
        public void onErrorBack() {
            mIsFirst = false;
            // 网络连接异常或解析异常,恢复start
            start = (start > 0) ? (start - 10) : start;
            pulltofresh_eventcontent.onRefreshComplete();
        }
    });


    /**
     * Merges a comment page into commentList. A response that cannot be parsed changes nothing
     * except clearing mIsFirst.
     */
    private  void parseCommentListData(String result){
        mCommentListDomain = GsonUtils.jsonToBean(result, CommentListDomain.class);
        if (mCommentListDomain != null) {
            if (mCommentListDomain.result == 1) {
                // The list is cleared only when loading from offset 0. For example, with start 10
                // and ten comments shown, the new page is appended, giving twenty before
                // duplicates are removed.
                if (start == 0) {
                    commentList.clear();// 如果是重新刷新的,就清空集合
                }
                commentList.addAll(mCommentListDomain.data);
                // removeDuplicationWithList may return a different list, so commentList is reassigned
                // and handed to the adapter through setSource rather than relying on the list
                // passed to its constructor.
                commentList = CommonUtil.removeDuplicationWithList(commentList);
                // total is passed along with the list, so the adapter gets the server's total
                // count as well as the comments.
                adapter.setSource(commentList, mCommentListDomain.total);
            } else {
                // A server error is shown only after the first load; on the first response it is
                // silently ignored.
                if (!mIsFirst) {
                    DialogUtil.getInstance().makeToast(context,mCommentListDomain.errmsg);
                }
            }
        }
        mIsFirst = false;
    }



    /**
     * 详情、置顶、关闭、评论、收藏的回调
     */
    private AbstractNetCallBack netCallBack = new AbstractNetCallBack(this, new SuccessListener() {
        @Override
        public void onSuccessDataBack(String url, String result) {
            // One callback serves the detail, stick, close, comment and collection requests, so
            // the response is routed by the exact request URL. A URL not listed here is ignored; the
            // report request has its own callback.
            if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=get_activity_one".equals(url)) {
                parseDetail(result);
            } else  if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_stick".equals(url)){
                parseStickResult(result);
            }else if ("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_close".equals(url)){
                parseCloseResult(result);
            }else if ("http://v2.api.fanstuan.example/index.php?m=comment&c=api_2_6&a=add_comment".equals(url)) {
                parseAddCommentData(result);
            }else if("http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=del_collection".equals(url)
                    ||"http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=add_collection".equals(url)){
                // Adding and removing a favourite share one parser, which decides the new state
                // from the current iscollection, not from the URL.
                parseCollection(result);
            }
        }
    });
    /**
     * Handles the add-comment response. On result 1 it clears the input, restores the bottom bar,
     * may auto-join the activity and reloads the comments. The server's errmsg is toasted both on
     * success and on failure.
     */
    private void parseAddCommentData(String result) {
            mCommentData = GsonUtils.jsonToBean(result, CommentListDomain.CommentData.class);
            if (mCommentData!=null){
                if (mCommentData.result==1){
                    et_event_comment.setText("");
                    setVisibleView(false);
                  //如果是报名，那么发表评论后，就触发一键报名
                    if (tvPlace.getText().toString().equalsIgnoreCase("Online") &&
                            tvBaoMingNums.getText().toString().contains("我要")
                            &&tvBaoMingNums.getVisibility()==View.VISIBLE){
                        AppContext app= (AppContext) getApplicationContext();
                        NetUtils.baoMing(new AbstractNetCallBack(context, new SuccessListener() {
                            @Override
                            public void onSuccessDataBack(String url, String result) {
                                // A successful auto-join only relabels the sign-up control
                                // locally; the detail is not reloaded.
                                changeRight();
                            }
                        }),activityid,app.getLoginInfo("gender"),app.getLoginInfo("nick"),app.getLoginInfo("mobile"),app.getLoginInfo("email"));

                    }
                    // Reloads comments from offset 0 so the new comment appears.
                    pullDownRefresh();
                }
                DialogUtil.getInstance().makeToast(context,mCommentData.errmsg);
            }
    }

    /**
     * Adds picture i of data.picture to the image strip, scaled to full screen width.
     */
    private void addImage(final int i) {
        View view = View.inflate(this, R.layout.layout_event_image, null);

        ImageView img = (ImageView) view.findViewById(R.id.iv_event_fuli);
        // Clicking stores the whole picture list in ConstantValues.TUANPICURL and opens the pager
        // in preview mode at index i.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantValues.TUANPICURL = data.picture;
                Intent intent = new Intent(context, TuanPagerActivity.class);
                intent.putExtra("position", i);
                intent.putExtra("ACTION", ConstantValues.ACTION_PREVIEW);
                startActivity(intent);
            }
        });
        Groupalbum groupalbum = data.picture.get(i);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        int w = groupalbum.getWidth();
        // A missing or non-positive width or height falls back to 480. When both are missing, the
        // picture is shown square.
        if (w <= 0) {
            w = 480;
        }

        int h = groupalbum.getHeight();
        if (h <= 0) {
            h = 480;
        }

        // The height keeps the picture's aspect ratio at screen width. For example, a 540×300
        // picture on a 1080-wide screen gives scale 2.0 and height 600. The float cast avoids
        // integer division.
        float scale = ((float) GobalValues.width / w);
        int height = (int) (h * scale);
        params.height = height;
        img.setLayoutParams(params);
        imageLoader.displayImage(groupalbum.getUrl(), img, fangOptions);

        // Pictures are added in list order. parseDetail clears the strip before calling this, so a
        // reload does not duplicate them.
        imgLayout.addView(view);
    }

    /**
     * Sets the sign-up label and window text from `data` and the sign-up times, so those times
     * must be parsed first. Without a window it uses "参加" wording, and with one it uses "报名"
     * wording. The checks run in order: ended, already joined, restricted scope, then an
     * invitation.
     */
    protected void setRight() {
        isJoin = data.isjoin;
        // The colour is reset first because an earlier call may have greyed the label.
        tvBaoMingNums.setTextColor(getResources().getColor(R.color.black));
        if (applyStime == 0 || applyEtime == 0) {// 无报名时间,参加
            tvBaoMingTime.setVisibility(View.GONE);
            if (data.day.contains("已")) {// 已结束
                tvBaoMingNums.setText("已结束");
                tvBaoMingNums.setTextColor(getResources().getColor(R.color.gray_nomal));
            } else if (isJoin.equals("1")) {
                // Roles "3" and "2" see the participant count, which onClickJoin recognises by the
                // "人" in the label and uses to open the participant list.
                if (data.roleid.equals("3") || data.roleid.equals("2")) {
                    tvBaoMingNums.setText(data.number + "人参加");
                } else {
                    tvBaoMingNums.setText("已参加");
                }
            } else if (data.scope.equals("2") && !data.roleid.equals("2")) {
                tvBaoMingNums.setVisibility(View.GONE);
            } else {
                tvBaoMingNums.setText("我要参加");
                tvBaoMingNums.setVisibility(View.VISIBLE);
            }

        } else {// 报名
            tvBaoMingTime.setText("报名时间：" + DataUtils.timeFormattingForDate4(applyStime) + "—" + DataUtils.timeFormattingForDate4(applyEtime));
            tvBaoMingTime.setVisibility(View.VISIBLE);
            if (data.day.contains("已")) {// 已结束
                tvBaoMingNums.setText("报名结束");
                tvBaoMingNums.setTextColor(getResources().getColor(R.color.gray_nomal));
            } else if (isJoin.equals("1")) {// 已报名
                if (data.roleid.equals("3") || data.roleid.equals("2")) {
                    tvBaoMingNums.setText(data.number + "人报名");
                } else {
                    tvBaoMingNums.setText("已报名");
                }
            } else if (data.scope.equals("2") && !data.roleid.equals("2")) {// 如果不公开不允许报名

                tvBaoMingNums.setVisibility(View.GONE);
            } else {
                // Seconds, matching applyEtime. For example, with applyEtime 1000 and a current
                // time of 1001, the label reads "报名结束". The window start is not checked here;
                // onClickJoin does that.
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime > applyEtime) {// 已结束
                    tvBaoMingNums.setText("报名结束");
                    tvBaoMingNums.setTextColor(getResources().getColor(R.color.gray_nomal));
                } else {
                    tvBaoMingNums.setText("我要报名");
                    tvBaoMingNums.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_me_write:
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    setVisibleView(true);
                }
                break;
            case R.id.btn_event_share:
                if (data != null) {
                    // The share-count request has no listener, so its result is ignored. The link
                    // is SHARE_PREFIX + "a_" + activityid + ".html", and the first picture is used
                    // as the thumbnail, or ConstantValues.THUMB when there are no pictures.
                    NetUtils.shareEvent(activityid, new AbstractNetCallBack(this, null));
                    String url = ConstantValues.SHARE_PREFIX + "a_" + activityid + ".html";
                    String thumb = data.picture != null && !data.picture.isEmpty() ? data.picture.get(0).getUrl() : ConstantValues.THUMB;
                    ShareUtil.getInstance().showShare(this, data.title, url, data.content, url, thumb);
                }
                break;
            case R.id.btn_event_favorite:
              if (AppContext.memberId == 0) {
                  startActivity(new Intent(context, LoginActivity.class));
              } else {
                // The request is chosen from the current favourite state; both responses go
                // through netCallBack to parseCollection.
                if (iscollection == 1) {
                  NetUtils.deleteCollection("2", activityid, netCallBack);
              } else {
                  NetUtils.shouCang("2", activityid, netCallBack);
              }
              }
                break;
            case R.id.tv_eventputong_goback:
                finish();
                break;
            case R.id.tv_eventputong_detail_nums:
                onClickJoin();
                break;
            case R.id.cb_eventcontent1_guanli:
                onClickManage();
                break;
            case R.id.tv_eventcontent1_xiugai:
                if (data != null) {
                    // Opens the edit screen with type 0 and the full detail data; onActivityResult
                    // reloads the detail when it returns RESULT_OK with request code 10.
                    Intent intent = new Intent(this, PostEventActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("id", activityid);
                    intent.putExtra("data", mEventOneDomain.data);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.tv_eventcontent1_delete:
                // Sent at once with no confirmation step; parseCloseResult handles the response.
                NetUtils.getActivityCloseData(activityid, netCallBack);
                break;
            case R.id.tv_eventcontent1_quxiaozhiding:// 取消置顶
                // Sends manage code "2" to unstick and, below, "1" to stick. parseStickResult
                // swaps the visible button by whichever was showing.
                NetUtils.getActivityManageData(groupid, activityid, "2", netCallBack);
                break;
            case R.id.tv_eventcontent1_zhiding:// 置顶
                NetUtils.getActivityManageData(groupid, activityid, "1", netCallBack);
                break;
            case R.id.tv_event_detail1_send:
                onClickSend();
                break;
            case R.id.tv_huati:// 话题
                startActivity(new Intent(this, SendHuatiActivity.class));
                break;
            case R.id.tv_eventfirst_detail_inform:// 举报
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The report response goes to its own callback, not netCallBack, so the URL
                    // routing does not see it.
                    NetUtils.juBao("3", "普通活动举报", activityid, new AbstractNetCallBack(this));
                }
                break;
        }
    }

    /**
     * 点击管理按钮,切换状态
     */
    private void onClickManage() {
        tv_eventcontent1_zhiding.setVisibility(View.GONE);
        tv_eventcontent1_quxiaozhiding.setVisibility(View.GONE);
        tv_eventcontent1_delete.setVisibility(View.GONE);
        tv_eventcontent1_xiugai.setVisibility(View.GONE);
        if (cb_eventcontent1_guanli.isChecked()) {
            cb_eventcontent1_guanli.setBackgroundResource(R.drawable.quxiaoguanli);
            if (data!=null) {
                String memberid = data.memberid;
                if (StringUtils.isEmpty(memberid)||!memberid.equals("1")) {// 如果不是官方账号
                    if (!data.day.contains("已")){
                        tv_eventcontent1_zhiding.setVisibility(View.VISIBLE);
                        tv_eventcontent1_delete.setVisibility(View.VISIBLE);
                        // starttime is in seconds. Editing is offered only before the event
                        // starts; a start time that can't be read offers none.
                        long startTime = NumberUtils.toLong(data.starttime);
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (currentTime < startTime) {// 如果当前时间小于开始时间,才可以修改
                            tv_eventcontent1_xiugai.setVisibility(View.VISIBLE);
                        }
                    }
                    // A stuck activity offers unstick instead of stick, even after it has ended.
                    if (state == 1) {
                        tv_eventcontent1_quxiaozhiding.setVisibility(View.VISIBLE);
                        tv_eventcontent1_zhiding.setVisibility(View.GONE);
                    }
                }
            }
        } else {// 没有选中
            cb_eventcontent1_guanli.setBackgroundResource(R.drawable.zhiding_guanli);
        }
    }

    /**
     * 点击报名事件
     */
    private void onClickJoin() {
        String label = tvBaoMingNums.getText().toString();
        if (label.contains("我要")) {// 我要报名/我要参加
            if (AppContext.memberId == 0) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (!ConstantValues.ISCHECK) {
                DialogUtil.getInstance().makeToast(context,"未加团不能报名哟！");
            } else {
                // An applyStime of 0 means there is no window, so the user goes straight on. For
                // example, with applyStime 2000 and a current time of 1999, the user is told to
                // wait.
                if (applyStime != 0 && System.currentTimeMillis() / 1000 < applyStime) {// 还没到报名时间
                    DialogUtil.getInstance().makeToast(context,"还没到报名时间哟，耐心等待！");
                } else {
                    Intent intent = new Intent(this, BaoMingActivtiy.class);
                    intent.putExtra("activityId", activityid);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (label.contains("人") && data != null) {
            Intent intent = new Intent(this, NumsMenuActivity.class);
            intent.putExtra("activityid", activityid);
            intent.putExtra("groupid", groupid);
            intent.putExtra("title", data.title);
            if (data.ext1!=null) {
               // Uses the same "Online" fallback as parseDetail when there is no site.
               intent. putExtra("place", StringUtils.isEmpty(data.ext1.site) ? "Online" : data.ext1.site);
            }else {
                intent.putExtra("place","Online");
            }
            intent.putExtra("time", tvTime.getText().toString());
            // substring(5) drops the five-character "报名时间：" prefix that the layout starts with
            // and setRight writes again; with no sign-up window nothing is left.
            intent.putExtra("btime", tvBaoMingTime.getText().toString().substring(5));
            startActivity(intent);
        }
    }

    /**
     * 点击发布评论
     */
    private void onClickSend() {
        if (tv_event_detail1_send.getText().toString().equals("取消")) {
            CommonUtil.hideSoftInput(tv_event_detail1_send);
            setVisibleView(false);
        } else {
            if (AppContext.memberId == 0) {// 未登陆
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                String content = et_event_comment.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    DialogUtil.getInstance().makeToast(this,"评论内容不能为空");
                } else {
                    CommonUtil.hideSoftInput(tv_event_detail1_send);
                    if (data != null) {
                        // The response goes to parseAddCommentData through netCallBack. If data is
                        // still null, nothing is sent and no message is shown.
                        netCallBack.setShowLoading(true).setLoadingMessage("发送中...");
                        NetUtils.getAddCommentData("", "", data.memberid, content,
                                groupid, activityid, "2", context, netCallBack);
                    }
                }

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_detail1;
    }

    @Override
    public void setListener() {
        et_event_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP or ACTION_CANCEL, a logged-out or unchecked user is redirected or
                // told why. Returning true consumes that event, so the field's own handling of it
                // is skipped.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (AppContext.memberId == 0) {
                        startActivity(new Intent(context, LoginActivity.class));
                        return true;
                    } else if (!ConstantValues.ISCHECK) {
                        DialogUtil.getInstance().makeToast(context,"请加入该团再来评论！");
                        return true;
                    }
                }
                return false;
            }
        });
        et_event_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the toast on every text change while ISCHECK is false.
                if (!ConstantValues.ISCHECK) {
                    DialogUtil.getInstance().makeToast(context,"请加入该团再来评论！");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the "发送"/"取消" label that onClickSend reads in step with whether the field
                // is empty.
                if (s.length() > 0) {
                    tv_event_detail1_send.setText("发送");
                } else {
                    tv_event_detail1_send.setText("取消");
                }
            }
        });
        setClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 报名事件
                changeRight();
            } else if (requestCode == 10) {// 修改
                netCallBack.setShowLoading(true);
                NetUtils.getActivityOneData(groupid, activityid, netCallBack);
            }
        }
    }

    /**
     * 切换为已报名/已参加状态
     */
    private void changeRight() {
        isJoin = "1";
        if (applyStime == 0 || applyEtime == 0) {// 无报名时间,参加
            if (data.roleid.equals("3") || data.roleid.equals("2")) {
                tvBaoMingNums.setText((data.number + 1) + "人参加");
            } else {
                tvBaoMingNums.setText("已参加");
            }
        } else {
            if (data.roleid.equals("3") || data.roleid.equals("2")) {
                tvBaoMingNums.setText((data.number + 1) + "人报名");
            } else {
                tvBaoMingNums.setText("已报名");
            }
        }
    }

    /**
     * 获取输入框,隐藏一些view
     *
     * @param show 是否显示输入框
     */
    private void setVisibleView(boolean show) {
        tv_event_detail1_days.setVisibility(View.GONE);
        btnFavorite.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btn_write.setVisibility(View.GONE);
        et_event_comment.setVisibility(View.GONE);
        tv_event_detail1_send.setVisibility(View.GONE);
        if (show) {
            et_event_comment.setVisibility(View.VISIBLE);
            tv_event_detail1_send.setText("取消");
            tv_event_detail1_send.setVisibility(View.VISIBLE);
        } else {
            tv_event_detail1_days.setVisibility(View.VISIBLE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btn_write.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭结果回调
     * @param result
     */
    private void parseCloseResult(String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean != null) {
            if (baseBean.result == 1) {
                sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
                DialogUtil.getInstance().makeToast(context,"关闭成功");
            } else {
                DialogUtil.getInstance().makeToast(context,baseBean.errmsg);
            }
        }
    }

    /**
     * 置顶,或者取消置顶回调
     * @param result
     */
    private void parseStickResult(String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean != null) {
            if (baseBean.result == 1) {
                if (tv_eventcontent1_quxiaozhiding.getVisibility() == View.VISIBLE) {
                    tv_eventcontent1_quxiaozhiding.setVisibility(View.GONE);
                    tv_eventcontent1_zhiding.setVisibility(View.VISIBLE);
                    state = 0;
                } else {
                    tv_eventcontent1_zhiding.setVisibility(View.GONE);
                    tv_eventcontent1_quxiaozhiding.setVisibility(View.VISIBLE);
                    state = 1;
                }
                sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
                DialogUtil.getInstance().makeToast(context,"操作成功");
            } else {
                DialogUtil.getInstance().makeToast(context,baseBean.errmsg);
            }
        }
    }

    /**
     *  解析详情结果
     * @param result
     */
    private void   parseDetail(String result) {
        mEventOneDomain = GsonUtils.jsonToBean(result, EventOneDomain.class);
        if (mEventOneDomain != null) {
            if (mEventOneDomain.result == 1) {// 成功
                data = mEventOneDomain.data;
                // An empty roleid hides the manage toggle, just like any role other than "2" and
                // "3".
                if (StringUtils.isNotEmpty(data.roleid)) {
                    if (data.roleid.equals("3")) {
                        cb_eventcontent1_guanli.setVisibility(View.VISIBLE);
                    } else if (data.roleid.equals("2")) {
                        cb_eventcontent1_guanli.setVisibility(View.VISIBLE);
                    }else {
                        cb_eventcontent1_guanli.setVisibility(View.GONE);
                    }
                }else {
                    cb_eventcontent1_guanli.setVisibility(View.GONE);
                }

                tvTitle.setText("▪" + data.title);
                // Both are hidden first so that exactly one of them is shown again below.
                rl_tool.setVisibility(View.GONE);
                tv_huati.setVisibility(View.GONE);
                // When ext1 is null, tvPlace keeps whatever text it already had, and the online
                // test below reads that text.
                if (data.ext1!=null) {
                    String site = data.ext1.site;
                    tvPlace.setText(StringUtils.isEmpty(site) ? "Online" : site);//地址
                }
                // Online activities always show the tool bar. Offline ones show the topic button
                // only while running and not ended. For example, with sTime 100, eTime 200 and a
                // current time of 150, the topic button shows. A parse failure zeroes both times,
                // so the tool bar shows.
                if (tvPlace.getText().toString().equalsIgnoreCase("online")) {
                    rl_tool.setVisibility(View.VISIBLE);
                } else {//线下活动
                    try {
                        sTime = Long.parseLong(data.starttime);
                        eTime = Long.parseLong(data.endtime);
                    } catch (Exception e) {
                        sTime = 0;
                        eTime = 0;
                    }
                    long currentTime = System.currentTimeMillis() / 1000;
                    if ((data.day.contains("已") || currentTime < sTime || currentTime > eTime)) {
                        rl_tool.setVisibility(View.VISIBLE);
                    } else {
                        tv_huati.setVisibility(View.VISIBLE);//话题
                    }
                }
                tvTime.setText(DataUtils.formatDate(data.starttime, "yyyy-MM-dd HH:mm") + "—" + DataUtils.formatDate(data.endtime, "yyyy-MM-dd HH:mm"));//时间
                tvJianJie.setText("活动简介:" + data.content);//简介
                iscollection = data.iscollection;//0未收藏，1已收藏
                if (iscollection == 1) {

                    btnFavorite.setBackgroundResource(R.drawable.shoucanghou);
                } else {
                    btnFavorite.setBackgroundResource(R.drawable.shoucangqian);
                }
                long gatherTime;
                // A failure in either sign-up parse zeroes both, which turns the event into the
                // no-sign-up "参加" mode. A missing gather time only hides its own row.
                try {
                    applyStime = Long.parseLong(data.apply_stime);//报名开始时间
                    applyEtime = Long.parseLong(data.apply_etime);//报名结束时间
                } catch (Exception e) {
                    applyStime = 0;
                    applyEtime = 0;
                }
                // A null ext1 also lands in this catch, so the gather time simply becomes 0.
                try {
                    //集合时间
                    gatherTime = Long.parseLong(data.ext1.gather_time);
                } catch (Exception e) {
                    gatherTime = 0;
                }
                // Must run after the sign-up times above are parsed, since it picks the label mode
                // from them.
                setRight();//显示右上角的参加人数
                if (gatherTime != 0) {
                    tvJiHeTime.setText("集合时间：" + DataUtils.formatDate(data.ext1.gather_time, "yyyy-MM-dd HH:mm"));
                } else {
                    // INVISIBLE rather than GONE keeps the row's space in the layout.
                    tvJiHeTime.setVisibility(View.INVISIBLE);
                }

                String contact = data.ext1 != null ? data.ext1.contact : null;//现场联系人
                if (!StringUtils.isEmpty(contact)) {
                    tvLianXiRen.setText("现场联系人:  " + contact);//现场联系人
                }

                // 发布人和身份
                JSONObject jsonObject = null;
                // Parses the raw response again to read data.public: 3 gives "团长", 2 gives "骑士",
                // and anything else, including a missing data object, gives "团员".
                try {
                    jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    int isPublic = 0;
                    if (dataObject != null) {
                        isPublic = dataObject.optInt("public");
                    }
                    String duty = "团员";
                    if (isPublic == 3) {
                        duty = "团长";

                    } else if (isPublic == 2) {
                        duty = "骑士";

                    }
                    tvFaBuRen.setText("发布人:  " + this.data.username + " (" + duty + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                tv_event_detail1_days.setText(this.data.day);
                // Clears earlier pictures so a reload does not duplicate them.
                imgLayout.removeAllViews();
                if (this.data.picture != null) {// 加入图片集合
                    for (int i = 0; i < this.data.picture.size(); i++) {
                        addImage(i);
                    }
                }
                // The role is handed to the adapter before the comments load.
                adapter.setRoleid(this.data.roleid);
                // Comments load only after a successful detail, and a pull-down refresh also ends
                // here.
                pullDownRefresh();
            }
        }
    }

    /**
     *  收藏结果
     */
    private void parseCollection(String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean != null) {
            if (baseBean.result == 1) {
                if (iscollection == 1) {
                    iscollection = 0;

                    btnFavorite.setBackgroundResource(R.drawable.shoucangqian);
                    DialogUtil.getInstance().makeToast(context,"取消收藏成功！");
                } else {
                    iscollection = 1;
                    btnFavorite.setBackgroundResource(R.drawable.shoucanghou);
                    DialogUtil.getInstance().makeToast(context,"收藏成功！");
                }
            } else {
                DialogUtil.getInstance().makeToast(context,baseBean.errmsg);
            }
        }
    }

}
