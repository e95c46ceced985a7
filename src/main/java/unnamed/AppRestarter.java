package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Restarts the app after its patches or caches were cleared: the launch screen is scheduled to
 * open shortly, then this process ends, so everything is loaded again from scratch.
 */
public class AppRestarter {

	// Long enough for the process to be gone before the launch screen opens.
	private static final long RESTART_DELAY_MS = 300;

	public static void restartApp(Activity activity) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pending = PendingIntent.getActivity(activity, 0, launch,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pending);
		}
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
