/*
 * Builds and shows the app's dialogs and toasts from one shared instance. These are a loading
 * spinner, a camera-or-gallery chooser, profile field editors, an SMS points exchange, report,
 * verify and submit confirmations, and a points popup. The edit, SMS, report, verify and submit
 * dialogs are stored in the shared mDialog field, and their button listeners close whatever that
 * field holds when clicked. Results go back to callers through OnEditListener.onEdit. The photo
 * chooser instead returns a file path and delivers its result through the caller's
 * onActivityResult.
 */
package com.peldaro.tuan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.GobalValues;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.HomeActivity;
import com.peldaro.tuan.ui.multiimg.MultiImgActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class DialogUtil {

	/**
	 * Created lazily by getInstance; every caller gets this one object, so loadingDialog and
	 * mDialog are shared across the whole app.
	 */
	private static DialogUtil instance;
	// 弹出对话框
	private Dialog mDialog;
	/**
	 * Kept across calls so repeated showLoadingDialog calls reuse one dialog; cleared by
	 * dismissLoadingDialog or by the dialog's own dismiss listener.
	 */
	private Dialog loadingDialog; // 加载等待的弹出框
	//Toast队列管理
	private static Toast toast;

	private DialogUtil() {
	}

	public static DialogUtil getInstance() {
		// The first call creates the instance, and later calls return that same one.
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	public void showLoadingDialog(Context context, String message) {

		// Skips showing when the hosting activity is finishing; any context that is not an
		// Activity passes this check.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		// An existing dialog is reused even if it was built with another context; only its content
		// view and message are replaced below.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(context, R.style.loading_dialog);
		}

		// A null or empty message falls back to a default loading text.
		if (TextUtils.isEmpty(message)) {
			message = "加载中...";
		}

		// A fresh layout is inflated on each call, so calling again while the dialog is showing
		// just swaps the text.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_message.setText(message);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		loadingDialog.show();

		// Set after show(); a later dismiss clears the field so the next call builds a fresh
		// dialog, unless the field already holds a newer one.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadingDialog == dialog) {
					loadingDialog = null;
				}
			}
		});
	}

	public void dismissLoadingDialog() {
		// Dismissing fires the listener set in showLoadingDialog, which already nulls the field;
		// the explicit null below also covers a dialog that exists but is not showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * 弹出拍相片的对话框
	 */
	public String showCameraDialog(final Activity context, final Fragment fragment, final String title, final boolean useMultiPicker) {
		final File tempFile;
		File destDir = null;
		// With external storage mounted the public root is used; otherwise the app-specific
		// pictures dir, which may itself be null and yield a "null/peldaro/img" path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			destDir = new File(Environment.getExternalStorageDirectory() + "/peldaro/img");
		} else {
			destDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/peldaro/img");
		}
		String fileName = ImageUtils.getPhotoFileName();
		// Target file for the camera app; its path is what this method returns.
		tempFile = new File(destDir.getPath(), fileName);
        // The directory and an empty file are created up front; a failure is only printed, and the
        // path is still returned.
        try {
            destDir.mkdirs();
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog does not block, so the path is returned before the user picks an option;
        // callers must keep it to find the captured photo in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera app writes the full image to this file rather
                // than returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				// With a fragment the result goes to the fragment's onActivityResult, otherwise to
				// the activity's.
				if (fragment == null) {
                	context.startActivityForResult(intent, ConstantValues.PHOTO_REQUEST_TAKEPHOTO);
				} else {
					fragment.startActivityForResult(intent, ConstantValues.PHOTO_REQUEST_TAKEPHOTO);
				}
            }
        }).setNegativeButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
				Intent intent = new Intent();
				// useMultiPicker picks the in-app multi-image picker; otherwise the system picker.
				// Request code 10 means gallery either way.
				if (useMultiPicker) {
					intent.setClass(context, MultiImgActivity.class);
				} else {
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
				}
				if (fragment == null) {
					context.startActivityForResult(intent, ConstantValues.PHOTO_REQUEST_GALLERY);
				} else {
					fragment.startActivityForResult(intent, ConstantValues.PHOTO_REQUEST_GALLERY);
				}
            }
        }).show();
        return tempFile.getPath();
	}

	/**
	 * 显示删除图片的对话框
	 * @param onEditListener
	 */
	public void showRemoveImgDialog(Context context, final OnEditListener onEditListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Empty key and value signal the removal; the listener decides what to clear.
				onEditListener.onEdit("", "");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens an editor for the stored login field named by key. For gender this is a male/female
	 * picker; for other keys it is a text editor prefilled with the stored value. The chosen value
	 * reaches onEditListener through Listener, and the dialog is kept in mDialog.
	 */
	public void showEditDialog(final Context context, String key, OnEditListener onEditListener) {
		View view = null;
		final AppContext app = (AppContext) context.getApplicationContext();
		String value = app.getLoginInfo(key);
		if (key.equals("gender")) {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_sex, null);
			ImageView iv_sex_green = (ImageView) view.findViewById(R.id.iv_sex_green);
			ImageView iv_sex_red = (ImageView) view.findViewById(R.id.iv_sex_red);
			TextView tv_male = (TextView) view.findViewById(R.id.textView1);
			TextView tv_female = (TextView) view.findViewById(R.id.textView2);
			// Only a stored value of exactly 女 or 男 highlights a choice; any other value shows
			// neither as selected.
			if (value.equals("女")) {
				iv_sex_red.setBackgroundResource(R.drawable.sex_xuanzhong_red);
			} else if (value.equals("男")) {
				iv_sex_green.setBackgroundResource(R.drawable.sez_xuanzhong_green);
			}
			// Built without content; only the four gender views get this listener, and Listener
			// handles their ids without reading content.
			Listener listener = new Listener(onEditListener, key);
			iv_sex_green.setOnClickListener(listener);
			iv_sex_red.setOnClickListener(listener);
			tv_male.setOnClickListener(listener);
			tv_female.setOnClickListener(listener);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_indi, null);
			View line = view.findViewById(R.id.line);
			// The divider is hidden by default and shown again only for the prize key.
			line.setVisibility(View.GONE);
			//标题
			TextView tv_title_edit = (TextView) view.findViewById(R.id.tv_title_edit);
			//提示
			TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
			//确定
			Button btnSubmit = (Button) view.findViewById(R.id.btn_sure);
			//取消
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			//文本
			EditText content = (EditText) view.findViewById(R.id.content);

			content.setText(value);
			content.setSelection(content.getText().length());
			// Keys other than the five listed keep the layout's own title and hint.
			if (key.equals("nick")) {
				tv_title_edit.setText("编辑昵称");
				tv_hint.setText("●20个字符，支持中英文、数字");
			} else if (key.equals("area")) {
				tv_title_edit.setText("编辑地区");
				tv_hint.setText("●请输入您的详细收货地址");
			} else if (key.equals("mobile")) {
				tv_title_edit.setText("编辑手机号");
				tv_hint.setText("●请输入11位手机号");
			} else if (key.equals("email")) {
				tv_title_edit.setText("编辑邮箱地址");
				tv_hint.setText("●例如：123456789@qq.com");
			} else if (key.equals("prize")) {
				// Prize mode turns the dialog into a notice: the input is hidden but still holds
				// the stored value, which Listener passes on submit.
				line.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				tv_title_edit.setText("中奖者需提交");
				tv_hint.setText("中奖的小伙伴会收到系统消息，并提交姓名，电话，详细住址，方便您寄送奖品。");
			}

			// Both buttons share one listener that tells them apart by view id.
			Listener listener = new Listener(onEditListener, key, content);
			btnCancel.setOnClickListener(listener);
			btnSubmit.setOnClickListener(listener);
		}
		mDialog = new Dialog(context,  R.style.TuanGuanLiDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Inner rather than static, so it can call makeToast and dismiss the enclosing instance's
	 * mDialog. One instance serves either all four gender views or the two buttons of a text
	 * editor.
	 */
	class Listener implements View.OnClickListener{

		OnEditListener listener;
		// 提交到服务器上的KEY值
		String key;
		// 选择器内容
		EditText content;
		public Listener(OnEditListener listener, String key) {
			this.listener = listener;
			this.key = key;
		}

		public Listener(OnEditListener listener, String key , EditText content){
			this(listener,key);
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			String info;
			switch (v.getId()) {
				// A validation failure returns before the dismiss at the end, so the editor stays
				// open for correction.
				case R.id.btn_sure:
					info = content.getText().toString();
					Context context = content.getContext();
					if (key.equals("nick")) {
						if (StringUtils.isEmpty(info)) {
							makeToast(context, "请输入昵称");
							return;
						} else if (info.length() > 20) {
							makeToast(context, "不能超过20个字符");
							return;
						}
					} else if (key.equals("area")) {
						if (StringUtils.isEmpty(info)) {
							makeToast(context, "请输入地址");
							return;
						}
					} else if (key.equals("email")) {
						if (StringUtils.isEmpty(info)) {
							makeToast(context, "请输入邮箱");
							return;
						}
					}
					// Keys without a check above, such as mobile or prize, pass their text
					// unvalidated.
					listener.onEdit(key, info);
					break;
				case R.id.iv_sex_green:
				case R.id.textView1:
					info = "男";
					listener.onEdit(key, info);
					break;
				case R.id.iv_sex_red:
				case R.id.textView2:
					info = "女";
					listener.onEdit(key, info);
					break;
				// Cancel lands here and only closes the dialog.
				default:
					break;
			}
			// Reached after every click that passed validation, including gender picks.
			mDialog.dismiss();
		}
	}

	//兑换短信
	public void showSmsDialog(final Context context, int score, final OnEditListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_duihuan_sms, null);
		final TextView tv_score = (TextView) view.findViewById(R.id.tv_tuan_score);
		final TextView tv_sms = (TextView) view.findViewById(R.id.tv_duihuan_sms);
		tv_score.setText(score + "");
		// Shows the score divided by 20 and floored: 59 points gives 2条, and anything under 20
		// gives 0条.
		tv_sms.setText((score / 20) + "条");
		final EditText et_sms = (EditText) view.findViewById(R.id.et_smsnums);
		Button btnSubmit = (Button) view.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sms = et_sms.getText().toString().trim();
				// The input is trimmed first. An empty entry or exactly 0 keeps the dialog open
				// with a toast; any other text is passed unchanged as the value, with an empty
				// key.
				if (StringUtils.isEmpty(sms) || sms.equals("0")) {
					Toast.makeText(context, "请输入短信条数", Toast.LENGTH_SHORT).show();
				} else {
					mDialog.dismiss();
					listener.onEdit("", sms);
				}
			}
		});

		mDialog = new Dialog(context,  R.style.TuanGuanLiDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	//举报弹窗
	public void showJubaoDialog(final Context context, final OnEditListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_jubao, null);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the callback runs.
				mDialog.dismiss();
				listener.onEdit("","");
			}
		});

		mDialog = new Dialog(context,  R.style.TuanGuanLiDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Uses a local dialog rather than mDialog, so it neither replaces the shared dialog nor is
	 * closed by its listeners. The content view is at least GobalValues.width wide.
	 */
	public void showSucceedDialog(final Context context, String title, int num){
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_sign_dialog, null);
		contentView.setMinimumWidth(GobalValues.width);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tv_integral = (TextView) contentView.findViewById(R.id.tv_sign_integral);
		tv_title.setText(title);
		tv_integral.setText("• 当前拥有"+ num +"积分   •");
		Button button = (Button) contentView.findViewById(R.id.btn_sign_go);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Reuses one static toast created with the first caller's context. Later calls only change its
	 * text, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public void makeToast(Context context, String text) {
		if (null == toast) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}


	/**
	 * Same confirm pattern as the report dialog, but the layout is inflated through the activity's
	 * own inflater.
	 */
	public void showBuiltVeryfiyDialog(Activity activity, final OnEditListener listener){
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_built_verify, null);

		TextView tv_sure = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onEdit("","");
			}
		});

		mDialog = new Dialog(activity,  R.style.TuanGuanLiDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	public void showBuiltSubmitDialog(final Activity activity){
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_built_submit, null);

		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// CLEAR_TOP removes any activities above an existing HomeActivity in the task
				// before bringing it forward; the current activity is then finished as well.
				Intent intent = new Intent(activity,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();

			}
		});

		mDialog = new Dialog(activity,  R.style.TuanGuanLiDialog);
		// Touching outside only closes the dialog and does not navigate home.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Single callback for the edit and confirm dialogs: profile editors pass their field key,
	 * while removal, SMS, report and verify pass an empty key.
	 */
	public interface OnEditListener{
		/**
		 *
		 * @param key 存储本地携带的标志
		 * @param value 选择器中内容
		 */
		public void onEdit(String key, String value);
	}
}
