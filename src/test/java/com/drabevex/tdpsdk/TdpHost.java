package com.drabevex.tdpsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.drabevex.api.ApiAuthen;
import com.drabevex.utility.RootUtil;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.variable.TDPPref;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import standin.PlatformServer;
import testsupport.Statics;
import testsupport.Wait;

/** Plays the game's part for the TDP tests: the stand-in server, a game activity and the SDK it builds. */
public class TdpHost implements AutoCloseable {

	public static final String APP_ID = "1001";
	public static final String SECRET = "secret-1001";

	public final PlatformServer server;
	public final Activity game;
	public final TDP tdp;

	public TdpHost() throws Exception {
		this(server -> {
		});
	}

	/** setup runs on the started server before the game builds the SDK (e.g. the app's root control). */
	public TdpHost(Consumer<PlatformServer> setup) throws Exception {
		// Runs before the server starts and before TDP is built, so that values left in these
		// classes' statics by an earlier test cannot reach this one.
		Statics.restore(TDPGlobal.class, TDPPref.class, ApiAuthen.class, TDP.class, RootUtil.class, DetechClass.class);
		server = PlatformServer.start();
		server.addApp(APP_ID, SECRET);
		// Runs after addApp and before the TDP exists, so whatever it sets on the server is
		// already there when the SDK first calls it.
		setup.accept(server);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		tdp = new TDP(game, APP_ID, SECRET);
		// Building the TDP makes it call the server, so this wait only ends once that first
		// request has arrived.
		Wait.until(() -> server.received.size() > 0);
		// the root-control check has answered when the SDK's progress dialog is gone
		Wait.until(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return !(latest instanceof ProgressDialog) || !latest.isShowing();
		});
	}

	@Override
	public void close() throws Exception {
		server.close();
	}
}
