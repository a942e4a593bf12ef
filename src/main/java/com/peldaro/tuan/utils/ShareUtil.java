/*
 * Wraps the OnekeyShare dialog behind a lazily created shared instance. Both showShare overloads
 * fill in the title, text, links, site name and image, then show the dialog. The title is cut to
 * 20 characters and the text to 40. Only the first overload calls ShareSDK.initSDK, and only the
 * second can pick a platform.
 */
package com.peldaro.tuan.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;

/**
 * 分享工具类
 */
public class ShareUtil {

	private ShareUtil(){}
	private static ShareUtil instance;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}
	
	/**
	 * title and content must be non-null because length() is called on them; a 25-character title
	 * keeps its first 20 characters, and a 12-character one is kept whole.
	 */
	public void showShare(Context context, String title, String titleUrl, String content,
			String url, String imageUrl) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		
		
		// title标题，最多20个字
		oks.setTitle(title.substring(0, title.length()>20?20:title.length()));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本，最多40个字
		oks.setText(content.substring(0, content.length()>40?40:content.length()));
		// url是分享的链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(ConstantValues.SHARE_PREFIX);
		oks.setImageUrl(imageUrl);

		// Fixes the dialog to the classic theme; the platform overload sets no theme.
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 启动分享GUI
		oks.show(context);
	}
	/**
	 * 
	 * 分享到社交平台
	 * 
	 * @param context
	 * @param platform
	 * @param title
	 * @param titleUrl
	 * @param content
	 * @param url
	 * @param imageUrl
	 */
		public void showShare(Context context, String platform, String title, String titleUrl,
			String content, String url, String imageUrl) {
			// Unlike the first overload, this one does not call ShareSDK.initSDK.
			OnekeyShare oks = new OnekeyShare();

			// title标题，最多20个字
			oks.setTitle(title.substring(0, title.length()>20?20:title.length()));
			// titleUrl是标题的网络链接
			oks.setTitleUrl(titleUrl);
			// text是分享文本，最多40个字
			oks.setText(content.substring(0, content.length()>40?40:content.length()));
			// url是分享的链接
			oks.setUrl(url);
			// site是分享此内容的网站名称
			oks.setSite(context.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(ConstantValues.SHARE_PREFIX);
			oks.setImageUrl(imageUrl);
			// A null platform skips setPlatform; any other value is passed on as given.
			if (platform != null) {
				oks.setPlatform(platform);
			}
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.show(context);
		}
}
