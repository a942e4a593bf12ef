/*
 * Launch response: a result code and one LaunchAppData carrying the version, urls, a launch image
 * and int values named baidu, tencent, sina and wechat.
 */
package com.peldaro.tuan.domain;

public class LaunchAppDomain {
	public int result;
	public LaunchAppData data;
	public class  LaunchAppData{
		public String updatetime;
		public String type;
		public String appid;
		public String share_domain;
		public String url;
		public int baidu;
		public int tencent;
		public int sina;
		public String launchimageurl;
		public int wechat;
		public String version;
		
	}
}
