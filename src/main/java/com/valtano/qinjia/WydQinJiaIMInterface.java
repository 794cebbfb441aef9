/*
 * Connects native game code to the GotyeAPI voice-chat SDK for three channels: a world room, a
 * group room and private chat. Native code calls the public methods with JSON strings, and most of
 * the work is posted to the main thread. SDK events arrive at qjListener, which updates the shared
 * state (rooms, loginUser, message and wait lists, pending extra data). It answers native code
 * through callbackByMethodName on the GL thread, passing JSON such as {"return":"success"}.
 * Messages are matched across sending, receiving and playing by their extra-data text. initSDK
 * must run before any other call that touches qjApi, and login must come before chat or play.
 */
package com.valtano.qinjia;

import android.text.TextUtils;
import android.util.Log;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

/**
 * Each instance is bound to the native object address given to super, and every callback below
 * targets that object through m_cppObjectAddr.
 */
public class WydQinJiaIMInterface extends WydExtenderBase{
	
	public WydQinJiaIMInterface(long cppObjAddr) {
		super(cppObjAddr);
		
		// Field initializers run after super() and before this line, so qjListener is already
		// built when it is wrapped and registered here.
		WydDelegateManager.addDelegate(new WydQinJiaWydDelegateBase(qjListener));
	}

	@Override
	public String getVersion() {
		// Version text reported to callers.
		return "3.0";
	}

	final String TAG = "WydQinJiaIMInterface";
	/**
	 * Controls only print(); the Log.i and Log.e calls elsewhere always log.
	 */
	boolean bDebugLog = false;
	
	/**
	 * Set in onEnterRoom when the entered room's id matches sWorldRoomId or sGroupRoomId, and
	 * cleared by a successful logout; null means the room has not been entered.
	 */
	GotyeRoom gWorldRoom;
	GotyeRoom gGroupRoom;
	
	/**
	 * Set by a successful onLogin and cleared by initSDK and by the onLeaveRoom logout path. While
	 * it is null, most listener callbacks do nothing.
	 */
	GotyeUser loginUser;
	
	/**
	 * iTalkType is the channel of the current recording (0 world, 1 group, 2 private, -1 none).
	 * iTalkStep is the last step passed to chat (0 start, 1 end, 2 cancel), and onStopTalk reads
	 * it to tell sending apart from cancelling.
	 */
	int iTalkType = -1;
	int iTalkStep = -1;
	
	/**
	 * Received and sent audio messages for each channel, newest at index 0 and trimmed to the
	 * matching count.
	 */
	List<GotyeMessage> list_msg_world = new ArrayList<GotyeMessage>();
	List<GotyeMessage> list_msg_group = new ArrayList<GotyeMessage>();
	List<GotyeMessage> list_msg_private = new ArrayList<GotyeMessage>();
	
	/**
	 * Extra-data keys that native code asked about before the message arrived. New keys go at the
	 * end, so index 0 is the oldest and is dropped first.
	 */
	List<String> list_msg_wait_world = new ArrayList<String>();
	List<String> list_msg_wait_group = new ArrayList<String>();
	List<String> list_msg_wait_private = new ArrayList<String>();
	
	/**
	 * Caps for the lists above; they start at 30 and are replaced by the counts parsed in login.
	 */
	int iWorldMessageCount = 30;
	int iGroupMessageCount = 30;
	int iPrivateMessageCount = 30;
	
	/**
	 * Room ids are decimal text parsed with Long.valueOf; an empty string means no such room.
	 */
	String sWorldRoomId = "";
	String sGroupRoomId = "";
	String sGroupId = "";
	/**
	 * sChatExtraData is attached to the next recorded message in onStopTalk. sPlayExtraData is the
	 * key of a pending play request, and empty means none is pending.
	 */
	String sChatExtraData = "";
	String sPlayExtraData = "";
	
	boolean bAutoDownLoadMedia = false;
	
	/**
	 * Static, so all instances share it. It is assigned only in initSDK, and every other method
	 * dereferences it.
	 */
	public static GotyeAPI qjApi = null;
	
	public void setDebugMode(String message){
		JSONObject jsonObj = WydQinJiaUtils.createJsonObject(message);
		// Only the exact text "true" turns logging on; every other value turns it off.
		if(WydQinJiaUtils.getJsonString(jsonObj, "DebugMode").equals("true")){
			bDebugLog = true;
		}else{
			bDebugLog = false;
		}
	}
	
	public void setAutoDownLoadAudio(String message){
		print("QinJia setAutoDownLoadAudio:" + message);
		JSONObject jsonObj = WydQinJiaUtils.createJsonObject(message);
		// Same rule as setDebugMode: only "true" enables automatic media download for received
		// messages.
		bAutoDownLoadMedia = WydQinJiaUtils.getJsonString(jsonObj, "AutoDownLoad").equals("true");
	}
	
	public void clearCache(String message){
		print("QinJia clearCache!");
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(""){
			public void run() {
				// Runs on the main thread like the other SDK calls; the runnable carries no
				// payload.
				qjApi.clearCache();
			}
		});
	}
	
	public void initSDK(String message){
		// A null or empty message is ignored without any callback.
		if(!TextUtils.isEmpty(message)){
			Log.i(TAG, "QinJia initSDK!");
			print("QinJia init:" + message);
			WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
				public void run() {

					JSONObject jsonObj = WydQinJiaUtils.createJsonObject(sMessage);
					String appKey = WydQinJiaUtils.getJsonString(jsonObj, "AppKey");
					
					qjApi = GotyeAPI.getInstance();
					qjApi.init(m_activity, appKey);
					qjApi.addListener(qjListener);
					// Logging out right after init ends any earlier session. Clearing loginUser
					// makes the listener ignore events until the next successful onLogin.
					qjApi.logout();
					loginUser = null;
				}
			});
		}

	}
	
	public void login(String message){
		if(!TextUtils.isEmpty(message)){
			Log.i(TAG, "QinJia login!");
			print("QinJia login:" + message);
			WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){


				public void run() {
					// Each login starts with empty message and wait lists for all three channels.
					list_msg_world = new ArrayList<GotyeMessage>();
					list_msg_group = new ArrayList<GotyeMessage>();
					list_msg_private = new ArrayList<GotyeMessage>();
					
					list_msg_wait_world = new ArrayList<String>();
					list_msg_wait_group = new ArrayList<String>();
					list_msg_wait_private = new ArrayList<String>();
					
					JSONObject jsonObj = WydQinJiaUtils.createJsonObject(sMessage);
					
					// These room ids are read later by initGotyeRoom (after onLogin) and by
					// onEnterRoom, so they must be stored before qjApi.login is called.
					sWorldRoomId = WydQinJiaUtils.getJsonString(jsonObj, "WorldRoomId");
					sGroupRoomId = WydQinJiaUtils.getJsonString(jsonObj, "GroupRoomId");
					sGroupId = WydQinJiaUtils.getJsonString(jsonObj, "GroupId");
					
					String sWorldMsgCount = WydQinJiaUtils.getJsonString(jsonObj, "WorldMessageCount");
					String sGroupMsgCount = WydQinJiaUtils.getJsonString(jsonObj, "GroupMessageCount");
					String sPrivateMsgCount = WydQinJiaUtils.getJsonString(jsonObj, "PrivateMessageCount");
					
					// Parsing stops at the first bad count. For example, with "40", "abc" and
					// "20", the world cap becomes 40 while the group and private caps keep their
					// previous values.
					try{
						iWorldMessageCount = Integer.valueOf(sWorldMsgCount);
						iGroupMessageCount = Integer.valueOf(sGroupMsgCount);
						iPrivateMessageCount = Integer.valueOf(sPrivateMsgCount);
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					
					// Auto-download is off after every login; setAutoDownLoadAudio has to be
					// called again afterwards to turn it on.
					bAutoDownLoadMedia = false;
					
					String userId = WydQinJiaUtils.getJsonString(jsonObj, "UserId");
					
					qjApi.login(userId, null);

				}
			});
		}
	}
	
	/**
	 * Leaves the joined rooms and drops the private sessions here. The SDK logout itself happens
	 * in onLeaveRoom, once neither room is still joined.
	 */
	public void logout(String message){
		Log.i(TAG, "QinJia logout!");
		
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				
				// Only a room that is still joined is left and its session deleted; its message
				// and wait lists are cleared with it.
				if(gWorldRoom != null && qjApi.isInRoom(gWorldRoom)){
					qjApi.leaveRoom(gWorldRoom);
					qjApi.deleteSession(gWorldRoom, true);
					list_msg_world.clear();
					list_msg_wait_world.clear();
				}
				
				if(gGroupRoom != null && qjApi.isInRoom(gGroupRoom)){
					qjApi.leaveRoom(gGroupRoom);
					qjApi.deleteSession(gGroupRoom, true);
					list_msg_group.clear();
					list_msg_wait_group.clear();
				}
				
				if(loginUser != null){
					// Each private message whose sender is not the logged-in user has its sender's
					// session deleted. Messages sent by this user are skipped, and one peer with
					// several messages is deleted once per message.
					for (GotyeMessage msg : list_msg_private) {
						GotyeChatTarget user = msg.getSender();
						if(!user.getName().equals(loginUser.getName())){
							qjApi.deleteSession(user, true);
						}
					}
				}
				// Private lists are cleared even when no user is logged in.
				list_msg_private.clear();
				list_msg_wait_private.clear();
			}
		});
	}
	
	/**
	 * Unlike most methods, this one calls the SDK on the calling thread. Both ids are required;
	 * otherwise the stored ids stay unchanged.
	 */
	public void joinGroup(String message){
		if(!TextUtils.isEmpty(message)){
			Log.i(TAG, "QinJia join Group!");
			print("QinJia joinGroup:" + message);
			
			JSONObject jsObj = WydQinJiaUtils.createJsonObject(message);

			String sTemp_GroupId = WydQinJiaUtils.getJsonString(jsObj, "GroupId");
			String sTemp_GroupRoomId = WydQinJiaUtils.getJsonString(jsObj, "GroupRoomId");
			
			if(!TextUtils.isEmpty(sTemp_GroupId) && !TextUtils.isEmpty(sTemp_GroupRoomId)){
				sGroupId = sTemp_GroupId;
				sGroupRoomId = sTemp_GroupRoomId;
				
				long id = Long.valueOf(sGroupRoomId);
				
				// gGroupRoom is not set here. onEnterRoom assigns it once the SDK reports that a
				// room with id sGroupRoomId has been entered.
				GotyeRoom groupRoom = new GotyeRoom(id); 
				
				if(!qjApi.isInRoom(groupRoom)){
					qjApi.enterRoom(groupRoom);
				}
			}
		}
	}
	
	/**
	 * Clears the group ids every time, but leaves the room only if it is joined. Leaving triggers
	 * onLeaveRoom, which logs out when the world room is not joined either.
	 */
	public void leaveGroup(String message){
		
		Log.i(TAG, "QinJia leave Group!");
		
		sGroupId = "";
		
		if(gGroupRoom != null && qjApi.isInRoom(gGroupRoom)){
			qjApi.leaveRoom(gGroupRoom);
			qjApi.deleteSession(gGroupRoom, true);
			list_msg_group.clear();
		}
		
		gGroupRoom = null;
		sGroupRoomId = "";
		
	}

	/**
	 * Step 0 starts recording to the target chosen by Type. Steps 1 and 2 both stop recording; the
	 * difference between send and cancel comes from iTalkStep, which is stored before the switch
	 * and read in onStopTalk.
	 */
	public void chat(String message){
		Log.i(TAG, "QinJia chat");
		print("QinJia chat:" + message);
		
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				
				JSONObject jsonTemp = WydQinJiaUtils.createJsonObject(sMessage);
				String sType = WydQinJiaUtils.getJsonString(jsonTemp, "Type");
				String sStep = WydQinJiaUtils.getJsonString(jsonTemp, "Step");
				String sReceiverName = WydQinJiaUtils.getJsonString(jsonTemp, "ReceiverName");
				String sDuration = WydQinJiaUtils.getJsonString(jsonTemp, "Duration");
				
				if(!TextUtils.isEmpty(sStep)){
					
					iTalkStep = Integer.valueOf(sStep);
					
					switch (iTalkStep) {
					case 0://start
					{
						GotyeChatTarget chatTarget = null;
						
						try{
							iTalkType = Integer.valueOf(sType);
						}catch(NumberFormatException e){
							e.printStackTrace();
							iTalkType = -1;
						}
						
						// With type 0 or 1 and a room not yet entered, chatTarget stays null, so
						// no recording starts and native code gets no callback.
						switch (iTalkType) {
						case 0://世界聊天
							chatTarget = gWorldRoom;
							break;
						case 1://队聊
							chatTarget = gGroupRoom;
							break;
						case 2://私聊
							chatTarget = new GotyeUser(sReceiverName);
							break;
						default:
							break;
						}
						
						if(chatTarget != null){
							print("QinJia startTalk!");
							// The extra data is captured when recording starts and attached to the
							// message when recording stops.
							sChatExtraData = WydQinJiaUtils.getJsonString(jsonTemp, "ExtraData");
							print("QinJia chat sChatExtraData:" + sChatExtraData);
							// Any playback is stopped before recording begins.
							qjApi.stopPlay();
							qjApi.startTalk(chatTarget, WhineMode.DEFAULT, false, Integer.valueOf(sDuration));
						}
						
					}
					break;
					case 1://end
					case 2://cancel
						qjApi.stopTalk();
						
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Looks up the message whose extra data equals ExtraData in the chosen channel's list. If the
	 * media file is on disk it plays at once; otherwise the file is downloaded and
	 * onDownloadMediaInMessage plays it, with sPlayExtraData kept as the pending key.
	 */
	public void play(String message){
		
		Log.i(TAG, "QinJia play");
		print("QinJia play:" + message);
		
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				
				JSONObject jsonTemp = WydQinJiaUtils.createJsonObject(sMessage);
				String sType = WydQinJiaUtils.getJsonString(jsonTemp, "Type");
				sPlayExtraData = WydQinJiaUtils.getJsonString(jsonTemp, "ExtraData");
				
				int iType = Integer.valueOf(sType);
				
				GotyeMessage gmsg = null;
				// Starts as an empty list, so an unknown Type finds no message and ends in the
				// "fail" callback below.
				List<GotyeMessage> list_Temp = new ArrayList<GotyeMessage>();
				
				switch (iType) {
				
				case 0:		//世界
					if(list_msg_world != null)
						list_Temp = list_msg_world;
					break;

				case 1:		//队聊
					if(list_msg_group != null)
						list_Temp = list_msg_group;
					break;
					
				case 2:		//私聊
					if(list_msg_private != null)
						list_Temp = list_msg_private;
					break;
				default:
					break;
				}
				
				for (GotyeMessage msg : list_Temp) {
					
					// Extra data is compared as text decoded with the platform default charset,
					// the same way it was encoded in onStopTalk.
					String sMsgExtraData = new String(msg.getExtraData());
					if(!TextUtils.isEmpty(sMsgExtraData)){
						if(sMsgExtraData.equals(sPlayExtraData)){
							gmsg = msg;
							print("QinJia play get message ok!");
							break;
						}
					}
				}
				print("QinJia play playExtraData:" + sPlayExtraData);
				if(gmsg != null){
					qjApi.stopPlay();
					try{
						File file = new File(gmsg.getMedia().getPath());
						if(file.exists() && file.isFile()){
							qjApi.playMessage(gmsg);
							// Clearing the key here means later download callbacks for this
							// message are ignored.
							sPlayExtraData = "";
							print("QinJia play file is exists!");
						}else{
							// sPlayExtraData stays set, and that is the key
							// onDownloadMediaInMessage uses to start playback after the download.
							qjApi.downloadMediaInMessage(gmsg);
							print("QinJia play file is unexists!");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					// No message matched, so the request is dropped and native code gets "fail"
					// through onPlayCallback.
					sPlayExtraData = "";
					
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("return", "fail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
						public void run() {
							callbackByMethodName(m_cppObjectAddr,"onPlayCallback",sMessage);
						}
					});
				}
				
			}
		});
	}
	
	public void stopPlay(String message){
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				qjApi.stopPlay();
			}
		});
	}
	
	public void stopChat(String message){
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				qjApi.stopTalk();
			}
		});
	}
	
	/**
	 * Native code asks whether a message with this ExtraData has arrived. If it is already in the
	 * channel's list, success is reported at once. Otherwise the key is queued, and
	 * onReceiveMessage reports it when the message comes in.
	 */
	public void pushReceiveMsgToSDKList(String message){
		
		print("QinJia pushReceiveMsgToSDKList! msg:" + message);
		
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(message){
			public void run() {
				JSONObject jsonObj = WydQinJiaUtils.createJsonObject(sMessage);
				String sType = WydQinJiaUtils.getJsonString(jsonObj, "Type");
				String sTempExtraData = WydQinJiaUtils.getJsonString(jsonObj, "ExtraData");
				
				int iReceiveType = Integer.valueOf(sType);
				
				List<GotyeMessage> listTemp = null;
				List<String> listWaitTemp = null;
				int iTempMaxCount = 0;
				switch (iReceiveType) {
				
				case 0://世界聊天
					listTemp = list_msg_world;
					listWaitTemp = list_msg_wait_world;
					iTempMaxCount = iWorldMessageCount;
					break;
				case 1://队聊
					listTemp = list_msg_group;
					listWaitTemp = list_msg_wait_group;
					iTempMaxCount = iGroupMessageCount;
					break;
				case 2://私聊
					listTemp = list_msg_private;
					listWaitTemp = list_msg_wait_private;
					iTempMaxCount = iPrivateMessageCount;
					break;
				default:
					break;
				}
				
				// A matching message yields one onReceiveCallback with the type and extra data,
				// and the key is not queued.
				for (GotyeMessage msg : listTemp) {
					String sMsgExtra = new String(msg.getExtraData());
					if(sMsgExtra.equals(sTempExtraData)){
						
						print("QinJia pushReceiveMsgToSDKList callback:" + sTempExtraData);
						
						JSONObject jsonReturnObj = new JSONObject();
						try {
							jsonReturnObj.put("return", "success");
							jsonReturnObj.put("Type",String.valueOf(iReceiveType));
							jsonReturnObj.put("ExtraData",sTempExtraData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonReturnObj.toString()){
							public void run() {
								callbackByMethodName(m_cppObjectAddr,"onReceiveCallback",sMessage);
							}
						});
						return;
					}
				}
				
				print("QinJia pushReceiveMsgToSDKList add:" + sTempExtraData);
				// The wait list keeps at most the channel cap. With a cap of 30, the 31st key
				// removes index 0, the oldest.
				listWaitTemp.add(sTempExtraData);
				if(listWaitTemp.size() > iTempMaxCount){
					listWaitTemp.remove(0);
				}
			}
		});
	}
	
	/**
	 * Receives every SDK event. Outcomes are sent to native code on the GL thread, and most
	 * handlers first check that loginUser is set.
	 */
	private GotyeDelegate qjListener = new GotyeDelegate() {
		
		@Override
		public void onLogin(int code, GotyeUser user) {
			// Codes 0 and 5 are both treated as a successful login. Room entry is only posted to
			// the main thread by initGotyeRoom, and onEnterRoom ignores rooms while loginUser is
			// null.
			if (code == 0 || code == 5) {
				
				initGotyeRoom();
				
				loginUser = user;
				
				Log.e(TAG, "QinJia Login success!");
				
			} else {
				Log.e(TAG, "QinJia Login Fail! code:" + code);
			}
		}
		
		@Override
		public void onLogout(int code) {
			// Room references are cleared only when logout succeeds.
			if (code == 0) {

				Log.e(TAG, "QinJia Logout success!");
				gWorldRoom = null;
				gGroupRoom = null;
				
			} else {
				Log.e(TAG, "QinJia Logout Fail!");
			}
		}

		@Override
		public void onReconnecting(int code, GotyeUser user) {
			print("QinJia onReconnecting:" + code);
		}
		
		@Override
		public void onSendMessage(int code, GotyeMessage message) {
			
			// Ends every send with one onChatEnd callback. It reports "success" and the media
			// duration only when code is 0, this user sent the message, it has extra data and its
			// receiver is a private user or one of the two known rooms; otherwise it reports
			// "fail" with duration "0".
			if(loginUser != null){
				String sResult = "fail";
				String sDuration = "0";
			
				if(code == 0 && isMySendedMessage(message)){
					
					GotyeChatTarget gTarget = message.getReceiver();
					GotyeChatTargetType gType = gTarget.getType();
					byte[] bSendExtra = message.getExtraData();
					
					if(bSendExtra != null && bSendExtra.length > 0){

						if(gType == GotyeChatTargetType.GotyeChatTargetTypeUser){
							
							// New messages go in at index 0, so the oldest sit at the end and are
							// the ones trimmed.
							list_msg_private.add(0, message);
							
							if(list_msg_private.size() > iPrivateMessageCount){
								
								// Example: with a limit of 30 and 31 entries, the iterator starts
								// at index 30 and deletes that one message from the SDK. Clearing
								// that subList then keeps indices 0 to 29.
								ListIterator<GotyeMessage> it = list_msg_private.listIterator(iPrivateMessageCount);
								while(it.hasNext()){
									qjApi.deleteMessage(it.next());
								}
								
								list_msg_private.subList(iPrivateMessageCount, list_msg_private.size()).clear();
							}
							
							sResult = "success";
							sDuration = message.getMedia().getDuration() + "";
							
							print("QinJia onSendMessage private! :" + new String(bSendExtra));
							
						}else if(gType == GotyeChatTargetType.GotyeChatTargetTypeRoom){
							
							// A room message is kept only if its receiver id equals the world or
							// group room entered earlier; messages for any other room still end
							// with "fail".
							if(gWorldRoom != null && gTarget.getId() == gWorldRoom.getRoomID()){
								list_msg_world.add(0, message);
								
								if(list_msg_world.size() > iWorldMessageCount){
									
									// Same trimming as the private list: the SDK copy of each
									// message past the cap is deleted before the tail of the list
									// is cleared.
									ListIterator<GotyeMessage> it = list_msg_world.listIterator(iWorldMessageCount);
									while(it.hasNext()){
										qjApi.deleteMessage(it.next());
									}
									list_msg_world.subList(iWorldMessageCount, list_msg_world.size()).clear();
								}
								sResult = "success";
								sDuration = message.getMedia().getDuration() + "";
								print("QinJia onSendMessage world! :" + new String(bSendExtra));
							}else if(gGroupRoom != null && gTarget.getId() == gGroupRoom.getRoomID()){
								list_msg_group.add(0, message);
								
								if(list_msg_group.size() > iGroupMessageCount){
									
									ListIterator<GotyeMessage> it = list_msg_group.listIterator(iGroupMessageCount);
									while(it.hasNext()){
										qjApi.deleteMessage(it.next());
									}
									list_msg_group.subList(iGroupMessageCount, list_msg_group.size()).clear();
								}
								sResult = "success";
								sDuration = message.getMedia().getDuration() + "";
								print("QinJia onSendMessage group! :" + new String(bSendExtra));
							}
						}
					}
				}
				
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("return", sResult);
					jsonObj.put("duration", sDuration);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
					public void run() {
						callbackByMethodName(m_cppObjectAddr,"onChatEnd",sMessage);
					}
				});
			}
			
		}
		
		@Override
		public void onStartTalk(int code, boolean isrealtime, int targetType,
				GotyeChatTarget target) {
			// Reported to native code through onChatStart whether or not a user is logged in.
			print("QinJia onStartTalk!:" + code);
			JSONObject jsonObj = new JSONObject();
			try {
				if(code == 0){
					jsonObj.put("return", "success");
				}else{
					jsonObj.put("return", "fail");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
				public void run() {
					callbackByMethodName(m_cppObjectAddr,"onChatStart",sMessage);
				}
			});
		}
		
		@Override
		public void onStopTalk(int code, GotyeMessage message, boolean isrealtime) {
			
			if(loginUser != null){
				print("QinJia onStopTalk code:" + code + ",iTalkStep:" + iTalkStep);
				// Both end (1) and a still-running start (0) lead to a send. The outcome reaches
				// native code later through onSendMessage and onChatEnd; a failed recording ends as
				// "fail" at once.
				if(iTalkStep == 1 || iTalkStep == 0){
					
					iTalkStep = -1;
					
					// A message with no extra data is not sent, because the extra data is the key
					// that play and pushReceiveMsgToSDKList match on.
					if(code == 0 && !TextUtils.isEmpty(sChatExtraData)){
						// Encoded with the platform default charset, which matches the new String
						// decoding used on receive and play.
						message.putExtraData(sChatExtraData.getBytes());
						qjApi.sendMessage(message);
						print("QinJia onStopTalk success!");
					}else{
						
						print("QinJia onStopTalk fail!");
						
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("return", "fail");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
							public void run() {
								callbackByMethodName(m_cppObjectAddr,"onChatEnd",sMessage);
							}
						});
					}
					
				}else if(iTalkStep == 2){
					
					print("QinJia onStopTalk cancel!");
					
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("return", "success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
						public void run() {
							callbackByMethodName(m_cppObjectAddr,"onChatCancel",sMessage);
						}
					});
				}
				// Cleared after every stop, so each new recording must supply its extra data again
				// through chat.
				sChatExtraData = "";				
			}
			
		}

		@Override
		public void onReceiveMessage(GotyeMessage message) {
			
			if(loginUser != null){
				print("QinJia onReceiveMessage !");
				
				// Keeps only audio messages with extra data for this user or a known room. It
				// stores each one newest-first, and sends onReceiveCallback only when its key was
				// waiting in a wait list.
				GotyeChatTarget gTarget = message.getReceiver();
				GotyeChatTargetType gType = gTarget.getType();
				byte[] bReceiveExtra = message.getExtraData();
				
				int iReceiveType = -1;
				String sTempExtraData = "";
				
				if(bReceiveExtra != null && bReceiveExtra.length > 0){
						
					// Non-audio messages return before any storage or callback.
					if(message.getType() != GotyeMessageType.GotyeMessageTypeAudio){
						return;
					} 
					
					// Private messages are taken only when their receiver name equals the
					// logged-in user's name.
					if(gType == GotyeChatTargetType.GotyeChatTargetTypeUser && isMyReceivedMessage(message)){
						
						list_msg_private.add(0, message);
						
						if(list_msg_private.size() > iPrivateMessageCount){
							
							ListIterator<GotyeMessage> it = list_msg_private.listIterator(iPrivateMessageCount);
							while(it.hasNext()){
								qjApi.deleteMessage(it.next());
							}
							
							list_msg_private.subList(iPrivateMessageCount, list_msg_private.size()).clear();
						}
						
						if(bAutoDownLoadMedia){
							print("QinJia onReceiveMessage private! Auto Download!");
							qjApi.downloadMediaInMessage(message);
						}
						
						sTempExtraData = new String(bReceiveExtra);
						
						for (String s : list_msg_wait_private) {
							if(s.equals(sTempExtraData)){
								iReceiveType = 2;
								// Removing during the for-each is followed at once by break, so
								// the iterator is never advanced after the change.
								list_msg_wait_private.remove(s);
								break;
							}
						}
						print("QinJia onReceiveMessage private ! :" + sTempExtraData);
					}else if(gType == GotyeChatTargetType.GotyeChatTargetTypeRoom){
						
						if(gWorldRoom != null && gTarget.getId() == gWorldRoom.getRoomID()){
							
							list_msg_world.add(0, message);
							
							if(list_msg_world.size() > iWorldMessageCount){
								
								ListIterator<GotyeMessage> it = list_msg_world.listIterator(iWorldMessageCount);
								while(it.hasNext()){
									qjApi.deleteMessage(it.next());
								}
								list_msg_world.subList(iWorldMessageCount, list_msg_world.size()).clear();
							}
							
							if(bAutoDownLoadMedia){
								print("QinJia onReceiveMessage world! Auto Download!");
								qjApi.downloadMediaInMessage(message);
							}
							
							sTempExtraData = new String(bReceiveExtra);
							
							for (String s : list_msg_wait_world) {
								if(s.equals(sTempExtraData)){
									iReceiveType = 0;
									list_msg_wait_world.remove(s);
									break;
								}
							}
							print("QinJia onReceiveMessage world ! :" + sTempExtraData);
						}else if(gGroupRoom != null && gTarget.getId() == gGroupRoom.getRoomID() && !TextUtils.isEmpty(sGroupId)){
							
							sTempExtraData = new String(bReceiveExtra);
							
							// The extra data must contain sGroupId followed by "-" anywhere in it.
							// With sGroupId "7", "7-abc" is kept, "17-abc" is also kept, and
							// "8-abc" is dropped before it is stored.
							if(sTempExtraData.indexOf(sGroupId + "-") == -1 ){
								return;
							}
							
							list_msg_group.add(0, message);
							if(list_msg_group.size() > iGroupMessageCount){
								ListIterator<GotyeMessage> it = list_msg_group.listIterator(iGroupMessageCount);
								while(it.hasNext()){
									qjApi.deleteMessage(it.next());
								}
								list_msg_group.subList(iGroupMessageCount, list_msg_group.size()).clear();
							}
							
							if(bAutoDownLoadMedia){
								print("QinJia onReceiveMessage group! Auto Download!");
								qjApi.downloadMediaInMessage(message);
							}
							
							for (String s : list_msg_wait_group) {
								if(s.equals(sTempExtraData)){
									iReceiveType = 1;
									list_msg_wait_group.remove(s);
									break;
								}
							}
							print("QinJia onReceiveMessage group ! :" + sTempExtraData);
						}
					}
				}
				
				// iReceiveType stays -1 unless a waiting key matched, so an unrequested message is
				// only stored, ready for a later pushReceiveMsgToSDKList.
				if(iReceiveType != -1){
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("return", "success");
						jsonObj.put("Type", String.valueOf(iReceiveType));
						jsonObj.put("ExtraData", sTempExtraData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
						public void run() {
							callbackByMethodName(m_cppObjectAddr,"onReceiveCallback",sMessage);
						}
					});
				}
			}
			
		}
		
		@Override
		public void onDownloadMediaInMessage(int code, GotyeMessage message) {
			if(loginUser != null){
				
				print("QinJia onDownload:" + sPlayExtraData);
				
				// Downloads matter here only while a play request is pending for this message.
				// Auto-downloads of other messages are ignored.
				boolean bIgnore = TextUtils.isEmpty(sPlayExtraData) || !sPlayExtraData.equals(new String(message.getExtraData()));
				
				if(code == 0 && !bIgnore){
					
					String sTempExtraData = new String(message.getExtraData());
					
					if(sPlayExtraData.equals(sTempExtraData)){
						sPlayExtraData = "";
						qjApi.playMessage(message);
						print("QinJia onDownloadMediaInMessage sPlayExtraData:" + sPlayExtraData);
						return;
					}
				}
				
				// If the download of the pending message fails, the request is reported as "fail"
				// and dropped.
				if(!bIgnore){
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("return", "fail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
						public void run() {
							callbackByMethodName(m_cppObjectAddr,"onPlayCallback",sMessage);
						}
					});
					sPlayExtraData = "";
				}
			}
		}

		@Override
		public void onEnterRoom(int code, GotyeRoom room) {
			// Entries that fail or arrive while logged out are ignored, and no callback goes to
			// native code.
			if(loginUser != null && code == 0){
				
				print("QinJia onEnterRoom id:" + room.getRoomID());
				
				qjApi.activeSession(room);
				
				if(!TextUtils.isEmpty(sWorldRoomId)){
					// Long.valueOf returns a Long that is unboxed for ==, so the ids are compared
					// as numbers. A room matching both ids becomes both the world and group room.
					if(room.getRoomID() == Long.valueOf(sWorldRoomId)){
						gWorldRoom = room;
					}
				}
				
				if(!TextUtils.isEmpty(sGroupRoomId)){
					if(room.getRoomID() == Long.valueOf(sGroupRoomId)){
						gGroupRoom = room;
					}
				}
			}
			return;
		}

		@Override
		public void onLeaveRoom(int code, GotyeRoom room) {
			print("QinJia onLeaveRoom code:" + code);
			if(code == 0){
				
				print("QinJia onLeaveRoom roomid:" + room.getRoomID());
				
				// Checked on the main thread after each successful leave. Once neither room is
				// joined, auto-download is turned off, loginUser is cleared and the SDK logs out.
				WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(""){
					public void run() {
						
						if((gWorldRoom == null || !qjApi.isInRoom(gWorldRoom))
								&& (gGroupRoom == null || !qjApi.isInRoom(gGroupRoom))){
							
							bAutoDownLoadMedia = false;
							loginUser = null;
							
							qjApi.logout();
						}

					}
				});
			}
		}
		
		@Override
		public void onPlayStart(int code, GotyeMessage message) {
			
			// onPlayCallback also carries "fail" from play and download and "end" from onPlayStop,
			// so native code tells the cases apart by the return value.
			if(loginUser != null){
				String sResult = "fail";
				
				if(code == 0){
					sResult = "success";
				}
				
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("return", sResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
					public void run() {
						callbackByMethodName(m_cppObjectAddr,"onPlayCallback",sMessage);
					}
				});
			}
			
		}
		
		@Override
		public void onPlayStop(int code) {
			
			// Only a stop with code 0 is reported, as "end".
			if(loginUser != null && code == 0){
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("return", "end");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				print("QinJia onPlayStop");
				
				WydExtenderBase.runOnGLThread(new WydQinJiaThreadRunnable(jsonObj.toString()){
					public void run() {
						callbackByMethodName(m_cppObjectAddr,"onPlayCallback",sMessage);
					}
				});
			}
		}
		
	};
	
	/**
	 * Enters each room whose id was set at login. onEnterRoom then records the room references.
	 */
	private void initGotyeRoom(){
		
		WydExtenderBase.runOnMainThread(new WydQinJiaThreadRunnable(""){
			public void run() {
				if(!TextUtils.isEmpty(sWorldRoomId)){
					GotyeRoom worldRoom = new GotyeRoom(Long.valueOf(sWorldRoomId));
					qjApi.enterRoom(worldRoom);
				}
				if(!TextUtils.isEmpty(sGroupRoomId)){
					GotyeRoom groupRoom = new GotyeRoom(Long.valueOf(sGroupRoomId));
					qjApi.enterRoom(groupRoom);
				}
			}
		});
	}
	
	/**
	 * True only when the sender is present, a user is logged in and the receiver's name equals
	 * that user's name.
	 */
	private boolean isMyReceivedMessage(GotyeMessage message) {
		if(message.getSender() == null){
			return false;
		}else if(loginUser == null){
			return false;
		}
		return loginUser.getName().equals(message.getReceiver().getName());
	}
	
	private boolean isMySendedMessage(GotyeMessage message) {
		// Needs loginUser to be non-null; onSendMessage checks this before calling.
		return loginUser.getName().equals(message.getSender().getName());
	}
	
	public void print(String message){
		// Messages are logged only while debug mode is on.
		if (bDebugLog) {
			Log.i(TAG, "" + message);
		}
	}
}
