/*
 * Response with one Data record holding the member's id, mobile, nick and gender.
 */
package com.peldaro.tuan.beans;

public class ForgetModify extends BaseBean{
	
	public Data data;
	
	public static class Data{
		public String memberid;
		public String mobile;
		public String nick;
		public String headface;
		public String gender;
	}

}
