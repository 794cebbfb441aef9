/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): the kind of a chat target.
 */
package com.gotye.api;

public enum GotyeChatTargetType {
	GotyeChatTargetTypeUser,
	GotyeChatTargetTypeRoom
}
