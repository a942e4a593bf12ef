/*
 * Fills a grid of Groupalbum photos. An entry with an empty URL becomes an add-photo tile; every
 * other entry loads its image and overlays selection and upload-state indicators. The overlays
 * follow each item's selected flag and LoadEnum value, which the adapter only reads, so whoever
 * changes them must ask the adapter to redraw. Images load through the global ImageLoader
 * instance, using the placeholder, empty and error drawables set in options.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.Groupalbum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TuanPicListAdapter<T> extends FansBaseAdapter<Groupalbum> {

    public TuanPicListAdapter(Context ct, List<Groupalbum> list) {
        super(ct, list);
    }

    public static class ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public LinearLayout ll_piclist_selected;
        public RelativeLayout rlLoaded;
        public RelativeLayout rlLoadcance;
    }

    /**
     * Shared by every cell. Disk caching lets scrolled-back cells reuse downloaded files, and EXIF
     * orientation is applied when decoding.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.zhanweitufang)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存
            .build();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_piclist_gv, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_piclist_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_pivlist_progress);
            holder.ll_piclist_selected = (LinearLayout) convertView.findViewById(R.id.ll_piclist_selected);
            holder.rlLoaded = (RelativeLayout) convertView.findViewById(R.id.loaded);
            holder.rlLoadcance = (RelativeLayout) convertView.findViewById(R.id.loadcance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Groupalbum groupalbum = list.get(position);
        String url = groupalbum.getUrl();
        // For a null or empty URL, the cell stretches the add-photo drawable with FIT_XY and hides
        // all three overlays, so no overlay is left over from a recycled photo cell.
        if (StringUtils.isEmpty(url)) {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setImageResource(R.drawable.add_photo);
            holder.rlLoaded.setVisibility(View.GONE);
            holder.rlLoadcance.setVisibility(View.GONE);
            holder.ll_piclist_selected.setVisibility(View.GONE);
        } else {
            // The selection mark shows only while an item is both selected and in the noload
            // state. Once the item moves to loading or loaded, the mark is hidden and a state
            // overlay takes over.
            if (groupalbum.isSelected() && groupalbum.getLoadenum() == Groupalbum.LoadEnum.noload) {
                //显示选中状态图片
                holder.ll_piclist_selected.setVisibility(View.VISIBLE);
            } else {
                holder.ll_piclist_selected.setVisibility(View.GONE);
            }

            // Both state overlays are reset to GONE before one is turned on. Loading shows
            // loadcance, loaded shows loaded, and noload shows neither.
            holder.rlLoaded.setVisibility(View.GONE);
            holder.rlLoadcance.setVisibility(View.GONE);
            if (groupalbum.getLoadenum() == Groupalbum.LoadEnum.loading) {
                holder.rlLoadcance.setVisibility(View.VISIBLE);
            } else if (groupalbum.getLoadenum() == Groupalbum.LoadEnum.loaded) {
                holder.rlLoaded.setVisibility(View.VISIBLE);
            }

            // The scale type is set on every bind because a recycled add-photo cell may still be
            // set to FIT_XY.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(url, holder.imageView, options);
        }

        return convertView;
    }


}
