/*
 * Stand-in for the game engine's adapter (wyd.adapter), which loads the plug-ins: it builds each with
 * the address of its native counterpart, runs work on the main thread or on the engine's own thread,
 * and takes results back through callbackByMethodName. The engine can't be had here; whoever plays it
 * (a test or the example) sets the Engine that receives the callbacks.
 */
package wyd.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class WydExtenderBase {

	/** Receives what the plug-ins call back, as the engine's native side would. */
	public interface Engine {
		void callbackByMethodName(long cppObjAddr, String methodName, String message);
	}

	/** The game activity. */
	public static Activity m_activity;
	public static Engine engine;
	private static Handler glThread;

	public long m_cppObjectAddr;

	public WydExtenderBase(long cppObjAddr) {
		m_cppObjectAddr = cppObjAddr;
	}

	public abstract String getVersion();

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Runs on a thread of its own, standing for the engine's rendering thread. */
	public static synchronized void runOnGLThread(Runnable runnable) {
		if (glThread == null) {
			HandlerThread thread = new HandlerThread("GLThread");
			thread.start();
			glThread = new Handler(thread.getLooper());
		}
		glThread.post(runnable);
	}

	public static void callbackByMethodName(long cppObjAddr, String methodName, String message) {
		if (engine != null) {
			engine.callbackByMethodName(cppObjAddr, methodName, message);
		}
	}
}
