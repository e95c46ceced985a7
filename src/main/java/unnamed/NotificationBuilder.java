/*
 * Posts one notification for each incoming message, keyed by conversation, so a later message of
 * the same conversation replaces the earlier notification. It counts the messages and the distinct
 * senders since the last reset and gives both counts to the provider for the content text. reset
 * clears the counts and cancels all of the app's notifications.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a status-bar notification for each new chat message, with the texts and intent the
 * provider builds. Messages of one conversation share one notification (ChatMessageSender key).
 */
public class NotificationBuilder {
	private static final String CHANNEL_ID = "chat";
	// Used when a message has no notification key.
	private static final int DEFAULT_ID = 1365;

	public interface NotificationInfoProvider {
		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		Intent getLaunchIntent(EMMessage message);
	}

	private final Context context;
	private final NotificationInfoProvider provider;
	private final Set<String> fromUsers = new HashSet<String>();
	/**
	 * messageNum and fromUsers grow with every onNewMsg and go back to zero only in reset. The
	 * synchronized methods guard both.
	 */
	private int messageNum;

	public NotificationBuilder(Context context, NotificationInfoProvider provider) {
		this.context = context;
		this.provider = provider;
	}

	public synchronized void reset() {
		fromUsers.clear();
		messageNum = 0;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (message == null || provider == null) {
			return;
		}
		messageNum++;
		fromUsers.add(message.getFrom());
		String key = ChatMessageSender.getInstance() == null ? null : ChatMessageSender.getInstance().getNotificationKey(message);
		// The same id serves as the notification id and the PendingIntent request code, so a
		// conversation's notification and intent are replaced rather than added.
		int id = TextUtils.isEmpty(key) ? DEFAULT_ID : key.hashCode();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel, so the channel is created on first use and
		// reused after that.
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
		}
		int icon = provider.getSmallIcon(message);
		// An icon of 0 means the provider gives none, so the app's own icon is used.
		if (icon == 0) {
			icon = context.getApplicationInfo().icon;
		}
		Intent intent = provider.getLaunchIntent(message);
		// FLAG_UPDATE_CURRENT puts the newest intent's extras into an existing PendingIntent that
		// has the same request code.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(provider.getTitle(message))
				.setTicker(provider.getDisplayedText(message))
				.setContentText(provider.getLatestText(message, fromUsers.size(), messageNum))
				.setWhen(message.getMsgTime())
				.setAutoCancel(true)
				.setContentIntent(pending);
		manager.notify(id, builder.build());
	}
}
