/*
 * Holds an event list response: result, errmsg and one EventData with a head list and a cont list,
 * both of ContData entries that compare by id.
 */
package com.peldaro.tuan.domain;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EventListDomain {
	public int result;
	public EventData data;
	public String errmsg;

	public class EventData{
		public List<ContData> head;
		public List<ContData> cont;
	}

	public class ContData{
		public String content;
		public String username;
		public String endtime;

		public String starttime;
		public String title;
		public String groupid;
		public String type;
		public String headface;
		public int    number= 0;
		public String day;
		public String createtime;
		public String status;
		public String id;
		public String memberid;
		public List<Picture> picture;
		public ext1 ext1;
		public boolean isAnimation;
		public boolean noShow;
		/**
		 * Equal for the same object, or when both id strings are non-empty and equal. Entries with
		 * id "9" match each other, while an entry with a null or empty id matches only itself.
		 */
		@Override
		public boolean equals(Object o) {
			boolean b = false;
			if (o != null) {
				if (this == o) {
					b = true;
				} else {
					if (o instanceof ContData) {
						ContData d = (ContData) o;
						if (StringUtils.isNotEmpty(d.id)
								&& StringUtils.isNotEmpty(id)) {
							b = d.id.equals(id);
						}
					}
				}
			}
			return b;
		}
	}
	public  class Picture{
		public int width;
		public int size;
		public String url;
		public int height;
	}
	public class ext1{
		/**
		 * Starts as "Online" for each new ext1 until something assigns it.
		 */
		public String site="Online";
	}
}
