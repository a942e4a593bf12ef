/*
 * Backs a topic's comment list. Up to three hot comments come first, then the regular comments;
 * when there are no regular comments, a single "全部评论 (0)" header row takes their place. getCount
 * derives hotSize and isHaveHot from the lists, and getItemViewType, getView and the click
 * handlers all read those fields to turn a list position into a hot index (the position itself) or
 * a comment index (position minus hotSize). Each row wires three buttons. Reply fills shared
 * ConstantValues fields and focuses the caller's EditText. Like posts a praise request and records
 * the like in preferences. Delete posts a removal request and, on success, drops the item from its
 * list.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.Comment;
import com.peldaro.tuan.domain.HotCommentList;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.utils.PreferencesManager;
import com.peldaro.tuan.view.roundedimageview.RoundedImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HuaTiContentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Input box owned by the hosting screen; the reply handler focuses it, rewrites its hint and
     * opens the keyboard on it.
     */
    private EditText et_huaticontent_pinglun;
    /**
     * The setters store the caller's list by reference, so removals in deleteComment act on that
     * same list object.
     */
    private List<HotCommentList> hotcommentlist = new ArrayList<HotCommentList>();
    private List<Comment> commentlist = new ArrayList<Comment>();
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    /**
     * Recomputed on every getCount call and read by getItemViewType, getView and the click
     * handlers, so those depend on getCount having run for the current data.
     */
    private boolean isHaveHot;
    /**
     * Set to 2 when a reply is started; it is public and only written in this class.
     */
    public int state = 0;
    /**
     * Number of hot rows actually shown, capped at 3 even when more hot comments exist.
     */
    public int hotSize = 0;
    /**
     * Count shown in the regular-comment header; it comes from the caller rather than from
     * commentlist.size().
     */
    public int total = 0;
    /**
     * Shared across all rows: holds the id of the comment most recently targeted by a like or
     * delete tap, and deleteComment reads it from here.
     */
    private String commentid;
    private Comment commentdata;
    /**
     * A value of "2" or "3" makes the delete button visible on hot and regular rows.
     */
    private String roleid;
    /**
     * The image loader and the round display options are fetched once from the NetUtils_FansTuan
     * singleton and reused for every avatar.
     */
    public HuaTiContentAdapter(Context context, EditText et_huaticontent_pinglun) {
        this.context = context;
        this.et_huaticontent_pinglun = et_huaticontent_pinglun;
        imageloader = NetUtils_FansTuan.getInstance().getImageLoader();
        options = NetUtils_FansTuan.getInstance().getRoundOptions();
    }

    /**
     * Also replaces roleid, so whichever setter runs last decides delete-button visibility.
     */
    public void setHotCommentList(List<HotCommentList> hotcommentlist,String roleid) {
        this.hotcommentlist = hotcommentlist;
        this.roleid = roleid;
        notifyDataSetChanged();
    }

    /**
     * Replaces the comment list, roleid and header total, then refreshes the list, which re-runs
     * getCount.
     */
    public void setCommentList(List<Comment> commentlist,String roleid, int total) {
        this.commentlist = commentlist;
        this.roleid = roleid;
        this.total = total;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both fields are reset first so stale hot data cannot survive an emptied list. For
        // example, 5 hot and 12 regular comments give 3 + 12 = 15 rows; 2 hot and no regular
        // comments give 2 + 1 = 3 rows, the last being the empty header.
        hotSize = 0;
        isHaveHot = false;// 是否有热门评论
        if (hotcommentlist != null && !hotcommentlist.isEmpty()) {
            hotSize = hotcommentlist.size() <= 3 ? hotcommentlist.size() : 3;
            isHaveHot = true;
        }
        // Defaults to 1 so that a null or empty comment list still yields one row for the "全部评论
        // (0)" header.
        int commentsize = 1;
        if (commentlist != null && !commentlist.isEmpty()) {
            commentsize = commentlist.size();
        }
        return hotSize + commentsize;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycles convertView. A reused row keeps whatever the last binding set, so every branch
        // below must reset the visibility and text it relies on.
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_huaticontent, parent, false);
            holder = new ViewHolder();
            holder.tv_huaticontent_pingluntitle = (TextView) view
                    .findViewById(R.id.tv_huaticontent_pingluntitle);
            holder.tv_huaticontent_pingluntitlenums = (TextView) view
                    .findViewById(R.id.tv_huaticontent_pingluntitlenums);
            holder.riv_huaticontent_touxiang = (RoundedImageView) view
                    .findViewById(R.id.riv_huaticontent_touxiang);
            holder.tv_huaticontent_name = (TextView) view
                    .findViewById(R.id.tv_huaticontent_name);
            holder.tv_huaticontent_huifucontent = (TextView) view
                    .findViewById(R.id.tv_huaticontent_huifucontent);
            holder.tv_huaticontent_hengxian = (TextView) view
                    .findViewById(R.id.tv_huaticontent_hengxian);
            holder.tv_huaticontent_date = (TextView) view
                    .findViewById(R.id.tv_huaticontent_date);
            holder.tv_huaticontent_content = (TextView) view
                    .findViewById(R.id.tv_huaticontent_content);
            holder.tv_huaticontent_dianzanshu = (TextView) view
                    .findViewById(R.id.tv_huaticontent_dianzanshu);
            holder.iv_huaticontent_xinxing = (ImageView) view
                    .findViewById(R.id.iv_huaticontent_xinxing);
            holder.tv_huaticontent_pinglun = (ImageView) view
                    .findViewById(R.id.tv_huaticontent_pinglun);
            holder.tv_itemhuaticontent_delete=(ImageView)view.findViewById(R.id.tv_itemhuaticontent_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set before the type branches; type 0 rows hide the button again inside their branch.
        if (StringUtils.isNotEmpty(roleid)&& (roleid.equals("3") || roleid.equals("2"))) {
          holder.tv_itemhuaticontent_delete.setVisibility(View.VISIBLE);
       } else {
          holder.tv_itemhuaticontent_delete.setVisibility(View.GONE);
       }   
        // With 3 hot rows and regular comments, positions 0 to 2 are type 1 and later positions
        // are type 2.
        int type = getItemViewType(position);
        String key = "";
        // Placeholder header with no comment under it, so every content field is cleared and every
        // button hidden, in case this view was recycled from a real row.
        if (type == 0) {// 全部评论
            holder.tv_huaticontent_pingluntitle.setText("全部评论");
            holder.tv_huaticontent_pingluntitlenums.setText("(0)");
            holder.tv_huaticontent_pingluntitlenums.setVisibility(View.VISIBLE);
            holder.tv_huaticontent_pingluntitle.setVisibility(View.VISIBLE);

            setVisibility(view, holder, View.GONE);// 回复和横线
            holder.riv_huaticontent_touxiang.setVisibility(View.GONE);
            holder.tv_huaticontent_name.setText("");
            holder.tv_huaticontent_date.setText("");
            holder.tv_huaticontent_content.setText("");
            holder.tv_huaticontent_dianzanshu.setText("");

            holder.tv_huaticontent_dianzanshu.setVisibility(View.GONE);
            holder.iv_huaticontent_xinxing.setVisibility(View.GONE);
            holder.tv_huaticontent_pinglun.setVisibility(View.GONE);
            holder.tv_itemhuaticontent_delete.setVisibility(View.GONE);
        } else if (type == 1) {// 热门评论
            // Only the first hot row carries the "热门评论" header, showing hotSize, for example
            // "(3)".
            if (position == 0) {
                holder.tv_huaticontent_pingluntitle.setText("热门评论");
                holder.tv_huaticontent_pingluntitlenums.setText("(" + hotSize
                        + ")");
                holder.tv_huaticontent_pingluntitlenums
                        .setVisibility(View.VISIBLE);
                holder.tv_huaticontent_pingluntitle.setVisibility(View.VISIBLE);
            } else {
                holder.tv_huaticontent_pingluntitle.setVisibility(View.GONE);
                holder.tv_huaticontent_pingluntitlenums
                        .setVisibility(View.GONE);
            }
            // Hot rows come first, so the hot index equals the list position.
            HotCommentList hotcommentdata = hotcommentlist.get(position);
            // Like key is the member id followed by the comment id as text; member 15 and comment
            // "88" give "1588", which ties the liked state to both the user and the comment.
            key = AppContext.memberId + hotcommentdata.getCommentid();

            imageloader.displayImage(hotcommentdata.getHeadface(),
                    holder.riv_huaticontent_touxiang, options);
            holder.tv_huaticontent_name.setText(hotcommentdata.getUsername()
                    + "");
            holder.tv_huaticontent_date.setText(DataUtils
                    .getDateFromCurrent(hotcommentdata.getCreatetime()));
            holder.tv_huaticontent_content.setText(hotcommentdata.getContent()
                    + "");
            holder.tv_huaticontent_dianzanshu
                    .setText(hotcommentdata.getFavour());
            // Hot rows never show the reply line or the divider.
            setVisibility(view, holder, View.GONE);

        } else {// 全部评论
            // Shifts past the hot rows: with hotSize 3, position 3 becomes index 0, which also
            // gets the header showing total.
            int pos = position;
            if (isHaveHot)
                pos -= hotSize;
            if (pos == 0) {
                holder.tv_huaticontent_pingluntitle.setText("全部评论");
                holder.tv_huaticontent_pingluntitlenums.setText("(" + total
                        + ")");
                holder.tv_huaticontent_pingluntitlenums
                        .setVisibility(View.VISIBLE);
                holder.tv_huaticontent_pingluntitle.setVisibility(View.VISIBLE);
            } else {
                holder.tv_huaticontent_pingluntitle.setVisibility(View.GONE);
                holder.tv_huaticontent_pingluntitlenums
                        .setVisibility(View.GONE);
            }
            commentdata = commentlist.get(pos);
            key = AppContext.memberId + commentdata.getCommentid();
            String recontent = commentdata.getRecontent();
            // Reply layout: setCommentContent fills the row, then setReplyContent overwrites the
            // main text with recontent and puts the original content in the reply line; the favour
            // count from the first call stays.
            if (commentdata != null && recontent != null) {// 有回复
                setCommentContent(holder, commentdata);
                setReplyContent(holder, commentdata);
                setVisibility(view, holder, View.VISIBLE);

            }
            // Plain comment: the reply line and divider are hidden so a recycled reply row shows
            // none of its old reply.
            if (commentdata != null && recontent == null) {// 没有回复
                setCommentContent(holder, commentdata);
                setVisibility(view, holder, View.GONE);
            }
        }

        // 为评论、点赞按钮设置标志
        holder.tv_huaticontent_pinglun.setTag(type);
        // The tags hold the row type, 0, 1 or 2, which each handler reads back on click to choose
        // the hot list or the regular list.
        holder.iv_huaticontent_xinxing.setTag(type);
        holder.tv_itemhuaticontent_delete.setTag(type);
        // 如果已点赞
        if (key.equals(PreferencesManager.getInstance().getConfigValue(key))) {
            holder.iv_huaticontent_xinxing.setImageResource(R.drawable.dianzanhou);
        } else {
            holder.iv_huaticontent_xinxing.setImageResource(R.drawable.dianzanqian);
        }

        // Reply button: fills the target's member id, name and content into static ConstantValues
        // fields, which outlive this adapter, then prompts the input box.
        holder.tv_huaticontent_pinglun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A member id of 0 means no one is logged in, so the tap opens the login screen
                // and does nothing else.
                if (AppContext.memberId == 0) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                state = 2;
                int type = (Integer) v.getTag();
                if (type == 1) {// 热门评论
                    HotCommentList hotcommentdata = hotcommentlist
                            .get(position);
                    ConstantValues.HUIFUHUATIUID = hotcommentdata.getMemberid();
                    ConstantValues.HUIFUHUATINAME = hotcommentdata
                            .getUsername();
                    ConstantValues.HUIFUHUATICONTENT = hotcommentdata
                            .getContent();
                } else if (type == 2) {// 全部评论
                    int pos = position;
                    if (isHaveHot)
                        pos = position - hotSize;
                    Comment commentdata = commentlist.get(pos);
                    ConstantValues.HUIFUHUATIUID = commentdata.getMemberid();
                    ConstantValues.HUIFUHUATINAME = commentdata.getUsername();
                    ConstantValues.HUIFUHUATICONTENT = commentdata.getContent();
                }

                // The hint is built after the branch so it names the user just stored, for example
                // "回复给Alice：".
                et_huaticontent_pinglun.requestFocus();
                et_huaticontent_pinglun.setHint("回复给"
                        + ConstantValues.HUIFUHUATINAME + "：");

                CommonUtil.showSoftInput(et_huaticontent_pinglun);
            }
        });
        // Captured together with holder so the success callback marks this row and saves this
        // key once the request returns.
        final String value = key;// 修改颜色所需key
        // Like button: finds the tapped comment, sends a praise request for it, and on success
        // marks the row as liked and bumps its shown count.
        holder.iv_huaticontent_xinxing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppContext.memberId == 0) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Stays "0" only if the tag is neither 1 nor 2.
                String favour = "0";
                int type = (Integer) v.getTag();
                if (type == 1) {
                    HotCommentList hotcommentdata = hotcommentlist
                            .get(position);
                    commentid = hotcommentdata.getCommentid();
                    favour = hotcommentdata.getFavour();
                } else if (type == 2) {
                    int pos = position;
                    if (isHaveHot)
                        pos = position - hotSize;
                    Comment commentdata = commentlist.get(pos);
                    commentid = commentdata.getCommentid();
                    favour = commentdata.getFavour();
                }
                // The count captured at tap time is the base for the increment shown after the
                // server answers.
                final String num = favour;
                // The request takes the commentid field, which was assigned just above for this
                // tap.
                NetUtils.getPraiseData(commentid, new AbstractNetCallBack(
                        context, new SuccessListener() {

                            @Override
                            public void onSuccessDataBack(String url,
                                                          String result) {
                                BaseBean baseBean = GsonUtils.jsonToBean(result,
                                        BaseBean.class);
                                // A result of 1 means the server accepted the like; any other
                                // result leaves the icon, the count and the preferences unchanged.
                                if (baseBean.result == 1) {
                                    PreferencesManager.getInstance().setConfigValue(value, value);
                                    holder.iv_huaticontent_xinxing
                                            .setImageResource(R.drawable.dianzanhou);// 修改颜色
                                    // Examples: "5" shows as "6"; an empty count stays empty; a
                                    // non-numeric value such as "1k" fails parseInt and is shown
                                    // unchanged.
                                    if (num.equals("")) {
                                        holder.tv_huaticontent_dianzanshu
                                                .setText(num);
                                    } else {
                                        try {
                                            holder.tv_huaticontent_dianzanshu
                                                    .setText((Integer
                                                            .parseInt(num) + 1)
                                                            + "");
                                        } catch (Exception e) {
                                            holder.tv_huaticontent_dianzanshu
                                                    .setText(num);
                                        }
                                    }
                                }
                            }
                        }));

            }
        });
        // 删除
        holder.tv_itemhuaticontent_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.memberId == 0) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Index passed to deleteComment: hot rows use the raw position, and regular rows
                // subtract hotSize when hot rows exist.
                int pos = position;
                int type = (Integer) v.getTag();
                if (type == 1) {// 热门评论
                    HotCommentList hotcommentdata = hotcommentlist
                            .get(pos);
                     commentid = hotcommentdata.getCommentid();
                } else if (type == 2) {// 全部评论
                     if (isHaveHot)
                         pos = position - hotSize;
                    Comment commentdata = commentlist.get(pos);
                    commentid = commentdata.getCommentid();
                }
                // commentid was just set above and is read by deleteComment, so it must be
                // assigned before this call.
                deleteComment(type,pos);
            }
        });
        return view;
    }

    /**
     * Binds avatar, name, date relative to now, main text and like count from one regular comment
     * into the row.
     */
    private void setCommentContent(ViewHolder holder, Comment commentdata) {
        imageloader.displayImage(commentdata.getHeadface(),
                holder.riv_huaticontent_touxiang, options);
        holder.tv_huaticontent_name.setText(commentdata.getUsername() + "");
        holder.tv_huaticontent_date.setText(DataUtils
                .getDateFromCurrent(commentdata.getCreatetime()));
        holder.tv_huaticontent_content.setText(commentdata.getContent() + "");
        holder.tv_huaticontent_dianzanshu.setText(commentdata.getFavour() + "");
    }

    /**
     * Repeats the avatar, name and date binding, then puts the comment's own text in the reply
     * line and its recontent in the main text; the like count is left untouched.
     */
    private void setReplyContent(ViewHolder holder, Comment commentdata) {
        imageloader.displayImage(commentdata.getHeadface(),
                holder.riv_huaticontent_touxiang, options);
        holder.tv_huaticontent_name.setText(commentdata.getUsername() + "");
        holder.tv_huaticontent_date.setText(DataUtils
                .getDateFromCurrent(commentdata.getCreatetime()));
        holder.tv_huaticontent_huifucontent
                .setText(commentdata.getContent() + "");
        holder.tv_huaticontent_content.setText(commentdata.getRecontent() + "");
    }

    /**
     * The reply line and the divider are always shown or hidden together.
     */
    private void setVisibility(View view, ViewHolder holder, int visibility) {
        holder.tv_huaticontent_huifucontent.setVisibility(visibility);
        holder.tv_huaticontent_hengxian.setVisibility(visibility);
    }

    /**
     * Matches the three values getItemViewType can return (0, 1 and 2), so ListView recycles views
     * only among rows of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Uses hotSize and isHaveHot from the last getCount call. With both lists empty, position 0 is
     * type 0. Positions below hotSize are type 1. Other positions are type 2 when regular comments
     * exist; otherwise they get the BaseAdapter default of 0, the empty header row.
     */
    @Override
    public int getItemViewType(int position) {
       int type=super.getItemViewType(position);
        if ((commentlist == null || commentlist.isEmpty())
                && (hotcommentlist == null || hotcommentlist.isEmpty())) {
            if (position == 0) {// 全部评论
                type = 0;
            }
        } else {
            if (isHaveHot && position < hotSize) {// 热门评论
                type = 1;
            } else if (commentlist != null && !commentlist.isEmpty()) {// 全部评论
                if (isHaveHot && position < hotSize)
                    type = super.getItemViewType(position);
                else
                    type = 2;
            } else {
                type = super.getItemViewType(position);
            }
        }
        return type;
    }
    /**
     * Posts a delete for the comment whose id is in the commentid field. The removal index comes
     * from the tapped row, already shifted past the hot rows for regular comments. On success, the
     * adapter removes the item from the list matching type and refreshes, and the refresh re-runs
     * getCount. For example, deleting one of 4 hot comments moves the fourth one into view.
     */
    private void deleteComment( int type,int position) {
        // The base parameters come from NetUtils; the fields below add the app id, the comment id,
        // type "1", the group id and the acting member id.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("appid", "1");
        params.put("id", commentid);
        params.put("type", "1");
        params.put("groupid", ConstantValues.GROUPID);
        params.put("memberid", AppContext.memberId + "");
        NetUtils_FansTuan.getInstance().doPost(
                new AbstractNetCallBack(context, params,
                        "http://v2.api.fancomments.example/index.php?m=comment&c=api_2_6&a=del",
                        new SuccessListener() {

                            @Override
                            public void onSuccessDataBack(String url,
                                                          String result) {
                                BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
                                // On any result other than 1, the lists stay unchanged and the
                                // server's errmsg is shown in a toast.
                                if (baseBean.result == 1) {
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                    if (type==1){
                                        hotcommentlist.remove(position);
                                    }else if (type==2){
                                        commentlist.remove(position);
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, baseBean.errmsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
    }
    /**
     * Caches a row's child views once, when the row is inflated, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView tv_huaticontent_pingluntitle;// 评论回复 等title
        public TextView tv_huaticontent_pingluntitlenums;// 数量(0)
        public RoundedImageView riv_huaticontent_touxiang;// 评论头像
        public TextView tv_huaticontent_name;// 评论姓名
        public TextView tv_huaticontent_huifucontent;// 回复内容
        public TextView tv_huaticontent_hengxian;// 横线
        public TextView tv_huaticontent_date;// 评论日期
        public TextView tv_huaticontent_content;// 评论内容
        public TextView tv_huaticontent_dianzanshu;// 点赞数
        public ImageView iv_huaticontent_xinxing;
        public ImageView tv_huaticontent_pinglun;
        public ImageView tv_huaticontent_delete;
        public ImageView tv_itemhuaticontent_delete;
    }

}
