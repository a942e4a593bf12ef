/*
 * Shows each RecommendDomain.RecommendData of the inherited list as one text row holding its
 * starname. setSource swaps in a new list through setList, which also tells the list view to
 * redraw.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.RecommendDomain;

import java.util.List;

/**
 * 相关明星列表: the star names suggested while typing in the search box, one per row.
 */
public class StarListAdapter extends FansBaseAdapter<RecommendDomain.RecommendData> {

    public StarListAdapter(Context ct, List<RecommendDomain.RecommendData> list) {
        super(ct, list);
    }

    public void setSource(List<RecommendDomain.RecommendData> list) {
        setList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its TextView is looked up again on each bind, since
        // no holder is kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_search_star, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_star)).setText(list.get(position).starname);
        return convertView;
    }
}
