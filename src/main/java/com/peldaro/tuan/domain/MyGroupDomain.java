/*
 * Adds the paging numbers start, limit and total to a result code and a list of MyGroupData. Each
 * entry holds groupid, word_num, thumb and name as strings.
 */
package com.peldaro.tuan.domain;

import java.util.List;

/**
 * Page of groups.
 */
public class MyGroupDomain {
	public int result;
	public int start;
	public int limit;
	public int total;
	public List<MyGroupData> data;
	public class MyGroupData{
		public String groupid;
		public String word_num;
		public String thumb;
		public String name;
	}
}
