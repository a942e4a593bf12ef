/*
 * Comment page response: a total, a result code, the Comment list and an error message.
 */
package com.peldaro.tuan.domain;

import java.util.List;

public class HuatiPinglun {

    public int total;

    public int result;

    public List<Comment> data;

    public String errmsg;

}
