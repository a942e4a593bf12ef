/*
 * Lets the user pick several images from the device's media store and returns their paths to the
 * calling activity. onCreate looks up the views, getImages queries MediaStore on a background
 * thread and groups the images by parent directory, and mHandler then fills the grid and builds
 * the directory popup on the UI thread. Choosing a popup entry calls selected, which reloads the
 * grid from the combined list or from a fresh listing of that directory. Submitting returns the
 * adapter's selection under the "DATA" extra, and a camera capture comes back through
 * onActivityResult together with that selection.
 */
package com.peldaro.tuan.ui.multiimg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.ImgGridAdapter;
import com.peldaro.tuan.beans.ImageFloder;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.peldaro.tuan.view.ListImageDirPopupWindow;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MultiImgActivity extends Activity implements ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener {
    private File mTempFile;
    /**
     * Directories that already have a popup entry, so each directory is listed only once even
     * though the cursor returns many images from it. It is set to null when the scan thread
     * finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    private ProgressDialog mProgressDialog;

    /**
     * Images for the entry chosen in the popup, rebuilt by selected each time an entry is picked.
     */
    private List<ImageFloder> mImgDir = new ArrayList<ImageFloder>();
    /**
     * Images from all scanned directories. The scan thread fills this list, and the UI thread
     * reads it only after the handler message arrives.
     */
    private List<ImageFloder> mTotalImgs = new ArrayList<ImageFloder>();
    /**
     * Popup entries. Index 0 is the combined entry, inserted at the end of the scan. It is
     * followed by one entry per directory, in the order each directory first appears in the
     * cursor.
     */
    private List<ImageFloder> mPopFloders = new ArrayList<ImageFloder>();
    /**
     * Sum of the per-directory counts from filterImg, so it counts files on disk with a matching
     * extension, not rows returned by the query.
     */
    private int totalCount = 0;

    private int mScreenHeight;

    private ListImageDirPopupWindow mListImageDirPopupWindow;


    private GridView mGirdView;
    private ImgGridAdapter mAdapter;
    private TextView mChooseDir;
    private TextView mImageCount;
    private Button btn_submit;
    private RelativeLayout mBottomLy;

    private LinearLayout ll_back; //返回
    private ImageButton ib_back;

    private ArrayList<String> mSelectImgs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimg);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Screen height in pixels, used to size the directory popup at 70% of it.
        mScreenHeight = outMetrics.heightPixels;

        // initView has to run before initEvent, which attaches listeners to the views it finds. If
        // getImages returns early, the handler never fires and no adapter or popup is created.
        initView();
        getImages();
        initEvent();
    }

    /**
     * 利用ContentProvider扫描手机中的图片，扫描在子线程中完成
     */
    private void getImages() {
        // Without mounted external storage no scan runs and mProgressDialog stays null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogUtil.getInstance().makeToast(this,"暂无外部存储");
            return;
        }

        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        // The user can dismiss the spinner while the scan continues, and the handler still calls
        // dismiss later.
        mProgressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTotalImgs.clear();

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = MultiImgActivity.this.getContentResolver();

                // 只查询jpeg、jpg和png的图片
                String key = MediaStore.Images.Media.MIME_TYPE;
                // Only the path column is fetched, with the newest-added images first. This order
                // decides both the order of the directory entries and the cover of the combined
                // entry.
                Cursor mCursor = mContentResolver.query(mImageUri, new String[]{MediaStore.Images.Media.DATA},
                        key + "=? or " + key + "=? or " + key + "=?",
                        new String[]{"image/jpeg", "image/png", "image/jpg"},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(0);
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent directory is skipped.
                    if (parentFile != null) {
                        String dirPath = parentFile.getAbsolutePath();
                        // The first cursor row from a directory creates its entry, so that row's
                        // image, the newest-added one in the directory, becomes its cover.
                        if (!mDirPaths.contains(dirPath)) {
                            mDirPaths.add(dirPath);

                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);

                            // The directory is listed again from disk, so files the query did not
                            // return still count if they have a matching extension and non-zero
                            // length.
                            List<ImageFloder> list = filterImg(parentFile);
                            // A directory where the filter finds nothing gets no entry and adds
                            // nothing to totalCount, but its path stays in mDirPaths.
                            if (!list.isEmpty()) {
                                int picSize = list.size();
                                totalCount += picSize;
                                if (picSize > 0) {
                                    imageFloder.setCount(picSize);
                                    mPopFloders.add(imageFloder);
                                    mTotalImgs.addAll(list);
                                }
                            }
                        }
                    }
                }

                // The combined entry starts out chosen and carries the total count; directories
                // with 3 and 5 matching files give a count of 8.
                ImageFloder imageFloder = new ImageFloder();
                imageFloder.setChoose(true);
                imageFloder.setDir("/所有图片");
                imageFloder.setCount(totalCount);
                // Its cover is the first cursor row, which is the newest-added image overall. When
                // nothing was found the cover stays unset.
                if (totalCount > 0) {
                    mCursor.moveToFirst();
                    String lastImg = mCursor.getString(0);
                    imageFloder.setFirstImagePath(lastImg);
                }

                // Index 0 makes popup position 0 mean all images, which selected relies on.
                mPopFloders.add(0, imageFloder);
                mCursor.close();

                // 通知Handler扫描图片完成
                mDirPaths = null;
                // The handler ignores the message code, so any message triggers the UI update on
                // the main thread.
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();

    }

    /**
     * Returns one entry per non-empty file ending in .jpg, .png or .jpeg, newest modification time
     * first.
     */
    private List<ImageFloder> filterImg(File file) {
        // The FilenameFilter serves only as a hook: accept adds each match to this list as a side
        // effect, and the array that list returns is discarded.
        final List<ImageFloder> mFloders = new ArrayList<ImageFloder>();
        file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File childFile = new File(dir, filename);

                // Zero-length files are skipped, and so are paths whose length cannot be read,
                // because File.length returns 0 for them.
                if (childFile.length() <= 0) {
                    return false;
                }

                // The extension check is case-sensitive, so a name ending in .JPG is left out.
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                    ImageFloder floder = new ImageFloder();
                    floder.setDir(dir.getAbsolutePath());
                    floder.setName(filename);
                    floder.setModified(childFile.lastModified());
                    mFloders.add(floder);
                    return true;
                }
                return false;
            }
        });
        // The list is sorted afterwards because File.list gives no order guarantee.
        Collections.sort(mFloders, new FileComparator());
        return mFloders;
    }

    /**
     * Sorts in descending order of modified time.
     */
    private class FileComparator implements Comparator<ImageFloder> {
        public int compare(ImageFloder lhs, ImageFloder rhs) {
            // Newest first: with lhs modified at 200 and rhs at 100 this returns -1, so lhs sorts
            // ahead, and equal times return 0.
            return ((lhs.getModified() == rhs.getModified()) ? 0 :
                    ((lhs.getModified() < rhs.getModified()) ? 1 : -1));
        }
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        // Disabled at start. data2View later hands this button to ImgGridAdapter, the only other
        // place in this activity that gets a reference to it.
        btn_submit.setEnabled(false);
    }

    private void initEvent() {
        // ll_back and ib_back share one branch in onClick, so either one finishes with
        // RESULT_CANCELED.
        ll_back.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        mBottomLy.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there even when the scan thread sends them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the UI thread once the scan has finished. The popup is built only here, so
            // tapping the bottom bar before this point opens nothing.
            mProgressDialog.dismiss();
            data2View();
            initListDirPopupWindow();
        }
    };

    private void data2View() {
        // An empty scan only shows a toast. The adapter and popup are still installed, so the grid
        // and popup work with zero images.
        if (totalCount == 0) {
            DialogUtil.getInstance().makeToast(this, "一张图片没扫描到");
        }

        // The adapter gets the full list here; later directory switches reuse it through
        // setSource.
        mAdapter = new ImgGridAdapter(this, mTotalImgs, btn_submit);
        mGirdView.setAdapter(mAdapter);
        // Image loading pauses while the grid is flung, but not during ordinary scrolling.
        mGirdView.setOnScrollListener(new PauseOnScrollListener(NetUtils_FansTuan.getInstance().getImageLoader(), false, true));

        mChooseDir.setText("所有图片");
        mImageCount.setText(totalCount + "张");
    }

    private void initListDirPopupWindow() {
        // The popup is full width and 70% of the screen height, so a 1920-pixel screen gives 1344
        // pixels.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mPopFloders, LayoutInflater.from(this).inflate(R.layout.list_dir, null));

        // Undoes the dimming that onClick applies when the popup opens.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(int position, ImageFloder floder) {
        // Clears every chosen flag so only the picked entry is marked, then stores that entry back
        // at its position.
        for (ImageFloder item : mPopFloders) {
            item.setChoose(false);
        }
        floder.setChoose(true);
        mPopFloders.set(position, floder);

        mImgDir.clear();
        boolean showCamera = false;
        // Position 0 is the combined entry from getImages, and only that entry asks the adapter to
        // show the camera tile.
        if (position == 0) {
            mImgDir.addAll(mTotalImgs);
            showCamera = true;
        } else {
            // Other directories are listed again from disk, so files added since the scan appear,
            // while the count shown below still comes from the scan.
            File mDirFile = new File(floder.getDir());
            List<ImageFloder> mImgs = filterImg(mDirFile);
            mImgDir.addAll(mImgs);
        }
        mAdapter.setSource(showCamera, mImgDir);

        mImageCount.setText(floder.getCount() + "张");
        mChooseDir.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.ib_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_submit:
                // Paths go under the "DATA" extra with RESULT_OK, the same key the camera path in
                // onActivityResult uses.
                mSelectImgs = mAdapter.getSelectImgs();
                Intent data = new Intent();
                data.putStringArrayListExtra("DATA", mSelectImgs);
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.id_bottom_ly:
                if (mListImageDirPopupWindow == null) {
                    break;
                }
                // The popup is anchored below the bottom bar, then the window is dimmed to 30%
                // opacity until the popup's dismiss listener restores it.
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled. The file the camera wrote to is taken from the
        // adapter.
        if (requestCode == ConstantValues.PHOTO_REQUEST_TAKEPHOTO) {
            mTempFile = mAdapter.getTmpFile();
            if (resultCode == RESULT_OK) {
                if (mTempFile != null) {
                    // Asks the media scanner to index the new photo so it appears in the gallery.
                    // The photo is then returned together with the images picked in the grid.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri localUri = Uri.fromFile(mTempFile);
                    intent.setData(localUri);
                    sendBroadcast(intent);
                    Intent result = new Intent();
                    mSelectImgs = mAdapter.getSelectImgs();
                    mSelectImgs.add(mTempFile.getAbsolutePath());
                    result.putStringArrayListExtra("DATA", mSelectImgs);
                    setResult(RESULT_OK, result);
                    finish();
                }
            } else {
                // When the capture is not confirmed, the temporary file is removed if it exists.
                if (mTempFile != null && mTempFile.exists())
                    mTempFile.delete();
            }
        }
    }
}
