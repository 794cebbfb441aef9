/*
 * Tests WydQinJiaIMInterface as the engine would drive it. Before each test, Statics.restore puts
 * the SDK's static fields back, GotyeServer and WydDelegateManager are cleared, and
 * WydExtenderBase.engine becomes a lambda that records only callbacks for this test's address. A
 * test logs in with initSDK then login, waits until GotyeServer shows "hero" online, and then
 * calls chat, play, pushReceiveMsgToSDKList, joinGroup, leaveGroup or logout with JSON strings.
 * next takes matching callbacks off the record; settle followed by called proves that no further
 * callback came. advance moves the main looper's clock wherever a duration matters.
 */
package com.valtano.qinjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeServer;
import com.gotye.api.GotyeUser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Statics;
import testsupport.Wait;
import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

/**
 * The engine's part: it builds the plug-in with its native address, calls its methods by name with JSON
 * and records what comes back through callbackByMethodName (from the GL thread). GotyeServer.send plays
 * "mate", the other player.
 */
@RunWith(RobolectricTestRunner.class)
public class QinJiaTest {

	/**
	 * Not among the classes Statics restores, so it keeps counting across tests. JUnit makes a new
	 * instance per test, so the tests get addresses 1, 2, 3 and so on.
	 */
	private static long lastAddr;

	private final long addr = ++lastAddr;
	/** Callbacks to this test's plug-in, as {method, message}; a late one from an earlier test has another address. */
	private final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
	private WydQinJiaIMInterface qj;

	@Before
	public void setUp() {
		Statics.restore(WydExtenderBase.class, WydQinJiaIMInterface.class, GotyeAPI.class);
		GotyeServer.reset();
		WydDelegateManager.clear();
		WydExtenderBase.m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Called from the GL thread, which is why calls is a synchronized list.
		WydExtenderBase.engine = (cppObjAddr, method, message) -> {
			if (cppObjAddr == addr) {
				calls.add(new String[] { method, message });
			}
		};
		// Built only after the activity and the engine are in place.
		qj = new WydQinJiaIMInterface(addr);
	}

	/**
	 * putOpt leaves a key out when its value is null, which gives a login with no world room or no
	 * group room. All the counts are sent as strings, and the group is always G7.
	 */
	private static String user(String worldRoomId, String groupRoomId, int worldCount) throws JSONException {
		return new JSONObject().put("UserId", "hero").putOpt("WorldRoomId", worldRoomId).putOpt("GroupRoomId", groupRoomId)
				.put("GroupId", "G7").put("WorldMessageCount", "" + worldCount).put("GroupMessageCount", "30")
				.put("PrivateMessageCount", "30").toString();
	}

	private void login(String json) {
		qj.initSDK("{\"AppKey\":\"qj-app\"}");
		qj.login(json);
		// The login completes asynchronously, so the test waits for the server to see the user
		// online.
		Wait.until(() -> GotyeServer.isOnline("hero"));
	}

	/** Waits for the next callback of that name, takes it off the record and gives its JSON. */
	private JSONObject next(String method) throws JSONException {
		// A one-element array lets the lambda hand the message back.
		String[] found = new String[1];
		Wait.until(() -> {
			// The iterator of a synchronized list must be used while holding its lock. Removing
			// the match lets the same method be awaited again, as the play test does with
			// onPlayCallback.
			synchronized (calls) {
				for (Iterator<String[]> it = calls.iterator(); it.hasNext();) {
					String[] call = it.next();
					if (call[0].equals(method)) {
						found[0] = call[1];
						it.remove();
						return true;
					}
				}
				return false;
			}
		});
		return new JSONObject(found[0]);
	}

	/** Runs the main thread dry, then lets the GL thread pass what it was given so far. */
	private void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch passed = new CountDownLatch(1);
		WydExtenderBase.runOnGLThread(passed::countDown);
		// The marker runs on the GL thread after work queued before it. The ten-second bound fails
		// the test if that thread is stuck.
		assertTrue(passed.await(10, TimeUnit.SECONDS));
	}

	private boolean called(String method) {
		synchronized (calls) {
			// Streaming over a synchronized list also needs its lock.
			return calls.stream().anyMatch(call -> call[0].equals(method));
		}
	}

	private static void advance(int seconds) {
		// Advances the looper's clock and runs the tasks that fall due. Recording lengths are
		// measured against this clock: two seconds here give a duration of "2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void initThenLoginEntersWorldAndGroupRooms() throws Exception {
		login(user("100", "200", 30));

		assertTrue(GotyeServer.isInRoom("hero", 100));
		assertTrue(GotyeServer.isInRoom("hero", 200));
	}

	@Test
	public void chatSendsTheRecordingCancelsItOrFailsWithoutExtraData() throws Exception {
		login(user("100", "200", 30));

		// In these calls, Type 0 is the world room, 1 the group and 2 private; Step 0 starts a
		// recording, 1 sends it and 2 cancels it.
		qj.chat("{\"Type\":\"0\",\"Step\":\"0\",\"Duration\":\"60\",\"ExtraData\":\"w-1\"}");
		assertEquals("success", next("onChatStart").getString("return"));
		advance(2);
		qj.chat("{\"Type\":\"0\",\"Step\":\"1\"}");
		JSONObject end = next("onChatEnd");
		assertEquals("success", end.getString("return"));
		assertEquals("2", end.getString("duration"));

		qj.chat("{\"Type\":\"1\",\"Step\":\"0\",\"Duration\":\"60\",\"ExtraData\":\"G7-1\"}");
		assertEquals("success", next("onChatStart").getString("return"));
		qj.chat("{\"Type\":\"1\",\"Step\":\"2\"}");
		assertEquals("success", next("onChatCancel").getString("return"));

		// This private chat has no ExtraData, so ending it reports "fail".
		qj.chat("{\"Type\":\"2\",\"Step\":\"0\",\"Duration\":\"60\",\"ReceiverName\":\"mate\"}");
		assertEquals("success", next("onChatStart").getString("return"));
		qj.chat("{\"Type\":\"2\",\"Step\":\"1\"}");
		assertEquals("fail", next("onChatEnd").getString("return"));
	}

	@Test
	public void receivedMessageIsReportedAtOnceOrOnArrivalAndOtherGroupsAreDropped() throws Exception {
		login(user("100", "200", 30));

		GotyeServer.send("mate", new GotyeRoom(100), "w-9", 3);
		// w-9 has already arrived, so it is reported at once.
		qj.pushReceiveMsgToSDKList("{\"Type\":\"0\",\"ExtraData\":\"w-9\"}");
		JSONObject now = next("onReceiveCallback");
		assertEquals("success", now.getString("return"));
		assertEquals("0", now.getString("Type"));
		assertEquals("w-9", now.getString("ExtraData"));

		qj.pushReceiveMsgToSDKList("{\"Type\":\"2\",\"ExtraData\":\"p-1\"}");
		// G8-1 names another group than G7, so it is never reported, even after it arrives. p-1
		// waits until it arrives.
		qj.pushReceiveMsgToSDKList("{\"Type\":\"1\",\"ExtraData\":\"G8-1\"}");
		settle();
		assertFalse(called("onReceiveCallback"));

		GotyeServer.send("mate", new GotyeRoom(200), "G8-1", 3);
		GotyeServer.send("mate", new GotyeUser("hero"), "p-1", 3);
		JSONObject later = next("onReceiveCallback");
		assertEquals("2", later.getString("Type"));
		assertEquals("p-1", later.getString("ExtraData"));
		settle();
		// The settle followed by this check shows that the G8-1 message produced no callback.
		assertFalse(called("onReceiveCallback"));
	}

	@Test
	public void worldListKeepsOnlyTheConfiguredNumberOfMessages() throws Exception {
		// A world count of 2 keeps only the newest two of the three messages, so w-1 has gone and
		// asking for it reports nothing.
		login(user("100", "200", 2));
		for (String key : new String[] { "w-1", "w-2", "w-3" }) {
			GotyeServer.send("mate", new GotyeRoom(100), key, 1);
		}

		qj.pushReceiveMsgToSDKList("{\"Type\":\"0\",\"ExtraData\":\"w-1\"}");
		qj.pushReceiveMsgToSDKList("{\"Type\":\"0\",\"ExtraData\":\"w-2\"}");
		assertEquals("w-2", next("onReceiveCallback").getString("ExtraData"));
		settle();
		assertFalse(called("onReceiveCallback"));
	}

	@Test
	public void trimmedWorldAndPrivateMessagesAreLetGo() throws Exception {
		// Counts of 1 keep only the newest world message and the newest private message.
		login(new JSONObject(user("100", "200", 1)).put("PrivateMessageCount", "1").toString());
		GotyeServer.send("mate", new GotyeRoom(100), "w-1", 1);
		Wait.until(() -> !qj.list_msg_world.isEmpty());
		WeakReference<GotyeMessage> world = new WeakReference<>(qj.list_msg_world.get(0));
		List<WeakReference<GotyeMessage>> sent = new ArrayList<>();
		for (String key : new String[] { "p-1", "p-2" }) {
			qj.chat("{\"Type\":\"2\",\"Step\":\"0\",\"Duration\":\"60\",\"ReceiverName\":\"mate\",\"ExtraData\":\"" + key + "\"}");
			next("onChatStart");
			qj.chat("{\"Type\":\"2\",\"Step\":\"1\"}");
			next("onChatEnd");
			sent.add(new WeakReference<>(qj.list_msg_private.get(0)));
		}
		GotyeServer.send("mate", new GotyeRoom(100), "w-2", 1);
		// The collector is run until both weak references clear, which shows that nothing else
		// still holds the trimmed messages.
		Wait.until(() -> {
			System.gc();
			return world.get() == null && sent.get(0).get() == null;
		});
		assertEquals(1, qj.list_msg_world.size());
		// Index 0 holds the newest private message, which is why it was read after each send.
		assertEquals("p-2", new String(qj.list_msg_private.get(0).getExtraData()));
	}

	@Test
	public void aRecordingThatCannotBeStoredEndsTheChatAsFailed() throws Exception {
		login(user("100", "200", 30));
		// a file where the room's folder goes: the recording can't be saved
		File session = new File(WydExtenderBase.m_activity.getCacheDir(), "gotye/room-100");
		// With a file where the room's folder should be, the recording cannot be stored.
		assertTrue(session.getParentFile().mkdirs() && session.createNewFile());

		qj.chat("{\"Type\":\"0\",\"Step\":\"0\",\"Duration\":\"60\",\"ExtraData\":\"w-1\"}");
		next("onChatStart");
		qj.chat("{\"Type\":\"0\",\"Step\":\"1\"}");
		assertEquals("fail", next("onChatEnd").getString("return"));
	}

	@Test
	public void logoutOrAWaitedKeyBeforeAnyLoginDoesNotCrash() throws Exception {
		qj.initSDK("{\"AppKey\":\"qj-app\"}");
		qj.logout("{}");
		qj.pushReceiveMsgToSDKList("{\"Type\":\"0\",\"ExtraData\":\"w-1\"}");
		settle();
		login(user("100", "200", 30));
		assertTrue(GotyeServer.isInRoom("hero", 100));
	}

	@Test
	public void playDownloadsFirstThenPlaysStoredMessagesAndFailsOnUnknown() throws Exception {
		login(user("100", "200", 30));
		// The message's last argument, 3, is its length in seconds, so advancing three seconds
		// reaches the "end" callback.
		GotyeServer.send("mate", new GotyeRoom(100), "w-5", 3);

		for (int i = 0; i < 2; i++) { // first its audio is downloaded, then it plays from the stored file
			qj.play("{\"Type\":\"0\",\"ExtraData\":\"w-5\"}");
			assertEquals("success", next("onPlayCallback").getString("return"));
			advance(3);
			assertEquals("end", next("onPlayCallback").getString("return"));
		}

		// A key that was never received reports "fail".
		qj.play("{\"Type\":\"0\",\"ExtraData\":\"w-404\"}");
		assertEquals("fail", next("onPlayCallback").getString("return"));
	}

	@Test
	public void joinGroupEntersItsRoomAndLeaveGroupLeavesIt() throws Exception {
		// Logging in without a group room means joinGroup supplies the only group room.
		login(user("100", null, 30));

		qj.joinGroup("{\"GroupId\":\"G8\",\"GroupRoomId\":\"300\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GotyeServer.isInRoom("hero", 300));

		qj.leaveGroup("{}");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GotyeServer.isInRoom("hero", 300));
		// Leaving the group keeps the world room and the login.
		assertTrue(GotyeServer.isInRoom("hero", 100));
		assertTrue(GotyeServer.isOnline("hero"));
	}

	@Test
	public void logoutLeavesTheRoomsAndLeavingTheLastRoomLogsOut() throws Exception {
		login(user("100", "200", 30));
		qj.logout("{}");
		Wait.until(() -> !GotyeServer.isOnline("hero"));

		login(user(null, "200", 30));
		// With only the group room joined, leaving it leaves no room, and the user goes offline.
		assertTrue(GotyeServer.isInRoom("hero", 200));
		qj.leaveGroup("{}");
		Wait.until(() -> !GotyeServer.isOnline("hero"));
	}

	@Test
	public void pausingTheGameSendsTheRecordingAndStopsPlayback() throws Exception {
		login(user("100", "200", 30));
		qj.chat("{\"Type\":\"0\",\"Step\":\"0\",\"Duration\":\"60\",\"ExtraData\":\"w-7\"}");
		next("onChatStart");
		advance(1);
		// A pause sends the running recording, reported as a successful onChatEnd.
		WydDelegateManager.onPause();
		assertEquals("success", next("onChatEnd").getString("return"));

		qj.play("{\"Type\":\"0\",\"ExtraData\":\"w-7\"}");
		assertEquals("success", next("onPlayCallback").getString("return"));
		// A pause also stops playback, which reports "end".
		WydDelegateManager.onPause();
		assertEquals("end", next("onPlayCallback").getString("return"));
	}
}
