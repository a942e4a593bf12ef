package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform (WeChat moments, 朋友圈): only its name, which picks the platform to share to.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
