/*
 * Shows winners in the row layout also used for the member ranking (item_tuanlist): a zero-padded
 * rank, the name on one line, a round avatar and a floor badge, with the points field hidden. The
 * context and list come from FansBaseAdapter, and views are cached in a ViewHolder kept as the
 * row's tag.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.WinnerDomain;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WinnerListAdapter<T> extends FansBaseAdapter<WinnerDomain.WinnerData> {

    private ImageLoader imageloader = NetUtils_FansTuan.getInstance().getImageLoader();
    private DisplayImageOptions options = NetUtils_FansTuan.getInstance().getRoundOptions();

    public WinnerListAdapter(Context ct, List<WinnerDomain.WinnerData> list) {
        super(ct, list);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_tuanlist, parent, false);
            holder = new ViewHolder();
            holder.tv_tuanlist_numb = (TextView) convertView.findViewById(R.id.tv_tuanlist_numb);
            holder.tv_tuanlist_name = (TextView) convertView.findViewById(R.id.tv_tuanlist_name);
            holder.tv_tuanlist_jifen = (TextView) convertView.findViewById(R.id.tv_tuanlist_jifen);
            holder.iv_tuanlist_touxiang = (RoundedImageView) convertView.findViewById(R.id.iv_tuanlist_touxiang);
            holder.tv_tuanlist_tubiao = (TextView) convertView.findViewById(R.id.tv_tuanlist_tubiao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        WinnerDomain.WinnerData data = list.get(position);

        // The rank is the 0-based position plus one, zero-padded below 10: position 3 shows "04",
        // and position 10 shows "11".
        int numb = position + 1;
        if (numb < 10) {

            holder.tv_tuanlist_numb.setText(String.format("%1$02d", numb));
        } else {
            holder.tv_tuanlist_numb.setText(numb + "");
        }
        holder.tv_tuanlist_name.setText(data.username);
        holder.tv_tuanlist_name.setSingleLine(true);
        // The points field is hidden on every bind and is never shown again in this adapter, so it
        // stays hidden for every row of the shared layout.
        holder.tv_tuanlist_jifen.setVisibility(View.GONE);
        imageloader.displayImage(data.headface, holder.iv_tuanlist_touxiang, options);
        holder.tv_tuanlist_tubiao.setBackgroundResource(R.drawable.loucengbg);
        // The floor arrives as a string and is padded like the rank: "7" shows "07", and "15"
        // shows "15". A null, empty or non-numeric value makes parseInt throw, and the catch shows
        // "00".
        try {
            int floor = Integer.parseInt(data.floor);
            if (floor < 10) {
                holder.tv_tuanlist_tubiao.setText(String.format("%1$02d", floor));
            } else {
                holder.tv_tuanlist_tubiao.setText(floor + "");
            }
        } catch (Exception e) {
            holder.tv_tuanlist_tubiao.setText("00");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_tuanlist_numb;
        TextView tv_tuanlist_name;
        TextView tv_tuanlist_jifen;
        RoundedImageView iv_tuanlist_touxiang;
        TextView tv_tuanlist_tubiao;
    }
}
