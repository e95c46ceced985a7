// Stand-in for the EaseMob chat SDK 2.x com.easemob.EMNotifierEvent: the event that the stand-in
// EMChatManager hands to its listeners (a message, or a list of messages for EventOfflineMessage).
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventNewCMDMessage, EventDeliveryAck, EventReadAck
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
