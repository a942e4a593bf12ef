/*
 * Collects the server endpoint addresses as string constants, each built by appending a module
 * name and a fixed controller and action query to one shared base. Nothing here sends requests;
 * callers read a constant and add their own parameters. Because every field is a constant
 * expression, the Java compiler inlines its value into each class that uses it, so those classes
 * must be recompiled after a change here.
 */
package com.peldaro.tuan;

public interface ApiConstant {

	/**
	 * Ends with the module parameter left open, so each entry below starts with a module name; for
	 * example LOGIN_URL becomes this base followed by "member&c=api_2_6&a=login", selecting module
	 * member, controller api_2_6 and action login.
	 */
	public static final String BASE_URI = "https://v2.api.fanclub.example/index.php?m=";
	/**
	 * The controller segment api_2_6 is written out in every entry rather than in the base, so
	 * moving to another controller means editing each constant.
	 */
	public static final String APPINIT_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=app_init";// 初始化启动
	public static final String LOGIN_URL = BASE_URI
			+ "member&c=api_2_6&a=login";// 登录
	public static final String REGISTER_URL = BASE_URI
			+ "member&c=api_2_6&a=register";// 注册
	public static final String GROUPYUANLIST_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=grouplist";// 组织列表
	public static final String INITFANS_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=get_groupinfo";// 组织详情
	public static final String SEARCHSTART_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=search_stars";// 点击搜星
	public static final String UPDATEMEMBER_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=jurisdiction";// 获取权限
	public static final String UPDATEPIC_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=group_coverimg_edit";// 修改组织的详情页面图片
	public static final String UPDATETUANDATA_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=group_edit";// 修改组织相关数据
	/**
	 * Unlike the other topic entries, this one is served by the member module, through its
	 * get_topic_index action.
	 */
	public static final String MY_HUATI_LIST = BASE_URI
			+ "member&c=api_2_6&a=get_topic_index";
	public static final String GROUPALBUM_URL = BASE_URI
			+ "topic&c=api_2_6&a=groupalbum";// 组织相册
	public static final String ADDTUAN_URL = BASE_URI
			+ "fansorg&c=api_2_6&a=add_fans";// 加入粉丝
	public static final String EXIT_GROUP = BASE_URI
	 + "fansorg&c=api_2_6&a=leave_fans";// 退出组织
	public static final String BUILD_GROUP = BASE_URI
	 + "fansorg&c=api_2_6&a=add_group";// 创建组织
	public static final String USERSIGN_URL = BASE_URI + "fansorg&c=api_2_6&a=user_sign";// 组织签到
	public static final String MY_GROUP_URL = BASE_URI + "fansorg&c=api_2_6&a=mygroup";// 获取用户已加入的组织
	public static final String UPDATETOUXIANG_URL = BASE_URI + "member&c=api_2_6&a=edit_headface";// 用户个人中心编辑头像
	public static final String MY_COLLECTION_URL = BASE_URI + "member&c=api_2_6&a=collection_show";// 我的收藏
	public static final String MY_CAMPAIGN_URL = BASE_URI + "member&c=api_2_6&a=activity_show";// 我的活动
	public static final String MY_PASSWORD_URL = BASE_URI + "member&c=api_2_6&a=modify_password";// 用户修改密码
	/**
	 * This and DUIHUAN_SMS are the only endpoints under the mobile module, with actions member_sms
	 * and exchangesms.
	 */
	public static final String SMS_URL = BASE_URI + "mobile&c=api_2_6&a=member_sms";// 短信通信接口
	public static final String MY_OPTION_URL = BASE_URI + "topic&c=api_2_6&a=report";// 个人报道（爆料）
	public static final String SHOUCANG_URL = BASE_URI + "member&c=api_2_6&a=add_collection";// 收藏接口
	public static final String DELETE_COLLECTION = BASE_URI + "member&c=api_2_6&a=del_collection";// 删除收藏
	public static final String MODIFY_INDVIDUAL_URL = BASE_URI + "member&c=api_2_6&a=edit_info";// 修改用户个人信息（性别，生日，昵称）
	public static final String LAUNCHINFO_URL = BASE_URI + "fansorg&c=api_2_6&a=launchinfo";// 获取发布的信息

	public static final String SENDTOPIC_URL = BASE_URI + "topic&c=api_2_6&a=add_topic";// 发布话题

	/**
	 * Uploads go to the topic module's upimg action, a different endpoint from the member-side
	 * avatar edit in UPDATETOUXIANG_URL.
	 */
	public static final String UPDATETUANTOUXIANG_URL = BASE_URI + "topic&c=api_2_6&a=upimg";// 上传头像
	public static final String  MESSAGE_URL = BASE_URI + "fansorg&c=api_2_6&a=get_member_msg";// 获取信息
	public static final String  SEARCHLIST_URL = BASE_URI + "fansorg&c=api_2_6&a=fans_search";// 找粉丝接口
	public static final String  FANSLIST_URL = BASE_URI + "fansorg&c=api_2_6&a=fanslist";// 粉丝列表接口


	public static final String HOTSEARCH_URL = BASE_URI + "fansorg&c=api_2_6&a=hot_search";// 热门搜索
	public static final String  HUATI_URL = BASE_URI + "topic&c=api_2_6&a=topiclist";// 话题列表
	public static final String  HUATICONTENT_URL = BASE_URI + "topic&c=api_2_6&a=topicdetail";// 话题详情
	public static final String  CHECKREPORT_URL = BASE_URI + "fansorg&c=api_2_6&a=check_report";// 审核
	public static final String  TUANPIC_URL = BASE_URI + "topic&c=api_2_6&a=albumnums";// 组织更新图片个数
	public static final String  DELETEHUATI_URL = BASE_URI + "topic&c=api_2_6&a=del_topic";// 删除话题
	public static final String  DELETEPIC_URL = BASE_URI + "topic&c=api_2_6&a=del_photo";// 删除图片
	public static final String  SHARE_EVENT_URL = BASE_URI + "member&c=api_2_6&a=add_activity_share";// 转发活动接口
	public static final String  PRAISE_URL = BASE_URI + "topic&c=api_2_6&a=praise";// 点击赞接口
	public static final String  ADDCOMMENT_URL = BASE_URI + "comment&c=api_2_6&a=add_comment";// 添加评论
	public static final String  COMMENTLIST_URL = BASE_URI + "comment&c=api_2_6&a=commentlist";// 评论列表接口
	public static final String  DELETCOMMENT_URL = BASE_URI + "comment&c=api_2_6&a=del";// 删除评论接口
	public static final String  REPLYCOMMENT_URL = BASE_URI + "comment&c=api_2_6&a=add_reply";// 回复评论接口
	public static final String  ZHIDINGHUATI_URL = BASE_URI + "topic&c=api_2_6&a=stick";// 置顶话题

	public static final String  QUXIAOZHIDING_URL = BASE_URI + "topic&c=api_2_6&a=cancel_stick";// 取消置顶话题
	public static final String  LAUNCHEVENT_URL = BASE_URI + "activity&c=api_2_6&a=add_activity";// 发起活动
	public static final String  GETACTIVITYINDEX_URL = BASE_URI + "activity&c=api_2_6&a=get_activity_index";// 获取活动列表
	public static final String  ACTIVITYONE_URL = BASE_URI + "activity&c=api_2_6&a=get_activity_one";// 获取活动详情
	public static final String  BAOMINGSMS_URL = BASE_URI + "activity&c=api_2_6&a=addsignup";// 活动报名
	public static final String  DUIHUAN_SMS = BASE_URI + "mobile&c=api_2_6&a=exchangesms";// 兑换短信接口
	public static final String  SuiJiLouCeng_URL = BASE_URI + "activity&c=api_2_6&a=rand_floor";// 随机楼层
	public static final String  CALL_BACK = BASE_URI + "member&c=api_2_6&a=callback";// 回调
	public static final String  SENDWINMSG_URL = BASE_URI + "activity&c=api_2_6&a=send_award";// 发送中奖消息
	public static final String  WINNER_URL = BASE_URI + "activity&c=api_2_6&a=get_activity_award";// 单个活动参与中奖列表
	/**
	 * Points at the activity module's get_roll action; the shape of its response is decided by the
	 * server, not here.
	 */
	public static final String  GETNUMSMENU_URL = BASE_URI + "activity&c=api_2_6&a=get_roll";
	/**
	 * The action value is sent exactly as written, so it must keep the server's spelling.
	 */
	public static final String  JOIN_URL = BASE_URI + "activity&c=api_2_6&a=jion_activity_add";// 参加活动
	public static final String  ACTIVITYCLOSE_URL = BASE_URI + "activity&c=api_2_6&a=activity_close";// 关闭活动
	public static final String  ACTIVITYSTICK_URL = BASE_URI + "activity&c=api_2_6&a=activity_stick";// 活动置顶
	/**
	 * MESSAGE_LIST, UNREAD_MSG, MESSAGE_DETAIL and READ_MSG form the message group in the member
	 * module; all but MESSAGE_DETAIL are complete as written.
	 */
	public static final String  MESSAGE_LIST = BASE_URI + "member&c=api_2_6&a=message_show";//消息列表
	public static final String  UNREAD_MSG = BASE_URI + "member&c=api_2_6&a=message_read_show";// 未读消息
	/**
	 * The only entry ending in an open parameter, messageid=, so the caller must append the
	 * message id, for example 42 giving ...&messageid=42, before requesting.
	 */
	public static final String  MESSAGE_DETAIL = BASE_URI + "member&c=api_2_6&a=message_detail&messageid=";// 消息详情
	public static final String  READ_MSG = BASE_URI + "member&c=api_2_6&a=message_is_read";// 阅读消息后发送此接口清除未读消息
	public static final String  ADDRESS_AEPLY_URL = BASE_URI + "member&c=api_2_6&a=message_address";// 填写收货地址
	/**
	 * FORGET_PASSWORD and UPDATE_PASSWORD are separate member actions; MY_PASSWORD_URL above uses
	 * a third one, modify_password.
	 */
	public static final String  FORGET_PASSWORD = BASE_URI + "member&c=api_2_6&a=forget_password";// 忘记密码接口
	public static final String  UPDATE_PASSWORD = BASE_URI + "member&c=api_2_6&a=update_password";// 验证码获取密码


}
