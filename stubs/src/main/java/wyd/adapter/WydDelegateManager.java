/*
 * Stand-in for the engine adapter's delegate manager: keeps the plug-ins' lifecycle delegates and
 * forwards the game activity's lifecycle to them (the game activity calls these as its own lifecycle runs).
 */
package wyd.adapter;

import java.util.ArrayList;
import java.util.List;

public class WydDelegateManager {

	private static final List<WydDelegateBase> delegates = new ArrayList<WydDelegateBase>();

	public static void addDelegate(WydDelegateBase delegate) {
		delegates.add(delegate);
	}

	public static void clear() {
		delegates.clear();
	}

	public static void onStart() {
		for (WydDelegateBase d : new ArrayList<WydDelegateBase>(delegates)) {
			d.onStart();
		}
	}

	public static void onPause() {
		for (WydDelegateBase d : new ArrayList<WydDelegateBase>(delegates)) {
			d.onPause();
		}
	}
}
