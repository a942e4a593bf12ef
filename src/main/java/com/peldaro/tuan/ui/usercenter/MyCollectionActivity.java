/*
 * Shows the signed-in member's saved items in a pull-to-refresh list, fetched from the collection
 * endpoint ten at a time by offset. onCreate builds the views and asks for the first page with a
 * progress dialog. Pulling down clears the list and reloads from offset 0, and pulling up moves
 * the offset forward by 10. Each row has a swipe menu whose single delete entry asks the server to
 * remove the item and, on success, drops that row from the shared data list. Tapping a row opens a
 * detail screen chosen by the item's reltype, unless its status is "-2".
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.slidedelete.SwipeMenu;
import com.handmark.slidedelete.SwipeMenuCreator;
import com.handmark.slidedelete.SwipeMenuItem;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.CollectionAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.beans.InfoCollection;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.ui.fans.EventDetailActivity;
import com.peldaro.tuan.ui.fans.HuaTiContentActivity;
import com.peldaro.tuan.ui.fans.PuTongEventDetailActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseUserCenterActivity implements View.OnClickListener {

    private PullToRefreshListView lvCollection;
    private CollectionAdapter adapter;
    /**
     * Holds an item offset, not a page number: it moves in steps of 10 to match "limit", as in 0,
     * 10, 20.
     */
    private int start = 0;// 开始页码

    /**
     * Backs the adapter. getNetData may replace it with the list returned by
     * removeDuplicationWithList and passes the new reference on through setSource, so the list
     * callbacks look up rows through this field.
     */
    private List<InfoCollection.Data> data = new ArrayList<>();

    private TextView tvTitle;
    private ImageView btnBack;
    /**
     * Set in onCreate and used by the network callbacks for toasts and for starting activities.
     */
    public Context context;
    private RelativeLayout no_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Must be assigned before getNetData, because the response handlers make toasts with it.
        context = this;
        initView();
        // Only this first load passes true to show a progress dialog; pull refreshes pass false
        // because the pull indicator is already visible.
        getNetData(true);
    }

    private void initView() {
        no_message = (RelativeLayout) findViewById(R.id.no_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText("收藏");

        initListView();

        btnBack.setOnClickListener(this);
    }

    private void initListView() {
        lvCollection = (PullToRefreshListView) findViewById(R.id.ptr_listview);
        lvCollection.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));// 滚动时停止加载图片
        // The no_message layout takes the list's place whenever the adapter has no rows.
        lvCollection.setEmptyView(no_message);
        adapter = new CollectionAdapter(this, data);
        lvCollection.setAdapter(adapter);

        lvCollection.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             *
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the rows and tells the adapter before the reload so that old rows are not
                // shown. Resetting start to 0 makes the request fetch the first page again.
                data.clear();
                adapter.notifyDataSetChanged();
                start = 0;
                getNetData(false);
            }

            /**
             * 上拉加载更多
             *
             * @param refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset moves forward before the request is sent, and the error listener
                // undoes this move if the request fails.
                start = start + 10;
                getNetData(false);
            }
        });


        // The menu holds only one item, so index 0 in the menu click listener is the delete
        // action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set item title
                deleteItem.setTitle("删 除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        lvCollection.setMenuCreator(creator);

        lvCollection.setOnMenuItemClickListener(new PullToRefreshListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Unlike the item-click handler, this uses the swipe-menu position
                        // directly as the index into data, without subtracting 1.
                        String contentid = data.get(position).id;
                        int type = data.get(position).reltype;
                        deleteCollection(type, contentid, position);
                        break;
                }
            }
        });
// set SwipeListener
        lvCollection.setOnSwipeListener(new PullToRefreshListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions here run one ahead of data indices: position 1 maps to data.get(0),
                // and position 0 is ignored.
                if (position >= 1) {
                    InfoCollection.Data item = data.get(position - 1);
                    intentToByType(item);
                }
            }
        });

    }


    /**
     * 加载数据
     */
    private void getNetData(boolean isShowProgress) {
        // The request carries the base parameters from setSecDataToParams, then the member id, the
        // current offset and a fixed page size of 10.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("memberid", AppContext.memberId + "");
        params.put("start", start + "");
        params.put("limit", "10");
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(this, params, "http://v2.api.service.example/index.php?m=member&c=api_2_6&a=collection_show", isShowProgress, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                // Parse failures yield null, and then nothing but the refresh indicator is updated.
                InfoCollection infoCollection = GsonUtils.jsonToBean(result, InfoCollection.class);

                if (infoCollection != null) {
                    if (infoCollection.result == 1) {
                        // Appends the page and then removes duplicates, so rows already held are
                        // not listed twice when a new page overlaps them. The result is then
                        // handed to the adapter.
                        data.addAll(infoCollection.data);
                        data = CommonUtil.removeDuplicationWithList(data);
                        adapter.setSource(data);
                    } else {
                        // Any result other than 1 shows the server's error_msg and leaves the list
                        // as it was.
                        DialogUtil.getInstance().makeToast(context, infoCollection.error_msg);
                    }

                }
                // Runs on every success path, including a null parse, so the pull indicator is
                // always released.
                lvCollection.onRefreshComplete();// 结束刷新
            }
        }, new ErrorListener() {
            @Override
            public void onErrorBack() {
                // Moves the offset back after a failed page so the same page is asked for again.
                // For example, a failed pull-up at 20 returns start to 10, and the next pull-up
                // asks for 20 again. A failed first page stays at 0.
                start = start > 0 ? start - 10 : start;
                lvCollection.onRefreshComplete();// 结束刷新
            }
        }));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Sends the item's reltype as a string along with its content id. pos is the position captured
     * when the menu item was tapped.
     */
    private void deleteCollection(int type, String contentid, final int pos) {
        NetUtils.deleteCollection(type + "", contentid, new AbstractNetCallBack(context,
                new SuccessListener() {

                    @Override
                    public void onSuccessDataBack(String url, String result) {
                        // If fromJson throws, the empty BaseBean built here is kept. The null
                        // check covers fromJson returning null.
                        BaseBean baseBean = new BaseBean();
                        Gson gson = new Gson();
                        try {
                            baseBean = gson.fromJson(result,
                                    BaseBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (baseBean != null) {
                            if (baseBean.result == 1) {
                                // Removes the row at the position captured at tap time and shows a
                                // success toast. On a result other than 1, the list is left
                                // unchanged.
                                data.remove(pos);
                                adapter.notifyDataSetChanged();
                                DialogUtil.getInstance().makeToast(context, "取消收藏成功！");
                            } else {
                                DialogUtil
                                        .getInstance().makeToast(context, "取消收藏失败！");
                            }
                        }
                    }
                }));
    }

    /**
     * 根据类别跳转页面
     *
     * @param item
     */
    private void intentToByType(InfoCollection.Data item) {
        String id = item.id;
        String groupid = item.groupid;
        String status = item.status;
        int type = item.reltype;

        // A status of "-2" stops navigation and shows a toast instead.
        if (status.equals("-2")) {
            DialogUtil.getInstance().makeToast(context, "此条内容已被删除");
        } else {
            // reltype 1 opens the topic screen with the id under "huatiid". reltype 2 opens
            // PuTongEventDetailActivity, and any other value opens EventDetailActivity. Both event
            // screens get the id under "activityid", and every target also gets "groupid".
            if (type == 1) {
                Intent intent = new Intent(context, HuaTiContentActivity.class);
                intent.putExtra("groupid", groupid);// 记录id
                intent.putExtra("huatiid", id);// 记录id
                context.startActivity(intent);
            } else if (type == 2) {
                Intent intent = new Intent(context, PuTongEventDetailActivity.class);
                intent.putExtra("groupid", groupid);// 记录id
                intent.putExtra("activityid", id);// 记录id
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("groupid", groupid);// 记录id
                intent.putExtra("activityid", id);// 记录id
                context.startActivity(intent);
            }
        }
    }


    /**
     * Converts dp to pixels using the display density and truncates the result: 80 dp at density
     * 2.0 gives 160 px, and at 1.5 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
