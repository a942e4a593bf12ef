/*
 * Holds the device, client and user values sent with requests and turns them into one query-string
 * fragment through toString. The constructor fills every field at once. The fields are public, so
 * they can still be changed before the string is built.
 */
package com.peldaro.tuan.domain;

import com.peldaro.tuan.app.AppContext;

/**
 * 客户端提交数据，通用部分
 */
public class SecDataDomain {

    public String did; // 当前设备唯一id，string类型
    public String dname; // 当前设备名称，string类型
    public String requesttime; // 客户端的请求时间，客户端发起请求时候的时间戳，取到时间戳精确到毫秒，例如传入13位时间戳，int需要64位长度
    public String language; // 当前语言版本大小写字母加_再加大写字母，当前传入【中文为zh_CN】、【英文为en_EN】，string类型
    public String version; // 客户端应用版本号
    public String appversion; // 客户端版本号，string类型
    public String model; // 设备型号，string类型
    public String devicetoken; // 设备token，(如极光推送就是registrationID)，string类型
    public String systemtype; // 设备首字母大写访问的系统类型（小写不认），例如：【Ios、Android、Windows Phone】，string类型
    public String network; // 使用网络类型（ APP端采用4G，WEB端不传采用Other），
    public String memberid; // 接口访问用户id 可选
    public String appid; // 客户端应用id
    public String from;

    /**
     * Assigns the thirteen arguments to the fields of the same names in declaration order, with
     * from last. Nothing is checked or defaulted, so a null argument stays null.
     */
    public SecDataDomain(String did, String dname, String requesttime, String language, String version, String appversion, String model, String devicetoken, String systemtype, String network, String memberid,
            String appid, String from) {
        super();
        this.did = did;
        this.dname = dname;
        this.requesttime = requesttime;
        this.language = language;
        this.version = version;
        this.appversion = appversion;
        this.model = model;
        this.devicetoken = devicetoken;
        this.systemtype = systemtype;
        this.network = network;
        this.memberid = memberid;
        this.appid = appid;
        this.from = from;
    }

    /**
     * Joins the fields as key=value pairs with underscore-prefixed keys and ends with
     * registrationID, read from AppContext at call time. Values go in unchanged, so a null
     * memberid yields "&_memberid=null", and did "abc" makes the output begin "_did=abc&_dname=".
     */
    @Override
    public String toString() {
        return "_did=" + did + "&_dname=" + dname + "&_requesttime=" + requesttime + "&_language=" + language + "&_version=" + version + "&_appversion=" + appversion + "&_model=" + model + "&_devicetoken=" + devicetoken + "&_systemtype="
                + systemtype + "&_network=" + network + "&_memberid=" + memberid + "&_appid=" + appid + "&_from=" + from + "&registrationID=" + AppContext.registrationID;
    }
}
