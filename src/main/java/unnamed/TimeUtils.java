/*
 * Date and time helpers: a shared compact UTC formatter, millisecond constants, localized
 * relative-time words loaded from app resources, and three formatters that print a timestamp in
 * GMT+08:00.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间使用工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {
	
	
	/**
	 * Shared across callers. Its UTC zone is set in the static block below, which runs before any
	 * later static field in this class is initialized.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final DateFormat compactIsoFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

	static {
		compactIsoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	    
	public static int millisPerMinute = 1000 * 60;
    public static int millisPerHour = millisPerMinute * 60;
    /**
     * 86,400,000 fits in an int, but 25 days of it exceeds the int range, so multiply in long.
     */
    public static int millisPerDay = millisPerHour * 24;
    
    
    
    /**
     * These are read during class initialization, so the first use of the class needs
     * MyApplication.getInstance() to be able to supply resources.
     */
    public static String justNowText = MyApplication.getInstance().getString(R.string.just_now);//刚刚
    public static String minuteText = MyApplication.getInstance().getString(R.string.min);//分钟
    public static String hourText = MyApplication.getInstance().getString(R.string.hour);//小时
    public static String dayText = MyApplication.getInstance().getString(R.string.day);//天
    public static String monthText = MyApplication.getInstance().getString(R.string.month);//月
    public static String yearText = MyApplication.getInstance().getString(R.string.year);//年
    public static String yesterdayText = MyApplication.getInstance().getString(R.string.yesterday);//昨天
    public static String dayBeforeYesterdayText = MyApplication.getInstance().getString(R.string.the_day_before_yesterday);//前天
    public static String todayText = MyApplication.getInstance().getString(R.string.today);//今天
    public static String dateFormatText = MyApplication.getInstance().getString(R.string.date_format);
    public static String datePattern = "yyyy-MM-dd";
    
   	public static Calendar calendar = null;
	
	public static SimpleDateFormat fullDateFormat = null;
	public static SimpleDateFormat monthDayFormat = null;
	public static SimpleDateFormat shortDateFormat = null;
	
	
	/**
	 * A null Long fails on unboxing when the Date is built.
	 */
	public static String formatFullDate(Long time){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日") ;
        // Each call builds its own formatter with a fixed GMT+08:00 zone, so output ignores the
        // device zone: 20:00 UTC prints as the next day.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(time)) ;
	}
	
	public static String formatMonthDay(Long time){
		final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日") ;
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(time)) ;
	}
	
	public static String formatShortDate(Long time){
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd") ;
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(time)) ;
	}

}
