/*
 * Shows a ranked list of GroupList members: a zero-padded rank, the user name, a points label, a
 * round avatar and an optional role badge. The context and list come from FansBaseAdapter (ct and
 * list), and row views are cached in a ViewHolder kept as the row's tag. Avatars load through the
 * image loader and round display options held by NetUtils_FansTuan.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.GroupList;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TuanListAdapter<T> extends FansBaseAdapter<GroupList> {
    /**
     * The loader and options are fetched once, when the adapter is created, and are shared by
     * every row.
     */
    private ImageLoader imageloader = NetUtils_FansTuan.getInstance().getImageLoader();
    private DisplayImageOptions options = NetUtils_FansTuan.getInstance().getRoundOptions();

    public TuanListAdapter(Context ct, List<GroupList> list) {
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

        GroupList data = list.get(position);

        // Position is 0-based, so the rank adds one. The "%1$02d" format zero-pads single digits:
        // position 0 shows "01", and position 11 shows "12" through the plain branch.
        int numb = position + 1;
        if (numb < 10) {

            holder.tv_tuanlist_numb.setText(String.format("%1$02d", numb));
        } else {
            holder.tv_tuanlist_numb.setText(numb + "");
        }
        // String.valueOf turns a null user name into the text "null" instead of passing null to
        // setText.
        holder.tv_tuanlist_name.setText(String.valueOf(data.getUsername()));
        // A null or empty integral shows as 0 followed by the points suffix. Any other string is
        // shown as it is, with the same suffix.
        if (StringUtils.isEmpty(data.getIntegral())) {
            holder.tv_tuanlist_jifen.setText("0积分");
        } else {
            holder.tv_tuanlist_jifen.setText(data.getIntegral() + "积分");
        }

        imageloader.displayImage(data.headface, holder.iv_tuanlist_touxiang, options);
        String roleid = data.getRoleid();
        // The badge is hidden first, so a recycled row whose previous member had a badge does not
        // keep it. Only roleid "3" (the 团长 badge) and "2" (the 骑士 badge) make it visible again;
        // any other value leaves it hidden.
        holder.tv_tuanlist_tubiao.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(roleid)) {
            if (roleid.equals("3")) {
                holder.tv_tuanlist_tubiao.setBackgroundResource(R.drawable.tuanzhangtubiao);
                holder.tv_tuanlist_tubiao.setText("团长");
                holder.tv_tuanlist_tubiao.setVisibility(View.VISIBLE);
            } else if (roleid.equals("2")) {
                holder.tv_tuanlist_tubiao.setBackgroundResource(R.drawable.qishitubiao);
                holder.tv_tuanlist_tubiao.setText("骑士");
                holder.tv_tuanlist_tubiao.setVisibility(View.VISIBLE);
            }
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
