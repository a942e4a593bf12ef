/*
 * Shows one fan group's page and lets its members and admins act on it. initData loads province
 * and city lists from assets, wires click listeners, registers a broadcast receiver and posts a
 * request for the group; InitSuccessListener hands the reply to paserFansResult, which caches its
 * fields, copies several into ConstantValues and calls fillView to populate the views. Clicks
 * route through onClick: member actions check login and often membership first, while the
 * management dialog opens text edit dialogs, a province and city picker or the image crop flow.
 * The fields editDialog and imageToUpdate carry which item is being edited from the click through
 * cropping and upload to the success listeners, so each must be set before its dialog opens.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WheelViewAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.FansTuan;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.paser.XmlParser;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.ShareUtil;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.peldaro.tuan.view.wheelview.OnWheelScrollListener;
import com.peldaro.tuan.view.wheelview.WheelTextInfo;
import com.peldaro.tuan.view.wheelview.WheelView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉头fragment
 */
@SuppressLint("InflateParams")
public class FragmentFans extends BaseFragment implements OnWheelScrollListener {
	/**
	 * Text views for the page body, written by fillView and refreshed one by one after edits,
	 * sign-in and onResume.
	 */
	private TextView tv_fans_xiangcenums, tv_fans_groupnums, tv_fans_jifen,
			tv_fans_adress, tv_fans_gonggao, tv_fans_paiming;
	private ImageButton ib_fans_sign, ib_fans_laxin;
	private ImageView iv_fans_beijing, iv_fans_xiangceface;
	private RoundedImageView iv_fans_tuantouxiang, iv_fans_mime;
	/**
	 * Group id read from ConstantValues.GROUPID in initView and sent with every group request.
	 */
	private String groupid;
	private LinearLayout ll_fans_list, ll_fans_user,ll_paiming;
	private RelativeLayout rl_fans_pic;

	/**
	 * Strings from the last group reply, kept so dialogs and later requests can reuse them;
	 * announcement and name are also overwritten with the typed text just before an edit is
	 * posted.
	 */
	private String photos, indexcover, thumb, albumcover, announcement,
			memberid, create_user_name;
	/**
	 * sign equal to "1" shows the signed icon and stops another sign-in request; site is filled
	 * only by the city picker, not by the reply.
	 */
	private String score, admins, sign, name, user_num, site, administer;

	/**
	 * Member avatar URLs from the reply, of which at most the first four are drawn.
	 */
	private List<String> users;

	private ImageView iv_addgroup;

	/**
	 * Membership flag, "0" until a parsed reply replaces it; sign-in and sharing refuse while it
	 * is "0", and fillView treats "1" as joined.
	 */
	private String check = "0";

	private TextView tv_base_tuanguanli;

	private TextView tv_base_header;

	private ImageView iv_bg;

	private TextView tv_fans_name, tv_fans_tuanzhangname,
			tv_fans_jubao;

	/**
	 * Last parsed reply; fillView reads the site and cover straight from it, so it must be set
	 * before fillView runs.
	 */
	private FansTuan ft;

	private AppContext app;

	private View contentView;

	/**
	 * Management dialog, rebuilt on every showGuanLiDialog; the handlers for its buttons assume it
	 * exists.
	 */
	private Dialog mDialog;

	private ImageView iv_guanlidialog_guanli, iv_guanlidialog_gonggao,
			iv_guanlidialog_xiugaitouxiang, iv_guanlidialog_xiugaituanmingcheng,
			iv_guanlidialog_xiugairank, iv_guanlidialog_xiugaipic,
			iv_guanlidialog_close, iv_guanlidialog_adress;

	private RoundedImageView riv_guanlidialog_touxiang;

	private TextView tv_guanlidialog_groupname;

	private RoundedImageView riv_modifyGroupHeadface;

	private EditText et_dialogxiugai_context;

	private ImageView iv_dialogxiugai_close, iv_dialogxiugai_ok;

	private TextView tv_dialogxiugai_title;

	/**
	 * Text edit dialog for the announcement or group name, built by showXiuGaiDialog and dismissed
	 * once a non-empty value is posted.
	 */
	private Dialog ggDialog;

	private WheelView mProvinceWheel;
	private WheelView mCityWheel;
	/**
	 * Provinces parsed from Provinces.xml, in wheel order.
	 */
	private List<WheelTextInfo> mProvinces = new ArrayList<WheelTextInfo>();
	/**
	 * City lists keyed by each city's mIndex, looked up with a province's mIndex when the province
	 * wheel settles.
	 */
	private SparseArray<List<WheelTextInfo>> mProvinceCityArray = new SparseArray<List<WheelTextInfo>>();

	private TextView middleTv;
	/**
	 * Path returned by the camera dialog; its parent directory also holds the cropped files and is
	 * deleted in onDestroy.
	 */
	private File cameraFile;
	/**
	 * Output of the last crop, uploaded in onActivityResult and shown locally by the success
	 * listeners.
	 */
	private File zoomFile;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Which text edit is in progress: 2 announcement, 3 location, 4 group name; parseModify reads
	 * it to decide which view to update on success.
	 */
	private int editDialog = 1;
	/**
	 * Which image is being replaced: 1 group avatar, 2 album cover, 3 group cover, 4 ranking
	 * image; it picks the crop size, the upload call and the view refreshed afterwards.
	 */
	private int imageToUpdate = 0;

	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private RefreshReceiver refreshReceiver = new RefreshReceiver();

	@Override
	public void onResume() {
		// Read again on every resume so a login made on another screen is seen by isLogin before
		// the next click.
		app = (AppContext) context.getApplicationContext();
		memberid = AppContext.memberId + "";
		// TUANSCORE is updated by paserFansResult and by sign-in, so this keeps the score label
		// current when returning to the page.
		tv_fans_jifen.setText(ConstantValues.TUANSCORE + "积分");
		super.onResume();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_fans, null);
		// Read once per inflate; a later change to ConstantValues.GROUPID does not reach this
		// fragment until its view is rebuilt.
		groupid = ConstantValues.GROUPID;
		findView();
		return view;
	}

	private void findView() {
		ll_paiming = (LinearLayout) view.findViewById(R.id.ll_paiming);
		iv_fans_tuantouxiang = (RoundedImageView) view
				.findViewById(R.id.iv_fans_tuantouxiang);
		iv_fans_mime = (RoundedImageView) view
				.findViewById(R.id.iv_fans_mime);
		iv_fans_beijing = (ImageView) view.findViewById(R.id.iv_fans_beijing);
		iv_fans_xiangceface = (ImageView) view
				.findViewById(R.id.iv_fans_xiangceface);
		tv_fans_jubao = (TextView) view.findViewById(R.id.tv_fans_jubao);
		ib_fans_sign = (ImageButton) view.findViewById(R.id.ib_fans_sign);
		ib_fans_laxin = (ImageButton) view.findViewById(R.id.ib_fans_laxin);
		tv_fans_name = (TextView) view.findViewById(R.id.tv_fans_name);
		tv_fans_jifen = (TextView) view.findViewById(R.id.tv_fans_jifen);
		tv_fans_adress = (TextView) view.findViewById(R.id.tv_fans_adress);
		tv_fans_paiming = (TextView) view.findViewById(R.id.tv_fans_paiming);
		tv_fans_gonggao = (TextView) view.findViewById(R.id.tv_fans_gonggao);
		tv_fans_groupnums = (TextView) view
				.findViewById(R.id.tv_fans_groupnums);

		// These views come from the host activity's layout rather than the fragment's, so the host
		// must contain these ids or the fields stay null.
		tv_base_tuanguanli = (TextView) getActivity().findViewById(
				R.id.tv_base_tuanguanli);
		iv_addgroup = (ImageView) getActivity().findViewById(R.id.iv_addgroup);

		tv_base_header = (TextView) getActivity().findViewById(
				R.id.tv_base_header);
		iv_bg = (ImageView) getActivity().findViewById(R.id.iv_bg);

		tv_fans_tuanzhangname = (TextView) view
				.findViewById(R.id.tv_fans_tuanzhangname);

		// 团相册图片数
		tv_fans_xiangcenums = (TextView) view
				.findViewById(R.id.tv_fans_xiangcenums);

		ll_fans_list = (LinearLayout) view.findViewById(R.id.ll_fans_list);
		rl_fans_pic = (RelativeLayout) view.findViewById(R.id.rl_fans_pic);

		ll_fans_user = (LinearLayout) view.findViewById(R.id.ll_fans_user);

	}

	private void setListener() {
		// Called from initData, after findView has bound every view; dialog buttons are wired
		// separately as each dialog is built.
		ll_fans_list.setOnClickListener(this);
		rl_fans_pic.setOnClickListener(this);
		tv_base_tuanguanli.setOnClickListener(this);
		ib_fans_sign.setOnClickListener(this);
		ib_fans_laxin.setOnClickListener(this);
		iv_fans_beijing.setOnClickListener(this);
		tv_fans_jubao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Dialog buttons share this handler with the page views because their listeners are also
		// set to this fragment.
		switch (v.getId()) {
		case R.id.tv_base_tuanguanli:// 管理
			// isLogin compares memberid with "0", so it reflects the last value from onResume,
			// initData or the server reply.
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			showGuanLiDialog();

			break;
		case R.id.iv_guanlidialog_guanli:// 团队管理
			mDialog.dismiss();
			startActivity(new Intent(context, TuanListActivity.class));
			break;
		case R.id.iv_guanlidialog_gonggao:// 修改公告
			mDialog.dismiss();
			editDialog = 2;
			showXiuGaiDialog();
			break;
		case R.id.iv_guanlidialog_xiugaitouxiang:// 修改头像
			mDialog.dismiss();
			imageToUpdate = 1;
			showDialog("头像设置");
			break;
		case R.id.iv_guanlidialog_adress:// 修改所在地
			mDialog.dismiss();
			editDialog = 3;
			showCityDialog();
			break;
		case R.id.iv_guanlidialog_xiugaituanmingcheng:// 修改团名称
			// mDialog is not dismissed here as in the other items because showXiuGaiDialog
			// dismisses it first.
			editDialog = 4;
			showXiuGaiDialog();
			// Set after the dialog is built, since tv_dialogxiugai_title is only bound inside
			// showXiuGaiDialog; the announcement edit keeps the layout's own title.
			tv_dialogxiugai_title.setText("修改团名称");
			break;
		case R.id.iv_guanlidialog_xiugairank: // 修改排行榜头像
			mDialog.dismiss();
			imageToUpdate = 4;
			showDialog("排行榜图片设置");
			break;
		case R.id.iv_guanlidialog_xiugaipic: // 修改相册封面
			mDialog.dismiss();
			imageToUpdate = 2;
			showDialog("相册封面设置");
			break;
		case R.id.iv_guanlidialog_close: // 关闭管理按钮弹出来的dialog
			mDialog.dismiss();
			break;
		case R.id.iv_dialogxiugai_close: // 关闭修改dialog
			ggDialog.dismiss();
			break;
		case R.id.iv_dialogxiugai_ok: // 确认修改
			// Length counts Java chars, so 12 characters pass and a 13th is rejected with a toast;
			// emptiness is checked later by the update method, which reads the field again.
			String content = et_dialogxiugai_context.getText().toString();
			if(editDialog == 2){
				if(content.length() > 12){
					DialogUtil.getInstance().makeToast(context, "不能超过12个汉字");
					break;
				}
				updateAnnouncement();
			}else if(editDialog == 4){
				if(content.length() > 12){
					DialogUtil.getInstance().makeToast(context, "不能超过12个汉字");
					break;
				}
				updateGroupName();
			}
			
			break;
		case R.id.iv_fans_beijing: // 修改团封面
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			// Only admins replace the group cover; for others the click does nothing once logged
			// in.
			if(ConstantValues.ISADMIN){
				imageToUpdate = 3;
				showDialog("团封面设置");
			}
			break;
		case R.id.tv_fans_jubao: // 举报
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			// Sends a report for this group; the reply is handled by AbstractNetCallBack with no
			// success listener.
			NetUtils.juBao("1", "团举报", groupid, new AbstractNetCallBack(
					context));
			break;
		case R.id.ib_fans_sign: // 签到
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			// check is also still "0" before the first reply has been parsed.
			if(check.equals("0")){
				DialogUtil.getInstance().makeToast(context, "未加入该团，请加入后再来签到！");
				break;
			}
			// Reaching here means check was replaced by a parsed reply, which also set sign; when
			// sign is already "1" the tap does nothing.
			if (!sign.equals("1")) {
				// Base parameters come from NetUtils.setSecDataToParams, and each request adds its
				// own fields on top.
				RequestParams params = NetUtils.setSecDataToParams();
				params.put("groupid", groupid + "");
				params.put("memberid", memberid + "");
				// The reply goes to SignSuccessListener and then parseSignResult.
				NetUtils_FansTuan
						.getInstance()
						.doPost(new AbstractNetCallBack(
								context,
								params,
								"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=user_sign",
								new SignSuccessListener()));
			}
			break;
		case R.id.ib_fans_laxin: // 拉新团

			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			if(check.equals("0")){
				DialogUtil.getInstance().makeToast(context, "未加入该团，请加入后再来拉新哟！");
				break;
			}
			showShare();
			break;
		case R.id.ll_fans_list: // 团用户列表
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			startActivity(new Intent(context, TuanListActivity.class));
			break;

		case R.id.rl_fans_pic: // 团相册RelativeLayout
			if (!isLogin()) { // 没登录
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}

			startActivity(new Intent(context, TuanPicActivity.class));
			break;
		}
	}

	private void showShare() {
		// For group id 25 the link is SHARE_PREFIX followed by "25.html"; the same link is passed
		// as the target, appended to the share text and passed again, with thumb as the image.
		String url=ConstantValues.SHARE_PREFIX+ConstantValues.GROUPID+".html";
		ShareUtil.getInstance().showShare(context, getString(R.string.share), url, "我加入了" + ConstantValues.GROUPNAME + "粉团～\n" + "听到了"+ConstantValues.GROUPNAME+"的独家问候～\n这里简直超乎想像！" + url, url, thumb);
	}

	private void updateAnnouncement() {
		announcement = et_dialogxiugai_context.getText().toString();
		// Empty input only shows a toast and leaves the dialog open for another try.
		if (StringUtils.isEmpty(announcement)) {
			DialogUtil.getInstance().makeToast(context, "请输入公告");
		} else {

			RequestParams params = NetUtils.setSecDataToParams();
			params.put("groupid", groupid + "");
			params.put("announcement", announcement + "");

			NetUtils_FansTuan
					.getInstance()
					.doPost(new AbstractNetCallBack(
							context,
							params,
							"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=group_edit",
							new UpdateTuanSuccessListener()));
			// The dialog closes as soon as the request is posted; the page text changes only when
			// parseModify sees result 1.
			ggDialog.dismiss();
		}
	}

	private void updatePic(File file,String type) {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		// Names the multipart part, "content", that carries the file added below.
		params.put("filename", "content");
		try {
			// If the cropped file cannot be opened, the exception is only printed and the request
			// is still sent without the file part.
			params.put("content", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("memberid", memberid + "");
		// Type is "4" for the group avatar and "6" for the ranking image, as passed from
		// onActivityResult.
		params.put("type", type);

		NetUtils_FansTuan
				.getInstance()
				.doPost(new AbstractNetCallBack(
						context,
						params,
						"http://v2.api.fanclub.example/index.php?m=topic&c=api_2_6&a=upimg",
						true,
						"修改中...",
						new UpdateTouXiangSuccessListener()));
	}

	/**
	 * 从相机或相册中获得图片
	 */
	private void showDialog(String title) {

		// The camera dialog returns the path a taken photo will be written to; gallery picks use
		// only its parent directory, for the crop output.
		String path = DialogUtil.getInstance().showCameraDialog(getActivity(),
				this, title,false);
		cameraFile = new File(path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled pick or crop, go straight to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ConstantValues.PHOTO_REQUEST_GALLERY: // 相册
				// A reply with no image URI ends here; the try below catches failures when
				// starting the crop.
				if (data != null && data.getData() == null) {
					return;
				}
				try {
					startPhotoZoom(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ConstantValues.PHOTO_REQUEST_TAKEPHOTO: // 相机
				try {
					// The camera wrote to cameraFile, so it becomes the crop source.
					startPhotoZoom(Uri.fromFile(cameraFile));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_CUT:
				// Only the crop step leads to an upload, and imageToUpdate chooses which endpoint
				// receives zoomFile.
				if (zoomFile != null) {//修改头像
					if(imageToUpdate == 1){
						updatePic(zoomFile,"4");
					}else if(imageToUpdate == 2){//修改相册封面
						updateXiangCe(zoomFile);
					}else if(imageToUpdate == 3){//修改团封面
						updateBeiJing(zoomFile);
					}else if(imageToUpdate == 4){//修改排行榜头像
						updatePic(zoomFile,"6");
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri) {
		if (uri != null) {
			// Each mode has its own output size and aspect: avatar 600x600 at 1:1, album cover
			// 620x400 at 3:2, group cover 620x490 at 5:4, ranking image 640x800 at 4:5; any other
			// mode leaves all four at zero.
			int width = 0, height = 0, optionX = 0, optionY = 0;
			if(imageToUpdate == 1){
				width = height = 600;
				optionX = optionY = 1;
			}else if(imageToUpdate == 2){
				width = 620;
				height = 400;
				optionX = 3;
				optionY = 2;
			}else if(imageToUpdate == 3){
				width = 620;
				height = 490;
				optionX = 5;
				optionY = 4;
			}else if(imageToUpdate == 4){
				width = 640;
				height = 800;
				optionX = 4;
				optionY = 5;
			}

			// A fresh file name per crop, placed beside cameraFile, so deleting that directory in
			// onDestroy also removes it.
			zoomFile = new File(cameraFile.getParent(),
					ImageUtils.getPhotoFileName());
			// Starts the system crop activity; its result returns to onActivityResult as
			// PHOTO_REQUEST_CUT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");

			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", optionX);
			intent.putExtra("aspectY", optionY);
			// The crop is written to zoomFile instead of coming back in the intent, matching
			// return-data false below.
			intent.putExtra("output", Uri.fromFile(zoomFile));
			// 裁剪多少像素.
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
	}

	// 更改地址
	private void updateSite() {

		// site holds the province and city text built in onScrollingFinished.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		params.put("site", site + "");

		NetUtils_FansTuan
				.getInstance()
				.doPost(new AbstractNetCallBack(
						context,
						params,
						"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=group_edit",
						new UpdateTuanSuccessListener()));
	}

	// 更新团名称
	private void updateGroupName() {
		// Same request shape as the announcement edit but with the name field; on success
		// parseModify also broadcasts the new name.
		name = et_dialogxiugai_context.getText().toString();
		if (StringUtils.isEmpty(name)) {
			DialogUtil.getInstance().makeToast(context, "请输入团名称");
		} else {
			RequestParams params = NetUtils.setSecDataToParams();
			params.put("groupid", groupid + "");
			params.put("name", name + "");

			NetUtils_FansTuan
					.getInstance()
					.doPost(new AbstractNetCallBack(
							context,
							params,
							"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=group_edit",
							new UpdateTuanSuccessListener()));
			ggDialog.dismiss();
		}
	}

	// 修改相册封面
	private void updateXiangCe(File file) {

		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		try {
			params.put("coverimg", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("memberid", memberid + "");
		// "2" marks the album cover; updateBeiJing posts to the same endpoint with "1" for the
		// group cover.
		params.put("type", "2");

		NetUtils_FansTuan
				.getInstance()
				.doPost(new AbstractNetCallBack(
						context,
						params,
						"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=group_coverimg_edit",
						true,
						"修改中...",
						new UpdatePicSuccessListener()));

	}

	// 修改团封面图片
	private void updateBeiJing(File file) {

		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		try {
			params.put("coverimg", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("memberid", memberid + "");
		params.put("type", "1");

		NetUtils_FansTuan
				.getInstance()
				.doPost(new AbstractNetCallBack(
						context,
						params,
						"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=group_coverimg_edit",
						true,
						"修改中...",
						new UpdatePicSuccessListener()));

	}

	private void showXiuGaiDialog() {
		// Needs mDialog to exist, which holds because this dialog is opened only from management
		// dialog buttons.
		mDialog.dismiss(); // 先让第一个关闭
		ggDialog = new Dialog(context, R.style.TuanGuanLiDialog);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_xiugai, null);
		// Minimum size comes from GobalValues width and height.
		contentView.setMinimumWidth(GobalValues.width);
		contentView.setMinimumHeight(GobalValues.height);
		riv_modifyGroupHeadface = (RoundedImageView) contentView
				.findViewById(R.id.riv_xiugaidialog_touxiang);
		imageLoader.displayImage(thumb, riv_modifyGroupHeadface, smallOptions);
		tv_dialogxiugai_title = (TextView) contentView
				.findViewById(R.id.tv_dialogxiugai_title);
		et_dialogxiugai_context = (EditText) contentView
				.findViewById(R.id.et_dialogxiugai_context);
		// Prefills the field with the current value for the mode in editDialog and puts the cursor
		// at its end.
		String content = "";
		if (editDialog == 2) {
			content += announcement;
			et_dialogxiugai_context.setHint("喊出你的心声~！");
		} else if (editDialog == 4) {
			content += name;
			et_dialogxiugai_context.setHint("来个响亮的名字！");
		}
		et_dialogxiugai_context.setText(content);
		et_dialogxiugai_context.setSelection(content.length());
		iv_dialogxiugai_close = (ImageView) contentView
				.findViewById(R.id.iv_dialogxiugai_close);
		iv_dialogxiugai_ok = (ImageView) contentView
				.findViewById(R.id.iv_dialogxiugai_ok);
		iv_dialogxiugai_close.setOnClickListener(this);
		iv_dialogxiugai_ok.setOnClickListener(this);
		ggDialog.setCanceledOnTouchOutside(true);
		ggDialog.setContentView(contentView);
		ggDialog.show();
	}

	private void findContentView() {
		// Rebuilds the management view each time, filling the avatar and group name from the last
		// parsed reply.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_tuanguanli, null);
		riv_guanlidialog_touxiang = (RoundedImageView) contentView
				.findViewById(R.id.riv_guanlidialog_touxiang);
		imageLoader
				.displayImage(thumb, riv_guanlidialog_touxiang, smallOptions);
		tv_guanlidialog_groupname = (TextView) contentView
				.findViewById(R.id.tv_guanlidialog_groupname);
		tv_guanlidialog_groupname.setText(name);
		iv_guanlidialog_guanli = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_guanli);
		iv_guanlidialog_gonggao = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_gonggao);
		iv_guanlidialog_xiugaitouxiang = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_xiugaitouxiang);
		iv_guanlidialog_adress = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_adress);
		iv_guanlidialog_xiugaituanmingcheng = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_xiugaituanmingcheng);
		iv_guanlidialog_xiugairank = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_xiugairank);
		iv_guanlidialog_xiugaipic = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_xiugaipic);
		iv_guanlidialog_close = (ImageView) contentView
				.findViewById(R.id.iv_guanlidialog_close);
	}

	private void showGuanLiDialog() {
		// A new Dialog each time; the previous one is simply replaced in mDialog.
		mDialog = new Dialog(context, R.style.TuanGuanLiDialog);
		findContentView();
		iv_guanlidialog_close.setOnClickListener(this);
		iv_guanlidialog_guanli.setOnClickListener(this);
		iv_guanlidialog_gonggao.setOnClickListener(this);
		iv_guanlidialog_xiugaitouxiang.setOnClickListener(this);
		iv_guanlidialog_adress.setOnClickListener(this);
		iv_guanlidialog_xiugaituanmingcheng.setOnClickListener(this);
		iv_guanlidialog_xiugairank.setOnClickListener(this);
		iv_guanlidialog_xiugaipic.setOnClickListener(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(contentView);
		mDialog.show();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Parses both lists on each initData; an IOException is only printed and leaves whatever
		// was loaded, so the picker can be empty.
		AssetManager asset = context.getAssets();
		InputStream input;
		try {
			input = asset.open("Provinces.xml");
			mProvinces = XmlParser.parseProvince(input);
			input.close();
			input = asset.open("Cities.xml");
			List<WheelTextInfo> cities = XmlParser.parseCity(input);
			input.close();
			List<WheelTextInfo> provinceCities = null;
			// Grouping needs the cities listed grouped by province: a new list starts only when a
			// pid is first seen, and each city joins the most recent list. For example pids 1, 1,
			// 2 give key 1 with two cities and key 2 with one.
			for (int j = 0; j < cities.size(); j++) {
				int pid = cities.get(j).mIndex;
				if (mProvinceCityArray.indexOfKey(pid) < 0) {
					provinceCities = new ArrayList<WheelTextInfo>();
				}
				provinceCities.add(cities.get(j));
				mProvinceCityArray.put(pid, provinceCities);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		app = (AppContext) context.getApplicationContext();
		setListener();
		// ACTION 1 opens the management dialog at once; RANK absent (-1) hides the ranking row,
		// otherwise a rank of 3 shows "第3名".
		int action = getActivity().getIntent().getIntExtra("ACTION", -1);
		int rank = getActivity().getIntent().getIntExtra("RANK", -1);
		if(rank == -1){
			ll_paiming.setVisibility(View.GONE);
		}else{
			tv_fans_paiming.setText("第"+rank+"名");
			ll_paiming.setVisibility(View.VISIBLE);
		}
		memberid = AppContext.memberId + "";
		if (action == 1) {
			showGuanLiDialog();
		}
		// 注册广播
		IntentFilter filter = new IntentFilter(
				"com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_ADD");
		filter.addAction("com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_DELETE");
		filter.addAction("com.peldaro.tuan.RECEIVER_LOGIN");
		filter.addAction("com.peldaro.tuan.RECEIVER_GROUP_CHANGE");
		// Any of these four actions makes RefreshReceiver reload the group without the loading
		// indicator.
		context.registerReceiver(refreshReceiver, filter);
		// The first load shows the loading indicator; broadcast reloads pass false.
		initFansData(true);
	}

	/**
	 * 请求粉团接口，初始化数据
	 */
	private void initFansData(boolean loading) {
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		params.put("memberid", memberid + "");
		// The reply reaches InitSuccessListener, which checks the result code before parsing.
		NetUtils_FansTuan.getInstance().doPost(
				new AbstractNetCallBack(
						context, //上下文对象mContext
						params, // 请求参数
						"http://v2.api.fanclub.example/index.php?m=fansorg&c=api_2_6&a=get_groupinfo", //getUrl
						loading, //loading标记
						new InitSuccessListener())); //成功回调
	}

	/**
	 * 解析初始化数据，填充数据
	 * 
	 * @param result
	 */
	private void paserFansResult(String result) {
		try {
			// JSONParser.getData maps the reply to FansTuan; a null result leaves every field and
			// view unchanged.
			ft = JSONParser.getData(result, FansTuan.class);
			if (ft != null) {
				thumb = ft.getThumb();
				name = ft.getName();
				indexcover = ft.getIndexcover();
				create_user_name = ft.getCreate_user_name();
				admins = ft.getAdmins();
				announcement = ft.getAnnouncement();
				check = ft.getCheck();

				administer = ft.getAdminister();
				albumcover = ft.getAlbumcover();

				score = ft.getScore();
				user_num = ft.getUser_num();

				String smsnums = ft.smsnums;
				// Both counters are parsed in one try, so a bad smsnums or a bad score resets both
				// to 0: smsnums "5" with score "abc" still ends with totalSms 0. A count of zero
				// or below is stored as 0.
				try {
					int temp = Integer.parseInt(smsnums);
					if (temp <= 0) {
						app.totalSms = 0;
					} else {
						app.totalSms = temp;
					}
					ConstantValues.TUANSCORE = Integer.parseInt(score);
				} catch (Exception e) {
					app.totalSms = 0;
					ConstantValues.TUANSCORE = 0;
				}

				users = ft.getUsers();
				// memberid is replaced by the server's value here, overriding the AppContext value
				// until the next onResume.
				memberid = ft.getMemberid();
				sign = ft.getSign();
				photos = ft.getPhotos();
				
				// Copies group state into ConstantValues, where onResume and showShare later read
				// the score and name.
				ConstantValues.setCheck(check);
				ConstantValues.setAdmin(administer);
				ConstantValues.GROUPNAME = name;
				ConstantValues.TUANUSER = Integer.parseInt(user_num);
				ConstantValues.STARNAME = ft.getStarname();
				ConstantValues.STARCOVER = ft.getCover();
				ConstantValues.THUMB = thumb;
				fillView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充页面信息
	 */
	private void fillView() {
		// The header and manage button sit in the activity layout, so they are changed only while
		// this fragment is visible.
		if (isVisible()) {
			tv_base_header.setText(name);
			tv_base_tuanguanli.setVisibility(ConstantValues.ISADMIN ? View.VISIBLE
					: View.GONE);
		}
		tv_fans_name.setText(name);
		tv_fans_tuanzhangname.setText(create_user_name);
		tv_fans_jifen.setText(score + "积分");
		tv_fans_adress.setText(ft.getSite());
		tv_fans_gonggao.setText(announcement);
		tv_fans_groupnums.setText(user_num + "人");
		tv_fans_xiangcenums.setText(photos + "张" + "  ");
		// The management dialog's avatar is refreshed too if that dialog was ever built.
		if(riv_guanlidialog_touxiang != null){
			imageLoader.displayImage(thumb, riv_guanlidialog_touxiang, smallOptions);
		}
		imageLoader.displayImage(ft.getCover(), iv_bg,
				NetUtils_FansTuan.getInstance().getNoimageOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Once loaded, the cover is blurred with radius argument 20 and replaces
						// the plain image.
						if (loadedImage != null) {
							iv_bg.setImageBitmap(ImageUtils.fastBlur(
									loadedImage,
									RenderScript.create(context), 20, false));
						}
					}
				});
		imageLoader.displayImage(thumb, iv_fans_tuantouxiang, smallOptions);

		imageLoader.displayImage(admins, iv_fans_mime, smallOptions);

		imageLoader.displayImage(albumcover, iv_fans_xiangceface, bigOptions);

		imageLoader.displayImage(indexcover, iv_fans_beijing, bigOptions);

		// 判断是否签到
		if (sign.equals("1")) {
			// Shown when sign is "1"; any other value gets the sign-in icon below.
			ib_fans_sign.setImageResource(R.drawable.signed);
		} else {
			ib_fans_sign.setImageResource(R.drawable.qiandao);
		}
		// 判断是否加入该团
		if (check.equals("1")) {
			// A joined member notifies a PublicActivity host and hides the join button.
			FragmentActivity activity = this.getActivity();
			if (activity != null && activity instanceof PublicActivity) {
				((PublicActivity) activity).onCallBack("", 0);
			}
			iv_addgroup.setVisibility(View.INVISIBLE);
		} else {
			iv_addgroup.setVisibility(View.VISIBLE);
		}

		// Cleared first so repeated reloads do not stack avatars.
		ll_fans_user.removeAllViews();

		if (users != null && users.size() > 0) {
			int size = 0;
			// At most four avatars: with seven members the first four appear, each 30dp square and
			// 10dp left of the previous one.
			if (users.size() > 4) {
				size = 4;
			} else {
				size = users.size();
			}
			for (int i = 0; i < size; i++) {
				String src = users.get(i);
				RoundedImageView image = new RoundedImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setOval(true);
				int width = CommonUtil.dip2px(context, 30);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				params.leftMargin = CommonUtil.dip2px(context, 10);
				image.setLayoutParams(params);
				imageLoader.displayImage(src, image, NetUtils_FansTuan.getInstance().getUnloginOptions());
				ll_fans_user.addView(image);
			}
		}
	}

	/**
	 * 判断是否登录
	 * 
	 * @return
	 */
	private boolean isLogin() {
		// memberid "0" means logged out.
		if (memberid.equals("0")) {// 没登录
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Deletes the directory holding photos and crops made on this page.
		if (cameraFile != null && cameraFile.getParentFile().exists()) {
			CommonUtil.deleteFile(cameraFile.getParentFile());
		}
		try {
			// The empty catch covers a receiver that was never registered, for which
			// unregisterReceiver throws IllegalArgumentException.
			context.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 解析修改团信息返回的结果
	 */
	private void parseModify(String result) {
		// {"result":1,"errmsg":"修改成功","data":[]}
		BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
		// A reply that cannot be parsed is ignored; a failure code shows the server's errmsg.
		if (baseBean != null) {
			if (baseBean.result == 1) {
				if (editDialog == 2) {// 修改的公告
					tv_fans_gonggao.setText(announcement + "");
				} else if (editDialog == 3) {// 修改的地址
					tv_fans_adress.setText(site);
				} else if (editDialog == 4) {// 修改的团名称
					tv_fans_name.setText(name);
					tv_base_header.setText(name);
					// Screens listening for this action receive the new name in the VALUE extra.
					Intent intent = new Intent(
							"com.peldaro.tuan.RECEIVER_NAME_CHANGE");
					intent.putExtra("VALUE", name);
					context.sendBroadcast(intent);
				}
			} else {
				DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
			}
		}
	}

	/**
	 * 解析签到返回的结果
	 */
	private void parseSignResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A missing result counts as 0 and missing data leaves the score at 0, so nothing
			// changes unless result is 1.
			int resultcode = json.optInt("result");// "errmsg":"\u7b7e\u5230\u6210\u529f","data":{"score":"23"}}
			JSONObject jsonData = json.optJSONObject("data");
			int integral = 0;
			if (jsonData != null) {
				integral = jsonData.optInt("score");
			}
			if (resultcode == 1) {
				// Setting sign makes a second tap send no request.
				sign = "1";
				tv_fans_jifen.setText(integral + "积分");
				ConstantValues.TUANSCORE = integral;
				ib_fans_sign.setImageResource(R.drawable.signed);

				// The stored integral is raised by one locally; a missing or non-numeric value
				// starts from 0, so "9" becomes 10 and an absent value becomes 1.
				int memberIntegral = 0;
				try {
					memberIntegral = Integer.parseInt(app.getLoginInfo("integral"));
				} catch (Exception e) {

				}
				memberIntegral++;
				app.saveInfo("integral", memberIntegral + "");
				DialogUtil.getInstance().showSucceedDialog(context, "签到成功",
						memberIntegral);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示选择城市dialog
	 */

	public void showCityDialog() {

		// Bottom sheet with two wheels; confirm posts updateSite only once site is non-empty, and
		// site is filled only by onScrollingFinished.
		final Dialog cityDialog = new Dialog(context, R.style.BottomDialogStyle);
		View cityView = LayoutInflater.from(context).inflate(
				R.layout.select_city_layout, null);
		middleTv = (TextView) cityView.findViewById(R.id.title_middle_tv);
		Button left = (Button) cityView.findViewById(R.id.title_left_Btn);
		Button right = (Button) cityView.findViewById(R.id.title_right_Btn);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityDialog.dismiss();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(site)) {
					DialogUtil.getInstance().makeToast(context, "请选择所在地");
				} else {
					updateSite();
					cityDialog.dismiss();
				}
			}
		});

		mProvinceWheel = (WheelView) cityView.findViewById(R.id.wl_province);
		mCityWheel = (WheelView) cityView.findViewById(R.id.wl_city);
		mProvinceWheel.setViewAdapter(new WheelViewAdapter(context, mProvinces));
		// The city wheel starts with the list keyed 1 until the province wheel is scrolled.
		mCityWheel.setViewAdapter(new WheelViewAdapter(context,
				mProvinceCityArray.get(1)));
		mProvinceWheel.addScrollingListener(this);
		mCityWheel.addScrollingListener(this);

		cityDialog.setCanceledOnTouchOutside(true); // 触摸弹框以外的地方，弹框消失
		cityDialog.setCancelable(true);
		cityDialog.setContentView(cityView);
		cityDialog.show();

		// Applied after show, stretching the dialog across the screen width at the bottom with no
		// padding.
		Window window = cityDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Settling the province wheel swaps in that province's cities and resets the city wheel to
		// its first item; either wheel then rebuilds site as province text followed by city text
		// and shows it in the title.
		int id = wheel.getCurrentItem();
		if (wheel == mProvinceWheel) {
			int pid = mProvinces.get(id).mIndex;
			List<WheelTextInfo> provinceCities = mProvinceCityArray.get(pid);
			((WheelViewAdapter) mCityWheel.getViewAdapter()).setData(provinceCities);
			mCityWheel.setCurrentItem(0);
		}
		int provinceIndex = mProvinceWheel.getCurrentItem();
		String province = mProvinces.get(provinceIndex).mText;
		List<WheelTextInfo> cities = ((WheelViewAdapter) mCityWheel
				.getViewAdapter()).getData();
		String city = cities.get(mCityWheel.getCurrentItem()).mText;
		site = province + city;
		middleTv.setText(site);

	}

	/**
	 * 成功接口回调 初始化数据
	 */
	class InitSuccessListener implements SuccessListener {
		@Override
		public void onSuccessDataBack(String url, String result) {
			// The result code is read through BaseBean, and on success the same raw string is
			// parsed again into FansTuan.
			BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
			if(baseBean != null){
				if (baseBean.result == 1) { // 加载成功,解析数据
					paserFansResult(result);
				} else {
					DialogUtil.getInstance().makeToast(context, baseBean.errmsg); // 加载失败，给与友好提示
				}
			}
		}
	}

	/**
	 * 成功接口回调 签到
	 */
	class SignSuccessListener implements SuccessListener {
		@Override
		public void onSuccessDataBack(String url, String result) {
			parseSignResult(result);
		}
	}


	/**
	 * 相册，团封面修改图片
	 * 
	 */
	class UpdatePicSuccessListener implements SuccessListener {
		@Override
		public void onSuccessDataBack(String url, String result) {
			BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
			if(baseBean != null){
				if (baseBean.result == 1) { // 加载成功,解析数据

					// imageToUpdate is read when the reply arrives and picks the view that shows
					// the local cropped file.
					if (imageToUpdate == 3) { // 团封面
						imageLoader.displayImage("file://" + zoomFile.getPath(),
								iv_fans_beijing, notRGBOptions);
					} else if (imageToUpdate == 2) { // 相册封面
						imageLoader.displayImage("file://" + zoomFile.getPath(),
								iv_fans_xiangceface, notRGBOptions);
					}

					DialogUtil.getInstance().makeToast(context, "修改成功");
				} else {
					DialogUtil.getInstance().makeToast(context, baseBean.errmsg); // 加载失败，给与友好提示
				}
			}
		
		}
	}
	
	/**
	 * 团头像，排行榜图片修改
	 * 
	 */
	class UpdateTouXiangSuccessListener implements SuccessListener {
		@Override
		public void onSuccessDataBack(String url, String result) {
			BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
			if(baseBean != null){
				if (baseBean.result == 1) { // 加载成功,解析数据

					// Mode 1 shows the new avatar locally and broadcasts the avatar change; any
					// other mode, which here is the ranking image, only broadcasts.
					if (imageToUpdate == 1) { // 头像
						imageLoader.displayImage("file://" + zoomFile.getPath(),
								iv_fans_tuantouxiang, smallOptions);
						//发送改编头像广播
						context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE"));
					} else{//排行榜图片
						context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_RANKIMG_CHANGE"));
					}

					DialogUtil.getInstance().makeToast(context, "修改成功");
				} else {
					DialogUtil.getInstance().makeToast(context, baseBean.errmsg); // 加载失败，给与友好提示
				}
			}
		
		}
	}

	/**
	 * 粉团服务器接口 团改编相关（团名称，公告，地址）
	 * 
	 */
	class UpdateTuanSuccessListener implements SuccessListener {
		@Override
		public void onSuccessDataBack(String url, String result) {
			// Used for announcement, name and location edits; parseModify picks the view from
			// editDialog.
			parseModify(result);
		}
	}


	/**
	 * 广播监听类
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Album changes, login and group changes all trigger the same silent reload.
			if (action.equals("com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_ADD")
					|| action.equals("com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_DELETE")
					|| action.equals("com.peldaro.tuan.RECEIVER_LOGIN")
					|| action.equals("com.peldaro.tuan.RECEIVER_GROUP_CHANGE")) {
				initFansData(false);
			}
		}
	}
}
