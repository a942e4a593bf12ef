package com.peldaro.tuan.domain;

/**
 * Admin group reference with public fields, filled directly by field assignment.
 */
public class AdminGroupDomain {
    public String id;
    public String name;
    public String thumb;
    @Override
    public String toString() {
        return "AdminGroupDomain [id=" + id + ", name=" + name + ", thumb="
                + thumb + "]";
    }

}
