/*
 * Shows collected items in one row layout that holds two alternative blocks and switches between
 * them per record by reltype. A reltype of 1 shows the topic block with its reply count, nick,
 * group name, avatar and an image grid fed by a fresh HuatiGridViewAdapter. Any other value shows
 * the activity block with its own avatar and group name. Row views are recycled through a
 * ViewHolder in the view tag, images load through the shared ImageLoader with the round options,
 * and creation times are formatted by DataUtils.getYMD. setSource replaces the list and refreshes.
 */
package com.peldaro.tuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoCollection;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.NoFocusGridview;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {


    /**
     * Has no default value, so getCount needs the constructor or setSource to have supplied a
     * non-null list first.
     */
    private List<InfoCollection.Data> data;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private Context context;
    private DisplayImageOptions options;

    public CollectionAdapter(Context context, List<InfoCollection.Data> list) {
        this.context = context;
        this.data = list;
        layoutInflater = LayoutInflater.from(context);
        //布局异步加载图片的设置
        imageLoader = ImageLoader.getInstance();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();
    }

    /**
     * Stores the caller's list reference itself and redraws the visible rows.
     */
    public void setSource(List<InfoCollection.Data> list) {
        this.data = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Views of both blocks are looked up once for every new row, whatever type it first
            // shows, because a recycled row may later show the other type.
            convertView = layoutInflater.inflate(R.layout.collection_list_item, parent, false);
            //活动
            holder.llHuodong = (RelativeLayout) convertView.findViewById(R.id.ll_huodong);
            holder.tvHuodongTime = (TextView) convertView.findViewById(R.id.tv_huodong_time);
            holder.tvHuodongTitle = (TextView) convertView.findViewById(R.id.tv_huodong_title);
            holder.tvHuodongContent = (TextView) convertView.findViewById(R.id.tv_huodong_content);
            holder.tv_huati_nick = (TextView) convertView.findViewById(R.id.tv_huati_nick);
            holder.ivhuodongheadview = (ImageView) convertView.findViewById(R.id.iv_huodong_headview);

            //话题
            holder.llHuati = (RelativeLayout) convertView.findViewById(R.id.ll_huati);
            holder.tvHuatiTime = (TextView) convertView.findViewById(R.id.tv_huati_time);
            holder.tvHuatiMessage = (TextView) convertView.findViewById(R.id.tv_huati_message);
            holder.tvHuatiTitle = (TextView) convertView.findViewById(R.id.tv_huati_title);
            holder.tvHuatiContent = (TextView) convertView.findViewById(R.id.tv_huati_content);
            holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            holder.ivHuatiHeadview = (RoundedImageView) convertView.findViewById(R.id.iv_huati_headview);
            holder.gvHuotiImg = (NoFocusGridview) convertView.findViewById(R.id.gv_huoti_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InfoCollection.Data dataBean = data.get(position);
        // Each branch sets the visibility of both blocks, since a recycled row may last have shown
        // the other type with the other block visible.
        if (dataBean.reltype == 1) {//话题
            holder.llHuodong.setVisibility(View.GONE);
            holder.llHuati.setVisibility(View.VISIBLE);
            holder.tvHuatiTime.setText(DataUtils.getYMD(dataBean.createtime));
            holder.tvHuatiMessage.setText(dataBean.replynums);
            holder.tvHuatiTitle.setText(dataBean.title);
            holder.tvHuatiContent.setText(dataBean.content);
            holder.tv_huati_nick.setText(dataBean.nick);
            holder.tv_name.setText(dataBean.groupname);
            imageLoader.displayImage(dataBean.headface, holder.ivHuatiHeadview, options);
            // A new image list and grid adapter are built on every bind. A null or empty urlall
            // leaves the list empty, so the grid shows no cells instead of keeping a previous
            // record's images.
            List<String> imgs = new ArrayList<String>();
            List<InfoCollection.Urlall> urlall = dataBean.urlall;
            if (urlall == null || urlall.isEmpty()) {
            } else {
                // Copies only the url field of each entry, in order, so grid cell i shows
                // urlall[i].
                for (int i = 0; i < urlall.size(); i++) {
                    imgs.add(urlall.get(i).url);
                }
            }
            HuatiGridViewAdapter huatiGridViewAdapter = new HuatiGridViewAdapter(context, imgs);
            holder.gvHuotiImg.setAdapter(huatiGridViewAdapter);
        } else {                                //活动
            // Only activity fields are set here. The topic block's views keep stale values but
            // stay hidden.
            holder.llHuodong.setVisibility(View.VISIBLE);
            holder.llHuati.setVisibility(View.GONE);
            holder.tvHuodongTime.setText(DataUtils.getYMD(dataBean.createtime));
            holder.tvHuodongTitle.setText(dataBean.title);
            holder.tvHuodongContent.setText(dataBean.content);
            // Uses the overload with a loading listener argument, passing null so no listener is
            // attached.
            imageLoader.displayImage(dataBean.headface, holder.ivhuodongheadview, options, null);
            holder.tv_from.setText(dataBean.groupname);

        }
        return convertView;
    }


    /**
     * Holds the views of both blocks, since any recycled row may show either one.
     */
    private class ViewHolder {
        RelativeLayout llHuodong, llHuati;
        TextView tvHuodongTime, tvHuodongTitle, tvHuodongContent, tv_huati_nick;
        ImageView ivhuodongheadview;

        TextView tvHuatiTime, tvHuatiMessage, tvHuatiTitle, tvHuatiContent, tv_from, tv_name;
        NoFocusGridview gvHuotiImg;
        RoundedImageView ivHuatiHeadview;
    }


}
