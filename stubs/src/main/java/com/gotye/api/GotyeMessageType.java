/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): the kind of a message; only voice messages are made here.
 */
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeAudio
}
