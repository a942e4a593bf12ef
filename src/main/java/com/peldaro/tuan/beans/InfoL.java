/*
 * Standalone response type that does not extend BaseBean. It declares its own result and error_msg
 * beside a single Data record.
 */
package com.peldaro.tuan.beans;

public class InfoL {

    /**
     * 返回值
     **/
    public int result;
    /**
     * 错误提示
     **/
    public String error_msg;
    /**
     * 返回结果
     **/
    public Data data;

    /**
     * Most fields are strings, but groupid and tuanzhang are ints, so they stay 0 when never set.
     */
    public static class Data {
        /**
         * 用户ID
         **/
        public String memberid;
        /**
         * 用户昵称
         **/
        public String nick;
        /**
         * 用户部落ID
         **/
        public int groupid;
        /**
         * 用户头像地址
         **/
        public String headface;
        /**
         * 用户积分
         **/
        public String integral;
        /**
         * 用户性别
         **/
        public String gender;
        /**
         * 用户Email
         **/
        public String email;
        /**
         * 用户手机
         **/
        public String mobile;
        /**
         * 用户所在地区
         **/
        public String area;
        /**
         * 是否是团长
         **/
        public int tuanzhang;
        /**
         * 用户生日
         **/
        public String birthday;
        /**
         * 地址
         **/
        public String location;

    }
}
