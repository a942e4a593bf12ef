package com.peldaro.tuan.domain;

/**
 * The whole response {result, errmsg, data: T} with one object as data.
 */
public class PageBeanObject<T> {
    private int result;
    public String errmsg;
    /**
     * Same layout as PageBean, but data is one object rather than a list.
     */
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
