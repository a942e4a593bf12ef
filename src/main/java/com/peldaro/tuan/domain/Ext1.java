package com.peldaro.tuan.domain;

/**
 * 活动统计 of the sign-up list: sign-ups, comments and shares.
 */
public class Ext1 {
    private int roll_count;     // 报名数
    private int comment_count;  // 评论数
    /**
     * share arrives as a string, while the other two counts are ints.
     */
    private String share;       // 分享数

    public int getRoll_count() {
        return roll_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getShare() {
        return share;
    }
}
