/*
 * Binds a list of campaign records to list rows, recycling row views through a ViewHolder kept in
 * each view's tag. Each row shows the avatar through the shared ImageLoader with the round
 * options, plus the title, the group name and a start-time label. While the current time lies
 * inside a record's start–end window and its status is "1", the label becomes the highlighted "今天"
 * tag and a spinning icon runs the one RotateAnimation built in the constructor. Tapping a row
 * opens one of two detail screens chosen by the record's type, passing its group and activity ids,
 * and setSource swaps the backing list and refreshes.
 */
package com.peldaro.tuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoCampaign;
import com.peldaro.tuan.ui.fans.EventDetailActivity;
import com.peldaro.tuan.ui.fans.PuTongEventDetailActivity;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动列表适配器
 */
public class CampaignAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced outright by the constructor and by setSource, so getCount, getView and every click
     * read whichever list was set last.
     */
    private List<InfoCampaign.Data> data = new ArrayList<InfoCampaign.Data>();
    private LayoutInflater layoutInflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * One animation instance is shared by every row whose campaign is live, loaded once here
     * rather than on each bind.
     */
    private RotateAnimation animation;

    //构造方法
    public CampaignAdapter(Context context, List<InfoCampaign.Data> list) {
        this.context = context;
        this.data = list;
        layoutInflater = LayoutInflater.from(context);
        //布局异步加载图片的设置
        imageLoader = ImageLoader.getInstance();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();

        // The cast assumes the anim resource's root is a rotate. A 700 ms duration, a linear
        // interpolator and INFINITE repeats make it spin steadily without pausing until it is
        // cleared.
        animation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.update_loading_progressbar_anim);
        animation.setDuration(700);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        animation.setRepeatCount(Animation.INFINITE);
    }

    //更改数据源
    public void setSource(List<InfoCampaign.Data> list) {
        // Keeps the caller's list reference itself, with no copy, so later edits to that list show
        // only after another notifyDataSetChanged.
        this.data = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record, so callers that need the record must read
        // the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint({"NewApi", "SimpleDateFormat"})
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The row is inflated against parent but not attached, leaving the ListView to add it. The
        // holder caches the child lookups so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.campaign_list_item, parent, false);
            viewHolder.headFace = (RoundedImageView) convertView.findViewById(R.id.iv_headFace);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvFromName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.iv_rotate = (ImageView) convertView.findViewById(R.id.iv_rotate);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final InfoCampaign.Data dataBean = data.get(pos);

        imageLoader.displayImage(dataBean.headface, viewHolder.headFace, options);
        viewHolder.tvContent.setText(dataBean.title);

        try {
            viewHolder.tvFromName.setText(dataBean.groupname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the last row hides its divider: with 5 records, position 4 hides it and positions
        // 0–3 show it. The else branch is needed because a recycled view may have been the last
        // row before.
        if (pos + 1 == data.size()) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        //活动信息
        String dateStart = dataBean.starttime;
        String dateEnd = dataBean.endtime;
        Date dtS, dtE;
        Date dtN = new Date();//系统的当前时间

        // The times are Unix seconds held as strings, so multiplying by 1000 gives milliseconds:
        // "1500000000" becomes 1500000000000. If either string is null, empty or not numeric, both
        // dates end up null, even when the start parsed.
        try {
            dtS = new Date(Long.parseLong(dateStart) * 1000);// 活动开始时间
            dtE = new Date(Long.parseLong(dateEnd) * 1000);// 活动结束时间
        } catch (Exception e) {
            dtS = null;
            dtE = null;
            e.printStackTrace();
        }


        // A recycled row may still carry the spinning icon from an earlier record, so the icon is
        // stopped and hidden before the check below decides afresh.
        viewHolder.iv_rotate.clearAnimation();
        viewHolder.iv_rotate.setVisibility(View.GONE);

        //判断时间差
        if (dtS == null || dtE == null) {
            //时间格式错误
            viewHolder.tvTime.setText("");
            viewHolder.tvTime.setBackgroundColor(Color.TRANSPARENT);
        } else {

            viewHolder.tvTime.setText(DataUtils.timeFormattingForDate(dateStart));
            viewHolder.tvTime.setBackgroundColor(Color.TRANSPARENT);

            // Both bounds are inclusive, so a campaign counts as live from exactly its start
            // second through its end second, and its status must also equal "1".
            if (dtN.getTime() >= dtS.getTime()
                    && dtN.getTime() <= dtE.getTime()
                    && dataBean.status.equals("1")) {

                viewHolder.iv_rotate.startAnimation(animation);
                viewHolder.iv_rotate.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText("今天");
                viewHolder.tvTime.setBackground(context.getResources().getDrawable(R.drawable.today));
            }
        }

        //点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                if (data.get(pos).type.equals("1")) {
                    intent.setClass(context, EventDetailActivity.class);
                } else {
                    intent.setClass(context, PuTongEventDetailActivity.class);
                }

                String huodongId = data.get(pos).id;
                String groupid = data.get(pos).groupid;
                intent.putExtra("groupid", groupid);
                intent.putExtra("activityid", huodongId);
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    //Holder
    private class ViewHolder {
        RoundedImageView headFace;//头像
        TextView tvContent, tvTime, tvFromName;//内容、时间、系统来源
        View line;
        ImageView iv_rotate;
    }


}
