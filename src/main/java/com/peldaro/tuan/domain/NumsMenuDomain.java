/*
 * Three private fields sit behind plain getters and setters. smsnums is an int, so it reads 0
 * until set, while ext1 and roll stay null until assigned.
 */
package com.peldaro.tuan.domain;

import java.util.List;

/**
 * Remaining SMS count plus the sign-up figures (ext1) and the sign-up roll.
 */
public class NumsMenuDomain {
    private int smsnums;
    private Ext1 ext1;
    private List<RollList> roll;

    public int getSmsnums() {
        return smsnums;
    }

    public void setSmsnums(int smsnums) {
        this.smsnums = smsnums;
    }

    public Ext1 getExt1() {
        return ext1;
    }

    public void setExt1(Ext1 ext1) {
        this.ext1 = ext1;
    }

    public List<RollList> getRoll() {
        return roll;
    }

    public void setRoll(List<RollList> roll) {
        this.roll = roll;
    }

    /**
     * Prints ext1 and roll through their own toString methods, so their contents appear only if
     * those types define one.
     */
    @Override
    public String toString() {
        return "NumsMenuDomain [smsnums=" + smsnums + ", ext1=" + ext1 + ", roll=" + roll + "]";
    }
}
