package com.peldaro.tuan.domain;

import org.apache.commons.lang3.StringUtils;

/**
 * 团成员 (group member) with role and points.
 */
public class GroupList {
    private String memberid;
    private String roleid;      // 2 骑士, 3 团长
    private String username;
    private String integral;    // 积分
    public String headface;

    public String getMemberid() {
        return memberid;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getUsername() {
        return username;
    }

    public String getIntegral() {
        return integral;
    }

    /**
     * Equal when both memberids are non-empty and match; otherwise only the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupList)) {
            return false;
        }
        GroupList other = (GroupList) o;
        // Two members with a null or empty memberid are never equal, so deduplicating by equals
        // keeps all of them.
        return StringUtils.isNotEmpty(memberid) && memberid.equals(other.memberid);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which compares the same field.
        return StringUtils.isNotEmpty(memberid) ? memberid.hashCode() : super.hashCode();
    }
}
