/*
 * Standalone result holder with a code and error fields; it is not a BaseBean.
 */
package com.peldaro.tuan.beans;

/**
 * 
 * 重置密码-发送短信
 *
 */
public class InfoSendYanZhengMa{

	public int result;
	public String error_no;
	public String error_msg;
}
