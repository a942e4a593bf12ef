/*
 * Extends BaseBean with a data block: an activity string and a list of WinnerData. Each entry
 * holds floor, commentid, memberid, title, username and headface strings.
 */
package com.peldaro.tuan.domain;

import com.peldaro.tuan.beans.BaseBean;

import java.util.List;

public class WinnerDomain extends BaseBean {
	public WinnerListData data;
	public class WinnerListData {
		public String activity;
		public List<WinnerData> list;
	}
	public class WinnerData {
		public String floor;
		public String commentid;
		public String memberid;
		public String title;
		public String username;
		public String headface;
	}
}
