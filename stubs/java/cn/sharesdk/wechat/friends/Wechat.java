package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform (WeChat friends, 微信好友): only its name, which picks the platform to share to.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
