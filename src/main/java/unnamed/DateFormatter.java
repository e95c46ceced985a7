package unnamed;

import java.util.Locale;

// date and time texts; times in ms
public class DateFormatter {

	// messages less than this apart share one time line
	private static final long SHOW_TIME_GAP = 5 * 60 * 1000L;

	public static String formatDate(long time) {
		return DateUtils.formatTime(time, "yyyy-MM-dd");
	}

	// a message's time: today's as 今天 HH:mm, this year's without the year
	public static String formatTime(long time) {
		return DateUtils.formatTimestamp(time);
	}

	public static boolean isShowTime(long time, long previousTime) {
		return Math.abs(time - previousTime) >= SHOW_TIME_GAP;
	}

	// seconds as m:ss
	public static String formatDuration(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
