package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK's OnekeyShareTheme: the look of the one-key share menu.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
