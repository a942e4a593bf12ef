/*
 * A wish wall that lists type "4" comments for the group, one page at a time, and lets members
 * post new ones. commentListCallBack handles every page response, and the shared start offset
 * decides what happens to it: 0 replaces the list and anything else appends. Pull-down resets
 * start to 0, pull-up moves it forward by 10 only while it stays below the server's total, and a
 * failed request moves it back. commentCallBack handles posting, and on success it resets the
 * input area and reloads from offset 0. The header shows the blurred group cover and a text built
 * from the star's name.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WishListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.CommentListDomain;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 许愿墙
 */
public class WishListActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private WishListAdapter<CommentListDomain.CommentData> mAdapter;
    private Button btnBack;
    private TextView tvSay;
    private TextView tvSend;
    private EditText etWish;
    private LinearLayout llWish;
    private String starname;
    private String cover;//圈子背景图
    private ImageView ivHead; // 头部 背景 ImageView
    private TextView tvHead; // 头部说明
    private View headView;

    private CommentListDomain mCommentListDomain;
    private CommentListDomain.CommentData mCommentData;
    /**
     * The offset passed as the first argument of getCommentListData; pull-up and error rollback
     * change it in steps of 10.
     */
    private int start = 0;
    /**
     * Collects comments across pages. It is reassigned after de-duplication, so it is not always
     * the list the adapter was created with.
     */
    private List<CommentListDomain.CommentData> wishDatas = new ArrayList<CommentListDomain.CommentData>();

    /**
     * Message 0 is sent by pull-up when there is no further page; it shows a toast and ends the
     * refresh animation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogUtil.getInstance().makeToast(WishListActivity.this, "没有更多数据了");
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posting shows the "发表中..." loading text. The response is parsed as a single CommentData so
     * that its result and errmsg can be read.
     */
    private AbstractNetCallBack commentCallBack = new AbstractNetCallBack(this,
            true, "发表中...", new SuccessListener() {

        @Override
        public void onSuccessDataBack(String url, String result) {
            mCommentData = GsonUtils.jsonToBean(result,
                    CommentListDomain.CommentData.class);
            if (mCommentData != null) {
                if (mCommentData.result == 1) {
                    // On success the list scrolls to the top, the input is cleared and the "say
                    // it" button replaces the input row.
                    mPullToRefreshListView.getRefreshableView().setSelection(0);
                    etWish.setText("");
                    tvSay.setVisibility(View.VISIBLE);
                    llWish.setVisibility(View.GONE);
                    // Resetting start to 0 makes commentListCallBack clear the list and refill it
                    // from the first page. The loading flag set on the shared callback stays off
                    // for all later page loads, because nothing shown sets it back.
                    start = 0;
                    // The reload after posting runs without a loading dialog.
                    commentListCallBack.setShowLoading(false);
                    NetUtils.getCommentListData(start, "4", ConstantValues.GROUPID, "0", "", commentListCallBack, null);
                }
                // The server's errmsg is shown whether the post succeeded or failed.
                DialogUtil.getInstance().makeToast(context, mCommentData.errmsg);
            }
        }
    });

    private AbstractNetCallBack commentListCallBack = new AbstractNetCallBack(WishListActivity.this, new SuccessListener() {

        @Override
        public void onSuccessDataBack(String url, String result) {
            mCommentListDomain = GsonUtils.jsonToBean(result, CommentListDomain.class);
            if (mCommentListDomain != null) {
                if (mCommentListDomain.result == 1) {
                    List<CommentListDomain.CommentData> page = mCommentListDomain.data;
                    // Only a request for offset 0 clears the old data; any other offset appends to
                    // it.
                    if(start==0){
                        wishDatas.clear();
                    }
                    // A null page is treated as empty, so addAll never receives null.
                    if (page == null){
                        page = new ArrayList<CommentListDomain.CommentData>();
                    }
                    wishDatas.addAll(page);
                    // The list returned by de-duplication becomes wishDatas and is what the
                    // adapter is given.
                    wishDatas = CommonUtil.removeDuplicationWithList(wishDatas);
                    mAdapter.setSource(wishDatas);

                } else {
                    DialogUtil.getInstance().makeToast(context, mCommentListDomain.errmsg);
                }
            }
            // The refresh indicator is stopped even when parsing fails or the server returns an
            // error.
            mPullToRefreshListView.onRefreshComplete();
        }

    }, new ErrorListener() {
        @Override
        public void onErrorBack() {
            // Moves back the page that failed so the next pull-up asks for it again. For example,
            // 20 becomes 10; at 0 it stays 0.
            start = start > 0 ? start - 10 : start;
            mPullToRefreshListView.onRefreshComplete();
        }
    });

    @Override
    public void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlv_wish);
        btnBack = (Button) findViewById(R.id.btn_wishlist_back);
        tvSay = (TextView) findViewById(R.id.tv_wish_sayit);
        tvSend = (TextView) findViewById(R.id.tv_wish_send);
        etWish = (EditText) findViewById(R.id.et_wish);
        llWish = (LinearLayout) findViewById(R.id.ll_wish);

        // The adapter starts on wishDatas; later updates arrive through setSource.
        mAdapter = new WishListAdapter<CommentListDomain.CommentData>(context, wishDatas);

        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        starname = getIntent().getStringExtra("starname");// 明星的名字
        cover = getIntent().getStringExtra("cover");

        headView = View.inflate(this, R.layout.layout_wish_head, null);
        ivHead = (ImageView) headView.findViewById(R.id.iv_wish_head_bg);
        tvHead = (TextView) headView.findViewById(R.id.tv_wish_head_contents);
        mPullToRefreshListView.getRefreshableView().addHeaderView(headView);

        // 设置图片
        if (StringUtils.isNotEmpty(cover)) {
            // The cover is fetched only when one was passed in. The loaded bitmap is blurred with
            // ImageUtils.fastBlur, using a new RenderScript context, before it is shown in the
            // header.
            imageLoader.loadImage(cover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                    Bitmap bmp = ImageUtils.fastBlur(loadedImage, RenderScript.create(context), 20, false);
                    ivHead.setImageBitmap(bmp);
                }
            });
        }
        tvHead.setText(starname + "魅力又神秘，那些想问不敢问，欲言又止的小心思，我们帮你实现~\n大胆写出你的疑问、心声，只要超过1万人支持你，我们就特派小记者让"
                        + starname + "亲自回答你哦！");

        // The first request runs with start at 0, so its response replaces the list.
        NetUtils.getCommentListData(start, "4", ConstantValues.GROUPID, "0", "", commentListCallBack, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wishlist_back:
                finish();
                break;

            case R.id.tv_wish_sayit:
                // A memberId of 0 sends the user to the login screen instead of opening the input
                // row.
                if(AppContext.memberId ==0){
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    // If ConstantValues.ISCHECK is false, only a toast appears and the input row
                    // stays hidden.
                    if (!ConstantValues.ISCHECK){
                        DialogUtil.getInstance().makeToast(this, "请加入该团再来发表问题哟！");
                    } else {
                        tvSay.setVisibility(View.GONE);
                        llWish.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.tv_wish_send:
                if(AppContext.memberId ==0){
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    String content = etWish.getText().toString();
                    // Only an empty string is rejected; text made only of spaces is still sent.
                    if (TextUtils.isEmpty(content)) {
                        DialogUtil.getInstance().makeToast(this, "评论内容不能为空");
                    } else {
                        CommonUtil.hideSoftInput(getCurrentFocus());

                        // Posts the content for the group with the same type "4" that the list
                        // requests use.
                        NetUtils.getAddCommentData("", "", "", content, ConstantValues.GROUPID, "0", "4", context, commentCallBack);
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wishlist;
    }

    @Override
    public void setListener() {
        tvSay.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // 上拉下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from offset 0, which replaces the current list.
                start = 0;
                NetUtils.getCommentListData(start, "4", ConstantValues.GROUPID, "0", "", commentListCallBack, null);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Uses the total from the last list response. With total 25, start 10 moves to 20
                // because 20 < 25, but at start 20, 30 is not below 25, so message 0 is sent.
                // Before any list response, mCommentListDomain is null and message 0 is sent.
                if (mCommentListDomain != null && start + 10 < mCommentListDomain.total) {
                    start = start + 10;
                    NetUtils.getCommentListData(start, "4", ConstantValues.GROUPID, "0", "", commentListCallBack, null);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
