package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;

/**
 * Base of the app's chat helper (MessageNotifier): holds the application context, the platform
 * settings (ChatCore) and the notifier for new messages. The last one created is the instance.
 */
public abstract class ChatMessageSender {
	private static ChatMessageSender instance;

	protected Context appContext;
	protected ChatCore helper;
	protected NotificationBuilder notifier;
	/** Told when a screen of the app resumes; none unless a subclass sets one. */
	protected ResumeCallback callback;
	/** The open chat window, closed when the account is logged out elsewhere; none unless set. */
	protected ChatWindow chatWindow;

	public interface ResumeCallback {
		void onResumed();
	}

	public interface ChatWindow {
		void close();
	}

	public ChatMessageSender() {
		instance = this;
	}

	public static ChatMessageSender getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (appContext != null) {
			return;
		}
		appContext = context.getApplicationContext();
		initialize();
	}

	protected void initialize() {
		helper = createHelper();
		notifier = new NotificationBuilder(appContext, createNotificationInfoProvider());
	}

	/** Back to the state after initialize: no notifications counted. */
	protected void resetState() {
		if (notifier != null) {
			notifier.reset();
		}
	}

	public abstract ChatCore getHelper();

	protected abstract ChatCore createHelper();

	protected abstract NotificationBuilder.NotificationInfoProvider createNotificationInfoProvider();

	protected abstract void showAccountDeletedToast();

	protected abstract void onError(int error);

	public ResumeCallback getCallback() {
		return callback;
	}

	public ChatWindow getChatWindow() {
		return chatWindow;
	}

	public NotificationBuilder getNotifier(EMMessage message) {
		return notifier;
	}

	/** One notification per conversation: the group id for group messages, else the sender. */
	public String getNotificationKey(EMMessage message) {
		if (message == null) {
			return null;
		}
		String key = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
		return TextUtils.isEmpty(key) ? null : key;
	}
}
