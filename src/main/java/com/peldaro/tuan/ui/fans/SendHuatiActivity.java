/*
 * Composes and posts a topic to the current group, with up to nine optional images. Picked images
 * collect in mImgUrl and show in a grid that ends with an add tile. On send, title and content are
 * checked first. With no images the topic is posted at once. Otherwise every image is compressed
 * to a file and uploaded by three parallel chains, and the returned URLs are kept by index. Only
 * when all URLs are back is the topic posted with them joined into one field. mIsUpload stops a
 * second upload round from starting while one runs. ConstantValues.mImageSize mirrors the number
 * of picked images until the screen is destroyed.
 */
package com.peldaro.tuan.ui.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonAlert;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

public class SendHuatiActivity extends Activity implements
        View.OnClickListener {
    private EditText mEtTitle, mEtContent;
    private TextView mTvTime, mTvSend;
    private CheckBox mCbUploadImg, mCbStick, mCbTiming;
    private LinearLayout mLlBack, mLlStick;
    private RelativeLayout mRlTiming;
    private GridView mGvImg;
    private ImageButton mIbBack;
    private Gridadapter mGridAdapter;

    private ImageLoader imageLoader;
    private DisplayImageOptions smallOptions;
    private Context context;

    // 圈子id,不同发布类型的判断条件
    private String mGroupId;

    private AppContext app;

    /**
     * Maps an image's upload index to the URL the server returned. Keying by index keeps mImgUrl
     * order no matter which upload finishes first.
     */
    private SparseArray<String> mImgSparseArray = new SparseArray<String>();
    /**
     * Local paths of picked images, in pick order; the grid, the delete dialog and the compression
     * loop all index into it.
     */
    private ArrayList<String> mImgUrl = new ArrayList<String>();
    /**
     * Compressed copies, at the same indices as mImgUrl. These are the files actually uploaded and
     * later deleted in onDestroy.
     */
    private List<File> mImgFilelist = new ArrayList<File>();

    private boolean mSyncronizeImg = false;
    private boolean mSticky = false;
    private boolean mTiming = false;

    private String mUserName;

    /**
     * True while an image upload round is running, so repeated send taps do nothing. It is cleared
     * on any upload failure and in sendHuaTi.
     */
    private boolean mIsUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendhuati);
        context = this;
        //imageLoader util
        imageLoader = ImageLoader.getInstance();
        smallOptions = NetUtils_FansTuan.getInstance().getScaleOptions();

        // The group id is read once here, and every request from this screen sends it.
        mGroupId = ConstantValues.GROUPID;

        app = (AppContext) getApplication();

        mUserName = app.getLoginInfo("nick");

        findViewAndSetListener();
        mGridAdapter = new Gridadapter();
        mGvImg.setAdapter(mGridAdapter);
    }

    private void findViewAndSetListener() {
        mTvSend = (TextView) findViewById(R.id.tv_sendhuati_send);
        mEtTitle = (EditText) findViewById(R.id.tv_sendhuati_sendtitle);
        mEtContent = (EditText) findViewById(R.id.tv_sendhuati_sendcontent);
        mTvTime = (TextView) findViewById(R.id.tv_sendhuati_time);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mIbBack = (ImageButton) findViewById(R.id.ib_back);
        mLlStick = (LinearLayout) findViewById(R.id.ll_sendhuati_2);
        mRlTiming = (RelativeLayout) findViewById(R.id.rl_sendhuati_3);

        // The stick and timing rows appear only for admins; for other users those checkboxes stay
        // hidden and their flags stay false.
        mLlStick.setVisibility(ConstantValues.ISADMIN ? View.VISIBLE : View.GONE);
        mRlTiming.setVisibility(ConstantValues.ISADMIN ? View.VISIBLE : View.GONE);

        mCbUploadImg = (CheckBox) findViewById(R.id.cb_sendhuati_cb1);
        mCbStick = (CheckBox) findViewById(R.id.cb_sendhuati_cb2);
        mCbTiming = (CheckBox) findViewById(R.id.cb_sendhuati_cb3);
        mGvImg = (GridView) findViewById(R.id.gv_senhuati);

        mTvSend.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mLlBack.setOnClickListener(this);

        // The three checkbox listeners only copy state into flags that sendHuaTi reads when it
        // builds the request.
        mCbUploadImg
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        mSyncronizeImg = isChecked;
                    }
                });

        mCbStick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                mSticky = isChecked;
            }
        });

        mCbTiming
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        mTiming = isChecked;
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10, from the picker, adds paths, and it appends to the list, so
        // several picks accumulate. The shared count and the grid are refreshed for any OK result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    mImgUrl.addAll(data.getStringArrayListExtra("DATA"));
                    break;
            }
            ConstantValues.mImageSize = mImgUrl.size();
            mGridAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 是否删除照片 */
    protected void showRemoveDialog(final int position) {

        DialogUtil.getInstance().showRemoveImgDialog(this, new DialogUtil.OnEditListener() {
            @Override
            public void onEdit(String key, String info) {
                // Removal runs only inside the dialog's confirm callback, so dismissing the dialog
                // keeps the image. position is the grid cell captured when the dialog opened.
                mImgUrl.remove(position);
                mGridAdapter.notifyDataSetChanged();
                ConstantValues.mImageSize = mImgUrl.size();
            }
        });

    }

    private String mTitle;
    private String mContent;
    private long mCreateTime;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_sendhuati_send:
                mTitle = mEtTitle.getText().toString();
                mContent = mEtContent.getText().toString();
                // Checks run in order (title, then content), and only then does the code choose
                // between a direct post and an image upload round.
                if (StringUtils.isEmpty(mTitle)) {
                    /** Tip: Title is Empty */
                    DialogUtil.getInstance().makeToast(this, "标题不能为空！");
                } else if (StringUtils.isEmpty(mContent)) {
                    /** Tip: Content is Empty */
                    DialogUtil.getInstance().makeToast(this, "内容不能为空！");
                } else if (mImgUrl.isEmpty()) {
                    /** Image List is Empty */
                    sendHuaTi();
                } else {
                    /** sending HuaTi Image List */
                    if (!mIsUpload) {
                        mIsUpload = true;
                        // Each round compresses and uploads the current images afresh.
                        mImgFilelist.clear();
                        mImgSparseArray.clear();
                        // The loading dialog stays up across all uploads. It is dismissed when the
                        // last URL arrives or on the first failure.
                        DialogUtil.getInstance().showLoadingDialog(context, "上传图片中...");
                        // 使用ImageUtils 压缩图片, return 压缩后图片地址
                        for (int i = 0; i < mImgUrl.size(); i++) {
                            // Each image is compressed into the app's external pictures directory
                            // with fixed arguments 480, 800 and 50. The returned path is wrapped
                            // as the File to upload.
                            String path = ImageUtils.compressImage(getExternalFilesDir(Environment.DIRECTORY_PICTURES), 480, 800, mImgUrl.get(i), 50);
                            mImgFilelist.add(new File(path));
                            // Uploads start only after the last image is compressed, so
                            // sendHuaTiImg sees the complete mImgFilelist when it checks sizes.
                            if (i == mImgUrl.size() - 1)
                                sendHuaTiImg();
                        }
                    }
                }
                break;
            case R.id.tv_sendhuati_time:
                // The time picker opens only while the timing box is checked; otherwise tapping
                // the time text does nothing.
                if (mCbTiming.isChecked()) {
                    CommonAlert.showTimeDialog(this, (TextView) v);
                }
                break;

            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void sendHuaTi() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // The time text is parsed as "yyyy-MM-dd HH:mm", and the epoch milliseconds are
            // divided by 1000 to give seconds; for example, 1,500,000 ms becomes 1500. If parsing
            // fails, mCreateTime keeps its previous value, which is 0 before any successful parse.
            mCreateTime = sdf.parse(mTvTime.getText().toString().trim()).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        RequestParams params = NetUtils.setSecDataToParams();
        // Boolean options go to the server as "1" or "0". Both isimg and join follow the image
        // checkbox.
        params.put("isds", mTiming ? "1" : "0");
        params.put("groupid", mGroupId);
        params.put("createtime", mCreateTime + "");
        params.put("title", mTitle);
        params.put("content", mContent);
        params.put("position", mSticky ? "1" : "0");
        params.put("isimg", mSyncronizeImg ? "1" : "0");
        params.put("join", mSyncronizeImg ? "1" : "0");
        params.put("nick", mUserName);
        params.put("headface", app.getLoginInfo("headface"));

        //图片修改部分
        if (mImgSparseArray.size() != 0) {
            StringBuffer sb = new StringBuffer();
            // Keys 0 to 8 are scanned in order, matching the nine-image cap, so URLs are joined in
            // pick order. For example, keys 0, 1, 2 holding a, b, c give "a,b,c" once the trailing
            // comma is removed below.
            for (int i = 0; i < 9; i++) {
                if (mImgSparseArray.indexOfKey(i) >= 0) {
                    sb.append(mImgSparseArray.get(i));
                    sb.append(",");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            params.put("imglist", sb.toString());
            // Clearing the map stops the next send from reusing these URLs unless a new upload
            // round fills it again.
            mImgSparseArray.clear();

        }
        // The flag is reset before posting, so send can start a new round whether or not the post
        // succeeds.
        mIsUpload = false;

        // The post runs with a loading message. A result of 1 broadcasts the topic-change action,
        // shows a toast and closes the screen. Any other result only shows a failure toast, and
        // JSON errors are just printed.
        NetUtils_FansTuan.getInstance().doPost(new AbstractNetCallBack(
                SendHuatiActivity.this, params,
                "http://api.fanclub.example/index.php?m=topic&c=api_2_6&a=add_topic",
                true, "发表话题中...", new SuccessListener() {
            @Override
            public void onSuccessDataBack(String url, String result) {
                try {
                    if (JSONParser
                            .getResult(result) == 1) {

                        sendBroadcast(new Intent(
                                "com.peldaro.tuan.RECEIVER_HUATI_CHANGE"));
                        DialogUtil.getInstance().makeToast(context, "发表话题成功");
                        finish();
                    } else {
                        DialogUtil.getInstance().makeToast(context, "发表话题失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void sendHuaTiImg() {
        // Three chains start at indices 0, 1 and 2, and each success launches index i+3. Chain 0
        // therefore uploads 0, 3, 6, chain 1 uploads 1, 4, 7, and chain 2 uploads 2, 5, 8. With
        // two images, the call for index 2 returns at once.
        sendHuaTiImg(0);
        sendHuaTiImg(1);
        sendHuaTiImg(2);
    }

    // 刚开始上传3张图片,随着mImgSparseArray.size()增长,上传图片的序号也跟着增长
    private void sendHuaTiImg(final int i) {
        // This bounds check ends a chain once its next index passes the last file.
        if (i > mImgFilelist.size() - 1)
            return;
        final File file = mImgFilelist.get(i);
        RequestParams params = NetUtils.setSecDataToParams();
        params.put("groupid", mGroupId + "");
        params.put("filename", "content");
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // sent without the file part.
            params.put("content", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("username", mUserName + "");
        params.put("type", "1");
        params.put("nick",mUserName);
        params.put("headface", app.getLoginInfo("headface"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.fanclub.example/index.php?m=topic&c=api_2_6&a=upimg", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,String responseString) {
                        // Responses that arrive after the activity starts finishing are ignored,
                        // so no dialog or toast touches a closing screen.
                        if (!isFinishing()) {
                            BaseBean baseBean = new BaseBean();
                            Gson gson = new Gson();
                            try {
                                // A parse failure leaves the default-constructed BaseBean in
                                // place, and Gson returns null for empty input, which is why the
                                // null check follows.
                                baseBean = gson.fromJson(responseString,BaseBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            if (baseBean != null) {
                                if (baseBean.result == 1) {
                                    // i代表上传的不同图片,及保持mImgUrl的顺序
                                    mImgSparseArray.put(i, baseBean.url);
                                    // The topic is posted only when the number of collected URLs
                                    // equals the number of files. Whichever chain stores the last
                                    // URL triggers it, exactly once.
                                    if (mImgSparseArray.size() == mImgFilelist
                                            .size()) {
                                        DialogUtil.getInstance().dismissLoadingDialog();
                                        sendHuaTi();
                                    } else {
                                        // The chain continues with the image three places on,
                                        // which may be past the end; the guard at the top then
                                        // stops it.
                                        sendHuaTiImg(i + 3);
                                    }
                                } else {
                                    // Image upload failure; this chain stops and send can be
                                    // pressed again.
                                    mIsUpload = false;
                                    DialogUtil.getInstance().dismissLoadingDialog();
                                    DialogUtil.getInstance().makeToast(context, baseBean.errmsg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,String responseString,
                                          Throwable throwable) {
                        if (!isFinishing()) {
                            // A transport failure closes the dialog and stops this chain;
                            // send can be pressed again.
                            mIsUpload = false;
                            DialogUtil.getInstance().dismissLoadingDialog();
                            // A status of 0 means no HTTP response was received, so the toast
                            // points to the network. A 500 gets a server-error toast, and other
                            // codes show the response body.
                            if (statusCode == 0) {
                                //网络异常
                                DialogUtil.getInstance().makeToast(context, "网络异常，请检查网络！");
                            } else if (statusCode == 500) {
                                //服务器异常
                                DialogUtil.getInstance().makeToast(context, "服务器异常！");
                            } else {
                                DialogUtil.getInstance().makeToast(context, responseString);
                            }

                        }
                    }

                });

    }

    @Override
    protected void onDestroy() {
        // 删除之前压缩图片产生的文件
        try {
            // The code deletes the directory holding the first compressed file, along with its
            // contents. Any exception is swallowed so that destruction always finishes.
            if (!mImgFilelist.isEmpty()) {
                File file = mImgFilelist.get(0);
                if (file != null) {
                    File parent = file.getParentFile();
                    if (parent != null)
                        CommonUtil.deleteFile(parent);
                }
            }
        } catch (Exception e) {
        }
        // The shared image count is reset so that it no longer reflects this screen's picks.
        ConstantValues.mImageSize = 0;
        super.onDestroy();
    }


    class Gridadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An extra cell is added as the add tile while fewer than nine images are picked. For
            // example, 3 images give 4 cells, and 9 images give 9 cells with no add tile.
            return mImgUrl.size() < 9 ? mImgUrl.size() + 1 : mImgUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_grid_photo, parent, false);
            ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add_photo);
            // For the extra cell, position equals mImgUrl.size(), so get throws
            // IndexOutOfBoundsException, and the catch shows the add-photo drawable instead.
            try {
                //第一次打开没有图片时会报错
                String url = mImgUrl.get(position);
                imageLoader.displayImage("file://" + url, ivAdd, smallOptions);
            } catch (IndexOutOfBoundsException e) {
                ivAdd.setImageDrawable(getResources().getDrawable(
                        R.drawable.add_photo));
            }

            ivAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The same index test decides the click: the add tile opens the picker with
                    // request code 10, which onActivityResult handles, and any other cell offers
                    // deletion.
                    if (position > mImgUrl.size() - 1) {
                        // 当角标大于集合大小时（0为开始）,进入多选界面,其角标即为加号图片
                        Intent intent = new Intent(context,
                                MultiImgActivity.class
                        );
                        startActivityForResult(intent, 10);
                    } else {
                        //点击已选图片,弹出删除对话框
                        showRemoveDialog(position);
                    }
                }
            });
            return view;
        }

    }

}
