/*
 * Shows a group's join screen: it loads the group's info, shows its avatar, name and blurred
 * cover, lets the member join, and offers sharing through an arc menu. initView reads the group
 * and member ids, initialises ShareSDK, binds the views, builds one arc-menu item per share icon
 * and then requests the group info. setListener binds close, back and confirm, and confirm posts
 * the join request. On success the join request broadcasts a group-change action, calls
 * ConstantValues.setCheck and swaps the confirm and back panels for the share panel. The thumb
 * from the info response is the share image, so a share before that response arrives passes null.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.capricorn.ArcMenu;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.FansTuan;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.ShareUtil;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;

public class IDoActivity extends BaseActivity
{
	//分享
	private static final int[] ITEM_DRAWABLES = {R.drawable.qqshare,
		R.drawable.pyshare,R.drawable.weiboshare,R.drawable.weixinshare,
		R.drawable.kongjianshare,R.drawable.renrenshare };// 声明arcMenu的背景图片
	
	private RoundedImageView iv_ido_sure;
	private RoundedImageView iv_ido_touxiang;
	private TextView tv_ido_desc;
	private TextView tv_ido_groudname;
	private LinearLayout fl_ido_xuanyao;
	private LinearLayout ll_ido_sure;
	private LinearLayout ll_ido_back;
	private ImageView iv_ido_background;
	private ImageView iv_ido_back;
	private String groupid;
	private String memberid;
	private FansTuan ft;
	private ImageButton ibt_ido_guanbi;
	private String thumb;
	private String name;
	private String cover;
	@Override
	public void initView() 
	{
		groupid = ConstantValues.GROUPID;
		memberid = AppContext.memberId+"";
		
		//初始化ShareSDK的应用
		ShareSDK.initSDK(this);
		
		iv_ido_sure = (RoundedImageView) findViewById(R.id.iv_ido_sure);
		iv_ido_touxiang = (RoundedImageView) findViewById(R.id.iv_ido_touxiang);
		tv_ido_desc = (TextView) findViewById(R.id.tv_ido_desc);
		tv_ido_groudname = (TextView) findViewById(R.id.tv_ido_groudname);
		fl_ido_xuanyao = (LinearLayout) findViewById(R.id.fl_ido_xuanyao);
		ll_ido_sure = (LinearLayout) findViewById(R.id.ll_ido_sure);
		ll_ido_back = (LinearLayout) findViewById(R.id.ll_ido_back);
		iv_ido_background = (ImageView) findViewById(R.id.iv_ido_background);
		iv_ido_back = (ImageView) findViewById(R.id.iv_ido_back);
		ibt_ido_guanbi = (ImageButton) findViewById(R.id.ibt_ido_guanbi);
		
		ArcMenu arcMenu = (ArcMenu) findViewById(R.id.am_ido_pathmenu);
		final int itemCount = ITEM_DRAWABLES.length;
		for (int i = 0; i < itemCount; i++) 
		{
			ImageView item = new ImageView(this);
			item.setImageResource(ITEM_DRAWABLES[i]);
			// A final copy of the loop index is captured so each listener knows which platform it
			// stands for.
			final int position = i;
			
			arcMenu.addItem(item, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The shared link is SHARE_PREFIX plus the group id plus ".html".
					String url = ConstantValues.SHARE_PREFIX+ConstantValues.GROUPID+".html";
					
					ShareUtil shareUtil = ShareUtil.getInstance();
					// Stays empty for an index outside 0 to 5, which cannot occur with six
					// drawables.
					String platformname = "";
					switch (position) {
					case 0:
						platformname = QQ.NAME;
						break;
					case 1:
						platformname = WechatMoments.NAME;
						break;
					case 2:
						platformname = SinaWeibo.NAME;
						break;
					case 3:
						platformname = Wechat.NAME;
						break;
					case 4:
						platformname = QZone.NAME;
						break;
					case 5:
						platformname = Renren.NAME;
						break;
					}
					// Passes the platform, a title, the link, a text that names the group and ends
					// with the link, the link again and the avatar thumb.
					shareUtil.showShare(context, 
							platformname, 
							"分享", 
							url, 
							"我加入了"+ConstantValues.GROUPNAME+"粉团～" + "\n"
							+"听到了"+ConstantValues.GROUPNAME+"的独家问候～" + "\n" +
							"这里简直超乎想象！"+url, 
							url, 
							thumb);
				}
				
				
			});
		}
		
		
		//获取粉团信息
		getDataFromNetWork();
		
	}

	/**
	 * 添加粉团
	 */
	private void addNetWork() 
	{
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid+"");
		params.put("memberid", memberid+"");
		
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(context, params, "http://v2.api.example/index.php?m=fansorg&c=api_2_6&a=add_fans", 
						new SuccessListener() {
							
							@Override
							public void onSuccessDataBack(String url, String result) {
								BaseBean bean = GsonUtils.jsonToBean(result, BaseBean.class);
								if(bean == null){
									return;
								}
								// On result 1, the group-change action is broadcast to any
								// registered receivers before the screen switches to its joined
								// state.
								if(bean.result == 1){
									sendBroadcast(new Intent(
											"com.peldaro.tuan.RECEIVER_GROUP_CHANGE"));
									ConstantValues.setCheck("1");
									tv_ido_desc.setText("感谢你珍贵的守护~\n欢迎加入"+ConstantValues.GROUPNAME);
									fl_ido_xuanyao.setVisibility(View.VISIBLE);
									ll_ido_sure.setVisibility(View.GONE);
									ll_ido_back.setVisibility(View.GONE);
								}else{
									
									DialogUtil.getInstance().makeToast(context, bean.errmsg);
									
								}
							}
						} ));
	}

	/**
	 * 获取粉团信息
	 */
	private void getDataFromNetWork() 
	{
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid+"");
		params.put("memberid", memberid+"");
		
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(this, params, "http://v2.api.example/index.php?m=fansorg&c=api_2_6&a=get_groupinfo" , 
						new SuccessListener() {
							
							@Override
							public void onSuccessDataBack(String url, String result) {
								// The response is parsed twice: first as BaseBean to check result
								// and errmsg, then by paseInitIDoData into FansTuan.
								BaseBean bean = GsonUtils.jsonToBean(result, BaseBean.class);
								if(bean != null){
									if(bean.result == 1){
										paseInitIDoData(result);
									}else{
										DialogUtil.getInstance().makeToast(context, bean.errmsg);
									}
								}
								
							}
						} ) );
	}

	/**
	 * 解析粉团信息
	 * @param json
	 */
	private void paseInitIDoData(String json) {
		try {
			ft = JSONParser.getData(json, FansTuan.class);
			if(ft != null){
				
				// These fields outlive the response; thumb is read later by the share listeners.
				thumb = ft.getThumb();
				name = ft.getName();
				cover = ft.getIndexcover();
				
				imageLoader.displayImage(thumb, iv_ido_touxiang ,NetUtils_FansTuan.getInstance().getNoimageOptions());
				
				// A null or empty cover URL skips the background load, leaving the background
				// image unchanged.
				if(cover!=null && !cover.isEmpty())
				{
					imageLoader.loadImage(cover, new SimpleImageLoadingListener(){
	
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The loaded cover goes through ImageUtils.fastBlur with a new
						// RenderScript context before it becomes the background.
						Bitmap bmp = ImageUtils.fastBlur(loadedImage, RenderScript.create(context), 20, false);
						iv_ido_background.setImageBitmap(bmp);
					}
			
				});
				}
				
			// Concatenating with an empty string shows "null" for a missing name instead of
			// throwing.
			tv_ido_groudname.setText(name+"");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() 
	{
		return R.layout.activity_ido;
	}

	@Override
	public void setListener()
	{
		ibt_ido_guanbi.setOnClickListener(this);
		iv_ido_back.setOnClickListener(this);
		iv_ido_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		// Close and back both just finish the activity; only the confirm avatar sends the join
		// request.
		case R.id.ibt_ido_guanbi:
			finish();
			break;
		case R.id.iv_ido_back:
			finish();
			break;
		case R.id.iv_ido_sure:
			addNetWork();
			break;
		}
	}
}
