/*
 * BaseBean response whose data is a plain list of integers.
 */
package com.peldaro.tuan.beans;

import java.util.List;

public class HuoDong extends BaseBean {

	public List<Integer> data;

}
