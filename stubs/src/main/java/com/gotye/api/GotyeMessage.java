/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): a voice message. id is the server's, 0 until sent; each receiver gets its own copy, whose
 * audio has no local file until downloaded.
 */
package com.gotye.api;

public class GotyeMessage {

	long id;
	private final GotyeChatTarget sender;
	private final GotyeChatTarget receiver;
	private final GotyeMedia media;
	private byte[] extraData = new byte[0];

	GotyeMessage(GotyeChatTarget sender, GotyeChatTarget receiver, GotyeMedia media) {
		this.sender = sender;
		this.receiver = receiver;
		this.media = media;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void putExtraData(byte[] data) {
		extraData = data.clone();
	}

	public GotyeMedia getMedia() {
		return media;
	}

	public GotyeMessageType getType() {
		// This is always audio here, where the Gotye SDK also carries text and image messages.
		return GotyeMessageType.GotyeMessageTypeAudio;
	}

	/** The copy a receiver gets from the server. */
	GotyeMessage received() {
		GotyeMessage copy = new GotyeMessage(sender, receiver, new GotyeMedia("", media.getDuration()));
		copy.id = id;
		copy.extraData = extraData;
		return copy;
	}
}
