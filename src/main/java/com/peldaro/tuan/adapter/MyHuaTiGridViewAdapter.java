/*
 * Backs a grid of a topic's image thumbnails. The count, the items and the cells all come from the
 * list given at construction. Each cell is a single ImageView, loaded from the item's url through
 * the shared image loader with the square display options. A recycled cell keeps its ImageView in
 * the tag, so findViewById runs once per inflated cell.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.HuaTiImgList;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 话题列表里的图片九宫格: thumbnails of a topic's images. A topic without images (null list) shows
 * no cells.
 */
public class MyHuaTiGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<HuaTiImgList> imgList;
    private ImageLoader imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
    private DisplayImageOptions options = NetUtils_FansTuan.getInstance().getFangOptions();

    public MyHuaTiGridViewAdapter(Context context, List<HuaTiImgList> imgList) {
        this.context = context;
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid asks for no position and neither getItem
        // nor getView reads the null list.
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for 0 <= position < getCount().
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_huati_gridview, parent, false);
            img = (ImageView) convertView.findViewById(R.id.iv_huatigridview);
            convertView.setTag(img);
        } else {
            // The tag holds the ImageView itself rather than a holder object, because the cell has
            // only that one view to fill.
            img = (ImageView) convertView.getTag();
        }
        // Loading is started again on every bind, so a recycled cell swaps to the image for its
        // new position.
        imageLoader.displayImage(imgList.get(position).getUrl(), img, options);
        return convertView;
    }
}
