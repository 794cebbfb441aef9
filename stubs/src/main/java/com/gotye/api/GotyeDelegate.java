/*
 * Stand-in for the Gotye voice/IM SDK (its chat server is a service and the microphone a device, neither
 * had here): the listener of a client's results, called on the main thread. code 0 is success.
 */
package com.gotye.api;

public class GotyeDelegate {

	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser user) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onStartTalk(int code, boolean isRealtime, int targetType, GotyeChatTarget target) {
	}

	public void onStopTalk(int code, GotyeMessage message, boolean isRealtime) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onEnterRoom(int code, GotyeRoom room) {
	}

	public void onLeaveRoom(int code, GotyeRoom room) {
	}

	public void onPlayStart(int code, GotyeMessage message) {
	}

	public void onPlayStop(int code) {
	}
}
