package com.peldaro.tuan.domain;

import java.util.List;

/**
 * Maps star ids to star names for recommendations.
 */
public class RecommendDomain {
	public int result;
	public List<RecommendData> data;

	public class RecommendData {
		public String starid;
		public String starname;

	}
}
