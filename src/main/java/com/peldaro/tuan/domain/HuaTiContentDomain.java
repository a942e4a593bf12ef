package com.peldaro.tuan.domain;

import java.util.List;

/**
 * 话题详情 (topic detail): the topic, its images and hot comments, and the caller's role and
 * collection state.
 */
public class HuaTiContentDomain {
    private String title;
    private String content;
    private String nick;
    private String headface;
    private long createtime;    // 秒
    private String memberid;    // 发布者id
    /**
     * roleid is a string, so compare it with "2" or "3" as text.
     */
    private String roleid;      // 当前用户在团里的身份 (2 骑士, 3 团长)
    private int iscollection;   // 1 已收藏
    /**
     * No default list is set here, so either list stays null unless filled. imglist uses
     * Groupalbum, the type the picture pager shows, while topic list rows use HuaTiImgList.
     */
    private List<Groupalbum> imglist;
    private List<HotCommentList> hotcommentlist;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadface() {
        return headface;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getRoleid() {
        return roleid;
    }

    public int getIscollection() {
        return iscollection;
    }

    public List<Groupalbum> getImglist() {
        return imglist;
    }

    public List<HotCommentList> getHotcommentlist() {
        return hotcommentlist;
    }
}
