/*
 * Shows the comment list of an event detail. Row 0 carries the "全部评论" title with the total, and
 * each row shows an avatar, a name, a time, a like count and the content. With no comments the
 * adapter still reports one row, a blank title row showing "(0)". The like, delete and report
 * icons call network helpers, and each of them first sends a memberId of 0 to LoginActivity. The
 * commentid field is shared: the delete and like click paths write it before the request that uses
 * it. A successful delete removes the row, lowers total by one and redraws the list.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 普通活动 --详情--评论列表
 */
public class PuTongEventAdapter extends BaseAdapter {
    private Context context;
    private List<CommentListDomain.CommentData> list;
    private String roleid;
    /**
     * The comment total shown in the title of row 0. It is set through setSource and stays 0 until
     * then; each deleted comment takes one off.
     */
    private int total;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * roleid decides whether delete icons are shown. list may be null, and getCount treats null as
     * empty.
     */
    public PuTongEventAdapter(Context context,String roleid,List<CommentListDomain.CommentData> list) {
        this.context = context;
        this.list = list;
        this.roleid = roleid;
        imageLoader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();
    }
    /**
     * Replaces the list and the total together and redraws. The total is shown in row 0 as given
     * and is not counted from the list.
     */
    public void setSource(List<CommentListDomain.CommentData> list,int total){
        this.list = list;
        this.total = total;
        notifyDataSetChanged();
    }
    /**
     * Redraws so that delete icon visibility follows the new role id.
     */
    public void setRoleid(String roleid){
        this.roleid = roleid;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // There is always at least one row: a null or empty list gives 1 for the placeholder title
        // row, and 3 comments give 3.
        int commentsize = 1;
        if (list != null && !list.isEmpty()){
            commentsize = list.size();
        }
        return commentsize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder title row and type 1 is a real comment row. Both inflate
        // item_eventcomment, which is why getViewTypeCount returns 2.
        if ((list == null || list.isEmpty()) && position == 0){
            return 0;
        }else if (!list.isEmpty()){
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_eventcomment,parent, false);
            holder = new ViewHolder();
            holder.tv_eventcontent_pingluntitle = (TextView) view.findViewById(R.id.tv_eventcontent_pingluntitle);
            holder.tv_eventcontent_pingluntitlenums = (TextView) view.findViewById(R.id.tv_eventcontent_pingluntitlenums);
            holder.riv_eventcontent_touxiang = (RoundedImageView) view.findViewById(R.id.riv_eventcontent_touxiang);
            holder.tv_eventcontent_name = (TextView) view.findViewById(R.id.tv_eventcontent_name);
            holder.tv_eventcontent_huifucontent = (TextView) view.findViewById(R.id.tv_eventcontent_huifucontent);
            holder.tv_eventcontent_date = (TextView) view.findViewById(R.id.tv_eventcontent_date);
            holder.tv_eventcontent_dianzanshu = (TextView) view.findViewById(R.id.tv_eventcontent_dianzanshu);
            holder.iv_eventcontent_xinxing = (ImageView) view.findViewById(R.id.iv_eventcontent_xinxing);
            holder.tv_eventcontent_jubao = (TextView) view.findViewById(R.id.tv_eventcontent_jubao);
            holder.iv_eventcontent_delete = (ImageView) view.findViewById(R.id.iv_eventcontent_delete);
            view.setTag(holder);
        }else
            holder = (ViewHolder) view.getTag();


        // The delete icon is visible only for role id "2" or "3"; any other, empty or null role
        // hides it.
        if (StringUtils.isNotEmpty(roleid) && (roleid.equals("3") || roleid.equals("2"))) {
            holder.iv_eventcontent_delete.setVisibility(View.VISIBLE);
        }else {
            holder.iv_eventcontent_delete.setVisibility(View.GONE);
        }
        int type = getItemViewType(position);
        if (type == 0){
            // Placeholder row: the title with a fixed "(0)", every comment field blanked, and the
            // avatar, like, report and delete views hidden whatever the role.
            holder.tv_eventcontent_pingluntitle.setText("全部评论");
            holder.tv_eventcontent_pingluntitlenums.setText("(0)");
            holder.tv_eventcontent_pingluntitlenums.setVisibility(View.VISIBLE);
            holder.tv_eventcontent_pingluntitle.setVisibility(View.VISIBLE);

            holder.tv_eventcontent_name.setText("");
            holder.tv_eventcontent_date.setText("");
            holder.tv_eventcontent_dianzanshu.setText("");
            holder.tv_eventcontent_huifucontent.setText("");
            holder.iv_eventcontent_xinxing.setVisibility(View.GONE);
            holder.iv_eventcontent_delete.setVisibility(View.GONE);
            holder.tv_eventcontent_jubao.setVisibility(View.GONE);

            holder.riv_eventcontent_touxiang.setVisibility(View.GONE);
        }else if (type == 1) {
            final CommentListDomain.CommentData commentData = list.get(position);
            // The report view's tag holds the comment id that its click handler sends.
            holder.tv_eventcontent_jubao.setTag(commentData.commentid);
            // Only the first comment row shows the title and the count header; later rows hide
            // them.
            if (position == 0){
                holder.tv_eventcontent_pingluntitle.setText("全部评论");
                holder.tv_eventcontent_pingluntitlenums.setText("(" + total + ")");
                holder.tv_eventcontent_pingluntitlenums.setVisibility(View.VISIBLE);
                holder.tv_eventcontent_pingluntitle.setVisibility(View.VISIBLE);
            }else {
                holder.tv_eventcontent_pingluntitlenums.setVisibility(View.GONE);
                holder.tv_eventcontent_pingluntitle.setVisibility(View.GONE);
            }
            //判断是否点过赞
            String key = AppContext.memberId + commentData.commentid;
            String configValue = PreferencesManager.getInstance().getConfigValue(key);
            if (key.equals(configValue)) {//点过赞
                holder.iv_eventcontent_xinxing.setImageResource(R.drawable.dianzanhou);
            } else {
                holder.iv_eventcontent_xinxing.setImageResource(R.drawable.dianzanqian);//没有点过赞
            }
            // onClickDig reads the key back from this tag when a like succeeds.
            holder.iv_eventcontent_xinxing.setTag(key);
            imageLoader.displayImage(commentData.headface,holder.riv_eventcontent_touxiang,options);
            holder.tv_eventcontent_name.setText(commentData.username);
            // Shows the characters at indexes 11 to 15 of createtime, so createtime must be at
            // least 16 characters long.
            holder.tv_eventcontent_date.setText(commentData.createtime.substring(11,16));
            holder.tv_eventcontent_dianzanshu.setText(commentData.favour + "");
            holder.tv_eventcontent_huifucontent.setText(commentData.content);
        }

        // These listeners are set again on each bind and replace the ones the recycled view had
        // for its previous position.
        holder.iv_eventcontent_xinxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDig(position, holder,v);
            }
        });

        holder.iv_eventcontent_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A memberId of 0 opens the login screen instead of deleting.
                if (AppContext.memberId == 0) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    CommentListDomain.CommentData commentData = list.get(position);
                    if (commentData != null) {
                        // Stored in a field that deleteComment reads, so this must be set before
                        // that call.
                        commentid = commentData.commentid;
                    }
                    deleteComment(position);
                }
            }
        });

        holder.tv_eventcontent_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.memberId == 0) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    // Reports the comment whose id is in the clicked view's tag, with a
                    // failure-only callback.
                    NetUtils.juBao("6", "评论举报", v.getTag().toString(), new AbstractNetCallBack(context));
                }
            }
        });
        return view;
    }
    private String commentid;
    /**
     * Posts a delete for the comment id in the commentid field, with the member id and the group
     * id. pos is the row that is removed once the server confirms.
     */
    private void deleteComment(final int pos) {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("appid","1");
        params.put("id", commentid);//评论的id
        params.put("type", "1");
        params.put("groupid",ConstantValues.GROUPID);
        params.put("memberid",AppContext.memberId + "");
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context,params,"http://v2.api.example/index.php?m=comment&c=api_2_6&a=del",new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
                // A result of 1 counts as success; any other value shows the server's errmsg.
                if (baseBean.result ==1) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    //从listview移除当前删除的item
                    list.remove(pos);
                    // total goes down together with the list, so the row 0 count keeps matching.
                    // Removing the last comment makes getCount fall back to the placeholder row.
                    total--;
                    //重新加载数据
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, baseBean.errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * A like needs a logged-in member. On success the liked state is saved under the key from the
     * icon's tag, and the comment's favour goes up by one and is shown.
     */
    private void onClickDig(final int position, final ViewHolder holder, final View v) {
        if (AppContext.memberId == 0) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }else {
            //评论-点赞
            final CommentListDomain.CommentData commentData = list.get(position);
            commentid = commentData.commentid;

            // The success callback updates the holder views that were captured at click time.
            NetUtils.getPraiseData(commentid,new AbstractNetCallBack(context, new SuccessListener() {
                @Override
                public void onSuccessDataBack(String url, final String result) {
                    BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
                    if (baseBean.result == 1) {
                        //将点赞状态保存到本地
                        String key = (String) v.getTag();
                        // The key is stored as its own value, which matches the
                        // key.equals(configValue) test in getView.
                        PreferencesManager.getInstance().setConfigValue(key, key);
                        holder.iv_eventcontent_xinxing.setImageResource(R.drawable.dianzanhou);
                        // Pre-increment: favour goes from 4 to 5 in the item, and 5 is displayed.
                        holder.tv_eventcontent_dianzanshu.setText(String.valueOf(++commentData.favour));
                    }
                }
            }));
        }
    }

    static class ViewHolder {
        /**
         * 全部评论的标题，总数
         */
        public TextView tv_eventcontent_pingluntitle;
        public TextView tv_eventcontent_pingluntitlenums;
        /**
         * 头像、名字、回复内容、日期、点赞数、点赞、举报
         */
        public RoundedImageView riv_eventcontent_touxiang;
        public TextView tv_eventcontent_name;
        public TextView tv_eventcontent_huifucontent;
        public TextView tv_eventcontent_date;
        public TextView tv_eventcontent_dianzanshu;
        public ImageView iv_eventcontent_xinxing;
        public TextView tv_eventcontent_jubao;
        public ImageView iv_eventcontent_delete;
    }
}
