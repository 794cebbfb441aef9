/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): the voice effect of a recording; the stand-in records without effects.
 */
package com.gotye.api;

public enum WhineMode {
	DEFAULT
}
