/*
 * Holds two lists of HuaTiList entries, top and list, behind plain getters and setters that store
 * and return the list references unchanged.
 */
package com.peldaro.tuan.domain;

import java.util.List;

public class HuaTiDomain {
    private List<HuaTiList> top;
    private List<HuaTiList> list;

    public List<HuaTiList> getTop() {
        return top;
    }

    public void setTop(List<HuaTiList> top) {
        this.top = top;
    }

    public List<HuaTiList> getList() {
        return list;
    }

    public void setList(List<HuaTiList> list) {
        this.list = list;
    }

}
