/*
 * Robolectric tests for the MultiImgActivity picker. The first test covers scanning images into
 * folders, the folder popup, the selection limit and returning a camera photo together with the
 * picked images. The second test covers the case where no storage is mounted. The limit is 9 minus
 * ConstantValues.mImageSize, and because that field is static the @After method puts it back to 0.
 */
package com.peldaro.tuan.ui.multiimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.ConstantValues;
import com.peldaro.tuan.FakeMediaStore;
import com.peldaro.tuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MultiImgActivityTest extends AppTest {

	@After
	public void noImagesAttached() {
		ConstantValues.mImageSize = 0;
	}

	/** As the topic form opens it with 7 images already attached: 2 more may be picked. */
	@Test
	public void foldersLimitAndCameraPhotoReturnTheGridSelection() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File a = new File(sd, "DCIM/Camera/a.jpg"), b = new File(sd, "DCIM/Camera/b.jpg");
		File c = new File(sd, "Pictures/Weibo/c.png");
		// Two images go in DCIM/Camera and one in Pictures/Weibo. In the grid c comes first and b
		// second.
		FakeMediaStore.install(a, b, c);
		ConstantValues.mImageSize = 7;
		MultiImgActivity picker = Robolectric.buildActivity(MultiImgActivity.class).setup().get();
		TextView dir = picker.findViewById(R.id.id_choose_dir);
		TextView count = picker.findViewById(R.id.id_total_count);
		GridView grid = picker.findViewById(R.id.id_gridView);
		waitUntil("images scanned", () -> "3张".equals(count.getText().toString()));
		assertEquals("所有图片", dir.getText().toString());
		assertEquals(4, grid.getAdapter().getCount());// camera tile + 3

		// Folder popup: 所有图片, then each folder newest first; Weibo holds one image and no camera tile.
		// c, picked here and let go there, looks unpicked in every cell on the way back.
		grid.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		picker.findViewById(R.id.id_bottom_ly).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView dirs = popup.getContentView().findViewById(R.id.id_list_dir);
		assertEquals(3, dirs.getAdapter().getCount());
		// Popup position 1 is Weibo, which holds only c and has no camera tile, so its grid has a
		// single cell.
		dirs.performItemClick(null, 1, 1);
		assertEquals("Weibo", dir.getText().toString());
		assertEquals("1张", count.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(!popup.isShowing());
		// Idling the main looper lets the grid lay out its new cells before they are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();

		picker.findViewById(R.id.id_bottom_ly).performClick();
		dirs.performItemClick(null, 0, 0);
		assertEquals("所有图片", dir.getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 1; i < grid.getChildCount(); i++) {
			// A picked cell gets a colour filter, so a null filter on every image cell means
			// nothing is picked.
			assertNull(((ImageView) grid.getChildAt(i).findViewById(R.id.id_item_image)).getColorFilter());
		}

		// Selection limit: 9 minus the 7 attached.
		Button submit = picker.findViewById(R.id.btn_submit);
		// With 7 images already attached, only 9 - 7 = 2 may be picked: c and b fit, and a third
		// pick is refused with a toast.
		grid.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		grid.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		assertEquals("完成(2/2)", submit.getText().toString());
		grid.getChildAt(3).findViewById(R.id.id_item_image).performClick();
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2/2)", submit.getText().toString());

		// Camera photo: returned with the two picked in the grid.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// The capture intent only resolves once an activity for ACTION_IMAGE_CAPTURE is
		// registered.
		shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		grid.getChildAt(0).performClick();
		Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The photo's output target is passed as a content URI.
		assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<String> data = shadowOf(picker).getResultIntent().getStringArrayListExtra("DATA");
		// The result lists the picks in the order they were made (c, then b), followed by the new
		// photo, whose file sits under peldaro/img.
		assertEquals(Arrays.asList(c.getAbsolutePath(), b.getAbsolutePath()), data.subList(0, 2));
		assertEquals(3, data.size());
		assertTrue(new File(data.get(2)).getParent().endsWith("/peldaro/img"));
	}

	@Test
	public void withoutStorageTheFolderBarOpensNothing() {
		// With storage unmounted, a toast is shown and the folder bar opens no popup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MultiImgActivity picker = Robolectric.buildActivity(MultiImgActivity.class).setup().get();
		assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.id_bottom_ly).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
