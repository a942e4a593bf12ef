/*
 * Image picker grid: an optional camera cell at position 0, then one cell per ImageFloder. Tapping
 * an image toggles its path in mImages, capped at 9 minus ConstantValues.mImageSize, and updates
 * the submit button's enabled state and count label. The camera cell starts a capture into a new
 * temp file that getTmpFile exposes, and the hosting activity gets the result under
 * PHOTO_REQUEST_TAKEPHOTO. setSource swaps the data and the camera flag without clearing the
 * selection.
 */
package com.peldaro.tuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.ImageFloder;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgGridAdapter extends BaseAdapter {

	private List<ImageFloder> mImageFloders = new ArrayList<>();

	private Activity context;
	private Button btn_submit;
	private File tempFile;

	/**
	 * Holds the full paths (dir + "/" + name) of selected images in the order they were tapped;
	 * getSelectImgs returns this same list.
	 */
	private ArrayList<String> mImages = new ArrayList<>();


	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private boolean showCamera = true;
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_NORMAL = 1;

	public ImgGridAdapter(Activity context, List<ImageFloder> mDatas,Button btn_submit) {
		mImageFloders = mDatas;
		this.btn_submit = btn_submit;
		this.context = context;
		imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
		options = NetUtils_FansTuan.getInstance().getMultiImgOptions();
	}
	/**
	 * 把选中的图片数据 返回
	 *
	 * @return
	 */
	public ArrayList<String> getSelectImgs(){
		return mImages;
	}

	@Override
	public int getCount() {
		// Example: 10 images with the camera shown give 11 cells, and without it 10.
		return showCamera ? mImageFloders.size() + 1 : mImageFloders.size();
	}

	@Override
	public ImageFloder getItem(int position) {
		if (showCamera){
			// With the camera shown, data indexes shift by one; position 0 yields null, which
			// bindData never receives because that position takes the camera branch.
			return position==0?null:mImageFloders.get(position-1);
		}else {
			return mImageFloders.get(position);
		}
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// TYPE_CAMERA is 0, so the constant also serves as the camera cell's position.
		return showCamera && position == TYPE_CAMERA ?TYPE_CAMERA:TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LayoutInflater mInflater = LayoutInflater.from(context);
		//相机拍照
		if (type ==TYPE_CAMERA){
			// The camera cell is inflated fresh on every call, and its tag is cleared so it
			// carries no ViewHolder.
			convertView = mInflater.inflate(R.layout.list_item_camera,parent,false);
			convertView.setTag(null);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// resolveActivity checks that a capture app exists before a temp file is
					// created; each tap replaces tempFile, so getTmpFile returns the latest one.
					if (cameraIntent.resolveActivity(context.getPackageManager())!=null){
						tempFile = CommonUtil.createTmpFile(context);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						context.startActivityForResult(cameraIntent, ConstantValues.PHOTO_REQUEST_TAKEPHOTO);
					}else {
						DialogUtil.getInstance().makeToast(context, "没有系统相机");
					}
				}
			});
		}else if (type == TYPE_NORMAL){
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.img_grid_item,
						parent, false);
				mHolder = new ViewHolder();
				mHolder.img = (ImageView) convertView
						.findViewById(R.id.id_item_image);
				mHolder.iv_select = (ImageView) convertView
						.findViewById(R.id.id_item_select);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			bindData(position,mHolder);
		}
		return convertView;
	}

	/**
	 * 填装数据
	 * @param position
	 * @param mHolder
     */
	private void bindData(int position,ViewHolder mHolder) {
		final ImageFloder floder = getItem(position);
		final String url = floder.getDir()+"/"+floder.getName();
		imageLoader.displayImage("file://"+url, mHolder.img, options);

		// A recycled cell may carry an earlier cell's marker and tint, so both are set on every bind.
		if (mImages.isEmpty()){
			btn_submit.setEnabled(false);
			btn_submit.setText("完成");
			mHolder.iv_select.setImageResource(R.drawable.btn_unselected);
			mHolder.img.setColorFilter(null);
		}else {
			btn_submit.setEnabled(true);
			// Example: with mImageSize 3 and two images chosen, the label shows 2/6.
			btn_submit.setText("完成("+mImages.size()+"/"+(9-ConstantValues.mImageSize)+")");
			if (mImages.contains(url)){
				mHolder.iv_select.setImageResource(R.drawable.btn_selected);
				mHolder.img.setColorFilter(Color.parseColor("#77000000"));
			}else {
				mHolder.iv_select.setImageResource(R.drawable.btn_unselected);
				mHolder.img.setColorFilter(null);
			}
		}
		// Rebuilt on every bind so a recycled cell toggles the image it now shows.
		mHolder.img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the limit only blocks adding, a selected image can always be deselected
				if (mImages.size() >= (9-ConstantValues.mImageSize) && !mImages.contains(url)){
					DialogUtil.getInstance().makeToast(context, "最多只能选择9张图片");
				}else {
					if (mImages.contains(url)){//已经图片在数组里面
						mHolder.iv_select.setImageResource(R.drawable.btn_unselected);
						mHolder.img.setColorFilter(null);
						mImages.remove(url);
					}else {
						mImages.add(url);
						mHolder.iv_select.setImageResource(R.drawable.btn_selected);
						mHolder.img.setColorFilter(Color.parseColor("#77000000"));
					}
					// Repeats bindData's button update so the label changes right away without
					// redrawing the grid.
					if (mImages.isEmpty()){
						btn_submit.setEnabled(false);
						btn_submit.setText("完成");
					}else {
						btn_submit.setEnabled(true);
						btn_submit.setText("完成("+mImages.size()+"/"+(9-ConstantValues.mImageSize)+")");
					}

				}
			}
		});
	}

	/**
	 * mImages is kept, so selections made before the swap persist.
	 */
	public void setSource(boolean showCamera,List<ImageFloder> mDatas){
		mImageFloders = mDatas;
		this.showCamera = showCamera;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private ImageView img;
		private ImageView iv_select;
	}

	/**
	 * Null until the camera cell has been tapped with a capture app available.
	 */
	public File getTmpFile(){
		return tempFile;
	}
}
