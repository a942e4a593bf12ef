package com.peldaro.tuan.domain;

import java.util.List;

/**
 * 分页列表: the whole response {result, errmsg, data: [T]}.
 */
public class PageBean<T> {
    private int result;
    public String errmsg;
    /**
     * No default is set here, so data is null unless the response fills it.
     */
    private List<T> data;

    public int getResult() {
        return result;
    }

    public List<T> getData() {
        return data;
    }
}
