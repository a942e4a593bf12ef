/*
 * Holds one page of comments: a result code, error text, a total count and the CommentData list,
 * whose entries compare by commentid.
 */
package com.peldaro.tuan.domain;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentListDomain {
	public List<CommentData> data;
	public int result;
	public String errmsg;
	public int total;

	public class CommentData {
		public String content;
		public String memberid;
		public String title;
		public String headface;
		public int favour;
		public String commentid;
		public String username;
		public String appid;
		public int newfavour;
		public java.lang.String errmsg;
		public int result;
		public String win;
		public String contentid;
		public String moduleid;  // 3  是话题 关注话题和圈子的时候需要传模块
		public String floor;
		public String groupid;  //不为空时  为圈子评论
		public String createtime;


		/**
		 * Equal when o is this same object, or when both commentid values are non-empty and match.
		 * For example, ids "42" and "42" match. Two entries whose ids are null or "" are unequal
		 * unless they are the very same object.
		 */
		@Override
		public boolean equals(Object o) {
			boolean b = false;
			if (o != null) {
				if (this == o) {
					b = true;
				} else {
					if (o instanceof CommentData) {
						CommentData d = (CommentData) o;
						if (StringUtils.isNotEmpty(d.commentid)
								&& StringUtils.isNotEmpty(commentid)) {
							b = d.commentid.equals(commentid);
						}
					}
				}
			}
			return b;
		}
	}
}
