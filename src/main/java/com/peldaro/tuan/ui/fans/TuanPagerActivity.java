/*
 * Full-screen pager over the photos in ConstantValues.TUANPICURL. initView copies the entries that
 * have a url into list and maps the intent's position onto it. PicPagerAdapter inflates one page
 * per photo, and showInfo keeps the uploader, date and n/total labels in step with the current
 * position. The intent's ACTION picks the tools: preview hides the tool bar and labels, and the
 * album action adds a delete button for admins. Download writes the image bytes to external
 * storage. Delete calls the server, then replaces TUANPICURL and broadcasts so the album grid
 * refreshes.
 */
package com.peldaro.tuan.ui.fans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DataUtils;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;

/**
 * 图片浏览：左右滑动查看 ConstantValues.TUANPICURL 中的图片，可下载；
 * 团相册 (ACTION 1) 中团长、骑士可删除，ACTION 2 只预览。
 */
public class TuanPagerActivity extends BaseActivity {

	private ViewPager vp_tuanlist_pager;
	private ImageButton ibt_tuanpiclist_back, ibt_tuanpic_download, ibt_tuanpic_delete;
	private TextView tv_picpager_creatname, tv_picpager_date, tv_picpager_nums;
	private LinearLayout ll_tool;

	// 图片（不含相册的“添加图片”占位）
	private List<Groupalbum> list = new ArrayList<Groupalbum>();

	/**
	 * Index into list, not into TUANPICURL, of the page on screen. It is updated by onPageSelected
	 * and again after a delete.
	 */
	private int position = 0;

	/**
	 * ACTION from the intent, or 0 if it is absent. It is compared against
	 * ConstantValues.ACTION_PREVIEW and against 1.
	 */
	private int action = 0;

	private PicPagerAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_tuanlist_pager;
	}

	@Override
	public void initView() {
		vp_tuanlist_pager = (ViewPager) findViewById(R.id.vp_tuanlist_pager);
		ibt_tuanpiclist_back = (ImageButton) findViewById(R.id.ibt_tuanpiclist_back);
		tv_picpager_creatname = (TextView) findViewById(R.id.tv_picpager_creatname);
		tv_picpager_date = (TextView) findViewById(R.id.tv_picpager_date);
		tv_picpager_nums = (TextView) findViewById(R.id.tv_picpager_nums);
		ll_tool = (LinearLayout) findViewById(R.id.ll_tool);
		ibt_tuanpic_download = (ImageButton) findViewById(R.id.ibt_tuanpic_download);
		ibt_tuanpic_delete = (ImageButton) findViewById(R.id.ibt_tuanpic_delete);

		// This position counts TUANPICURL entries with placeholders included; the loop below
		// remaps it.
		int index = getIntent().getIntExtra("position", 0);
		action = getIntent().getIntExtra("ACTION", 0);

		// The album grid hands over its own list, whose "add photo" placeholder (empty url) is
		// counted in "position". The placeholder is left out and the position moved to match.
		for (int i = 0; i < ConstantValues.TUANPICURL.size(); i++) {
			Groupalbum groupalbum = ConstantValues.TUANPICURL.get(i);
			if (StringUtils.isNotEmpty(groupalbum.getUrl())) {
				list.add(groupalbum);
			} else if (i < index) {
				index--;
			}
		}
		position = index;

		// Preview is checked first. Otherwise the delete button is made visible only for action 1
		// when ISADMIN is set, and in every other case it keeps its layout visibility.
		if (action == ConstantValues.ACTION_PREVIEW) {// 只预览
			ll_tool.setVisibility(View.GONE);
			tv_picpager_creatname.setVisibility(View.GONE);
			tv_picpager_date.setVisibility(View.GONE);
		} else if (action == 1 && ConstantValues.ISADMIN) {// 团相册，团长、骑士可删除
			ibt_tuanpic_delete.setVisibility(View.VISIBLE);
		}

		adapter = new PicPagerAdapter();
		vp_tuanlist_pager.setAdapter(adapter);
		// setCurrentItem runs after setAdapter so the pager has pages to jump to. showInfo is then
		// called directly to fill the labels for that first page.
		vp_tuanlist_pager.setCurrentItem(position);
		showInfo();
	}

	@Override
	public void setListener() {
		ibt_tuanpiclist_back.setOnClickListener(this);
		ibt_tuanpic_download.setOnClickListener(this);
		ibt_tuanpic_delete.setOnClickListener(this);
		// Keeps position equal to the page on screen, so the labels, download and delete all act
		// on the photo being viewed.
		vp_tuanlist_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				position = page;
				showInfo();
			}
		});
	}

	// 上传者、日期、n/总数
	private void showInfo() {
		// When every entry was a placeholder there is no photo to describe, so the labels are left
		// untouched.
		if (list.isEmpty()) {
			return;
		}
		Groupalbum groupalbum = list.get(position);
		tv_picpager_creatname.setText(groupalbum.getUsername());
		tv_picpager_date.setText(DataUtils.getYMD(groupalbum.getCreatetime()));
		// Shown 1-based: position 1 of 5 photos reads 2/5.
		tv_picpager_nums.setText((position + 1) + "/" + list.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibt_tuanpiclist_back:
				finish();
				break;
			case R.id.ibt_tuanpic_download:
				// Same rule as the album grid's download button.
				if (ConstantValues.ISCHECK) {
					// When ISCHECK is false, only a toast is shown and nothing is fetched.
					downLoad(list.get(position));
				} else {
					DialogUtil.getInstance().makeToast(context, "\u8bf7\u52a0\u5165\u8be5\u56e2\u518d\u6765\u4e0b\u8f7d\u54df\uff01");
				}
				break;
			case R.id.ibt_tuanpic_delete:
				// The list and the pager change only once the server answers the delete request.
				deletePic(list.get(position));
				break;
		}
	}

	/**
	 * Saves the photo the way TuanPicListActivity.DownLoad does: under PeldaRo_DownLoad on
	 * external storage, then asks the media scanner to index it.
	 */
	private void downLoad(Groupalbum groupalbum) {
		// Without mounted external storage, the download stops here after a toast.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DialogUtil.getInstance().makeToast(context, "\u60a8\u624b\u673a\u672a\u5b89\u88c5sd\u5361\uff0c\u4e0d\u80fd\u4e0b\u8f7d\u5b89\u88c5\u6587\u4ef6\uff01");
			return;
		}

		File path = new File(Environment.getExternalStorageDirectory(), "/PeldaRo_DownLoad");
		// The file name comes from ImageUtils.getPhotoFileName. The empty file is created before
		// the request starts. A failure in this block is only printed, and the request is still
		// made.
		final File tempFile = new File(path.getPath(), ImageUtils.getPhotoFileName());
		try {
			path.mkdir();
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The whole image arrives as one byte array and is written in a single call when the
		// request succeeds.
		new AsyncHttpClient().get(groupalbum.getUrl(), new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				CommonUtil.writeToFile(tempFile.getPath(), binaryData);
				DialogUtil.getInstance().makeToast(context, "\u4e0b\u8f7d\u6210\u529f\uff01");
				// The scan broadcast asks the media scanner to index the new file, so gallery apps
				// can list it.
				Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				scanIntent.setData(Uri.fromFile(tempFile));
				sendBroadcast(scanIntent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				DialogUtil.getInstance().makeToast(context, "\u4e0b\u8f7d\u5931\u8d25");
			}
		});
	}

	/**
	 * 删除图片。成功后把剩下的图片放进一个新的 TUANPICURL（相册列表在广播里先清空自己的
	 * list 再从它复制），再通知相册刷新。
	 */
	private void deletePic(final Groupalbum groupalbum) {
		// The photo is identified by the current GROUPID and its id. The callback below handles
		// only the response body.
		NetUtils.deletePhoto(ConstantValues.GROUPID, groupalbum.getId(),
				new AbstractNetCallBack(context, true, "\u5220\u9664\u4e2d...", new SuccessListener() {
					@Override
					public void onSuccessDataBack(String url, String result) {
						try {
							// A result of 1 means the photo was deleted. Any other value shows a
							// failure toast and changes nothing.
							if (JSONParser.getResult(result) == 1) {
								// remove relies on Groupalbum.equals, so the entry with the same
								// non-empty id is the one taken out.
								list.remove(groupalbum);
								// A new list is assigned rather than the old one edited, so
								// afterwards TUANPICURL and this activity's list are separate
								// objects.
								ConstantValues.TUANPICURL = new ArrayList<Groupalbum>(list);
								sendBroadcast(new Intent(ConstantValues.RECEIVER_TUAN_XIANGCE_DELETE));
								DialogUtil.getInstance().makeToast(context, "\u5220\u9664\u6210\u529f");
								// When the last photo is deleted, the viewer closes instead of
								// showing an empty pager.
								if (list.isEmpty()) {
									finish();
									return;
								}
								// getItemPosition returns POSITION_NONE, so every page is rebuilt.
								// The pager also clamps its current item into the shorter list.
								// For example, deleting the last of 3 photos at index 2 leaves the
								// pager on index 1.
								adapter.notifyDataSetChanged();
								// position is read back from the pager after the clamp, so
								// showInfo reads a valid index.
								position = vp_tuanlist_pager.getCurrentItem();
								showInfo();
							} else {
								DialogUtil.getInstance().makeToast(context, "\u5220\u9664\u5931\u8d25");
							}
						} catch (JSONException e) {
							// A malformed response is only printed; no toast is shown.
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * One page per entry of list. It reads the activity's list field directly, so a change to list
	 * shows after notifyDataSetChanged.
	 */
	class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with no parent and added to the container by hand below, because
			// PagerAdapter expects instantiateItem to attach its own view.
			View view = View.inflate(context, R.layout.item_pager_tuanlist, null);
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			final ProgressBar pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
			// imageLoader and fangOptions are inherited fields. The page's progress bar is hidden
			// both when loading completes and when it fails.
			imageLoader.displayImage(list.get(position).getUrl(), pic, fangOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							pb_progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							pb_progress.setVisibility(View.GONE);
						}
					});
			container.addView(view);
			// The page view itself is returned as the key object, which is why isViewFromObject
			// compares by identity.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the very view that instantiateItem returned as the key for this page.
			container.removeView((View) object);
		}

		// Rebuilds every page after a delete, so the removed photo's page does not stay.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
