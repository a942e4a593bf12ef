package com.peldaro.tuan;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.peldaro.tuan.view.wheelview.WheelView;

import java.util.Calendar;

/** A finger's moves for the tests: turning wheels, pulling a list down at its top or up at its bottom. */
public class Gestures {

	/** Turns the wheel by whole items (positive: on to later items) and lets go slowly. */
	public static void turn(WheelView wheel, int items) {
		// The wheel's item height: its 18sp text times 2.2.
		int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				wheel.getResources().getDisplayMetrics()) * 2.2f);
		// The drag is a whole number of item heights, so the wheel needs no rounding to land.
		// Starting 10 items down keeps y at or above 0 for turns of up to 10 items on.
		float y = 10 * itemHeight, to = y - items * itemHeight;
		long t = SystemClock.uptimeMillis();
		send(wheel, t, t, MotionEvent.ACTION_DOWN, y);
		send(wheel, t, t + 50, MotionEvent.ACTION_MOVE, to);
		// Holding still for most of a second brings the release speed to zero, so the wheel
		// settles instead of flinging.
		send(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, to);
		send(wheel, t, t + 1010, MotionEvent.ACTION_UP, to);
	}

	/**
	 * Turns the wheels of CommonAlert's date-time picker on by one day: the next day, or the first of the
	 * next month (a new month starts on day 1) or of the next year.
	 */
	public static void turnToTomorrow(Dialog picker) {
		Calendar now = Calendar.getInstance(), tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DATE, 1);
		// At a year change, December to January is one year on and 11 months back. The day wheel
		// is left alone.
		if (tomorrow.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			turn((WheelView) picker.findViewById(R.id.time_year), 1);
			turn((WheelView) picker.findViewById(R.id.time_month), -11);
		} else if (tomorrow.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
			turn((WheelView) picker.findViewById(R.id.time_month), 1);
		} else {
			turn((WheelView) picker.findViewById(R.id.time_day), 1);
		}
	}

	/** Drags the view up by 120dp from near its bottom edge and lets go. */
	public static void pullUp(View view) {
		// Six even steps 10 ms apart. At density 2 this is 240px in 40px steps.
		float y = view.getHeight() - 5, to = y - 120 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		send(view, t, t, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 6; i++) {
			send(view, t, t + 10 * i, MotionEvent.ACTION_MOVE, y + (to - y) * i / 6);
		}
		send(view, t, t + 70, MotionEvent.ACTION_UP, to);
	}

	/** Drags the view down by 200dp from near its top edge and lets go. */
	public static void pullDown(View view) {
		// Five even steps 20 ms apart, starting 10px below the top.
		float y = 10, to = y + 200 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		send(view, t, t, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 5; i++) {
			send(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, y + (to - y) * i / 5);
		}
		send(view, t, t + 120, MotionEvent.ACTION_UP, to);
	}

	private static void send(View view, long down, long time, int action, float y) {
		// All events share the down time, so they form one gesture. Each is recycled because
		// obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(down, time, action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
