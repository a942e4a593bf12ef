package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform (QQ 空间): only its name, which picks the platform to share to.
 */
public class QZone {

    public static final String NAME = "QZone";
}
