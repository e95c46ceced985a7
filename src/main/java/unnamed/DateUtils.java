/*
 * Formats and parses dates for display and computes month boundaries. Some methods share static
 * SimpleDateFormat instances, while others read formats held per thread through ThreadLocal
 * fields. formatTimestamp picks its label by calling isToday and then isThisYear, which compare
 * formatted day or year strings in the default time zone. The formatTime, parseDate and
 * getCurrentTime methods instead build a new formatter on each call, fixed to GMT+08:00.
 * getMonthFirstDay, getMonthLastDay and formatNextLesson are built on formatTime.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 系统时间类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * These public static formatters are used directly by formatDate and formatTimestamp, so every
	 * caller shares one instance of each.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat todayTimeFormat = new SimpleDateFormat("今天HH:mm");
	public static SimpleDateFormat todayTimeSpacedFormat = new SimpleDateFormat("今天 HH:mm");
	public static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Each ThreadLocal creates its formatter on a thread's first get() and reuses it on that
	 * thread afterwards.
	 */
	private static ThreadLocal<DateFormat> monthDayTimeLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("MM-dd HH:mm");
        }
    };

	private final static ThreadLocal<SimpleDateFormat> dateTimeLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private final static ThreadLocal<SimpleDateFormat> dateLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	
	private final static ThreadLocal<SimpleDateFormat> yearLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy");
		}
	};

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	/**
	 * 格式的输入时间戳
	 * @param time的单位为毫秒
	 */
	public static String formatTimestamp(long time){
		String timeString = "";
		// The long is turned into a decimal string only because isToday and isThisYear take
		// strings and parse it back with Long.parseLong.
		if(isToday(time+"")){//今天内容显示为：今天 14:00
			timeString = todayTimeSpacedFormat.format(new Date(time));
		}else if(isThisYear(time+"")){//显示月日，如03-09 15:00
			timeString = monthDayTimeLocal.get().format(time);
		}else{//不在今年的直接显示年，月日，时间如2012-03-09 15:00
			timeString = minuteFormat.format(new Date(time));
		}
		
		return timeString;
	}

	/**
	 *  判断给定字符串时间是否为今日
	 *@param time
	 */
	public static boolean isToday(String time) {
		boolean b = false;
		// The text must be a decimal millisecond count, or Long.parseLong throws
		// NumberFormatException.
		Date time2 = new Date(Long.parseLong(time));
		Date today = new Date();
		if (time != null) {
			// The day is taken as a yyyy-MM-dd string in the default time zone, so two times match
			// only on the same calendar day.
			String nowDate = dateLocal.get().format(today);
			String timeDate = dateLocal.get().format(time2);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}
	
	public static boolean isThisYear(String time) {
		boolean b = false;
		Date time2 = new Date(Long.parseLong(time));
		Date today = new Date();
		if (time != null) {
			// Only the four-digit year is compared, so any time from January to December of the
			// current year matches.
			String nowDate = yearLocal.get().format(today);
			String timeDate = yearLocal.get().format(time2);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}

	public static String getCurrentTime(String format){
		String curDateTime = null;
		try {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
			// This pins the output to GMT+08:00 whatever the device time zone is.
			mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		}catch (Exception e){
			e.printStackTrace();
		}
		return curDateTime;
	}
	
	public static String formatTime(long time,String format){
		// Unlike getCurrentTime, the constructor here is outside the try, so an invalid pattern
		// throws to the caller.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strDate = null;
		try {
			strDate = mSimpleDateFormat.format(time);
		}catch (Exception e){
			e.printStackTrace();
		}
		return strDate;
	}
	
	public static String formatTime(Date date,String format){
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strDate = null;
		try {
			strDate = mSimpleDateFormat.format(date);
		}catch (Exception e){
			e.printStackTrace();
		}
		return strDate;
	}
	
	/**
	 * Year is counted from 1900 and month from zero, so year 100 and month 1 give February 2000,
	 * and the result is 29.
	 */
	public static int getMaxDayOfMonth(int year,int month){
		Calendar time = Calendar.getInstance();
		// clear() resets the day and time fields, so the maximum depends only on the year and
		// month that are set next.
		time.clear();
		time.set(Calendar.YEAR, year+1900);
		time.set(Calendar.MONTH, month);
		return time.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public static Date parseDate(String strDate,String format){
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date date = null;
		// Null or empty input skips parsing and returns null, and unparsable text also returns
		// null after the stack trace is printed.
		if(!TextUtils.isEmpty(strDate)){
			try {
				date = mSimpleDateFormat.parse(strDate);
			}catch (ParseException e){
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
     * 获取指定月份的月初日期
     */
	public static String getMonthFirstDay(int year,int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// The month passed in counts from 1, so subtracting 1 converts it to the zero-based
		// Calendar month.
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DATE, 1);
		
		return formatTime(c.getTime(),"yyyy-MM-dd");
	}

	/**
	 * 获取指定月份的最后一天
	 */
	public static String getMonthLastDay(int year,int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// Month here counts from 1, so setting MONTH to it selects the following month, and day 0
		// then rolls back to the last day of the requested month. For month 2 in a non-leap year
		// this gives the 28th.
		c.set(Calendar.DATE, 0);
		
		return formatTime(c.getTime(),"yyyy-MM-dd");
	}
	
	/**
	 * 下次上课时间格式，传入毫秒时间戳
	 */
	public static String formatNextLesson(long starttime,long endtime){
		long today = System.currentTimeMillis();
		// Tomorrow is simply now plus 86,400,000 ms and is only used to compare the yyyy-MM-dd day
		// string.
		long tomorrow = today + (1000 * 60 * 60 * 24);
		String year = formatTime(starttime, "yyyy");
		String thisyear = formatTime(today, "yyyy");
		String stardate = formatTime(starttime, "yyyy-MM-dd");
		String todate = formatTime(today, "yyyy-MM-dd");
		String tomorroW = formatTime(tomorrow, "yyyy-MM-dd");
		String time = null;
		// The checks run in order: a different year shows the full date, the same day shows 今天,
		// the next day shows 明天, and anything else shows month and day. For example, a class
		// tomorrow from 09:00 to 10:00 gives 下次课：明天 09:00-10:00.
		if(!TextUtils.isEmpty(year) && !TextUtils.isEmpty(thisyear) && !year.equals(thisyear)){
		    time = "下次课："+formatTime(starttime, "yyyy年M月d日")+" "+formatTime(starttime, "HH:mm")+"-"+formatTime(endtime, "HH:mm");
		}else if(!StringUtil.isEmpty(stardate) && !StringUtil.isEmpty(todate) && stardate.equals(todate)){
		    time = "下次课：今天 "+formatTime(starttime, "HH:mm")+"-"+formatTime(endtime, "HH:mm");
		}else if(!StringUtil.isEmpty(stardate) && !StringUtil.isEmpty(tomorroW) && tomorroW.equals(stardate)){
			time = "下次课：明天 "+formatTime(starttime, "HH:mm")+"-"+formatTime(endtime, "HH:mm");
		}else{
			time = "下次课："+formatTime(starttime, "M月d日") + " " + formatTime(starttime, "HH:mm")+"-"+formatTime(endtime, "HH:mm");
		}
		return time;
	}
	
	//判断给定时间是否处于固定时段内，精确到秒
	public static boolean isInCampaignPeriod(long nowMilis){
		Date now = new Date(nowMilis);
		Calendar nowCal = Calendar.getInstance();
		int begYear = 2016;
		int begMonth = 9;
		int begDay = 14;
		int endYear = 2016;
		int endMonth = 9;
		int endDay = 23;
		int begHour = 0;
		int endHour = 23;
		int begMinute = 0;
		int endMinute = 59;
		int begSecond = 0;
		int endSecond = 59;
		// Only the date and time fields down to seconds are set, so each bound keeps the
		// milliseconds of the current time, and MONTH counts from zero.
		Calendar startDate = Calendar.getInstance();
	    startDate.set(Calendar.YEAR, begYear);
	    startDate.set(Calendar.MONTH, begMonth);
	    startDate.set(Calendar.DAY_OF_MONTH, begDay);
	    startDate.set(Calendar.HOUR_OF_DAY, begHour);
	    startDate.set(Calendar.MINUTE, begMinute);
	    startDate.set(Calendar.SECOND, begSecond);
	    Calendar endDate = Calendar.getInstance();
	    endDate.set(Calendar.YEAR, endYear);
	    endDate.set(Calendar.MONTH, endMonth);
	    endDate.set(Calendar.DAY_OF_MONTH, endDay);
	    endDate.set(Calendar.HOUR_OF_DAY, endHour);
	    endDate.set(Calendar.MINUTE, endMinute);
	    endDate.set(Calendar.SECOND, endSecond);
	    nowCal.setTime(now);
	    // after and before are strict, so a time exactly equal to either bound returns false.
	    return (nowCal.after(startDate) && nowCal.before(endDate));
	}
}
