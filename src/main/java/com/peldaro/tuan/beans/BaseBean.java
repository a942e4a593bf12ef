/*
 * Holds the common response fields inherited by every bean that extends it.
 */
package com.peldaro.tuan.beans;

public class BaseBean {
	public String errmsg;
	public int result;
	public String error_no;
	public String error_msg;
	public String url;
}
