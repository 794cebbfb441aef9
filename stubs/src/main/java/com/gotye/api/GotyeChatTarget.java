/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): whom a message goes to or comes from, a user (by name) or a room (by id).
 */
package com.gotye.api;

public class GotyeChatTarget {

	private final GotyeChatTargetType type;
	private final long id;
	private final String name;

	GotyeChatTarget(GotyeChatTargetType type, long id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public GotyeChatTargetType getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	/** Two objects for the same user or room have the same key. */
	String key() {
		return type == GotyeChatTargetType.GotyeChatTargetTypeRoom ? "room-" + id : "user-" + name;
	}
}
