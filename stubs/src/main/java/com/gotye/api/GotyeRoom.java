/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): a chat room, known by its id.
 */
package com.gotye.api;

public class GotyeRoom extends GotyeChatTarget {

	public GotyeRoom(long roomId) {
		super(GotyeChatTargetType.GotyeChatTargetTypeRoom, roomId, String.valueOf(roomId));
	}

	public long getRoomID() {
		return getId();
	}
}
