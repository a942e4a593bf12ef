/*
 * Binds event rows to item_event views and opens a detail screen when a row is tapped. Each row
 * shows the title, location, join count, start time, day label and a "new" badge. The public state
 * field switches between plain rows and a management mode. In management mode the pin and close
 * buttons appear and each row slides right once. contData.isAnimation records which items have
 * already slid, so recycled views don't replay the slide. The pin and close buttons write to the
 * owning EventFragment and then send network requests whose results go to the shared callBack.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.domain.EventListDomain;
import com.peldaro.tuan.ui.fans.EventDetailActivity;
import com.peldaro.tuan.ui.fans.EventFragment;
import com.peldaro.tuan.ui.fans.PuTongEventDetailActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动列表适配器
 */
public class EventListAdapter<T> extends FansBaseAdapter<EventListDomain.ContData> {

    /**
     * 0 shows plain rows. 1 shows the pin and close buttons and slides each row.
     */
    public int state = 0;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    private AbstractNetCallBack callBack;
    private EventFragment fragment;
    /**
     * One animation instance is shared by every row that slides in management mode.
     */
    private TranslateAnimation animationGo;

    public EventListAdapter(Context ct, List<EventListDomain.ContData> list, EventFragment fragment, AbstractNetCallBack callBack) {
        super(ct, list);
        this.callBack = callBack;
        this.fragment = fragment;
        imageloader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();

        // Moves the row on the x axis only, from 0 to 60dp converted to pixels for this screen,
        // with y fixed at 0.
        animationGo = new TranslateAnimation(CommonUtil.dip2px(ct, 0), CommonUtil.dip2px(ct, 60), 0, 0);
        animationGo.setInterpolator(new LinearInterpolator());
        animationGo.setDuration(100);// 动画持续的时间
        animationGo.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so getView is never asked for a
        // row.
        return !(list == null || list.isEmpty()) ? list.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated only when there is no recycled view; the holder rides in the view's
        // default tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ct)
                    .inflate(R.layout.item_event, parent, false);

            holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_layout);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_event_item);
            holder.llSetting = (LinearLayout) convertView.findViewById(R.id.ll_zhiding);
            holder.tvZhiding = (TextView) convertView.findViewById(R.id.tv_item_zhiding);
            holder.tvClose = (TextView) convertView.findViewById(R.id.tv_item_close);
            holder.ivEventLogo = (ImageView) convertView.findViewById(R.id.iv_event_logo);
            holder.tvEventName = (TextView) convertView.findViewById(R.id.tv_event_name);
            holder.tvEventLocation = (TextView) convertView.findViewById(R.id.tv_event_location);
            holder.tvEventJoinnum = (TextView) convertView.findViewById(R.id.tv_event_joinnum);
            holder.tvEventFinish = (TextView) convertView.findViewById(R.id.tv_event_finish);
            holder.tvEventTime = (TextView) convertView.findViewById(R.id.tv_event_time);
            holder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //置顶
        holder.tvZhiding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the text color set in management mode, and it doubles as an
                // enabled flag: white means the action is allowed, gray means the click does
                // nothing.
                int color = (Integer) v.getTag();
                if (color == ct.getResources().getColor(R.color.white)) {
                    // Records a pin on the fragment, then asks the server to pin this event with
                    // the flag "1".
                    fragment.zhiding = 1;
                    NetUtils.getActivityManageData(ConstantValues.GROUPID, list.get(position).id, "1", callBack);
                }
            }
        });

        //关闭
        holder.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = (Integer) v.getTag();
                if (color == ct.getResources().getColor(R.color.white)) {
                    // Stores the row position on the fragment before requesting the close.
                    fragment.stickPosition = position;
                    NetUtils.getActivityCloseData(list.get(position).id, callBack);
                }
            }
        });

        final EventListDomain.ContData contData = list.get(position);
        // Stores the row data under a resource-id key, which keeps it apart from the holder in the
        // default tag; the row click listener reads it from here.
        convertView.setTag(R.drawable.ic_launcher, contData);
        // Leaving management mode clears the slide and resets isAnimation, so the slide plays
        // again the next time state is set to 1.
        if (state == 0) {
            holder.llSetting.setVisibility(View.GONE);
            holder.rlItem.clearAnimation();
            contData.isAnimation = false;
        } else if (state == 1) {
            int color = ct.getResources().getColor(R.color.gray_light);
            holder.tvZhiding.setTextColor(color);
            holder.tvClose.setTextColor(color);
            // Buttons turn white only when memberid is empty or not "1", and the day label does
            // not contain "已". For example, memberid "1" leaves both buttons gray and their clicks
            // ignored.
            if ((StringUtils.isEmpty(contData.memberid) || !contData.memberid.equals("1")) && !contData.day.contains("已")) {
                color = ct.getResources().getColor(R.color.white);
                holder.tvZhiding.setTextColor(color);
                holder.tvClose.setTextColor(color);
            }
            holder.tvZhiding.setTag(color);
            holder.tvClose.setTag(color);
            // Slides each item only once per entry into management mode, even when the list
            // redraws.
            if (!contData.isAnimation) {
                holder.rlItem.startAnimation(animationGo);
                contData.isAnimation = true;
            }
            holder.llSetting.setVisibility(View.VISIBLE);
        }

        // noShow collapses the row's inner layout while the item keeps its place in the list.
        if (contData.noShow) {
            holder.rlLayout.setVisibility(View.GONE);
        } else {
            holder.rlLayout.setVisibility(View.VISIBLE);
        }

        if (contData.picture != null && contData.picture.size() != 0) {
            // Only the first picture is shown, with the rounded display options.
            imageloader.displayImage(contData.picture.get(0).url, holder.ivEventLogo,
                    options);
        }
        holder.tvEventName.setText(contData.title);
        // Defaults to "Online"; a non-empty ext1.site replaces it.
        holder.tvEventLocation.setText("Online");
        if (contData.ext1 != null) {
            String site = contData.ext1.site;
            holder.tvEventLocation.setText(StringUtils.isEmpty(site) ? "Online" : site);
        }
        holder.tvEventJoinnum.setText(contData.number + "人参加");
        holder.tvEventTime.setText(DataUtils.formatDate(contData.starttime, "yyyy-MM-dd HH:mm"));
        holder.tvEventFinish.setText(contData.day);
        try {
            // createtime is read as seconds and compared with the current time in seconds. An
            // event created 3600 s ago, under the 86400 s limit, shows the badge unless the
            // "isnew"+id preference is set. A value that fails to parse hides the badge.
            long create = Long.parseLong(contData.createtime);
            if (System.currentTimeMillis() / 1000 - create <= 24 * 3600) {
                if (StringUtils.isEmpty(PreferencesManager.getInstance().getConfigValue("isnew" + contData.id))) {
                    holder.iv_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new.setVisibility(View.GONE);
                }
            } else {
                holder.iv_new.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.iv_new.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the data stored on the view at bind time rather than a captured position.
                EventListDomain.ContData contData = (EventListDomain.ContData) v.getTag(R.drawable.ic_launcher);
                // Marks the event as seen, so later binds find the preference set and hide the
                // badge.
                PreferencesManager.getInstance().setConfigValue("isnew" + contData.id, "0");
                Intent intent = new Intent();
                // Type "1" opens EventDetailActivity; any other type opens
                // PuTongEventDetailActivity.
                if (contData.type.equals("1")) {
                    intent.setClass(ct, EventDetailActivity.class);
                } else {
                    intent.setClass(ct, PuTongEventDetailActivity.class);
                }

                holder.iv_new.setVisibility(View.GONE);

                intent.putExtra("groupid", ConstantValues.GROUPID);
                intent.putExtra("activityid", contData.id);
                intent.putExtra("state", 0);
                ct.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Replaces the backing list reference and redraws every visible row.
     */
    public void setSource(List<EventListDomain.ContData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so a recycled row can be rebound without further lookups.
     */
    static class ViewHolder {
        RelativeLayout rlItem, rlLayout;
        LinearLayout llSetting;
        TextView tvZhiding, tvClose;
        ImageView ivEventLogo;
        TextView tvEventName;
        TextView tvEventLocation;
        TextView tvEventJoinnum;
        TextView tvEventFinish;
        TextView tvEventTime;
        ImageView iv_new;
    }
}
