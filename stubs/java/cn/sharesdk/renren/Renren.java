package cn.sharesdk.renren;

/**
 * Stand-in for ShareSDK's Renren platform (人人网): only its name, which picks the platform to share to.
 */
public class Renren {

    public static final String NAME = "Renren";
}
