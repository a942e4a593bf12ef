/*
 * Binds a list of InfoTalk.Data topics to ListView rows, showing each topic's date, title, body
 * and group name, and opens HuaTiContentActivity for a tapped row. Rows are recycled through a
 * ViewHolder stored as the row's tag, and the bottom divider is hidden on the last row only. The
 * list given to the constructor or to setSource is kept by reference. Counting, binding and clicks
 * all read that list directly.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.beans.InfoTalk;
import com.peldaro.tuan.ui.fans.HuaTiContentActivity;
import com.peldaro.tuan.utils.DataUtils;

import java.util.List;

public class TalkListAdapter extends BaseAdapter {
    private List<InfoTalk.Data> data;
    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * Caches a row's child views so that a recycled row does not repeat the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvHuatilistTime;
        TextView tvHuatilistTitle;
        TextView tvHuatilistContent;
        TextView tv_huatilist_groupName;
        View vLineBottom;

    }

    public TalkListAdapter(Context context, List<InfoTalk.Data> data) {
        this.mContext = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the whole backing list and asks the list view to redraw. The list must not be null,
     * because getCount calls size on it.
     */
    public void setSource(List<InfoTalk.Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself as an Integer, not the InfoTalk.Data at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.talk_listview_item,
                    parent, false);
            holder.tvHuatilistTime = (TextView) convertView.findViewById(R.id.tv_huatilist_time);
            holder.tvHuatilistTitle = (TextView) convertView.findViewById(R.id.tv_huatilist_title);
            holder.tvHuatilistContent = (TextView) convertView.findViewById(R.id.tv_huatilist_content);
            holder.tv_huatilist_groupName = (TextView) convertView.findViewById(R.id.tv_huatilist_groupName);
            holder.vLineBottom = convertView.findViewById(R.id.v_line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may still carry the previous
        // row's setting. With 5 items, only position 4 hides the divider.
        if (position + 1 == data.size()) {
            holder.vLineBottom.setVisibility(View.GONE);
        } else {
            holder.vLineBottom.setVisibility(View.VISIBLE);
        }
        InfoTalk.Data talk = data.get(position);
        holder.tvHuatilistTime.setText(DataUtils.getYMD(talk.createtime));
        holder.tvHuatilistTitle.setText(talk.title);
        holder.tvHuatilistContent.setText(talk.content);
        holder.tv_huatilist_groupName.setText(talk.groupname);
        
        // A new listener is attached on each bind, so a recycled row opens the topic for its
        // current position. The id and groupid are read from the list at click time, and "istop"
        // is always passed as false.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = data.get(position).id;
                String groupid = data.get(position).groupid;
                Intent intent = new Intent(mContext, HuaTiContentActivity.class);
                intent.putExtra("groupid", groupid);
                intent.putExtra("huatiid", id);
                intent.putExtra("istop", false);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
