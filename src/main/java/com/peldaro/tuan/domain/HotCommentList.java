/*
 * Read-only record of one hot comment. Its fields can only be filled by whatever deserializes it,
 * since there are getters but no setters. It does not override equals, so two instances compare by
 * identity.
 */
package com.peldaro.tuan.domain;

/**
 * 热门评论 of a topic; createtime is in seconds.
 */
public class HotCommentList {
    private String commentid;
    private String memberid;
    private String username;
    private String headface;
    private String content;
    /**
     * Seconds: multiply by 1000 before passing it to an API that takes milliseconds.
     */
    private long createtime;
    private String favour;      // 点赞数

    public String getCommentid() {
        return commentid;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadface() {
        return headface;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getFavour() {
        return favour;
    }
}
