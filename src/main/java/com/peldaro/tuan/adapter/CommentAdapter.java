/*
 * Lists message notifications. Each row shows the sender's avatar and nick, the time formatted as
 * "MM月dd日 HH:mm", the group name, and the message text split into three styled pieces around the
 * first "了" and the first ":". The record is stored on the row under a second, keyed tag, so the
 * click listener reads it back and goHuatiOrHuodong picks the target screen from moduleid. That
 * method passes the group id and the content id as extras whose names depend on the target. Row
 * views are recycled through a ViewHolder kept in the default tag.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoGetMessage;
import com.peldaro.tuan.ui.fans.CommentListActivity;
import com.peldaro.tuan.ui.fans.HuaTiContentActivity;
import com.peldaro.tuan.ui.fans.PuTongEventDetailActivity;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * This empty list is replaced by the constructor's argument before any use.
     */
    private List<InfoGetMessage.Data> data = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentAdapter(Context context, List<InfoGetMessage.Data> list) {
        this.context = context;
        this.data = list;
        layoutInflater = LayoutInflater
                .from(context);
        //布局异步加载图片的设置
        imageLoader = ImageLoader.getInstance();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();
    }

    /**
     * Keeps the caller's list reference itself and redraws the visible rows.
     */
    public void setSource(List<InfoGetMessage.Data> list) {
        this.data = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the message.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The child views are looked up once per inflated row and reused through the holder
            // afterwards.
            convertView = layoutInflater.inflate(R.layout.comment_item, parent, false);

            viewHolder.ivHeadview = (ImageView) convertView.findViewById(R.id.iv_huati_headview);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_huati_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_huati_content);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvContent_one = (TextView) convertView.findViewById(R.id.tv_huati_content_one);
            viewHolder.tvContent_two = (TextView) convertView.findViewById(R.id.tv_huati_content_two);
            viewHolder.tv_fromName = (TextView) convertView.findViewById(R.id.tv_fromName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final InfoGetMessage.Data message = data.get(position);
        imageLoader.displayImage(message.headface, viewHolder.ivHeadview,
                options);
        viewHolder.tvTitle.setText(message.nick);
        // createtime is passed to DataUtils.formatDate with a month-day and 24-hour time pattern.
        viewHolder.tvTime.setText(DataUtils.formatDate(message.createtime, "MM月dd日 HH:mm"));
        viewHolder.tv_fromName.setText(message.groupname);
        String all = message.con;

        try {

            // For "甲评论了话题:好", one is "甲评论了", two is "话题" and three is ":好", keeping the colon.
            // With no "了", indexOf returns -1, so one is empty and two starts at index 0. With no
            // ":", or a null con, an exception is thrown, the whole text goes into tvContent and the
            // other two are emptied.
            String one = all.substring(0, all.indexOf("了") + 1);
            String two = all.substring(all.indexOf("了") + 1, all.indexOf(":"));
            String three = all.substring(all.indexOf(":"), all.length());
            viewHolder.tvContent.setText(one);
            viewHolder.tvContent_one.setText(two);
            viewHolder.tvContent_two.setText(three);

        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.tvContent.setText(all);
            viewHolder.tvContent_one.setText("");
            viewHolder.tvContent_two.setText("");
        }
        // The keyed tag sits beside the holder stored in the default tag. Android requires such
        // keys to be resource ids, so the launcher drawable's id serves only as the key. Each bind
        // overwrites it, so a recycled row opens its current message.
        convertView.setTag(R.drawable.ic_launcher, message);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read from the clicked view's tag at click time, not captured when
                // the row was bound.
                goHuatiOrHuodong(v.getTag(R.drawable.ic_launcher));
            }
        });
        return convertView;
    }

    /**
     * moduleid "1" opens HuaTiContentActivity with the content id as "huatiid". "4" opens
     * CommentListActivity and "2" or "5" open PuTongEventDetailActivity, both with it as
     * "activityid". Each target also gets "groupid". Any other value starts nothing.
     */
    protected void goHuatiOrHuodong(Object object) {
        InfoGetMessage.Data message = (InfoGetMessage.Data) object;
        String moduleid = message.moduleid;
        String groupid = message.groupid;
        String contentid = message.contentid;

        if (moduleid.equals("1")) {
            //跳到话题详情
            Intent intent = new Intent(context, HuaTiContentActivity.class);
            intent.putExtra("groupid", groupid);
            intent.putExtra("huatiid", contentid);
            context.startActivity(intent);

        } else if (moduleid.equals("4")) {

            //跳到评论列表
            Intent intent = new Intent(context, CommentListActivity.class);
            intent.putExtra("activityid", contentid);
            intent.putExtra("groupid", groupid);
            context.startActivity(intent);

        } else if (moduleid.equals("2") || moduleid.equals("5")) {
            //普通活动,调到普通活动详情页
            Intent intent = new Intent(context, PuTongEventDetailActivity.class);
            intent.putExtra("activityid", contentid);
            intent.putExtra("groupid", groupid);
            context.startActivity(intent);
        }
    }


    /**
     * Holds one row's views: the avatar, nick, time, group name and the three text pieces of the
     * message.
     */
    private class ViewHolder {
        ImageView ivHeadview;
        TextView tvTitle, tvContent, tvTime, tvContent_one, tvContent_two, tv_fromName;

    }
}
