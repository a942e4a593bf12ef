/*
 * Holds the detail response for one event: result, errmsg and an EventOneData. Its fields are
 * mostly strings, plus a rule array, a picture list of Groupalbum and an ext1 block of contact and
 * sign-up details. Both nested types implement Serializable and are inner classes of
 * EventOneDomain.
 */
package com.peldaro.tuan.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single event detail.
 */
public class EventOneDomain {
	public int result;
	public EventOneData data;
	public String errmsg;

	public class EventOneData implements Serializable{
		public String scope; // 是否面向全屏用户 1、超市（是）2、组内粉丝（否）
		public String nums;// 参与人数
		public String day;
		public String apply_stime; // 报名开始时间
		public String apply_etime; // 报名结束时间
		public String keyword;
		public String prize; // 内定奖项
		public String isstick; // 是否置顶
		public String endtime; // 结束时间
		public String title;
		public String starttime; // 开始时间
		public String content;  // 活动简介
		public String isjoin;  // 是否报名，0=没报名，1=已报名，2=已审核
		public String groupid; // 圈子id
		public String type; // 1=报名活动，2=投票赢奖
		public String headface;
		public int iscollection;  // 是否收藏
		/**
		 * Set to 0 for each new EventOneData.
		 */
		public int number = 0;  // 计数器
		public String[] rule; // 报名规则
		public String status;
		public String istiming; // 是否有定时抽奖，0=无，1=有
		public String id;
		public String timing; // 自定义时间
		public String memberid;
		public String roleid; // 身份id
		public String site;
		public String username;
		public ArrayList<Groupalbum> picture;
		public ext1 ext1;
	}

	public class ext1 implements Serializable{
		/**
		 * site starts as "Online" and contact as the empty string, so both hold a value even when
		 * nothing else sets them. The other ext1 fields start as null.
		 */
		public String site="Online";
		public String contact = "";
		public String phone;
		public String fares_cap;
		public String price;
		public String name;
		public String gather_time;
		public String email;
		public String[] floor;
		public String sex;
		public String discription;
	}

}
