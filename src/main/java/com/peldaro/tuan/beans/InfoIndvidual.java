/*
 * Response with one Data record of the member's profile fields, all kept as strings.
 */
package com.peldaro.tuan.beans;

public class InfoIndvidual extends BaseBean {

	public Data data;

	public static class Data {

		public String email;
		public String gender;
		public String location;
		public String nick;
		public String memberid;
		public String mobile;
		public String headface;
	}

}
