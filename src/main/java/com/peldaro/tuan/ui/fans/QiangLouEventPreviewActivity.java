/*
 * Shows a read-only preview of a floor-grab event, built entirely from the launching intent's
 * extras. Plain string extras are copied into text views, most with a fixed label in front. The
 * "floor" extra is split on '|' into one chip per piece in a flow layout. The "img" list is loaded
 * into a vertical strip. Back closes the screen, and the report label sends a report request
 * through NetUtils.
 */
package com.peldaro.tuan.ui.fans;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.view.CustomFlowLayout;

import java.util.ArrayList;

public class QiangLouEventPreviewActivity extends BaseActivity {
    private TextView mTvTitle;
    private ImageView mIbBack;
    private TextView mTvPreview;
    private TextView mTvStartTime;
    private TextView mTvDescribe;
    private TextView mTvRecontent;
    private TextView mTvFloor;
    private TextView mTvAuthor;
    private TextView mTvReport;
    private TextView mTvPrize;
    private LinearLayout mLlImg;
    private CustomFlowLayout mFlowLayout;

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvPreview = (TextView) findViewById(R.id.tv_yulanTitle);
        mTvStartTime = (TextView) findViewById(R.id.tv_startTime);
        mTvDescribe = (TextView) findViewById(R.id.tv_desciption);
        mTvRecontent = (TextView) findViewById(R.id.tv_qianglouhuifu);
        mTvFloor = (TextView) findViewById(R.id.tv_qiangzhongrenshu);
        mTvAuthor = (TextView) findViewById(R.id.tv_author);
        mTvReport = (TextView) findViewById(R.id.tv_jubao);
        mTvPrize = (TextView) findViewById(R.id.tv_jiangpin);
        mIbBack = (ImageView) findViewById(R.id.iv_back);
        mLlImg = (LinearLayout) findViewById(R.id.ll_img);
        mFlowLayout = (CustomFlowLayout) findViewById(R.id.cfl_event_detail);


        mTvTitle.setText("预览");

        // Each extra is read separately; a missing string extra comes back null, and the prefixed
        // views then show the label followed by "null".
        String title = getIntent().getStringExtra("title");
        String startTime = getIntent().getStringExtra("time");
        String miaoshu = getIntent().getStringExtra("miaoshu");
        String qianglouhuifu = getIntent().getStringExtra("qianglouhuifu");
        String qiangzhongrenshu = getIntent().getStringExtra("qiangzhongrenshu");
        String author = getIntent().getStringExtra("author");

        mTvPreview.setText(title);
        mTvStartTime.setText(startTime);
        mTvDescribe.setText(miaoshu);
        mTvRecontent.setText("抢楼回复内容：" + qianglouhuifu);
        mTvFloor.setText("抢中人数：" + qiangzhongrenshu);
        mTvPrize.setText("福利奖品：" + getIntent().getStringExtra("jiangpin"));
        mTvAuthor.setText("发布人：" + author);



        String floor = getIntent().getStringExtra("floor");

        // The pipe is escaped because split takes a regex, where a bare '|' matches the empty
        // string. For example, "1|5|10" yields three chips, and text with no pipe yields one.
        String[] floors = floor.split("\\|");//.split()参数为正则表达式


        for (int i = 0; i < floors.length; i++) {
            addFloor(floors[i]);
        }

        // The image list goes through addImages, which tolerates a null or empty list.
        ArrayList<String> imgStrings = getIntent().getStringArrayListExtra("img");
        addImages(imgStrings);
    }

    /**
     * 楼层数
     *
     * @param text
     */
    private void addFloor(String text) {
        // Each floor value gets its own freshly inflated layout, so every chip is an independent
        // view in mFlowLayout.
        View view = View.inflate(this, R.layout.layout_event_text, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_event_floor);
        tv.setText(text);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every chip gets a 5dp left and top margin, converted to pixels by dip2px, so chips in
        // the same row or column are spaced apart.
        params.setMargins(CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 5), 0, 0);
        mFlowLayout.addView(view, params);

    }

    @Override
    public int getLayoutId() {
        return R.layout.qianglou_event;
    }

    @Override
    public void setListener() {

        // Both views share this activity as listener, and onClick tells them apart by view id.
        mIbBack.setOnClickListener(this);
        mTvReport.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_jubao) {
            jubao();
        }
    }

    private void jubao() {
        // The report is sent with fixed arguments, and its response is handled by an
        // AbstractNetCallBack bound to this activity.
        NetUtils.juBao("3",
                "抢楼活动举报",
                "", new AbstractNetCallBack(QiangLouEventPreviewActivity.this));
    }

    /**
     * 显示图片
     *
     * @param imgStrings
     */
    private void addImages(ArrayList<String> imgStrings) {
        if (imgStrings == null || imgStrings.isEmpty()) {
            return;
        }

        for (int i = 0; i < imgStrings.size(); i++) {
            View view = View.inflate(this, R.layout.layout_event_image, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_event_fuli);

            String url = imgStrings.get(i);

            if (!url.startsWith("http")) {
                url = "file://" + url;
            }
            imageLoader.displayImage(url, iv, fangOptions);
            mLlImg.addView(view);
        }
    }
}
