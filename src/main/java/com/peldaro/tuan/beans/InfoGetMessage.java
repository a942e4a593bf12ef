/*
 * Response with a list of message entries and a from number. Entries compare by messageid.
 */
package com.peldaro.tuan.beans;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InfoGetMessage extends BaseBean {

	public List<Data> data;
	public int from;

	public static class Data {
		public String isread;
		public String nick;
		public String moduleid;
		public String headface;
		public String createtime;
		public String groupname;
		public String groupid;
		public String messageid;
		public String contentid;
		public String con;

		/**
		 * True for the same object, or when both messageid values are non-empty and equal. For
		 * example, "12" against "12" matches, but null against null does not.
		 */
		@Override
		public boolean equals(Object o) {
			boolean result = false;

			if (o == null)

				result = false;

			else if (this == o)

				result = true;

			else if (!(o instanceof Data))

				result = false;

			else {

				Data buf = (Data) o;
				if (StringUtils.isNotEmpty(buf.messageid) && StringUtils
						.isNotEmpty(messageid))

					result = buf.messageid.equals(messageid);

				else

					result = false;

			}
			return result;
		}

	}

}
