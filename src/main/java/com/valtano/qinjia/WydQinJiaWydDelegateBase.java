/*
 * Ties the voice client to the game activity's lifecycle through the WydDelegateBase hooks. Only
 * onPause acts: it stops both recording and playback on the shared GotyeAPI instance. The other
 * hooks are empty, so resuming the game restarts nothing automatically. The listener passed in is
 * kept in qjListener.
 */
package com.valtano.qinjia;

import android.content.Intent;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;

import wyd.adapter.WydDelegateBase;

/**
 * Follows the game activity's lifecycle for the voice client. When the game goes to the
 * background, recording and playback stop. A recording stopped this way is still sent:
 * onStopTalk of the listener sends it while iTalkStep is 0.
 */
public class WydQinJiaWydDelegateBase implements WydDelegateBase{
	
	// The plug-in's listener, which receives what these calls lead to.
	GotyeDelegate qjListener;
	
	public WydQinJiaWydDelegateBase(GotyeDelegate listener){
		qjListener = listener;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
		// Ends any recording in progress, so the game does not keep recording while it is paused.
		GotyeAPI.getInstance().stopTalk();
		// Playback stops as well, so audio does not continue while the game is in the background.
		GotyeAPI.getInstance().stopPlay();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onFinish() {
	}
}
