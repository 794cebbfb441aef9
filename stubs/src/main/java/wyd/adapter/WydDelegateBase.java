/*
 * Stand-in for the engine adapter's lifecycle delegate: the game activity's lifecycle, forwarded by
 * WydDelegateManager.
 */
package wyd.adapter;

import android.content.Intent;

public interface WydDelegateBase {
	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStop();

	void onDestroy();

	void onFinish();
}
