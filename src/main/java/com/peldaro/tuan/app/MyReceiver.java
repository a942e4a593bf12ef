/*
 * Handles JPush broadcasts. It saves a newly issued registration id, and when a notification is
 * opened it builds a token from device details and the message id, then opens it in
 * WebViewActivity.
 */
package com.peldaro.tuan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.domain.SecDataDomain;
import com.peldaro.tuan.ui.usercenter.WebViewActivity;
import com.peldaro.tuan.utils.XXTEA;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String msgid = "";
		// Any msgid in the extra JSON is collected first for the opened-notification branch.
		// optString leaves it empty when the key is absent.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				String json = bundle.getString(key);
				try {
					JSONObject json_data = new JSONObject(json);
					msgid = json_data.optString("msgid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// Kept in both the static field and preferences, so AppContext can reload it at
			// startup and restore it after Logout.
			AppContext.registrationID = regId;
			AppContext appcontext = ((AppContext) context.getApplicationContext());
			appcontext.saveInfo("registrationId", regId);
		}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			Intent intent_url = new Intent(context,WebViewActivity.class);
			SecDataDomain dataDomain = new SecDataDomain(GobalValues.imei, "2222", new Date().getTime()+"", GobalValues.language, GobalValues.version, GobalValues.appversion, GobalValues.model, GobalValues.imsi, "android", "", AppContext.memberId+"", "1", "peldaro");
			// The msgid is appended after SecDataDomain's text, and the whole string passes
			// through XXTEA.encrypt into the token parameter.
			String urldata = dataDomain.toString() + "&msgid=" + msgid;
			String url = "https://api.app.example/buy_ticket.php?token="+XXTEA.encrypt(urldata);
			intent_url.putExtra("URL", url);
			intent_url.putExtra("TITLE","消息详情");
			// NEW_TASK is required because a receiver's context is not an activity.
			intent_url.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent_url);
		}
	}
}
