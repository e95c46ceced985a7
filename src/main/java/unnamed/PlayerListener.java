/*
 * Callbacks for playback readiness, position progress and errors.
 */
package unnamed;

public abstract interface PlayerListener {
	public void onReady();
	public void onProgress(int currentPosition);
	public void onError(Exception e);
}
