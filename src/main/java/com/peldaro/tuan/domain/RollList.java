/*
 * Sign-up entry whose server fields can only be read, through getters. ischecked is the only
 * settable field and starts false, so a freshly parsed list has nobody picked.
 */
package com.peldaro.tuan.domain;

/**
 * 报名名单项 (an activity sign-up). ischecked is client state: picked for the SMS reminder.
 */
public class RollList {
    private String memberid;
    private String nick;
    private String mobile;
    private String email;
    private String headface;

    /**
     * Client-side only, and not part of any equality. Two instances for the same member keep
     * separate checked flags.
     */
    private boolean ischecked;

    public String getMemberid() {
        return memberid;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadface() {
        return headface;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
