/*
 * Shows a paged, pull-to-refresh grid of one group album's pictures. Users can open a picture in a
 * pager, pick up to 20 pictures and download them to external storage, or upload pictures chosen
 * in a picker screen. initView reads the album id and permission flag, sets up the grid and calls
 * initData, whose parsed pages are appended to list and handed to the adapter. A three-value mode
 * field (view, select, downloading) advances with button clicks and decides what a grid tap does.
 * When action is 1 and the user is a member, an empty Groupalbum kept at index 0 serves as the
 * add-picture cell. A broadcast receiver rebuilds list from a static picture list when a delete is
 * announced.
 */
package com.peldaro.tuan.ui.fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.TuanPicListAdapter;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.beans.BaseBean;
import com.peldaro.tuan.callback.ErrorListener;
import com.peldaro.tuan.callback.SuccessListener;
import com.peldaro.tuan.domain.Groupalbum;
import com.peldaro.tuan.paser.JSONParser;
import com.peldaro.tuan.ui.BaseActivity;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;
import com.peldaro.tuan.utils.AbstractNetCallBack;
import com.peldaro.tuan.utils.CommonUtil;
import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.ImageUtils;
import com.peldaro.tuan.utils.NetUtils;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 团相册图片列表
 *
 */
public class TuanPicListActivity extends BaseActivity {

	private PullToRefreshGridView gv_piclist;
	private TextView tv_piclistnum;

	private Button tv_load;
	private ImageButton ibt_piclist_back;

	/**
	 * groupid comes from a static value and albumid from the intent; both are sent with every list
	 * and upload request.
	 */
	private String groupid;
	private String albumid;

	private TuanPicListAdapter<Groupalbum> adapter;

	/**
	 * Backing list shared by the adapter, the click handler and the receiver; in member mode index
	 * 0 holds an empty item whose empty url marks it as the add cell.
	 */
	private List<Groupalbum> list = new ArrayList<Groupalbum>();
	/**
	 * Pictures chosen in select mode, capped at 20; its size is compared with listSuccess to tell
	 * when every download of a batch has finished.
	 */
	private List<Groupalbum> listselected = new ArrayList<Groupalbum>();

	private List<Groupalbum> listSuccess = new ArrayList<Groupalbum>();

	/**
	 * Paging offset sent to the server. It grows by 15 per pull-up, is reset to 0 on pull-down and
	 * after an upload, and steps back by 15 on a request error. For example, after two pull-ups it
	 * is 30, and if that request fails it returns to 15.
	 */
	private int start = 0;

	/**
	 * Permission value from the "ACTION" extra; only 1 allows the add cell, and it is forwarded to
	 * the pager.
	 */
	private int action = 0;

	/**
	 * Position in ImgFilelist of the file being uploaded, reset to 0 before each batch.
	 */
	private int index = 0;

	// 1 查看，2 选择下载图片，3 下载中
	private int lookselectload = 1;

	private OnDeleteReceiver receiver = new OnDeleteReceiver();

	/**
	 * Picked image paths, their compressed copies, and the urls the server returns for them; the
	 * last two are compared by size to detect the end of an upload batch.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private List<File> ImgFilelist = new ArrayList<File>();
	private List<String> imglist = new ArrayList<String>();

	// 初始化GridView
	private void initGridView() {
		adapter = new TuanPicListAdapter<Groupalbum>(context, list);
		gv_piclist.setAdapter(adapter);
		// Pauses image loading while the grid is flung but not during a touch scroll.
		gv_piclist.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, true));

		gv_piclist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down returns everything to the first page in view mode. It clears
						// list, the selection and the download tracking, re-adds the add cell when
						// allowed, and restores the title and button text before reloading.
						start = 0;
						list.clear();
						if (action == 1 && ConstantValues.ISCHECK) {
							list.add(0, new Groupalbum());
						}
						listselected.clear();
						listSuccess.clear();
						tv_piclistnum.setText("\u56e2\u76f8\u518c");
						tv_load.setText("\u4e0b\u8f7d");
						lookselectload = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up advances the offset by one page; the new page is appended, not
						// swapped in.
						start += 15;
						initData();
					}
				});
	}

	// 初始化数据
	private void initData() {

		// The page size of 15 must match the step used for start, or pages would overlap or be
		// skipped.
		RequestParams params = NetUtils.setSecDataToParams();
		params.put("groupid", groupid + "");
		params.put("albumid", albumid);
		params.put("start", start + "");
		params.put("limit", "15");

		params.put("order", "1");

		NetUtils_FansTuan
				.getInstance()
				.doPost(
						new AbstractNetCallBack(
								context,
								params,
								"http://v2.api.example/index.php?m=topic&c=api_2_6&a=groupalbum",
								new SuccessListener() {
									@Override
									public void onSuccessDataBack(String tag,
											String result) {

										parseInitData(result);

									}
								}, new ErrorListener() {
									@Override
									public void onErrorBack() {
										// Stepping the offset back unless it is already 0 makes
										// the next pull-up ask for the same page again. The
										// spinner is stopped here because parseInitData does not
										// run on error.
										start = start > 0 ? (start - 15) : start;
										gv_piclist.onRefreshComplete();
									}
								}));
	}

	// 解析数据
	@SuppressWarnings("unchecked")
	private void parseInitData(String result) {

		try {

			// Only a result code of 1 appends the page and shows the download button; any other
			// code shows a toast, and a parse exception is only printed.
			if (JSONParser.getResult(result) == 1) {

				List<Groupalbum> page = JSONParser
						.getDataList(result,
								new TypeToken<List<Groupalbum>>() {
								}.getType());

				list.addAll(page);

				tv_load.setVisibility(View.VISIBLE);

			} else {// 没有更多相片

				DialogUtil.getInstance().makeToast(context, "\u6ca1\u6709\u66f4\u591a\u56fe\u7247");

			}

		} catch (Exception e) {// 解析出错
			e.printStackTrace();
		} finally {
			// 集合去重

			list = CommonUtil.removeDuplicationWithList(list);

			gv_piclist.onRefreshComplete();

			adapter.setList(list);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_piclist_grid;
	}

	@Override
	public void initView() {

		gv_piclist = (PullToRefreshGridView) findViewById(R.id.gv_piclist);
		tv_piclistnum = (TextView) findViewById(R.id.tv_piclistnum);
		tv_load = (Button) findViewById(R.id.tv_load);
		ibt_piclist_back = (ImageButton) findViewById(R.id.ibt_piclist_back);

		// groupid is read from a static value, not from the intent.
		groupid = ConstantValues.GROUPID;

		albumid = getIntent().getStringExtra("albumid");// 相册id

		action = getIntent().getIntExtra("ACTION", 0);// 传递的权限

		initGridView();

		// With action 1 the add cell is inserted before the first load only for members, and the
		// title matches the one set on pull-down. Other actions get a different title and no add
		// cell.
		if (action == 1) {

			if (ConstantValues.ISCHECK) {
				list.add(0, new Groupalbum());
			}

			tv_piclistnum.setText("\u56e2\u76f8\u518c");
		} else {
			tv_piclistnum.setText("\u72ec\u5bb6");
		}

		start = 0;

		initData();

	}

	@Override
	public void setListener() {

		gv_piclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Groupalbum groupalbum = list.get(position);
				// An item with an empty url is the add cell, and tapping it opens the picker with
				// request code 10 in any mode; onActivityResult handles the reply.
				if (StringUtils.isEmpty(groupalbum.getUrl())) {
					Intent intent = new Intent(context,
							MultiImgActivity.class);
					startActivityForResult(intent, 10);

				} else {// 相片

					// In mode 1 a tap opens the pager at that position, and in mode 2 it toggles
					// selection. In mode 3 taps on pictures do nothing.
					if (lookselectload == 1) {

						// TuanPagerActivity reads the pictures through this static field, not from
						// the intent. The delete receiver later copies it back into list, so it gets
						// a copy that clearing list leaves whole.
						ConstantValues.TUANPICURL = new ArrayList<Groupalbum>(list);

						Intent intent = new Intent(context,
								TuanPagerActivity.class);

						intent.putExtra("position", position);

						intent.putExtra("ACTION", action);

						startActivity(intent);
					} else if (lookselectload == 2) {

						// Toggling changes the overlay through the tapped cell's ViewHolder
						// directly, without notifying the adapter. A 21st selection is refused
						// with a toast and returns before the flag flip, so with 20 selected a new
						// tap leaves the count at 20/20.
						if (groupalbum.isSelected()) {

							TuanPicListAdapter.ViewHolder holder = (TuanPicListAdapter.ViewHolder) view.getTag();

							holder.ll_piclist_selected.setVisibility(View.GONE);

							listselected.remove(groupalbum);

						} else {

							if (listselected.size() < 20) {
								TuanPicListAdapter.ViewHolder holder = (TuanPicListAdapter.ViewHolder) view.getTag();
								holder.ll_piclist_selected
										.setVisibility(View.VISIBLE);
								listselected.add(groupalbum);
							} else {
								DialogUtil.getInstance().makeToast(context,
										"\u4e00\u6b21\u6700\u591a\u53ea\u80fd\u4e0b\u8f7d20\u4e2a\uff01");
								return;
							}

						}

						// The flag is flipped after the list update, so on the next tap isSelected
						// again decides between removing and adding.
						groupalbum.setSelected(!groupalbum.isSelected());

						tv_piclistnum
								.setText(listselected.size() + "/20");


						// Black button text signals that at least one picture is selected; grey
						// means the next click does nothing.
						if (listselected.size() > 0) {
							tv_load.setTextColor(Color.BLACK);
						} else {
							tv_load.setTextColor(Color.GRAY);
						}

					}

				}

			}
		});

		tv_load.setOnClickListener(this);
		ibt_piclist_back.setOnClickListener(this);

		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(
				"com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_DELETE"));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.ibt_piclist_back:

				finish();

				break;

			case R.id.tv_load:

				// Only members can enter the download flow; others get a toast.
				if (ConstantValues.ISCHECK) {
					OnClickLoad();
				} else {
					DialogUtil.getInstance().makeToast(context, "\u8bf7\u52a0\u5165\u8be5\u56e2\u518d\u6765\u4e0b\u8f7d\u54df\uff01");
				}

				break;
		}

	}

	private void OnClickLoad() {

		// Clicks cycle the modes: 1 to 2 enters selection with a grey button, 2 to 3 starts the
		// downloads, and 3 to 1 cancels. In mode 2 an empty selection makes the click do nothing.
		if (lookselectload == 1) {
			tv_load.setText("\u5b8c\u6210");
			tv_load.setTextColor(Color.GRAY);
			lookselectload = 2;
		} else if (lookselectload == 2) {

			if (!listselected.isEmpty()) {

				tv_load.setText("\u53d6\u6d88");
				lookselectload = 3;

				DownLoadPic();

			}

		}
		else if (lookselectload == 3) {
			tv_load.setText("\u4e0b\u8f7d");
			lookselectload = 1;
			CanceLoad();
		}


	}

	private void CanceLoad() {
		// Clears the selected and load state of every item in list and redraws, but only when a
		// selection exists; the tracking lists are cleared either way.
		if (!listselected.isEmpty()) {

			for (int j = 0; j < list.size(); j++) {

				Groupalbum groupalbum = list.get(j);

				groupalbum.setSelected(false);

				groupalbum.setLoadenum(Groupalbum.LoadEnum.noload);

			}

			adapter.notifyDataSetChanged();
		}
		listselected.clear();
		listSuccess.clear();

	}


	private void DownLoadPic() {

		if(!listselected.isEmpty()) {

			// Starts one request per selected picture right away, so the downloads run side by
			// side.
			for (int i = 0; i < listselected.size(); i++) {

				Groupalbum groupalbum = listselected.get(i);

				DownLoad(i, groupalbum);
			}

		}
	}

	private void DownLoad(int i,final Groupalbum groupalbum) {

		String url = groupalbum.getUrl();

		// Items with an empty url, such as the add cell, are skipped.
		if (StringUtils.isNotEmpty(url)) {

			// Without external storage there is nowhere to save: a toast, and no request.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				DialogUtil.getInstance().makeToast(TuanPicListActivity.this, "\u60a8\u624b\u673a\u672a\u5b89\u88c5sd\u5361\uff0c\u4e0d\u80fd\u4e0b\u8f7d\u5b89\u88c5\u6587\u4ef6\uff01");
				return;
			}

			// Each picture gets a new file named by ImageUtils.getPhotoFileName in a fixed folder
			// at the storage root. mkdir creates only that last folder level, and errors creating
			// the file are printed while the download still goes ahead.
			File path = new File(Environment.getExternalStorageDirectory(), "/PeldaRo_DownLoad");
			final File tempFile = new File(path.getPath(), ImageUtils.getPhotoFileName());

			// 创建文件
			try {
				path.mkdir();
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Http请求
			 */
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new BinaryHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// Each callback sets the item's load state and redraws, so its cell can show
					// loading, loaded or idle.
					groupalbum.setLoadenum(Groupalbum.LoadEnum.loading);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					groupalbum.setLoadenum(Groupalbum.LoadEnum.noload);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

					// After the bytes are written, the item is counted in listSuccess, and a
					// media-scanner broadcast lets gallery apps see the file.
					CommonUtil.writeToFile(tempFile.getPath(), binaryData);
					groupalbum.setLoadenum(Groupalbum.LoadEnum.loaded);
					listSuccess.add(groupalbum);
					adapter.notifyDataSetChanged();
					DialogUtil.getInstance().makeToast(context, "\u4e0b\u8f7d\u6210\u529f\uff01");
					Intent scanIntent = new Intent(
							"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					scanIntent.setData(Uri.fromFile(tempFile));
					sendBroadcast(scanIntent);

					// The batch ends when the success count reaches the selection size. Mode
					// returns to view and CanceLoad clears the states; for example, with 3
					// selected, the third success gives 3 == 3.
					if (listSuccess.size() == listselected.size()) {
						tv_load.setText("\u4e0b\u8f7d");
						lookselectload = 1;
						tv_piclistnum
								.setText("0/20");

						CanceLoad();

					}

				}
			});

		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Failures while resetting the static size or unregistering are ignored so
			// super.onDestroy always runs.
			ConstantValues.mImageSize=0;

			unregisterReceiver(receiver);

		} catch (Exception e) {
		}

		super.onDestroy();
	}

	// =============================上传图片============================//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK starts an upload, and all three upload lists are cleared first so batches
		// never mix. Request 10 returns the picked paths in the "DATA" extra.
		if (resultCode == RESULT_OK) {
			images.clear();
			ImgFilelist.clear();
			imglist.clear();
			switch (requestCode) {

				case 10:
					ArrayList<String> list = data.getStringArrayListExtra("DATA");
					images.addAll(list);
					break;

				default:
					break;
			}

			ConstantValues.mImageSize = 0;

			DialogUtil.getInstance().showLoadingDialog(context, "\u4e0a\u4f20\u56fe\u7247\u4e2d...");

			// Each image is compressed into the app's external pictures folder using 480, 800 and
			// 50. The upload starts only after the last one, with index reset to 0.
			for (int i = 0; i < images.size(); i++) {
				String path = ImageUtils.compressImage(
						getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						480, 800, images.get(i), 50);
				ImgFilelist.add(new File(path));
				if (i == images.size() - 1) {
					index = 0;
					uploadImg();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 */
	private void uploadImg() {

		// Uploads the file at index. On server success the callback either finishes the batch or
		// increments index and calls this method again, so files go one at a time, in order. With
		// three files, index runs 0, 1, 2, and after the third imglist size 3 equals ImgFilelist
		// size.
		if (index <= ImgFilelist.size() - 1) {

			File file = ImgFilelist.get(index);

			AppContext app = (AppContext) getApplication();
			RequestParams params = NetUtils.setSecDataToParams();
			params.put("username", app.getLoginInfo("nick"));
			params.put("groupid",groupid + "");
			params.put("albumid",albumid);
			params.put("filename","content");
			params.put("memberid", AppContext.memberId + "");
			try {
				// A missing file is only printed, and the request is still sent.
				params.put("content", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			params.put("type", "5");

			AsyncHttpClient client = new AsyncHttpClient();
			client.post("http://v2.api.example/index.php?m=topic&c=api_2_6&a=upimg", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  String responseString) {

							// All UI work is skipped once the activity is finishing.
							if (!TuanPicListActivity.this.isFinishing()) {

								BaseBean baseBean = new BaseBean();

								Gson gson = new Gson();
								try {
									// 用Gosn 解析json
									baseBean = gson.fromJson(responseString,BaseBean.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}

								if (baseBean != null) {

									if (baseBean.result == 1) {

										imglist.add(baseBean.url);
										// On the last upload the dialog closes, an add broadcast
										// goes out, the compressed copies are deleted, and the
										// first page reloads with the add cell.
										if (imglist.size() == ImgFilelist.size()) {
											DialogUtil.getInstance().dismissLoadingDialog();
											sendBroadcast(new Intent("com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_ADD"));
											DialogUtil.getInstance().makeToast(context, "\u4e0a\u4f20\u6210\u529f\uff01");
											deleteFile();
											start = 0;
											list.clear();
											if (action == 1 && ConstantValues.ISCHECK) {
												list.add(0, new Groupalbum());
											}

											initData();

										} else {
											index++;
											uploadImg();
										}
									} else {// 失败
										// Any result other than 1 shows the server's message and
										// ends the chain, so the remaining files are not sent.
										DialogUtil.getInstance().makeToast(context,baseBean.errmsg);
									}

								}

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String responseString, Throwable throwable) {
							if (!TuanPicListActivity.this.isFinishing()) {
								DialogUtil.getInstance().dismissLoadingDialog();
								//请求异常
								if (statusCode == 0) {
									DialogUtil.getInstance().makeToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
								} else if (statusCode == 500) {
									DialogUtil.getInstance().makeToast(context, "\u670d\u52a1\u5668\u5f02\u5e38\uff01");
								} else {
									DialogUtil.getInstance().makeToast(context, responseString);
								}

							}
						}

					});

		}
	}

	private void deleteFile() {
		try {
			if (!ImgFilelist.isEmpty()) {
				// Deletes the folder holding the first compressed copy, which is the folder
				// compressImage was given for every file; exceptions are ignored.
				File file = ImgFilelist.get(0);
				if (file != null) {
					File parentFile = file.getParentFile();
					if (parentFile != null) {
						CommonUtil.deleteFile(parentFile);
					}
				}

			}
		} catch (Exception e){}
	}

	/**
	 * Rebuilds list item by item from ConstantValues.TUANPICURL, the copy made before opening the
	 * pager, so list stays its own object. It re-adds the add cell when allowed.
	 */
	class OnDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.peldaro.tuan.RECEIVER_TUAN_XIANGCE_DELETE")) {
				list.clear();
				for (Groupalbum groupalbum : ConstantValues.TUANPICURL) {
					list.add(groupalbum);
				}
				if (action == 1 && ConstantValues.ISCHECK) {
					list.add(0, new Groupalbum());
				}
				adapter.setList(list);
			}

		}
	}
}
