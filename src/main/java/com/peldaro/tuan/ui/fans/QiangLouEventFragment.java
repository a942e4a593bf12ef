/*
 * Drives a form that creates a floor-grab activity for a fan group, or edits one when the hosting
 * activity's intent carries a "data" extra. Image picks and removals go through the grid adapter
 * into images, and a random-floor request fills floor and the tag layout. onCallBack checks the
 * form, then opens a preview or calls launchEvent. launchEvent turns images into files and uploads
 * them in three chains that store server addresses in imgSparseArray; once every file has an
 * address, sendhuodong posts the whole activity. mIsUpload and the shared static image count link
 * these steps.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.beans.HuoDong;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.EventOneDomain;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.ui.BaseFragment;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonAlert;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.CustomFlowLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 粉丝团-活动-发起活动-抢楼
 */
public class QiangLouEventFragment extends BaseFragment implements com.peldaro.tuan.callback.Callback {


    private EditText et_title;
    private EditText et_miaoshu;
    private EditText et_jiangpin;
    private EditText et_qianglouhuifu;
    private EditText et_other;
    private CheckBox cb_shiren;
    private CheckBox cb_ershiren;
    private CheckBox cb_qita;
    private CheckBox cb_onlyTuanyuan;
    private CheckBox cb_onlyGugan;
    private CheckBox cb_sendMsm;
    private CheckBox cb_aheadOneDay;
    private CheckBox cb_aheadOneHour;
    private CheckBox cb_zhiding;
    private CheckBox cb_dingshi;
    private GridView gv;
    private Gridadapter gridadapter;
    /**
     * Picked images in grid order, each either a local file path or an address starting with
     * "http"; the index here is also the upload index in ImgFilelist and the key in
     * imgSparseArray.
     */
    private ArrayList<String> images = new ArrayList<>();
    //用于处理数据的活动对象，可为空
    private EventOneDomain.EventOneData data;
    //点击上传后将图片转换成文件提交给服务器的list
    private List<File> ImgFilelist = new ArrayList<>();

    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_dingshitime;
    private TextView tv_finalTitle;
    private TextView tv_finalStartTime;
    /**
     * Winning floor numbers joined with "|", for example "3|8|15". It stays null until edit data
     * or a random-floor response fills it, and onCallBack refuses to go on while it is null.
     */
    private StringBuffer floor;
    private Button btn_suiji;
    /**
     * Holds one tag view per winning floor; its child count, not the chosen count box, is what
     * gets sent as the number of winners.
     */
    private CustomFlowLayout mFlowLayout;

    // 用于接收服务器返回的图片地址，key为图片在ImgFilelist中的位置，0就是第一张。
    private SparseArray<String> imgSparseArray = new SparseArray<String>();

    private AppContext app;

    /**
     * 是否正在上传图片
     */
    private boolean mIsUpload;

    @Override
    public View initView(LayoutInflater inflater) {
        // The view lookups must run before the adapter is attached, because gv is only assigned
        // inside initViewAndSetListener.
        view = View.inflate(context, R.layout.fragment_qianglou, null);
        initViewAndSetListener();
        gridadapter = new Gridadapter();
        gv.setAdapter(gridadapter);
        return view;
    }

    private void initViewAndSetListener() {
        gv = (GridView) view.findViewById(R.id.gv_qianglouevent_photo);
        tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        tv_dingshitime = (TextView) view.findViewById(R.id.tv_dingshitime);
        tv_finalTitle = (TextView) view.findViewById(R.id.tv_finalTitle);
        tv_finalStartTime = (TextView) view.findViewById(R.id.tv_finalStartTime);
        et_miaoshu = (EditText) view.findViewById(R.id.et_miaoshu);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_jiangpin = (EditText) view.findViewById(R.id.et_jiangpin);
        et_qianglouhuifu = (EditText) view.findViewById(R.id.et_qianglouhuifu);
        et_other = (EditText) view.findViewById(R.id.et_other);
        // Touching the custom-count field selects the "other" option and clears the 10 and 20
        // options. cb_qita is only read when a touch arrives, after the lookups further down have
        // assigned it.
        et_other.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cb_qita.setChecked(true);
                    cb_shiren.setChecked(false);
                    cb_ershiren.setChecked(false);
                }
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places the cursor as usual.
                return false;
            }
        });
        // Mirrors every title edit into the summary line, so the summary shows the prefix plus the
        // current title.
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_finalTitle.setText("标题: " + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The start time is written by the time dialog, not typed, and this watcher copies each
        // change into the summary line.
        tv_startTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_finalStartTime.setText("活动时间: " + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cb_shiren = (CheckBox) view.findViewById(R.id.cb_shiren);
        cb_ershiren = (CheckBox) view.findViewById(R.id.cb_ershiren);
        cb_qita = (CheckBox) view.findViewById(R.id.cb_qita);
        cb_onlyTuanyuan = (CheckBox) view.findViewById(R.id.cb_onlyTuanyuan);
        cb_onlyGugan = (CheckBox) view.findViewById(R.id.cb_onlyGugan);
        cb_sendMsm = (CheckBox) view.findViewById(R.id.cb_sendMsm);
        cb_aheadOneDay = (CheckBox) view.findViewById(R.id.cb_aheadOneDay);
        cb_aheadOneHour = (CheckBox) view.findViewById(R.id.cb_aheadOneHour);
        cb_zhiding = (CheckBox) view.findViewById(R.id.cb_zhiding);
        cb_dingshi = (CheckBox) view.findViewById(R.id.cb_dingshi);
        btn_suiji = (Button) view.findViewById(R.id.btn_suiji);
        mFlowLayout = (CustomFlowLayout) view.findViewById(R.id.cfl_event_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        app = (AppContext) context.getApplicationContext();
        // Every checkbox, the random-floor button and the three time fields send their clicks to
        // onClick below.
        cb_shiren.setOnClickListener(this);
        cb_ershiren.setOnClickListener(this);
        cb_qita.setOnClickListener(this);
        cb_onlyTuanyuan.setOnClickListener(this);
        cb_onlyGugan.setOnClickListener(this);
        cb_sendMsm.setOnClickListener(this);
        cb_aheadOneDay.setOnClickListener(this);
        cb_aheadOneHour.setOnClickListener(this);
        btn_suiji.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        tv_dingshitime.setOnClickListener(this);

        // A non-null extra switches the fragment into edit mode; with it the form is prefilled
        // here, and sendhuodong submits type 2 with the activity id.
        data = (EventOneDomain.EventOneData) getActivity().getIntent().getSerializableExtra("data");
        if (data != null) {//进入修改活动模式
            et_title.setText(data.title);
            tv_startTime.setText(DataUtils.formatDate(data.starttime, "yyyy-MM-dd HH:mm"));
            tv_endTime.setText(DataUtils.formatDate(data.endtime, "yyyy-MM-dd HH:mm"));
            et_miaoshu.setText(data.content);
            et_qianglouhuifu.setText(data.keyword);
            String num = data.nums;
            if (StringUtils.isNotEmpty(num)) {
                // Maps the stored winner count back onto the options: "10" checks ten, "20" checks
                // twenty, and any other value such as "15" checks "other" and puts "15" in the
                // text field.
                if (num.equals("10")) {
                    cb_shiren.setChecked(true);
                } else if (num.equals("20")) {
                    cb_shiren.setChecked(false);
                    cb_ershiren.setChecked(true);
                } else {
                    cb_shiren.setChecked(false);
                    cb_qita.setChecked(true);
                    et_other.setText(num);
                }
            }
            et_jiangpin.setText(data.prize);

            if (data.ext1 != null) {
                String[] floors = data.ext1.floor;
                if (floors != null) {
                    // Rebuilds both floor forms from the stored array, e.g. ["3","8","15"] gives
                    // the string "3|8|15" and three tags, with no separator after the last entry.
                    floor = new StringBuffer();
                    for (int i = 0; i < floors.length; i++) {
                        floor.append(floors[i]);
                        if (i != floors.length - 1) {
                            floor.append("|");
                        }
                        addFloor(floors[i]);
                    }
                }
            }
            // Any exception here is swallowed. A null isstick, for instance, makes equals throw,
            // and the scope and timing settings after it are then left unset.
            try {
                cb_zhiding.setChecked(data.isstick.equals("1"));
                String scope = data.scope;
                if (StringUtils.isNotEmpty(scope)) {
                    // Scope "2" selects the backbone-only option; any other non-empty value
                    // selects the members-only option. Each is drawn in black to match how onClick
                    // colours a checked scope box.
                    if (scope.equals("2")) {
                        cb_onlyGugan.setChecked(true);
                        cb_onlyGugan.setTextColor(Color.BLACK);
                    } else {
                        cb_onlyTuanyuan.setChecked(true);
                        cb_onlyTuanyuan.setTextColor(Color.BLACK);
                    }
                }
                String istiming = data.istiming;
                if (StringUtils.isNotEmpty(istiming))
                    if (istiming.equals("1")) {
                        cb_dingshi.setChecked(true);
                        tv_dingshitime.setText(DataUtils.formatDate(data.timing, "yyyy-MM-dd HH:mm"));
                    }
            } catch (Exception e) {
            }
            ArrayList<Groupalbum> pictures = data.picture;

            // All three lists are cleared so that the stored pictures become the only images, and
            // no upload result from before is mixed in.
            images.clear();
            imgSparseArray.clear();
            ImgFilelist.clear();

            if (pictures != null && !pictures.isEmpty()) {
                for (Groupalbum picture : pictures) {
                    images.add(picture.getUrl());
                }
                // Keeps the shared static image count equal to images.size(); onActivityResult,
                // image removal and onDestroy update it the same way.
                ConstantValues.mImageSize = images.size();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ten, twenty and "other" boxes act as a single choice: clicking one clears the other
        // two. Clicking a checked box unchecks it and leaves none selected.
        if (v.getId() == R.id.cb_shiren) {
            cb_ershiren.setChecked(false);
            cb_qita.setChecked(false);
        } else if (v.getId() == R.id.cb_ershiren) {
            cb_shiren.setChecked(false);
            cb_qita.setChecked(false);
        } else if (v.getId() == R.id.cb_qita) {
            // Focus and the keyboard are only brought up when the click has just checked "other",
            // not when it has unchecked it.
            if (cb_qita.isChecked()) {
                et_other.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_other, InputMethodManager.SHOW_FORCED);
            }
            cb_shiren.setChecked(false);
            cb_ershiren.setChecked(false);
        } else if (v.getId() == R.id.cb_onlyTuanyuan) {
            // The two scope boxes exclude each other; the clicked one turns black when checked and
            // grey when unchecked, and the other is always cleared and greyed.
            if (cb_onlyTuanyuan.isChecked()) {
                cb_onlyTuanyuan.setTextColor(Color.BLACK);
            } else {
                cb_onlyTuanyuan.setTextColor(Color.GRAY);
            }
            cb_onlyGugan.setChecked(false);
            cb_onlyGugan.setTextColor(Color.GRAY);
        } else if (v.getId() == R.id.cb_onlyGugan) {
            if (cb_onlyGugan.isChecked()) {
                cb_onlyGugan.setTextColor(Color.BLACK);
            } else {
                cb_onlyGugan.setTextColor(Color.GRAY);
            }
            cb_onlyTuanyuan.setChecked(false);
            cb_onlyTuanyuan.setTextColor(Color.GRAY);
        } else if (v.getId() == R.id.cb_aheadOneDay) {
            // A reminder time can only stay checked while the SMS box is checked; otherwise this
            // click is undone. The two reminder times exclude each other.
            if (!cb_sendMsm.isChecked()) {
                cb_aheadOneDay.setChecked(false);
            }
            cb_aheadOneHour.setChecked(false);
        } else if (v.getId() == R.id.cb_aheadOneHour) {
            if (!cb_sendMsm.isChecked()) {
                cb_aheadOneHour.setChecked(false);
            }
            cb_aheadOneDay.setChecked(false);
        }

        else if (v.getId() == R.id.btn_suiji) {
            // Winner count for the random-floor request: 10, 20, the parsed "other" text, or 0
            // when nothing is chosen or the text is empty. suiJiLouCeng treats 0 as missing input.
            int num = 0;
            if (cb_shiren.isChecked()) {
                num = 10;
            } else if (cb_ershiren.isChecked()) {
                num = 20;
            } else if (cb_qita.isChecked()) {
                String numOther = et_other.getText().toString().trim();
                if (numOther.equals("")) {
                    num = 0;
                } else {
                    num = Integer.parseInt(numOther);
                }
            }
            suiJiLouCeng(num);
        } else if (v.getId() == R.id.tv_startTime) {
            CommonAlert.showTimeDialog(context, (TextView) v);
        } else if (v.getId() == R.id.tv_endTime) {
            CommonAlert.showTimeDialog(context, (TextView) v);
        } else if (v.getId() == R.id.tv_dingshitime) {
            // Choosing a timed-publish time also checks the timed-publish box, so the chosen time
            // is not ignored.
            cb_dingshi.setChecked(true);
            CommonAlert.showTimeDialog(context, (TextView) v);
        }
    }

    private void sendhuodong() {


        // The members-only box wins if both were checked; neither checked leaves 0, meaning
        // everyone. The same value is sent again as the SMS scope.
        int scope = 0;//发送范围（0：全部，1：团员，2：骨干）
        if (cb_onlyTuanyuan.isChecked()) {
            scope = 1;
        } else if (cb_onlyGugan.isChecked()) {
            scope = 2;
        }
        // 0 is sent when no reminder time is checked. onClick keeps at most one of the two
        // checked.
        int timetype = 0;//短信提醒时间（1：提前一天，3：提前一小时）
        if (cb_aheadOneDay.isChecked()) {
            timetype = 1;
        } else if (cb_aheadOneHour.isChecked()) {
            timetype = 3;
        }

        // The three displayed times are parsed with the same pattern the dialogs and initData use
        // to write them.
        String startTime = DataUtils.parseStringToTime(tv_startTime.getText().toString(), "yyyy-MM-dd HH:mm");
        String endTime = DataUtils.parseStringToTime(tv_endTime.getText().toString(), "yyyy-MM-dd HH:mm");
        String dingshiTime = DataUtils.parseStringToTime(tv_dingshitime.getText().toString(), "yyyy-MM-dd HH:mm");


        RequestParams params = NetUtils.setSecDataToParams();
        params.put("memberid", AppContext.memberId + "");// 会员ID
        params.put("groupid", ConstantValues.GROUPID);// 团ID
        // The number of winners is counted from the floor tags, so it always matches the floor
        // string sent below.
        params.put("nums", mFlowLayout.getChildCount() + "");// 中楼人数
        params.put("scope", scope + "");// 活动范围（0：全部，1：团员，2：骨干）
        params.put("isstick", cb_zhiding.isChecked() ? "1" : "0");// 是否置顶（0：不是，1：是）
        params.put("istiming", cb_dingshi.isChecked() ? "1" : "0");// 是否定时发布（0：否，1：是）
        params.put("timing", dingshiTime);// 定时发布时间
        params.put("type", "1");// 活动类型（1：抢楼）
        params.put("title", et_title.getText().toString());//标题
        params.put("content", et_miaoshu.getText().toString());// 活动内容
        params.put("starttime", startTime);// 开始时间
        params.put("endtime", endTime);// 结束时间
        params.put("keyword", et_qianglouhuifu.getText().toString());//抢楼回复口令

        // 按位置顺序把图片地址拼接成字符串，用 "," 分割，外加括号
        if (imgSparseArray.size() != 0) {
            StringBuffer imgAddress = new StringBuffer();
            imgAddress.append("(");
            // Keys 0 to 8 are scanned in ascending order, so addresses follow grid order whatever
            // order the uploads finished in. With keys 0→a, 1→b and 2→c the value is "(a,b,c)".
            for (int i = 0; i < 9; i++) {
                if (imgSparseArray.indexOfKey(i) >= 0) {
                    imgAddress.append(imgSparseArray.get(i));
                    imgAddress.append(",");
                }
            }
            // Drops the comma after the last address. The size check above ensures at least one
            // entry exists.
            imgAddress.deleteCharAt(imgAddress.length() - 1);
            imgAddress.append(")");
            params.put("picture", imgAddress.toString());//图片地址
            // Cleared after use so a later launch does not send these addresses again.
            imgSparseArray.clear();

        }

        //是否参与活动（0：默认不参与）
        params.put("isjoin", "0");//默认为不参与
        // New activities use the logged-in nickname and head image. Edits keep the original
        // author's from the prefilled data and add the activity id from the intent's "id" extra.
        if (data == null) {
            params.put("username", app.getLoginInfo("nick"));//昵称（用于显示）
            params.put("headface", app.getLoginInfo("headface"));//头像（用于显示）
            //提交类型（1：发起活动，2：活动修改）
            params.put("submit", "1");
        } else {
            params.put("submit", "2");
            params.put("activityid", getActivity().getIntent().getStringExtra("id"));//活动ID
            params.put("username", data.username);//用户名（用于显示）
            params.put("headface", data.headface);//头像（用于显示）
        }
        params.put("prize", et_jiangpin.getText().toString());// 奖品
        params.put("issend", cb_sendMsm.isChecked() ? "1" : "0");// 是否发送短信提醒（0：否。1：是）
        params.put("moduleid", "1");// 模块ID
        params.put("smstype", scope + "");// 发送短信范围（同上）
        params.put("timetype", timetype + "");// 短信提醒时间（同上）
        // floor is non-null here because onCallBack stops before launchEvent while it is null.
        params.put("floor", floor.toString());//楼层号，用"|"分割
        String loadingMsg;
        if (data == null) {
            loadingMsg = "发起活动中...";

        } else {
            loadingMsg = "修改中...";
        }
        // Cleared before posting so a later press can start a new launch, including after this
        // post fails.
        mIsUpload = false;
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://api.example/index.php?m=activity&c=api_2_6&a=add_activity", true, loadingMsg, new SuccessListener() {

            @Override
            public void onSuccessDataBack(String url, String result) {
                BaseBean baseBean = new BaseBean();
                Gson gson = new Gson();
                try {
                    baseBean = gson.fromJson(result, BaseBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Gson gives null for empty input, and a parse error leaves the empty BaseBean in
                // place. A null bean shows no message at all.
                if (baseBean != null) {
                    if (baseBean.result == 1) {
                        // Broadcasts the change so that other screens listening for this action
                        // can refresh, then closes the screen.
                        context.sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_EVENT_CHANGE"));
                        // A result code is set only in edit mode; the success message is the same
                        // in both modes.
                        if (data != null) {//修改模式下返回成功结果
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                        DialogUtil.getInstance().makeToast(context, "发起成功！");
                        getActivity().finish();
                    } else {
                        DialogUtil.getInstance().makeToast(context, "发起失败！");
                    }
                }
            }
        }));
    }

    private void launchEvent() {
        //图片是否为空，若为空直接跳过
        if (images.isEmpty()) {
            sendhuodong();
            return;
        }

        // mIsUpload blocks a second press from starting another set of uploads while one is
        // running. sendhuodong sets it back to false before it posts the activity, and a failed
        // upload sets it back too.
        if (!mIsUpload) {
            mIsUpload = true;
            // The file list and the uploaded addresses are rebuilt on every launch, so nothing from
            // an earlier attempt is reused.
            ImgFilelist.clear();
            imgSparseArray.clear();
            DialogUtil.getInstance().showLoadingDialog(context, "上传图片中...");
            // Turns each image into a local file in grid order, so ImgFilelist index i matches
            // images index i.
            for (int i = 0; i < images.size(); i++) {
                //来自网络的图片，取磁盘缓存文件并改名为.jpg后上传
                if (images.get(i).startsWith("http")) {
                    // The remote image's disk-cache file is renamed to its MD5 name plus ".jpg" in
                    // the same cache folder, which moves it out of its cache entry. onDestroy
                    // recognises this folder and leaves it in place.
                    DiskCache diskCache = imageLoader.getDiskCache();
                    FileNameGenerator generator = new Md5FileNameGenerator();
                    String dirPath = diskCache.getDirectory().getPath();
                    String path = diskCache.get(images.get(i)).getPath();
                    File file = new File(path);
                    File newFile = new File(dirPath, generator.generate(images.get(i)) + ".jpg");
                    file.renameTo(newFile);
                    ImgFilelist.add(newFile);
                } else {
                    // Local images are compressed into the app's external pictures folder using
                    // the arguments 480, 800 and 50, and the resulting file is uploaded instead of
                    // the original.
                    String path = ImageUtils.compressImage(
                            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            480, 800, images.get(i), 50);
                    ImgFilelist.add(new File(path));
                }

                // The three upload chains start only after the last file is prepared, so each one
                // reads a complete ImgFilelist. An empty list never reaches this point because of
                // the early return above.
                if (i == images.size() - 1) {
                    sendHuoDongImg();
                }
            }
        }
    }


    /**
     * Shows every picked image, plus a trailing "add" cell while there are fewer than nine.
     */
    class Gridadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Three images give four cells, the last being "add"; nine images give nine cells and
            // no add cell.
            return images.size() < 9 ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "NewApi"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, parent, false);
            ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add_photo);
            // For the trailing add cell, position equals images.size(), so get throws and the
            // catch shows the add icon instead.
            try {
                String url = images.get(position);
                if (!url.startsWith("http")) {
                    url = "file://" + url;
                }
                imageLoader.displayImage(url, ivAdd, scaleOptions);
            } catch (IndexOutOfBoundsException e) {
                ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.add_photo));
            }
            ivAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The add cell opens the multi-image picker with request code 10, and
                    // onActivityResult appends what it returns. Tapping an image cell asks whether
                    // to remove it.
                    if (position > images.size() - 1) {
                        Intent intent = new Intent(context, MultiImgActivity.class);
                        startActivityForResult(intent, 10);
                    } else {
                        DialogUtil.getInstance().showRemoveImgDialog(context, new DialogUtil.OnEditListener() {

                            @Override
                            public void onEdit(String key, String info) {
                                // Removes by the position captured when the cell was built, then
                                // refreshes the grid and the shared count so the add cell can
                                // reappear.
                                images.remove(position);
                                gridadapter.notifyDataSetChanged();
                                ConstantValues.mImageSize = images.size();
                            }
                        });
                    }
                }
            });
            return view;
        }
    }


    /**
     * Adds one floor tag with 5dp left and top margins, converted to pixels for the current
     * screen.
     */
    private void addFloor(String str) {
        View view = View.inflate(context, R.layout.layout_event_text, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_event_floor);
        textView.setText(str);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonUtil.dip2px(context, 5), CommonUtil.dip2px(context, 5), 0, 0);
        mFlowLayout.addView(view, params);
    }

    /**
     * A count of 0 means no option was chosen or "other" was left empty, so no request is sent.
     */
    private void suiJiLouCeng(int num) {
        if (num == 0) {
            DialogUtil.getInstance().makeToast(context, "请输入人数");
            return;
        }
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("nums", num + "");// 中楼人数
        params.put("groupid", ConstantValues.GROUPID);// 粉团ID
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(context, params, "http://api.example/index.php?m=activity&c=api_2_6&a=rand_floor", true, new SuccessListener() {

            @Override
            public void onSuccessDataBack(String url, String result) {

                HuoDong huoDong = new HuoDong();
                Gson gson = new Gson();
                try {
                    huoDong = gson.fromJson(result, HuoDong.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (huoDong != null) {
                    if (huoDong.result == 1) {
                        // On success both the floor string and the tags are rebuilt from scratch;
                        // data [4, 12] gives "4|12" and two tags. Any other result keeps the
                        // previous floors.
                        floor = new StringBuffer();
                        mFlowLayout.removeAllViews();
                        for (int i = 0; i < huoDong.data.size(); i++) {
                            if (i == huoDong.data.size() - 1) {
                                floor.append(huoDong.data.get(i));
                            } else {
                                floor.append(huoDong.data.get(i) + "|");
                            }
                            addFloor("" + huoDong.data.get(i));
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns change nothing; request code 10 appends the paths the picker
        // put under "DATA".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    images.addAll(data.getStringArrayListExtra("DATA"));
                    break;
            }
            // The shared count and the grid are refreshed after any successful return, and the new
            // images take the cells before the add cell.
            ConstantValues.mImageSize = images.size();
            gridadapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送活动图片
     */
    private void sendHuoDongImg() {
        // Starts three chains at indices 0, 1 and 2. Chain k handles k, k+3, k+6 and so on, so 7
        // files split as 0,3,6 / 1,4 / 2,5 and no file is sent twice.
        sendHuoDongImg(0);
        sendHuoDongImg(1);
        sendHuoDongImg(2);
    }

    /**
     * 三条并行的上传链上传图片
     *
     * @param i 图片文件在ImgFilelist中的位置，每条链每次递增3，不会导致重复上传。
     */

    private void sendHuoDongImg(final int i) {
        // An index past the end ends the chain quietly; with one or two files the extra chains
        // send nothing.
        if (i <= ImgFilelist.size() - 1) {
            final File file = ImgFilelist.get(i);
            // Current time in whole seconds, sent as the creation time when no timed-publish time
            // is set.
            long newtimeChuo = System.currentTimeMillis() / 1000l;

            RequestParams params = NetUtils.setSecDataToParams();
            params.put("groupid", ConstantValues.GROUPID);

            params.put("filename", "content");
            try {
                params.put("content", file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            params.put("type", "2");//上传类型
            // When a timed-publish time is shown, it is parsed with the form's date pattern and
            // sent as the creation time instead of now.
            String timing = tv_dingshitime.getText().toString().trim();
            if (StringUtils.isEmpty(timing)) {
                params.put("createtime", newtimeChuo + "");// 发布时间
            } else {
                String createTime = DataUtils.parseStringToTime(timing, "yyyy-MM-dd HH:mm");
                params.put("createtime", createTime);// 发布时间
            }
            // Uploads go through a fresh plain HTTP client rather than the group network helper,
            // which is why this method opens and closes the loading dialog itself.
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

            mAsyncHttpClient.post("http://api.example/index.php?m=topic&c=api_2_6&a=upimg", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {
                    BaseBean baseBean = new BaseBean();
                    Gson gson = new Gson();

                    try {
                        baseBean = gson.fromJson(result, BaseBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (baseBean != null) {
                        if (baseBean.result == 1) {
                            // 将图片地址存入map
                            imgSparseArray.put(i, baseBean.url);
                            // 如果数量与现传图片相同，则说明全部上传完毕。
                            // 如果不相同，则继续读取
                            if (imgSparseArray.size() == ImgFilelist.size()) {
                                // The callback whose put brings the address count up to the file
                                // count closes the dialog and posts once. Callbacks come back one
                                // at a time on the thread that made the request, so only one of
                                // them sees the counts match.
                                DialogUtil.getInstance().dismissLoadingDialog();
                                sendhuodong();

                            } else {
                                // Continues this chain with its next file, three places further
                                // on.
                                sendHuoDongImg(i + 3);
                            }
                        } else {
                            // 上传失败，停止上传，可再次发起
                            mIsUpload = false;
                            // Other chains may still be running; their results stay in
                            // imgSparseArray until the next launch clears it.
                            DialogUtil.getInstance().dismissLoadingDialog();
                            DialogUtil.getInstance().makeToast(context, "发起失败！");
                        }
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                    // On a transport failure this chain stops and the loading dialog closes. Files
                    // still missing from imgSparseArray are not submitted; publishing can be
                    // pressed again.
                    mIsUpload = false;
                    // Status 0 means no response came back and gets the network message, 500 gets
                    // the server message, and any other status shows the handler's error text.
                    DialogUtil.getInstance().dismissLoadingDialog();
                    if (statusCode == 0) {
                        DialogUtil.getInstance().makeToast(context, "网络异常，请检查网络！");
                    } else if (statusCode == 500) {
                        DialogUtil.getInstance().makeToast(context, "服务器异常！");
                    } else {
                        DialogUtil.getInstance().makeToast(context, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onCallBack(String msg, int type) {

        // Required fields are checked in this order: title, start time, end time, reply keyword,
        // floors, prize; the first empty one shows its message and stops. The description and
        // images are optional.
        String title = et_title.getText().toString();
        String huifu = et_qianglouhuifu.getText().toString();
        String start = tv_startTime.getText().toString();
        String end = tv_endTime.getText().toString();
        String jiangpin = et_jiangpin.getText().toString();
        if (StringUtils.isEmpty(title)) {
            DialogUtil.getInstance().makeToast(context, "标题不能为空");
            return;
        }
        if (StringUtils.isEmpty(start)) {
            DialogUtil.getInstance().makeToast(context, "活动开始时间不能为空");
            return;
        }
        if (StringUtils.isEmpty(end)) {
            DialogUtil.getInstance().makeToast(context, "活动结束时间不能为空");
            return;
        }
        if (StringUtils.isEmpty(huifu)) {
            DialogUtil.getInstance().makeToast(context, "抢楼回复不能为空");
            return;
        }

        // floor is null until edit data or a random-floor reply sets it, so this check asks for
        // floors to be loaded first.
        if (floor == null) {
            DialogUtil.getInstance().makeToast(context, "抢中楼层不能为空");
            return;
        }

        if (StringUtils.isEmpty(jiangpin)) {
            DialogUtil.getInstance().makeToast(context, "奖品不能为空");
            return;
        }

        // Only type 1 is acted on here: message "1" opens the preview and "2" starts the launch.
        // Any other type, or any other message, passes the checks and then does nothing.
        if (type == 1) {
            if (msg.equals("1")) {
                Intent intent = new Intent(context, QiangLouEventPreviewActivity.class);
                intent.putExtra("title", title);
                // The preview shows the period as the two displayed times joined by "-".
                intent.putExtra("time", start + "-" + end);
                intent.putExtra("miaoshu", et_miaoshu.getText().toString());
                intent.putExtra("qianglouhuifu", huifu);
                intent.putExtra("qiangzhongrenshu", mFlowLayout.getChildCount() + "");
                intent.putExtra("jiangpin", jiangpin);
                if (data == null) {
                    intent.putExtra("author", app.getLoginInfo("nick"));
                } else {
                    intent.putExtra("author", data.username);
                }
                intent.putExtra("floor", floor.toString());
                // The preview gets the winner count from the tags, the same floor string that
                // would be sent, and the current image list.
                intent.putExtra("img", images);
                startActivity(intent);
            } else if (msg.equals("2")) {
                launchEvent();
            }
        }
    }

    @Override
    public void onDestroy() {
        //删除掉可能产生的缓存文件夹
        try {
            // The folder of the first uploaded file is deleted, which assumes all prepared files
            // share that folder, unless it is the image cache that a remote image was taken from.
            // Any error here is ignored so that destruction still goes ahead.
            if (!ImgFilelist.isEmpty()) {
                // Only the first file's folder is checked. Cached web images sit in the loader's
                // disk-cache folder, which is kept, while compressed local images sit in the
                // pictures folder, which is removed.
                File file = ImgFilelist.get(0);
                if (file != null) {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.equals(imageLoader.getDiskCache().getDirectory())) {
                        CommonUtil.deleteFile(parent);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Resets the shared count so the next screen that reads it does not see this fragment's
        // images.
        ConstantValues.mImageSize = 0;
        super.onDestroy();
    }
}
