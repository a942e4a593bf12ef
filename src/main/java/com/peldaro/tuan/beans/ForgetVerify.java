/*
 * BaseBean response with a mobile number and a result_msg string.
 */
package com.peldaro.tuan.beans;

public class ForgetVerify extends BaseBean {

	public String mobile;
	public String result_msg;

}
