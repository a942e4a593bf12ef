/*
 * Backs a list with two sections: entries from top come first and show only a title row (view type
 * 0), then entries from list show full content with avatar, date and an image grid (view type 1).
 * Both types share one inflated layout, and setVisibility plus the title and content blocks decide
 * what each type shows. When state is 1, every row shows its left layout and slides its content
 * right by 50dp once, tracked by a flag on each HuaTiList item; state 0 undoes this. The zhiding
 * and delete buttons store the chosen topic id in the shared topicid field, then post a request.
 * On success, the fragment's start field is set to 0 and getHuaTiList(false) is called.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.HuaTiImgList;
import com.peldaro.tuan.domain.HuaTiList;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.fans.HuaTiContentActivity;
import com.peldaro.tuan.ui.fans.HuaTiFragment;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.MyHuaTiGirdView;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class HuaTiListAdapter extends BaseAdapter {
	private Context context;
	private List<HuaTiList> top;
	/**
	 * Recomputed on every getCount call; getItemViewType, getView and the delete listener use it
	 * to decide whether list positions are offset by top.size().
	 */
	private boolean isHaveTop = false;
	private List<HuaTiList> list;
	private HuaTiFragment huatifragment;
	/**
	 * 0 is normal mode and 1 is edit mode (left layout shown, content shifted); setState does not
	 * refresh the list, so the caller must trigger a redraw.
	 */
	public int state = 0;
	/**
	 * Compared against the position of top rows while state is 1 to choose the check drawable; the
	 * setter refreshes the list.
	 */
	public int selectPosition = 0;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * One animation object is shared by all rows that start it.
	 */
	private Animation startanimation;
	/**
	 * Written by the button listeners just before setZhiDing or deleteTopic reads it, so only the
	 * most recent click's id is sent.
	 */
	private String topicid;
	private String memberid;

	public HuaTiListAdapter(Context context, List<HuaTiList> top,
                            List<HuaTiList> list, HuaTiFragment huatifragment) {
		this.context = context;
		this.top = top;
		this.list = list;
		this.huatifragment = huatifragment;
		imageloader = NetUtils_FansTuan.getInstance().getImageLoader();
		options = NetUtils_FansTuan.getInstance().getRoundOptions();
		// Moves from 0 to 50dp on the x axis over 100 ms at constant speed; fill-after keeps the
		// content shifted until clearAnimation runs in state 0.
		startanimation = new TranslateAnimation(CommonUtil.dip2px(
				context, 0.0F), CommonUtil.dip2px(context, 50.0F), 0, 0);
		startanimation.setDuration(100);
		startanimation.setInterpolator(new LinearInterpolator());
		startanimation.setFillAfter(true);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	/**
	 * Either list may be null or empty; getCount then counts it as zero rows.
	 */
	public void setSource(List<HuaTiList> top, List<HuaTiList> list) {
		this.top = top;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: top has 2 entries and list has 5, so 7 rows; positions 0 and 1 are top rows and
		// positions 2 to 6 are list rows.
		isHaveTop = false;
		int topSize = 0;
		if (top != null && !top.isEmpty()) {
			topSize = top.size();
			isHaveTop = true;
		}
		int listSize = 0;
		if (list != null && !list.isEmpty()) {
			listSize = list.size();
		}

		return topSize + listSize;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions below top.size() are type 0; later positions fall through to type 1, the list
		// section.
		int type = 1;
		
		if (isHaveTop && position < top.size()){
			type = 0;
		}else if (list == null || list.isEmpty() || isHaveTop && position < top.size()){
			type = super.getItemViewType(position);
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, so a convertView handed to getView was last
		// bound with the same type.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so row data cannot be fetched through the adapter; getView and the
		// listeners read top and list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_huati_content, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.tv_huati_zhiding = (TextView) convertView.findViewById(R.id.tv_huati_zhiding);
			mViewHolder.tv_huati_delete = (TextView) convertView.findViewById(R.id.tv_huati_delete);
			mViewHolder.tv_huati_name = (TextView) convertView.findViewById(R.id.tv_huati_name);
			mViewHolder.tv_huati_date = (TextView) convertView.findViewById(R.id.tv_huati_date);
			mViewHolder.tv_huati_title = (TextView) convertView.findViewById(R.id.tv_huati_title);
			mViewHolder.tv_huati_content = (TextView) convertView.findViewById(R.id.tv_huati_content);
			mViewHolder.tv_huatitop_title = (TextView) convertView.findViewById(R.id.tv_huatitop_title);
			mViewHolder.iv_huatitop_titlepic = (ImageView) convertView.findViewById(R.id.iv_huatitop_titlepic);
			mViewHolder.iv_huati_titlepic = (ImageView) convertView.findViewById(R.id.iv_huati_titlepic);
			mViewHolder.gv_huati_pic = (MyHuaTiGirdView) convertView.findViewById(R.id.gv_huati_pic);
			mViewHolder.ll_huati_leftlayout = (LinearLayout) convertView.findViewById(R.id.ll_huati_leftlayout);
			mViewHolder.ll_huatititle_layout = (LinearLayout) convertView.findViewById(R.id.ll_huatititle_layout);
			mViewHolder.rl_huatilist_layout = (RelativeLayout) convertView.findViewById(R.id.rl_huatilist_layout);
			mViewHolder.rl_huatilistcontent_layout = (RelativeLayout) convertView.findViewById(R.id.rl_huatilistcontent_layout);
			mViewHolder.riv_huati_touxiang = (RoundedImageView) convertView.findViewById(R.id.riv_huati_touxiang);
			mViewHolder.ll_hutilist_background = (LinearLayout) convertView.findViewById(R.id.ll_hutilist_background);
			mViewHolder.ll_huatilist_zhidingtitle = (LinearLayout) convertView.findViewById(R.id.ll_huatilist_zhidingtitle);
			mViewHolder.tv_huati_comment = (TextView) convertView.findViewById(R.id.tv_huati_comment);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder =  (ViewHolder) convertView.getTag();
		}
		// Refreshed from AppContext on each bind so setZhiDing sends the current member id.
		memberid = AppContext.memberId+"";
		//item 单击监听
		mViewHolder.gv_huati_pic.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					HuaTiList data = (HuaTiList) v.getTag();
					Intent intent = new Intent(context, HuaTiContentActivity.class);
					intent.putExtra("groupid", ConstantValues.GROUPID);
					intent.putExtra("huatiid", data.getId());
					intent.putExtra("istop", false);
					context.startActivity(intent);
					return true;
				}
				return false;
			}
		});
		
		//设置置顶监听
		mViewHolder.tv_huati_zhiding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the row's HuaTiList, set in the type 1 branch; topicid must be
				// assigned before setZhiDing reads it.
				HuaTiList data = (HuaTiList) v.getTag();
				topicid = data.getId();
				setZhiDing();
			}
		});
		
		//设置删除监听
		mViewHolder.tv_huati_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the view type set below. position is captured at bind time, so for
				// list rows the top offset is subtracted: with 2 top entries, position 4 maps to
				// list index 2.
				int type = (Integer) v.getTag();
				if (type == 0 ){
					topicid = top.get(position).getId();
				}else if (type == 1){
					int p = position - ((isHaveTop)?top.size():0);
					topicid = list.get(p).getId();
				}
				deleteTopic();
			}
		});

		// Reset on every bind because recycled rows keep their old visibility; only list rows
		// without images show it again.
		mViewHolder.tv_huati_comment.setVisibility(View.GONE);
		int type = getItemViewType(position);
		HuaTiList data = null;
		if (type == 0) {
			// A top row shows the zhiding title block and hides the full content layout and the
			// author and image views.
			mViewHolder.ll_huatilist_zhidingtitle.setVisibility(View.VISIBLE);
			mViewHolder.rl_huatilist_layout.setVisibility(View.GONE);
			data = top.get(position);
			String title = data.getTitle();
			mViewHolder.tv_huatitop_title.setText(title);
			setVisibility(convertView,mViewHolder,View.GONE);
			// The check drawable appears only in edit mode on the selected position; every other
			// top row gets the dot drawable.
			if (state == 1 && position == selectPosition){
				mViewHolder.iv_huatitop_titlepic.setImageResource(R.drawable.red_duigou);
			}else{
				mViewHolder.iv_huatitop_titlepic.setImageResource(R.drawable.hongdian);
			}
		} else if (type == 1) {
			// Same offset as in the delete listener: list index is position minus top.size() when
			// a top section exists.
			int p = position - ((isHaveTop)?top.size():0);
			data = list.get(p);
			if (data != null) {
				List<HuaTiImgList> imglist = data.getImg();
				// A new grid adapter is built on every bind from the item's image list.
				MyHuaTiGridViewAdapter myadapter = new MyHuaTiGridViewAdapter(context, imglist);
				mViewHolder.gv_huati_pic.setAdapter(myadapter);
				mViewHolder.gv_huati_pic.setTag(data);
				if (imglist == null || imglist.isEmpty()){
					mViewHolder.tv_huati_comment.setVisibility(View.VISIBLE);
				}
				setContent(mViewHolder, data);
			}
			mViewHolder.tv_huati_zhiding.setTag(data);
			setVisibility(convertView, mViewHolder, View.VISIBLE);
		}
		// Read by the delete listener to decide whether position indexes top or list.
		mViewHolder.tv_huati_delete.setTag(type);
		// In state 0, clearing the animation returns the content to its start, and resetting the
		// item's flag lets the next switch to state 1 animate again. In state 1, the flag lives on
		// the data item rather than the view, so rebinding a scrolled row does not replay the
		// slide.
		if (state == 0){
			mViewHolder.ll_huati_leftlayout.setVisibility(View.GONE);
			mViewHolder.rl_huatilistcontent_layout.clearAnimation();
			data.setAnimation(false);
		}else if (state == 1){
			mViewHolder.ll_huati_leftlayout.setVisibility(View.VISIBLE);
			if (!data.isAnimation()){
				mViewHolder.rl_huatilistcontent_layout.startAnimation(startanimation);
				data.setAnimation(true);
			}
		}
		return convertView;
	}


	/**
	 * Fills a list row. The date comes from DataUtils.getDateFromCurrent applied to the creation
	 * time, and the avatar loads through the shared loader with the round display options.
	 */
	private void setContent(ViewHolder mViewHolder, HuaTiList listdata) {
		mViewHolder.iv_huati_titlepic.setImageResource(R.drawable.juxing);
		mViewHolder.tv_huati_title.getPaint().setFakeBoldText(true);
		mViewHolder.tv_huati_title.setText(listdata.getTitle());
		String content = listdata.getContent();
		mViewHolder.tv_huati_content.setText(content);
		mViewHolder.tv_huati_name.setText(listdata.getNick());
		mViewHolder.tv_huati_date.setText(DataUtils.getDateFromCurrent(listdata.getCreatetime()));
		imageloader.displayImage(listdata.getHeadface(), mViewHolder.riv_huati_touxiang, options);
		mViewHolder.tv_huati_comment.setText(listdata.getReplynums());
	}

	/**
	 * Shows or hides the author, content, date, image grid and zhiding views together: hidden for
	 * top rows, visible for list rows.
	 */
	private void setVisibility(View convertView,
			ViewHolder mViewHolder,
			int visibility) {
		mViewHolder.tv_huati_content.setVisibility(visibility);
		mViewHolder.gv_huati_pic.setVisibility(visibility);
		mViewHolder.tv_huati_name.setVisibility(visibility);
		mViewHolder.riv_huati_touxiang.setVisibility(visibility);
		mViewHolder.tv_huati_date.setVisibility(visibility);
		mViewHolder.tv_huati_zhiding.setVisibility(visibility);
	}
	
	static class ViewHolder {
		public TextView tv_huati_zhiding, tv_huati_name, tv_huati_date, tv_huati_title, tv_huati_content, tv_huatitop_title, tv_huati_delete, tv_huatifirst_zhiding, tv_huati_comment;
		public ImageView iv_huatitop_titlepic, iv_huati_addgroup, iv_huati_titlepic;
		public MyHuaTiGirdView gv_huati_pic;
		public LinearLayout ll_huati_leftlayout, ll_huatititle_layout, ll_hutilist_background, ll_huatilist_zhidingtitle;
		public RoundedImageView riv_huati_touxiang;
		public RelativeLayout rl_huatilist_layout, rl_huatilistcontent_layout;
	}

	
	//=============================================置顶=================================================
	private void setZhiDing() {
		// Sends groupid, topicid and memberid on top of the params from
		// NetUtils.setSecDataToParams. The reply is parsed into BaseBean: result 1 reloads the
		// fragment, and any other result shows errmsg. A null bean gives no feedback.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid",ConstantValues.GROUPID);
		params.put("topicid",topicid);
		params.put("memberid",memberid);
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=stick", new SuccessListener() {
			
			@Override
			public void onSuccessDataBack(String url, String result) {
				BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
				if(baseBean != null) {
					if(baseBean.result == 1) {
						Toast.makeText(context, "置顶成功", Toast.LENGTH_SHORT).show();
						// The fragment's start field is reset before getHuaTiList(false) is
						// called.
						huatifragment.start = 0;
						huatifragment.getHuaTiList(false);
					} else {
						Toast.makeText(context, baseBean.errmsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}));
	}
	
	//=============================================删除=================================================
	private void deleteTopic() {
		// Unlike setZhiDing, this request carries no memberid. The reply is read with
		// JSONParser.getResult, and a parse error is shown with the same failure toast as a non-1
		// result.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid",ConstantValues.GROUPID);
		params.put("topicid",topicid);
		NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=topic&c=api_2_6&a=del_topic", new SuccessListener() {
			
			@Override
			public void onSuccessDataBack(String url, String result) {
				try {
					int i = JSONParser.getResult(result);
					if(i == 1) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						huatifragment.start = 0;
						huatifragment.getHuaTiList(false);
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}
	
}
