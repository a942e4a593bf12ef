/*
 * Topic list row that is filled by deserialization and read through getters. animation is the only
 * field with a setter. equals and hashCode key on id, so rows from repeated loads can be matched,
 * and both fall back to identity when id is empty.
 */
package com.peldaro.tuan.domain;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 话题列表项 (topic list row). animation is client state: whether the row's slide has played.
 */
public class HuaTiList {
    private String id;
    private String title;
    private String content;
    private String nick;
    private String headface;
    private long createtime;    // 秒
    private String replynums;   // 回复数
    /**
     * Returned as it is by getImg. A missing value stays null and is not replaced with an empty
     * list here.
     */
    private List<HuaTiImgList> img;

    /**
     * Starts false for every new instance, so freshly parsed rows all count as not yet animated.
     */
    private boolean animation;

    public String getId() {
        return id;
    }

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

    public String getReplynums() {
        return replynums;
    }

    public List<HuaTiImgList> getImg() {
        return img;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Equal when both ids are non-empty and match; otherwise only the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HuaTiList)) {
            return false;
        }
        HuaTiList other = (HuaTiList) o;
        // Rows with the same non-empty id are equal even if their other fields differ, such as a
        // reloaded row with a higher replynums. An empty or null id makes the row equal only to
        // itself.
        return StringUtils.isNotEmpty(id) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Follows the same rule as equals: an empty id uses the identity hash, so equal rows
        // always share a hash.
        return StringUtils.isNotEmpty(id) ? id.hashCode() : super.hashCode();
    }
}
