/*
 * A search screen for fan groups. While the field is empty it shows hot-search tags fetched from
 * the network, and typing fetches matching star names into a suggestion list. Picking a tag or
 * suggestion, or pressing the send button, runs a paged group search whose results fill a
 * pull-to-refresh list. The screen's mode is kept in shared fields: isResult tells the next text
 * change to search instead of suggest, and the send button's label ("搜索" or "取消") decides whether
 * the button searches or closes the screen. startNum and searchStr hold the current page offset
 * and query, and every result page goes through the one shared searchCallBack.
 */
package com.peldaro.tuan.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.SearchListAdapter;
import com.peldaro.tuan.adapter.StarListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.RecommendDomain;
import com.peldaro.tuan.domain.SearchListDomain;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.ui.PublicActivity;
import com.peldaro.tuan.ui.fans.BuiltActivity;
import com.peldaro.tuan.ui.usercenter.LoginActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.view.CustomFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseActivity {
    private EditText mEditText;
    private Button mBtnSend;
    private ImageView ivCancel;
    private CustomFlowLayout mFlowLayout;
    private ListView mLvStar;
    private PullToRefreshListView mLvResult;
    private LinearLayout mLlResult;
    private RelativeLayout mRlEmpty;
    private TextView mTvSearchNum;
    /**
     * Set to true by a tag or suggestion click just before setText, so the onTextChanged that
     * setText fires starts a full search; that branch resets it to false.
     */
    private boolean isResult = false;
    /**
     * Grows by 10 for each further page requested and is stepped back by 10 when a request fails.
     */
    private int startNum = 0; //分页起始位置
    /**
     * The query that later pages reuse; it is stored untrimmed and trimmed on each request.
     */
    private String searchStr;

    private RecommendDomain mRecommendDomain;
    private SearchListDomain mSearchDomain;
    private List<SearchListDomain.SearchListData> mResultList = new ArrayList<>();
    private List<RecommendDomain.RecommendData> mStarList = new ArrayList<>();
    private RecommendDomain mStarDomain;
    private StarListAdapter mStarAdapter;
    private SearchListAdapter mResultAdapter;
    /**
     * sendEmptyMessage queues message 0, so onRefreshComplete runs later on the main looper, after
     * the onRefresh call that posted it has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mLvResult.onRefreshComplete();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        mEditText = (EditText) findViewById(R.id.et_search);
        mBtnSend = (Button) findViewById(R.id.btn_search_send);
        mFlowLayout = (CustomFlowLayout) findViewById(R.id.cfl_search);
        mLvStar = (ListView) findViewById(R.id.lv_search_star);
        mLvResult = (PullToRefreshListView) findViewById(R.id.lv_search_result);
        mLlResult = (LinearLayout) findViewById(R.id.ll_search_result);
        mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        mTvSearchNum = (TextView) findViewById(R.id.tv_search_result_num);
        ivCancel= (ImageView) findViewById(R.id.iv_search_x);
        //list的footerView
        View footer = getLayoutInflater().inflate(R.layout.search_result_footer, null);
        footer.findViewById(R.id.bt_footer_intent).setOnClickListener(this);
        mLvResult.getRefreshableView().addFooterView(footer);
        mResultAdapter = new SearchListAdapter(this, mResultList);
        mLvResult.setAdapter(mResultAdapter);
        // The pull-to-refresh list shows mRlEmpty whenever the adapter has no rows.
        mLvResult.setEmptyView(mRlEmpty);
        mStarAdapter = new StarListAdapter(this, mStarList);
        mLvStar.setAdapter(mStarAdapter);
    }

    @Override
    public void setListener() {
        mBtnSend.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        findViewById(R.id.bt_intent).setOnClickListener(this);
        //获取热门搜索数据
        NetUtils.getHotSearchData(new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                mRecommendDomain = GsonUtils.jsonToBean(result, RecommendDomain.class);
                if (mRecommendDomain != null) {
                    addHotSearch();
                }
            }
        }));
        //输入框的输入监听
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text empties both lists and sets the label to "取消", so the button
                // then closes the screen, and the hot tags are shown again.
                if (StringUtils.isEmpty(s)){
                    mResultList.clear();
                    mResultAdapter.setSource(mResultList);
                    mStarList.clear();
                    mStarAdapter.setSource(mStarList);
                    mBtnSend.setText("取消");
                    mFlowLayout.setVisibility(View.VISIBLE);
                    mLvStar.setVisibility(View.GONE);
                    mLlResult.setVisibility(View.GONE);
                } else {
                    mBtnSend.setText("搜索");
                    mFlowLayout.setVisibility(View.GONE);
                    // A picked name starts a new search from offset 0, and the loading dialog is
                    // turned back on because paging may have turned it off.
                    if (isResult) {
                        startNum = 0;
                        isResult = false;
                        mResultList.clear();
                        searchStr = s.toString();
                        searchCallBack.setShowLoading(true);
                        NetUtils.getSearchListData(startNum, s.toString().trim(), searchCallBack);
                    } else {
                        // Plain typing asks for star suggestions on every change.
                        searchStar(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //相关明星列表的点击
        mLvStar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isResult = true;
                String name = mStarList.get(position).starname;
                // setText fires onTextChanged with isResult already true, which starts the search;
                // setSelection puts the cursor after the name.
                mEditText.setText(name);
                mEditText.setSelection(name.length());
            }
        });
        //结果列表下拉刷新
        mLvResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages hold 10 rows. Example with total 25: from startNum 10, 20 >= 25 is false,
                // so startNum becomes 20 and a request is sent; from 20, 30 >= 25, so the refresh
                // simply ends.
                if (mSearchDomain == null || startNum + 10 >= mSearchDomain.total) {
                    handler.sendEmptyMessage(0);
                } else {
                    startNum += 10;
                    // Later pages load behind the pull-to-refresh indicator, so the shared
                    // callback's loading dialog is turned off until the next new search.
                    searchCallBack.setShowLoading(false);
                    NetUtils.getSearchListData(startNum, searchStr.trim(), searchCallBack);
                }
            }
        });
        //结果列表点击事件
        mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of mResultList, so position 0 is ignored and
                // position - 1 is the index into the list.
                if (position > 0) {
                    Intent intent = new Intent(context, PublicActivity.class);
                    // The chosen group id reaches PublicActivity through the static
                    // ConstantValues.GROUPID, not through intent extras.
                    ConstantValues.GROUPID = mResultList.get(position - 1).id;
                    startActivity(intent);
                }
            }
        });
    }

    private void addHotSearch() {
        TextView tv = new TextView(this);
        tv.setText("热门搜索");
        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to px: 15 left, 10 top, 5 bottom for the title
        // row.
        p.setMargins(CommonUtil.dip2px(this, 15), CommonUtil.dip2px(this, 10), 0, CommonUtil.dip2px(this, 5));
        mFlowLayout.addView(tv, p);
        ViewGroup.MarginLayoutParams p2 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.setMargins(CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 10), 0, 0);
        // One inflated tag per recommend entry, each with the shared 10dp left and top margins.
        for (int i = 0; i < mRecommendDomain.data.size(); i++) {
            View view = View.inflate(this, R.layout.layout_search_text, null);
            final RecommendDomain.RecommendData mData = mRecommendDomain.data.get(i);
                view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pick flow as a suggestion click: isResult first, then setText triggers
                    // the search.
                    isResult = true;
                    mEditText.setText(mData.starname);
                    mEditText.setSelection(mData.starname.length());
                }
            });
            ((TextView)view.findViewById(R.id.tv_search)).setText(mData.starname);
            mFlowLayout.addView(view, p2);
        }
    }

    private void searchResult() {
        searchStr = mEditText.getText().toString();
        // An empty field does nothing. Otherwise old rows are cleared and the adapter is notified
        // before the request, so stale results vanish right away.
        if (!TextUtils.isEmpty(searchStr)){
            CommonUtil.hideSoftInput(mEditText);
            mFlowLayout.setVisibility(View.GONE);
            startNum = 0;
            mResultList.clear();
            mResultAdapter.notifyDataSetChanged();
            searchCallBack.setShowLoading(true);
            NetUtils.getSearchListData(startNum, searchStr.trim(), searchCallBack);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_x:
                mEditText.setText("");
                break;
            case R.id.btn_search_send:
                // The label acts as the mode: "搜索" while there is text, "取消" when the field is
                // empty or after results arrive.
                if ("搜索".equals(mBtnSend.getText().toString())) {
                    searchResult();
                } else {
                    finish();
                }
                break;
            case R.id.bt_intent:
            case R.id.bt_footer_intent:
                AppContext appContext = (AppContext) getApplication();
                // Checks run in order: login first, then a toast if the user already leads a group
                // or has an application with status "1"; only otherwise does BuiltActivity open.
                if (!appContext.isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (!StringUtils.isEmpty(ConstantValues.ADMINGROUP_ID)){
                    DialogUtil.getInstance().makeToast(context,"你已经是团长了，每个人只可以当一个团的团长哦！");
                } else if (StringUtils.isNotEmpty(ConstantValues.GROUP_STATUS) && ConstantValues.GROUP_STATUS.equals("1")) {
                    DialogUtil.getInstance().makeToast(context,"你所申请的团正在审核中！");
                } else {
                    startActivity(new Intent(this, BuiltActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询相关明星
     *
     * @param s
     */
    private void searchStar(CharSequence s) {
        // Replies go to parseStarResult, which can discard them.
        NetUtils.getSearchStartData(s.toString().trim(), new AbstractNetCallBack(context, new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                parseStarResult(result);
            }
        }));
    }

    /**
     * 查询结果
     */
    private AbstractNetCallBack searchCallBack = new AbstractNetCallBack(SearchActivity.this, true, "搜索中...", new SuccessListener() {
        @Override
        public void onSuccessDataBack(String url, String result) {
            // After any successful result the label becomes "取消", so the next press closes the
            // screen unless the text is edited again.
            mBtnSend.setText("取消");
            parseSearchResult(result);
        }
    }, new ErrorListener() {
        @Override
        public void onErrorBack() {
            // Undoes the page advance so the next pull retries the same page, e.g. 20 becomes 10;
            // an offset of 0 stays at 0.
            startNum = startNum > 0 ? startNum - 10 : startNum;
            mLvResult.onRefreshComplete();
        }
    });

    private void parseSearchResult(String result) {
        mSearchDomain = GsonUtils.jsonToBean(result, SearchListDomain.class);
        if (mSearchDomain != null) {
            // With result 1 but no data, only the suggestions are hidden and the method returns
            // without touching the list.
            if (mSearchDomain.result == 1) {
                if (mSearchDomain.data == null) {
                    mLvStar.setVisibility(View.GONE);
                    return;
                }
                mResultList.addAll(mSearchDomain.data);
            }
            // The total-count banner is only written for the first page, so paging keeps it
            // unchanged.
            if (startNum == 0) {
                mTvSearchNum.setText(Html.fromHtml("･'(*ﾟ▽ﾟ*)' 共找到<font color=\"#41D2BB\">" + mSearchDomain.total + "</font>个粉丝团哦!"));
            }
            // mResultList is replaced by the deduplicated list, and the adapter is pointed at that
            // new list, so later clear() calls act on it.
            mResultList = CommonUtil.removeDuplicationWithList(mResultList);
            mResultAdapter.setSource(mResultList);
            mLlResult.setVisibility(View.VISIBLE);
            mLvStar.setVisibility(View.GONE);
        }
        mLvResult.onRefreshComplete();
    }

    private void parseStarResult(String result) {
        // A suggestion reply that arrives once the label is "取消" (text cleared or results shown)
        // is dropped, so old suggestions never cover the results.
        if (mBtnSend.getText().toString().equals("取消")) {
            mLvStar.setVisibility(View.GONE);
            return;
        }
        mStarDomain = GsonUtils.jsonToBean(result, RecommendDomain.class);
        // The list is hidden first and shown again only when the reply has data; on a failed parse
        // it stays hidden and the old suggestions stay in the list.
        mLvStar.setVisibility(View.GONE);
        if (mStarDomain != null && mStarDomain.data != null) {
            mStarList.clear();
            mStarList.addAll(mStarDomain.data);
            mStarAdapter.setSource(mStarList);
            mLlResult.setVisibility(View.GONE);
            mLvStar.setVisibility(View.VISIBLE);
        }
    }

}
