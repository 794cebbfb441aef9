/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): the audio of a message. The path is the local file, "" until the audio was recorded here
 * or downloaded; the duration is in seconds.
 */
package com.gotye.api;

public class GotyeMedia {

	String path;
	private final int duration;

	GotyeMedia(String path, int duration) {
		this.path = path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}
}
