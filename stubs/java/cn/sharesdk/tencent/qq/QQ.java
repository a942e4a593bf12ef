package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform (QQ): only its name, which picks the platform to share to.
 */
public class QQ {

    public static final String NAME = "QQ";
}
