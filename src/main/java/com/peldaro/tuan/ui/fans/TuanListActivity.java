/*
 * Shows a paged, pull-to-refresh list of the members of the group whose ID comes from
 * ConstantValues.GROUPID, and lets a user with a high enough ConstantValues.ADMIN level open a
 * management dialog on a member. initView builds the list and loads the first page, and
 * setListener wires up paging, refresh, item taps and the back button. getGroupList posts the page
 * request, and parseGroupList replaces or extends mGroupList depending on the shared offset
 * mStart. Tapping a member stores mToMemberId and mRoleId, which showMemberManage, onClick and
 * updateMember read later. A successful update reloads the list from offset 0 through
 * pullDownRefresh.
 */
package com.peldaro.tuan.ui.fans;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.TuanListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.GroupList;
import com.peldaro.tuan.domain.PageBean;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * 团成员列表
 */
public class TuanListActivity extends BaseActivity {

	private ImageButton	mIbBack;								// 返回按钮
	
	private PullToRefreshListView	mPlistView;         		// 下拉刷新列表控件
	private	ListView				mListView;					// 粉丝团列表
	private TuanListAdapter<GroupList> mAdapter;				// 适配器
    
	/**
	 * Holds the most recently parsed page response and is replaced on every successful parse.
	 */
	private PageBean<GroupList> mPageBean = new PageBean<GroupList>();
	/**
	 * Backs the adapter, but parseGroupList may swap in a new list object, so it hands the current
	 * list back through setList after each parse.
	 */
	private List<GroupList> mGroupList = new ArrayList<GroupList>();
    
    /**
     * Offset sent as "start". It grows by 10 per pull-up and resets to 0 on refresh, and a value
     * of 0 makes the next parse replace the list instead of appending.
     */
    private int mStart	= 0;
    public String mTuanId;
    public String mGroupId;									// 粉丝团ID
	/**
	 * Set on each item tap, so it always describes the last tapped member when the dialog or an
	 * update request reads it.
	 */
	public String mToMemberId;								// 用户ID
	public String mRoleId;									// 被管理成员的角色ID
	public String mMemberId;
	
	private Dialog			mDialog;						// 等级管理弹框
	private View			mContentView;					// 等级管理视图
	private RoundedImageView mRivHeadface;					// 团成员头像
	private TextView		mTvUserName;					// 成员名称
	private TextView		mTvScore;						// 积分
	private ImageView		mIvQiShi;						// 升降级按钮
	private ImageView		mIvSure;						// 升降级确认图标
	private ImageView		mIvRemove;						// 踢出按钮
	private ImageView		mIvClose;						// 窗口关闭
	private ImageView		mIvCancel;						// 取消
	private ImageView		mIvOk;							// 确定
	private RelativeLayout	mRlBottom;						// 取消和确定按钮所在区域

	@Override
	public void initView() {
        // Read here before the first request, because getGroupList sends mGroupId.
        mGroupId = ConstantValues.GROUPID;
        mMemberId = AppContext.memberId+"";
		
		mPlistView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPlistView.getRefreshableView();
        mIbBack	= (ImageButton) findViewById(R.id.ibt_tuanlist_back);
    
        mAdapter = new TuanListAdapter<GroupList>(context, mGroupList);
        mListView.setAdapter(mAdapter);

		// The first load passes true for the dialog flag, while refresh and paging calls pass
		// false.
		getGroupList(true);
	}

	@Override
	public void setListener() {
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		mPlistView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		
		mPlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDownRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances by one page before requesting, so the offset goes 0, 10, 20. The error
				// callback undoes this step.
				mStart = mStart+10;
				getGroupList(false);
			}
            
        });
		
		mPlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the wrapped ListView count a header row ahead of the data, so
				// position 1 maps to index 0 of mGroupList.
				GroupList g = mGroupList.get(position-1);
				mToMemberId	= g.getMemberid();						/* 用户ID	*/
				mRoleId	= g.getRoleid();							/* 角色ID */
				
				// With ADMIN "3", any member with a role other than empty or "3" gets the dialog
				// with the toggle. With ADMIN "2", only members whose role is not "2" get it, and
				// the toggle is hidden. Any other ADMIN value opens nothing.
				if(StringUtils.isEmpty(mRoleId) || mRoleId.equals("3")){	// 无角色或角色为3的成员不可管理
					// 不处理
				}else if(ConstantValues.ADMIN.equals("3")){	// 当前用户权限为3：显示升降级按钮
					showMemberManage(g, View.VISIBLE);
				}else if(ConstantValues.ADMIN.equals("2") && !mRoleId.equals("2")){	// 当前用户权限为2：隐藏升降级按钮
					showMemberManage(g, View.GONE);
				}
			}
		});
		
		mIbBack.setOnClickListener(this);
	}

	/*
	 * 获得用户团员列表
	 */
    private void getGroupList(boolean dialog){
    	// The request starts from the common parameters returned by setSecDataToParams, and the
    	// group and offset are added on top.
    	RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId+"");
        params.put("start", mStart+"");
    	
    	AbstractNetCallBack callBack = new AbstractNetCallBack(context, params, "https://v2.api.service.example/index.php?m=fansorg&c=api_2_6&a=grouplist", dialog, new SuccessListener() {
			
			@Override
			public void onSuccessDataBack(String url, String resultStr) {
				// Parses before ending the refresh animation, so the new rows are already in place
				// when the indicator closes.
				parseGroupList(resultStr);		
				mPlistView.onRefreshComplete();
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorBack() {
				// On failure the offset steps back by 10 but never below 0. For example, a failed
				// pull-up from 10 returns to 0, and the next pull-up asks for 10 again.
				mStart = mStart>0?mStart-10:mStart;
				mPlistView.onRefreshComplete();
			}
		});
		
		NetUtils_FansTuan.getInstance().doPost(callBack);
    }
	
	/**
	 * 解析团员列表
	 * @param resultStr
	 */
	private void parseGroupList(String resultStr){
		try {
			mPageBean = JSONParser.getPageBean(resultStr, new TypeToken<PageBean<GroupList>>() {}.getType());
			
			// A result of 1 means success, and any other value shows the server's errmsg as a
			// toast.
			if(mPageBean.getResult()==1){
				if(mPageBean.getData()!=null){
					
					// At offset 0 the page becomes the whole list, and at later offsets it is
					// appended. For example, a refresh replaces the list, while a pull-up at 10
					// adds rows after the first page.
					if (mStart==0) {
						mGroupList = mPageBean.getData();	 
					}else {
						mGroupList.addAll(mPageBean.getData());
					}
					// Duplicates are removed after each merge, because appended pages may repeat
					// rows that are already shown.
					mGroupList = CommonUtil.removeDuplicationWithList(mGroupList);
					mAdapter.setList(mGroupList);
					
				}
			}else{
				DialogUtil.getInstance().makeToast(context, mPageBean.errmsg);
			}
		} catch (JSONException e) {
			// A JSON error is only printed, which leaves the list unchanged, and the caller still
			// completes the refresh.
			e.printStackTrace();
		}
	}
	
	/**
	 * The type codes come from onClick: 4 removes the member, 2 is sent for a member with role
	 * "2", and 3 for role "1". The target is always mToMemberId.
	 */
	private void updateMember(View v,final int type){
		
		RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId+"");
        params.put("tomemberid", mToMemberId+"");
        params.put("type", type+"");
    	
    	// This call shows a progress message and passes no error listener.
    	AbstractNetCallBack callBack = new AbstractNetCallBack(context, params, "https://v2.api.service.example/index.php?m=fansorg&c=api_2_6&a=jurisdiction", true,"更改中...",new SuccessListener() {
			
			@Override
			public void onSuccessDataBack(String url, String resultStr) {
				
				BaseBean bean = new Gson().fromJson(resultStr, BaseBean.class);
				
				// If Gson returns null, the user gets no feedback at all.
				if (bean!=null) {
					if (bean.result==1) {
						if (type==4) {
							// Only a removal broadcasts the group-change intent, so other
							// receivers can react to the member leaving.
							sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_GROUP_CHANGE"));
							DialogUtil.getInstance().makeToast(context,"踢出成功");
						}else {
							DialogUtil.getInstance().makeToast(context,"更改成功");
						}
						// Any successful change reloads the list from offset 0, so the updated
						// role or removal appears.
						pullDownRefresh();
					}else {
						DialogUtil.getInstance().makeToast(context, bean.errmsg);
					}
				}
				
			}
		});
		
		NetUtils_FansTuan.getInstance().doPost(callBack);
    }
	
	/**
	 * Builds a new dialog on every call and stores its views in fields so that onClick can switch
	 * them between states. The visibility argument only controls the toggle image.
	 */
	private void showMemberManage(GroupList g, int visibility) {
		if (g!=null) {
			mDialog = new Dialog(context, R.style.TuanGuanLiDialog);
			mContentView 	= LayoutInflater.from(context).inflate(R.layout.dialog_dengji, null);
			// Sized from the global screen values so that the content fills the dialog.
			mContentView.setMinimumWidth(GobalValues.width);
			mContentView.setMinimumHeight(GobalValues.height);
			mRivHeadface = (RoundedImageView) mContentView.findViewById(R.id.riv_dengji_touxiang);
			mTvUserName = (TextView) mContentView.findViewById(R.id.tv_dengji_groupname);
			mTvScore =(TextView) mContentView.findViewById(R.id.tv_dengji_jifen);
			imageLoader.displayImage(g.headface, mRivHeadface, smallOptions);
			mTvUserName.setText(g.getUsername());
			mTvScore.setText(g.getIntegral()+"积分");
			mIvQiShi = (ImageView) mContentView.findViewById(R.id.iv_dengji_qishi);
			mIvRemove =(ImageView) mContentView.findViewById(R.id.iv_dengji_remove);
			mIvSure = (ImageView) mContentView.findViewById(R.id.iv_dengji_sure);
			mIvClose = (ImageView) mContentView.findViewById(R.id.iv_dengji_closewindow);
			mIvCancel = (ImageView) mContentView.findViewById(R.id.iv_dengji_closewindow1);
			mIvOk = (ImageView) mContentView.findViewById(R.id.iv_dengji_ok);
			mIvRemove.setTag(g);
			mIvOk.setTag(g);
			
			mRlBottom = (RelativeLayout) mContentView.findViewById(R.id.rl_dengji_bottom);
			mIvQiShi.setVisibility(visibility);
			
			// The toggle image depends on the selected member's role: "2" shows the demote image
			// and "1" shows the promote image. Other roles keep the layout's default image.
			if (mRoleId.equals("2")) {
				mIvQiShi.setImageResource(R.drawable.jiangweituanyuan);
			}else if(mRoleId.equals("1")){
				mIvQiShi.setImageResource(R.drawable.shengweiqishi);
			}
			
			// Every dialog control routes to the activity's onClick, which tells them apart by
			// view ID.
			mIvQiShi.setOnClickListener(this);
			mIvRemove.setOnClickListener(this);
			mIvClose.setOnClickListener(this);
			mIvCancel.setOnClickListener(this);
			mIvOk.setOnClickListener(this);
			mRlBottom.setOnClickListener(this);
			
	        mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(mContentView);
			mDialog.show();
		}
	}
	
	private void pullDownRefresh() {
		// Resets the offset and clears the rows at once, so stale members disappear before the
		// fresh first page arrives without a dialog.
		mStart = 0;
		mGroupList.clear();
		mAdapter.notifyDataSetChanged();
		getGroupList(false);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.ibt_tuanlist_back:
			finish();
			break;
			
		case R.id.iv_dengji_qishi:	// 升降级
			// The first tap on the toggle turns the dialog into a confirm state. It shows the
			// confirm image that matches the role, hides the toggle, remove and close controls,
			// and reveals the cancel/OK bar.
			if (mRoleId.equals("2")) {
				mIvSure.setVisibility(View.VISIBLE);
				mIvSure.setImageResource(R.drawable.suretuanyuan);
			}else if (mRoleId.equals("1")) {
				mIvSure.setVisibility(View.VISIBLE);
				mIvSure.setImageResource(R.drawable.sureqishi);
			}
			mIvQiShi.setVisibility(View.GONE);
			mIvRemove.setVisibility(View.GONE);
			mRlBottom.setVisibility(View.VISIBLE);
			mIvClose.setVisibility(View.GONE);
			break;
			
		case R.id.iv_dengji_remove:	// 踢除
			mDialog.dismiss();
			updateMember(v,4);
			break;
			
		case R.id.iv_dengji_closewindow:
			mDialog.dismiss();
			break;
			
		case R.id.iv_dengji_closewindow1:	// 取消
			mDialog.dismiss();
			break;
			
		case R.id.iv_dengji_ok:	// 确定
			mDialog.dismiss();
			// Role "2" sends type 2 and role "1" sends type 3. Any other role just closes the
			// dialog without a request.
			if (mRoleId.equals("2")) {
				updateMember(v,2);
			}else if (mRoleId.equals("1")) {
				updateMember(v,3);
			}
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_tuanlist;
	}
}
