/*
 * Carries one action string, set once, from posters to subscribers.
 */
package unnamed;

public class EventMessage {

	private String action;

	public EventMessage(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
