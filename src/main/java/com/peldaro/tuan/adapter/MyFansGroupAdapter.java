/*
 * Turns each InfoMyGroup.Data of the inherited list into a row showing the group's cover and name.
 * Recycled rows are reused through a ViewHolder kept in the view's tag. The image loader and
 * display options are fetched from the NetUtils_FansTuan singleton once per adapter. Every cover
 * is loaded through that loader with the same square options.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoMyGroup;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * My粉团: the groups the member has joined, each row with the group's cover and name.
 */
public class MyFansGroupAdapter extends FansBaseAdapter<InfoMyGroup.Data> {
    private ImageLoader imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
    private DisplayImageOptions options = NetUtils_FansTuan.getInstance().getFangOptions();

    public MyFansGroupAdapter(Context ct, List<InfoMyGroup.Data> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated against parent without being attached to it, so the list can lay
            // it out. Its two child views are looked up once and cached in the tag.
            convertView = LayoutInflater.from(ct).inflate(R.layout.mygroup_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row data is read from the list field on each bind, so a list swapped in by setList
        // shows on the next redraw.
        InfoMyGroup.Data data = list.get(position);
        // displayImage also runs for recycled rows, so the cover bound at the row's previous
        // position is replaced.
        imageLoader.displayImage(data.thumb, holder.iv_icon, options);
        holder.tv_name.setText(data.groupname);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
