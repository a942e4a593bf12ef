/*
 * Offers one lazily created shared instance that sends the POST requests built by NetUtils and
 * supplies Universal Image Loader display settings. doPost logs the URL, creates a new
 * AsyncHttpClient, and posts the URL and parameters stored on the callback, with the callback
 * itself as the response handler. The option getters each build a fresh DisplayImageOptions with
 * disk caching, and differ only in placeholder drawable, bitmap config and scale type.
 */
package com.peldaro.tuan.utils;

import android.graphics.Bitmap;

import com.peldaro.tuan.R;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 网络请求、图片加载工具类
 * 
 */
public class NetUtils_FansTuan {
	
	private NetUtils_FansTuan(){}
	private static NetUtils_FansTuan instance;
	/**
	 * 获取唯一实例
	 * @return
	 */
	public static NetUtils_FansTuan getInstance(){
		// Created on the first getInstance call and reused afterwards.
		if(instance == null)
			instance = new NetUtils_FansTuan();
		return instance;
	}
	
	/**
	 * 网络请求的方法
	 * @param netCallBack
	 */
	public void doPost(AbstractNetCallBack netCallBack){
		Logger.i(netCallBack.getUrl());
		// A new client is made for every request, so nothing set on one client carries over to the
		// next.
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		// 创建AsyncHttpClient对象并调用Post方法
		mHttpClient.post(netCallBack.getUrl(), netCallBack.getParams(), netCallBack);
	}
	
	/**
	 * 获取图片加载器
	 * @return
	 */
	public ImageLoader getImageLoader(){
		// Returns the library's process-wide loader; this class keeps no loader of its own.
		return ImageLoader.getInstance();
	}

	/**
	 * 获取显示未登录的配置
	 * @return
	 */
	public DisplayImageOptions getUnloginOptions(){
		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888 and drops alpha; the unlogin
		// drawable covers empty, failed and loading states.
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.unlogin)
		.showImageOnFail(R.drawable.unlogin).showImageOnLoading(R.drawable.unlogin).build();
		return smallOptions;
	}
	
	/**
	 * 显示圆形图片
	 * 
	 */
	public DisplayImageOptions getRoundOptions(){

		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.zhanweitu)
				.showImageOnFail(R.drawable.zhanweitu).showImageOnLoading(R.drawable.zhanweitu).build();
		return smallOptions;
	}
	
	/**
	 * 适屏缩放  
	 * 
	 */
	public DisplayImageOptions getScaleOptions(){

		// IN_SAMPLE_POWER_OF_2 decodes with power-of-two subsampling such as 2 or 4 to fit the
		// target view.
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.zhanweitu)
		.showImageOnFail(R.drawable.zhanweitu).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.zhanweitu).build();
		return smallOptions;
	}
	/**
	 * 方形占位图	
	 * 
	 */
	public DisplayImageOptions getFangOptions(){

		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.zhanweitufang)
				.showImageOnFail(R.drawable.zhanweitufang).showImageOnLoading(R.drawable.zhanweitufang).build();
		return smallOptions;
	}
	
	/**
	 * 方形占位图ARGB_8888	
	 * 
	 */
	public DisplayImageOptions getNotRGBOptions(){

		// bitmapConfig is left at the library default, ARGB_8888, so transparency is kept.
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.zhanweitufang)
				.showImageOnFail(R.drawable.zhanweitufang).showImageOnLoading(R.drawable.zhanweitufang).build();
		return smallOptions;
	}
	
	
	public DisplayImageOptions getNoimageOptions(){
		// Only disk caching is set; no placeholder drawables are given.
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).build();
		return smallOptions;
	}
	
	/**
	 * 获得动态图片加载的配置
	 * @return
	 */
	public DisplayImageOptions getMultiImgOptions(){
		// EXACTLY_STRETCHED scales the image to exactly the target size and may enlarge small
		// images.
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error)
				.showImageOnLoading(R.drawable.default_error)
				.build(); 
		return smallOptions;
	}
	
}
