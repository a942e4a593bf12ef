/*
 * Binds search results to rows that show a thumbnail, a name, a description, a site, a joined
 * marker and a member count. The list comes from the constructor or from setSource, which swaps it
 * and redraws. getView reads items by position from that list and reuses rows through the
 * ViewHolder kept in each view's tag.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.SearchListDomain;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Starts empty, but the constructor and setSource both overwrite it with the caller's list
     * reference.
     */
    private List<SearchListDomain.SearchListData> list = new ArrayList<SearchListDomain.SearchListData>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context ct;

    /**
     * The image loader and the display options both come from the shared NetUtils_FansTuan
     * instance.
     */
    public SearchListAdapter(Context ct, List<SearchListDomain.SearchListData> list) {
        imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = NetUtils_FansTuan.getInstance().getFangOptions();
        this.list = list;
        this.ct = ct;
    }

    public void setSource(List<SearchListDomain.SearchListData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView iv;
        TextView tvName;
        TextView tvSlogan;
        TextView tvLocation;
        TextView tvJoin;
        TextView tvPerson;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the child views only for a new row; a recycled row brings its holder
        // in the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(ct).inflate(
                    R.layout.item_search_result, parent, false);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv_search_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tvSlogan = (TextView) convertView.findViewById(R.id.tv_search_slogan);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_search_location);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tv_search_isjoin);
            holder.tvPerson = (TextView) convertView.findViewById(R.id.tv_search_person);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        SearchListDomain.SearchListData data = list.get(position);

        imageLoader.displayImage(data.thumb, holder.iv, options);
        holder.tvName.setText(data.name);
        holder.tvSlogan.setText(data.description);
        holder.tvLocation.setText(data.site);
        // An is_join of 1 shows "已入团"; any other value clears the text, which also removes text
        // left from a recycled row.
        if (data.is_join == 1)
            holder.tvJoin.setText("已入团");
        else
            holder.tvJoin.setText("");
        // Member count with the "人" suffix, so 25 shows "25人".
        holder.tvPerson.setText(data.user_num + "人");

        return convertView;
    }

    @Override
    public int getCount() {
        // The count follows whichever list was set last.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
