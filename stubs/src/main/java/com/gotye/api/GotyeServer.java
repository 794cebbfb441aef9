/*
 * Stand-in for the Gotye chat server (a service, not had here), kept in this process: who is online,
 * who is in which room, and the audio of every message sent, which receivers download. Clients
 * (GotyeAPI) talk to it directly. A test or example plays another player with send(...): that player
 * needs no client of his own.
 */
package com.gotye.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GotyeServer {

	/** Online users and their client; a player played through send() has none. */
	private static final Map<String, GotyeAPI> online = new HashMap<String, GotyeAPI>();
	private static final Map<Long, Set<String>> rooms = new HashMap<Long, Set<String>>();
	/** The audio of each message sent, by message id. */
	private static final Map<Long, byte[]> audio = new HashMap<Long, byte[]>();

	/** Forgets every user, room and message. */
	public static synchronized void reset() {
		online.clear();
		rooms.clear();
		audio.clear();
	}

	public static synchronized boolean isOnline(String user) {
		return online.containsKey(user);
	}

	public static synchronized boolean isInRoom(String user, long roomId) {
		return rooms.containsKey(roomId) && rooms.get(roomId).contains(user);
	}

	/**
	 * Another player (online, with no client here) sends durationSeconds of voice with the given
	 * ExtraData to a room, which he enters first, or to a user.
	 */
	public static synchronized GotyeMessage send(String user, GotyeChatTarget target, String extraData, int durationSeconds) {
		if (!online.containsKey(user)) {
			online.put(user, null);
		}
		if (target.getType() == GotyeChatTargetType.GotyeChatTargetTypeRoom) {
			enter(user, target.getId());
		}
		GotyeMessage message = new GotyeMessage(new GotyeUser(user), target, new GotyeMedia("", durationSeconds));
		message.putExtraData(extraData.getBytes());
		post(message, record(durationSeconds));
		return message;
	}

	static synchronized void login(String user, GotyeAPI client) {
		online.put(user, client);
	}

	/** Going offline leaves every room. */
	static synchronized void logout(String user) {
		online.remove(user);
		for (Set<String> members : rooms.values()) {
			members.remove(user);
		}
	}

	static synchronized void enter(String user, long roomId) {
		if (!rooms.containsKey(roomId)) {
			rooms.put(roomId, new HashSet<String>());
		}
		rooms.get(roomId).add(user);
	}

	static synchronized void leave(String user, long roomId) {
		if (rooms.containsKey(roomId)) {
			rooms.get(roomId).remove(user);
		}
	}

	/**
	 * Keeps the audio under a new message id and hands a copy to each receiver that has a client here:
	 * every member of the room (the sender too), or the named user.
	 */
	static synchronized void post(GotyeMessage message, byte[] data) {
		message.id = audio.size() + 1;
		audio.put(message.id, data);
		GotyeChatTarget to = message.getReceiver();
		List<String> receivers = to.getType() == GotyeChatTargetType.GotyeChatTargetTypeRoom
				? new ArrayList<String>(rooms.containsKey(to.getId()) ? rooms.get(to.getId()) : Collections.<String>emptySet())
				: Collections.singletonList(to.getName());
		for (String user : receivers) {
			GotyeAPI client = online.get(user);
			if (client != null) {
				client.receive(message.received());
			}
		}
	}

	/** The audio of a sent message, or null if the server has no such message. */
	static synchronized byte[] download(long messageId) {
		return audio.get(messageId);
	}

	/** What the microphone gives here: durationSeconds of silence as AMR, the header then 50 empty frames a second. */
	static byte[] record(int durationSeconds) {
		byte[] data = new byte[6 + 50 * durationSeconds];
		System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
		Arrays.fill(data, 6, data.length, (byte) 0x7C);
		return data;
	}
}
