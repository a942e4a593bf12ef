/*
 * Shows a popup over a content view the caller inflates, whose list holds one row per image
 * folder. A tap on a row passes its position, and the folder at that position in the same list, to
 * the listener. The popup only shows folders and reports taps: each row's chosen mark is read from
 * the folder's isChoose flag, not set here.
 */
package com.peldaro.tuan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.FansBaseAdapter;
import com.peldaro.tuan.beans.ImageFloder;
import com.peldaro.tuan.utils.NetUtils_FansTuan;

import java.util.List;

/**
 * 图片文件夹选择弹窗: lists the image folders (cover, name, count, chosen mark) of the multi-image
 * picker and hands the tapped one to OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private List<ImageFloder> mDatas;
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View contentView) {
        // The final true makes the popup focusable, so it takes input while shown.
        super(contentView, width, height, true);
        mDatas = datas;
        // 点击外部消失
        setBackgroundDrawable(new ColorDrawable(0));
        // A PopupWindow without a background may not dismiss on outside touches, so a fully
        // transparent drawable is set instead of none.
        setOutsideTouchable(true);

        ListView listDir = (ListView) contentView.findViewById(R.id.id_list_dir);
        listDir.setAdapter(new DirAdapter(contentView.getContext(), datas));
        listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it can be set after construction, and taps
                // do nothing while none is set. The position indexes mDatas directly, which works
                // because the list has no header rows.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(position, mDatas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    /**
     * 选中某个文件夹的回调
     */
    public interface OnImageDirSelected {
        void selected(int position, ImageFloder floder);
    }

    private class DirAdapter extends FansBaseAdapter<ImageFloder> {

        DirAdapter(Context ct, List<ImageFloder> list) {
            super(ct, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
                holder = new ViewHolder();
                holder.iv_image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                holder.tv_count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.iv_choose = (ImageView) convertView.findViewById(R.id.id_dir_item_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so each field is set on every call, including the chosen mark's
            // visibility in both directions.
            ImageFloder floder = list.get(position);
            NetUtils_FansTuan.getInstance().getImageLoader().displayImage("file://" + floder.getFirstImagePath(),
                    holder.iv_image, NetUtils_FansTuan.getInstance().getMultiImgOptions());
            holder.tv_name.setText(floder.getName());
            holder.tv_count.setText(floder.getCount() + "张");
            holder.iv_choose.setVisibility(floder.isChoose() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Keeps a row's four child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_count;
        ImageView iv_choose;
    }
}
