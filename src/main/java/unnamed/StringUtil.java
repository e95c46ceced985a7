/*
 * Static helpers for checking strings, finding values in URLs and SMS text, and Chinese-language
 * formatting of times, dates, decimals and counts, plus small view styling. Times and dates go
 * through DateUtils with a pattern. Decimal work builds BigDecimal from Double.toString, so
 * rounding follows the printed decimal rather than the binary value.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNumber(String s) {
		// Accepts one or more digits with an optional fraction, so "3.14" passes, while "-1", ".5"
		// and "1." fail.
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	// passwords: letters and digits only
	public static boolean isAlphanumeric(String s) {
		return s != null && s.matches("[0-9a-zA-Z]+");
	}

	public static boolean isMobileNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	// the first run of 4 to 6 digits of an SMS text
	public static String extractVerifyCode(String content) {
		if (content == null)
			return "";
		// The lookarounds stop a match inside a longer digit run, so "1234567" gives "" while
		// "code 5821." gives "5821".
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(content);
		return m.find() ? m.group() : "";
	}

	// value of a query parameter of a URL, or null
	public static String getUrlParam(String url, String name) {
		if (url == null || name == null)
			return null;
		int q = url.indexOf('?');
		// Without a '?', the whole string is parsed as the query, and any fragment is cut off
		// next.
		String query = q >= 0 ? url.substring(q + 1) : url;
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Requiring eq > 0 skips pairs with no '=' or an empty name; the first match wins and
			// its value is returned undecoded, so "a=1&b=2" with b gives "2".
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return pair.substring(eq + 1);
		}
		return null;
	}

	// time of a post, ms: just now, minutes, hours, days ago, then the date
	public static String formatTime(long time) {
		// Elapsed time is counted in seconds, and a future time gives a negative diff and so "刚刚".
		// For example, 90 s gives "1分钟前" and 3 days gives "3天前".
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		if (diff < 86400)
			return diff / 3600 + "小时前";
		if (diff < 86400 * 7)
			return diff / 86400 + "天前";
		if (DateUtils.isThisYear(time + ""))
			return formatTime("MM-dd", time);
		return formatTime("yyyy-MM-dd", time);
	}

	public static String formatTime(String format, long time) {
		return DateUtils.formatTime(time, format);
	}

	// "2016-05-08" -> "05月08日"
	public static String formatDate(String date) {
		if (isEmpty(date))
			return "";
		Date d = DateUtils.parseDate(date, "yyyy-MM-dd");
		// When parsing yields null, the input string comes back unchanged.
		return d == null ? date : DateUtils.formatTime(d, "MM月dd日");
	}

	// year < 0 gives the month alone
	public static String formatYearMonth(int year, int month) {
		// For example, (2016, 5) gives "2016年05月" and (-1, 5) gives "05月".
		if (year < 0)
			return String.format(Locale.US, "%02d月", month);
		return String.format(Locale.US, "%d年%02d月", year, month);
	}

	// at most two decimals, no trailing zeros: 2.0 -> "2", 2.50 -> "2.5"
	public static String formatDecimal(double d) {
		// Rounds half-up to two places, then drops trailing zeros: 2.345 gives 2.35, and 100.0
		// prints "100" through toPlainString rather than 1E+2.
		BigDecimal b = new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		if (b.signum() == 0)
			return "0";
		return b.toPlainString();
	}

	public static String formatDecimal(String s) {
		try {
			return formatDecimal(Double.parseDouble(s));
		} catch (Exception e) {
			// Input that cannot be parsed, null included, is returned as given.
			return s;
		}
	}

	// counts from ten thousand up as "1.2万"
	public static String formatCount(long count) {
		if (count < 10000)
			return String.valueOf(count);
		// Truncates to one decimal: 12345 gives "1.2万", 19999 gives "1.9万" and 10000 gives "1万".
		return formatDecimal(new BigDecimal(count).divide(new BigDecimal(10000), 1, BigDecimal.ROUND_DOWN).doubleValue()) + "万";
	}

	// "HH:mm-HH:mm" with 今天/明天/the date in front, the times in ms
	public static String formatCourseTime(long begin, long end, long serverTime) {
		// A serverTime of zero or below falls back to the device clock.
		long now = serverTime > 0 ? serverTime : System.currentTimeMillis();
		String day = formatTime("yyyy-MM-dd", begin);
		String prefix;
		// Days are compared as formatted strings, and tomorrow is taken as now plus 24 hours. From
		// end only the clock time is used, so its date is never shown.
		if (day.equals(formatTime("yyyy-MM-dd", now)))
			prefix = "今天";
		else if (day.equals(formatTime("yyyy-MM-dd", now + 86400000L)))
			prefix = "明天";
		else if (formatTime("yyyy", begin).equals(formatTime("yyyy", now)))
			prefix = formatTime("M月d日", begin);
		else
			prefix = formatTime("yyyy年M月d日", begin);
		return prefix + " " + formatTime("HH:mm", begin) + "-" + formatTime("HH:mm", end);
	}

	// a topic is written between two '#'
	public static String formatTopic(String name, boolean withTag) {
		if (name == null)
			name = "";
		return withTag ? "#" + name + "#" : name;
	}

	public static double subtract(double a, double b) {
		// Subtracts as decimals: subtract(0.3, 0.1) gives 0.2, where plain doubles give
		// 0.19999999999999998.
		return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
	}

	// text before index in bigSp, from index on in smallSp; no index gives all in bigSp
	public static void setSizeSpanText(Activity activity, TextView view, String text, int index, int bigSp, int smallSp) {
		SpannableString ss = new SpannableString(text);
		// An index out of range puts the whole text in bigSp, and sizes are in dp because the
		// span's dip flag is true. For example, "99元" with index 2 shows "99" large and "元" small.
		int split = index < 0 || index > text.length() ? text.length() : index;
		if (split > 0)
			ss.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (split < text.length())
			ss.setSpan(new AbsoluteSizeSpan(smallSp, true), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(ss);
	}

	// a border of width px in the colour resource around the layout
	public static void drawBorder(Activity activity, RelativeLayout layout, int width, int colorRes) {
		GradientDrawable border = new GradientDrawable();
		// The fill is transparent, so only the stroke shows, and the layout's previous background
		// is replaced.
		border.setColor(0x00000000);
		border.setStroke(width, activity.getResources().getColor(colorRes));
		layout.setBackgroundDrawable(border);
	}

	public static int getSubjectIconRes(int subjectID) {
		return R.drawable.defaultsubject;
	}

	public static class MaxLengthFilter extends InputFilter.LengthFilter {
		public MaxLengthFilter(int max) {
			super(max);
		}
	}
}
