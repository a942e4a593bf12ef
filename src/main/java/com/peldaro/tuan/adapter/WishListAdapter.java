/*
 * Lists wish comments, each with its author, avatar, time, the number of further "same question"
 * votes it still needs, and vote, share and report controls. A vote is remembered through
 * PreferencesManager under a key built from the member id and the comment id; once the user has
 * voted, the stored value equals the key, and that decides whether a row shows the voted or
 * unvoted state. Tapping the vote area checks login and the ConstantValues.ISCHECK flag, sends the
 * vote through NetUtils, and parsePraiseResult updates the same row from the server reply.
 * Reporting also requires login and sends the comment id held in the report icon's tag.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.CommentListDomain;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WishListAdapter<T> extends FansBaseAdapter<CommentListDomain.CommentData> {
    /**
     * The same context as the base class's ct. It is used by the share toast and by the error
     * toast in parsePraiseResult.
     */
    private Context context;

    public WishListAdapter(Context ct, List<CommentListDomain.CommentData> list) {
        super(ct, list);
        this.context = ct;
    }

    private ImageLoader imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
    private DisplayImageOptions options = NetUtils_FansTuan.getInstance().getRoundOptions();

    /**
     * Replaces the base class's list by reference and triggers a redraw.
     */
    public void setSource(List<CommentListDomain.CommentData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_wish, parent, false);

            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_wish_item_content);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_wish_item_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_wish_item_time);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_wish_item_num);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_wish_item_praise);

            holder.rivHead = (RoundedImageView) convertView.findViewById(R.id.riv_wish_item_head);

            holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_wish_item_praise);
            holder.ivShare = (ImageView) convertView.findViewById(R.id.iv_wish_item_share);
            holder.ivInform = (ImageView) convertView.findViewById(R.id.iv_wish_item_inform);

            holder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_wish_item_praise);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentListDomain.CommentData commentData = list.get(position);

        holder.tvContent.setText(commentData.content);
        holder.tvName.setText(commentData.username);

        // createtime is converted by DataUtils.parseStringToTime, and that result is then
        // formatted as year-month-day hour-minute.
        String time = DataUtils.parseStringToTime(commentData.createtime);
        holder.tvTime.setText(DataUtils.getYMDHM(time));
        // newfavour is shown directly as the number of votes still needed: a value of 5 renders
        // "还差5人同问可达成".
        holder.tvNum.setText("还差" + commentData.newfavour + "人同问可达成");

        // The key is plain string concatenation: member 12 and comment "34" give "1234". The row
        // counts as voted only when the stored value equals this key.
        final String key = AppContext.memberId + commentData.commentid;
        if (key.equals(PreferencesManager.getInstance().getConfigValue(key))) {
            holder.tvPraise.setText("已问");
            holder.ivPraise.setImageResource(R.drawable.dianzanhou);
            PreferencesManager.getInstance().setConfigValue(key, key);
        } else {
            holder.tvPraise.setText("同问");
            holder.ivPraise.setImageResource(R.drawable.dianzanqian);
        }
        // The tags let a click listener read the comment from the clicked view; the report
        // listener reads it back this way.
        holder.ivShare.setTag(commentData);
        holder.ivInform.setTag(commentData);

        imageLoader.displayImage(commentData.headface, holder.rivHead, options);

        // A final copy so the listener and the network callback can update this row's views.
        final ViewHolder rowHolder = holder;
        holder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A memberId of 0 opens the login screen. If ISCHECK is false, a toast asks the
                // user to join the group first. A request is sent only when the row's label is not
                // already "已问", so taps on a voted row do nothing. The callback shows "提问中..." as
                // its progress text.
                if (AppContext.memberId == 0) {
                    ct.startActivity(new Intent(ct, LoginActivity.class));
                } else if (!ConstantValues.ISCHECK) {
                    Toast.makeText(ct, "请加入该团再来发表问题哟！", Toast.LENGTH_SHORT).show();

                } else if (!"已问".equals(rowHolder.tvPraise.getText().toString())) {
                    NetUtils.getPraiseData(commentData.commentid, new AbstractNetCallBack(ct, true, "提问中...", new SuccessListener() {
                        @Override
                        public void onSuccessDataBack(String url, String result) {
                            parsePraiseResult(rowHolder, commentData, key, result);

                        }
                    }));
                }
            }
        });

        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "分享", Toast.LENGTH_SHORT).show();
            }
        });

        holder.ivInform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //举报
                if (AppContext.memberId == 0) {
                    ct.startActivity(new Intent(ct, LoginActivity.class));
                } else {
                    // Sends a report of type "6", labelled "评论举报", for the comment taken from the
                    // tapped view's tag.
                    NetUtils.juBao("6", "评论举报", ((CommentListDomain.CommentData) v.getTag()).commentid, new AbstractNetCallBack(ct));
                }
            }
        });

        return convertView;
    }

    /**
     * Parses the reply as a BaseBean. An unparseable reply yields null and leaves the row
     * unchanged. A result of 1 marks the row as voted, stores the key so later binds keep that
     * state, and shows the count minus one (5 becomes 4); newfavour itself keeps its value. Any
     * other result restores the unvoted look and shows the server's errmsg in a toast.
     */
    private void parsePraiseResult(ViewHolder holder, CommentListDomain.CommentData commentData, String key, String result) {
        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
        if (baseBean != null) {
            if (baseBean.result == 1) {
                // 成功
                holder.tvPraise.setText("已问");
                holder.ivPraise.setImageResource(R.drawable.dianzanhou);
                PreferencesManager.getInstance().setConfigValue(key, key);
                holder.tvNum.setText("还差" + (commentData.newfavour - 1) + "人同问可达成");
            } else {
                holder.tvPraise.setText("同问");
                holder.ivPraise.setImageResource(R.drawable.dianzanqian);
                Toast.makeText(context, baseBean.errmsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class ViewHolder {
        TextView tvContent;
        TextView tvName;
        TextView tvTime;
        TextView tvNum;
        TextView tvPraise;

        ImageView ivInform;
        ImageView ivShare;
        ImageView ivPraise;

        LinearLayout llPraise;

        RoundedImageView rivHead;
    }
}
