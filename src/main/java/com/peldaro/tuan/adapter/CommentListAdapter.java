/*
 * Binds comment records to rows through FansBaseAdapter, which supplies the list field and the
 * context ct used here. Each row shows the name, content, time, floor number and favour count, a
 * highlight background when win is "1", and a like icon whose state comes from a
 * PreferencesManager entry keyed by the member id joined to the comment id. Tapping the like icon
 * calls NetUtils.getPraiseData, and on a result of 1 it stores that entry and bumps the shown
 * count. Tapping the report icon calls NetUtils.juBao for the comment. Both listeners get the
 * comment id from the icons' tags, and state is held only for callers.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.CommentListDomain;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论列表数据
 */
@SuppressWarnings("rawtypes")
public class CommentListAdapter<T> extends FansBaseAdapter<CommentListDomain.CommentData> {

    /**
     * Public and also reachable through getState and setState; nothing in this class reads it.
     */
    public int state = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Uses the ImageLoader from NetUtils_FansTuan. The options cache on disk and in memory and
     * show white_bg while loading, for an empty URL and on failure, so a recycled row's head shows
     * the placeholder rather than the previous avatar while the new one loads.
     */
    public CommentListAdapter(Context c, List<CommentListDomain.CommentData> ds) {
        super(c, ds);
        imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.white_bg)   //图片路径地址为空时
                .showImageOnFail(R.drawable.white_bg)
                .showImageOnLoading(R.drawable.white_bg)//加载的时候显示的图片
                .build();
    }

    /**
     * Replaces the inherited list field directly and redraws the visible rows.
     */
    public void setSource(List<CommentListDomain.CommentData> data) {
        this.list = data;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ct)
                    .inflate(R.layout.item_comment, parent, false);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_commentlist_username);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_commentlist_content);

            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_commentlist_time);
            holder.tvFloor = (TextView) convertView
                    .findViewById(R.id.tv_commentlist_floor);
            holder.rivHead = (RoundedImageView) convertView
                    .findViewById(R.id.riv_comment_head);
            holder.rivBg = (RoundedImageView) convertView
                    .findViewById(R.id.riv_comment_bg);
            holder.rlLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_comment_layout);

            holder.iv_comment_jubao = (ImageView) convertView.findViewById(R.id.iv_comment_jubao);
            holder.iv_comment_xinxing = (ImageView) convertView.findViewById(R.id.iv_comment_xinxing);
            holder.tvXinxing = (TextView) convertView.findViewById(R.id.tv_comment_dianzanshu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentListDomain.CommentData commentData = list
                .get(position);
        holder.tvName.setText(commentData.username);
        holder.tvContent.setText(commentData.content);

        holder.tvTime.setText(commentData.createtime);
        // Appends the floor label to the number: floor 3 shows "3 楼".
        holder.tvFloor.setText(commentData.floor + " 楼");

        // The stored value is the key itself, so a comment counts as liked only when the lookup
        // returns exactly the key. For example, member 12 and comment "345" give the key "12345".
        String key = AppContext.memberId + commentData.commentid;
        String configValue = PreferencesManager.getInstance().getConfigValue(key);
        // Both branches set the icon, because a recycled row may have shown a liked comment
        // before.
        if (key.equals(configValue)) {
            holder.iv_comment_xinxing.setImageResource(R.drawable.dianzanhou);
        } else {
            holder.iv_comment_xinxing.setImageResource(R.drawable.dianzanqian);
        }

        // The holder and values are captured at bind time. The success callback stores the marker
        // for this comment and updates the views of this holder while it still shows the comment.
        final ViewHolder capturedHolder = holder;
        final int favour = commentData.favour;
        // Appending "" turns the int count into text, so setText gets a string rather than a
        // resource id.
        holder.tvXinxing.setText(favour + "");
        // The comment id rides on both icons' tags, so each listener reads the comment the row
        // shows at click time.
        holder.iv_comment_xinxing.setTag(commentData.commentid);
        holder.iv_comment_jubao.setTag(commentData.commentid);
        // The constant-first equals keeps a null win from throwing and treats it like any value
        // other than "1".
        if ("1".equals(commentData.win)) {
            holder.rivBg.setVisibility(View.VISIBLE);
            holder.rlLayout
                    .setBackgroundResource(R.drawable.comment_zhong_bg);
        } else {
            holder.rivBg.setVisibility(View.GONE);
            holder.rlLayout
                    .setBackgroundResource(R.drawable.comment_zhong_white_bg);
        }

        imageLoader.displayImage(commentData.headface, holder.rivHead, options);
        holder.iv_comment_xinxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentid = (String) v.getTag();
                NetUtils.getPraiseData(commentid, new AbstractNetCallBack(ct, new SuccessListener() {
                    @Override
                    public void onSuccessDataBack(String request, String result) {
                        BaseBean bb = GsonUtils.jsonToBean(result, BaseBean.class);
                        // Only a parsed bean whose result is 1 counts as success; any other
                        // response leaves the marker, icon and count unchanged. The new count is
                        // the favour captured at bind plus one, so 7 shows 8.
                        if (bb != null && bb.result == 1) {
                            PreferencesManager.getInstance().setConfigValue(key, key);
                            if (commentid.equals(capturedHolder.iv_comment_xinxing.getTag())) {
                                capturedHolder.iv_comment_xinxing.setImageResource(R.drawable.dianzanhou);
                                capturedHolder.tvXinxing.setText((favour + 1) + "");
                            }
                        }
                    }
                }));
            }
        });
        holder.iv_comment_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentid = (String) v.getTag();
                // Sends the report with the fixed arguments "6" and the label, using a callback
                // with no success listener, so the row is not updated here.
                NetUtils.juBao("6", "评论举报", commentid, new AbstractNetCallBack(ct));
            }
        });

        return convertView;
    }

    /**
     * Returns the field as last set; the adapter itself never changes it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it is stored as each row's tag.
     */
    static class ViewHolder {
        TextView tvName; // 名字
        TextView tvContent;// 内容
        TextView tvFloor; // 楼层
        TextView tvTime; // 时间
        RoundedImageView rivHead;
        RoundedImageView rivBg;
        RelativeLayout rlLayout;
        ImageView iv_comment_jubao;
        ImageView iv_comment_xinxing;
        TextView tvXinxing;
    }

}
