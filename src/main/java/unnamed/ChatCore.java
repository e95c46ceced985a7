package unnamed;

/**
 * The chat settings a platform answers (push, location, camera, microphone, test mode, channel);
 * BasePlatform and DefaultPlatform fill them in.
 */
public abstract class ChatCore {

	public abstract boolean isPushEnabled();

	public abstract boolean isLocationEnabled();

	public abstract boolean isCameraEnabled();

	public abstract boolean isMicEnabled();

	public abstract boolean isTestMode();

	public abstract String getChannelName();

	/** Only the platform built into the app says yes. */
	public boolean isBuiltIn() {
		return false;
	}
}
