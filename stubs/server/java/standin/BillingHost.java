/*
 * The host's part for the billing stand-in: registers BillingServiceStandIn with Robolectric's package
 * manager, the way Android would find the Play Store's billing service, so that the SDK's bind intent
 * resolves to it and binding yields its binder. Used by tests and the example game.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;

public final class BillingHost {

	private BillingHost() {
	}

	public static IInAppBillingService install(Application app) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = component.getPackageName();
		info.serviceInfo.name = component.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		IBinder binder = Robolectric.setupService(BillingServiceStandIn.class).onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
		return IInAppBillingService.Stub.asInterface(binder);
	}
}
