package com.privelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.privelix.ad.wydGoogleConvInterface;
import com.privelix.checkplugin.WydCheckPluginInterface;
import com.valtano.appsflyer.WydAppsFlyerInterface;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Statics;
import testsupport.Wait;
import wyd.adapter.WydExtenderBase;

/** The plug-in check, conversion report and AppsFlyer plug-ins, called as the engine's adapter calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/** What the plug-ins called back to the engine, as "method message", in order. */
	private final List<String> callbacks = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		// WydAppsFlyerInterface keeps state in statics, such as whether tracking has started;
		// without this reset the "once only" assertion would depend on which test ran first.
		Statics.restore(WydAppsFlyerInterface.class);
		AppsFlyerLib.recorded.clear();
		AdWordsConversionReporter.recorded.clear();
		AdWordsAutomatedUsageReporter.enabled.clear();
		WydExtenderBase.m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each callback is stored as "method message", which is the form that count and the
		// assertions below match on.
		WydExtenderBase.engine = (address, method, message) -> callbacks.add(method + " " + message);
	}

	private long count(String method) {
		// Matching on the method name plus a space keeps a method from also counting callbacks of
		// a longer method name that begins with it.
		return callbacks.stream().filter(c -> c.startsWith(method + " ")).count();
	}

	@Test
	public void checkCallsBackEachListedPluginThatRunsAndListsTheProcesses() {
		WydCheckPluginInterface check = new WydCheckPluginInterface(2);
		// the device's process list comes from `ps`; here it is the host's, where `ps` itself runs
		check.checkStart("{\"data\":[{\"name\":\"PS\"},{\"name\":\"com.example.cheat\"}]}");
		// The process list is gathered in the background, so the test waits for the
		// getRunningProcess callback before it checks anything.
		check.getRunningProcess("");
		Wait.until(() -> count("getRunningProcess") == 1);
		assertTrue(callbacks.toString(), count("checkStart") > 0);
		// Every checkStart callback names "ps" in lowercase, although the list asked for "PS". So
		// names are matched without regard to case, and the entry that is not running produces no
		// callback at all.
		assertEquals(count("checkStart"), callbacks.stream().filter("checkStart {\"pluginName\":\"ps\"}"::equals).count());
		assertTrue(callbacks.stream().anyMatch(c -> c.startsWith("getRunningProcess [") && c.contains("{\"ProcessName\":\"ps\"}")));

		long found = count("checkStart");
		// With an empty plug-in list, a second scan adds no checkStart callbacks, so earlier
		// results are not reported again.
		check.checkStart("{\"data\":[]}");
		check.getRunningProcess("");
		Wait.until(() -> count("getRunningProcess") == 2);
		assertEquals(found, count("checkStart"));
	}

	@Test
	public void conversionReportsIdLabelValueAndRepeatsOnlyForTrue() {
		wydGoogleConvInterface conversion = new wydGoogleConvInterface(3);
		conversion.onReport("{\"ConvID\":\"AW-1\",\"ConvLabel\":\"buy\",\"ConvValue\":\"4.99\",\"IsRepeat\":\"true\"}");
		// The second report has no ConvValue and sends "TRUE", and it is recorded as "0" and
		// false. So the value defaults to 0 and only the lowercase string "true" turns on
		// repeating. The empty message on the next line records nothing.
		conversion.onReport("{\"ConvID\":\"AW-1\",\"ConvLabel\":\"open\",\"IsRepeat\":\"TRUE\"}");
		conversion.onReport("");
		conversion.enableReport("{\"ConvID\":\"AW-2\"}");
		// The reports reach the AdWords reporters only through the main looper, so it is idled
		// before the lists are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("AW-1 buy 4.99 true", "AW-1 open 0 false"), AdWordsConversionReporter.recorded);
		assertEquals(Arrays.asList("AW-2"), AdWordsAutomatedUsageReporter.enabled);
	}

	@Test
	public void appsFlyerStartsTrackingOnceAndTracksEventsWithOrWithoutAMap() {
		WydAppsFlyerInterface appsFlyer = new WydAppsFlyerInterface(4);
		appsFlyer.initSDK("{\"AppKey\":\"af-key\"}");
		// The second initSDK with a different key leaves no trace in the record: the key is set
		// and tracking started only on the first call.
		appsFlyer.initSDK("{\"AppKey\":\"other-key\"}");
		appsFlyer.onEvent("{\"event\":\"purchase\",\"map\":{\"af_revenue\":\"4.99\"}}");
		// An event can come either as "event" with a "map" of values or as "eventName" with a
		// single "eventValue". The record shows the map printed as a map and the single value as
		// it is.
		appsFlyer.onEvent("{\"eventName\":\"level\",\"eventValue\":\"5\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("key af-key", "tracking", "event purchase {af_revenue=4.99}", "event level 5"),
				AppsFlyerLib.recorded);
	}
}
