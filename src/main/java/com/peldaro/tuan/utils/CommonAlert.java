/*
 * Builds a date-time picker dialog anchored to the bottom of the screen, with five WheelViews for
 * year, month, day, hour and minute set to the current time, and writes the confirmed choice into
 * a caller's TextView. showTimeDialog fills the wheel lists and attaches one shared
 * OnScrollFinishedListener. The listener keeps each chosen part as a string, rebuilds the day
 * wheel when month or year changes and rewrites the title TextView after every scroll. The confirm
 * button reads that title, converts it through DataUtils and accepts it only if it is not before
 * the current minute and at most 180 whole days later. The title TextView is therefore the state
 * shared by the listener and the confirm button.
 */
package com.peldaro.tuan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.peldaro.tuan.R;
import com.peldaro.tuan.adapter.WheelViewAdapter;
import com.peldaro.tuan.view.wheelview.OnWheelScrollListener;
import com.peldaro.tuan.view.wheelview.WheelTextInfo;
import com.peldaro.tuan.view.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用弹窗类
 */
public class CommonAlert {

	/**
	 * 时间选择弹窗
	 */
	public static void showTimeDialog(final Context mContext, final TextView timeTv) {
		final Dialog mDialog = new Dialog(mContext, R.style.BottomDialogStyle);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.select_time_layout, null);
		Button leftBtn = (Button) contentView.findViewById(R.id.title_left_Btn);
		final TextView middleTv = (TextView) contentView.findViewById(R.id.title_middle_tv);
		final Button rightBtn = (Button) contentView.findViewById(R.id.title_right_Btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmed value comes from the title text, not from the wheel positions, so
				// whatever the listener last wrote there is what gets checked.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String frontTimeStr = sdf.format(new Date());// 当前时间
				String timeStr = middleTv.getText().toString();// 获得时间字符串
				// judgeTime returns false when the chosen time is earlier than the current minute
				// or more than 180 whole days ahead; picking the current minute itself passes.
				boolean isValid = DataUtils.judgeTime(frontTimeStr, DataUtils.convertStringToDateStrNoMilliSecond(timeStr));// 时间有效性判断

				if (!isValid)
					DialogUtil.getInstance().makeToast(mContext, "时间无效！发起时间不能超过半年！");
				else {
					// The text written back has its markers replaced directly; for example
					// "yyyy年M月d日 HH:mm" becomes "yyyy-M-d HH:mm", with month and day unpadded.
					timeStr = timeStr.replace("年", "-").replace("月", "-").replace("日", "");
					mDialog.dismiss();
					timeTv.setText(timeStr);
				}
			}
		});

		// 获取年月日时分的控件
		WheelView mDateWheel,
				mMonthWheel,
				mYearWheel,
				mHourWheel,
				mMinuteWheel;
		mDateWheel = (WheelView) contentView.findViewById(R.id.time_day);
		mMonthWheel = (WheelView) contentView.findViewById(R.id.time_month);
		mYearWheel = (WheelView) contentView.findViewById(R.id.time_year);
		mHourWheel = (WheelView) contentView.findViewById(R.id.time_hour);
		mMinuteWheel = (WheelView) contentView.findViewById(R.id.time_minute);

		// 初始化年月日时分的列表
		ArrayList<WheelTextInfo>
				mMonths = new ArrayList<WheelTextInfo>(),
				mYears = new ArrayList<WheelTextInfo>(),
				mDates = new ArrayList<WheelTextInfo>(),
				mHours = new ArrayList<WheelTextInfo>(),
				mMinutes = new ArrayList<WheelTextInfo>();

		Calendar calendar = Calendar.getInstance();// 当前时间
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// HOUR runs from 0 to 11, so PM adds 12: 3 PM gives 3 + 12 = 15, and noon gives 0 + 12 =
		// 12.
		int hour = calendar.get(Calendar.HOUR);
		int amPm = calendar.get(Calendar.AM_PM);
		if (amPm == Calendar.PM) {
			hour += 12;
		}
		int minute = calendar.get(Calendar.MINUTE);
		// The year wheel holds 2012 through 2040 inclusive, 29 entries, and is positioned at year
		// - mStart, so the current year must fall in this range.
		int mStart = 2012,
				mEnd = 2040;

		String mCurDate = String.valueOf(day),
				mCurMonth = String.valueOf(month + 1),
				mCurYear = String.valueOf(year),
				mCurHour = "",
				mCurMinute = "";

		// 设置时间格式
		if (String.valueOf(hour).length() == 1) {
			mCurHour = "0" + String.valueOf(hour);
		} else {
			mCurHour = String.valueOf(hour);
		}
		if (String.valueOf(minute).length() == 1) {
			mCurMinute = "0" + String.valueOf(minute);
		} else {
			mCurMinute = String.valueOf(minute);
		}

		// 设置选中时的显示信息
		middleTv.setText(String.format(mContext
				.getString(R.string.pk_time_example_word), mCurYear,
				mCurMonth, mCurDate, mCurHour, mCurMinute));

		// 日期
		for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			// The day wheel starts with the current month's days; adjustDays resizes it when the
			// month or year changes.
			mDates.add(new WheelTextInfo(i, String.valueOf(i + 1) + "日"));
		}

		// 月份
		String[] mMonthsArray = mContext.getResources().getStringArray(
				R.array.month);
		// Each month's item index equals its zero-based Calendar.MONTH value, which lets
		// setCurrentItem(month) select it directly.
		for (int i = 0; i < mMonthsArray.length; i++) {
			mMonths.add(new WheelTextInfo(i, mMonthsArray[i]));
		}

		// 年份
		for (int i = mStart; i <= mEnd; i++) {
			// Year items use the year itself as their value, but the wheel is still indexed from
			// 0, hence the year - mStart offset below.
			mYears.add(new WheelTextInfo(i, String.valueOf(i) + "年"));
		}

		// 时
		for (int i = 0; i < 24; i++) {
			if (String.valueOf(i).length() == 1) {
				// Hour index i is the hour itself, so setCurrentItem(hour) with the 0–23 value
				// computed above lines up.
				mHours.add(new WheelTextInfo(i, "0" + String.valueOf(i)));
			} else {
				mHours.add(new WheelTextInfo(i, String.valueOf(i)));
			}
		}

		// 分
		for (int i = 0; i < 60; i++) {
			if (String.valueOf(i).length() == 1) {
				// Same scheme as the hours: index equals minute, text padded to two digits.
				mMinutes.add(new WheelTextInfo(i, "0" + String.valueOf(i)));
			} else {
				mMinutes.add(new WheelTextInfo(i, String.valueOf(i)));
			}
		}

		// 设置日期的显示内容
		mDateWheel.setViewAdapter(new WheelViewAdapter(mContext, mDates));
		// Each wheel gets its own adapter; adjustDays later replaces only the day adapter's data
		// through setData.
		mMonthWheel.setViewAdapter(new WheelViewAdapter(mContext, mMonths));
		mYearWheel.setViewAdapter(new WheelViewAdapter(mContext, mYears));
		mHourWheel.setViewAdapter(new WheelViewAdapter(mContext, mHours));
		mMinuteWheel.setViewAdapter(new WheelViewAdapter(mContext, mMinutes));

		// 设置当前的位置
		mMonthWheel.setCurrentItem(month);
		mYearWheel.setCurrentItem(year - mStart);
		// Index 0 is "1日", so the current day sits at day - 1.
		mDateWheel.setCurrentItem(day - 1);
		mHourWheel.setCurrentItem(hour);
		mMinuteWheel.setCurrentItem(minute);

		// 选择日期的监听事件
		OnScrollFinishedListener mListen = new OnScrollFinishedListener(
				mContext, middleTv, mCurDate, mCurMonth, mCurYear, mCurHour,
				mCurMinute, mMonths, mYears, mDates, mHours, mMinutes,
				mDateWheel, mMonthWheel, mYearWheel, mHourWheel, mMinuteWheel);

		// 添加滚动监听
		mDateWheel.addScrollingListener(mListen);
		// One listener serves all five wheels and tells them apart by identity in
		// onScrollingFinished.
		mMonthWheel.addScrollingListener(mListen);
		mYearWheel.addScrollingListener(mListen);
		mHourWheel.addScrollingListener(mListen);
		mMinuteWheel.addScrollingListener(mListen);

		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(contentView);
		mDialog.show();
		Window window = mDialog.getWindow();
		// Zeroed padding, bottom gravity and MATCH_PARENT width make the dialog span the screen
		// width at the bottom; the attributes are applied after show().
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}


	/**
	 * 时间列表的滚动监听
	 */
	private static class OnScrollFinishedListener implements
			OnWheelScrollListener {

		private Context mContext;
		private TextView textView;
		/**
		 * date, month and year hold suffixed texts such as "5日"; hour and minute hold the padded
		 * wheel texts.
		 */
		private String date;
		private String month;
		private String year;
		private String hour;
		private String minute;

		private ArrayList<WheelTextInfo> mMonths;
		private ArrayList<WheelTextInfo> mYears;
		private ArrayList<WheelTextInfo> mDates;
		private ArrayList<WheelTextInfo> mHours;
		private ArrayList<WheelTextInfo> mMinutes;

		private WheelView mDateWheel;
		private WheelView mMonthWheel;
		private WheelView mYearWheel;
		private WheelView mHourWheel;
		private WheelView mMinuteWheel;

		public OnScrollFinishedListener(Context mContext, TextView textView,
										String date, String month, String year, String hour,
										String minute, ArrayList<WheelTextInfo> mMonths,
										ArrayList<WheelTextInfo> mYears, ArrayList<WheelTextInfo> mDates,
										ArrayList<WheelTextInfo> mHours, ArrayList<WheelTextInfo> mMinutes,
										WheelView mDateWheel, WheelView mMonthWheel, WheelView mYearWheel,
										WheelView mHourWheel, WheelView mMinuteWheel) {
			this.mContext = mContext;
			this.textView = textView;
			// The suffixes make the starting values take the form of the wheel texts (for example
			// "2012年", "5日"), so the equality checks in onScrollingFinished compare strings of the
			// same form.
			this.date = date + "日";
			this.month = month + "月";
			this.year = year + "年";
			this.hour = hour;
			this.minute = minute;
			this.mMonths = mMonths;
			this.mYears = mYears;
			this.mDates = mDates;
			this.mHours = mHours;
			this.mMinutes = mMinutes;
			this.mDateWheel = mDateWheel;
			this.mMonthWheel = mMonthWheel;
			this.mYearWheel = mYearWheel;
			this.mHourWheel = mHourWheel;
			this.mMinuteWheel = mMinuteWheel;
		}

		/**
		 * Reads the first run of digits from the stored month and year, for example "3月" gives 3
		 * and "2012年" gives 2012, and refills the day wheel with that month's length.
		 */
		private void adjustDays() {
			
	        Calendar calendar = java.util.Calendar.getInstance();
	        int m = -1, y = -1;
	        Pattern pt = Pattern.compile("(\\d+)");
	        //判断月份
	        Matcher mt = pt.matcher(month);
	        if(mt.find()) {
	        	m = Integer.parseInt(mt.group(1));
	        }
	        //判断年份
	        mt = pt.matcher(year);
	        if(mt.find()) {
	        	y = Integer.parseInt(mt.group(1));
	        }
	        //判断日
	        mt = pt.matcher(date);
	        if(mt.find()) {
	        	Integer.parseInt(mt.group(1));
	        }
	        // clear() drops the current time's fields, so only the year and the zero-based month
	        // (m - 1) decide the length; February in a leap year gives 29.
	        calendar.clear();
	        calendar.set(Calendar.YEAR, y);
	        calendar.set(Calendar.MONTH, m-1);
	        // This local list shadows the field: only the adapter receives it, and the field
	        // mDates read in onScrollingFinished keeps the entries built in showTimeDialog.
	        ArrayList<WheelTextInfo> mDates = new ArrayList<WheelTextInfo>();
	        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	     	for (int i = 0; i < length; i++) {
				mDates.add(new WheelTextInfo(i, String.valueOf(i + 1) + "日"));
			}
	        ((WheelViewAdapter) mDateWheel.getViewAdapter()).setData(mDates);
	        // The selection goes back to the first day and date becomes "1日", so the stored value
	        // matches what the wheel shows.
	        mDateWheel.setCurrentItem(0);
	        date = mDates.get(0).mText;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// pos indexes the list that belongs to whichever wheel stopped.
			final int pos = wheel.getCurrentItem();
			if (wheel == mDateWheel) {
				date = mDates.get(pos).mText;
			}else if (wheel == mMonthWheel) {
				// The day list is rebuilt only when the month text actually changes; otherwise the
				// same value is simply stored again.
				if (!mMonths.get(pos).mText.equals(month)) {
					month = mMonths.get(pos).mText;
					adjustDays();
				}
				else {
					month = mMonths.get(pos).mText;
				}
			}else if (wheel == mYearWheel) {
				// A year change can alter February's length, so it triggers the same rebuild.
				if (!mYears.get(pos).mText.equals(year)) {
					year = mYears.get(pos).mText;
					adjustDays();
				}
				else {
					year = mYears.get(pos).mText;
				}
			}else if (wheel == mHourWheel) {
				hour = mHours.get(pos).mText;
			}else if (wheel == mMinuteWheel) {
				minute = mMinutes.get(pos).mText;
			}
			// The title is rebuilt from all five stored parts, so it reflects the last value of
			// every wheel; this uses pk_time_example, while the first title came from
			// pk_time_example_word.
			textView.setText(String.format(mContext
							.getString(R.string.pk_time_example),
					year, month, date, hour, minute));
		}
	}

}
