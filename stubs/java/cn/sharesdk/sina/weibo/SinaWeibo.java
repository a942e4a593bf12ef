package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform (新浪微博): only its name, which picks the platform to share to.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
