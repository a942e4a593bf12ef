/*
 * Shows one fan-group topic with its author header, images, hot comments and a paged comment list,
 * and lets the user comment, collect, share or report it. Managers can also pin, unpin or delete
 * it. initView reads the group and topic ids and posts the detail request. parseDetailResult fills
 * the header, sets the collect and manage controls, then asks for comments through
 * commentCallBack. The offset mStart is shared by the pull listeners, sendComment and
 * commentCallBack, and moves in steps of 10 to match the page size. Pin, unpin and delete each
 * send the broadcast "com.peldaro.tuan.RECEIVER_HUATI_CHANGE" when they succeed.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.HuaTiContentAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.Comment;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.domain.HuaTiContentDomain;
import com.peldaro.tuan.domain.HuatiPinglun;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.ShareUtil;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class HuaTiContentActivity extends BaseActivity {

    private PullToRefreshListView mPlContent;

    private View mVHeader;

    private View mVFooter;

    private LinearLayout mLlBack;

    private ImageButton mIbBack;

    private TextView mTvSendComment;

    private EditText mEtComment;

    private TextView mTvCancelStick;

    private TextView mTvDelete;

    private TextView mTvStick;

    private RoundedImageView riv_huaticontentfirst_touxiang;

    private TextView mTvHeaderName;

    private TextView mTvHeaderTime;

    private TextView mTvReport;

    private TextView mTvHeaderTitle;

    private TextView mTvHeaderContent;

    private LinearLayout mLlImgs;

    private ListView mLvContent;

    private HuaTiContentAdapter mContentAdapter;

    /**
     * Used as the topic id for collecting and for posting comments; initView sets it to the same
     * extra as mTopicId.
     */
    private String mContentId;

    private String mTopicId;

    private String mGroupId;

    /**
     * Comment paging offset; each request covers 10 items, so it is 0, 10, 20 and so on.
     */
    private int mStart;

    /**
     * Sent as the "iscomment" field of the detail request.
     */
    private String mIsComment;

    /**
     * Member the next comment is addressed to; onClick sets it just before sendComment.
     */
    private String mToMemberId;

    private String mContent;

    /**
     * Quoted reply prefix sent with the comment; empty when the comment goes to the topic author.
     */
    private String mRecontent;

    private HuaTiContentDomain mTopicContent;

    private List<Groupalbum> mImglist = new ArrayList<>();

    private List<Comment> mCommentList = new ArrayList<>();

    /**
     * True until the first comment response arrives; while true, a server error message is not
     * toasted.
     */
    private boolean mIsFirst = true;

    private CheckBox mCbManage;

    /**
     * Chooses whether the pin or the unpin button shows in manage mode; it starts from the "istop"
     * extra and changes after a successful request.
     */
    private boolean mIsTop;

    private ImageView mIvCollect;

    private ImageView mIvShare;

    /**
     * 1 means the topic is collected; any other value means it is not.
     */
    private int mIsCollect;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.iv_huaticontent_shoucang://收藏
                // A memberId of 0 counts as logged out, so the user is sent to login and no
                // request is made.
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Both branches use collectionCallBack, which flips mIsCollect only when the
                // server returns success.
                if (mIsCollect == 1) {
                    NetUtils.deleteCollection("1", mContentId, collectionCallBack);
                } else {
                    NetUtils.shouCang("1", mContentId, collectionCallBack);
                }
                break;
            case R.id.iv_huaticontent_share://分享
                // Works only after the detail has loaded. For example, topic id "123" gives
                // SHARE_PREFIX + "t_123.html", and the image falls back to THUMB when the topic
                // has no images.
                if (mTopicContent != null) {
                    String shareUrl = ConstantValues.SHARE_PREFIX + "t_" + mTopicId + ".html";
                    String shareImg = ConstantValues.THUMB;
                    if (mTopicContent.getImglist() != null && !mTopicContent.getImglist().isEmpty()) {
                        shareImg = mTopicContent.getImglist().get(0).getUrl();
                    }

                    ShareUtil.getInstance().showShare(this, mTopicContent.getTitle(), shareUrl
                            , mTopicContent.getContent(), shareUrl, shareImg);
                }
                break;
            case R.id.tv_huaticontentpinglun_send://评论
                // The text is read and the hint reset before the login check, so a logged-out tap
                // still resets the hint.
                mContent = mEtComment.getText().toString();
                mEtComment.setHint("写评论");

                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (TextUtils.isEmpty(mContent)) {
                    DialogUtil.getInstance().makeToast(context, "评论内容不能为空");
                    return;
                }
                CommonUtil.hideSoftInput(mTvSendComment);
                // Adapter state 2 sends the comment as a reply, using the target and quote held in
                // ConstantValues. The state is then reset to 0, so the next send goes to the topic
                // author again. If the detail never loaded, the else branch leaves the previous
                // target values unchanged.
                if (mContentAdapter.state == 2) {
                    mToMemberId = ConstantValues.HUIFUHUATIUID;
                    mRecontent = "回复" + ConstantValues.HUIFUHUATINAME + ":" + ConstantValues.HUIFUHUATICONTENT;
                    mContentAdapter.state = 0;
                } else {
                    if (mTopicContent != null) {
                        mToMemberId = mTopicContent.getMemberid();
                        mRecontent = "";
                    }
                }
                sendComment();
                break;
            case R.id.cb_huaticontent_guanli://管理
                // When checked, only one of pin or unpin shows, picked by mIsTop, plus delete.
                // When unchecked, all three are hidden.
                if (mCbManage.isChecked()) {
                    if (mIsTop) {
                        mTvCancelStick.setVisibility(View.VISIBLE);
                    } else {
                        mTvStick.setVisibility(View.VISIBLE);
                    }
                    mCbManage.setBackgroundResource(R.drawable.quxiaoguanli);
                    mTvDelete.setVisibility(View.VISIBLE);
                } else {
                    mCbManage.setBackgroundResource(R.drawable.zhiding_guanli);
                    mTvDelete.setVisibility(View.GONE);
                    mTvCancelStick.setVisibility(View.GONE);
                    mTvStick.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_huaticontent_quxiaozhiding://取消置顶
                deleteZhiDing();
                break;
            case R.id.tv_huaticontent_delete://删除话题
                deleteTopic();
                break;
            case R.id.tv_huaticontent_zhiding://置顶
                setZhiDing();
                break;
            case R.id.tv_huaticontentfirst_jubao://举报
                if (AppContext.memberId == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                juBaoHuati();
                break;
        }
    }

    /**
     * 话题举报
     */
    private void juBaoHuati() {
        // Report type "2" is sent with a fixed reason text. The reply is handled only by the
        // default AbstractNetCallBack, so the screen does not change.
        NetUtils.juBao("2", "话题举报", mTopicId,new AbstractNetCallBack(HuaTiContentActivity.this));
    }

    /**
     * 取消置顶
     */
    private void deleteZhiDing() {
        // The request carries group, topic and member id.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId + "");
        params.put("topicid", mTopicId + "");
        params.put("memberid", AppContext.memberId + "");

        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(HuaTiContentActivity.this, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=cancel_stick", new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                try {
                    // On success the unpin button is swapped for pin and other screens are told to
                    // refresh. Any other result only shows a toast, and a malformed reply is only
                    // logged.
                    if (JSONParser.getResult(result) == 1) {
                        mTvCancelStick.setVisibility(View.GONE);
                        mTvStick.setVisibility(View.VISIBLE);
                        mIsTop = false;
                        sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_HUATI_CHANGE"));
                        DialogUtil.getInstance().makeToast(context, "取消置顶成功");
                    } else {
                        DialogUtil.getInstance().makeToast(context, "取消置顶失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 置顶
     */
    private void setZhiDing() {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId + "");
        params.put("topicid", mTopicId + "");
        params.put("memberid", AppContext.memberId + "");

        // Same request shape as deleteZhiDing against the stick action. Success swaps the buttons
        // the other way and sets mIsTop.
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=stick", new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                try {
                    int resultcode = JSONParser.getResult(result);

                    if (resultcode == 1) {//置顶成功
                        mTvStick.setVisibility(View.GONE);
                        mTvCancelStick.setVisibility(View.VISIBLE);
                        mIsTop = true;
                        sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_HUATI_CHANGE"));
                        DialogUtil.getInstance().makeToast(context, "置顶成功");
                    } else {
                        DialogUtil.getInstance().makeToast(context, "置顶失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 删除话题
     */
    private void deleteTopic() {
        // Unlike pin and unpin, no member id is sent here.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId + "");
        params.put("topicid", mTopicId + "");

        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=del_topic", new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                try {
                    if (JSONParser.getResult(result) == 1) {
                        sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_HUATI_CHANGE"));
                        DialogUtil.getInstance().makeToast(context, "删除成功");
                        // The screen closes only after the broadcast, so listeners can drop the
                        // deleted topic.
                        finish();
                    } else {
                        DialogUtil.getInstance().makeToast(context, "删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void initView() {
        // Both topic fields take the same "huatiid" extra.
        mGroupId = getIntent().getStringExtra("groupid");
        mTopicId = mContentId = getIntent().getStringExtra("huatiid");
        mIsTop = getIntent().getBooleanExtra("istop", false);
        mStart = 0;
        mIsComment = "1";

        // The header is inflated without a parent and stays hidden until parseDetailResult shows
        // it, which happens even when loading fails.
        mVHeader = LayoutInflater.from(context).inflate(R.layout.item_huati_firstcontent, null);
        mVHeader.setVisibility(View.GONE);
        mPlContent = (PullToRefreshListView) findViewById(R.id.pulltofresh_huaticontent);
        mLvContent = mPlContent.getRefreshableView();
        // On older Android versions, header and footer views must be added before setAdapter,
        // which is why this comes first.
        mLvContent.addHeaderView(mVHeader);
        mVFooter = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mLvContent.addFooterView(mVFooter);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mIbBack = (ImageButton) findViewById(R.id.ib_back);
        mEtComment = (EditText) findViewById(R.id.et_huaticontent_pinglun);
        mTvSendComment = (TextView) findViewById(R.id.tv_huaticontentpinglun_send);
        mTvCancelStick = (TextView) findViewById(R.id.tv_huaticontent_quxiaozhiding);
        mTvDelete = (TextView) findViewById(R.id.tv_huaticontent_delete);
        mTvStick = (TextView) findViewById(R.id.tv_huaticontent_zhiding);
        mIvCollect = (ImageView) findViewById(R.id.iv_huaticontent_shoucang);
        mIvShare = (ImageView) findViewById(R.id.iv_huaticontent_share);

        mCbManage = (CheckBox) findViewById(R.id.cb_huaticontent_guanli);
        riv_huaticontentfirst_touxiang = (RoundedImageView) mVHeader.findViewById(R.id.riv_huaticontentfirst_touxiang);
        mTvHeaderName = (TextView) mVHeader.findViewById(R.id.tv_huaticontentfirst_name);
        mTvHeaderTime = (TextView) mVHeader.findViewById(R.id.tv_huaticontentfirst_date);
        mTvReport = (TextView) mVHeader.findViewById(R.id.tv_huaticontentfirst_jubao);
        mTvHeaderTitle = (TextView) mVHeader.findViewById(R.id.tv_huaticontentfirst_title);
        mTvHeaderContent = (TextView) mVHeader.findViewById(R.id.tv_huaticontentfirst_content);
        mLlImgs = (LinearLayout) mVHeader.findViewById(R.id.ll_huati_img);

        // The adapter gets the comment field so that reply actions in the list can work with it.
        mContentAdapter = new HuaTiContentAdapter(context, mEtComment);
        mLvContent.setAdapter(mContentAdapter);

        // The first load. Comments are requested only after this detail request succeeds.
        getHuaTiContent(true);
    }

    /**
     * 获取话题内容
     */
    private void getHuaTiContent(boolean isFresh) {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId + "");
        params.put("topicid", mTopicId + "");
        params.put("start", mStart + "");
        // The page size of 10 matches the step used for mStart everywhere else.
        params.put("limit", "10");
        params.put("iscomment", mIsComment + "");

        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=topicdetail", isFresh, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                parseDetailResult(result);
            }
        }));
    }

    /**
     * Adds one tappable picture for mImglist at index i. A tap stores the whole list in
     * ConstantValues.TUANPICURL and opens TuanPagerActivity at that index.
     */
    private void addImage(final int i) {
        View item = View.inflate(this, R.layout.layout_event_image, null);
        ImageView img = (ImageView) item.findViewById(R.id.iv_event_fuli);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantValues.TUANPICURL = mImglist;

                Intent intent = new Intent(context, TuanPagerActivity.class);
                intent.putExtra("position", i);
                intent.putExtra("ACTION", ConstantValues.ACTION_PREVIEW);
                startActivity(intent);
            }
        });

        Groupalbum groupalbum = mImglist.get(i);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        int width = groupalbum.getWidth();
        // A missing or zero size falls back to 480, which keeps the scale finite.
        if (width <= 0) {
            width = 480;
        }
        int height = groupalbum.getHeight();
        if (height <= 0) {
            height = 480;
        }
        // The height keeps the image's aspect ratio at GobalValues.width. For example, a width of
        // 720 with a 1080x1440 image gives a scale of about 0.667 and a height of 960 after the
        // int cast. A 480x480 fallback gives a height equal to GobalValues.width.
        float scale = (float) GobalValues.width / width;
        layoutParams.height = (int) ((height) * scale);
        img.setLayoutParams(layoutParams);
        imageLoader.displayImage(groupalbum.getUrl(), img, fangOptions);
        mLlImgs.addView(item);
    }

     /**
      * Shared by the first load, both pull directions and the reload after posting. It relies on
      * mStart still holding the offset of the request in flight.
      */
     private AbstractNetCallBack commentCallBack = new AbstractNetCallBack(HuaTiContentActivity.this, new SuccessListener() {
         @Override
         public void onSuccessDataBack(String url, String result) {
             HuatiPinglun comments = GsonUtils.jsonToBean(result, HuatiPinglun.class);
             if (comments != null) {
                 if (comments.result == 1) {
                     // Offset 0 means a fresh first page, so old rows are dropped. Later pages are
                     // appended and duplicates removed, and the returned list replaces
                     // mCommentList.
                     if (mStart == 0) {
                         mCommentList.clear();
                     }
                     mCommentList.addAll(comments.data);
                     mCommentList = CommonUtil.removeDuplicationWithList(mCommentList);
                     // The topic's role id is passed when the detail has loaded; otherwise null is
                     // passed.
                     mContentAdapter.setCommentList(mCommentList, mTopicContent != null ? mTopicContent.getRoleid() : null, comments.total);
                 } else {
                     if (!mIsFirst) {
                         DialogUtil.getInstance().makeToast(context, comments.errmsg);
                     }
                 }
             }
             // Reached for any parsed or unparsed reply, so the refresh spinner always stops.
             mIsFirst = false;
             mPlContent.onRefreshComplete();
         }
     }, new ErrorListener() {
         @Override
         public void onErrorBack() {
             // Rolls back the step a pull-up added, so the next pull-up asks for the same page
             // again. The offset never goes below 0.
             mStart = mStart > 0 ? mStart - 10 : mStart;
             mPlContent.onRefreshComplete();
             mIsFirst = false;
         }
     });

    /**
     * 发表评论
     */
    private void sendComment() {
        // The comment is posted with the target and quote set in onClick.
        NetUtils.getAddCommentData("", mRecontent, mToMemberId, mContent, mGroupId, mContentId, "1", context, new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                try {
                    if (JSONParser.getResult(result) == 1) {
                        DialogUtil.getInstance().makeToast(context, "评论成功");
                        mEtComment.setText("");
                        mEtComment.clearFocus();
                        // After a successful post, offset 0 makes commentCallBack clear the list
                        // and reload the first page with the new comment.
                        mStart = 0;
                        NetUtils.getCommentListData(mStart, "1", mGroupId, mTopicId, "", commentCallBack, null);
                    } else {
                        DialogUtil.getInstance().makeToast(context, "评论失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void setListener() {
        mEtComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release or cancel, returning true consumes the touch, so the field does not
                // take focus when the user is logged out or ConstantValues.ISCHECK is false.
                // Returning false lets the EditText behave normally.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (AppContext.memberId == 0) {
                        startActivity(new Intent(context, LoginActivity.class));
                        return true;
                    }
                    if (!ConstantValues.ISCHECK) {
                        DialogUtil.getInstance().makeToast(context, "请加入该团再来评论！");
                        return true;
                    }
                }
                return false;
            }
        });

        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows a toast on every change while ISCHECK is false, and leaves the bottom
                // buttons as they are.
                if (!ConstantValues.ISCHECK) {
                    DialogUtil.getInstance().makeToast(context, "请加入该团再来评论！");
                    return;
                }
                // Any text swaps the collect and share icons for the send button. Clearing the
                // text swaps them back.
                if (s.length() > 0) {
                    mIvCollect.setVisibility(View.GONE);
                    mIvShare.setVisibility(View.GONE);
                    mTvSendComment.setVisibility(View.VISIBLE);
                } else {
                    mIvCollect.setVisibility(View.VISIBLE);
                    mIvShare.setVisibility(View.VISIBLE);
                    mTvSendComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Universal Image Loader keeps loading during a normal scroll and pauses only during a
        // fling.
        mPlContent.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

        mPlContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads only the comment list, not the topic detail.
                mStart = 0;
                NetUtils.getCommentListData(mStart, "1", mGroupId, mTopicId, "", commentCallBack, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset moves forward before the request. commentCallBack's error path moves
                // it back.
                mStart = mStart + 10;
                NetUtils.getCommentListData(mStart, "1", mGroupId, mTopicId, "", commentCallBack, null);
            }
        });

        mLlBack.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
        mTvSendComment.setOnClickListener(this);
        mCbManage.setOnClickListener(this);
        mTvCancelStick.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mTvStick.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvShare.setOnClickListener(this);

    }

    /**
     * 收藏
     */
    AbstractNetCallBack collectionCallBack = new AbstractNetCallBack(this, new SuccessListener() {
        @Override
        public void onSuccessDataBack(String url, String result) {
            // On success the stored state and icon flip. On failure the message depends on the
            // current state, so a failed collect reads as already collected. An unparseable reply
            // shows nothing.
            BaseBean bean = GsonUtils.jsonToBean(result, BaseBean.class);
            if (bean != null) {
                String msg = "";

                if (bean.result == 1) {
                    if (mIsCollect == 1) {
                        msg = "取消收藏成功";
                        mIsCollect = 0;
                        mIvCollect.setBackgroundResource(R.drawable.shoucangqian);
                    } else {
                        msg = "收藏成功";
                        mIsCollect = 1;
                        mIvCollect.setBackgroundResource(R.drawable.shoucanghou);
                    }
                } else {
                    if (mIsCollect == 1) {
                        msg = "取消收藏失败";
                    } else {
                        msg = "已经收藏过";
                    }
                }
                DialogUtil.getInstance().makeToast(context, msg);
            }
        }
    });

    /**
     * Handles the detail reply. If the result is not 1 or the data is null, only the last two
     * steps run, and the comment list is not requested.
     */
    private void parseDetailResult(String result) {
        try {
            int resultcode = JSONParser.getResult(result);

            if (resultcode == 1) {
                mTopicContent = JSONParser.getData(result, HuaTiContentDomain.class);
                if (mTopicContent != null) {
                    // Only role ids "2" and "3" can see the manage toggle. An empty or other role
                    // hides it.
                    if (StringUtils.isNotEmpty(mTopicContent.getRoleid())) {
                        if (mTopicContent.getRoleid().equals("3") || mTopicContent.getRoleid().equals("2")) {
                            mCbManage.setVisibility(View.VISIBLE);
                        } else {
                            mCbManage.setVisibility(View.GONE);
                        }
                    } else {
                        mCbManage.setVisibility(View.GONE);
                    }

                    mTvHeaderTime.setText(DataUtils.getDateFromCurrent(mTopicContent.getCreatetime()));
                    mTvHeaderTitle.setText("▪" + mTopicContent.getTitle());
                    mTvHeaderContent.setText(mTopicContent.getContent());
                    imageLoader.displayImage(mTopicContent.getHeadface(), riv_huaticontentfirst_touxiang, smallOptions);
                    mImglist = mTopicContent.getImglist();
                    mTvHeaderName.setText(mTopicContent.getNick());
                    // Old pictures are removed first, so a repeated load does not add them twice.
                    mLlImgs.removeAllViews();
                    if (mImglist != null && mImglist.size() > 0) {
                        for (int i = 0; i < mImglist.size(); i++) {
                            addImage(i);
                        }
                    }

                    // The server's flag sets both the stored state and the icon, so later collect
                    // taps toggle from the right state.
                    mIsCollect = mTopicContent.getIscollection();
                    if (mIsCollect == 1) {
                        mIvCollect.setBackgroundResource(R.drawable.shoucanghou);
                    } else {
                        mIvCollect.setBackgroundResource(R.drawable.shoucangqian);
                    }

                    mContentAdapter.setHotCommentList(mTopicContent.getHotcommentlist(), mTopicContent.getRoleid());
                    // Uses the current mStart, which is 0 on the first load, so commentCallBack
                    // starts a fresh list.
                    NetUtils.getCommentListData(mStart, "1", mGroupId, mTopicId, "",commentCallBack, null);//获取评论列表
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a failed or malformed reply, so the header becomes visible and any
        // refresh spinner stops.
        mVHeader.setVisibility(View.VISIBLE);
        mPlContent.onRefreshComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_huaticontent;
    }
}
