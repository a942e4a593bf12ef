/*
 * Lets the user type feedback and submit it through NetUtils.feedBack, with a progress text while
 * sending. The submit button rejects blank input with a toast; otherwise submitOption posts the
 * trimmed text. A result of 1 thanks the user and closes the screen, while any other result shows
 * a failure toast and leaves the text in place for another try.
 */
package com.peldaro.tuan.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 建议反馈:对本团粉的意见💓↑↑↑
 */
public class FeedbackActivity extends BaseUserCenterActivity implements View.OnClickListener {

	private Button btnBack; //左边关闭按钮
	private Button btnRight; //右边提交按钮
	private EditText etOption; //反馈文本框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		etOption = (EditText)findViewById(R.id.et_option);

		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * 提交反馈的意见
	 */
	private void submitOption(){
		final String option = etOption.getText().toString().trim();
		// Whitespace-only input trims to empty here and sends nothing, matching the check onClick
		// makes before calling this method.
		if(!StringUtils.isEmpty(option)){
			NetUtils.feedBack(option,new AbstractNetCallBack
					(this, true, "反馈中...", new SuccessListener() {
				@Override
				public void onSuccessDataBack(String url, String result) {
					//解析返回结果
					BaseBean baseBean = new BaseBean();
					Gson gson = new Gson();
					try {
						// If parsing throws, the freshly built BaseBean stays in place and its
						// default result decides the toast; a null from Gson, e.g. for an empty
						// body, skips both toasts.
						baseBean = gson.fromJson(result,BaseBean.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(baseBean !=null ){
						if (baseBean.result == 1) {
							DialogUtil.getInstance().makeToast(FeedbackActivity.this, "反馈成功！感谢你对我们的支持！");
							finish();
						} else {
							DialogUtil.getInstance().makeToast(FeedbackActivity.this, "反馈失败！");
						}
					}
				}
			}));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_right) {
			// Trimmed so that input made only of spaces is treated as empty and gets the prompt
			// instead of a request.
			if (etOption.getText().toString().trim().equals("")){
				DialogUtil.getInstance().makeToast(FeedbackActivity.this, "请输入反馈内容！");
			}else {
				submitOption();
			}
		}
	}
}
