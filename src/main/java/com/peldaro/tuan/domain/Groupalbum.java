package com.peldaro.tuan.domain;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 相册图片 (group album photo, topic image, activity picture). An empty instance is the album's
 * "add photo" tile. selected and loadenum are client state for the download mode.
 */
public class Groupalbum implements Serializable {

    /** 下载状态 */
    public enum LoadEnum {
        noload, loading, loaded
    }

    private String id;      // 图片id
    private String url;
    private int width;
    private int height;
    private String username;    // 上传者
    private String createtime;  // 上传时间 (epoch s)

    private boolean selected;       // 是否选中下载
    /**
     * Starts as noload, and only setLoadenum moves it. Neither selected nor loadenum is part of
     * equals, so download state does not change a photo's identity.
     */
    private LoadEnum loadenum = LoadEnum.noload;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUsername() {
        return username;
    }

    public String getCreatetime() {
        return createtime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public LoadEnum getLoadenum() {
        return loadenum;
    }

    public void setLoadenum(LoadEnum loadenum) {
        this.loadenum = loadenum;
    }

    /**
     * Equal when both ids are non-empty and match; otherwise only the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Groupalbum)) {
            return false;
        }
        Groupalbum other = (Groupalbum) o;
        // list.remove in TuanPagerActivity relies on this: it removes the entry with the same id.
        // The id-less "add photo" tile matches only itself.
        return StringUtils.isNotEmpty(id) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return StringUtils.isNotEmpty(id) ? id.hashCode() : super.hashCode();
    }
}
