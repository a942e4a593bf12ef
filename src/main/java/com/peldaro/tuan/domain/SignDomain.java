/*
 * Sign response: a result code, error text and a Signdata holding the integral string.
 */
package com.peldaro.tuan.domain;

public class SignDomain {

    public int result;//成功：1,失败：0
	public Signdata data;
    public String errmsg;
	public class Signdata{
		public String integral;//所得积分
	}
}
