package net.nurik.roman.dashclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the DashClock app (not the real one): binds an extension service the way DashClock
 * does, calls it as the official DashClock package, and keeps each ExtensionData it publishes.
 */
public class DashClockHost extends IExtensionHost.Stub {

	public static final String PACKAGE = "net.nurik.roman.dashclock";
	private static final int UID = 10099;

	/** every update published, in order; null means the extension hid itself */
	public final List<ExtensionData> published = new ArrayList<>();

	private ServiceController<? extends Service> controller;
	private IExtension extension;

	/** installs a package on the device */
	public static void install(Context context, String packageName, int versionCode, Signature... signatures) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.signatures = signatures;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** binds the extension that the context's package offers and initializes it as DashClock */
	public void bind(Context context) throws Exception {
		Field signature = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
		signature.setAccessible(true);
		install(context, PACKAGE, 1, (Signature) signature.get(null));
		shadowOf(context.getPackageManager()).setPackagesForUid(UID, PACKAGE);
		ShadowBinder.setCallingUid(UID);

		Intent intent = new Intent(DashClockExtension.ACTION_EXTENSION).setPackage(context.getPackageName());
		ResolveInfo resolved = context.getPackageManager().queryIntentServices(intent, 0).get(0);
		intent.setClassName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
		controller = Robolectric.buildService(Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), intent).create();
		extension = IExtension.Stub.asInterface(controller.get().onBind(intent));
		extension.onInitialize(this, false);
	}

	/** asks for an update and waits until the extension's thread and the main thread are idle */
	public void update(int reason) throws RemoteException {
		extension.onUpdate(reason);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void destroy() {
		controller.destroy();
	}

	/** prints each update published */
	public void print() {
		if (published.isEmpty()) System.out.println("Nothing published");
		for (ExtensionData data : published) {
			if (data == null) {
				System.out.println("Extension hidden");
				continue;
			}
			Intent click = data.clickIntent();
			System.out.println("Card: visible=" + data.visible() + "\n  status: " + data.status().replace("\n", "\\n")
					+ "\n  expanded title: " + data.expandedTitle() + "\n  expanded body: " + data.expandedBody()
					+ "\n  click: action=" + click.getAction() + " data=" + click.getData()
					+ " component=" + click.getComponent() + " extras=" + click.getExtras());
		}
	}

	@Override
	public void publishUpdate(ExtensionData data) {
		published.add(data);
	}

	@Override
	public void addWatchContentUris(String[] uris) {
	}

	@Override
	public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
	}

	@Override
	public void removeAllWatchContentUris() {
	}
}
