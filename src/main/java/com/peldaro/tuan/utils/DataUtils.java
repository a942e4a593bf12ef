/*
 * Static date and time helpers that read parts of the current local time, format Unix timestamps
 * given in seconds into display strings, parse date strings back into second timestamps, and check
 * or describe time spans. The formatters multiply seconds by 1000 before SimpleDateFormat sees
 * them, and each call creates its own SimpleDateFormat, so no formatter state is shared. getYMDHM
 * and getYMD choose a shorter format for the current year or day by comparing formatDate outputs.
 * CommonAlert's picker uses convertStringToDateStrNoMilliSecond and then judgeTime to validate a
 * chosen time.
 */
package com.peldaro.tuan.utils;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DataUtils {

	public static int getYear() {
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);// 获取年
		return y;
	}

	public static String getMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1; the result is padded, so March gives "03".
		int m = calendar.get(Calendar.MONTH) + 1;// 获取月份
		String month = null;
		if(m < 10){
			month = "0" + m;
		}else{
			month = String.valueOf(m);
		}
		return month;
	}

	public static String getDate() {
		Calendar calendar = Calendar.getInstance();
		String day;
		int d = calendar.get(Calendar.DATE);// 获取日
		if(d < 10){
			day = "0" + d;
		}else{
			day = String.valueOf(d);
		}
		return day;
	}

	public static int getHour() {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY already gives 0–23, unlike the HOUR plus AM_PM arithmetic in CommonAlert.
		int h = calendar.get(Calendar.HOUR_OF_DAY);// 小时
		return h;
	}

	public static int getMinute() {
		Calendar calendar = Calendar.getInstance();
		int mi = calendar.get(Calendar.MINUTE);// 分
		return mi;
	}

	public static int getSecond() {
		Calendar calendar = Calendar.getInstance();
		int s = calendar.get(Calendar.SECOND);// 秒
		return s;
	}

	// 时间转化日期，格式为MM-dd
	public static String timeFormattingForDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		// time is seconds as text; a non-numeric or empty string makes Long.parseLong throw,
		// whereas formatDate returns "".
		return sdf.format(new Date(Long.parseLong(time) * 1000L));
	}

	// 时间戳来转换为yyyy-MM-dd HH:mm型时间
	public static String timeFormattingForDate4(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// format(Object) treats the Long as milliseconds since the epoch.
		return sdf.format(time * 1000);
	}

	public static String formatDate(String time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String s = "";
		// An empty or null time gives ""; a parse or format failure also leaves "", because the
		// catch swallows it.
		if (StringUtils.isEmpty(time)) {
			s = "";
		} else {
			try {
				s = sdf.format(new Date(Long.parseLong(time) * 1000L));
			} catch (Exception e) {
			}
		}

		return s;
	}

	// 获取MM-dd HH:mm
	public static String getYMDHM(String time) {
		String s = "";

		if (StringUtils.isEmpty(time)) {
			s = "";
		} else {
			String yTime = formatDate(time, "yyyy"); // 时间戳年份
			// The current time is turned into a seconds string so it can go through the same
			// formatDate path; both sides use the device's time zone.
			boolean isEqual = yTime.equals(formatDate(System.currentTimeMillis()
					/ 1000 + "", "yyyy")); // 判断时间戳年份和现在年份是否相同
			if (isEqual) {
				// 如果一个年份 时间戳的天数和现在天数相同
				String mdTime = formatDate(time, "MM-dd");
				boolean isEqualDay = mdTime.equals(formatDate(System
						.currentTimeMillis() / 1000 + "", "MM-dd"));
				// "MM-dd" is compared only after the year matched, so equality means the same
				// calendar day, which shows just "HH:mm".
				if (isEqualDay) {
					s = formatDate(time, "HH:mm");
				} else {
					// 一个年份 天数不一样
					s = formatDate(time, "MM-dd HH:mm");
				}

			} else {
				// An unparseable time gives "" from formatDate, which never equals the current
				// year, so it ends here and still returns "".
				s = formatDate(time, "yyyy-MM-dd HH:mm");
			}
		}

		return s;
	}

	// 获取MM-dd
	public static String getYMD(String time) {
		String s = "";

		if (StringUtils.isEmpty(time)) {
			s = "";
		} else {
			String yTime = formatDate(time, "yyyy"); // 时间戳年份
			boolean isEqual = yTime.equals(formatDate(System.currentTimeMillis()
					/ 1000 + "", "yyyy")); // 判断时间戳年份和现在年份是否相同
			if (isEqual) {
				// 如果一个年份 时间戳的天数和现在天数相同
				String mdTime = formatDate(time, "MM-dd");
				boolean isEqualDay = mdTime.equals(formatDate(System
						.currentTimeMillis() / 1000 + "", "MM-dd"));
				if (isEqualDay) {
					// Despite the date-only format elsewhere, a time from today still shows as
					// "HH:mm".
					s = formatDate(time, "HH:mm");
				} else {
					// 一个年份 天数不一样
					s = formatDate(time, "MM-dd");
				}

			} else {
				s = formatDate(time, "yyyy-MM-dd");
			}
		}

		return s;
	}

	/**
	 * 获取相对当前时间的描述
	 */
	public static String getDateFromCurrent(long time) {

		long currentDate = System.currentTimeMillis() / 1000;
		// time is in seconds; a future time gives a negative differ and therefore "刚刚".
		int differ = (int) (currentDate - time);
		String s;
		if (differ < 5) {
			s = "刚刚";
		} else {
			// For example, differ = 125 gives minute 2 and "2分钟前", differ = 30 gives "30秒前", and
			// 7200 gives "2小时前".
			int day = differ / (24 * 3600);
			int minute = differ / (60);
			int hour = differ / (3600);
			if (day < 1) {
				if (hour < 1) {
					if (minute > 0) {
						s = minute + "分钟前";
					} else {
						s = differ + "秒前";
					}
				} else {
					s = hour + "小时前";
				}

			} else {
				// Differences of one day or more switch to the absolute "MM-dd HH:mm" form.
				s = timeFormattingForDate5(time);
			}
		}
		return s;
	}

	/**
	 * 格式成时间: 月-日 时:分
	 */
	public static String timeFormattingForDate5(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(time * 1000);
	}

	/**
	 * 时间转换成时间戳
	 */
	public static String parseStringToTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns whole seconds as text, or "" when the string does not match "yyyy-MM-dd
		// HH:mm:ss".
		return date == null ? "" : (date.getTime() / 1000) + "";
	}

	/**
	 * 时间转换成时间戳
	 */
	public static String parseStringToTime(String time, String f) {
		// Same as the overload above, with the caller's pattern.
		SimpleDateFormat format = new SimpleDateFormat(f);
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date == null ? "" : (date.getTime() / 1000) + "";
	}

	/**
	 * 将时间字符串转换成 yyyy-MM-dd HH:mm
	 */
	public static String convertStringToDateStrNoMilliSecond(String timeStr) {
		// Matches runs of Chinese characters; the first two runs become "-" and every later run
		// becomes "", because index stops growing at 2, so "yyyy年M月d日 HH:mm" becomes "yyyy-M-d
		// HH:mm".
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p.matcher(timeStr);
		StringBuffer b = new StringBuffer();
		int index = 0;
		while (m.find()) {
			try {
				if (index == 2) {
					m.appendReplacement(b,
							URLEncoder.encode("", "utf-8"));
				} else {
					m.appendReplacement(b,
							URLEncoder.encode("-", "utf-8"));
					index++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		m.appendTail(b);
		return b.toString();
	}

	/**
	 * 判断时间
	 * 相差180天以内
	 */
	public static boolean judgeTime(String frontTime, String afterTime) {
		boolean flag = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date frontDate = null;
		Date afterDate = null;
		long diffDays = 0;
		try {
			frontDate = sdf.parse(frontTime);
			afterDate = sdf.parse(afterTime);
			long diff = afterDate.getTime() - frontDate.getTime();
			// Integer division truncates, so 180 days 23 hours counts as 180 and passes, while 181
			// days fails.
			diffDays = diff / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Any time earlier than frontTime fails regardless of the day count.
		if (frontDate.getTime() > afterDate.getTime() || diffDays > 180) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 倒计时
	 * @param openTime 目标时间
	 * @return 剩余天数，小时，分钟
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertTimeToSpecialStr3(String openTime) {
		int minutes, hours;
		String restTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date openDate = sdf.parse(openTime);
			Date now = new Date();
			long time = openDate.getTime() - now.getTime();
			// minutes is the remainder within the hour, while hours is the total. For example, 26
			// h 30 m gives "1天2小时". The method returns null if openTime cannot be parsed.
			minutes = (int) ((time / 1000 / 60) % 60);
			hours = (int) (time / 1000 / 60 / 60);

			if (hours >= 24) {
				restTime = hours / 24 + "天" + hours % 24 + "小时";
			} else if (hours >= 1) {
				// Between one and 24 hours, minutes are kept; for example, 65 minutes gives
				// "1小时5分".
				restTime = hours + "小时" + minutes + "分";
			} else {
				// Under an hour only minutes remain; for example, 45 minutes 50 seconds gives
				// "45分".
				restTime = minutes + "分";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return restTime;
	}

}
