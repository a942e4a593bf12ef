/*
 * Builds the POST requests for the app's backend actions. Every public method starts from
 * setSecDataToParams, which packs device and session values into one encrypted _secdata field, and
 * then adds its own form fields. It stores the endpoint URL and the parameters on the caller's
 * AbstractNetCallBack and hands that callback to NetUtils_FansTuan.doPost, which sends the request
 * and uses the same callback to handle the response. setUrl and setParams must therefore run
 * before doPost reads them. The shared values AppContext.memberId, the GobalValues fields and
 * appid are only read here. juBao adds a preference mark and a confirmation dialog before it sends
 * a report.
 */
package com.peldaro.tuan.utils;

import android.content.Context;

import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.SecDataDomain;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 网络数据请求工具类
 * 
 */
public class NetUtils {
	/**
	 * Application id sent as appid by several requests and inside the encrypted block;
	 * internalJuBao and shouCang put the literal "1" instead, so changing this field does not
	 * change what those two send.
	 */
	private static String appid = "1";
	
	/**
	 * memberId is read and turned into text when this method runs, not when the callback was
	 * built.
	 */
	public static void getAppInitData(AbstractNetCallBack netCallBack){
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();
		params.put("memberid", Integer.toString(AppContext.memberId));
		netCallBack.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=app_init").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(netCallBack);
	}
	
	/**
	 * Page size is fixed at 10 through limit; start and order go out as decimal strings, e.g.
	 * start 20 and order 1 become "20" and "1".
	 */
	public static void getFansListData(int start,int order,AbstractNetCallBack callBackListener) {
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();

		params.put("start", Integer.toString(start));
		params.put("limit", "10");
		params.put("order", Integer.toString(order));
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=fanslist").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Sends only the encrypted _secdata block, with no fields of its own.
	 */
	public static void getHotSearchData(AbstractNetCallBack callBackListener) {
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=hot_search").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Here the offset is named startnum rather than start, starid is fixed at "0" and limit is
	 * again 10.
	 */
	public static void getSearchListData(int start, String searchStr,AbstractNetCallBack callBackListener) {
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();

		params.put("search", searchStr);
		params.put("starid", "0");
		params.put("startnum", Integer.toString(start));
		params.put("limit", "10");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=fans_search").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	/**
	 * The search text goes out under the name name, with no paging fields.
	 */
	public static void getSearchStartData(String searchStr,AbstractNetCallBack callBackListener) {
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();

		params.put("name", searchStr);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=search_stars").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Only memberid is added to the common block.
	 */
	public static void getUserSignData(AbstractNetCallBack callBackListener){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("memberid",Integer.toString(AppContext.memberId));
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=user_sign").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
		
	}
	

	/**
	 * Same field set as getUserSignData, sent to a different action.
	 */
	public static void getCheckReportData(AbstractNetCallBack callBackListener) {
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("memberid",Integer.toString(AppContext.memberId));
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=check_report").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	
	/**
	 * groupid is passed through as given; paging works as in getFansListData, with 10 items per
	 * request.
	 */
	public static void getActivityIndexData(String groupid, int start,AbstractNetCallBack callBackListener) {
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();

		params.put("groupid", groupid);
		params.put("start", Integer.toString(start));
		params.put("limit", "10");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=get_activity_index").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Sends the fixed type "1" and appid to the add_activity action.
	 */
	public static void getLaunchinfoData(AbstractNetCallBack callBackListener) {
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();
		params.put("type", "1");
		params.put("appid",appid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=add_activity").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	/**
	 * Fetches a single item by groupid and activityid, with no paging fields.
	 */
	public static void getActivityOneData(String groupid,String activityId,AbstractNetCallBack netCallBack) {
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();

		params.put("groupid", groupid);
		params.put("activityid", activityId);
		netCallBack.setUrl("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=get_activity_one").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(netCallBack);
	}
	
	
	/**
	 * moduleid must be non-null, because equals is called on it before anything is sent.
	 */
	public static void getCommentListData(int start,String moduleid,String groupid,String activityId,String type,AbstractNetCallBack callBackListener,String lastCommentId){
		// 创建一个参数集合

		RequestParams params = NetUtils.setSecDataToParams();

		params.put("moduleid", moduleid);
		params.put("appid",appid);
		params.put("groupid", groupid);
		// For moduleid "4" the groupid doubles as contentid and activityId is ignored; any other
		// moduleid sends activityId.
		if (moduleid.equals("4")) {
			params.put("contentid", groupid);
		}else{
			params.put("contentid", activityId);
		}
		// lastid is added only for a non-empty lastCommentId, so both null and "" leave it out.
		if (StringUtils.isNotEmpty(lastCommentId)) {
			params.put("lastid", lastCommentId);
		}
		params.put("type", type);
		params.put("start", Integer.toString(start));
		// Loading display is switched off on the callback, unlike juBao, which switches it on.
		callBackListener.setShowLoading(false).setUrl("http://v2.api.fanstuan.example/index.php?m=comment&c=api_2_6&a=commentlist").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * context is used only to reach AppContext, which supplies the nick and headface login values
	 * sent with the comment.
	 */
	public static void getAddCommentData(String type,String recontent,String tomemberid,String content,String groupid,String contentid,String moduleid,Context context,AbstractNetCallBack callBackListener){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();

		// The cast throws ClassCastException unless context.getApplicationContext() is an
		// AppContext.
		AppContext app = (AppContext) context.getApplicationContext();
		
		params.put("groupid", groupid);
		// The same contentid rule as in getCommentListData: moduleid "4" sends groupid, any other
		// value sends contentid, and a null moduleid throws.
		if (moduleid.equals("4")) {
			params.put("contentid", groupid);
		}else{
			params.put("contentid", contentid);
		}
		
		params.put("type", type);
		params.put("tomemberid", tomemberid);
		params.put("recontent", recontent);
		params.put("moduleid", moduleid);
		// Concatenating with "" gives the decimal text, e.g. memberId 123 becomes "123".
		params.put("memberid", AppContext.memberId+"");
		params.put("username", app.getLoginInfo("nick"));
		params.put("headface", app.getLoginInfo("headface"));
		params.put("content", content);
		params.put("appid", appid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=comment&c=api_2_6&a=add_comment").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	public static void getActivityManageData(String groupid,String activityid,String value,AbstractNetCallBack callBackListener){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		
		params.put("groupid", groupid);
		params.put("activityid", activityid);
		params.put("memberid", AppContext.memberId+"");
		// value is forwarded unchanged to the activity_stick action.
		params.put("value", value);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_stick").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	public static void getActivityCloseData(String activityid,AbstractNetCallBack netCallBack){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		
		params.put("activityid", activityid);
		params.put("memberid", AppContext.memberId+"");
		netCallBack.setUrl("http://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=activity_close").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(netCallBack);
	}
	
	/**
	 * Sends the comment id together with the current member id.
	 */
	public static void getPraiseData(String commentid,AbstractNetCallBack callBackListener){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		
		params.put("commentid", commentid);
		params.put("memberid", AppContext.memberId+"");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=topic&c=api_2_6&a=praise").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}

	public static void getGroupMessageNum(String data,AbstractNetCallBack callBackListener){
		// 创建一个参数集合
		RequestParams params = NetUtils.setSecDataToParams();
		
		// data is forwarded as the single field data, with no parsing here.
		params.put("data", data);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=fansorg&c=api_2_6&a=get_member_msg").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}

	
	public static void feedBack(String content, AbstractNetCallBack callBackListener){
		// Goes straight to internalJuBao with type "5" and an empty contentid, so no contentid
		// field is sent, and no preference check or dialog runs.
		internalJuBao("5", content, "", callBackListener);
	}
	
	
	public static void juBao(final String type, final String content, final String contentid, final AbstractNetCallBack callBackListener){
		// The mark key joins type and contentid, e.g. type "2" and contentid "88" give "T2ID88";
		// any non-empty stored value means a report was already accepted, and only a toast is
		// shown.
		String value = PreferencesManager.getInstance().getConfigValue("T" + type  + "ID" + contentid);
		if(!StringUtils.isEmpty(value))
			DialogUtil.getInstance().makeToast(callBackListener.getContext(), "已经举报过了~");
		else{
			// The success listener stores the mark only when the server's result is 1, so a
			// rejected report can be tried again; the server's errmsg is toasted in both cases.
			callBackListener.setSuccessListener(new SuccessListener() {
				
				@Override
				public void onSuccessDataBack(String url, String result){
					BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
					// A result that GsonUtils cannot turn into a BaseBean shows nothing and stores
					// no mark.
					if(baseBean != null){
						if(baseBean.result == 1)
							PreferencesManager.getInstance().setConfigValue("T" + type  + "ID" + contentid, "1");
						DialogUtil.getInstance().makeToast(callBackListener.getContext(), baseBean.errmsg);
					}
				}
			}).setShowLoading(true).setLoadingMessage("举报中...");
			// The request is sent only from the dialog's onEdit, with the type, content and
			// contentid given to juBao.
			DialogUtil.getInstance().showJubaoDialog(callBackListener.getContext(), new DialogUtil.OnEditListener() {
				
				@Override
				public void onEdit(String key, String info) {
					internalJuBao(type, content, contentid, callBackListener);
				}
			});
		}
	}

	/**
	 * Shared sender for juBao and feedBack; appid is always the literal "1" here.
	 */
	private static void internalJuBao(String type, String content, String contentid, AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		params.put("type", type);
		params.put("appid", "1");
		params.put("content", content);
		// contentid is added only when non-empty, so the feedback path sends none.
		if(StringUtils.isNotEmpty(contentid))
			params.put("contentid", contentid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=topic&c=api_2_6&a=report").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Adds a collection entry for the current member; appid is the literal "1".
	 */
	public static void shouCang(String type,String contentid,AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		params.put("type", type);
		params.put("memberid", AppContext.memberId+"");
		params.put("contentid", contentid);
		params.put("appid", "1");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=add_collection").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Sends only type and contentid on top of the common block.
	 */
	public static void deleteCollection(String type,String contentid,AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		params.put("type", type);
		params.put("contentid", contentid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=del_collection").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * Records a share of the given activity id.
	 */
	public static void shareEvent(String activityid,AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		params.put("activityid", activityid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=add_activity_share").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	public static void deletePhoto(String groupid,String photoid,AbstractNetCallBack callBackListener)
	{
		RequestParams params = setSecDataToParams();
		params.put("groupid", groupid);
		params.put("photoid", photoid);
		// type is fixed at "2" for every photo deletion.
		params.put("type", "2");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=topic&c=api_2_6&a=del_photo").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	public static void readMessage(String contentid,AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		// The contentid argument is sent under the name messageid.
		params.put("messageid", contentid);
		params.put("appid", appid);
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=member&c=api_2_6&a=message_is_read").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * smsnums is forwarded as text, along with groupid and the member id.
	 */
	public static void duihuanSms(String groupid,String smsnums,AbstractNetCallBack callBackListener){
		RequestParams params = setSecDataToParams();
		params.put("groupid", groupid);
		params.put("smsnums", smsnums);
		params.put("memberid", AppContext.memberId+"");
		callBackListener.setUrl("http://v2.api.fanstuan.example/index.php?m=mobile&c=api_2_6&a=exchangesms").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	public static void baoMing(AbstractNetCallBack callBackListener,String activityId,String gender,String nick,String mobile,String email){
		RequestParams params = setSecDataToParams();
		params.put("activityid", activityId);
		params.put("gender", gender);
		params.put("nick", nick);
		params.put("mobile", mobile);
		params.put("email", email);
		
		// This is the only request in this class that uses https.
		callBackListener.setUrl("https://v2.api.fanstuan.example/index.php?m=activity&c=api_2_6&a=jion_activity_add").setParams(params);
		NetUtils_FansTuan.getInstance().doPost(callBackListener);
	}
	
	/**
	 * 将基本数据转化成加密串，放入参数集合
	 * @return
	 */
	public static RequestParams setSecDataToParams(){
		RequestParams params = new RequestParams();
		// Built fresh on each call from the GobalValues device fields, the current time in
		// milliseconds as a decimal string, the fixed "2222", "android", an empty string, memberId
		// and appid; GobalValues.model is passed twice. The timestamp makes each call's block
		// different.
		SecDataDomain secDataDomain = new SecDataDomain(GobalValues.imei, "2222", new Date().getTime()+"", GobalValues.language, GobalValues.version, GobalValues.appversion, GobalValues.model, GobalValues.imsi, "android", "", AppContext.memberId+"",appid,GobalValues.model);
		
		// The string from SecDataDomain.toString() is passed to XXTEA.encrypt and stored as
		// _secdata, so its layout is set by that toString; callers add their own fields to the
		// returned params.
		params.put("_secdata", XXTEA.encrypt(secDataDomain.toString()));	
		return params;
	}

	
}
