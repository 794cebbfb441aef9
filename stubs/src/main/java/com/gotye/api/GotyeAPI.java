/*
 * Stand-in for the Gotye voice/IM SDK's client (its chat server is a service and the microphone a device,
 * neither had here), one per app. It signs in to the in-process GotyeServer, enters and leaves rooms,
 * records, sends, receives, downloads and plays voice messages. A recording is a small AMR file of
 * silence in the app's cache dir, as long as the talk lasted on the clock (at most maxDurationSeconds,
 * when the talk also stops by itself); playing lasts the message's duration. Files are kept per session
 * (cache/gotye/room-<id> or user-<name>). Every result reaches the listeners on the main thread, posted,
 * with code 0, or a refusal code: NOT_LOGGED_IN, NOT_IN_ROOM or FAILED.
 */
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GotyeAPI {

	public static final int OK = 0;
	public static final int FAILED = 1;
	public static final int NOT_LOGGED_IN = 2;
	public static final int NOT_IN_ROOM = 3;

	private static GotyeAPI instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<GotyeDelegate> listeners = new ArrayList<GotyeDelegate>();
	private Context context;
	private GotyeUser user;
	private GotyeChatTarget talkTarget;
	private boolean talkRealtime;
	private int talkMax;
	private long talkStart;
	private final Runnable talkEnd = this::stopTalk;
	private Runnable playEnd;

	public static synchronized GotyeAPI getInstance() {
		if (instance == null) {
			instance = new GotyeAPI();
		}
		return instance;
	}

	public void init(Context context, String appKey) {
		// This stub ignores appKey, which the Gotye SDK uses to identify the app to its service.
		this.context = context.getApplicationContext();
	}

	public void addListener(GotyeDelegate listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void login(String name, String password) {
		final GotyeUser login = new GotyeUser(name);
		// This stub never checks password and lets in any non-empty name once init has run, where
		// the Gotye service signs the user in against an account.
		final int code = context == null || TextUtils.isEmpty(name) ? FAILED : OK;
		if (code == OK) {
			if (user != null) {
				GotyeServer.logout(user.getName());
			}
			user = login;
			GotyeServer.login(name, this);
		}
		callBack(l -> l.onLogin(code, login));
	}

	public void logout() {
		final int code = user == null ? NOT_LOGGED_IN : OK;
		if (code == OK) {
			GotyeServer.logout(user.getName());
			user = null;
		}
		callBack(l -> l.onLogout(code));
	}

	/** Deletes every voice file kept on this device. */
	public void clearCache() {
		delete(new File(context.getCacheDir(), "gotye"));
	}

	public boolean isInRoom(GotyeRoom room) {
		return refusal(room) == OK;
	}

	public void enterRoom(final GotyeRoom room) {
		final int code = user == null ? NOT_LOGGED_IN : OK;
		if (code == OK) {
			GotyeServer.enter(user.getName(), room.getRoomID());
		}
		callBack(l -> l.onEnterRoom(code, room));
	}

	public void leaveRoom(final GotyeRoom room) {
		final int code = refusal(room);
		if (code == OK) {
			GotyeServer.leave(user.getName(), room.getRoomID());
		}
		callBack(l -> l.onLeaveRoom(code, room));
	}

	/** Opening a session marks its messages read; the stand-in keeps no unread counts, so nothing to do. */
	public void activeSession(GotyeChatTarget target) {
	}

	public void deleteSession(GotyeChatTarget target, boolean deleteMessages) {
		if (deleteMessages) {
			delete(new File(new File(context.getCacheDir(), "gotye"), target.key()));
		}
	}

	public void startTalk(final GotyeChatTarget target, WhineMode mode, final boolean realtime, int maxDurationSeconds) {
		// This stub ignores mode, and realtime is only handed back in onStartTalk and onStopTalk.
		// No audio is streamed while the talk lasts, unlike the Gotye SDK's real-time talk.
		final int code = talkTarget != null ? FAILED : refusal(target);
		if (code == OK) {
			talkTarget = target;
			talkRealtime = realtime;
			talkMax = maxDurationSeconds;
			talkStart = SystemClock.uptimeMillis();
			if (maxDurationSeconds > 0) {
				main.postDelayed(talkEnd, maxDurationSeconds * 1000L);
			}
		}
		callBack(l -> l.onStartTalk(code, realtime, target.getType().ordinal(), target));
	}

	public void stopTalk() {
		if (talkTarget == null) {
			return;
		}
		main.removeCallbacks(talkEnd);
		int seconds = (int) Math.max(1, (SystemClock.uptimeMillis() - talkStart + 999) / 1000);
		if (talkMax > 0) {
			seconds = Math.min(seconds, talkMax);
		}
		final GotyeMessage message = new GotyeMessage(user, talkTarget, new GotyeMedia("", seconds));
		final boolean realtime = talkRealtime;
		talkTarget = null;
		final int code = save(message, GotyeServer.record(seconds), "talk-" + System.nanoTime()) ? OK : FAILED;
		callBack(l -> l.onStopTalk(code, message, realtime));
	}

	public void sendMessage(final GotyeMessage message) {
		File file = new File(message.getMedia().getPath());
		byte[] data = null;
		try {
			data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		int refused = refusal(message.getReceiver());
		final int code = refused != OK ? refused : data == null ? FAILED : OK;
		callBack(l -> l.onSendMessage(code, message));
		if (code == OK) {
			GotyeServer.post(message, data);
		}
	}

	/** A message the server hands to this client; its audio is not downloaded yet. */
	void receive(final GotyeMessage message) {
		callBack(l -> l.onReceiveMessage(message));
	}

	public void downloadMediaInMessage(final GotyeMessage message) {
		byte[] data = GotyeServer.download(message.id);
		final int code = user == null ? NOT_LOGGED_IN
				: data != null && save(message, data, "msg-" + message.id) ? OK : FAILED;
		callBack(l -> l.onDownloadMediaInMessage(code, message));
	}

	public void playMessage(final GotyeMessage message) {
		stopPlay();
		final int code = new File(message.getMedia().getPath()).isFile() ? OK : FAILED;
		if (code == OK) {
			playEnd = () -> {
				playEnd = null;
				callBack(l -> l.onPlayStop(OK));
			};
			main.postDelayed(playEnd, message.getMedia().getDuration() * 1000L);
		}
		callBack(l -> l.onPlayStart(code, message));
	}

	public void stopPlay() {
		if (playEnd == null) {
			return;
		}
		main.removeCallbacks(playEnd);
		playEnd = null;
		callBack(l -> l.onPlayStop(OK));
	}

	public void deleteMessage(GotyeMessage message) {
		new File(message.getMedia().getPath()).delete();
	}

	/** OK, or why this user may not talk to the target: not logged in, or not in the room. */
	private int refusal(GotyeChatTarget target) {
		if (user == null) {
			return NOT_LOGGED_IN;
		}
		if (target.getType() == GotyeChatTargetType.GotyeChatTargetTypeRoom && !GotyeServer.isInRoom(user.getName(), target.getId())) {
			return NOT_IN_ROOM;
		}
		return OK;
	}

	/** Writes the audio to the file of the message's session and gives the message that path. */
	private boolean save(GotyeMessage message, byte[] data, String name) {
		GotyeChatTarget to = message.getReceiver();
		boolean toMe = to.getType() == GotyeChatTargetType.GotyeChatTargetTypeUser && user != null && to.getName().equals(user.getName());
		File dir = new File(new File(context.getCacheDir(), "gotye"), (toMe ? message.getSender() : to).key());
		File file = new File(dir, name + ".amr");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		message.getMedia().path = file.getPath();
		return true;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private void callBack(final Consumer<GotyeDelegate> call) {
		main.post(() -> {
			for (GotyeDelegate listener : new ArrayList<GotyeDelegate>(listeners)) {
				call.accept(listener);
			}
		});
	}
}
