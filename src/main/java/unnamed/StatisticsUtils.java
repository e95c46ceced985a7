package unnamed;

import android.content.Context;

/**
 * Event statistics with one parameter; recorded through the app's page-event logger.
 */
public class StatisticsUtils {

	public static void onEvent(Context context, String pageName, String eventId, String paramName, String paramValue) {
		StaticLogUtils.logEventWithParam(context, pageName, eventId, paramName, paramValue);
	}
}
