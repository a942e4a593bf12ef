/*
 * Mutable static slots for device and app details such as version, IMEI, IMSI, model and screen
 * size, plus four int flags defaulting to 1.
 */
package com.peldaro.tuan;

public class GobalValues {
    public static String appversion = "";
    public static int baidu = 1;
    public static int height = 0;
    public static String imei = "";
    public static String imsi = "";
    public static String language = "";
    public static String model = "";
    public static int sina = 1;
    public static int tencent = 1;
    public static String version = "";
    public static int wechat = 1;
    public static int width = 0;
}
