/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): a user, known by name.
 */
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {

	public GotyeUser(String name) {
		super(GotyeChatTargetType.GotyeChatTargetTypeUser, 0, name);
	}
}
