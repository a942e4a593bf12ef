/*
 * Takes a logged-in member through the profile screen opened from the home avatar. The member
 * edits nick, gender, area and email through dialogs, sets an avatar from camera and gallery, then
 * logs out. Each edit is checked both on screen and in the stub server's member record. The avatar
 * steps follow the intents the screen starts and answer each one with receiveResult. The uploaded
 * file is then decoded to check its size and colour.
 */
package com.peldaro.tuan.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.FakeMediaStore;
import com.peldaro.tuan.R;
import com.peldaro.tuan.app.AppContext;
import com.peldaro.tuan.ui.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class IndividualCenterActivityTest extends AppTest {

	@Test
	public void editsProfileAndAvatarThenLogsOut() throws Exception {
		Db.Member m = newMember("阿明");
		logIn(m);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// While a member is logged in, tapping the avatar opens the profile screen.
		home.get().findViewById(R.id.rv_faceview).performClick();
		IndividualCenterActivity screen = openNext(home.get(), IndividualCenterActivity.class);
		final TextView nick = screen.findViewById(R.id.tv_nick);
		final TextView gender = screen.findViewById(R.id.tv_gender);
		final TextView area = screen.findViewById(R.id.tv_area);
		final TextView email = screen.findViewById(R.id.tv_email);
		assertEquals("阿明", nick.getText().toString());
		assertEquals(m.mobile, ((TextView) screen.findViewById(R.id.tv_mobile)).getText().toString());

		edit(screen, R.id.rl_nick, "小红是这个团的老粉丝");
		waitUntil("nick edited", () -> nick.getText().toString().equals("小红是这个团的老粉丝"));
		screen.findViewById(R.id.rl_gender).performClick();
		// textView2 in the gender dialog is the choice that stores code 2 and shows 女.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		waitUntil("gender edited", () -> gender.getText().toString().equals("女"));
		edit(screen, R.id.rl_area, "上海");
		waitUntil("area edited", () -> area.getText().toString().equals("上海"));
		edit(screen, R.id.rl_email, "xiaohong@example");
		// The malformed email is refused without waiting, and the field keeps its empty value.
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", email.getText().toString());
		edit(screen, R.id.rl_email, "xiaohong@example.com");
		waitUntil("email edited", () -> email.getText().toString().equals("xiaohong@example.com"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小红是这个团的老粉丝", m.nick);
		assertEquals("2", m.gender);
		assertEquals("上海", m.location);
		assertEquals("xiaohong@example.com", m.email);

		// The camera leads to the crop of the shot it was given to write.
		FakeMediaStore.install();
		screen.findViewById(R.id.rl_headView).performClick();
		// In the source dialog the positive button picks the camera; the negative button, used
		// below, picks the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the dialog posted, so the started intent has been
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Null result data is enough, because the crop works on the file the screen chose for the
		// shot.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("file", crop.getScheme());
		assertTrue(crop.getData().getPath().contains("/peldaro/img/IMG_"));

		// The gallery's pick is cropped and uploaded.
		screen.findViewById(R.id.iv_headView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// A 300x300 solid red bitmap comes back as the crop's data extra, and that is what gets
		// uploaded.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The modify marker shows only once the upload has answered, so the server and app checks
		// below see its result.
		waitUntil("avatar uploaded", () -> screen.findViewById(R.id.iv_headView_modify).getVisibility() == View.VISIBLE);
		assertFalse(m.headface.isEmpty());
		AppContext app = app();
		assertEquals(m.headface, app.getLoginInfo("headface"));
		assertTrue(app.headfaceModify);
		// server.file returns the bytes stored under the headface path, so decoding them checks
		// what the server received.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.file(m.headface)));
		assertEquals(300, image.getWidth());
		int rgb = image.getRGB(150, 150);
		// Bits 16 to 23 are red and 8 to 15 green; a centre pixel with red above 200 and green
		// below 50 is still red after compression.
		assertTrue((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 50);

		screen.findViewById(R.id.btn_exit).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(app.isLogin());
		// Pausing and resuming the home screen makes it read the login state again, so the name
		// label shows the log-in prompt.
		home.pause().resume();
		assertEquals("立即登录", ((TextView) home.get().findViewById(R.id.tv_name)).getText().toString());
	}

	/** Opens a row's edit dialog, types the text and confirms. */
	private static void edit(Activity screen, int row, String text) {
		screen.findViewById(row).performClick();
		// The latest dialog is the one the row click just showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.content)).setText(text);
		dialog.findViewById(R.id.btn_sure).performClick();
	}
}
