package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for ShareSDK's OnekeyShare: the one-key share UI. It collects what is to be shared,
 * and show() opens a plain dialog listing it, titled with the chosen platform when there is one.
 * Nothing is sent anywhere.
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String site;
    private String siteUrl;
    private String imageUrl;
    private String platform;

    /** 关闭 SSO 授权（这里没有授权） */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** 分享菜单的样式（这里只有一种对话框） */
    public void setTheme(OnekeyShareTheme theme) {
    }

    /** 直接分享到此平台，不再列出平台 */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** 打开分享对话框，列出要分享的内容 */
    public void show(Context context) {
        StringBuilder message = new StringBuilder();
        append(message, "标题", title);
        append(message, "标题链接", titleUrl);
        append(message, "内容", text);
        append(message, "链接", url);
        append(message, "网站", site);
        append(message, "网站地址", siteUrl);
        append(message, "图片", imageUrl);
        new AlertDialog.Builder(context)
                .setTitle(platform == null ? "分享" : "分享到" + platform)
                .setMessage(message.toString())
                .setPositiveButton("关闭", null)
                .show();
    }

    private static void append(StringBuilder message, String label, String value) {
        if (value != null) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(label).append("：").append(value);
        }
    }
}
