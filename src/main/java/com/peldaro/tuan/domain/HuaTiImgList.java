package com.peldaro.tuan.domain;

/**
 * 话题列表缩略图 (an image of a topic list row).
 */
public class HuaTiImgList {
    /**
     * Only a url, which MyHuaTiGridViewAdapter loads as a thumbnail.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
