/*
 * Bundles a result code, a MyGroupDomain page, groupstatus text, an AdminGroupDomain and the int
 * issign.
 */
package com.peldaro.tuan.domain;

public class MineGroupDomain {
	public int result;// 1成功
	public MyGroupDomain mygroup;
	public String groupstatus;    //圈子管理  申请加入超市 状态
	public AdminGroupDomain admingroup;
	public int issign;
}
