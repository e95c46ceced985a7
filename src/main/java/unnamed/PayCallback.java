/*
 * Reports a finished payment: success flag, raw result text and mapped message.
 */
package unnamed;

public interface PayCallback {
	public void  onPayEnd(boolean result, String resultStatus, String resultMessage);
}
