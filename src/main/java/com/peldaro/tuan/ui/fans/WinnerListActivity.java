/*
 * Shows the award winners of one fan-group activity and lets permitted users send out the prizes.
 * initView reads the intent extras, decides whether the send button is shown, binds an empty list
 * to the adapter and then requests the winners. The response goes through parseWinnerList, which
 * replaces the adapter's list on success. Tapping the send button opens an edit dialog tagged
 * "prize"; its Listener calls sendWinMsg, and a successful send closes the screen. Both requests
 * use the activityid field, so initView must set it before getWinnerList runs.
 */
package com.peldaro.tuan.ui.fans;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WinnerListAdapter;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.WinnerDomain;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.GsonUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WinnerListActivity extends BaseActivity {
    private ListView lv_winnerlist;
    private LinearLayout ll_back;
    private ImageView ibt_winnerlist_back,iv_winner_send;

    /**
     * Holds the most recently parsed winner response, or null if the last response could not be
     * parsed.
     */
    private WinnerDomain mWinnerDomain;
    /**
     * Starts as the empty list from initView and is then replaced by the server's list; onClick
     * checks whether it is empty to decide whether the send dialog may open.
     */
    private List<WinnerDomain.WinnerData> winnerlist;
    private WinnerListAdapter<WinnerDomain.WinnerData> adapter;

    /**
     * Comes from the "activityid" intent extra and is null when that extra is absent.
     */
    private String activityid;

    /**
     * 获取中奖用户列表
     */
    private void getWinnerList(){
        // The params start from NetUtils.setSecDataToParams(), then get the group and activity
        // ids; the raw response string is passed to parseWinnerList.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", ConstantValues.GROUPID);
        params.put("activityid", activityid);
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params,
                "http://v2.api.fanclub.example/index.php?m=activity&c=api_2_6&a=get_activity_award", true,
                new SuccessListener() {
                    @Override
                    public void onSuccessDataBack(String url, String result) {
                        parseWinnerList(result);
                    }
                }));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back views fall through to finish().
            case R.id.ibt_winnerlist_back://返回
            case R.id.ll_winnerlist_back://返回
                finish();
                break;
            case R.id.iv_winner_send://发放奖品
                // With a null or empty winner list the tap does nothing, so prizes cannot be sent
                // before any winners are loaded.
                if(winnerlist!=null&&!winnerlist.isEmpty()) {
                    DialogUtil dialogUtil = DialogUtil.getInstance();
                    Listener lis = new Listener();
                    // The "prize" flag is the value Listener.onEdit checks before calling
                    // sendWinMsg.
                    dialogUtil.showEditDialog(context, "prize", lis);
                }
                break;
        }
    }

    /**
     * Ignores a response that does not parse. A result of 1 means success; any other value shows
     * the server's errmsg as a toast.
     */
    private void parseWinnerList(String result) {
        mWinnerDomain = GsonUtils.jsonToBean(result, WinnerDomain.class);
        if (mWinnerDomain != null) {
            if (mWinnerDomain.result == 1) {
                if (mWinnerDomain.data.list!=null){
                    // The adapter gets the same list object that onClick checks, so the send check
                    // matches what is displayed; a null list leaves the previous contents in
                    // place.
                    winnerlist = mWinnerDomain.data.list;
                    adapter.setList(winnerlist);
                }
            } else {
                DialogUtil.getInstance().makeToast(context, mWinnerDomain.errmsg);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_winner;
    }


    @Override
    public void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_winnerlist_back);
        ibt_winnerlist_back = (ImageView) findViewById(R.id.ibt_winnerlist_back);
        lv_winnerlist = (ListView) findViewById(R.id.lv_winnerlist);
        iv_winner_send = (ImageView) findViewById(R.id.iv_winner_send);
        String memberid = getIntent().getStringExtra("memberid");
        // The send button is made visible only when memberid is missing or not "1" and roleid is
        // "2" or "3". For example, memberid "5" with roleid "2" shows it; memberid "1" never
        // reaches the role check.
        if (StringUtils.isEmpty(memberid)||!memberid.equals("1")) {
            String roleid = getIntent().getStringExtra("roleid"); //用户职位
            if (StringUtils.isNotEmpty(roleid)&&(roleid.equals("3") || roleid.equals("2"))) {
                iv_winner_send.setVisibility(View.VISIBLE);
            }
        }

        activityid = getIntent().getStringExtra("activityid");

        // The adapter needs a non-null list before the request returns, so an empty one is bound
        // first.
        winnerlist = new ArrayList<WinnerDomain.WinnerData>();
        adapter = new WinnerListAdapter<WinnerDomain.WinnerData>(context, winnerlist);
        lv_winnerlist.setAdapter(adapter);

        // The request is sent last so that adapter and activityid are already set when
        // parseWinnerList runs.
        getWinnerList();
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(this);
        ibt_winnerlist_back.setOnClickListener(this);

        iv_winner_send.setOnClickListener(this);
    }


    /**
     * 发送中奖信息
     */
    private void sendWinMsg(){
        // Sends the same group and activity ids as getWinnerList, with the "发放中..." progress text.
        // Result 1 shows a toast and closes the activity; another result shows errmsg; an
        // unparseable reply is ignored.
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", ConstantValues.GROUPID);
        params.put("activityid", activityid);
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params,
                "http://v2.api.fanclub.example/index.php?m=activity&c=api_2_6&a=send_award", true, "发放中...",
                new SuccessListener() {
                    @Override
                    public void onSuccessDataBack(String url, String result) {
                        BaseBean baseBean = GsonUtils.jsonToBean(result, BaseBean.class);
                        if (baseBean != null) {
                            if (baseBean.result == 1) {
                                DialogUtil.getInstance().makeToast(context, "发放成功");
                                finish();
                            }else {
                                DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
                            }
                        }
                    }
                }));
    }

    /**
     * Only the "prize" flag triggers sending; the typed info text is not used.
     */
    class Listener implements DialogUtil.OnEditListener {
        @Override
        public void onEdit(String flag, String info) {
            if (StringUtils.isNotEmpty(flag)) {
                if (flag.equals("prize")) {
                    sendWinMsg();
                }
            }
        }
    }

}
