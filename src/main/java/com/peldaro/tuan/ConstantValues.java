/*
 * Holds app-wide values: broadcast action names, photo request codes, and mutable static fields
 * carrying the current group, role and reply details for any class that reads them. Two setters
 * turn raw server strings into the role and check flags so readers can test booleans instead of
 * comparing codes.
 */
package com.peldaro.tuan;

import com.peldaro.tuan.domain.Groupalbum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConstantValues {
    public static final int ACTION_PREVIEW = 2;
    /**
     * Each action name is the package name plus its own suffix, so no two of these constants are
     * equal.
     */
    public static final String RECEIVER_DATA_INIT = "com.peldaro.tuan.RECEIVER_DATA_INIT";
    public static final String RECEIVER_EVENT_CHANGE = "com.peldaro.tuan.RECEIVER_EVENT_CHANGE";
    public static final String RECEIVER_GROUP_CHANGE = "com.peldaro.tuan.RECEIVER_GROUP_CHANGE";
    public static final String RECEIVER_HEADFACE_CHANGE = "com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE";
    public static final String RECEIVER_HUATI_CHANGE = "com.peldaro.tuan.RECEIVER_HUATI_CHANGE";
    public static final String RECEIVER_INTEGRAL_CHANGE = "com.peldaro.tuan.RECEIVER_INTEGRAL_CHANGE";
    public static final String RECEIVER_LOGIN = "com.peldaro.tuan.RECEIVER_LOGIN";
    public static final String RECEIVER_MESSAGE_GET = "com.peldaro.tuan.RECEIVER_MESSAGE_GET";
    public static final String RECEIVER_MESSAGE_REFRESH = "com.peldaro.tuan.RECEIVER_MESSAGE_REFRESH";
    public static final String RECEIVER_NAME_CHANGE = "com.peldaro.tuan.RECEIVER_NAME_CHANGE";
    public static final String RECEIVER_RANKIMG_CHANGE = "com.peldaro.tuan.RECEIVER_RANKIMG_CHANGE";
    public static final String RECEIVER_TUAN_XIANGCE_ADD = "com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_ADD";
    public static final String RECEIVER_TUAN_XIANGCE_DELETE = "com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_DELETE";
    /**
     * From here on the fields are not final: they start at these defaults and each assignment is
     * seen by every later reader in the process.
     */
    public static boolean ISCHECK = false;
    public static String GROUP_STATUS = "0";
    public static String GROUPID = "";
    public static String ADMINGROUP_ID = "";
    public static boolean ISADMIN = false;
    public static String ADMIN = "";
    public static List<Groupalbum> TUANPICURL = new ArrayList<>();
    public static int TUANUSER = 0;
    public static String HUIFUHUATIUID = "";
    public static String HUIFUHUATINAME = "";
    public static String HUIFUHUATICONTENT = "";
    public static String GROUPNAME = "";
    public static String STARNAME = "";
    public static String STARCOVER = "";
    public static String THUMB = "";
    public static int TUANSCORE = 0;
    public static final int PHOTO_REQUEST_GALLERY = 10;
    public static final int PHOTO_REQUEST_TAKEPHOTO = 11;
    public static int mImageSize = 0;
    public static String SHARE_PREFIX = "http://t.fanclub.example/";

    /**
     * ADMIN keeps the raw role id, while ISADMIN becomes true only for "2" or "3"; null, empty or
     * any other value, such as "1", gives false.
     */
    public static void setAdmin(String roleid) {
        ADMIN = roleid;
        ISADMIN = StringUtils.isNotEmpty(roleid) && ("3".equals(roleid) || "2".equals(roleid));
    }

    /**
     * ISCHECK is true only for exactly "1"; null, empty, "0" or " 1" all yield false.
     */
    public static void setCheck(String check) {
        ISCHECK = StringUtils.isNotEmpty(check) && "1".equals(check);
    }
}
