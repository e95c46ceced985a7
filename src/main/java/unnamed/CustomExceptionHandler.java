package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the thread it killed, then lets the handler that was installed before
 * end the process as usual.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomExceptionHandler";
	private static final CustomExceptionHandler INSTANCE = new CustomExceptionHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CustomExceptionHandler() {
	}

	public static CustomExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// A second init must not make this handler its own successor.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil2.error(TAG, "uncaught exception in " + thread.getName() + " ("
				+ (context != null ? context.getPackageName() : "") + "): " + Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
