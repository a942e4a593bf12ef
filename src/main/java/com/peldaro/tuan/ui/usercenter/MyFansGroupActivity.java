/*
 * Lists the groups the signed-in member has joined, ten per request from the mygroup endpoint, and
 * lets the member leave a group by swiping its row. List refreshes, error toasts and the "no more
 * data" notice go through a Handler whose message codes are handled in handleMessage. The total
 * reported with the first page (start 0) sets num and the count label, and pulling loads the next
 * page only while start + 10 is below num. Leaving a group removes the row, lowers num and start
 * together so paging stays aligned, and sends a group-change broadcast. Tapping a row puts its
 * group id in ConstantValues.GROUPID and opens PublicActivity.
 */
package com.peldaro.tuan.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.slidedelete.SwipeMenu;
import com.handmark.slidedelete.SwipeMenuCreator;
import com.handmark.slidedelete.SwipeMenuItem;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.MyFansGroupAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.beans.InfoMyGroup;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.ui.BaseUserCenterActivity;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyFansGroupActivity extends BaseUserCenterActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Shows num, the total number of groups, and is updated on the first page and after each
     * successful leave.
     */
    public TextView tvNum;
    private ImageView btnBack;
    private TextView title;
    /**
     * Offset into the member's groups, advanced by 10 to match "limit" and moved back by one for
     * each group left, so that the next page, start + 10, is the first group not yet shown.
     */
    private int start = 0;// 开始页码
    private PullToRefreshListView mListView;
    private List<InfoMyGroup.Data> sourceData = new ArrayList<>();
    private MyFansGroupAdapter mAdapter;
    /**
     * Created in onCreate with this activity as its callback, so every message sent to it ends up
     * in handleMessage.
     */
    private Handler handler;
    private Context context;
    /**
     * The total number of groups from the first page's response. It stays 0 until that page
     * arrives, and while it is 0 no further pages are loaded.
     */
    private int num = 0;

    @Override
    public boolean handleMessage(Message msg) {
        // Code 0 shows msg.obj as a String toast, code 1 redraws the list from sourceData, and
        // code 2 shows the no-more-data toast and ends the refresh.
        switch (msg.what) {
            case 0:
                DialogUtil.getInstance().makeToast(this, (String) msg.obj);
                break;
            case 1:
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                DialogUtil.getInstance().makeToast(context, "没有更多数据");
                mListView.onRefreshComplete();// 结束刷新
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards; the plain Handler
        // built in onCreate does nothing there.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fansgroup);
        context = this;
        handler = new Handler(this);
        // getNetData runs before initView, and its result handlers use mListView and tvNum, which
        // initView assigns right after.
        getNetData();
        initView();

    }

    // 初始化布局
    private void initView() {
        tvNum = (TextView) findViewById(R.id.tv_num);
        title = (TextView) findViewById(R.id.tv_title);
        btnBack = (ImageView) findViewById(R.id.iv_back);

        // Hides two sections of the shared layout that this screen does not use.
        findViewById(R.id.fl_needtogone).setVisibility(View.GONE);
        findViewById(R.id.ll_needtogone).setVisibility(View.GONE);

        title.setText("My粉团");

        initListView();

        btnBack.setOnClickListener(this);
    }

    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mAdapter = new MyFansGroupAdapter(MyFansGroupActivity.this, sourceData);
        mListView.setAdapter(mAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "leave group" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set item title
                deleteItem.setTitle("退团");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new PullToRefreshListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The swipe-menu position is used directly as the index into sourceData,
                        // unlike the item click, which subtracts 1.
                        InfoMyGroup.Data item = sourceData.get(position);
                        leaveGroup(item.groupid, position);
                        break;
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InfoMyGroup.Data item = sourceData.get(position - 1);
                // PublicActivity is started with no extras, so the chosen group reaches it only
                // through ConstantValues.GROUPID.
                ConstantValues.GROUPID = item.groupid;

                Intent intent = new Intent(context, PublicActivity.class);
                context.startActivity(intent);
            }
        });

        // Every pull loads the next page; there is no reload from the top. With num 25: start 0
        // gives 10 < 25, so start 10 is loaded; start 10 gives 20 < 25, so start 20 is loaded;
        // start 20 gives 30, which is not below 25, so message 2 is sent.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (num > 0 && start + 10 < num) {//num：为总共的粉团数量
                    start = start + 10;
                    getNetData();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * 测试加载
     */
    private void getNetData() {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("memberid", AppContext.memberId + "");
        params.put("start", start + "");
        params.put("limit", "10");

        // Each page request shows a progress dialog, since true is passed for every page.
        AbstractNetCallBack callBack = new AbstractNetCallBack(this, params,
                "http://v2.api.service.example/index.php?m=fansorg&c=api_2_6&a=mygroup", true, new SuccessListener() {

            @Override
            public void onSuccessDataBack(String url, String result) {
                // parseResult only adds data and posts messages, and the refresh indicator is
                // ended here on every success.
                parseResult(result);
                mListView.onRefreshComplete();// 结束刷新
            }

        }, new ErrorListener() {

            @Override
            public void onErrorBack() {
                // Roll the offset back after a failed page so the same page is requested again. A
                // failed first page stays at 0.
                start = start > 0 ? start - 10 : start;
                mListView.onRefreshComplete();// 结束刷新

            }
        });
        NetUtils_FansTuan.getInstance().doPost(callBack);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void leaveGroup(final String groupid, final int position) {
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("memberid", AppContext.memberId + "");
        params.put("groupid", groupid);
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context,
                params, "http://v2.api.service.example/index.php?m=fansorg&c=api_2_6&a=leave_fans", true, "退团中...",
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
                                DialogUtil
                                        .getInstance().makeToast(context, "退团成功！");
                                // 1. 移除数据
                                sourceData.remove(position);
                                mAdapter.notifyDataSetChanged();
                                // 2. 更新总粉团数
                                num--;
                                // The offset goes down by one for each group left, as the field
                                // describes, so the next page still starts at the first group not
                                // yet shown.
                                start--;
                                // The label is updated directly here, while parseResult sets it
                                // only for the page at start 0.
                                tvNum.setText(num + "");
                                // 3. 发送广播
                                context.sendBroadcast(new Intent(
                                        "com.peldaro.tuan.RECEIVER_GROUP_CHANGE"));
                            } else {
                                // Shows the server's errmsg and redraws the list with its data
                                // unchanged.
                                DialogUtil
                                        .getInstance().makeToast(context, baseBean.errmsg);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }));
    }

    /**
     * Converts dp to pixels using the display density and truncates the result: 80 dp at density
     * 3.0 gives 240 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Appends each successful page to sourceData. The total is read only when start is 0, so later
     * pages do not overwrite a num that leaveGroup has already lowered.
     */
    private void parseResult(String result) {
        InfoMyGroup infoMyGroup = GsonUtils.jsonToBean(result, InfoMyGroup.class);
        if (infoMyGroup != null) {
            if (infoMyGroup.result == 1) {
                sourceData.addAll(infoMyGroup.data);
                if (start == 0) {
                    num = infoMyGroup.total;
                    tvNum.setText(num + "");
                }
                // The redraw is posted to the handler as message 1 rather than run directly, and
                // it is handled on the looper the handler was created on in onCreate.
                handler.sendEmptyMessage(1);
            } else {
                // A result other than 1 sends errmsg as message 0. A null parse sends nothing, and
                // only the refresh indicator is ended.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = infoMyGroup.errmsg;
                handler.sendMessage(msg);
            }
        }
    }

}
