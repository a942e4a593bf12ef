/*
 * Fills a grid with one image cell per URL string in dataUrl, loading each into a recycled cell's
 * ImageView through the shared ImageLoader with the getFangOptions display options.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 该选取图片Gridview的Adapter.
 *
 */
public class HuatiGridViewAdapter extends BaseAdapter {

    // 选取的图片地址集合
    private List<String> dataUrl;

    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    public HuatiGridViewAdapter(Context context, List<String> dataUrl) {
        this.dataUrl = dataUrl;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = NetUtils_FansTuan.getInstance().getFangOptions();
    }

    @Override
    public int getCount() {
        // dataUrl must be non-null; its size is the cell count.
        return dataUrl.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the URL.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.huati_gridview_item, parent, false);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_huatigridview);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each bind loads the URL for the current position, so a recycled cell is pointed at its
        // new image.
        imageLoader.displayImage(dataUrl.get(position),viewHolder.img,options);

        return convertView;
    }


    private class ViewHolder {
        ImageView img;
    }
}
