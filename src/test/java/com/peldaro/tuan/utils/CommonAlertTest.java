/*
 * Tests the date and time picker that CommonAlert.showTimeDialog opens for a TextView. Its title
 * shows the chosen date, and turning the wheels changes it. Confirming writes the date into the
 * field and closes the dialog. A time more than half a year ahead is refused and the dialog stays
 * open.
 */
package com.peldaro.tuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.peldaro.tuan.AppTest;
import com.peldaro.tuan.Gestures;
import com.peldaro.tuan.R;
import com.peldaro.tuan.view.wheelview.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommonAlertTest extends AppTest {

	/** The picker as the event and topic forms open it, on their time field. */
	static Dialog open(TextView field) {
		// The field is passed along so that confirming can write into it.
		CommonAlert.showTimeDialog(field.getContext(), field);
		return ShadowDialog.getLatestDialog();
	}

	static String shown(Dialog picker) {
		return ((TextView) picker.findViewById(R.id.title_middle_tv)).getText().toString();
	}

	@Test
	public void pickerReturnsTheDayTurnedToOnTheWheels() {
		TextView field = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
		Dialog picker = open(field);
		Calendar now = Calendar.getInstance(), tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DATE, 1);
		// The time is the title from its first space on, space included, so only the date part is
		// built here; a title ending in " 14:30" gives " 14:30".
		String time = shown(picker).substring(shown(picker).indexOf(' '));
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DATE) + "日" + time, shown(picker));
		Gestures.turnToTomorrow(picker);
		// The field gets the dashed form, while the title shows the same numbers with 年, 月 and 日.
		String date = tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DATE);
		assertEquals(date.replaceFirst("-", "年").replaceFirst("-", "月") + "日" + time, shown(picker));

		picker.findViewById(R.id.title_right_Btn).performClick();
		assertEquals(date + time, field.getText().toString());
		assertFalse(picker.isShowing());
	}

	@Test
	public void pickerRefusesATimeMoreThanHalfAYearAhead() {
		TextView field = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
		Dialog picker = open(field);
		// Turning the year wheel one step forward puts the time past half a year.
		Gestures.turn((WheelView) picker.findViewById(R.id.time_year), 1);
		picker.findViewById(R.id.title_right_Btn).performClick();
		assertEquals("时间无效！发起时间不能超过半年！", ShadowToast.getTextOfLatestToast());
		// Nothing is written, and the dialog stays open for another choice.
		assertEquals("", field.getText().toString());
		assertTrue(picker.isShowing());
	}
}
