/*
 * Response with an Info record of profile fields, all strings, plus a separate msg string beside
 * BaseBean's fields.
 */
package com.peldaro.tuan.beans;

/**
 * 微信、新浪微博、QQ、百度登录（用于UI显示）
 *
 */
public class InfoDiSanFangLogin extends BaseBean {

    public Info info;
    public String msg;

    public static class Info {
        public String headface;
        public String nick;
        public String memberid;
        public String mobile;
        public String integral;
        public String gender;
        public String location;
        public String name;
    }
}
