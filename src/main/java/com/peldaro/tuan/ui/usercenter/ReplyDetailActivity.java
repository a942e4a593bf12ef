/*
 * Shows one system message passed in the intent extra "DATA" as an `InfoSystemMsg.Data`. Messages
 * of type "4" fill the detail layout, including the sender's profile; any other type fills the
 * compact layout. For those other types it also reads the shared `ConstantValues.GROUP_STATUS`
 * flag and, on a match, clears it and may send a broadcast.
 */
package com.peldaro.tuan.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoSystemMsg;
import com.peldaro.tuan.utils.DataUtils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class ReplyDetailActivity extends Activity implements
        View.OnClickListener {
	/**
	 * Two sets of views, one for each layout; only the container that matches the message type is
	 * made visible.
	 */
	private TextView tv_title,tv_time,tv_nick,tv_group,tv_from_nick,tv_phone,tv_address,tv_sex,tv_name,tv_age,tv_content;
    private TextView tv_title_scan,tv_time_scan,tv_nick_scan,tv_content_scan;
    private LinearLayout ll_type_detail;
    private RelativeLayout rl_type_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_detail);
        tv_content = (TextView)findViewById(R.id.tv_content);
        tv_title= (TextView)findViewById(R.id.tv_xiaotitle);
        tv_title_scan= (TextView)findViewById(R.id.tv_xiaotitle_scan);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_time_scan = (TextView)findViewById(R.id.tv_time_scan);
        tv_content_scan = (TextView)findViewById(R.id.tv_content_scan);
        tv_nick_scan = (TextView)findViewById(R.id.tv_nick_scan);
        tv_nick = (TextView)findViewById(R.id.tv_nick);
        tv_group = (TextView)findViewById(R.id.tv_group);
        tv_from_nick = (TextView)findViewById(R.id.tv_from_nick);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_age = (TextView)findViewById(R.id.tv_age);
        ll_type_detail = (LinearLayout)findViewById(R.id.ll_type_detail);
        rl_type_scan = (RelativeLayout)findViewById(R.id.rl_type_scan);

        ((TextView) findViewById(R.id.tv_title)).setText("\u6d88\u606f\u8be6\u60c5");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // The caller must put a serializable `InfoSystemMsg.Data` under "DATA"; with no extras,
        // `bundle` is null and this call throws.
        Serializable serializable = bundle.getSerializable("DATA");
        InfoSystemMsg.Data data = (InfoSystemMsg.Data)serializable;

        // `type` must be non-null, or `equals` throws.
        if(data.type.equals("4")){
            tv_content.setText(data.con);
            tv_title.setText(data.title);
            tv_nick.setText(data.from_nick);
            // `createtime` is shown only as year-month-day, formatted by `DataUtils.formatDate`.
            String createTimeStr = DataUtils.formatDate(data.createtime, "yyyy-MM-dd");
            tv_time.setText(createTimeStr);
            tv_content.setTextColor(getResources().getColor(R.color.orange));

            InfoSystemMsg.Userdetail user = data.userdetail;
            // `userdetail` is optional; without it the profile views keep their layout text.
            if(user!=null){
                tv_from_nick.setText(user.nick);
                tv_group.setText(user.groupname);
                tv_name.setText(user.name);
                tv_age.setText(user.age);
                tv_sex.setText(user.gender);
                tv_phone.setText(user.tel);
                tv_address.setText(user.address);
            }
            ll_type_detail.setVisibility(View.VISIBLE);
        } else {
            tv_content_scan.setText(data.con);
            tv_title_scan.setText(data.title);
            tv_nick_scan.setText(data.from_nick);
            String createTimeStr = DataUtils.formatDate(data.createtime, "yyyy-MM-dd");
            tv_time_scan.setText(createTimeStr);
            rl_type_scan.setVisibility(View.VISIBLE);

            // Acts only while the shared flag is "1" and the title contains the given marker; the
            // flag is set to "0" first, so only the first matching message acts. If the content
            // also contains the second marker, the action
            // `com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE` is broadcast; `con` must be non-null for
            // that check.
            if(StringUtils.isNotEmpty(ConstantValues.GROUP_STATUS) && ConstantValues.GROUP_STATUS.equals("1")){ //申请加入小组
                if(StringUtils.isNotEmpty(data.title) && data.title.contains("\u7533\u8bf7")){
                    ConstantValues.GROUP_STATUS = "0";
                    if(data.con.contains("\u901a\u8fc7")){
                        Intent intent = new Intent();
                        intent.setAction("com.peldaro.tuan.RECEIVER_HEADFACE_CHANGE");
                        sendBroadcast(intent); //发送广播
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered as a click source; tapping it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back: // 返回键
                finish();
                break;

        }
    }

}
