/*
 * Carries three string fields for one group, and toString prints all three in one bracketed line
 * for logs.
 */
package com.peldaro.tuan.domain;

/**
 * The group the user administers.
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
