/*
 * Shows a paged list of comments for the group and activity ids passed in the launch intent, and
 * lets a logged-in member post a new one. initView loads the first page, pull-down reloads from
 * offset 0, and pull-up asks for the next 10 along with the id of the last comment shown. Every
 * list request shares mCommentListCallBack, so all responses go through parseCommentList. The
 * offset field start is shared state: the refresh handlers and a successful post set it,
 * parseCommentList reads it, and the error listener rolls it back.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.CommentListAdapter;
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
import com.peldaro.tuan.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 评论
 */
public class CommentListActivity extends BaseActivity {

	private PullToRefreshListView mRefreshListView;

	private CommentListAdapter<CommentListDomain.CommentData> mAdapter;

	private CommentListDomain mCommentListDomain;

	private EditText etComment;
	private TextView tvSend;
	private TextView tvGoback;// 返回
	private LinearLayout ll_event_comment;//评论框

	/**
	 * Offset of the page being requested, moved in steps of 10. Pull-up compares start + 10 with
	 * the server total: with total 25, start 10 gives 20 < 25 and loads offset 20, then 30 < 25
	 * fails and "no more" is shown.
	 */
	private int start = 0;

	/**
	 * Pull-up sends message 0 when no further page exists; ending the refresh here keeps the list
	 * from staying in its loading state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				DialogUtil.getInstance().makeToast(CommentListActivity.this,
						"没有更多了");
				mRefreshListView.onRefreshComplete();
			}
		}
	};

	private List<CommentListDomain.CommentData> commentDatas;

	private String groupid;

	private String activityid;

	@Override
	public void initView() {

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlv_comment);
		etComment = (EditText) findViewById(R.id.et_comment_list);
		tvSend = (TextView) findViewById(R.id.tv_event_comment_send);
		tvGoback = (TextView) findViewById(R.id.tv_comment_goback);
		ll_event_comment = (LinearLayout) findViewById(R.id.ll_event_comment);

		commentDatas = new ArrayList<CommentListDomain.CommentData>();

		// The extra defaults to true, so the comment input bar is shown unless the caller passes
		// false.
		boolean flag = getIntent().getBooleanExtra("flag",true);
		ll_event_comment.setVisibility(flag?View.VISIBLE:View.GONE);

		// 获取组ID与事件ID
		groupid = getIntent().getStringExtra("groupid");
		activityid = getIntent().getStringExtra("activityid");

		// Only this first load shows the loading indicator; later requests turn it off on the same
		// shared callback object.
		mCommentListCallBack.setShowLoading(true);
		NetUtils.getCommentListData(start,"2", groupid,activityid,"1", mCommentListCallBack,null);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_comment_goback:// 返回
			finish();
			break;

		case R.id.tv_event_comment_send:// 发送评论
			clickComment();
			break;
		default:
			break;
		}

	}

	/**
	 * 点击发布
	 */
	private void clickComment() {

		// A memberId of 0 is treated as not logged in, so the user is sent to log in instead of
		// posting.
		if (AppContext.memberId == 0) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {

			String content = etComment.getText().toString();

			if (TextUtils.isEmpty(content)) {

				DialogUtil.getInstance().makeToast(CommentListActivity.this,
						"评论内容不能为空");
			} else {
				CommonUtil.hideSoftInput(getCurrentFocus());

				// The member id sent with the comment comes from the launch intent, not from
				// AppContext.memberId.
				String memberid = getIntent().getStringExtra("memberid");

				// 提交评论
				NetUtils.getAddCommentData("1", "", memberid, content, groupid,
						activityid, "2", context,
						new AbstractNetCallBack(context, true,
								"评论中...", new SuccessListener() {

							@Override
							public void onSuccessDataBack(String url,
									String response) {
								parseAddComment(response);
							}
						}));
			}
		}
	}

	// 评论
	private AbstractNetCallBack mCommentListCallBack = new AbstractNetCallBack(
			this, new SuccessListener() {

		@Override
		public void onSuccessDataBack(String url, String response) {
			parseCommentList(response);
		}
	}, new ErrorListener() {
		// A failed page load moves start back by 10 so the next pull-up retries the same offset,
		// e.g. 20 becomes 10; at 0 it stays 0.
		@Override
		public void onErrorBack() {
			// 请求出错，回退分页位置
			start = start > 0 ? start - 10 : start;
			mRefreshListView.onRefreshComplete();

		}
	});

	// 获取数据
	private void parseCommentList(String response) {

		// If parsing yields null, the list is left unchanged but the refresh still completes
		// below.
		mCommentListDomain = GsonUtils.jsonToBean(response,
				CommentListDomain.class);

		if (mCommentListDomain != null) {
			if (mCommentListDomain.result == 1) {
				List<CommentListDomain.CommentData> page = mCommentListDomain.data;
				if (page != null) {
					// 下拉刷新的时候清空数据
					if (start == 0) {
						// Clearing only at offset 0 makes pull-down and post-reloads replace the
						// list, while pull-up appends to it.
						commentDatas.clear();
					}
					commentDatas.addAll(page);
					// 去重
					commentDatas = CommonUtil
							.removeDuplicationWithList(commentDatas);

					// The adapter is created on the first successful page; afterwards the list is
					// handed over again with setSource because deduplication may have replaced
					// commentDatas with a new list object.
					if (mAdapter == null) {
						mAdapter = new CommentListAdapter<CommentListDomain.CommentData>(
								context, commentDatas);
						mRefreshListView.getRefreshableView().setAdapter(
								mAdapter);
					} else {
						mAdapter.setSource(commentDatas);
					}

				}
			} else {
				DialogUtil.getInstance().makeToast(context,
						mCommentListDomain.errmsg);
			}
		}
		mRefreshListView.onRefreshComplete();
	}

	// 解析提交评论
	private void parseAddComment(String response) {

		CommentListDomain.CommentData commentData = GsonUtils.jsonToBean(
				response, CommentListDomain.CommentData.class);
		if (commentData != null) {
			// On success the list scrolls to the top, the input is cleared and comments reload
			// from offset 0 without a loading dialog; the server's errmsg is shown whether or not
			// the post succeeded.
			if (commentData.result == 1) {
				// 加载刷新回顶部
				mRefreshListView.getRefreshableView().setSelection(0);
				// 提交成功后刷新数据
				etComment.setText("");

				start = 0;
				mCommentListCallBack.setShowLoading(false);
				NetUtils.getCommentListData(start,"2", groupid,activityid,"1", mCommentListCallBack,null);
			}
			DialogUtil.getInstance().makeToast(context,
					commentData.errmsg);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_event_comment;
	}

	@Override
	public void setListener() {
		tvGoback.setOnClickListener(this);
		tvSend.setOnClickListener(this);

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						start = 0;
						mCommentListCallBack.setShowLoading(false);
						NetUtils.getCommentListData(start,"2", groupid,activityid,"1", mCommentListCallBack,null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// mCommentListDomain holds the last parsed response, so no next page is
						// requested until one page has loaded.
						if (mCommentListDomain != null
								&& start + 10 < mCommentListDomain.total) {
							// 页码++
							start = start + 10;
							mCommentListCallBack.setShowLoading(false);

							//获取评论ID
							String commentId = "";
							if(commentDatas != null && !commentDatas.isEmpty()){
								// The last loaded comment's id is passed with the offset, and it
								// stays empty when the list is empty.
								commentId = commentDatas.get(commentDatas.size()-1).commentid;
							}
							NetUtils.getCommentListData(start,"2", groupid,activityid,"1", mCommentListCallBack,commentId);


						} else {
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

}
