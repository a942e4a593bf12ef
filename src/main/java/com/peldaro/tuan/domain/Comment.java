package com.peldaro.tuan.domain;

import org.apache.commons.lang3.StringUtils;

/**
 * 话题评论 (topic comment). recontent is null unless the comment is a reply; createtime is in
 * seconds.
 */
public class Comment {
    private String commentid;
    private String memberid;
    private String username;
    private String headface;
    private String content;
    private String recontent;   // 被回复的内容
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

    public String getRecontent() {
        return recontent;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getFavour() {
        return favour;
    }

    /**
     * Equal when both commentids are non-empty and match; otherwise only the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }
        Comment other = (Comment) o;
        // Comparing against a Comment whose commentid is null gives false without throwing, since
        // String.equals(null) is false.
        return StringUtils.isNotEmpty(commentid) && commentid.equals(other.commentid);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: comments with the same non-empty id share a hash. Id-less ones
        // hash by identity, so they never collapse together in a HashSet.
        return StringUtils.isNotEmpty(commentid) ? commentid.hashCode() : super.hashCode();
    }
}
