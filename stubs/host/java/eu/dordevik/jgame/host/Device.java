/*
 * Stand-in for the device that the app runs on, under the host (Robolectric): its ANDROID_ID,
 * mounted external storage, Play services installed, and the store's billing service bound where
 * the app looks for it.
 */
package eu.dordevik.jgame.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;

import eu.dordevik.jgame.tools.Vars;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

public class Device {
	/**
	 * The same ANDROID_ID on every run, whereas on a real device Settings.Secure.ANDROID_ID is a
	 * random 64-bit hex value that differs from device to device.
	 */
	public static final String ANDROID_ID = "5f3c9a1e7b2d4086";
	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	public static void prepare(Application application) {
		prepare(application, new PlayStoreBilling(Collections.singletonMap(Vars.paymentPackage, "0,99 €")));
	}

	public static void prepare(Application application, IInAppBillingService.Stub billing) {
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(application.getPackageManager()).installPackage(services);

		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = "InAppBillingService";
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(BILLING_BIND), store);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}
}
