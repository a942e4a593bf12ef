/*
 * Response with a Data record of two unread counts held as strings.
 */
package com.peldaro.tuan.beans;

public class UnreadMsg extends BaseBean {

	public Data data;
	public class Data {
		/**系统通知数**/
		public String no_read1;
		/**活动举报数**/
		public String no_read4;
	}

}
