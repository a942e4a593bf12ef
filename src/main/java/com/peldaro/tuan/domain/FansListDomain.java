/*
 * Holds one page of fan entries with its paging numbers (start, limit, total, count) and a result
 * code. Both levels print their fields through toString.
 */
package com.peldaro.tuan.domain;

import java.util.List;

public class FansListDomain {
	public int result;// 1 成功
	public int start;
	public int limit;
	public int total;
	public int count;
	public List<FansListData> data;
	
	/**
	 * Static nested class, so entries can be created without an enclosing FansListDomain.
	 */
	public static class FansListData {
		public String id;
		public String name;
		public String bgcover;
		public String activity;
		public String score;// 活跃度
		public String info;
		@Override
		public String toString() {
			return "FansListData [id=" + id + ", name=" + name + ", bgcover="
					+ bgcover + ", activity=" + activity + ", score=" + score
					+ ", info=" + info + "]";
		}
	}

	/**
	 * The data list prints through List.toString, which calls each FansListData.toString in turn.
	 */
	@Override
	public String toString() {
		return "FansListDomain [result=" + result + ", start=" + start
				+ ", limit=" + limit + ", total=" + total + ", count=" + count
				+ ", data=" + data + "]";
	}
}
